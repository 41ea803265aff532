// Stand-in for the platform class kd.swc.hsbp.common.util.SWCBaseUtils: only the members this project calls.
package kd.swc.hsbp.common.util;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class SWCBaseUtils {
    /** The open end of a validity period: 2999-12-31. */
    public static Date getMaxLoseEffectDate() {
        return SWCDateTimeUtils.getMaxBsled();
    }

    public static boolean isEmpty(DynamicObject o) {
        return o == null;
    }
}
