/*
 * Declares a static lookup from file-to-item ID lists to standard match results that returns null
 * for any input.
 */
package kd.swc.hcdm.business.salaryadjfile;

import java.util.List;
import java.util.Map;

import kd.swc.hcdm.business.matchprop.entity.SalaryStdMatchResult;

public class StdMatchHelper {

    public static Map<Long, Map<Long, SalaryStdMatchResult>> queryStdMatchResult(Map<Long, List<Long>> fileToItemMap) {

        return null;
    }


}
