// Stand-in for the platform class kd.hr.hbp.business.servicehelper.HRProducerServiceHelper: only the members this project calls.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Published action messages are kept in a list (no queue is here) that a run can read. */
public class HRProducerServiceHelper {
    private static final List<Map<String, Object>> PUBLISHED = Collections.synchronizedList(new ArrayList<>());

    public static void publishAction(Map<String, Object> messageParams) {
        PUBLISHED.add(messageParams);
    }

    public static List<Map<String, Object>> getPublished() {
        return PUBLISHED;
    }

    public static void clear() {
        PUBLISHED.clear();
    }
}
