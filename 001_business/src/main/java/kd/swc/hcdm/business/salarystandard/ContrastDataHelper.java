/*
 * Loads and reshapes the contrast data of salary standards: it sorts and groups contrast rows,
 * reads which contrast properties each standard uses along with their configurations, swaps ids of
 * history-versioned base data for their current version ids, and fetches the base data that
 * contrast row values point to. queryContrastProps builds on queryContrastPropEntities, which runs
 * one standard query and one configuration query through the private queryContrastConfigs.
 * convertToVersion relies on isVersionEntity, collectIds and toVersion, which walk a value that is
 * either a number or an iterable of values. All methods are static and keep no state between
 * calls.
 */
package kd.swc.hcdm.business.salarystandard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.sdk.swc.hcdm.common.stdtab.ContrastDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastRowDataEntity;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 薪酬标准表对照数据辅助类
 */
public class ContrastDataHelper {

    /**
     * Selects only the contrast property entries of each standard; the configuration details come
     * from a second query using CONTRAST_CONFIG_FIELDS.
     */
    private static final String CONTRAST_PROP_FIELDS = "id,contrastps.pscontrastpropconf,contrastps.pspropindex";

    /**
     * Fields read from hcdm_contrastpropconf and handed to dynamicObjToContrastPropConfigEntity.
     */
    private static final String CONTRAST_CONFIG_FIELDS = "id,name,number,entityobject.number,width";

    /**
     * 按行号、子序号升序排列，返回新列表
     */
    public static List<ContrastDataEntity> sortByIndex(List<ContrastDataEntity> list) {
        // Copies into a new list so the caller's list is never reordered; a null input yields an
        // empty list.
        List<ContrastDataEntity> result = new ArrayList<>(list == null ? new ArrayList<>(0) : list);
        result.sort(new SalaryStandardComparator.ContrastDataComparator());
        return result;
    }

    /**
     * 按行号分组，保持输入顺序
     */
    public static Map<Integer, List<ContrastDataEntity>> groupByRowIndexWithLinkedMap(List<ContrastDataEntity> list) {
        Map<Integer, List<ContrastDataEntity>> result = new LinkedHashMap<>(16);
        if (list != null) {
            for (ContrastDataEntity entity : list) {
                // Keys appear in first-seen order and each group keeps input order, e.g. rows with
                // index 2, 1, 2 give {2:[first, third], 1:[second]}.
                result.computeIfAbsent(entity.getRowIndex(), rowIndex -> new ArrayList<>(8)).add(entity);
            }
        }
        return result;
    }

    /**
     * 按标准表版本id查询标准表引用的对照属性配置，按属性序号排列
     */
    public static Map<Long, List<ContrastPropConfigEntity>> queryContrastProps(Set<Long> stdIds) {
        Map<Long, List<ContrastPropConfigEntity>> result = new LinkedHashMap<>(16);
        // Properties whose configuration was not found (null) are dropped, so a standard's list
        // can be shorter than its property list; a standard id with no record has no key.
        queryContrastPropEntities(stdIds).forEach((stdId, props) -> result.put(stdId, props.stream()
                .map(ContrastPropEntity::getPropConfigEntity).filter(Objects::nonNull).collect(Collectors.toList())));
        return result;
    }

