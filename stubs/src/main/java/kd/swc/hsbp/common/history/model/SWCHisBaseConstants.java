// Stand-in for the platform class kd.swc.hsbp.common.history.model.SWCHisBaseConstants: only the members this project calls.
package kd.swc.hsbp.common.history.model;

import java.util.Arrays;
import java.util.List;

/** Constants of the history model. */
public class SWCHisBaseConstants {
    /** The data statuses of usable versions: expired ("0"), effective ("1"), to be effective ("2"). */
    public static List<String> getValidStatus() {
        return Arrays.asList("0", "1", "2");
    }
}
