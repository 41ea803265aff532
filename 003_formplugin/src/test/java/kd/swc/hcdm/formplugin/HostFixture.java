package kd.swc.hcdm.formplugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.poi.openxml4j.util.ZipSecureFile;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileItem;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.bos.host.TempFileService;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Input for the form tests: objects saved in the store, dates, and xlsx files written and read with POI. */
public final class HostFixture {
    private HostFixture() {
    }

    /**
     * Call before each test: it clears the host store. The inflate ratio set here is a POI static,
     * so it holds for every later read in the JVM.
     */
    public static void reset() {
        Host.reset();
        // the streaming workbooks the code writes compress their styles very well
        ZipSecureFile.setMinInflateRatio(0);
    }

    /** A new object of the entity with these property/value pairs. */
    public static DynamicObject obj(String entity, Object... kv) {
        DynamicObject obj = new DynamicObject(MemoryStore.type(entity));
        // kv alternates String key and value. An odd count fails on the last key, and a non-String
        // key fails the cast.
        for (int i = 0; i < kv.length; i += 2) {
            obj.set((String) kv[i], kv[i + 1]);
        }
        return obj;
    }

    /** Saves an object of the entity with these property/value pairs. */
    public static DynamicObject save(String entity, Object... kv) {
        DynamicObject obj = obj(entity, kv);
        SaveServiceHelper.save(new DynamicObject[] {obj});
        return obj;
    }

    public static Date date(String text) {
        try {
            // A new formatter is made per call because SimpleDateFormat keeps state. It is
            // lenient, so an out-of-range month rolls over instead of failing; only unparsable
            // text throws.
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Writes one sheet of these rows to the file store and returns its full URL. */
    public static String uploadXlsx(String path, String[][] rows) throws IOException {
        try (XSSFWorkbook wb = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            XSSFSheet sheet = wb.createSheet("data");
            for (int r = 0; r < rows.length; r++) {
                XSSFRow row = sheet.createRow(r);
                for (int c = 0; c < rows[r].length; c++) {
                    // Every value is written as a string cell, so numbers read back as text.
                    row.createCell(c).setCellValue(rows[r][c]);
                }
            }
            wb.write(out);
            // The stored name is the part after the last '/'. A path without '/' uses the whole
            // path.
            String stored = TempFileService.get().upload(new FileItem(path.substring(path.lastIndexOf('/') + 1), path,
                new ByteArrayInputStream(out.toByteArray())));
            return TempFileService.fullUrl(stored);
        }
    }

    /** The cell texts of every row of a sheet of a stored workbook (a URL or path). */
    public static List<List<String>> readSheet(String url, String sheetName) throws IOException {
        try (InputStream in = TempFileService.get().getInputStream(url); XSSFWorkbook wb = new XSSFWorkbook(in)) {
            // A null name means the first sheet; an unknown name yields an empty list.
            Sheet sheet = sheetName == null ? wb.getSheetAt(0) : wb.getSheet(sheetName);
            List<List<String>> rows = new ArrayList<>();
            if (sheet == null) {
                return rows;
            }
            for (Row row : sheet) {
                List<String> cells = new ArrayList<>();
                for (Cell cell : row) {
                    // Row iteration only visits existing cells, so gaps are padded to keep
                    // positions: cells in A and C give ["a", "", "c"]. Trailing blanks are not
                    // added, and undefined rows are skipped entirely.
                    while (cells.size() < cell.getColumnIndex()) {
                        cells.add("");
                    }
                    cells.add(cell.toString());
                }
                rows.add(cells);
            }
            return rows;
        }
    }
}
