// Stand-in for the platform class kd.bos.entity.botp.runtime.SourceBillReport: only the members this project calls.
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;

/** How one source bill fared in a conversion. */
public class SourceBillReport {
    private final Object billId;
    private final List<String> failMessages = new ArrayList<>();

    public SourceBillReport(Object billId) {
        this.billId = billId;
    }

    public Object getBillId() {
        return billId;
    }

    public boolean isSuccess() {
        return failMessages.isEmpty();
    }

    public List<String> getFailMessages() {
        return failMessages;
    }
}
