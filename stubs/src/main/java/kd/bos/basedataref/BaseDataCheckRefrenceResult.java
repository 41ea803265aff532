// Stand-in for the platform class kd.bos.basedataref.BaseDataCheckRefrenceResult: only the members this project calls.
package kd.bos.basedataref;

/** Whether one base data object is referenced, and the first place found. */
public class BaseDataCheckRefrenceResult {
    private final BaseDataRefenceKey refenceKey;

    public BaseDataCheckRefrenceResult(BaseDataRefenceKey refenceKey) {
        this.refenceKey = refenceKey;
    }

    public boolean isRefence() {
        return refenceKey != null;
    }

    public BaseDataRefenceKey getRefenceKey() {
        return refenceKey;
    }
}
