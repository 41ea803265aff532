// Stand-in for the platform class kd.bos.servicehelper.TimeServiceHelper: only the members this project calls.
package kd.bos.servicehelper;

import java.util.Date;

/** The server time: here the JVM's clock. */
public class TimeServiceHelper {
    public static Date now() {
        return new Date();
    }

    public static long getTimeStamp() {
        return System.currentTimeMillis();
    }
}
