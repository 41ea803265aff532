/*
 * Lists the two ways a bill can be submitted, each with a string code returned by getCode.
 */
package kd.swc.hcdm.business.adjapprbill.enums;

/**
 * 调薪申请单提交方式：走审批流提交，或提交并生效（方案未启用审批流时）
 */
public enum SubmitType {

    /**
     * 提交
     */
    SUBMIT("1"),

    /**
     * 提交并生效
     */
    SUBMIT_EFFECT("2");

    private String code;

    private SubmitType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
