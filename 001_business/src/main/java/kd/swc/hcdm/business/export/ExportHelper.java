/*
 * Builds a streaming Excel sheet from column descriptors and row maps, then uploads the finished
 * workbook as an attachment. A caller writes the header into row 0 with writeHeader, passes the
 * returned row number plus one to writeData, and then hands the workbook to storeFile, which
 * closes it. Each HeaderInfo's position in the list is its column index in both the header and the
 * data rows, and its code picks the value out of each row map. Data cell styles are created once
 * per data type in each writeData call and then reused.
 */
package kd.swc.hcdm.business.export;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.url.UrlService;
import kd.bos.util.FileNameUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * 导出工具
 */
public class ExportHelper {
    protected static final Log logger = LogFactory.getLog(ExportHelper.class);
    /**
     * Appended to the caller's name in storeFile, so callers pass the file name without an
     * extension.
     */
    private static final String EXCEL_SUFFIX = ".xlsx";

    /**
     * 写入表头
     *
     * @param wb         工作簿
     * @param sheet     sheet页
     * @param headList     表头信息
     * @return 表头所在的最后一行的行号
     */
    public static int writeHeader(SXSSFWorkbook wb, SXSSFSheet sheet, List<HeaderInfo> headList) {
        // 设置头列信息
        SXSSFRow headRow = sheet.createRow(0);
        // The column index is the list position, so a null descriptor leaves an empty column
        // rather than shifting later columns left.
        for (int i = 0; i < headList.size(); i++) {
            HeaderInfo headerInfo = headList.get(i);

            if (null == headerInfo) {
                continue;
            }

            SXSSFCell cell = headRow.createCell(i);
            String headValue = headerInfo.getDisplayName();
            cell.setCellValue(headValue);
            // After the style, the width is set in 1/256 of a character: a four-character name
            // with the default ratio 4 gives 4 * 256 * 4 = 4096, room for about sixteen
            // characters.
            cell.setCellStyle(getHeadColumnStyle(wb, headerInfo));
            // 设置宽度
            sheet.setColumnWidth(i, headValue.length() * 256 * headerInfo.getColumnWidthRatio());
        }

        // Only row 0 is created here, so this returns 0, and data should start at the returned
        // value plus one.
        return sheet.getLastRowNum();
    }

    /**
     * 写数据行
     * @param wb        工作簿
     * @param sheet     sheet页
     * @param rowIndex     开始行号
     * @param dataList     数据集合
     * @param headList     表头信息
     */
    public static void writeData(SXSSFWorkbook wb, SXSSFSheet sheet, int rowIndex, List<Map<String, Object>> dataList, List<HeaderInfo> headList) {
        // A null or empty list writes nothing, leaving only the rows that already exist.
        if (CollectionUtils.isEmpty(dataList)) {
            return;
        }

        // This cache is shared by every cell in this call and keyed by data type, so the workbook
        // gains one data style per type instead of one per cell. It starts empty on each call.
        Map<String, CellStyle> cellStyleMap = new HashMap<>(16);

        for (int i = 0; i < dataList.size(); i++) {
            Map<String, Object> rowData = dataList.get(i);

            // Skipped rows still use up their index, so they appear as blank lines in the sheet.
            if (null == rowData || rowData.size() == 0) {
                continue;
            }

            // The sheet row is the list position offset by rowIndex: with rowIndex 1, the third
            // map (i = 2) lands on sheet row 3.
            SXSSFRow row = sheet.createRow(i + rowIndex);

            for (int j = 0; j < headList.size(); j++) {
                HeaderInfo headerInfo = headList.get(j);
                if (headerInfo == null) {
                    continue;
                }

                SXSSFCell cell = row.createCell(j);
                String columnType = headerInfo.getDataType();
                String columnCode = headerInfo.getCode();

                // A code that is missing from the row map yields null, and the cell is created but
                // left empty.
                Object columnValue = MapUtils.getObject(rowData, columnCode);
                // 设置单元格的值
                parseCellValue(cell, columnValue, columnType);
                cell.setCellType(getCellType(columnType));
                cell.setCellStyle(getCellStyle(headerInfo, wb, cellStyleMap));
            }
        }
    }

    /**
     * 设置表头列样式
     *
     * @param wb    工作簿
     * @param headerInfo 表头信息
     * @return 表头单元格格式
     */
    private static CellStyle getHeadColumnStyle(SXSSFWorkbook wb, HeaderInfo headerInfo) {
        // A new style is created on every call, so each header column gets its own style.
        CellStyle headColumnStyle = wb.createCellStyle();
        headColumnStyle.setBorderBottom(BorderStyle.THIN);
        headColumnStyle.setBorderTop(BorderStyle.THIN);
        headColumnStyle.setBorderLeft(BorderStyle.THIN);
        headColumnStyle.setBorderRight(BorderStyle.THIN);
        headColumnStyle.setFillForegroundColor(HSSFColor.HSSFColorPredefined.RED.getIndex());
        headColumnStyle.setFillForegroundColor(HSSFColor.HSSFColorPredefined.GREY_25_PERCENT.getIndex());
        headColumnStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        headColumnStyle.setAlignment(headerInfo.getAlignment());
        headColumnStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        headColumnStyle.setHidden(true);
        return headColumnStyle;
    }

