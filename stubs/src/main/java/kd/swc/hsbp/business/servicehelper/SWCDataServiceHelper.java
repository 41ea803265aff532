// Stand-in for the platform class kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper: only the members this project calls.
package kd.swc.hsbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The salary cloud's data helper for one entity. query/queryOne/load* give whole objects;
 * queryOriginal* and queryColl give flat rows named by the select fields.
 */
public class SWCDataServiceHelper extends HRBaseServiceHelper {
    public SWCDataServiceHelper(String entityName) {
        super(entityName);
    }

    public DynamicObject[] query(QFilter[] filters) {
        return query(null, filters);
    }

    public DynamicObject[] query(Object[] ids) {
        return loadDynamicObjectArray(ids);
    }

    public DynamicObject queryOne(Object id) {
        List<DynamicObject> found = MemoryStore.load(getEntityName(), new Object[]{id});
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The select list is ignored in this stub, which returns the whole stored object as
     * queryOne(id) does; the platform helper loads only the fields named in select.
     */
    public DynamicObject queryOne(String select, Object id) {
        return queryOne(id);
    }

    public DynamicObject[] loadDynamicObjectArray(String entity, QFilter[] filters) {
        return MemoryStore.load(entity, filters, null, -1).toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection queryOriginalCollection(String select, QFilter[] filters) {
        return queryColl(select, filters, null);
    }

    public DynamicObjectCollection queryColl(String select, QFilter[] filters, String orderBy) {
        return MemoryStore.query(getEntityName(), select, filters, orderBy, -1);
    }

    public DynamicObject[] queryOriginalArray(String select, QFilter[] filters) {
        return queryOriginalCollection(select, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOriginalOne(String select, Object id) {
        DynamicObjectCollection rows = queryOriginalCollection(select, new QFilter[]{new QFilter("id", "=", id)});
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject[] save(DynamicObjectCollection objs) {
        return save(objs.toArray(new DynamicObject[0]));
    }

    public int count(QFilter[] filters) {
        return count(getEntityName(), filters);
    }

    public boolean isExists(QFilter filter) {
        return isExists(new QFilter[]{filter});
    }

    public boolean isExists(QFilter[] filters) {
        return count(filters) > 0;
    }

    public void delete(DynamicObject[] objs) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject obj : objs) {
            ids.add(obj.getPkValue());
        }
        delete(ids.toArray());
    }

    public int deleteByFilter(QFilter[] filters) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject obj : MemoryStore.select(getEntityName(), filters)) {
            ids.add(obj.getPkValue());
        }
        return MemoryStore.delete(getEntityName(), ids);
    }

    /** A new row of the entry of that name, typed by the entity's entry. */
    public DynamicObject generateEmptyEntryDynamicObject(String entryName) {
        return new DynamicObject(MemoryStore.type(getEntityName()).entryType(entryName));
    }
}
