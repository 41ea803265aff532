// Part of the stand-in host: other applications' services called remotely, dispatched by app and service to the small replacements in this folder.
package kd.bos.host.remote;

import java.util.HashMap;
import java.util.Map;

public final class RemoteServices {
    /** One called service: answers its methods by name. */
    public interface Service {
        Object call(String method, Object[] args);
    }

    private static final Map<String, Service> SERVICES = new HashMap<>();

    static {
        SERVICES.put("hrcs/IHRCSActivityService", new ActivityService());
        SERVICES.put("hrcs/IHRCSStrategyService", new StrategyService());
        SERVICES.put("hrcs/IHRCSService", new PromptService());
        SERVICES.put("haos/IHAOSBatchAdminOrgInfoQueryService", new AdminOrgQueryService());
        SERVICES.put("hbss/IHBSSService", new EmpGroupService());
        SERVICES.put("hbpm/IStandardPositionQueryService", new StandardPositionQueryService());
        SERVICES.put("bos/MetadataService", new MetadataService());
        SERVICES.put("hsas/IHSASBizDataService", new BizDataService());
    }

    private RemoteServices() {
    }

    public static Object invoke(String appId, String serviceName, String methodName, Object[] args) {
        Service service = SERVICES.get(appId + "/" + serviceName);
        if (service == null) {
            throw new UnsupportedOperationException("no service " + appId + "/" + serviceName);
        }
        return service.call(methodName, args == null ? new Object[0] : args);
    }

    static UnsupportedOperationException noMethod(String service, String method) {
        return new UnsupportedOperationException("no method " + service + "." + method);
    }
}
