// Stand-in for the platform class kd.bos.web.actions.export.ExportWriter: only the members this project calls.
package kd.bos.web.actions.export;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class ExportWriter {
    /**
     * Writes the import template's header, one column per field, entities side by side:
     * row 0 "caption # entityKey" over each entity's first column, row 1 the field key, row 2 the
     * entity key, row 3 the field caption ("*" before a must-input field's).
     */
    public static void writeHeader(SXSSFWorkbook wb, SXSSFSheet sheet, ExportSheetStyle styles,
            List<ExportWriterFormat> formats) {
        Row[] rows = new Row[4];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = sheet.createRow(i);
        }
        int col = 0;
        for (ExportWriterFormat format : flatten(formats, new ArrayList<>())) {
            cell(rows[0], col, format.caption + " # " + format.entityKey, styles);
            if (format.properties == null) {
                continue;
            }
            for (Map.Entry<String, Map<String, Object>> field : format.properties.entrySet()) {
                Map<String, Object> attrs = field.getValue();
                boolean must = attrs != null && Boolean.TRUE.equals(attrs.get("mustInput"));
                Object name = attrs == null ? null : attrs.get("displayName");
                cell(rows[1], col, field.getKey(), styles);
                cell(rows[2], col, format.entityKey, styles);
                Cell caption = cell(rows[3], col, (must ? "*" : "") + (name == null ? field.getKey() : name), styles);
                if (must) {
                    caption.setCellStyle(styles.getMustInputStyle());
                }
                col++;
            }
        }
    }

    private static List<ExportWriterFormat> flatten(List<ExportWriterFormat> formats, List<ExportWriterFormat> out) {
        if (formats != null) {
            for (ExportWriterFormat format : formats) {
                out.add(format);
                flatten(format.next, out);
            }
        }
        return out;
    }

    private static Cell cell(Row row, int col, String value, ExportSheetStyle styles) {
        Cell cell = row.getCell(col) == null ? row.createCell(col) : row.getCell(col);
        cell.setCellValue(value);
        cell.setCellStyle(styles.getHeadStyle());
        return cell;
    }
}
