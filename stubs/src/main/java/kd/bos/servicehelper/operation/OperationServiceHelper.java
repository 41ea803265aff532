// Stand-in for the platform class kd.bos.servicehelper.operation.OperationServiceHelper: only the members this project calls.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.OperationRunner;

/** Runs an operation on data entities through the stand-in operation host. */
public class OperationServiceHelper {

    private OperationServiceHelper() {
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
            OperateOption option) {
        return OperationRunner.run(entityNumber, operationKey, dataEntities, option);
    }
}
