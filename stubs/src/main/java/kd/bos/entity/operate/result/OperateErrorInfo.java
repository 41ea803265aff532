// Stand-in for the platform class kd.bos.entity.operate.result.OperateErrorInfo: only the members this project calls.
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

/** One error, warning or information message about one data entity of an operation. */
public class OperateErrorInfo implements IOperateInfo {

    private String errorCode;
    private String level = ErrorLevel.Error.name();
    private String message;
    private Object pkValue;
    private int dataEntityIndex = -1;

    public OperateErrorInfo() {
    }

    public OperateErrorInfo(String errorCode, ErrorLevel level, Object pkValue) {
        this.errorCode = errorCode;
        this.level = level.name();
        this.pkValue = pkValue;
    }

    public String getErrorCode() {
        return errorCode;
    }

    /** Sets the level by its name ("FatalError", "Error", "Warning", "Info"). */
    public void setErrorLevel(String level) {
        this.level = level;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public Object getPkValue() {
        return pkValue;
    }

    public int getDataEntityIndex() {
        return dataEntityIndex;
    }

    public void setDataEntityIndex(int dataEntityIndex) {
        this.dataEntityIndex = dataEntityIndex;
    }

    /** True when the level takes the data entity out of the operation. */
    public boolean isError() {
        return ErrorLevel.Error.name().equals(level) || ErrorLevel.FatalError.name().equals(level);
    }

    @Override
    public String toString() {
        return level + "[" + pkValue + "]: " + message;
    }
}