    /**
     * 按标准表版本id查询标准表引用的对照属性，按属性序号排列；属性配置取自对照属性配置，找不到时为空
     */
    public static Map<Long, List<ContrastPropEntity>> queryContrastPropEntities(Collection<Long> stdIds) {
        Map<Long, List<ContrastPropEntity>> result = new LinkedHashMap<>(16);
        if (stdIds == null || stdIds.isEmpty()) {
            return result;
        }
        // One query for all standards; ids that match no record simply get no key in the result.
        DynamicObject[] stdObjs = new SWCDataServiceHelper("hcdm_salarystandard").query(CONTRAST_PROP_FIELDS,
                new QFilter[]{new QFilter("id", "in", stdIds)});
        // Config ids from every standard are pooled, which removes duplicates and lets
        // queryContrastConfigs run a single query for all of them.
        Set<Long> configIds = new LinkedHashSet<>(16);
        for (DynamicObject stdObj : stdObjs) {
            List<ContrastPropEntity> props = EntityConverter.dynamicObjToContrastPropEntity(
                    stdObj.getDynamicObjectCollection(SalaryStandardConstants.ENT_CONTRASTPS));
            props.forEach(prop -> configIds.add(prop.getPropConfigId()));
            result.put(stdObj.getLong("id"), props);
        }
        Map<Long, ContrastPropConfigEntity> configMap = queryContrastConfigs(configIds);
        // Replaces any configuration from the first query with the one from the config query; a
        // config id that query did not return leaves the property's configuration null.
        result.values().forEach(props -> props.forEach(prop -> prop.setPropConfigEntity(configMap.get(prop.getPropConfigId()))));
        return result;
    }

    /**
     * 属性值转为版本：对照属性引用的是历史版本化的基础数据时，把业务对象id换成其生效版本的id；其他属性值不变
     *
     * @param propCfg   对照属性配置
     * @param resultMap 所属对象id -> 对照属性id -> 属性值
     */
    public static Map<Long, Map<Long, Object>> convertToVersion(List<ContrastPropConfigEntity> propCfg,
            Map<Long, Map<Long, Object>> resultMap) {
        // Null inputs are returned as given; the inner maps are changed in place, so they must be
        // mutable, and the returned map is the same object.
        if (propCfg == null || resultMap == null) {
            return resultMap;
        }
        for (ContrastPropConfigEntity cfg : propCfg) {
            // Only properties whose referenced entity has both boid and iscurrentversion fields
            // are converted.
            if (cfg == null || !isVersionEntity(cfg.getObjectTypeIId())) {
                continue;
            }
            Set<Long> boIds = new LinkedHashSet<>(16);
            for (Map<Long, Object> propValues : resultMap.values()) {
                // Ids are gathered from every owner first so the version lookup runs once per
                // property, not once per owner.
                collectIds(propValues.get(cfg.getId()), boIds);
            }
            if (boIds.isEmpty()) {
                continue;
            }
            Map<Long, Long> boIdToVid = BaseDataHisHelper.getVersionOfCurrent(cfg.getObjectTypeIId(), boIds);
            for (Map<Long, Object> propValues : resultMap.values()) {
                Object value = propValues.get(cfg.getId());
                if (value != null) {
                    // Only present values are rewritten; an id with no entry in boIdToVid is kept
                    // as it was (see toVersion).
                    propValues.put(cfg.getId(), toVersion(value, boIdToVid));
                }
            }
        }
        return resultMap;
    }

    /**
     * 多选基础资料字段的一行：引用给定的基础资料
     */
    public static DynamicObject createMulBaseDynamicObject(MulBasedataProp prop, DynamicObject baseData) {
        // Builds a row of the multi-select field's collection item type; the row is not added to
        // any collection here.
        DynamicObject row = new DynamicObject(prop.getDynamicCollectionItemPropertyType());
        row.set("fbasedataid", baseData);
        // Sets the id next to the object; a null base data gives a row with both fields null.
        row.set("fbasedataid_id", baseData == null ? null : baseData.getPkValue());
        return row;
    }

