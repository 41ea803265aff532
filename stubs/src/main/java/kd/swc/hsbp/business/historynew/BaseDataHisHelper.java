// Stand-in for the platform class kd.swc.hsbp.business.historynew.BaseDataHisHelper: only the members this project calls.
package kd.swc.hsbp.business.historynew;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;

/**
 * The history model: each business object (boid) has a current row (iscurrentversion true) and
 * version rows (iscurrentversion false), each with its data status and its bsed/bsled period.
 */
public class BaseDataHisHelper {
    public static QFilter getHisCurrFilter() {
        return new QFilter("iscurrentversion", "=", Boolean.TRUE);
    }

    public static QFilter getHisVerFilter() {
        return new QFilter("iscurrentversion", "=", Boolean.FALSE);
    }

    public static void addHisCurrFilter(QFilter filter) {
        filter.and(getHisCurrFilter());
    }

    public static void addHisVerFilter(QFilter filter) {
        filter.and(getHisVerFilter());
    }

    /** Version id to the boid of its business object, for the version rows found. */
    public static Map<Long, Long> getCurrentOfVersion(String entity, Set<Long> versionIds) {
        Map<Long, Long> map = new HashMap<>();
        for (DynamicObject row : MemoryStore.select(entity, new QFilter[]{new QFilter("id", "in", versionIds)})) {
            map.put(row.getLong("id"), row.getLong("boid"));
        }
        return map;
    }

    /** Boid to the id of its effective version row (data status "1"; the latest bsed if several). */
    public static Map<Long, Long> getVersionOfCurrent(String entity, Set<Long> boids) {
        Map<Long, Long> map = new HashMap<>();
        Map<Long, Date> starts = new HashMap<>();
        QFilter filter = new QFilter("boid", "in", boids).and(getHisVerFilter()).and("datastatus", "=", "1");
        for (DynamicObject row : MemoryStore.select(entity, new QFilter[]{filter})) {
            long boid = row.getLong("boid");
            Date bsed = row.getDate("bsed");
            Date best = starts.get(boid);
            if (!map.containsKey(boid) || bsed != null && (best == null || bsed.after(best))) {
                map.put(boid, row.getLong("id"));
                starts.put(boid, bsed);
            }
        }
        return map;
    }

    /** Saves time-versioned rows (each under its own entity number). */
    public static void saveTimeVersion(DynamicObject[] data, boolean isUpdate, Long eventId) {
        MemoryStore.save(null, data);
    }
}
