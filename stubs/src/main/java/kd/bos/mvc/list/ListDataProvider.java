// Stand-in for the platform class kd.bos.mvc.list.ListDataProvider: only the members this project calls.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Gives a list its rows: the stored objects of the list's entity that pass its filters. */
public class ListDataProvider {
    private String entityId;
    private List<QFilter> filters = new ArrayList<>();

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public List<QFilter> getFilters() {
        return filters;
    }

    public void setFilters(List<QFilter> filters) {
        this.filters = filters == null ? new ArrayList<>() : new ArrayList<>(filters);
    }

    /** One page of rows: from row {@code start}, at most {@code limit} rows, typed by the entity. */
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObject[] all = new HRBaseServiceHelper(entityId).loadDynamicObjectArray(filters.toArray(new QFilter[0]));
        DynamicObjectCollection page = new DynamicObjectCollection(EntityMetadataCache.getDataEntityType(entityId), null);
        for (int i = Math.max(start, 0); i < all.length && i - start < limit; i++) {
            page.add(all[i]);
        }
        return page;
    }
}
