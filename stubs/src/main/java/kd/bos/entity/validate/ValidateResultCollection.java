// Stand-in for the platform class kd.bos.entity.validate.ValidateResultCollection: only the members this project calls.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.operate.result.OperateErrorInfo;

/** The validate results of every validator of one operation, in the order the validators ran. */
public class ValidateResultCollection {

    private final List<ValidateResult> results = new ArrayList<>();

    public void addValidateError(ValidateResult result) {
        if (!results.contains(result)) {
            results.add(result);
        }
    }

    /** The results that hold at least one message. */
    public List<ValidateResult> getValidateErrors() {
        return results.stream().filter(r -> !r.getAllErrorInfo().isEmpty()).collect(Collectors.toList());
    }

    /** Every message of every validator. */
    public List<OperateErrorInfo> getAllErrorInfo() {
        List<OperateErrorInfo> all = new ArrayList<>();
        for (ValidateResult result : results) {
            all.addAll(result.getAllErrorInfo());
        }
        return all;
    }
}
