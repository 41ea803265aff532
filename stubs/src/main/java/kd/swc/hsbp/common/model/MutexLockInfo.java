// Stand-in for the platform class kd.swc.hsbp.common.model.MutexLockInfo: only the members this project calls.
package kd.swc.hsbp.common.model;

import java.util.Map;

/** Who holds a data lock. */
public class MutexLockInfo {
    private final Map<String, String> info;

    public MutexLockInfo(Map<String, String> info) {
        this.info = info;
    }

    public String getUserId() {
        return info.get("userid");
    }

    public String getOpKey() {
        return info.get("opkey");
    }
}
