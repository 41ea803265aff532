/*
 * Static query and grouping helpers for salary standard schemes (hcdm_stdscm), coefficients and
 * salary standards. Each query method builds a QFilter, runs it through SWCDataServiceHelper and
 * returns raw DynamicObjects, arrays or maps. The grouping methods then key these results by the
 * string value of a reference field such as boid or coefficienttab. The pieces fit together:
 * queryCoefHisInfoByIds output can go to groupByBo, and getEnabledCoeffHisData can then narrow it
 * using ids from queryCoefByTabId via getCoefIds. The class holds no state apart from its logger,
 * so the methods can be called in any order.
 */
package kd.swc.hcdm.business.salarystandardscm;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.history.model.SWCHisBaseConstants;
import kd.swc.hsbp.common.util.SWCListUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;

import org.apache.commons.collections.CollectionUtils;

/**
 * Every member is static, so callers use the class directly rather than an instance.
 */
public class SalaryStandardScmHelper {

    /**
     * Shared logger that the query methods use to record their input ids and any caught failure.
     */
    private static Log logger = LogFactory.getLog(SalaryStandardScmHelper.class);

    public SalaryStandardScmHelper() {
    }

    /**
     * 时间交叉判断
     *
     * @param bsed 生效日期
     * @param bsled 失效日期
     * @param dataBsed 数据生效日期
     * @param dataBsled 数据失效日期
     * @return true-不交叉
     */
    public static boolean checkDateCovered(Date bsed, Date bsled, Date dataBsed, Date dataBsled) {

        // Returns true only when the two ranges are disjoint. The data range starts strictly after
        // bsled, or it has an end that falls strictly before bsed. A null dataBsled counts as
        // open-ended, so only the first test can make it disjoint. Example: range 1–10 Mar against
        // data 10–20 Mar gives false, because equal boundary days overlap. Data starting 11 Mar
        // gives true. bsled and dataBsed must be non-null, or after() throws.
        return dataBsed.after(bsled) || (dataBsled != null && dataBsled.before(bsed));
    }

    public static Map<String, String> getLastVersionIdNameMap(DynamicObjectCollection coll) {

        // Only rows with datastatus "1" are kept, and each is mapped from its boid string to its
        // name. If two such rows share a boid, the merge function keeps the first one met, so a
        // later row never overwrites it.
        return coll.stream().filter(object -> "1".equals(object.getString("datastatus"))).collect(Collectors.toMap(dy -> dy.getString("boid"), dy -> dy.getString("name"), (oldVal, newVal) -> oldVal));
    }

    /**
     * 按业务对象分组.
     * 同一业务对象的历史数据在一组
     *
     * @param coll 历史数据的集合
     * @return map<boid, List < DynamicObject>>
     */
    public static Map<String, List<DynamicObject>> groupByBo(List<DynamicObject> coll) {
        // Keys are the string form of boid, so lookups into the result, for example from
        // getEnabledCoeffHisData, must also use strings. Each list keeps the rows in stream order.
        return coll.stream().collect(Collectors.groupingBy(dy -> dy.getString("boid")));
    }

    public static Map<String, List<DynamicObject>> groupByBo(DynamicObjectCollection coll) {
        // Same grouping as the List overload, for a DynamicObjectCollection such as the one
        // returned by queryCoefHisInfoByIds.
        return coll.stream().collect(Collectors.groupingBy(dy -> dy.getString("boid")));
    }

    public static Map<String, List<DynamicObject>> groupByCoeffTabId(DynamicObjectCollection coll) {
        // Groups coefficient rows by the string value of their coefficienttab field.
        // queryCoefHisInfoByIds selects that field, so its output can be passed straight in.
        return coll.stream().collect(Collectors.groupingBy(dy -> dy.getString("coefficienttab")));
    }

