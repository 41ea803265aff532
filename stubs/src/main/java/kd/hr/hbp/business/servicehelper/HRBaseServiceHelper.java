// Stand-in for the platform class kd.hr.hbp.business.servicehelper.HRBaseServiceHelper: only the members this project calls.
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;

/**
 * Reads and writes the objects of one entity in the store. Queries with a select string give
 * whole objects (the select is not needed to read them); saving gives ids and keeps a copy.
 */
public class HRBaseServiceHelper {
    private String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return generateEmptyDynamicObject(entityName);
    }

    public DynamicObject generateEmptyDynamicObject(String entity) {
        return MemoryStore.newObject(entity);
    }

    public DynamicObject[] query(String select, QFilter[] filters) {
        return query(select, filters, null);
    }

    public DynamicObject[] query(String select, QFilter[] filters, String orderBy) {
        return query(select, filters, orderBy, -1);
    }

    public DynamicObject[] query(String select, QFilter[] filters, String orderBy, int top) {
        return MemoryStore.load(entityName, filters, orderBy, top).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOne(String select, QFilter[] filters) {
        return queryOne(select, filters, null);
    }

    public DynamicObject queryOne(String select, QFilter[] filters, String orderBy) {
        List<DynamicObject> found = MemoryStore.load(entityName, filters, orderBy, 1);
        return found.isEmpty() ? null : found.get(0);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query(null, filters);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] ids) {
        return MemoryStore.load(entityName, ids).toArray(new DynamicObject[0]);
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return queryOne(null, new QFilter[]{filter});
    }

    /** The object with that id; a missing one is an error. */
    public DynamicObject loadSingle(Object id) {
        List<DynamicObject> found = MemoryStore.load(entityName, new Object[]{id});
        if (found.isEmpty()) {
            throw new KDBizException("数据不存在: " + entityName + " " + id);
        }
        return found.get(0);
    }

    public int count(String entity, QFilter[] filters) {
        return MemoryStore.select(entity, filters).size();
    }

    /** Stores the objects each under its own entity, as the ORM saves them (this helper's entity for rows of no entity). */
    public DynamicObject[] save(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            String own = obj.getDataEntityType().getName();
            MemoryStore.save(obj.getDataEntityType() instanceof MainEntityType && own != null ? own : entityName,
                    new DynamicObject[]{obj});
        }
        return objs;
    }

    public DynamicObject saveOne(DynamicObject obj) {
        return save(new DynamicObject[]{obj})[0];
    }

    public DynamicObject[] update(DynamicObject[] objs) {
        return save(objs);
    }

    public DynamicObject updateOne(DynamicObject obj) {
        return saveOne(obj);
    }

    public void delete(Object[] ids) {
        MemoryStore.delete(entityName, Arrays.asList(ids));
    }
}
