// Stand-in for the platform class kd.hr.hbp.business.servicehelper.HRQueryEntityHelper: only the members this project calls.
package kd.hr.hbp.business.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.entity.QueryEntityType;
import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** Queries over a query entity: flat rows of the store's objects of that entity number, as a DataSet. */
public class HRQueryEntityHelper {
    private static final HRQueryEntityHelper INSTANCE = new HRQueryEntityHelper();

    public static HRQueryEntityHelper getInstance() {
        return INSTANCE;
    }

    public DataSet getQueryDataSet(QueryEntityType type, String select, QFilter[] filters, String orderBy) {
        return QueryServiceHelper.toDataSet(MemoryStore.query(type.getName(), select, filters, orderBy, -1));
    }
}
