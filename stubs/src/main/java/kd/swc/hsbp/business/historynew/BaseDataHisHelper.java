// Stand-in for the platform class kd.swc.hsbp.business.historynew.BaseDataHisHelper: only the members this project calls.
package kd.swc.hsbp.business.historynew;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.time.DateUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HisEventRelations;
import kd.bos.host.MemoryStore;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/**
 * The history model: each business object (boid) has a current row (iscurrentversion true) and
 * version rows (iscurrentversion false), each with its data status and its bsed/bsled period.
 */
public class BaseDataHisHelper {
    /** Data statuses of usable versions: expired "0", effective "1", not yet effective "2". */
    private static final List<String> VALID_STATUS = Arrays.asList("0", "1", "2");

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

    /**
     * Saves each object as a version of its business object (each under its own entity number).
     * An object with no boid starts a new business object; the current row of a business object
     * (id == boid) stands for the version it comes from (its sourcevid); any other object is the
     * version with its id (a new one when it has none). The version's data status follows its dates,
     * the previous version of that boid (the latest one starting before it) ends the day before it,
     * and the current row takes the values of the version in effect today (else the first one).
     * Given an event id, each version written is related to the event in the SQL store.
     * isUpdate is the platform's flag for changing existing business objects; here a row's boid
     * decides it.
     */
    public static void saveTimeVersion(DynamicObject[] data, boolean isUpdate, Long eventId) {
        Date today = SWCDateTimeUtils.getTodayDateWithoutTime();
        for (DynamicObject obj : data) {
            String entity = obj.getDataEntityType().getName();
            long boid = obj.getLong("boid");
            boolean isCurrent = boid != 0L && obj.getLong("id") == boid;
            DynamicObject version = MemoryStore.copy(obj);
            if (isCurrent) {
                DynamicObject current = MemoryStore.find(entity, boid);
                long sourceVid = current == null ? 0L : current.getLong("sourcevid");
                version.set("id", sourceVid == 0L ? ID.genLongId() : sourceVid);
            }
            if (boid == 0L) {
                boid = ID.genLongId();
            }
            version.set("boid", boid);
            version.set("iscurrentversion", Boolean.FALSE);
            version.getValues().remove("sourcevid");
            setDataStatus(version, today);
            MemoryStore.save(entity, new DynamicObject[]{version});
            long vid = version.getLong("id");
            if (!isCurrent) {
                obj.set("id", vid);
            }
            obj.set("boid", boid);
            endPrevious(entity, version, today);
            refreshCurrent(entity, boid, today);
            HisEventRelations.relate(eventId, entity, boid, vid);
        }
    }

    private static List<DynamicObject> versions(String entity, long boid) {
        return MemoryStore.select(entity, new QFilter[]{new QFilter("boid", "=", boid), getHisVerFilter()});
    }

    private static void endPrevious(String entity, DynamicObject version, Date today) {
        Date bsed = version.getDate("bsed");
        if (bsed == null) {
            return;
        }
        DynamicObject previous = null;
        for (DynamicObject row : versions(entity, version.getLong("boid"))) {
            Date rowBsed = row.getDate("bsed");
            if (row.getLong("id") != version.getLong("id") && VALID_STATUS.contains(row.getString("datastatus"))
                    && rowBsed != null && rowBsed.before(bsed)
                    && (previous == null || rowBsed.after(previous.getDate("bsed")))) {
                previous = row;
            }
        }
        Date end = DateUtils.addDays(SWCDateTimeUtils.getDayDate(bsed), -1);
        if (previous != null && (previous.getDate("bsled") == null || previous.getDate("bsled").after(end))) {
            DynamicObject ended = MemoryStore.copy(previous);
            ended.set("bsled", end);
            setDataStatus(ended, today);
            MemoryStore.save(entity, new DynamicObject[]{ended});
        }
    }

    private static void refreshCurrent(String entity, long boid, Date today) {
        List<DynamicObject> rows = versions(entity, boid);
        List<DynamicObject> valid = new ArrayList<>();
        for (DynamicObject row : rows) {
            if (VALID_STATUS.contains(row.getString("datastatus"))) {
                valid.add(row);
            }
        }
        // by start date; of versions starting the same day, the one written last (highest id) wins
        Comparator<DynamicObject> byStart = Comparator.comparing((DynamicObject row) -> row.getDate("bsed"),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        Comparator<DynamicObject> byId = Comparator.comparingLong(row -> row.getLong("id"));
        List<DynamicObject> candidates = valid.isEmpty() ? rows : valid;
        DynamicObject source = candidates.stream()
                .filter(row -> row.getDate("bsed") == null || !row.getDate("bsed").after(today))
                .max(byStart.thenComparing(byId))
                .orElseGet(() -> candidates.stream().min(byStart.thenComparing(byId.reversed())).orElse(null));
        if (source == null) {
            return;
        }
        DynamicObject stored = MemoryStore.find(entity, boid);
        DynamicObject current = MemoryStore.copy(stored != null ? stored : source);
        current.getValues().putAll(MemoryStore.copy(source).getValues());
        current.set("id", boid);
        current.set("iscurrentversion", Boolean.TRUE);
        current.set("sourcevid", source.getLong("id"));
        MemoryStore.save(entity, new DynamicObject[]{current});
    }

    /** A usable version's data status from its dates: "2" not yet started, "0" ended before today, else "1". */
    private static void setDataStatus(DynamicObject version, Date today) {
        String status = version.getString("datastatus");
        if (status != null && !status.isBlank() && !VALID_STATUS.contains(status)) {
            return;
        }
        Date bsed = version.getDate("bsed");
        Date bsled = version.getDate("bsled");
        if (bsed != null && bsed.after(today)) {
            version.set("datastatus", "2");
        } else if (bsled != null && bsled.before(today)) {
            version.set("datastatus", "0");
        } else {
            version.set("datastatus", "1");
        }
    }
}
