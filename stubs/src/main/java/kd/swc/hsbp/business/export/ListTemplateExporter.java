// Stand-in for the platform class kd.swc.hsbp.business.export.ListTemplateExporter: only the members this project calls.
package kd.swc.hsbp.business.export;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.mvc.export.ExcelWriter;
import kd.swc.hsbp.business.export.entity.ImportConfig;
import kd.swc.hsbp.common.entity.EntryColumnContainer;

/**
 * The import template of an entry: row 0 the warning, row 1 the caption, then the head: the field
 * keys, the entry key, and the captions by level ("*" before must-input fields); data starts below.
 */
public class ListTemplateExporter extends ExcelWriter {
    public ListTemplateExporter(List<EntryColumnContainer> containers, EntityType entityType, ImportConfig config) {
        wb = new SXSSFWorkbook(1000);
        SXSSFSheet sheet = wb.createSheet(config.getModelName() == null ? entityType.getName() : config.getModelName());
        text(sheet.createRow(0), 0, config.getTemplateWarningInfo());
        text(sheet.createRow(1), 0, config.getTemplateCaption());
        int depth = SWCExportEntryHelper.depth(containers);
        Row keys = sheet.createRow(2);
        Row entity = sheet.createRow(3);
        Row[] captions = new Row[depth];
        for (int i = 0; i < depth; i++) {
            captions[i] = sheet.createRow(4 + i);
        }
        Drawing<?> drawing = sheet.createDrawingPatriarch();
        int col = 0;
        for (List<EntryColumnContainer> path : paths(containers, new ArrayList<>(), new ArrayList<>())) {
            EntryColumnContainer leaf = path.get(path.size() - 1);
            text(keys, col, leaf.getKey());
            text(entity, col, entityType.getName());
            for (int level = 0; level < depth; level++) {
                EntryColumnContainer c = path.get(Math.min(level, path.size() - 1));
                boolean must = c == leaf && config.getMustInputFields() != null
                        && config.getMustInputFields().contains(leaf.getKey());
                Cell cell = text(captions[level], col, (must ? "*" : "") + c.getCaption());
                Map<String, String> notes = config.getFieldAnnotation();
                if (c == leaf && notes != null && notes.get(leaf.getKey()) != null && level == depth - 1) {
                    ClientAnchor anchor = wb.getCreationHelper().createClientAnchor();
                    anchor.setCol1(col);
                    anchor.setRow1(cell.getRowIndex());
                    anchor.setCol2(col + 3);
                    anchor.setRow2(cell.getRowIndex() + 3);
                    Comment comment = drawing.createCellComment(anchor);
                    comment.setString(wb.getCreationHelper().createRichTextString(notes.get(leaf.getKey())));
                    cell.setCellComment(comment);
                }
            }
            col++;
        }
    }

    private static List<List<EntryColumnContainer>> paths(List<EntryColumnContainer> containers,
            List<EntryColumnContainer> prefix, List<List<EntryColumnContainer>> out) {
        for (EntryColumnContainer c : containers) {
            List<EntryColumnContainer> path = new ArrayList<>(prefix);
            path.add(c);
            if (c.getChildren().isEmpty()) {
                out.add(path);
            } else {
                paths(c.getChildren(), path, out);
            }
        }
        return out;
    }

    private static Cell text(Row row, int col, String value) {
        Cell cell = row.createCell(col);
        cell.setCellValue(value == null ? "" : value);
        return cell;
    }

    public String flush(MainEntityType entityType, String fileName, Object options) throws IOException {
        return flush(entityType, fileName);
    }
}
