// Stand-in for the platform class kd.bos.orm.util.StringUtils: only the members this project calls.
package kd.bos.orm.util;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
