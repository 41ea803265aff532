// Stand-in for the platform class kd.hr.hbp.common.util.HRStringUtils: only the members this project calls.
package kd.hr.hbp.common.util;

public class HRStringUtils {
    public static boolean equals(CharSequence a, CharSequence b) {
        return org.apache.commons.lang3.StringUtils.equals(a, b);
    }

    public static boolean isNotEmpty(CharSequence s) {
        return s != null && s.length() > 0;
    }
}
