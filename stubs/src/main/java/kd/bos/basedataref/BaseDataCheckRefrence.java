// Stand-in for the platform class kd.bos.basedataref.BaseDataCheckRefrence: only the members this project calls.
package kd.bos.basedataref;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;

/**
 * Finds objects in the store that reference given base data objects: reference fields (on the
 * header, in entries, in multi-base-data rows) holding them or their ids. Draft objects (status
 * "A") count only when draft references are valid.
 */
public class BaseDataCheckRefrence {
    private final Set<String> checkRefEntityIds = new HashSet<>();
    private final Set<String> ignoreRefEntityIds = new HashSet<>();
    private boolean draftValidReference;

    public Set<String> getCheckRefEntityIds() {
        return checkRefEntityIds;
    }

    public Set<String> getIgnoreRefEntityIds() {
        return ignoreRefEntityIds;
    }

    public void setDraftValidReference(boolean draftValidReference) {
        this.draftValidReference = draftValidReference;
    }

    public Map<Object, BaseDataCheckRefrenceResult> checkRef(BasedataEntityType type, Object[] ids) {
        Map<Object, BaseDataCheckRefrenceResult> result = new LinkedHashMap<>();
        for (Object id : ids) {
            result.put(id, new BaseDataCheckRefrenceResult(find(type.getName(), id)));
        }
        return result;
    }

    private BaseDataRefenceKey find(String entity, Object id) {
        for (String holder : MemoryStore.entities()) {
            if (ignoreRefEntityIds.contains(holder) || !checkRefEntityIds.isEmpty() && !checkRefEntityIds.contains(holder)) {
                continue;
            }
            for (DynamicObject obj : MemoryStore.select(holder, new QFilter[0])) {
                if (draftValidReference || !"A".equals(obj.getString("status"))) {
                    BaseDataRefenceKey key = find(holder, obj, entity, id);
                    if (key != null) {
                        return key;
                    }
                }
            }
        }
        return null;
    }

    private static BaseDataRefenceKey find(String holder, DynamicObject obj, String entity, Object id) {
        for (Map.Entry<String, Object> e : obj.getValues().entrySet()) {
            Object value = e.getValue();
            if (value instanceof MulBasedataDynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    if (refers(row, "fbasedataid", entity, id)) {
                        String table = ((DynamicObjectCollection) value).getDynamicObjectType().getAlias();
                        return new BaseDataRefenceKey(holder, table, "fbasedataid", "basedata");
                    }
                }
            } else if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    BaseDataRefenceKey key = find(holder, row, entity, id);
                    if (key != null) {
                        return key;
                    }
                }
            } else if (refers(obj, e.getKey(), entity, id)) {
                IDataEntityProperty prop = obj.getDataEntityType().getProperty(e.getKey());
                return new BaseDataRefenceKey(holder, obj.getDataEntityType().getAlias(),
                        prop == null ? e.getKey() : prop.getAlias(), "basedata");
            }
        }
        return null;
    }

    private static boolean refers(DynamicObject obj, String name, String entity, Object id) {
        Object value = obj.getValues().get(name);
        if (value instanceof DynamicObject) {
            DynamicObject ref = (DynamicObject) value;
            return entity.equals(ref.getDataEntityType().getName()) && String.valueOf(ref.getPkValue()).equals(String.valueOf(id));
        }
        IDataEntityProperty prop = obj.getDataEntityType().getProperty(name);
        return value != null && prop instanceof BasedataProp && entity.equals(((BasedataProp) prop).getBaseEntityId())
                && String.valueOf(value).equals(String.valueOf(id));
    }
}
