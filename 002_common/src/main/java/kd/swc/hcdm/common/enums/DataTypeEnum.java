/*
 * Maps the integer data type codes 1 to 4 to text, number, percent and date.
 */
package kd.swc.hcdm.common.enums;

/**
 * 调薪分析业务项目的数据类型（datatype）
 */
public enum DataTypeEnum {

    TEXT(1),
    NUMBER(2),
    PERCENT(3),
    DATE(4);

    private final int code;

    DataTypeEnum(int code) {
        this.code = code;
    }

    /**
     * null for an unknown code.
     */
    public static DataTypeEnum getByCode(int code) {
        // Linear scan. Any code outside 1–4, including 0, yields null, so callers must check the
        // result.
        for (DataTypeEnum type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
