// Stand-in for the platform class kd.bos.orm.query.QCP: only the members this project calls.
package kd.bos.orm.query;

/** The compare operators of QFilter. */
public class QCP {
    public static final String equals = "=";
    public static final String not_equals = "!=";
    public static final String large_than = ">";
    public static final String in = "in";
    public static final String not_in = "not in";
    public static final String is_null = "is null";
}
