// Stand-in for the platform class kd.bos.service.operation.OperationServiceImpl: only the members this project calls.
package kd.bos.service.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.OperationRunner;

/** The local operation service: runs an operation on data entities of one entity type. */
public class OperationServiceImpl {

    /** Runs {@code operationKey} on the entity the data entities belong to. */
    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] dataEntities, OperateOption option) {
        String entityNumber = dataEntities == null || dataEntities.length == 0
                ? null : dataEntities[0].getDataEntityType().getName();
        return OperationRunner.run(entityNumber, operationKey, dataEntities, option);
    }
}
