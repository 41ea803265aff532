/*
 * Reads a salary-adjustment sync configuration object once into three lookup maps. From
 * entryentity it maps salary standard item id to business item id, and each business item id to
 * its property ids. From fieldentry it maps each property id to a salary-adjustment field number
 * and that field's group number. Other values are read straight from the wrapped object through
 * getLong, getString and get.
 */
package kd.swc.hcdm.business.salaryadjsync;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.xdb.util.Pair;

/**
 * 调薪同步配置
 */
public class SalaryAdjSyncSet {
    private final DynamicObject srcEntity;
    // 薪酬标准项目与业务项目
    private final Map<Long, Long> bizOfSalaryStdItem;
    // 业务项与业务项属性
    private final Map<Long, List<Long>> propIdsOfBizItem;
    // 业务项属性与赋值
    private final Map<Long, Pair<String, String>> valueFetchOfProp;

    public SalaryAdjSyncSet(DynamicObject srcEntity) {
        this.srcEntity = srcEntity;

        // 薪酬标准项目与业务项映射
        DynamicObjectCollection itemEntity = srcEntity.getDynamicObjectCollection("entryentity");
        this.bizOfSalaryStdItem = Maps.newHashMapWithExpectedSize(itemEntity.size());
        this.propIdsOfBizItem = Maps.newHashMapWithExpectedSize(itemEntity.size());
        for (DynamicObject item : itemEntity) {
            long bizItemId = item.getLong("bizitem.id");
            // Each entry is mapped here before the business item check below, so its standard item
            // keeps this mapping even when the property map skips it. A repeated standard item id
            // keeps the last entry's value.
            this.bizOfSalaryStdItem.put(item.getLong("salarystditem.id"), bizItemId);
            // 业务项与业务项属性
            DynamicObject bizItem = item.getDynamicObject("bizitem");
            // Entries with no business item, or with no property rows, get no property list, so
            // propsOfBizItem returns null for them.
            if (bizItem == null) {
                continue;
            }
            DynamicObjectCollection collection = bizItem.getDynamicObjectCollection("bizitempropentry");
            if (CollectionUtils.isEmpty(collection)) {
                continue;
            }
            List<Long> props = collection.stream()
                    .map(ele -> ele.getLong("bizitemprop.id"))
                    .collect(Collectors.toList());
            this.propIdsOfBizItem.put(bizItemId, props);
        }

        // 属性与赋值取值
        DynamicObjectCollection fieldEntry = srcEntity.getDynamicObjectCollection("fieldentry");
        this.valueFetchOfProp = Maps.newHashMapWithExpectedSize(fieldEntry.size());
        for (DynamicObject field : fieldEntry) {
            // A property listed in several field rows keeps the field numbers of the last row.
            this.valueFetchOfProp.put(field.getLong("bizitemprop.id"),
                    new Pair<>(field.getString("salaryadjfield.number"), field.getString("salaryadjfield.group.number")));
        }
    }

    public Long getLong(String propName) {
        return srcEntity.getLong(propName);
    }

    public String getString(String propName) {
        return srcEntity.getString(propName);
    }

    public Object get(String propName) {
        return srcEntity.get(propName);
    }

    public Long bizItemIdOfStdId(Long salaryStdItemId) {
        return bizOfSalaryStdItem.get(salaryStdItemId);
    }

    public List<Long> propsOfBizItem(Long bizItemId) {
        return propIdsOfBizItem.get(bizItemId);
    }

    // 按业务项属性id取值, 第一项为调薪字段编码, 第二项为调薪字段分组编码
    public Pair<String, String> valueFetchOfProp(Long propId) {
        return valueFetchOfProp.get(propId);
    }

    /**
     * Returns the internal map itself, so changes made through it also show in valueFetchOfProp.
     */
    public Map<Long, Pair<String, String>> getValueFetchOfProp() {
        return valueFetchOfProp;
    }

    public DynamicObject getSrcEntity() {
        return srcEntity;
    }
}
