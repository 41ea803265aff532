// Stand-in for the platform class kd.bos.servicehelper.workflow.WorkflowServiceHelper: only the members this project calls.
package kd.bos.servicehelper.workflow;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Workflow: which entities have a deployed process definition; none until a run deploys one. */
public class WorkflowServiceHelper {
    private static final Set<String> DEPLOYED = ConcurrentHashMap.newKeySet();

    public static Boolean existProcDefByEntityNumber(String entityNumber) {
        return DEPLOYED.contains(entityNumber);
    }

    public static void deployProcDef(String entityNumber) {
        DEPLOYED.add(entityNumber);
    }

    public static void undeployProcDef(String entityNumber) {
        DEPLOYED.remove(entityNumber);
    }
}
