// Stand-in for the platform class kd.bos.entity.report.ByBatchInfo: only the members this project calls.
package kd.bos.entity.report;

/** Which batch of a report queried in batches is being read. */
public class ByBatchInfo {
    private int currentBatchIndex;

    public int getCurrentBatchIndex() {
        return currentBatchIndex;
    }

    public void setCurrentBatchIndex(int currentBatchIndex) {
        this.currentBatchIndex = currentBatchIndex;
    }
}