    /**
     * 根据类型获取单元格类型
     *
     * @param dataType 列数据类型
     * @return 单元格类型
     */
    public static CellType getCellType(String dataType) {
        // Every case, including unknown types, maps to a string cell, because parseCellValue
        // writes booleans as localized text as well.
        switch (dataType) {
            case HeaderInfo.DATATYPE_BOOLEAN:
            case HeaderInfo.DATATYPE_TEXT:
            default:
                return CellType.STRING;
        }
    }

    /**
     * 设置单元格值
     *
     * @param cell        单元格
     * @param columnValue 列值对象
     * @param columnType  列类型
     */
    private static void parseCellValue(SXSSFCell cell, Object columnValue, String columnType) {
        // A null value leaves the cell blank, and the switch below is never reached.
        if (columnValue == null) {
            return;
        }
        switch (columnType) {
            case HeaderInfo.DATATYPE_BOOLEAN:
                // Boolean columns must hold Boolean values; the cast and unboxing turn them into
                // the localized yes or no text loaded from the resource bundle.
                if ((Boolean) columnValue) {
                    cell.setCellValue(ResManager.loadKDString("是", "ExportHelper_0", "swc-hcdm-business", new Object[0]));
                } else {
                    cell.setCellValue(ResManager.loadKDString("否", "ExportHelper_1", "swc-hcdm-business", new Object[0]));
                }
                break;
            case HeaderInfo.DATATYPE_TEXT:
            default:
                // Any other type, including unrecognized type strings, is written using toString.
                cell.setCellValue(columnValue.toString());
                break;
        }
    }

    /**
     * Looks up the data style for the header's data type in the caller's map, and creates and
     * caches it on the first miss. A null data type is filed under the text key.
     */
    public static CellStyle getCellStyle(HeaderInfo headerInfo, SXSSFWorkbook wb, Map<String, CellStyle> cellStyleMap) {
        String key = headerInfo.getDataType();
        key = key == null ? HeaderInfo.DATATYPE_TEXT : key;
        CellStyle cellStyle = cellStyleMap.get(key);
        if (cellStyle != null) {
            return cellStyle;
        } else {
            cellStyle = getDataCellStyle(wb, headerInfo);
            cellStyleMap.put(key, cellStyle);
            return cellStyle;
        }
    }

    /**
     * 设置导出数据项样式
     * 垂直居中，水平对齐方式取自表头信息
     * @param wb         工作簿
     * @param headerInfo 表头信息
     * @return 导出数据项样式
     */
    private static CellStyle getDataCellStyle(SXSSFWorkbook wb,HeaderInfo headerInfo) {
        // Only alignment is set, so data cells get no border or fill, unlike header cells.
        CellStyle cellStyle = wb.createCellStyle();
        cellStyle.setAlignment(headerInfo.getAlignment());
        cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        return cellStyle;
    }

    /**
     * 将文件保存到附件服务器中
     *
     * @return 返回文件地址
     */
    public static String storeFile(Workbook wb, String fileName, Object AttPk) {
        // Declared outside the try so that the finally block can close them on both success and
        // failure.
        ByteArrayOutputStream outStream = null;
        ByteArrayInputStream inStream = null;
        try {
            fileName += EXCEL_SUFFIX;
            outStream = new ByteArrayOutputStream();
            // The whole workbook is serialized into memory before the upload, and SXSSF merges its
            // already flushed rows into this output.
            wb.write(outStream);
            outStream.flush();
            inStream = new ByteArrayInputStream(outStream.toByteArray());
            FileService fileService = FileServiceFactory.getAttachmentFileService();
            RequestContext requestContext = RequestContext.get();
            // The attachment path is built from the current request's tenant and account, plus the
            // given attachment key and the file name with its suffix.
            String pathParam = FileNameUtils.getAttachmentFileName(requestContext.getTenantId(), requestContext.getAccountId(), AttPk, fileName);
            String path = fileService.upload(new FileItem(fileName, pathParam, inStream));
            // The upload returns a stored path, which is turned into the full download address
            // returned to the caller.
            return UrlService.getAttachmentFullUrl(path);
        } catch (Exception e) {
            // Any failure during serialization or upload returns null instead of throwing, so
            // callers must check for null.
            return null;
        } finally {
            closeSafely(outStream, inStream);
            try {
                // The workbook is closed here whatever the outcome, so the caller must not write
                // to it after this call.
                wb.close();
            } catch (Exception e) {
                logger.error("ExportHelper storeFile error:",e);
            }
        }
    }

    /**
     * 安全关闭流
     */
    public static void closeSafely(OutputStream os, InputStream in) {
        // Each stream is closed on its own and its errors are swallowed, so a failing close of the
        // first stream does not prevent closing the second. Null arguments are skipped.
        if (os != null) {
            try {
                os.close();
            } catch (Exception ignore) {
            }
        }
        if (in != null) {
            try {
                in.close();
            } catch (Exception ignore) {
            }
        }
    }


}
