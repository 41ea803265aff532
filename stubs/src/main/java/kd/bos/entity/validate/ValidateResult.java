// Stand-in for the platform class kd.bos.entity.validate.ValidateResult: only the members this project calls.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.result.OperateErrorInfo;

/** The messages one validator gave in one operation. */
public class ValidateResult {

    private final List<OperateErrorInfo> errorInfos = new ArrayList<>();

    public void addErrorInfo(OperateErrorInfo errorInfo) {
        errorInfos.add(errorInfo);
    }

    /** Every message of this validator, in the order they were added (live list). */
    public List<OperateErrorInfo> getAllErrorInfo() {
        return errorInfos;
    }
}
