/*
 * Two table forms, each with a one-letter storage code.
 */
package kd.sdk.swc.hcdm.common.stdtab;

/**
 * 薪酬标准表的形态（type）：薪点型、宽带型
 */
public enum SalaryStandardTypeEnum {

    SALARYCOUNT("A"),
    BROADBAND("C");

    private final String code;

    SalaryStandardTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * null for an unknown code.
     */
    public static SalaryStandardTypeEnum getFromCode(String code) {
        // Uses type.code.equals(code), so a null code matches nothing and returns null. Matching
        // is case-sensitive: "a" finds nothing.
        for (SalaryStandardTypeEnum type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
