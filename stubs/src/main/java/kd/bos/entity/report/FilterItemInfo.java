// Stand-in for the platform class kd.bos.entity.report.FilterItemInfo: only the members this project calls.
package kd.bos.entity.report;

/** One value of a report's filter form, by property name. */
public class FilterItemInfo {
    private final String propName;
    private final Object value;

    public FilterItemInfo(String propName, Object value) {
        this.propName = propName;
        this.value = value;
    }

    public String getPropName() {
        return propName;
    }

    public Object getValue() {
        return value;
    }
}
