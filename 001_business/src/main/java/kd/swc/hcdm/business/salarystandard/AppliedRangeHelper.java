/*
 * Reads the applied ranges of salary standards from t_hcdm_appliedrange and reshapes them into
 * maps keyed by standard id. Rows are left-joined to t_hcdm_contrastpropconf, matching the range
 * type to the config's entity object. The SQL queries build an IN clause with one placeholder per
 * standard id and close their DataSet after reading every row. Config ids are then either turned
 * into ContrastDataEntity objects or resolved to config entities through ContrastConfigHelper.
 * String-splitting helpers and an id lookup for a named entity sit alongside.
 */
package kd.swc.hcdm.business.salarystandard;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.sdk.swc.hcdm.common.stdtab.ContrastDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.swc.hcdm.business.HCDMDbHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.lang.math.NumberUtils;

public class AppliedRangeHelper {

    private static  final String DELIMITER = ",";

    /**
     * 将逗号分隔的id串转为list
     */
    public static List<Long> splitIdStrToList(final String idStr) {
        // Null or empty input gives an empty mutable list, and empty segments are skipped, so
        // "1,,2" yields [1, 2]; a segment that is not a long throws NumberFormatException.
        final List<Long> list = Lists.newArrayListWithExpectedSize(10);
        if (SWCStringUtils.isEmpty(idStr)) {
            return list;
        }
        final String[] splits = idStr.split(",");
        for (final String split : splits) {
            if (SWCStringUtils.isNotEmpty(split)) {
                list.add(Long.valueOf(split));
            }
        }
        return list;
    }

    /**
     * 将逗号分隔的name串转为list
     */
    public static List<String> splitNameStrToList(final String rangeNameStr) {
        // Segments are not trimmed or parsed. Empty input returns an immutable empty list, and the
        // fixed-size Arrays.asList view cannot be added to. String.split drops trailing empty
        // segments but keeps leading ones, so ",a" gives ["", "a"].
        if (SWCStringUtils.isEmpty(rangeNameStr)) {
            return Collections.emptyList();
        }
        final String[] split = rangeNameStr.split(",");
        return Arrays.asList(split);
    }

    /**
     * Callers read the columns by index (standard id, comma-separated range values, config id), so
     * the SELECT order must stay as written. Because the placeholder count equals stdIds.size(),
     * callers check for an empty collection before calling.
     */
    private static DataSet queryAppliedrange(final Collection<Long> stdIds) {
        final String sql = "SELECT a.fid, a.frangeid, b.fid AS fcontrastpropconfid FROM t_hcdm_appliedrange a\nLEFT JOIN t_hcdm_contrastpropconf b on "
                + "a.frangetype = b.fentityobjectid\n"
                + "WHERE a.fid IN " + HCDMDbHelper.getFidHolder(stdIds.size());
        return HCDMDbHelper.queryDataSet(sql, stdIds.toArray());
    }

    /**
     * 查询分配范围
     */
    @Deprecated
    public static Map<Long, List<ContrastDataEntity>> queryApplyRangeData(final Collection<Long> stdIds) {
        // The map is sized from stdIds before the emptiness check, so empty input returns an empty
        // but mutable map.
        final Map<Long, List<ContrastDataEntity>> resultMap = Maps.newHashMapWithExpectedSize(stdIds.size());
        if (CollectionUtils.isEmpty(stdIds)) {
            return resultMap;
        }
        final DataSet dataSet = queryAppliedrange(stdIds);
        while (dataSet.hasNext()) {
            final Row row = dataSet.next();
            final Long stdId = row.getLong(0);
            final String cValueString = row.getString(1);
            final Long propConfId = row.getLong(2);
            // Each row expands into one entity per numeric range value, all sharing the row's
            // config id. For example, frangeid "10,x,20" with config 5 gives entities (10, 5) and
            // (20, 5) under that standard. With no matching config the LEFT JOIN leaves the config
            // id null.
            final List<String> split = splitNameStrToList(cValueString);
            for (final String cValueStr : split) {
                // Empty and non-numeric entries are dropped silently rather than failing the whole
                // query.
                if (!NumberUtils.isNumber(cValueStr)) {
                    continue;
                }
                final Long cValue = Long.valueOf(cValueStr);
                final ContrastDataEntity entity = new ContrastDataEntity();
                entity.setContrastPropValue(cValue);
                entity.setContrastPropConfId(propConfId);
                final List<ContrastDataEntity> contrastDataEntities = resultMap
                        .computeIfAbsent(stdId, value -> Lists.newArrayListWithCapacity(10));
                contrastDataEntities.add(entity);
            }
        }
        // Closed only after the loop has consumed every row; an exception inside the loop leaves
        // the DataSet open.
        dataSet.close();
        return resultMap;
    }

    /**
     * 分配范围按标准表的对比属性分组
     */
    public static Map<Long, Map<Long, List<ContrastDataEntity>>> groupAppliEdrangeData(final Map<Long, List<ContrastDataEntity>> contrastDataMap) {
        // Each standard's flat list becomes a map from contrast config id to the entities under
        // it. Collectors.groupingBy throws on a null key, so every entity needs a non-null config
        // id.
        final Map<Long, Map<Long, List<ContrastDataEntity>>> result = Maps.newHashMapWithExpectedSize(contrastDataMap.size());
        for (final Map.Entry<Long, List<ContrastDataEntity>> entry : contrastDataMap.entrySet()) {
            final List<ContrastDataEntity> list = entry.getValue();
            final Map<Long, List<ContrastDataEntity>> standardContrastDataPropIdMap =
                    list.stream().collect(Collectors.groupingBy(ContrastDataEntity::getContrastPropConfId));
            result.put(entry.getKey(), standardContrastDataPropIdMap);
        }
        return result;
    }

