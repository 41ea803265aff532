// Stand-in for the platform class kd.swc.hsbp.common.util.SWCDateUtils: only the members this project calls.
package kd.swc.hsbp.common.util;

import java.util.Date;

public class SWCDateUtils {
    /** Same instant (both null counts as equal). */
    public static boolean isEqual(Date a, Date b) {
        return a == null ? b == null : b != null && a.getTime() == b.getTime();
    }
}
