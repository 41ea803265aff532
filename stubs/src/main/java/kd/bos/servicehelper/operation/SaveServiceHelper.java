// Stand-in for the platform class kd.bos.servicehelper.operation.SaveServiceHelper: only the members this project calls.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryStore;

/** Saves objects into the store under their own entity numbers. */
public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] objs) {
        return MemoryStore.save(null, objs);
    }
}
