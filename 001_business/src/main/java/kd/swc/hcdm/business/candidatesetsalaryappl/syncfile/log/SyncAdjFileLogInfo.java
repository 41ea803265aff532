/*
 * Mutable record of one sync attempt. It identifies the application bill, the employment record,
 * the adjustment file and the operation, and it carries a success flag, an error code and an error
 * message. A new record counts as successful until log or setSuccess changes that. log lets
 * repeated outcomes build up one combined message. SyncAdjFileLogService.toDynamic copies every
 * field except uniqueCode into a storable row.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl.syncfile.log;

import org.apache.commons.lang3.StringUtils;

/**
 * 同步定调薪档案日志信息
 */
public class SyncAdjFileLogInfo {

    private String uniqueCode;
    private String applyBillType;
    private long applyBillId;
    private String applBillNum;
    private long depEmpId;
    private long adjFileId;
    private String operation;
    /**
     * Starts as true, so a record that never reports an error is saved as a success.
     */
    private boolean isSuccess = true;
    private String errorCode;
    private String errorMsg;

    public String getUniqueCode() {
        return this.uniqueCode;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public String getApplyBillType() {
        return this.applyBillType;
    }

    public void setApplyBillType(String applyBillType) {
        this.applyBillType = applyBillType;
    }

    public long getApplyBillId() {
        return this.applyBillId;
    }

    public void setApplyBillId(long applyBillId) {
        this.applyBillId = applyBillId;
    }

    public String getApplBillNum() {
        return this.applBillNum;
    }

    public void setApplBillNum(String applBillNum) {
        this.applBillNum = applBillNum;
    }

    public long getDepEmpId() {
        return this.depEmpId;
    }

    public void setDepEmpId(long depEmpId) {
        this.depEmpId = depEmpId;
    }

    public long getAdjFileId() {
        return this.adjFileId;
    }

    public void setAdjFileId(long adjFileId) {
        this.adjFileId = adjFileId;
    }

    public String getOperation() {
        return this.operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public boolean isSuccess() {
        return this.isSuccess;
    }

    public void setSuccess(boolean success) {
        this.isSuccess = success;
    }

    public String getErrorCode() {
        return this.errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return this.errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * Sets the success flag and error code, replacing any earlier values, but adds the message to
     * the ones already stored. For example, a stored "A" plus an incoming "B" gives "A;B".
     */
    public void log(boolean success, String errorCode, String errorMsg) {
        this.isSuccess = success;
        this.errorCode = errorCode;
        // The 255-character limit applies to each incoming message, not to the combined text. Two
        // 300-character messages give 255 + 1 + 255 = 511 characters.
        if (!StringUtils.isEmpty(errorMsg) && errorMsg.length() > 255) {
            errorMsg = errorMsg.substring(0, 255);
        }
        if (this.errorMsg != null) {
            this.errorMsg = this.errorMsg + ';' + errorMsg;
        } else {
            this.errorMsg = errorMsg;
        }
    }
}
