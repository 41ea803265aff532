// Stand-in for the platform class kd.swc.hsbp.common.util.SWCObjectUtils: only the members this project calls.
package kd.swc.hsbp.common.util;

import org.apache.commons.lang3.ObjectUtils;

public class SWCObjectUtils {
    /** Null, an empty text, collection, map or array. */
    public static boolean isEmpty(Object o) {
        return ObjectUtils.isEmpty(o);
    }
}
