package kd.swc.hcdm.business.salaryadjsync;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/** Input of the salary sync tests: objects built from name/value pairs. */
final class SyncData {
    private SyncData() {
    }

    static DynamicObject obj(String entity, Object... keyValues) {
        DynamicObject obj = new SWCDataServiceHelper(entity).generateEmptyDynamicObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.set((String) keyValues[i], keyValues[i + 1]);
        }
        return obj;
    }

    static DynamicObject saved(String entity, Object... keyValues) {
        return new SWCDataServiceHelper(entity).saveOne(obj(entity, keyValues));
    }
}
