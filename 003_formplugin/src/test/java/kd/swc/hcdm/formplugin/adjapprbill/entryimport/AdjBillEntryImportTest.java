/*
 * Drives the entry import of an adjustment approval bill through the host. Setup saves an org, an
 * employee, current adjustment file F001 and standard item Base, opens bill B1, and from it opens
 * the start page hcdm_entryimportstart with the custom parameters the import reads. One test
 * uploads a sheet, starts the import, and follows the progress page hcdm_adjentryimporting, its
 * error download and its confirm. The other test checks the template download and the checks made
 * on upload and on start. Uploaded sheets keep the template layout: two leading rows, then field
 * keys, entity keys and captions, then data rows.
 */
package kd.swc.hcdm.formplugin.adjapprbill.entryimport;

import static kd.swc.hcdm.formplugin.HostFixture.readSheet;
import static kd.swc.hcdm.formplugin.HostFixture.save;
import static kd.swc.hcdm.formplugin.HostFixture.uploadXlsx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.formplugin.HostFixture;
import kd.swc.hsbp.common.constants.ImportConstants;

/** The bill's entry import: start page, background task swc_hcdm_adjentryimport, progress page. */
class AdjBillEntryImportTest {
    /**
     * Field keys of the template's third row; the wrong-template test changes the second key to
     * show these are matched.
     */
    private static final String[] KEYS = {"dy_number", "dy_adjfile", "dy_standarditem", "dy_amount"};
    /**
     * Entity of each column, one per key, all in the detail entry adjapprdetailentry.
     */
    private static final String[] ENTITY = {"adjapprdetailentry", "adjapprdetailentry", "adjapprdetailentry",
        "adjapprdetailentry"};
    private static final String[] CAPTIONS = {"工号", "定调薪档案", "定调薪项目", "金额"};

    private FormView start;

    @BeforeEach
    void openStartPage() {
        HostFixture.reset();
        DynamicObject org = save("bos_org", "name", "Org1");
        DynamicObject person = save("hrpi_person", "name", "Zhang");
        DynamicObject employee = save("hrpi_employee", "empnumber", "E001", "person", person, "iscurrentversion", true);
        DynamicObject rel = save("hrpi_empposorgrel", "adminorg", save("haos_adminorghr", "name", "Dept"));
        save("hcdm_adjfileinfo", "number", "F001", "employee", employee, "person", person, "iscurrentversion", true,
            "status", "C", "org", org, "empposorgrel", rel);
        save("hsbs_standarditem", "name", "Base", "number", "I1");

        DynamicObject bill = save("hcdm_adjapprbill", "billno", "B1");
        BillShowParameter billParameter = new BillShowParameter();
        billParameter.setFormId("hcdm_adjapprbill");
        billParameter.setPkId(bill.getPkValue());
        // The bill page is shown first because the start page receives its page id as entryview.
        FormView billView = FormView.show(billParameter);

        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hcdm_entryimportstart");
        parameter.setCustomParam("salaryadjrsnType", "1");
        parameter.setCustomParam("entrykey", "adjapprdetailentry");
        parameter.setCustomParam("entryview", billView.getPageId());
        parameter.setCustomParam("orgId", org.getPkValue().toString());
        parameter.setCustomParam("orgName", "Org1");
        parameter.setCustomParam("billid", bill.getPkValue().toString());
        // OperateKey names the operation invoked when the progress page is confirmed; the first
        // test expects refresh.
        parameter.setCustomParam("OperateKey", "refresh");
        parameter.setCustomParam("ListName", "Import");
        billView.showForm(parameter);
        // showForm on the bill adds the start page as its first shown view.
        start = billView.getShownViews().get(0);
    }

    @Test
    void importRunsUpToTheRefusingLicenceAndListsEveryRowInTheErrorFile() throws Exception {
        // Two data rows for the same file: the first is complete, the second leaves the amount
        // empty.
        start.upload("btnupload", uploadXlsx("/up/data.xlsx", new String[][] {{"remark"}, {"hint"}, KEYS, ENTITY,
            CAPTIONS, {"E001", "F001", "Base", "1000"}, {"E001", "F001", "Base", ""}}));
        // uploadTotalNum counts only data rows, so the five template rows before them give 2, not
        // 7.
        assertEquals("2", start.getPageCache().get("uploadTotalNum"));
        start.click("btnok");

        FormView progress = start.getShownViews().get(0);
        assertEquals("hcdm_adjentryimporting", progress.getFormShowParameter().getFormId());
        // The bar reaches 100 while both rows count as failed, each for a different reason.
        assertEquals(100, progress.progress("progressbarap"));
        assertEquals("2", ((Label) progress.getControl("failed")).getText());
        assertEquals("0", ((Label) progress.getControl("success")).getText());
        assertEquals(Boolean.TRUE, progress.getVisible("failpanel"));
        // no approval person is saved: the licence server refuses the good row
        assertTrue(MemoryStore.select("hcdm_adjapprperson", new QFilter[0]).isEmpty());

        progress.click("btndetails");
        // btndetails downloads the error workbook; its first row repeats the keys and the last
        // cell of each row holds that row's message.
        List<List<String>> errors = readSheet(progress.getDownloads().get(0), null);
        assertEquals(List.of("dy_number", "dy_adjfile", "dy_standarditem", "dy_amount"), errors.get(0).subList(0, 4));
        List<String> messages = errors.stream().map(row -> row.get(row.size() - 1)).collect(Collectors.toList());
        // Indexes 3 and 4 are the two data rows: the complete one is refused over the licence, the
        // one without an amount fails the required check on 金额.
        assertTrue(messages.get(3).contains("许可"), messages.toString());
        assertTrue(messages.get(4).startsWith("必填项：金额"), messages.toString());

        // Confirming invokes the OperateKey operation once and closes the progress page.
        progress.click("btnok");
        assertEquals(List.of("refresh"), start.getInvokedOperations());
        assertTrue(progress.isClosed());
    }

    @Test
    void templateAndUploadChecks() throws Exception {
        start.click("btndownload");
        List<List<String>> template = readSheet(start.getDownloads().get(0), null);
        assertEquals(List.of(KEYS), template.get(2));
        // The caption row of the template marks required columns with an asterisk, so 工号 appears
        // as *工号.
        assertEquals("*工号", template.get(4).get(0));

        // A key row that differs from KEYS is refused as a template error.
        start.upload("btnupload", uploadXlsx("/up/wrong.xlsx", new String[][] {{"remark"}, {"hint"},
            {"dy_number", "dy_other"}, ENTITY, CAPTIONS, {"E001", "x"}}));
        assertEquals(List.of(ImportConstants.IMPORT_TEMPLATE_ERROR.loadKDString()), start.getNotices("error"));

        // A sheet holding only the template rows parses to no data; its notice is the second one,
        // after the template error, and no filepath is kept.
        start.upload("btnupload", uploadXlsx("/up/empty.xlsx", new String[][] {{"remark"}, {"hint"}, KEYS, ENTITY,
            CAPTIONS}));
        assertEquals(ImportConstants.PARSED_INVALID_DATA.loadKDString(), start.getNotices().get(1).message);
        assertEquals(null, start.getModel().getValue("filepath"));

        // With no file kept, btnok only adds an error notice and opens no progress page.
        start.click("btnok");
        assertEquals("请上传数据文件后操作", start.getNotices("error").get(1));
        assertTrue(start.getShownViews().isEmpty());
    }
}
