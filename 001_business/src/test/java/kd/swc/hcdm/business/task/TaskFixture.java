package kd.swc.hcdm.business.task;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.host.MemoryStore;
import kd.bos.host.ScheduleStore;
import kd.bos.schedule.executor.AbstractTask;

/** Input of the task tests: objects in the store, rows in the SQL store; runs a task as the schedule does. */
final class TaskFixture {
    private TaskFixture() {
    }

    /**
     * nameValues alternate name, value, name, value. An odd length fails on the last name, and a
     * name that is not a String fails the cast.
     */
    static DynamicObject set(DynamicObject obj, Object... nameValues) {
        for (int i = 0; i < nameValues.length; i += 2) {
            obj.set((String) nameValues[i], nameValues[i + 1]);
        }
        return obj;
    }

    /** A new row of the object's entry (or multi-base-data field) with the given values. */
    static DynamicObject row(DynamicObject obj, String entry, Object... nameValues) {
        return set(obj.getDynamicObjectCollection(entry).addNew(), nameValues);
    }

    static DynamicObject save(DynamicObject obj) {
        // Saves a single object and returns the first element of the store's result, which is not
        // necessarily the instance passed in.
        return MemoryStore.save(null, new DynamicObject[]{obj})[0];
    }

    /** The object as the store holds it now. */
    static DynamicObject stored(DynamicObject obj) {
        // Looks the object up by entity name and primary key, so it reflects what the store holds
        // now and not the local instance.
        return MemoryStore.find(obj.getDataEntityType().getName(), obj.getPkValue());
    }

    /** Runs the task as the schedule does: task t1 of job j1, started by schedule s1. */
    static void run(AbstractTask task) {
        // Fixed ids t1, j1 and s1 let jobDisabled() and scheduleDisabled() query the job and
        // schedule of the last run.
        ScheduleStore.get().registerTask("t1", "j1", "s1");
        task.setTaskId("t1");
        task.execute(RequestContext.get(), new HashMap<>());
    }

    static boolean jobDisabled() {
        return ScheduleStore.get().isJobDisabled("j1");
    }

    static boolean scheduleDisabled() {
        return ScheduleStore.get().isScheduleDisabled("s1");
    }

    static void sql(String sql, Object... params) {
        DB.execute(DBRoute.of("hcdm"), sql, params);
    }

    /** The first column of each row the query gives. */
    static List<Object> column(String sql, Object... params) {
        List<Object> values = new ArrayList<>();
        // try-with-resources closes the DataSet even if reading a row throws.
        try (DataSet rows = DB.queryDataSet("test", DBRoute.of("hcdm"), sql, params)) {
            rows.forEach(row -> values.add(row.get(0)));
        }
        return values;
    }

    static Object one(String sql, Object... params) {
        List<Object> values = column(sql, params);
        // Gives null when the query yields no rows; any rows after the first are ignored.
        return values.isEmpty() ? null : values.get(0);
    }

    static BigDecimal dec(String value) {
        return new BigDecimal(value);
    }

    static Date date(String yyyyMMdd) {
        try {
            // SimpleDateFormat is lenient by default, so "2024-02-30" parses as 2024-03-01. The
            // result is midnight in the default time zone.
            return new SimpleDateFormat("yyyy-MM-dd").parse(yyyyMMdd);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
