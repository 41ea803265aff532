// Stand-in for the platform class kd.bos.dataentity.utils.StringUtils: only the members this project calls.
package kd.bos.dataentity.utils;

/** String helpers with the usual null-safe meanings (blank = null or only white space). */
public class StringUtils {
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(CharSequence s) {
        return org.apache.commons.lang3.StringUtils.isBlank(s);
    }

    public static boolean isNotBlank(CharSequence s) {
        return !isBlank(s);
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        return org.apache.commons.lang3.StringUtils.equals(a, b);
    }

    public static boolean equalsIgnoreCase(CharSequence a, CharSequence b) {
        return org.apache.commons.lang3.StringUtils.equalsIgnoreCase(a, b);
    }

    public static boolean contains(CharSequence s, CharSequence part) {
        return org.apache.commons.lang3.StringUtils.contains(s, part);
    }

    public static String replace(String text, String search, String replacement) {
        return org.apache.commons.lang3.StringUtils.replace(text, search, replacement);
    }

    /** The parts between the separator characters, empty parts dropped. */
    public static String[] split(String s, String separatorChars) {
        return org.apache.commons.lang3.StringUtils.split(s, separatorChars);
    }

    public static String join(Object[] values, String separator) {
        return org.apache.commons.lang3.StringUtils.join(values, separator);
    }

    /** The values one after another, no separator (null values as empty). */
    public static String join(Object... values) {
        return org.apache.commons.lang3.StringUtils.join(values);
    }
}
