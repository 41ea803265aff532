// Part of the stand-in host: the data locks (mutexes) held on objects, one table per JVM.
package kd.bos.host;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;

public final class MutexTable {
    // "entity|id|group" -> lock info
    private static final Map<String, Map<String, String>> LOCKS = new HashMap<>();

    private MutexTable() {
    }

    private static String key(String entity, String id, String group) {
        return entity + "|" + id + "|" + group;
    }

    /** Takes the lock for the current user; false when someone holds it. */
    public static synchronized boolean require(String entity, String id, String group, String op) {
        String key = key(entity, id, group);
        if (LOCKS.containsKey(key)) {
            return false;
        }
        Map<String, String> info = new HashMap<>();
        info.put("entitykey", entity);
        info.put("dataobjid", id);
        info.put("groupid", group);
        info.put("opkey", op);
        info.put("userid", String.valueOf(RequestContext.get().getCurrUserId()));
        LOCKS.put(key, info);
        return true;
    }

    /** The holder's info, or an empty map. */
    public static synchronized Map<String, String> info(String entity, String id, String group) {
        Map<String, String> info = LOCKS.get(key(entity, id, group));
        return info == null ? new HashMap<>() : new HashMap<>(info);
    }

    /** Releases the locks on the object taken by the operation. */
    public static synchronized void release(String entity, String id, String op) {
        LOCKS.values().removeIf(i -> i.get("entitykey").equals(entity) && i.get("dataobjid").equals(id)
                && i.get("opkey").equals(op));
    }

    public static synchronized void clear() {
        LOCKS.clear();
    }
}
