// Stand-in for the platform class kd.bos.print.core.ctrl.common.util.StringUtil: only the members this project calls.
package kd.bos.print.core.ctrl.common.util;

public class StringUtil {
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
