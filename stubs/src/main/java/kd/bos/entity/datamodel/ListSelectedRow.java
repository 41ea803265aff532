// Stand-in for the platform class kd.bos.entity.datamodel.ListSelectedRow: only the members this project calls.
package kd.bos.entity.datamodel;

/** One row of a list: the primary key of its object and, for an entry row, the entry row's key. */
public class ListSelectedRow {
    private Object primaryKeyValue;
    private Object entryPrimaryKeyValue;

    public ListSelectedRow(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public Object getEntryPrimaryKeyValue() {
        return entryPrimaryKeyValue;
    }

    public void setEntryPrimaryKeyValue(Object entryPrimaryKeyValue) {
        this.entryPrimaryKeyValue = entryPrimaryKeyValue;
    }
}
