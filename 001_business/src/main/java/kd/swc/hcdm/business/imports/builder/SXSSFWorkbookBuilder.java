/*
 * Base class that holds the streaming workbook and the cell-style helpers that subclasses use
 * while writing sheets. Cached text styles are created once per alignment name, and there are
 * bordered styles and a bold header row. wb must be set by the constructor or a subclass before
 * any style method runs, since each one creates its styles on the workbook, and build() returns
 * that same workbook.
 */
package kd.swc.hcdm.business.imports.builder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * SWC 工作簿样式处理 build
 *
 */
public class SXSSFWorkbookBuilder {
    protected SXSSFWorkbook wb;
    /**
     * Cache of text styles keyed "TEXT_" + alignment name, so repeated calls reuse one style per
     * name.
     */
    private Map<String, CellStyle> textStyles = new HashMap<String, CellStyle>();

    public SXSSFWorkbook build() {
        return this.wb;
    }
    
    public SXSSFWorkbookBuilder() {
    }

    public SXSSFWorkbookBuilder(SXSSFWorkbook wb) {
        this.wb = wb;
    }
        
    /**
     * 默认文本对齐方式，从左到右，同excel默认一致
     * @return
     */
    public CellStyle getTextStyle() {
        return getTextStyle("default");
    }
    
    /**
	 * 获得系统默认的基本文本样式
	 * 
	 * @param align
	 *            设置单元格对齐方式 默认从左到右
	 * 
	 * @return 返回样式
	 */
	public CellStyle getTextStyle(String align) {
        // Example: "center" gives key TEXT_center, a text-formatted ("@") style aligned CENTER and
        // vertically centred.
        String style = "TEXT_" + align;
		CellStyle cs = this.textStyles.get(style);
		if (cs == null) {
			cs = wb.createCellStyle();
			cs.setDataFormat(wb.createDataFormat().getFormat("@"));
            cs.setAlignment(this.getAlignment(align));
            this.setVerticalAlignment(cs, VerticalAlignment.CENTER);
            this.textStyles.put(style, cs);
		}
		return cs;
	}
	
    private void setVerticalAlignment(CellStyle cs, VerticalAlignment verticalAlignment) {
        cs.setVerticalAlignment(verticalAlignment);
    }
    
    /**
     * Unknown names fall back to GENERAL, and a null name does too because the exception is
     * caught: "default" has no matching constant, so getTextStyle() yields GENERAL.
     */
    private HorizontalAlignment getAlignment(String align) {
        try {
            return HorizontalAlignment.valueOf(align.toUpperCase());
        } catch (Exception e) {
            // ignore
        }
        return HorizontalAlignment.GENERAL;
    }

    /**
     * 为模版的空行添加边框
     * @param wb
     * @param row
     */
    protected void setBorder(SXSSFWorkbook wb, Row row) {
        // Bordered cells are made in columns 0 to 14, each with its own new style.
        for (int c = 0; c < 15; c++) {
            Cell cell = row.createCell(c);
            CellStyle cellStyle = wb.createCellStyle();
            this.setBorderStyle(cellStyle);
            cell.setCellStyle(cellStyle);
        }
    }
    
    /**
     * 通用表头样式
     * 
     * @return
     */
    protected CellStyle getAndSetXSSFCellStyleHeader(){
        // A fresh bold, centred, thin-bordered style is created on each call.
        CellStyle cellStyle = wb.createCellStyle();
        Font headerFont = wb.createFont();
        headerFont.setBold(true);
        cellStyle.setFont(headerFont);
        cellStyle.setAlignment(HorizontalAlignment.CENTER);
        cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        cellStyle.setBorderTop(BorderStyle.THIN);
        cellStyle.setBorderBottom(BorderStyle.THIN);
        cellStyle.setBorderLeft(BorderStyle.THIN);
        cellStyle.setBorderRight(BorderStyle.THIN);
        return cellStyle;
    }
    
    /**
     * 设置边框
     * @param cellStyle
     */
    protected void setBorderStyle(CellStyle cellStyle){
        cellStyle.setBorderTop(BorderStyle.THIN);
        cellStyle.setBorderBottom(BorderStyle.THIN);
        cellStyle.setBorderLeft(BorderStyle.THIN);
        cellStyle.setBorderRight(BorderStyle.THIN);
    }
    
    protected void createTitle(SXSSFSheet sheet, List<String> title) {
        CellStyle cellStyle = getAndSetXSSFCellStyleHeader();
        int rownum = 0;
        Row row = sheet.createRow(rownum);
        for (int j = 0; j < title.size(); j++) {
            // POI widths are in 1/256 of a character, so 6144 sets each header column to 24
            // characters.
            sheet.setColumnWidth(j, 6144);// 设定字符宽度
            Cell cell = row.createCell(j);
            cell.setCellValue(title.get(j));
            cell.setCellStyle(cellStyle);
        }
    }
}
