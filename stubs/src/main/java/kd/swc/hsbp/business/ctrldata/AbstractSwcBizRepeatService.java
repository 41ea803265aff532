// Stand-in for the platform class kd.swc.hsbp.business.ctrldata.AbstractSwcBizRepeatService: only the members this project calls.
package kd.swc.hsbp.business.ctrldata;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * Base-data control check: within one creating organisation ("createorg") no two objects of the
 * entity may have the same business key (bizKeyPropertiesExcludeOrg). The subclass names the
 * entity, the key, the fields to load and the message.
 */
public abstract class AbstractSwcBizRepeatService {
    protected abstract String entityName();

    protected abstract String[] bizKeyPropertiesExcludeOrg();

    protected abstract String repeatMsg(DynamicObject newData, DynamicObject cacheData);

    /** The fields loaded for stored objects: id, the creating organisation and the business key. */
    protected String selectProperties() {
        return "id,createorg,createorg.id,createorg.name," + String.join(",", bizKeyPropertiesExcludeOrg());
    }

    /**
     * Checks objects about to be saved against the stored ones and against each other; gives the
     * message of each duplicate, in order (empty when there is none).
     */
    public List<String> checkRepeat(DynamicObject[] dataEntities) {
        DynamicObject[] stored = new SWCDataServiceHelper(entityName()).query(selectProperties(), new QFilter[0]);
        List<DynamicObject> seen = new ArrayList<>();
        for (DynamicObject obj : stored) {
            seen.add(obj);
        }
        List<String> msgs = new ArrayList<>();
        for (DynamicObject data : dataEntities) {
            DynamicObject clash = null;
            for (DynamicObject other : seen) {
                if (sameKey(data, other) && !(data.getLong("id") != 0L && data.getLong("id") == other.getLong("id"))) {
                    clash = other;
                    break;
                }
            }
            if (clash != null) {
                msgs.add(repeatMsg(data, clash));
            } else {
                seen.removeIf(o -> data.getLong("id") != 0L && o.getLong("id") == data.getLong("id"));
                seen.add(data);
            }
        }
        return msgs;
    }

    private boolean sameKey(DynamicObject a, DynamicObject b) {
        if (!value(a, "createorg.id").equals(value(b, "createorg.id"))) {
            return false;
        }
        for (String key : bizKeyPropertiesExcludeOrg()) {
            if (!value(a, key).equals(value(b, key))) {
                return false;
            }
        }
        return true;
    }

    private static String value(DynamicObject obj, String key) {
        Object v = obj.get(key);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        String s = v == null ? "" : String.valueOf(v);
        return "0".equals(s) ? "" : s;
    }
}
