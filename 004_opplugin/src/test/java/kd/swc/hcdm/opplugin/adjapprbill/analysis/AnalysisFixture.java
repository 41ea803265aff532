package kd.swc.hcdm.opplugin.adjapprbill.analysis;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/** The analysis-data tests: value lists of items, and operations run on the objects. */
final class AnalysisFixture {
    private AnalysisFixture() {
    }

    /** Adds rows to an entry, one per value of the "value" field. */
    static DynamicObject withValues(DynamicObject obj, String... values) {
        // With no values, no rows are added.
        for (String value : values) {
            obj.getDynamicObjectCollection("entryentity").addNew().set("value", value);
        }
        return obj;
    }

    static OperationResult run(String operationKey, String entity, OperateOption option, DynamicObject... objs) {
        // A null option means a fresh default OperateOption.
        return OperationServiceHelper.executeOperate(operationKey, entity, objs, option == null ? OperateOption.create() : option);
    }
}