    /**
     * 查询对照行中出现的对照属性取值对应的基础资料
     *
     * @return 对照属性配置id -> 取值id -> 基础资料
     */
    public static Map<Long, Map<Long, DynamicObject>> queryFromDb(List<ContrastPropEntity> props,
            List<ContrastRowDataEntity> rows) {
        Map<Long, Map<Long, DynamicObject>> result = new LinkedHashMap<>(16);
        if (props == null || props.isEmpty()) {
            return result;
        }
        for (ContrastPropEntity prop : props) {
            ContrastPropConfigEntity cfg = prop.getPropConfigEntity();
            Map<Long, DynamicObject> dataMap = new LinkedHashMap<>(16);
            // Every property gets a map in the result, even when it is skipped below and the map
            // stays empty.
            result.put(prop.getPropConfigId(), dataMap);
            if (cfg == null || StringUtils.isBlank(cfg.getObjectTypeIId()) || rows == null) {
                continue;
            }
            Set<Long> valueIds = new LinkedHashSet<>(16);
            for (ContrastRowDataEntity row : rows) {
                Map<Long, List<Long>> propValueMap = row.getStdPropValueMap();
                // Values are keyed by the property's config id; a row without a map or without a
                // value for this property adds nothing.
                List<Long> values = propValueMap == null ? null : propValueMap.get(prop.getPropConfigId());
                if (values != null) {
                    valueIds.addAll(values);
                }
            }
            if (valueIds.isEmpty()) {
                continue;
            }
            // One query per property against its own entity; ids with no record are absent from
            // dataMap.
            DynamicObject[] dataObjs = new SWCDataServiceHelper(cfg.getObjectTypeIId()).query("id,number,name",
                    new QFilter[]{new QFilter("id", "in", valueIds)});
            for (DynamicObject dataObj : dataObjs) {
                dataMap.put(dataObj.getLong("id"), dataObj);
            }
        }
        return result;
    }

    /**
     * Loads configurations by id into a map keyed by config id; an empty set returns at once
     * without querying.
     */
    private static Map<Long, ContrastPropConfigEntity> queryContrastConfigs(Set<Long> configIds) {
        Map<Long, ContrastPropConfigEntity> result = new LinkedHashMap<>(configIds.size());
        if (configIds.isEmpty()) {
            return result;
        }
        DynamicObject[] configObjs = new SWCDataServiceHelper("hcdm_contrastpropconf").query(CONTRAST_CONFIG_FIELDS,
                new QFilter[]{new QFilter("id", "in", configIds)});
        for (DynamicObject configObj : configObjs) {
            result.put(configObj.getLong("id"), EntityConverter.dynamicObjToContrastPropConfigEntity(configObj));
        }
        return result;
    }

    /**
     * An entity counts as versioned when its metadata has both boid and iscurrentversion fields; a
     * blank number or an entity with no metadata gives false.
     */
    private static boolean isVersionEntity(String entityNumber) {
        if (StringUtils.isBlank(entityNumber)) {
            return false;
        }
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType(entityNumber);
        return entityType != null && entityType.getAllFields().containsKey("boid")
                && entityType.getAllFields().containsKey("iscurrentversion");
    }

    /**
     * Adds numbers as long ids and walks iterables recursively, so nested lists are flattened; any
     * other value is ignored.
     */
    private static void collectIds(Object value, Set<Long> ids) {
        if (value instanceof Number) {
            ids.add(((Number) value).longValue());
        } else if (value instanceof Iterable) {
            for (Object one : (Iterable<?>) value) {
                collectIds(one, ids);
            }
        }
    }

    /**
     * Mirrors collectIds: a number maps to its version id, or to itself when none is known, e.g. 7
     * with {7:70} gives 70 and 8 gives 8; an iterable becomes a new ArrayList of converted items;
     * anything else is returned unchanged.
     */
    private static Object toVersion(Object value, Map<Long, Long> boIdToVid) {
        if (value instanceof Number) {
            Long boId = ((Number) value).longValue();
            return boIdToVid.getOrDefault(boId, boId);
        }
        if (value instanceof Iterable) {
            List<Object> converted = new ArrayList<>(8);
            for (Object one : (Iterable<?>) value) {
                converted.add(toVersion(one, boIdToVid));
            }
            return converted;
        }
        return value;
    }
}
