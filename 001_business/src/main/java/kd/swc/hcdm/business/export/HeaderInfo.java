/*
 * Describes one export column: the key used to read its value from each row map, the header text,
 * the data type that chooses how ExportHelper formats values, a width multiplier and a horizontal
 * alignment. The width ratio defaults to 4 and the alignment to left unless a constructor sets
 * them.
 */
package kd.swc.hcdm.business.export;

import org.apache.poi.ss.usermodel.HorizontalAlignment;

/**
 * 导出表头信息
 */
public class HeaderInfo {
    /**字符串类型*/
    public static final String DATATYPE_TEXT  = "text";
    /**布尔类型*/
    public static final String DATATYPE_BOOLEAN = "boolean";

    /**
     * Must match a key in the row maps passed to ExportHelper.writeData, otherwise every cell in
     * this column stays empty.
     */
    private String code;
    /**
     * This is the header text. Its length times the width ratio sets the column width, so it must
     * not be null.
     */
    private String displayName;
    /**
     * Expected to be DATATYPE_TEXT or DATATYPE_BOOLEAN; any other value is written as text.
     */
    private String dataType;
    // 列宽比例
    private int columnWidthRatio = 4;
    // 列数据对齐方式
    private HorizontalAlignment alignment = HorizontalAlignment.LEFT;

    public HeaderInfo(String code, String displayName, String dataType) {
        this.code = code;
        this.displayName = displayName;
        this.dataType = dataType;
    }
    public HeaderInfo(String code, String displayName, String dataType, int columnWidthRatio) {
        this.code = code;
        this.displayName = displayName;
        this.dataType = dataType;
        this.columnWidthRatio = columnWidthRatio;
    }

    public HeaderInfo(String code, String displayName, String dataType, HorizontalAlignment alignment, int columnWidthRatio) {
        this.code = code;
        this.displayName = displayName;
        this.dataType = dataType;
        this.alignment = alignment;
        this.columnWidthRatio = columnWidthRatio;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public int getColumnWidthRatio() {
        return columnWidthRatio;
    }

    public void setColumnWidthRatio(int columnWidthRatio) {
        this.columnWidthRatio = columnWidthRatio;
    }

    public HorizontalAlignment getAlignment() {
        return alignment;
    }

    public void setAlignment(HorizontalAlignment alignment) {
        this.alignment = alignment;
    }

}
