// Stand-in for the platform class kd.bos.algo.DataSetBuilder: only the members this project calls.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.host.RowDataSet;

/** Collects rows in memory and builds a DataSet over them. */
public class DataSetBuilder {
    private final RowMeta rowMeta;
    private final List<Object[]> rows = new ArrayList<>();

    public DataSetBuilder(RowMeta rowMeta) {
        this.rowMeta = rowMeta;
    }

    public DataSetBuilder append(Object[] values) {
        rows.add(values.clone());
        return this;
    }

    public DataSet build() {
        return new RowDataSet(rowMeta.getFieldNames(), rows);
    }
}