    /**
     * 通过主业务对象Id查询所有的版本数据和对应版本的时间
     *
     * @param coefIds
     * @return DynamicObjectCollection
     */
    public static DynamicObjectCollection queryCoefHisInfoByIds(Collection<Long> coefIds) {
        // Reads the coefficient history rows of the given business objects. The query is limited
        // to valid data statuses, and BaseDataHisHelper adds its history-version condition to the
        // same filter. Both conditions are needed so the result is version history rather than
        // every stored row.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_coefficient");
        QFilter qFilter = new QFilter("boid", "in", coefIds);
        qFilter.and("datastatus", "in", SWCHisBaseConstants.getValidStatus());
        BaseDataHisHelper.addHisVerFilter(qFilter);
        logger.info("SalaryStandardScmHelper.queryCoefHisInfoByIds,coefIds = {}", coefIds);
        // coefficienttab is selected so that callers can also group this result by coefficient
        // table. bsed and bsled give each version's validity range for checkDateCovered.
        return helper.queryOriginalCollection("id,boid,name,bsed,bsled,iscurrentversion,datastatus,coefficienttab", new QFilter[]{qFilter});
    }

    /**
     * 通过薪酬标准Id查询所有的版本数据和对应版本的时间
     *
     * @param ids 薪酬标准主业务对象ID
     * @return 薪酬标准历史集合
     */
    public static DynamicObjectCollection queryDateInStdHisById(Collection<Long> ids) {
        // Same query pattern as queryCoefHisInfoByIds, applied to salary standards. It returns
        // each valid history version with its bsed/bsled range.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_salarystandard");
        QFilter qFilter = new QFilter("boid", "in", ids);
        qFilter.and("datastatus", "in", SWCHisBaseConstants.getValidStatus());
        BaseDataHisHelper.addHisVerFilter(qFilter);
        logger.info("SalaryStandardScmHelper.queryDateInStdHisById,ids = {}", ids);
        return helper.queryOriginalCollection("id,boid,name,bsed,bsled,datastatus", new QFilter[]{qFilter});
    }

