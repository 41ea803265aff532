// Stand-in for the platform class kd.bos.data.BusinessDataWriter: only the members this project calls.
package kd.bos.data;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.MemoryStore;

/** Writes objects of one type into the store. */
public class BusinessDataWriter {
    public static Object[] save(DynamicObjectType type, Object[] objs) {
        DynamicObject[] data = new DynamicObject[objs.length];
        for (int i = 0; i < objs.length; i++) {
            data[i] = (DynamicObject) objs[i];
        }
        return MemoryStore.save(type.getName(), data);
    }
}
