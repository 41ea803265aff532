/*
 * Builds an import template workbook with AdjDecisionSXSSFWorkbookBuilder and reads it back. A
 * form sheet of field keys comes first, then one sheet for each reference list of orgs,
 * departments and items. Each reference sheet has a header row and a row for each usable record.
 * Each test resets Host first.
 */
package kd.swc.hcdm.business.imports.builder;

import static kd.swc.hcdm.business.Data.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.Host;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.service.IBaseDataService;

class AdjDecisionSXSSFWorkbookBuilderTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    /**
     * Reads the string value of each cell of a row, in cell order. A missing row would throw
     * NullPointerException, so absent rows are checked with getRow directly.
     */
    private static List<String> row(Sheet sheet, int index) {
        List<String> cells = new ArrayList<>();
        Row row = sheet.getRow(index);
        row.forEach(cell -> cells.add(cell.getStringCellValue()));
        return cells;
    }

    @Test
    void theTemplateHasTheFormSheetAndSheetsOfTheUsableOrgsAndItems() {
        // The bizdata object supplies the form fields. O2 has fishr "0" and D0 is not the current
        // version, so neither should reach the template.
        saved("hcdm_bizdata", "employee", 1L, "value", "1");
        saved("bos_org", "number", "O1", "name", "HR org", "status", "C", "enable", "1", "fishr", "1");
        saved("bos_org", "number", "O2", "name", "Other", "status", "C", "enable", "1", "fishr", "0");
        saved("haos_adminorghr", "number", "D1", "name", "Dev", "enable", "1", "iscurrentversion", true);
        saved("haos_adminorghr", "number", "D0", "name", "Dev old", "enable", "1", "iscurrentversion", false);
        saved("hsbs_bizitem", "name", "Bonus", "bizitemcategory", saved("hsbs_bizitemcategory", "name", "Pay"));
        IBaseDataService service = new FormDataModel().getService(IBaseDataService.class);

        // Each prepare step adds one sheet, in call order. propertie pairs an entity with a sheet
        // title, or for items a title with field paths and column headers matched by position.
        SXSSFWorkbook book = AdjDecisionSXSSFWorkbookBuilder.newInstance()
                .prepareExportData("hcdm", "hcdm_bizdata", "1", null, null)
                .prepareExportCreateOrg(service, "bos_org", AdjDecisionSXSSFWorkbookBuilder.propertie("bos_org", "Org"))
                .prepareExportAdminOrg(service, "haos_adminorghr", AdjDecisionSXSSFWorkbookBuilder.propertie("haos_adminorghr", "Dept"))
                .prepareExportBizItemAndCategory(service, "hsbs_bizitem", AdjDecisionSXSSFWorkbookBuilder.propertie("Items",
                        new String[] {"bizitemcategory.name", "name"}, new String[] {"Category", "Item"}))
                .build();

        assertEquals(List.of("引入模板", "Org", "Dept", "Items"), List.of(book.getSheetName(0), book.getSheetName(1),
                book.getSheetName(2), book.getSheetName(3)));
        // Row 1 of the form sheet holds the field keys; they are compared as a set because their
        // order is not asserted.
        assertEquals(java.util.Set.of("employee", "value"), java.util.Set.copyOf(row(book.getSheetAt(0), 1)));
        // Each header joins the sheet title with a fixed suffix for code and one for name.
        assertEquals(List.of("Org编码", "Org名称"), row(book.getSheetAt(1), 0));
        assertEquals(List.of("O1", "HR org"), row(book.getSheetAt(1), 1));
        // O2 is left out, so the org sheet ends after O1.
        assertEquals(null, book.getSheetAt(1).getRow(2));
        assertEquals(List.of("D1", "Dev"), row(book.getSheetAt(2), 1));
        assertEquals(null, book.getSheetAt(2).getRow(2));
        // Columns follow the given field order: category name first, then item name.
        assertEquals(List.of("Pay", "Bonus"), row(book.getSheetAt(3), 1));
    }
}
