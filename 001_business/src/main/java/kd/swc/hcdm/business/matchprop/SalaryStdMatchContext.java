/*
 * Caches standard-table data by table id within one matching context, so repeated lookups skip
 * repeated queries. Each of the three getters works the same way. Ids already held in its map are
 * answered from that map, and the rest are loaded in one batch, stored and merged into the result.
 * The maps belong to this instance and only grow, since nothing removes entries. The request id is
 * read from the current RequestContext when the instance is built.
 */
package kd.swc.hcdm.business.matchprop;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.util.CollectionUtils;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.swc.hcdm.business.salarystandard.ContrastDataHelper;
import kd.swc.hcdm.business.salarystandard.EntityConverter;
import kd.swc.hcdm.business.salarystandard.SalaryStdItemHelper;

/**
 * 薪酬标准表匹配上下文
 *
 */
public class SalaryStdMatchContext {
    /**
     * Source of stdApplicationService, which loads the standard table objects for ids not yet
     * cached.
     */
    private SalaryStdMatchManager matchManager;

    /**
     * Converted standard tables by table id; only getStdEntityMapFromThreadCache fills this map.
     */
    private Map<Long, SalaryStandardEntryData> stdEntityMap = Maps.newHashMap();

    private Map<Long, List<ContrastPropConfigEntity>> propsGroup = Maps.newHashMap();

    private Map<Long, Map<Long, SalaryStdItemEntity>> stdItemMap = Maps.newHashMap();

    /**
     * Taken from the RequestContext of the thread that constructs this context; setRequestId can
     * replace it afterwards.
     */
    private String requestId = RequestContext.get().getRequestId();

    public SalaryStdMatchContext(SalaryStdMatchManager matchManager) {
        this.matchManager = matchManager;
    }

    /**
     * Example: asked for {1, 2, 3} with only 1 cached, 1 comes from the map and {2, 3} are loaded
     * in one query. If the query returns just 2, the result holds 1 and 2, and 3 is absent rather
     * than mapped to null.
     */
    public Map<Long, SalaryStandardEntryData> getStdEntityMapFromThreadCache(Set<Long> stdTabId) {
        Map<Long, SalaryStandardEntryData> resultMap = Maps.newHashMapWithExpectedSize(stdTabId.size());
        Set<Long> notInCacheIdSet = Sets.newHashSetWithExpectedSize(stdTabId.size());
        if (!stdEntityMap.isEmpty()) {
            for (Long id : stdTabId) {
                SalaryStandardEntryData standardEntryData = stdEntityMap.get(id);
                if (standardEntryData != null) {
                    resultMap.put(id, standardEntryData);
                } else {
                    notInCacheIdSet.add(id);
                }
            }
        } else {
            // When the cache is empty, the caller's own set becomes the miss set, so the whole
            // request goes to the query.
            notInCacheIdSet = stdTabId;
        }
        if (notInCacheIdSet.size() > 0) {
            Map<Long, DynamicObject> tabObjMap = matchManager.stdApplicationService
                    .queryStdObj(notInCacheIdSet, "salarystddata_a");
            for (Map.Entry<Long, DynamicObject> entry : tabObjMap.entrySet()) {
                SalaryStandardEntryData tabEntity = EntityConverter.fetchEntityFromModelWithEntryName(entry.getValue(),
                        "salarygrade", "salaryrank", "contrastps", "contrastsumdata");
                stdEntityMap.put(entry.getKey(), tabEntity);
                resultMap.put(entry.getKey(), tabEntity);
            }
        }
        return resultMap;
    }

    public Map<Long, List<ContrastPropConfigEntity>> getPropsGroupFromThreadCache(Set<Long> stdTabId) {
        Map<Long, List<ContrastPropConfigEntity>> resultMap = Maps.newHashMapWithExpectedSize(stdTabId.size());
        Set<Long> notInCacheIdSet = Sets.newHashSetWithExpectedSize(stdTabId.size());
        if (!propsGroup.isEmpty()) {
            for (Long id : stdTabId) {
                List<ContrastPropConfigEntity> props = propsGroup.get(id);
                // An id whose cached list CollectionUtils.isEmpty reports as empty counts as a
                // miss, so such ids are queried again on every call.
                if (!CollectionUtils.isEmpty(props)) {
                    resultMap.put(id, props);
                } else {
                    notInCacheIdSet.add(id);
                }
            }
        } else {
            notInCacheIdSet = stdTabId;
        }
        if (notInCacheIdSet.size() > 0) {
            Map<Long, List<ContrastPropConfigEntity>> props = ContrastDataHelper.queryContrastProps(notInCacheIdSet);
            // putAll replaces any older list for the same id, and ids the query does not return
            // stay uncached.
            propsGroup.putAll(props);
            resultMap.putAll(props);
        }
        return resultMap;
    }

    public Map<Long, Map<Long, SalaryStdItemEntity>> getStdItemMapFromThreadCache(Set<Long> stdTabId) {
        Map<Long, Map<Long, SalaryStdItemEntity>> resultMap = Maps.newHashMapWithExpectedSize(stdTabId.size());
        Set<Long> notInCacheIdSet = Sets.newHashSetWithExpectedSize(stdTabId.size());
        if (!stdItemMap.isEmpty()) {
            for (Long id : stdTabId) {
                Map<Long, SalaryStdItemEntity> items = stdItemMap.get(id);
                // Same rule as for props: an empty cached item map counts as a miss and is fetched
                // again.
                if (!CollectionUtils.isEmpty(items)) {
                    resultMap.put(id, items);
                } else {
                    notInCacheIdSet.add(id);
                }
            }
        } else {
            notInCacheIdSet = stdTabId;
        }
        if (notInCacheIdSet.size() > 0) {
            Map<Long, List<SalaryStdItemEntity>> itemEntityMap = SalaryStdItemHelper.queryItemEntities(notInCacheIdSet);
            for (Map.Entry<Long, List<SalaryStdItemEntity>> entry : itemEntityMap.entrySet()) {
                // The item list for each table is turned into the map built by
                // groupBySalaryItemId, and that map is both cached and returned.
                Map<Long, SalaryStdItemEntity> stdItemEntityMap = SalaryStdItemHelper.groupBySalaryItemId(entry.getValue());
                stdItemMap.put(entry.getKey(), stdItemEntityMap);
                resultMap.put(entry.getKey(), stdItemEntityMap);
            }
        }
        return resultMap;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
