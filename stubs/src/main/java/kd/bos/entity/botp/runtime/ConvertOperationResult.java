// Stand-in for the platform class kd.bos.entity.botp.runtime.ConvertOperationResult: only the members this project calls.
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ConvertOperationResult {
    private final List<SourceBillReport> billReports = new ArrayList<>();
    private final Set<Object> targetBillIds = new LinkedHashSet<>();

    /** True when every source bill converted. */
    public boolean isSuccess() {
        return billReports.stream().allMatch(SourceBillReport::isSuccess);
    }

    public List<SourceBillReport> getBillReports() {
        return billReports;
    }

    public Set<Object> getTargetBillIds() {
        return targetBillIds;
    }
}
