// Stand-in for the platform class kd.bos.service.KDDateUtils: only the members this project calls.
package kd.bos.service;

import java.util.TimeZone;

public class KDDateUtils {
    /** The user's time zone: the JVM's. */
    public static TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }
}
