package kd.swc.hcdm.formplugin.adjsalsyn;

import static kd.swc.hcdm.formplugin.HostFixture.obj;
import static kd.swc.hcdm.formplugin.HostFixture.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.swc.hcdm.formplugin.HostFixture;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/** The detail view of one sync record (form hcdm_adjsalsynpreview, custom parameter pkid). */
class AdjSalSynDetailPluginTest {
    private static final String OFF_MSG = "薪酬基础服务-参数配置中的【定调薪数据集成】为“不启用”，不可操作当前页面，请退出。";
    private DynamicObject syn;

    /** A record whose template maps two adjustment fields to business item properties; only the first has a value. */
    @BeforeEach
    void setUp() {
        HostFixture.reset();
        DynamicObject grade = save("hsbs_bizitemprop", "name", "Grade prop");
        DynamicObject set = obj("hcdm_adjsalarysynset", "name", "T1");
        DynamicObject[] fields = {save("hcdm_adjfield", "number", "grade", "name", "Grade"),
            save("hcdm_adjfield", "number", "rank", "name", "Rank")};
        DynamicObject[] props = {grade, save("hsbs_bizitemprop", "name", "Rank prop")};
        for (int i = 0; i < 2; i++) {
            DynamicObject row = set.getDynamicObjectCollection("fieldentry").addNew();
            row.set("salaryadjfield", fields[i]);
            row.set("bizitemprop", props[i]);
        }
        Calendar bsed = Calendar.getInstance();
        bsed.clear();
        bsed.set(2024, Calendar.MARCH, 1);
        syn = save("hcdm_adjsalsyn", "adjsalarysynset", new SWCDataServiceHelper("hcdm_adjsalarysynset").saveOne(set),
                "bizitem", save("hsbs_bizitem", "number", "BP", "name", "Base pay"),
                "adjfile", save("hcdm_adjfileinfo", "salaystructure", save("hcdm_salaystructure", "name", "Structure A")),
                "currency", save("bd_currency", "amtprecision", 2), "amount", new BigDecimal("123.456"),
                "bsed", bsed.getTime(), "issend", "1", "remark", "note",
                "fieldmappingvalue", "{\"propdatalist\":[{\"bizitempropid\":" + grade.getPkValue() + ",\"propvalue\":\"G7\"}]}");
    }

    private FormView show() {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("hcdm_adjsalsynpreview");
        parameter.setPkId(syn.getPkValue());
        parameter.setCustomParam("pkid", syn.getPkValue());
        return FormView.show(parameter);
    }

    @Test
    void showsTemplateFieldsAsColumnsAndTheRecordAsEntryRow() {
        FormView view = show();

        List<String> columns = new ArrayList<>();
        for (Object item : (List<?>) view.getControlMetadata("valuepanelap").get("items")) {
            columns.add(((Map<?, ?>) item).get("key") + "=" + ((Map<?, ?>) item).get("name"));
        }
        columns.sort(null);
        assertEquals(List.of("basisfield_grade=Grade", "basisfield_rank=Rank"), columns);
        assertEquals("G7", view.getModel().getValue("basisfield_grade"));
        assertEquals(Boolean.FALSE, view.getVisible("basisfield_rank"));
        assertNull(view.getVisible("basisfield_grade"));
        DynamicObject row = view.getModel().getDataEntity().getDynamicObjectCollection("entryentity").get(0);
        assertEquals(List.of("BP", "Base pay", new BigDecimal("123.46"), "2024-03-01", "Structure A", "1", "note"),
                List.of(row.get("bizdatatmplnumber"), row.get("bizdatatmplname"), row.get("FINALAMOUNT"),
                        row.get("effectivedate"), row.get("salarytype"), row.get("issendentry"), row.get("remarkentry")));
    }

    @Test
    void operationsAreCancelledUnlessSyncIsEnabledInTheSalaryParameters() {
        FormView view = show();
        assertNull(view.invokeOperation("refresh"), "no parameter counts as not enabled");
        DynamicObject param = save("hsbs_salaryparam", "number", "adjsalsyn", "params", "{\"enablerange\":\"3\"}");
        assertNull(view.invokeOperation("refresh"));
        assertEquals(List.of(OFF_MSG, OFF_MSG), view.getNotices("error"));

        param.set("params", "{\"enablerange\":\"1\"}");
        new SWCDataServiceHelper("hsbs_salaryparam").saveOne(param);
        assertNotNull(view.invokeOperation("refresh"));
        assertEquals(2, view.getNotices("error").size());
    }
}
