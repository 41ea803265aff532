/*
 * Confirmation status codes; only the confirmed state, code "1", is defined.
 */
package kd.swc.hcdm.common.enums;

/**
 * 调薪确认状态（confirmstatus）
 */
public enum ConfirmStatusEnum {

    HAS_CONFIRM("1");

    private final String code;

    ConfirmStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
