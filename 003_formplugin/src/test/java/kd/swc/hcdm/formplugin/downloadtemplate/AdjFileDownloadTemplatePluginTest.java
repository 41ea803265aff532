/*
 * Shows the adjustment-file import template form with the caller's form id and file name, clicks
 * its download button and reads the produced workbook back from the temporary file service. The
 * setup stores one enabled row for each base-data entity plus one disabled admin org. The tests
 * then check the key row and caption row of the template sheet, the explanation sheet, and one
 * sheet per base-data entity listing number and name. Without a templateId the same click produces
 * no download at all.
 */
package kd.swc.hcdm.formplugin.downloadtemplate;

import static kd.swc.hcdm.formplugin.HostFixture.readSheet;
import static kd.swc.hcdm.formplugin.HostFixture.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.util.List;

import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.host.TempFileService;
import kd.bos.mvc.form.FormView;
import kd.swc.hcdm.formplugin.HostFixture;

/** The adjustment-file import template: columns, explanation and the base-data sheets from the store. */
class AdjFileDownloadTemplatePluginTest {
    @BeforeEach
    void saveBaseData() {
        // The store is cleared first so that every base-data sheet lists only the rows saved here,
        // which lets the tests assert exact row contents and sizes.
        HostFixture.reset();
        save("bos_org", "number", "O1", "name", "Org1", "status", "C", "enable", "1");
        DynamicObject country = save("bd_country", "number", "CN", "name", "China", "status", "C", "enable", "1");
        save("hcdm_stdscm", "number", "S1", "name", "Scheme1", "status", "C", "enable", "1", "iscurrentversion", true,
            "country", country);
        save("hbss_empgroup", "number", "G1", "name", "Group1", "status", "C", "enable", "1");
        save("haos_adminorghr", "number", "A1", "name", "Dept1", "status", "C", "enable", "1", "iscurrentversion", true);
        // A2 differs from A1 only by enable "0"; the admin-org sheet is expected to hold the
        // header and A1 alone, so disabled rows stay out of the template.
        save("haos_adminorghr", "number", "A2", "name", "Old", "status", "C", "enable", "0", "iscurrentversion", true);
    }

    private static FormView showAndDownload(String templateId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hcdm_adjfileimporttpl");
        parameter.setCustomParam("formId", "hcdm_adjfileinfo");
        parameter.setCustomParam("fileName", "adjfile");
        // The templateId parameter is optional so that the same helper can also drive the
        // no-download case, where it is passed as null.
        if (templateId != null) {
            parameter.setCustomParam("templateId", templateId);
        }
        FormView view = FormView.show(parameter);
        // The download is recorded on the view rather than returned, so callers read the URL from
        // getDownloads().
        view.click("btndownload");
        return view;
    }

    @Test
    void templateHoldsTheColumnsAndTheBaseDataSheets() throws Exception {
        String url = showAndDownload("1001").getDownloads().get(0);
        assertTrue(url.endsWith("adjfile.xlsx"), url);
        List<List<String>> template = readSheet(url, "引入模板");
        // Row index 1 holds the field keys and row index 3 the captions; the column found by key
        // here locates both the caption and the cell comment checked further down.
        int number = template.get(1).indexOf("number");
        assertEquals("档案编号", template.get(3).get(number));
        assertEquals("人员", template.get(3).get(template.get(1).indexOf("person")));
        assertEquals("定调薪档案基本信息引入说明", readSheet(url, "引入说明").get(0).get(0));
        assertEquals(List.of("O1", "Org1"), readSheet(url, "薪酬管理组织").get(1));
        assertEquals(List.of("CN", "China"), readSheet(url, "薪酬管理属地").get(1));
        // Unlike the other base-data sheets, the scheme sheet is named by its entity key and its
        // data row starts with an empty cell before number and name.
        assertEquals(List.of("", "S1", "Scheme1"), readSheet(url, "hcdm_stdscm").get(1));
        assertEquals(List.of("G1", "Group1"), readSheet(url, "薪酬管理人员组").get(1));
        List<List<String>> adminOrgs = readSheet(url, "挂靠行政组织");
        // A size of 2 means one header row plus A1; the disabled A2 is not written.
        assertEquals(2, adminOrgs.size());
        assertEquals(List.of("A1", "Dept1"), adminOrgs.get(1));
        // The workbook is opened directly with POI because readSheet yields cell strings only and
        // cannot expose cell comments.
        try (InputStream in = TempFileService.get().getInputStream(url); XSSFWorkbook wb = new XSSFWorkbook(in)) {
            Comment comment = wb.getSheet("引入模板").getRow(3).getCell(number).getCellComment();
            assertTrue(comment.getString().getString().startsWith("1.新增档案：此字段非必填"));
        }
    }

    @Test
    void noTemplateIdDownloadsNothing() {
        // Without a templateId the button click must leave the download list empty.
        assertTrue(showAndDownload(null).getDownloads().isEmpty());
    }
}
