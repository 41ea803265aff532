// Stand-in for the platform class kd.bos.util.CollectionUtils: only the members this project calls.
package kd.bos.util;

import java.util.Collection;

public class CollectionUtils {
    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