    /**
     * 查询分配范围的对比属性配置id
     */
    public static Map<Long, List<Long>> queryApplyRangeCfgId(final Collection<Long> stdIds) {
        if (CollectionUtils.isEmpty(stdIds)) {
            return Collections.emptyMap();
        }
        final String sql = "select a.fid as stdId,b.fid as configId "
                + "FROM t_hcdm_appliedrange a\n"
                + "left join t_hcdm_contrastpropconf b on a.frangetype = b.fentityobjectid\n"
                + "where  a.fid in  " + HCDMDbHelper.getFidHolder(stdIds.size());
        // Unlike queryAppliedrange, only the standard id and the joined config id are selected,
        // and the range values are ignored.
        final DataSet dataSet = HCDMDbHelper.queryDataSet(sql, stdIds.toArray());
        final Map<Long, List<Long>> resultMap = Maps.newHashMapWithExpectedSize(stdIds.size());
        final Iterator<Row> iterator = dataSet.iterator();
        while (iterator.hasNext()) {
            final Row row = iterator.next();
            final Long stdId = (Long) row.get(0);
            // The LEFT JOIN yields a null configId when no config matches the range type, and that
            // null is still added to the standard's list.
            final Long configId = (Long) row.get(1);
            final List<Long> configIds = resultMap.computeIfAbsent(stdId, o -> Lists.newArrayList());
            configIds.add(configId);
        }
        dataSet.close();
        return resultMap;
    }

    /**
     * 查询分配范围的对比值属性列表
     */
    public static Map<Long, List<ContrastPropConfigEntity>> queryApplyRangeContrastProps(final Collection<Long> stdIds) {
        if (CollectionUtils.isEmpty(stdIds)) {
            return Collections.emptyMap();
        }
        final Map<Long, List<ContrastPropConfigEntity>> resultMap = Maps.newHashMapWithExpectedSize(stdIds.size());
        final Map<Long, List<Long>> rangeMap = queryApplyRangeCfgId(stdIds);
        // Loads every contrast config rather than only the referenced ones. Ids with no entry map
        // to null, and those nulls stay in the result lists.
        final Map<Long, ContrastPropConfigEntity> allContrastConfigMap = ContrastConfigHelper.getAllContrastConfigMap();
        for (final Map.Entry<Long, List<Long>> rangeEntry : rangeMap.entrySet()) {
            final Long stdId = rangeEntry.getKey();
            final List<Long> cfgIds = rangeEntry.getValue();
            resultMap.put(stdId, cfgIds.stream().map(allContrastConfigMap::get).collect(Collectors.toList()));
        }
        return resultMap;
    }

    /**
     * 查询分配范围的对比值属性列表(废弃)
     */
    @Deprecated
    public static Map<Long, List<ContrastPropConfigEntity>> queryApplyRangeContrastPropMap(final Collection<Long> stdIds) {
        if (CollectionUtils.isEmpty(stdIds)) {
            return Collections.emptyMap();
        }
        final Map<Long, List<ContrastPropConfigEntity>> resultMap = Maps.newHashMapWithExpectedSize(stdIds.size());
        final Map<Long, List<Long>> rangeMap = queryApplyRangeCfgId(stdIds);
        // queryApplyRangeCfgId returns a mutable map here, since stdIds is non-empty, so only the
        // size check can take effect.
        if (rangeMap == null || rangeMap.size() == 0) {
            return Collections.emptyMap();
        }
        // The ids of all standards are merged so their configs can be fetched in one call, and
        // duplicate ids collapse in the set.
        final Set<Long> rangConfIdSet = new HashSet<>(16);
        rangeMap.values().stream().forEach(rangConfIdSet::addAll);
        final Map<Long, ContrastPropConfigEntity> rangContrastConfigMap =
                ContrastConfigHelper.getContrastConfigMap(rangConfIdSet);
        for (final Map.Entry<Long, List<Long>> rangeEntry : rangeMap.entrySet()) {
            final Long stdId = rangeEntry.getKey();
            final List<Long> cfgIds = rangeEntry.getValue();
            // Ids missing from the fetched config map are filtered out, so a list can be shorter
            // than its config-id list or empty.
            resultMap.put(stdId, cfgIds.stream().map(rangContrastConfigMap::get).filter(Objects::nonNull)
                    .collect(Collectors.toList()));
        }
        return resultMap;
    }

    /**
     * 查询职级或者岗位体系id集合
     *
     * @param basedEntityName 实体标识
     */
    public static Set<Long> queryGradeOrLevelIds(String basedEntityName) {
        // The entity name picks the table that the data service queries, and only the id field is
        // loaded.
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(basedEntityName);
        QFilter enableQfilter = new QFilter("enable", "=", "1");
        QFilter statusQfilter = new QFilter("status", "=", "C");
        QFilter curQfilter = new QFilter("iscurrentversion", "=", "1");
        // The three filters are combined with AND: enable "1", status "C" and iscurrentversion
        // "1".
        DynamicObject[] objects = serviceHelper.query("id", new QFilter[]{enableQfilter, statusQfilter, curQfilter});
        // Collecting to a set removes duplicate ids, and no matching rows give an empty set.
        return Arrays.stream(objects).map(o -> o.getLong("id")).collect(Collectors.toSet());
    }

}
