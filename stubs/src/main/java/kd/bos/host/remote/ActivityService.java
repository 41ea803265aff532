// Part of the stand-in host: replacement for hrcs IHRCSActivityService, over the activity instances (hrcs_activityins) in the ORM store.
package kd.bos.host.remote;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class ActivityService implements RemoteServices.Service {
    static final String ENTITY = "hrcs_activityins";
    /** Task status of an instance: "40" agreed (the status the callers look for), "50" terminated. */
    static final String CONSENTED = "40";
    static final String TERMINATED = "50";

    @Override
    @SuppressWarnings("unchecked")
    public Object call(String method, Object[] args) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(ENTITY);
        switch (method) {
            case "batchConsentTask":
                return setStatus(helper, (List<Long>) args[0], CONSENTED);
            case "batchTerminateTask":
                return setStatus(helper, (List<Long>) args[0], TERMINATED);
            case "getActivityInsById": {
                DynamicObject[] found = helper.loadDynamicObjectArray(new Object[] {args[1]});
                return found.length == 0 ? null : found[0];
            }
            case "getActivityTasks": {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                for (DynamicObject obj : helper.query((String) args[0], new QFilter[] {(QFilter) args[1]})) {
                    rows.add(obj);
                }
                return rows;
            }
            default:
                throw RemoteServices.noMethod("IHRCSActivityService", method);
        }
    }

    private static OperationResult setStatus(SWCDataServiceHelper helper, List<Long> ids, String status) {
        OperationResult result = new OperationResult();
        DynamicObject[] instances = helper.loadDynamicObjectArray(new QFilter[] {new QFilter("id", "in", ids)});
        for (DynamicObject instance : instances) {
            instance.set("taskstatus", status);
            result.getSuccessPkIds().add(instance.getPkValue());
        }
        helper.save(instances);
        result.setSuccess(instances.length == ids.size());
        if (!result.isSuccess()) {
            result.setMessage("activity instance not found");
        }
        return result;
    }
}
