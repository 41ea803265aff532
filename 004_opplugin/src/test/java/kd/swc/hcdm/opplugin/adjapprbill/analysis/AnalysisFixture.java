package kd.swc.hcdm.opplugin.adjapprbill.analysis;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Builds the input of the analysis-data tests: objects of an entity, saved or not, and runs operations. */
final class AnalysisFixture {
    private AnalysisFixture() {
    }

    /** A new object of the entity with the given property name / value pairs. */
    static DynamicObject obj(String entity, Object... nameValues) {
        DynamicObject obj = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        for (int i = 0; i < nameValues.length; i += 2) {
            obj.set((String) nameValues[i], nameValues[i + 1]);
        }
        return obj;
    }

    /** The object saved into the store (it gets its id). */
    static DynamicObject saved(String entity, Object... nameValues) {
        return store(obj(entity, nameValues));
    }

    static DynamicObject store(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    /** Adds rows to an entry, one per value of the "value" field. */
    static DynamicObject withValues(DynamicObject obj, String... values) {
        for (String value : values) {
            obj.getDynamicObjectCollection("entryentity").addNew().set("value", value);
        }
        return obj;
    }

    static OperationResult run(String operationKey, String entity, OperateOption option, DynamicObject... objs) {
        return OperationServiceHelper.executeOperate(operationKey, entity, objs, option == null ? OperateOption.create() : option);
    }

    /** Every message of the result, in order. */
    static List<String> messages(OperationResult result) {
        List<String> messages = new ArrayList<>();
        for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
            messages.add(info.getMessage());
        }
        return messages;
    }
}
