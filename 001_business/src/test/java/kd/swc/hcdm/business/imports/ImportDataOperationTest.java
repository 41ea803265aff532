/*
 * Runs an adjustment-file import from filtering to saving. ImportDataLoggerHelper drops rows that
 * have logged errors, ImportDataOperation saves the rest, and the ImportLogger collects the
 * messages, the failed count and the sheet ranges to delete. Each test resets Host first.
 */
package kd.swc.hcdm.business.imports;

import static kd.swc.hcdm.business.Data.obj;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.host.Host;
import kd.swc.hcdm.business.salaryadjfile.imports.AdjFileImportDataLogger;
import kd.swc.hcdm.common.entity.adjfile.ImportRowEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class ImportDataOperationTest {
    private static final String FILE = "hcdm_adjfileinfo";
    /**
     * Shared by every logger and helper below, so messages logged before filtering decide which
     * rows survive.
     */
    private final ImportLogger logger = new ImportLogger();

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    /**
     * A row spanning sheet rows from to to, with its operation, a status in the store map and JSON
     * data. It also carries an attached file object whose id is 100 plus from and whose number is
     * "F" plus from.
     */
    private static ImportRowEntity row(int from, int to, String operation, String status, String data) {
        ImportRowEntity row = new ImportRowEntity();
        row.setRowIndex(from);
        row.setEndRowIndex(to);
        row.setOperation(operation);
        row.putStoreMapValue("status", status);
        row.setData(JSON.parseObject(data));
        row.putEntityDyobj(FILE, obj(FILE, "id", 100L + from, "number", "F" + from));
        return row;
    }

    /**
     * The messages logged for one sheet row, in the order they were added.
     */
    private List<String> logs(int rowIndex) {
        return logger.getLogCache().get(rowIndex).stream().map(ImportLogger.ImportLog::getMsg).collect(Collectors.toList());
    }

    @Test
    void rowsWithoutErrorsAreSavedInTheirKindOfBatchAndLeaveTheSheet() {
        MainEntityType type = EntityMetadataCache.getDataEntityType(FILE);
        List<ImportRowEntity> rows = List.of(row(2, 2, "save", "C", "{}"), row(3, 4, "new", null, "{\"entryentity\":[{},{}]}"),
                row(5, 5, "save", "A", "{}"), row(6, 7, "save", null, "{\"entryentity\":[{},{}]}"), row(8, 8, "new", null, "{}"));
        // Row 7 lies inside the span 6 to 7, so that whole row is dropped, along with row 8.
        new DefaultImportDataLogger().logger(null, 7, "bad item", logger);
        new AdjFileImportDataLogger().logger(null, 8, "F8", logger);

        List<ImportRowEntity> importable = ImportDataLoggerHelper.filterImportableData(type, rows, logger);
        new ImportDataOperation().executeImportData(type, importable, null, logger);

        assertEquals(List.of(2, 3, 5), importable.stream().map(ImportRowEntity::getRowIndex).collect(Collectors.toList()));
        assertEquals(3, new SWCDataServiceHelper(FILE).query("id", null).length);
        // The span of each saved row is marked for deletion from the sheet; the spans are compared
        // as sorted "from-to" strings.
        assertEquals(List.of("2-2", "3-4", "5-5"), logger.getDelRows().stream().map(r -> r[0] + "-" + r[1])
                .sorted().collect(Collectors.toList()));
        // The file logger splits its message into three entries, with the file number in the
        // middle.
        assertEquals(List.of("定调薪档案编号：%s ", "F8", "不存在或者不符合字段筛选条件，请调整。"), logs(8));
        // When another logger with a prefix logs row 8 again, the row's second entry becomes the
        // new number followed by "、".
        new AdjFileImportDataLogger("File F8: ").logger(null, 8, "F9", logger);
        assertEquals("F9、", logs(8).get(1));
        ImportDataOperation.log(7, "again", logger);
        assertEquals(List.of("bad item", "again"), logs(7));
        // Counts the two failed rows, 7 and 8, not the number of messages logged against them.
        assertEquals(2, logger.getFailed());
    }
}
