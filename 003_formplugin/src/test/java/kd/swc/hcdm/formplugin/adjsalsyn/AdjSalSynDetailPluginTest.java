/*
 * Tests the preview hcdm_adjsalsynpreview of one salary sync detail. Setup configures a sync set
 * whose field entries map two adjustment fields to properties of a business item. It then saves an
 * adjustment record with an amount and a grade, relates it to an event, and runs
 * SalaryAdjSyncFacade.generateSyncDataFromRec. show opens the first sync detail found by its id,
 * passing its sync record id as pkid. One test checks the columns and entry row built from the
 * template; the other checks that operations are cancelled with an error until the salary
 * parameter enables the sync.
 */
package kd.swc.hcdm.formplugin.adjsalsyn;

import static kd.swc.hcdm.formplugin.HostFixture.date;
import static kd.swc.hcdm.formplugin.HostFixture.obj;
import static kd.swc.hcdm.formplugin.HostFixture.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HisEventRelations;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncFacade;
import kd.swc.hcdm.formplugin.HostFixture;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/** The detail view of one sync detail (form hcdm_adjsalsynpreview, custom parameter pkid: its sync record). */
class AdjSalSynDetailPluginTest {
    /**
     * Error added each time an operation is refused because the sync is not enabled.
     */
    private static final String OFF_MSG = "薪酬基础服务-参数配置中的【定调薪数据集成】为“不启用”，不可操作当前页面，请退出。";
    private DynamicObject detail;

    /**
     * Sync data generated for a record of 123.456 whose template maps two adjustment fields to properties of its business
     * item; only the first field has a value on the record.
     */
    @BeforeEach
    void setUp() {
        HostFixture.reset();
        DynamicObject org = save("bos_org", "name", "Org A");
        // Properties and fields pair by index in the loop below: grade with Grade prop, rank with
        // Rank prop.
        DynamicObject[] props = {save("hsbs_bizitemprop", "name", "Grade prop"), save("hsbs_bizitemprop", "name", "Rank prop")};
        DynamicObject[] fields = {save("hcdm_adjfield", "number", "grade", "name", "Grade"),
            save("hcdm_adjfield", "number", "rank", "name", "Rank")};
        DynamicObject item = obj("hsbs_bizitem", "number", "BP", "name", "Base pay");
        DynamicObject std = save("hsbs_standarditem", "number", "S1");
        DynamicObject set = obj("hcdm_adjsalarysynset", "createorg", org, "enable", "1");
        // The set's only entry names the standard item whose records are synced.
        set.getDynamicObjectCollection("entryentity").addNew().set("salarystditem", std);
        for (int i = 0; i < 2; i++) {
            item.getDynamicObjectCollection("bizitempropentry").addNew().set("bizitemprop", props[i]);
            DynamicObject row = set.getDynamicObjectCollection("fieldentry").addNew();
            row.set("salaryadjfield", fields[i]);
            row.set("bizitemprop", props[i]);
        }
        // The business item is saved only after the loop has given it both property rows, and the
        // set's entry points to that saved copy.
        set.getDynamicObjectCollection("entryentity").get(0).set("bizitem", new SWCDataServiceHelper("hsbs_bizitem").saveOne(item));
        new SWCDataServiceHelper("hcdm_adjsalarysynset").saveOne(set);
        DynamicObject file = save("hcdm_adjfileinfo", "org", org, "depemp", save("hrpi_depemp"),
                "salaystructure", save("hcdm_salaystructure", "name", "Structure A"));
        // boid 77 is the business id used in the event relation; grade 7 fills only the first
        // mapped field, so rank stays empty.
        DynamicObject record = save("hcdm_salaryadjrecord", "salaryadjfile", file, "boid", 77L, "enable", "1",
                "standarditem", std, "amount", new BigDecimal("123.456"), "currency", save("bd_currency", "amtprecision", 2),
                "bsed", date("2024-03-01"), "grade", 7L);
        Long event = (Long) save("hcdm_salaryadjevent", "event", "EV1").getPkValue();
        HisEventRelations.relate(event, "hcdm_salaryadjrecord", 77L, (Long) record.getPkValue());
        // The event relation above lets the generation find the record from the event.
        SalaryAdjSyncFacade.generateSyncDataFromRec(event, List.of(record), null);
        // The first row of the query is taken as the detail under test.
        detail = new SWCDataServiceHelper("hcdm_adjsalsyndetail").query("id,adjsalsyn", new QFilter[0])[0];
    }

    private FormView show() {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("hcdm_adjsalsynpreview");
        parameter.setPkId(detail.getPkValue());
        // The bill's pk is the detail, while pkid carries its sync record id from adjsalsyn.
        parameter.setCustomParam("pkid", detail.getLong("adjsalsyn"));
        return FormView.show(parameter);
    }

    @Test
    void showsTemplateFieldsAsColumnsAndTheRecordAsEntryRow() {
        FormView view = show();

        List<String> columns = new ArrayList<>();
        // Each added column is keyed basisfield_ plus the field number and named by the field
        // name; sorting makes the check independent of the order they were added.
        for (Object item : (List<?>) view.getControlMetadata("valuepanelap").get("items")) {
            columns.add(((Map<?, ?>) item).get("key") + "=" + ((Map<?, ?>) item).get("name"));
        }
        columns.sort(null);
        assertEquals(List.of("basisfield_grade=Grade", "basisfield_rank=Rank"), columns);
        // Grade takes the record's 7 and has no visibility set, while rank has no value and is
        // hidden.
        assertEquals(7, view.getModel().getValue("basisfield_grade"));
        assertEquals(Boolean.FALSE, view.getVisible("basisfield_rank"));
        assertNull(view.getVisible("basisfield_grade"));
        DynamicObject row = view.getModel().getDataEntity().getDynamicObjectCollection("entryentity").get(0);
        // 123.456 is rounded to the currency precision of 2, giving 123.46; the effective date is
        // the record's bsed as text and salarytype is the structure's name.
        assertEquals(List.of("BP", "Base pay", new BigDecimal("123.46"), "2024-03-01", "Structure A"),
                List.of(row.get("bizdatatmplnumber"), row.get("bizdatatmplname"), row.get("FINALAMOUNT"),
                        row.get("effectivedate"), row.get("salarytype")));
    }

    @Test
    void operationsAreCancelledUnlessSyncIsEnabledInTheSalaryParameters() {
        FormView view = show();
        // With no hsbs_salaryparam row, and again with enablerange 3, the operation is refused:
        // invokeOperation returns null and each call adds OFF_MSG.
        assertNull(view.invokeOperation("refresh"), "no parameter counts as not enabled");
        DynamicObject param = save("hsbs_salaryparam", "number", "adjsalsyn", "params", "{\"enablerange\":\"3\"}");
        assertNull(view.invokeOperation("refresh"));
        assertEquals(List.of(OFF_MSG, OFF_MSG), view.getNotices("error"));

        // enablerange 1 enables the sync, so the operation runs and no third error is added.
        param.set("params", "{\"enablerange\":\"1\"}");
        new SWCDataServiceHelper("hsbs_salaryparam").saveOne(param);
        assertNotNull(view.invokeOperation("refresh"));
        assertEquals(2, view.getNotices("error").size());
    }
}
