// Stand-in for the platform class kd.bos.entity.datamodel.TableValueSetter: only the members this project calls.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Values for many new entry rows at once: field names, then one value array per row. */
public class TableValueSetter {
    private final List<String> fields = new ArrayList<>();
    private final List<Object[]> rows = new ArrayList<>();

    public TableValueSetter(String... fields) {
        this.fields.addAll(Arrays.asList(fields));
    }

    public void addField(String field) {
        fields.add(field);
    }

    /** One row; the values are in the order of the fields. */
    public TableValueSetter addRow(Object... values) {
        rows.add(values);
        return this;
    }

    public List<String> getFields() {
        return fields;
    }

    public int getCount() {
        return rows.size();
    }

    public Object getValue(String field, int row) {
        int col = fields.indexOf(field);
        Object[] values = rows.get(row);
        return col < 0 || col >= values.length ? null : values[col];
    }
}
