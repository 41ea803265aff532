package kd.swc.hcdm.business;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/** Input of the public-call tests: objects built from name/value pairs, saved in the store or not. */
public final class Data {
    private Data() {
    }

    /**
     * keyValues alternates property name and value. An odd count throws
     * ArrayIndexOutOfBoundsException at the last name, and a non-String name throws
     * ClassCastException.
     */
    public static DynamicObject obj(String entity, Object... keyValues) {
        DynamicObject obj = new SWCDataServiceHelper(entity).generateEmptyDynamicObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.set((String) keyValues[i], keyValues[i + 1]);
        }
        return obj;
    }

    public static DynamicObject saved(String entity, Object... keyValues) {
        return new SWCDataServiceHelper(entity).saveOne(obj(entity, keyValues));
    }

    public static long id(DynamicObject obj) {
        return (Long) obj.getPkValue();
    }
}
