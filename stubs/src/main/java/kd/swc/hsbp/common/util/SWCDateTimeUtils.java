// Stand-in for the platform class kd.swc.hsbp.common.util.SWCDateTimeUtils: only the members this project calls.
package kd.swc.hsbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

/** Date helpers; "day" comparisons ignore the time of day. */
public class SWCDateTimeUtils {
    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static String formatDate(Date date) {
        return format(date, "yyyy-MM-dd");
    }

    public static Date parseDate(String text) throws ParseException {
        return parseDate(text, "yyyy-MM-dd");
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setLenient(false);
        return f.parse(text);
    }

    /** The date at 00:00:00. */
    public static Date getDayDate(Date date) {
        return date == null ? null : DateUtils.truncate(date, Calendar.DATE);
    }

    public static Date getTodayDateWithoutTime() {
        return getDayDate(new Date());
    }

    /** 2999-12-31, the open end of a validity period. */
    public static Date getMaxBsled() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2999, Calendar.DECEMBER, 31);
        return c.getTime();
    }

    public static boolean dayEquals(Date a, Date b) {
        return a != null && b != null && DateUtils.isSameDay(a, b);
    }

    /** a's day is before b's day. */
    public static boolean dayBefore(Date a, Date b) {
        return getDayDate(a).before(getDayDate(b));
    }

    /** a's day is after b's day. */
    public static boolean dayAfter(Date a, Date b) {
        return getDayDate(a).after(getDayDate(b));
    }

    /** date's day lies in [start, end] (days, both ends included). */
    public static boolean isCover(Date date, Date start, Date end) {
        return !dayBefore(date, start) && !dayAfter(date, end);
    }

    /** The day ranges [start1, end1] and [start2, end2] share a day. */
    public static boolean isDateRangeOverlap(Date start1, Date end1, Date start2, Date end2) {
        return !dayAfter(start1, end2) && !dayAfter(start2, end1);
    }
}
