/*
 * Tests checkRepeat, which compares sync templates about to be saved with stored ones and returns
 * one message for each clash of creating org and country. setUp adds an areatype combo field to
 * the template entity's metadata. This lets the message name the area type in place of a country
 * when no country is set.
 */
package kd.swc.hcdm.business.salaryadjsync;

import static kd.swc.hcdm.business.Data.obj;
import static kd.swc.hcdm.business.Data.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.host.Host;

/** The base-data control check: one sync template per creating organisation and country. */
class AdjSalSynTmplBizRepeatServiceTest {
    private static final String SET = "hcdm_adjsalarysynset";
    private DynamicObject org;
    private DynamicObject china;

    @BeforeEach
    void setUp() {
        Host.reset();
        // the form's area type field: 1 general, 2 one country
        ComboProp areaType = new ComboProp();
        areaType.setName("areatype");
        areaType.setComboItems(List.of(new ValueMapItem("1", new LocaleString("General")),
                new ValueMapItem("2", new LocaleString("Country"))));
        // Adding the property to the cached entity type makes its combo titles available to code
        // that reads this entity.
        EntityMetadataCache.getDataEntityType(SET).addProperty(areaType);
        org = saved("bos_org", "name", "Org A");
        china = saved("bd_country", "name", "China");
    }

    @Test
    void secondTemplateOfOrgAndCountryGivesTheDuplicateMessage() {
        // The stored template that the new ones are compared against.
        saved(SET, "createorg", org, "country", china, "areatype", "2");
        DynamicObject other = saved("bd_country", "name", "Japan");

        // Of the three candidates, only the first matches the stored org and country; a different
        // country or a different org produces no message.
        List<String> msgs = new AdjSalSynTmplBizRepeatService().checkRepeat(new DynamicObject[] {
            obj(SET, "createorg", org, "country", china, "areatype", "2"),
            obj(SET, "createorg", org, "country", other, "areatype", "2"),
            obj(SET, "createorg", saved("bos_org", "name", "Org B"), "country", china, "areatype", "2")});

        assertEquals(List.of("创建组织“Org A”下适用国家/地区“China”的定调薪数据同步配置已存在。"), msgs);
    }

    @Test
    void templateWithoutCountryIsNamedByTheGeneralAreaType() {
        // With no country set, the message shows the title of area type 1, General, where the
        // country name would go.
        saved(SET, "createorg", org, "areatype", "1");

        List<String> msgs = new AdjSalSynTmplBizRepeatService().checkRepeat(new DynamicObject[] {
            obj(SET, "createorg", org, "areatype", "1")});

        assertEquals(List.of("创建组织“Org A”下适用国家/地区“General”的定调薪数据同步配置已存在。"), msgs);
    }
}
