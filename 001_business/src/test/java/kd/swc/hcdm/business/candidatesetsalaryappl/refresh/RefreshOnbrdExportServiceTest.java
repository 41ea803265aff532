/*
 * Saves two applications tied to one onboarding record, runs exportData over their ids and reads
 * the xlsx it writes to temporary storage with Apache POI. Progress and location are reported
 * through the view's page cache: 'progress' ends at 100 and 'url' holds a quoted temp path. Each
 * data row names the bill and the candidate number. Column 4 holds either the onboarding fields
 * that differ or the reason the bill cannot be updated.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl.refresh;

import static kd.swc.hcdm.business.Data.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.host.TempFileService;
import kd.bos.mvc.form.FormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** RefreshOnbrdExportService with its ChangeInfoExportTask: the onboarding changes of applications as an xlsx. */
class RefreshOnbrdExportServiceTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    /**
     * Saves a bill with one person row pointing at the onboarding record. The candidate number is
     * 'C-' plus the bill number, which the export shows in column 1.
     */
    private static DynamicObject application(String billNo, String status, String personName, DynamicObject onbrd) {
        DynamicObject appl = new HRBaseServiceHelper("hcdm_singlecandsetsalappl").generateEmptyDynamicObject();
        appl.set("billno", billNo);
        appl.set("billstatus", status);
        DynamicObject person = appl.getDynamicObjectCollection("candsetsalperson").addNew();
        person.set("onbrdinfo", onbrd.getPkValue());
        person.set("name", personName);
        person.set("candidate", saved("hcf_candidate", "name", personName, "number", "C-" + billNo));
        return new HRBaseServiceHelper("hcdm_singlecandsetsalappl").saveOne(appl);
    }

    @Test
    void theExportListsEachCandidatesChangeAndClosesTheProgress() throws Exception {
        DynamicObject onbrd = saved("hom_onbrdinfo", "name", "Zhang San");
        // Bill 1 has status A and name Zhang, which differs from the onboarding name Zhang San, so
        // its row reports the name field. Bill 2 has status C, so its row carries the status
        // message.
        DynamicObject changed = application("APPL-1", "A", "Zhang", onbrd);
        DynamicObject approved = application("APPL-2", "C", "Zhang San", onbrd);
        FormView view = new FormView();

        RefreshOnbrdExportService.exportData(List.of((Long) changed.getPkValue(), (Long) approved.getPkValue()), view);

        assertEquals("100", view.getPageCache().get("progress"));
        // The cached url is stored with quotes, which are stripped before it is turned into a temp
        // file path.
        String url = view.getPageCache().get("url").replace("\"", "");
        try (InputStream in = TempFileService.get().getInputStream(TempFileService.toPath(url));
             XSSFWorkbook book = new XSSFWorkbook(in)) {
            Sheet sheet = book.getSheetAt(0);
            // Row 0 is the header, and the data rows follow in the order of the id list.
            assertEquals("申请单编号", sheet.getRow(0).getCell(0).getStringCellValue());
            Row first = sheet.getRow(1);
            assertEquals("APPL-1", first.getCell(0).getStringCellValue());
            assertEquals("C-APPL-1", first.getCell(1).getStringCellValue());
            assertEquals("入职信息有更新，更新字段为：name。", first.getCell(4).getStringCellValue());
            Row second = sheet.getRow(2);
            assertEquals("APPL-2", second.getCell(0).getStringCellValue());
            assertEquals("候选人定薪申请单不是暂存、待重新提交状态，无法更新入职信息。", second.getCell(4).getStringCellValue());
        }
        // the export only reports: the stored application keeps its data
        assertEquals("Zhang", new HRBaseServiceHelper("hcdm_singlecandsetsalappl").loadSingle(changed.getPkValue())
            .getDynamicObjectCollection("candsetsalperson").get(0).getString("name"));
    }
}