    /**
     * 通过系数表Id查询所有的系数
     *
     * @param ids 系数表Id
     * @return 系数
     */
    public static DynamicObjectCollection queryCoefByTabId(Collection<Long> ids) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_coefficient");
        // Only coefficients that belong to the given tables, are enabled ("1") and have status "C"
        // are returned.
        QFilter qFilter = new QFilter("coefficienttab.id", "in", ids);
        qFilter.and("enable", "=", "1");
        qFilter.and("status", "=", "C");
        return helper.queryOriginalCollection("id,name,coefficienttab", new QFilter[]{qFilter});
    }

    /**
     * 获取系数Id集合
     *
     * @param coll
     * @return Set<Long> coefIds
     */
    public static Set<Long> getCoefIds(DynamicObjectCollection coll) {
        // Collecting into a Set means repeated ids in the collection appear only once.
        return coll.stream()
                .map((object) -> object.getLong("id"))
                .collect(Collectors.toSet());
    }

    /**
     * 已启用系数的历史版本
     *
     * @param coefIds
     * @param boMap
     * @return 按业务对象分组， Map<boid, List < DynamicObject>>
     */
    public static Map<String, List<DynamicObject>> getEnabledCoeffHisData(Collection<String> coefIds, Map<String, List<DynamicObject>> boMap) {
        // Keeps only the boMap entries whose key appears in coefIds. Keys are compared as strings,
        // so Long ids must be converted before the call. The lists in the new map are the same
        // list objects held by boMap.
        return boMap.entrySet().stream().filter(entry -> coefIds.contains(entry.getKey()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    /**
     * 根据薪酬标准方案ID集合批次查询方案, 根据薪酬结构过滤
     * 考虑状态与启用状态
     *
     * @param idStcIds
     * @return Map<方案Id, List < DynamicObject>>
     */
    public static Map<Long, List<DynamicObject>> queryStdScmByIds(Map<Long, Set<Long>> idStcIds) {
        // A null argument gives an empty map and no query is run.
        if (null == idStcIds) {
            return Maps.newHashMapWithExpectedSize(16);
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_stdscm");
        // The first query keeps only the requested scheme ids that are enabled and have status
        // "C". It records each one's sourcevid.
        QFilter qFilter = new QFilter("id", "in", idStcIds.keySet());
        qFilter.and("enable", "=", "1");
        qFilter.and("status", "=", "C");
        DynamicObject[] dynamicObjects = helper.query("id,sourcevid", new QFilter[]{qFilter});

        Map<Long, Long> sourceIdMaps = Arrays.stream(dynamicObjects)
                .collect(Collectors.toMap(object -> object.getLong("id"), val -> val.getLong("sourcevid")));

        // The second query is filtered by the keys of sourceIdMaps, which are the scheme ids that
        // passed the first query. It loads their entry rows along with the match settings.
        qFilter = new QFilter("id", "in", sourceIdMaps.keySet());
        qFilter.and("enable", "=", "1");
        qFilter.and("status", "=", "C");
        DynamicObject[] resultDynamicObjects = helper.query("id,entryentity,entryentity.salstructurent,"
                        + "entryentity.salstructurent,entryentity.standarditem,entryentity.salarystandard,"
                        + "entryentity.coefficienttabent,entryentity.excesscontrol,sourcevid,entryentity.ismatchgraderank,entryentity.matchstrategy",
                new QFilter[]{qFilter});

        // Maps each loaded scheme id to its entries whose salary structure is among the ids
        // requested for that scheme. If a scheme's requested set is empty or contains 0, its list
        // is empty. An entry with structure id 0 is always dropped. Example: requesting {5, 7}
        // against entries with structures 5, 8 and 0 keeps only the entry for 5.
        Map<Long, List<DynamicObject>> result = Arrays.stream(resultDynamicObjects)
                .collect(Collectors.toMap(
                        object -> object.getLong("id"),
                        object -> object.getDynamicObjectCollection("entryentity")
                                .stream()
                                .filter(entry -> CollectionUtils.isNotEmpty(idStcIds.get(object.getLong("id")))
                                        && !idStcIds.get(object.getLong("id")).contains(0L)
                                        && entry.getLong("salstructurent.id") != 0L
                                        && idStcIds.get(object.getLong("id")).contains(entry.getLong("salstructurent.id")))
                                .collect(Collectors.toList())));
        return result;
    }

    /**
     * 根据薪酬结构ID集合批次查询方案, 考虑状态与启用状态
     *
     * @param structureIds
     * @return List<DynamicObject>
     */
    public static List<DynamicObject> queryStdScmByStructureIds(Set<Long> structureIds) {
        // A null argument gives an empty list and no query is run.
        if (null == structureIds) {
            return Lists.newArrayListWithExpectedSize(1);
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_stdscm");
        // The filter is on the entry-level structure, so a scheme is matched if any of its entries
        // references one of the ids. Only current, enabled schemes with status "C" are included.
        QFilter qFilter = new QFilter("entryentity.salstructurent.id", "in", structureIds);
        qFilter.and("enable", "=", "1");
        qFilter.and("status", "=", "C");
        qFilter.and("iscurrentversion", "=", Boolean.TRUE);
        DynamicObject[] dynamicObjects = helper.query("id,name", new QFilter[]{qFilter});
        // Arrays.asList returns a fixed-size list backed by the query array, so callers cannot add
        // to it or remove from it.
        return Arrays.asList(dynamicObjects);
    }

    /**
     * 根据薪酬结构ID集合批次查询方案, 考虑状态与启用状态，取最新版本， 按薪酬结构分组
     *
     * @param structureIds
     * @return Map<薪酬结构Id, List < DynamicObject>>
     */
    public static Map<Long, List<DynamicObject>> queryStdScmMapByStructureIds(Set<Long> structureIds) {
        if (null == structureIds) {
            return Maps.newHashMapWithExpectedSize(16);
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_stdscm");
        // Matching is on the entry-level salstructurent, while the grouping below reads the header
        // multi-basedata field salaystructure.
        QFilter qFilter = new QFilter("entryentity.salstructurent.id", "in", structureIds);
        qFilter.and("enable", "=", "1");
        qFilter.and("status", "=", "C");
        qFilter.and("iscurrentversion", "=", Boolean.TRUE);
        DynamicObject[] dynamicObjects = helper.query("id,name,boid,salaystructure,sourcevid,createorg,entryentity,"
                        + "entryentity.salstructurent,entryentity.salstructurent,"
                        + "entryentity.standarditem,entryentity.salarystandard,entryentity.coefficienttabent",
                new QFilter[]{qFilter});
        // The map is sized to the number of requested structures, which is the largest possible
        // number of keys.
        Map<Long, List<DynamicObject>> result = Maps.newHashMapWithExpectedSize(structureIds.size());

        for (DynamicObject dynamicObject : dynamicObjects) {
            // Grouping walks the scheme's salaystructure rows and uses each row's fbasedataid_id
            // as the structure key. A scheme that matched through an entry, but has no listed
            // structure in this field, ends up in no group. A scheme that lists several requested
            // structures appears under each of them.
            MulBasedataDynamicObjectCollection salaryStructures = (MulBasedataDynamicObjectCollection) dynamicObject.get("salaystructure");
            for (DynamicObject salaryStructure : salaryStructures) {
                if (structureIds.contains(salaryStructure.getLong("fbasedataid_id"))) {
                    List<DynamicObject> list = result.computeIfAbsent(salaryStructure.getLong("fbasedataid_id"), key -> new ArrayList<>());
                    list.add(dynamicObject);
                }
            }
        }
        return result;
    }

    /**
     * 根据薪酬结构ID集合批次查询方案, 不考虑状态与启用状态，取最新版本， 按薪酬结构分组
     *
     * @param structureIds
     * @return Map<薪酬结构Id, List < DynamicObject>>
     */
    public static Map<Long, List<DynamicObject>> queryStdScmMapWithNoStatusByStructureIds(Set<Long> structureIds) {
        if (null == structureIds) {
            return Maps.newHashMapWithExpectedSize(16);
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_stdscm");
        // This variant differs from queryStdScmMapByStructureIds only by dropping the enable and
        // status conditions. It still requires iscurrentversion, and it groups in the same way.
        QFilter qFilter = new QFilter("entryentity.salstructurent.id", "in", structureIds);
        qFilter.and("iscurrentversion", "=", Boolean.TRUE);
        DynamicObject[] dynamicObjects = helper.query("id,name,boid,salaystructure,sourcevid,createorg,entryentity,"
                        + "entryentity.salstructurent,entryentity.salstructurent,"
                        + "entryentity.standarditem,entryentity.salarystandard,entryentity.coefficienttabent",
                new QFilter[]{qFilter});
        Map<Long, List<DynamicObject>> result = Maps.newHashMapWithExpectedSize(structureIds.size());

        for (DynamicObject dynamicObject : dynamicObjects) {
            MulBasedataDynamicObjectCollection salaryStructures = (MulBasedataDynamicObjectCollection) dynamicObject.get("salaystructure");
            for (DynamicObject salaryStructure : salaryStructures) {
                if (structureIds.contains(salaryStructure.getLong("fbasedataid_id"))) {
                    List<DynamicObject> list = result.computeIfAbsent(salaryStructure.getLong("fbasedataid_id"), key -> new ArrayList<>());
                    list.add(dynamicObject);
                }
            }
        }
        return result;
    }

    /**
     * 根据薪酬结构ID集合批次查询方案, 不考虑状态与启用状态，取所有版本， 按薪酬结构分组
     *
     * @param structureIds 薪酬结构Id
     * @return Map<薪酬结构Id, List < DynamicObject>>
     */
    public static Map<Long, List<DynamicObject>> queryAllStdScmByStructureIds(Set<Long> structureIds) {
        if (null == structureIds) {
            return Maps.newHashMapWithExpectedSize(16);
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_stdscm");
        QFilter qFilter = new QFilter("entryentity.salstructurent.id", "in", structureIds);
        // No current-version condition is applied, so every version in these four datastatus
        // values is returned. As a result, one business object can appear several times within a
        // structure's list.
        qFilter.and("datastatus", "in", new String[]{"-2", "0", "2", "1"});
        DynamicObject[] dynamicObjects = helper.query("id,name,boid,salaystructure,sourcevid,"
                + "entryentity,entryentity.salstructurent,"
                + "entryentity.salstructurent," + "entryentity.standarditem,"
                + "entryentity.salarystandard,entryentity.coefficienttabent", new QFilter[]{qFilter});
        Map<Long, List<DynamicObject>> result = Maps.newHashMapWithExpectedSize(structureIds.size());

        // The grouping rules are the same as in queryStdScmMapByStructureIds: each scheme is keyed
        // by the requested ids found in its salaystructure rows.
        for (DynamicObject dynamicObject : dynamicObjects) {
            MulBasedataDynamicObjectCollection salaryStructures = (MulBasedataDynamicObjectCollection) dynamicObject.get("salaystructure");
            for (DynamicObject salaryStructure : salaryStructures) {
                if (structureIds.contains(salaryStructure.getLong("fbasedataid_id"))) {
                    List<DynamicObject> list = result.computeIfAbsent(salaryStructure.getLong("fbasedataid_id"), key -> new ArrayList<>());
                    list.add(dynamicObject);
                }
            }
        }
        return result;
    }

    /**
     * 以薪酬标准方案、薪酬结构和标准项主键为key,对应的薪酬标准为value,回写数据
     *
     * @param params stdScmBoId、structureId、standardItemId
     * @return 薪酬标准信息
     */
    public static List<Map<String, Object>> querySalaryStandardByScm(Map<String, Object> params) {
        List<Map<String, Object>> resultList = Lists.newArrayListWithExpectedSize(10);

        // An empty list is returned without querying only when all three parameters are empty. If
        // at least one is present, the query runs.
        if (SWCObjectUtils.isEmpty(params.get("stdScmBoId"))
                && SWCObjectUtils.isEmpty(params.get("structureId")) && SWCObjectUtils.isEmpty(params.get("standardItemId"))) {
            return resultList;
        }
        // The parameter values are cast to Set<Long> without a check. Any failure inside this
        // block is logged by the catch below, and whatever was collected before the failure is
        // returned.
        try {
            Set<Long> stdScmBoId = (Set<Long>) params.get("stdScmBoId");
            Set<Long> structureId = (Set<Long>) params.get("structureId");
            Set<Long> standardItemId = (Set<Long>) params.get("standardItemId");
            SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_stdscm");
            // The scheme is chosen by business object id, limited to the current version with
            // status "C"; no enable condition is applied.
            QFilter qFilter = new QFilter("boid", "in", stdScmBoId);
            qFilter.and("status", "=", "C");
            qFilter.and("iscurrentversion", "=", Boolean.TRUE);
            DynamicObject[] dynamicObjects = helper.query("id,name,entryentity,entryentity.salarystandard,"
                            + "entryentity.salstructurent,entryentity.standarditem,entryentity.ismatchgraderank,entryentity.matchstrategy", new QFilter[]{qFilter});
            if (dynamicObjects != null && dynamicObjects.length > 0) {
                Map<String, Object> salaryStandardListMap = Maps.newHashMapWithExpectedSize(16);
                for (DynamicObject dy : dynamicObjects) {
                    Long stdScmId = dy.getLong("id");
                    DynamicObjectCollection entryEntity = dy.getDynamicObjectCollection("entryentity");
                    if (!SWCListUtils.isEmpty(entryEntity)) {
                        for (DynamicObject entry : entryEntity) {
                            //过滤不相关的薪酬标准集合
                            if (structureId.contains(entry.getLong("salstructurent.id")) && standardItemId.contains(entry.getLong("standarditem.id"))) {
                                // The composite key has the form schemeId_structureId_itemId; for
                                // example, scheme 100, structure 5 and item 9 give "100_5_9".
                                // Because the key starts with the version's own id rather than its
                                // boid, it identifies the current version that was found.
                                String key = String.valueOf(stdScmId).concat("_").concat(entry.getString("salstructurent.id")).concat("_").concat(entry.getString("standarditem.id"));
                                // Each value holds the salary standard's id, name and number plus
                                // the entry's match settings. An entry with the same composite key
                                // replaces an earlier one in salaryStandardListMap.
                                Map<String, Object> salaryStandardMap = Maps.newHashMapWithExpectedSize(16);
                                salaryStandardMap.put("id", entry.getLong("salarystandard.id"));
                                salaryStandardMap.put("name", entry.getString("salarystandard.name"));
                                salaryStandardMap.put("number", entry.getString("salarystandard.number"));
                                salaryStandardMap.put("ismatchgraderank", entry.getString("ismatchgraderank"));
                                salaryStandardMap.put("matchstrategy", entry.getString("matchstrategy"));
                                salaryStandardListMap.put(key, salaryStandardMap);
                                resultList.add(salaryStandardListMap);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The exception is logged rather than rethrown, so callers get a list, possibly empty,
            // instead of an error.
            logger.error("querySalaryStandardByScm...", e);
        }
        return resultList;
    }

}
