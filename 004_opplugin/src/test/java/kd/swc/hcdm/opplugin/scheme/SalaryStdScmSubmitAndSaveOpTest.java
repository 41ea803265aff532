/*
 * Tests the save operation on hcdm_stdscm, run through OperationServiceHelper. The setup saves an
 * org, a structure, two items and a salary standard named Std T built around baseItem. scheme
 * builds an unsaved scheme in status A with a date range, one structure link and one entry linking
 * structure, standard and item. Each test checks the returned messages and whether the scheme
 * reached MemoryStore.
 */
package kd.swc.hcdm.opplugin.scheme;

import static kd.swc.hcdm.opplugin.Fixture.messages;
import static kd.swc.hcdm.opplugin.Fixture.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.swc.hcdm.opplugin.Fixture;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

class SalaryStdScmSubmitAndSaveOpTest {

    private DynamicObject org;
    private DynamicObject structure;
    private DynamicObject std;
    private DynamicObject baseItem;
    private DynamicObject bonusItem;

    @BeforeEach
    void setUp() {
        // Clears host state so each test starts from an empty store.
        Host.reset();
        org = saved("bos_org", "name", "Org A");
        structure = saved("hcdm_salaystructure", "name", "Structure S");
        baseItem = saved("hsbs_standarditem", "name", "Base");
        bonusItem = saved("hsbs_standarditem", "name", "Bonus");
        // The standard is built from baseItem only; the first and last tests expect bonusItem to
        // be reported missing from it.
        std = Fixture.completeStandard(baseItem, saved("hcdm_contrastpropconf", "name", "Org"));
        std.set("name", "Std T");
        // The standard must save successfully before any scheme entry refers to it.
        assertTrue(OperationServiceHelper.executeOperate("save", "hcdm_salarystandard", new DynamicObject[]{std}, null).isSuccess());
    }

    private DynamicObject scheme(String number, DynamicObject item, String bsed, String bsled) throws Exception {
        DynamicObject scm = new DynamicObject(MemoryStore.type("hcdm_stdscm"));
        scm.set("number", number);
        scm.set("name", "Scheme " + number);
        scm.set("createorg", org);
        scm.set("status", "A");
        scm.set("bsed", SWCDateTimeUtils.parseDate(bsed));
        scm.set("bsled", SWCDateTimeUtils.parseDate(bsled));
        // The multi-basedata field takes one link row per structure, holding the object under
        // fbasedataid and its pk under fbasedataid_id.
        MulBasedataDynamicObjectCollection structures = new MulBasedataDynamicObjectCollection();
        DynamicObject link = new DynamicObject();
        link.set("fbasedataid", structure);
        link.set("fbasedataid_id", structure.getPkValue());
        structures.add(link);
        scm.set("salaystructure", structures);
        DynamicObject entry = scm.getDynamicObjectCollection("entryentity").addNew();
        entry.set("salstructurent", structure);
        entry.set("salarystandard", std);
        entry.set("standarditem", item);
        return scm;
    }

    private static OperationResult save(DynamicObject scm) {
        return OperationServiceHelper.executeOperate("save", "hcdm_stdscm", new DynamicObject[]{scm}, null);
    }

    @Test
    void itemMissingFromItsStandardIsRefused() throws Exception {
        DynamicObject scm = scheme("S1", bonusItem, "2024-01-01", "2999-12-31");
        OperationResult result = save(scm);
        assertFalse(result.isSuccess());
        // The message starts with the scheme number, then the number and name again, the standard
        // name and the missing item.
        assertEquals(List.of("S1：S1：Scheme S1的Std T中不存在Bonus，请核实后再添加。"), messages(result));
        assertNull(MemoryStore.find("hcdm_stdscm", scm.getPkValue()));
    }

    @Test
    void overlappingStructureForOneOrgIsRefusedOnlyWhenTheDatesOverlap() throws Exception {
        // S1 runs from 1 January to 30 June; S2 starts on 1 June, overlapping June, and is
        // refused. S3 starts on 1 July, after S1 ends, and saves.
        DynamicObject first = scheme("S1", baseItem, "2024-01-01", "2024-06-30");
        OperationResult stored = save(first);
        assertTrue(stored.isSuccess(), stored.toString());
        assertNotNull(MemoryStore.find("hcdm_stdscm", first.getPkValue()));

        OperationResult overlapping = save(scheme("S2", baseItem, "2024-06-01", "2999-12-31"));
        assertFalse(overlapping.isSuccess());
        assertEquals(List.of("S2：薪酬管理组织为Org A且薪酬结构为Structure S的薪酬体系已存在，请核实后再添加。"), messages(overlapping));

        assertTrue(save(scheme("S3", baseItem, "2024-07-01", "2999-12-31")).isSuccess());
    }

    @Test
    void aSchemeAfterOneWithAnErrorIsStillChecked() throws Exception {
        DynamicObject first = scheme("S1", baseItem, "2024-01-01", "2999-12-31");
        // The first scheme is given an empty structure collection, so both schemes in the batch
        // carry an error and the second must still get its own message.
        first.set("salaystructure", new MulBasedataDynamicObjectCollection());
        DynamicObject second = scheme("S2", bonusItem, "2024-01-01", "2999-12-31");
        OperationResult result = OperationServiceHelper.executeOperate("save", "hcdm_stdscm", new DynamicObject[]{first, second}, null);
        assertTrue(messages(result).contains("S2：S2：Scheme S2的Std T中不存在Bonus，请核实后再添加。"), messages(result).toString());
        // The second scheme, refused for its missing item, is not stored.
        assertNull(MemoryStore.find("hcdm_stdscm", second.getPkValue()));
    }
}
