/*
 * Reads salary standard table records of entity "hcdm_salarystandard", mostly through one helper
 * bound to that entity. queryStdObj and queryStdObjWithIgnore both turn a set of ids into a map
 * keyed by id. The second first copies the entity type and removes the named entry collections and
 * their child fields, so those entries are not loaded. Item entries come from SalaryStdItemHelper.
 * The two version queries return history-version rows, selected by business-object id or by
 * version id and sorted by bsed ascending.
 */
package kd.swc.hcdm.business.stdapplication.domain.stdtab.entityservice;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.swc.hcdm.business.salarystandard.SalaryStdItemHelper;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 薪酬标准表
 */
@HrDomainEntity
public class SalaryStdTabService {

    private static final Log logger = LogFactory.getLog(SalaryStdTabService.class);

    private static final String ENTITY_NUMBER = "hcdm_salarystandard";

    /**
     * One helper per instance serves queryStdObj and both version queries, so all of them read the
     * same entity.
     */
    private final SWCDataServiceHelper helper = new SWCDataServiceHelper(ENTITY_NUMBER);

    /**
     * 根据薪酬标准表ID获取薪酬标准表对象
     *
     * @param stdIdSet 薪酬标准表ID
     * @return 薪酬标准表对象
     */
    public Map<Long, DynamicObject> queryStdObj(Set<Long> stdIdSet) {
        DynamicObject[] dynamicObjects = helper.loadDynamicObjectArray(stdIdSet.toArray());
        // Each object is keyed by its "id"; if two loaded objects share an id, the merge function
        // keeps the later one.
        return Arrays.stream(dynamicObjects).collect(Collectors.toMap(o -> o.getLong("id"), Function.identity(), (o1, o2) -> o2));
    }

    /**
     * 根据标准表ID获取标准表对象（忽略指定分录数据结构）
     */
    public Map<Long, DynamicObject> queryStdObjWithIgnore(Set<Long> stdIdSet, String... ignoreEntryName) {
        // With no names given, the set is empty, nothing is removed and the full type is used.
        Set<String> ignoreEntryNameSet = Arrays.stream(ignoreEntryName).collect(Collectors.toSet());
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(ENTITY_NUMBER);
        try {
            // The properties are removed from a clone, not from the type object that
            // EntityMetadataCache returned.
            DynamicObjectType cloneType = (DynamicObjectType) type.clone();
            // A property is dropped when it is a collection named in the set, or when its parent
            // is such a collection; ignoring an entry named "e" removes the entry "e" and the
            // fields whose parent is "e".
            cloneType.getProperties().removeIf(next -> next instanceof ICollectionProperty && ignoreEntryNameSet.contains(next.getName()) ||
                    next.getParent() instanceof ICollectionProperty && ignoreEntryNameSet.contains(next.getParent().getName()));
            // Ordinals are renumbered 0 to n-1 so that they match the new positions; after a
            // removal, the old ordinals would leave gaps.
            for (int i = 0; i < cloneType.getProperties().size(); i++) {
                DynamicProperty property = (DynamicProperty) cloneType.getProperties().get(i);
                property.setOrdinal(i);
            }
            DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(stdIdSet.toArray(), cloneType);
            return Arrays.stream(dynamicObjects).collect(Collectors.toMap(o -> o.getLong("id"), Function.identity(), (o1, o2) -> o2));
        }
        catch (Exception exc) {
            logger.error(exc);
            throw new KDBizException(exc, null);
        }
    }

    /**
     * 根据薪酬标准表ID获取标准表项信息
     *
     * @param stdIdSet 薪酬标准表ID
     */
    public Map<Long, List<SalaryStdItemEntity>> queryStdItemEntry(Set<Long> stdIdSet) {
        return SalaryStdItemHelper.queryItemEntities(stdIdSet);
    }

    /**
     * Keeps versions of the given business objects that pass the history-version filter, have
     * enable "1" and have datastatus "2", "1" or "0", earliest bsed first.
     */
    public DynamicObject[] queryVersionObjs(Collection<Long> stdTabBoIds) {
        return helper.query("id,name,number,boid,enable,datastatus,iscurrentversion,bsed,bsled",
                new QFilter[]{new QFilter("boid", QCP.in, stdTabBoIds),
                        BaseDataHisHelper.getHisVerFilter(),
                        new QFilter("enable", QCP.equals, "1"),
                        new QFilter("datastatus", QCP.in, Lists.newArrayList("2", "1", "0"))
                }, "bsed asc");
    }


    /**
     * Unlike queryVersionObjs, this selects by version id and applies only the history-version
     * filter, so disabled versions and versions with any data status are returned.
     */
    public DynamicObject[] queryVersionObjsWithVid(Set<Long> stdVIds) {
        return helper.query("id,name,number,boid,enable,datastatus,iscurrentversion,bsed,bsled",
                new QFilter[]{new QFilter("id", QCP.in, stdVIds),
                        BaseDataHisHelper.getHisVerFilter()
                }, "bsed asc");
    }
}
