// Stand-in for the platform class kd.bos.algo.RowMeta: only the members this project calls.
package kd.bos.algo;

/** The field names of a data set; the stand-in's rows are untyped, so the data types are not kept. */
public class RowMeta {
    private final String[] fieldNames;

    public RowMeta(String[] fieldNames, DataType[] dataTypes) {
        this.fieldNames = fieldNames;
    }

    public String[] getFieldNames() {
        return fieldNames;
    }
}
