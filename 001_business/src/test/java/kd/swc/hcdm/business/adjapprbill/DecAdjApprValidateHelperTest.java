/*
 * Tests DecAdjApprValidateHelper.validateDecAdjEntryRow, which checks a decide-adjust approval
 * bill's detail rows in a form model and returns one message per problem. bill() puts a bill with
 * an adjustment reason, rate table and rate date into the model. row() adds a row complete enough
 * to pass, so each case breaks one field.
 */
package kd.swc.hcdm.business.adjapprbill;

import static kd.swc.hcdm.business.Data.obj;
import static kd.swc.hcdm.business.Data.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormDataModel;

class DecAdjApprValidateHelperTest {
    private final FormDataModel model = new FormDataModel();
    private DynamicObjectCollection rows;
    private DynamicObject cny;
    private DynamicObject usd;
    private DynamicObject table;

    @BeforeEach
    void setUp() {
        Host.reset();
        cny = saved("bd_currency", "name", "CNY");
        usd = saved("bd_currency", "name", "USD");
        table = saved("bd_exratetable", "name", "T");
    }

    private void bill(String attributionType) {
        DynamicObject bill = obj("hcdm_adjapprbill", "salaryadjrsn", obj("hsbs_salaryadjrsn", "attributiontype", attributionType),
                "exctable", table, "exchangeratedate", new Date());
        model.setDataEntity(bill);
        rows = bill.getDynamicObjectCollection("adjapprdetailentry");
    }

    /**
     * The seq value is the row number used in messages. The standard's currency CNY is the source
     * currency for a row's own currency.
     */
    private DynamicObject row(int seq, DynamicObject currency) {
        DynamicObject row = rows.addNew();
        row.set("seq", seq);
        row.set("dy_adjfile", obj("hcdm_adjfileinfo", "id", 100L + seq, "number", "F" + seq));
        row.set("dy_standarditem", obj("hsbs_standarditem", "id", 7L));
        row.set("dy_currency", currency);
        row.set("dy_frequency", obj("hsbs_calfrequency", "id", 1L));
        row.set("dy_salbsed", new Date());
        row.set("dy_salarystd", obj("hcdm_salarystandard", "id", 9L, "currency", cny));
        row.set("dy_salargrel", "{}");
        row.set("dy_calctype", "3");
        return row;
    }

    @Test
    void rowsNeedingAMissingExchangeRateAreReportedInOrder() {
        // With attribution type "2", the USD row needs a CNY->USD rate in the bill's table. It is
        // reported as row 2 by its seq, though it was added first.
        bill("2");
        row(2, usd);
        row(1, cny);

        assertEquals(List.of("分录第2行：汇率表中未找到CNY->USD的汇率，请前往基础资料-公共数据-汇率进行设置。"),
                DecAdjApprValidateHelper.validateDecAdjEntryRow(rows, model));

        // Once that rate is saved, the same rows pass with no messages.
        saved("bd_exrate", "exctable", table, "orgcur", cny, "cur", usd, "excval", java.math.BigDecimal.TEN);
        assertEquals(List.of(), DecAdjApprValidateHelper.validateDecAdjEntryRow(rows, model));
    }

    @Test
    void missingFieldsAndUnmatchedTablesComeFirstThenMissingGrades() {
        // Under attribution type "1", row 1's missing currency gives a fill-in message using the
        // property's display name. Row 2's null dy_salargrel gives an unmatched-table message
        // built from the file number, name and number.
        bill("1");
        row(1, null).set("dy_name", "Zhang");
        row(2, cny).set("dy_salargrel", null);
        rows.getDynamicObjectType().getProperty("dy_currency").setDisplayName(new LocaleString("币别"));
        rows.get(1).set("dy_name", "Li");
        rows.get(1).set("dy_number", "E2");

        assertEquals(List.of("请填写“定薪明细信息”第1行：币别。", "F2：Li（E2）未匹配到符合条件的薪酬标准表，请核实后再添加。"),
                DecAdjApprValidateHelper.validateDecAdjEntryRow(rows, model));

        // With those fixed, dy_ismatchgraderank "1" makes the grade required, so its absence on
        // row 2 is reported.
        rows.get(0).set("dy_currency", cny);
        rows.get(1).set("dy_salargrel", "{}");
        rows.get(1).set("dy_ismatchgraderank", "1");
        rows.get(1).set("dy_grade", null);
        assertEquals(List.of("请填写“定薪明细信息”第2行：“薪等”。"), DecAdjApprValidateHelper.validateDecAdjEntryRow(rows, model));
    }
}
