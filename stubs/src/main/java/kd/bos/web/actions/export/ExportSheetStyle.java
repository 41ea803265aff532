// Stand-in for the platform class kd.bos.web.actions.export.ExportSheetStyle: only the members this project calls.
package kd.bos.web.actions.export;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class ExportSheetStyle {
    private final CellStyle headStyle;
    private final CellStyle mustInputStyle;

    public ExportSheetStyle(SXSSFWorkbook wb) {
        headStyle = wb.createCellStyle();
        headStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        headStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        mustInputStyle = wb.createCellStyle();
        mustInputStyle.cloneStyleFrom(headStyle);
        Font red = wb.createFont();
        red.setColor(IndexedColors.RED.getIndex());
        mustInputStyle.setFont(red);
    }

    public CellStyle getHeadStyle() {
        return headStyle;
    }

    public CellStyle getMustInputStyle() {
        return mustInputStyle;
    }
}
