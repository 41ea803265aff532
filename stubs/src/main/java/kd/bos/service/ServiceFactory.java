// Stand-in for the platform class kd.bos.service.ServiceFactory: only the members this project calls.
package kd.bos.service;

import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.host.CodeRules;
import kd.bos.host.ScheduleStore;
import kd.bos.schedule.api.ScheduleManager;

public class ServiceFactory {
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        if (type == ScheduleManager.class) {
            return (T) ScheduleStore.get();
        }
        if (type == ICodeRuleService.class) {
            return (T) CodeRules.get();
        }
        if (type == IBaseDataService.class) {
            return (T) new IBaseDataService() { };
        }
        // Types other than these three throw here, while the platform factory serves many more
        // services.
        throw new IllegalArgumentException("no local service " + type.getName());
    }
}
