/*
 * Maps the operations that trigger a sync to the sync codes 1 to 3.
 */
package kd.swc.hcdm.common.enums;

/**
 * 触发定调薪申请单数据同步的操作
 */
public enum SynOperationEnum {

    WF_AUDIT_PASS("1", "donothing_wfauditpass"),
    SUBMIT_EFFECT("2", "donothing_submiteffect"),
    /**
     * The timer task has no operation key, so getCodeByOperationCode never returns its code.
     */
    TIMER_TASK("3", null);

    private final String code;

    private final String operationCode;

    SynOperationEnum(String code, String operationCode) {
        this.code = code;
        this.operationCode = operationCode;
    }

    public String getCode() {
        return code;
    }

    /**
     * null for an operation key that triggers no sync.
     */
    public static String getCodeByOperationCode(String operationCode) {
        for (SynOperationEnum operation : values()) {
            // The null check skips TIMER_TASK, so a null argument returns null rather than code
            // "3".
            if (operation.operationCode != null && operation.operationCode.equals(operationCode)) {
                return operation.code;
            }
        }
        return null;
    }
}
