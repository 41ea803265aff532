// Stand-in for the platform class kd.bos.servicehelper.QueryServiceHelper: only the members this project calls.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.host.MemoryStore;
import kd.bos.host.RowDataSet;
import kd.bos.orm.query.QFilter;

/** Flat queries over the store: rows named by the select fields. */
public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entity, String select, QFilter[] filters) {
        return MemoryStore.query(entity, select, filters, null, -1);
    }

    public static DataSet queryDataSet(String algoKey, String entity, String select, QFilter[] filters, String orderBy) {
        return toDataSet(MemoryStore.query(entity, select, filters, orderBy, -1));
    }

    /** The rows of a flat query as a DataSet with one column per select field. */
    public static DataSet toDataSet(DynamicObjectCollection rows) {
        List<QuerySelectField> fields = ((QueryEntityType) rows.getDynamicObjectType()).getSelectFields();
        String[] names = fields.stream().map(QuerySelectField::getAlias).toArray(String[]::new);
        List<Object[]> values = new ArrayList<>();
        for (DynamicObject row : rows) {
            Object[] rowValues = new Object[names.length];
            for (int i = 0; i < names.length; i++) {
                rowValues[i] = row.get(names[i]);
            }
            values.add(rowValues);
        }
        return new RowDataSet(names, values);
    }
}
