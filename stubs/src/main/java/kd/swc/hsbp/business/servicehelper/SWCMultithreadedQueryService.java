// Stand-in for the platform class kd.swc.hsbp.business.servicehelper.SWCMultithreadedQueryService: only the members this project calls.
package kd.swc.hsbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;

/** A query split over threads in the platform; the stand-in store answers in one pass (whole objects). */
public class SWCMultithreadedQueryService {
    private static final SWCMultithreadedQueryService INSTANCE = new SWCMultithreadedQueryService();

    public static SWCMultithreadedQueryService getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] getData(String entity, String select, QFilter[] filters, String orderBy, int threads) {
        return MemoryStore.load(entity, filters, orderBy, -1).toArray(new DynamicObject[0]);
    }
}
