package kd.swc.hcdm.opplugin;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.MemoryStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Input of the operation tests: objects built from name/value pairs, saved in the store or not; what a result says. */
public final class Fixture {
    private Fixture() {
    }

    public static DynamicObject obj(String entity, Object... nameValues) {
        DynamicObject obj = new DynamicObject(MemoryStore.type(entity));
        for (int i = 0; i < nameValues.length; i += 2) {
            obj.set((String) nameValues[i], nameValues[i + 1]);
        }
        return obj;
    }

    /** Stores the object (it gets its id) and gives it back. */
    public static DynamicObject save(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    public static DynamicObject saved(String entity, Object... nameValues) {
        return save(obj(entity, nameValues));
    }

    /** Every message of the result, in order. */
    public static List<String> messages(OperationResult result) {
        return result.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getMessage).collect(Collectors.toList());
    }
}
