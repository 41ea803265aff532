/*
 * Maps dimension code 1 to administrative division and code 2 to organization.
 */
package kd.swc.hcdm.common.enums;

/**
 * 系数表的维度（dimension）：按行政区划或按组织
 */
public enum DimensionEnum {

    ADMINDIVISION(1),
    ADMINORG(2);

    private final int code;

    DimensionEnum(int code) {
        this.code = code;
    }

    /**
     * null for an unknown code.
     */
    public static DimensionEnum getDimensionEnumByCode(int code) {
        // Scans both constants; any other code, such as 0 or 3, returns null.
        for (DimensionEnum dimension : values()) {
            if (dimension.code == code) {
                return dimension;
            }
        }
        return null;
    }
}
