// Stand-in for the platform class kd.bos.entity.mulentities.QuerySelectField: only the members this project calls.
package kd.bos.entity.mulentities;

/** One selected column of a query: the path read and the name it is given. */
public class QuerySelectField {
    private final String fieldPath;
    private final String alias;

    public QuerySelectField(String fieldPath, String alias) {
        this.fieldPath = fieldPath;
        this.alias = alias;
    }

    public String getFieldPath() {
        return fieldPath;
    }

    public String getAlias() {
        return alias;
    }
}
