// Stand-in for the platform class kd.bos.id.ID: only the members this project calls.
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

/** Long ids, increasing, unique in the JVM. */
public class ID {
    private static final AtomicLong NEXT = new AtomicLong(1_000_000L);

    public static long genLongId() {
        return NEXT.incrementAndGet();
    }

    public static long[] genLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = genLongId();
        }
        return ids;
    }
}
