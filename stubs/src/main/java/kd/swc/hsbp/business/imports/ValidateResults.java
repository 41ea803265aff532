// Stand-in for the platform class kd.swc.hsbp.business.imports.ValidateResults: only the members this project calls.
package kd.swc.hsbp.business.imports;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.ErrorLevel;

public class ValidateResults {
    private final ErrorLevel level;
    private final List<String> errorList = new ArrayList<>();

    public ValidateResults(ErrorLevel level) {
        this.level = level;
    }

    public ErrorLevel getLevel() {
        return level;
    }

    public void addErrorMsgs(List<String> msgs) {
        errorList.addAll(msgs);
    }

    public List<String> getErrorList() {
        return errorList;
    }

    public boolean isSuccess() {
        return errorList.isEmpty();
    }
}
