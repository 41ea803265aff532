/*
 * Tracks the synchronisation state of a record with five string codes. getByCode maps a code back
 * to its constant and returns null for null or unknown input.
 */
package kd.swc.hcdm.business.adjapprbill.enums;

import org.apache.commons.lang3.StringUtils;

public enum SynStatusEnum {

    /**
     * 同步成功
     */
    SUCCESS("3"),

    /**
     * 同步失败
     */
    FAILED("1"),

    /**
     * 作废
     */
    ABANDON("2"),

    /**
     * 同步中
     */
    SYNCHING("0"),

    /**
     * 待同步
     */
    TO_SYNC("9");

    private String code;

    private SynStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * getByCode("0") returns SYNCHING even though that constant is declared fourth.
     */
    public static SynStatusEnum getByCode(String code) {
        SynStatusEnum[] type = SynStatusEnum.values();
        for (SynStatusEnum enums : type) {
            if (StringUtils.equals(enums.code, code)) {
                return enums;
            }
        }
        return null;
    }
}
