/*
 * Groups, filters, completes and sorts salary standard data rows, each identified by an item, a
 * grade and a rank identity, and turns them into maps from grid field keys to amounts. Most
 * methods are static transformations of a list the caller passes in. copyVarItemDataToOtherRank,
 * removeErrorData and the two sort methods instead change that list or its rows in place. The
 * basic groupers (groupByGrade, groupByItem, groupByRank, groupByGradeAndRank) feed the nested
 * groupers and the copy and completion routines. queryStdDataEntities is the one database path: it
 * reads stored rows and hands each one to the shared domain service to parse into entities.
 */
package kd.swc.hcdm.business.salarystandard;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankKey;
import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.swc.hcdm.business.HCDMDbHelper;
import kd.swc.hcdm.business.stdapplication.domain.stdtab.service.SalaryStdDomainService;
import kd.swc.hcdm.common.entity.salarystandard.DynamicFieldIdGenerationParamForGroup;
import kd.swc.hcdm.common.entity.salarystandard.DynamicFieldIdGenerationParamForTabular;
import kd.swc.hcdm.common.entity.salarystandard.SalaryStdDataEntityKey;
import kd.swc.hcdm.common.enums.SalaryStdGridFieldSeqEnum;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

/**
 * Has only static members and holds no state per call, so every method depends only on its
 * arguments, apart from the shared service below.
 */
public class SalaryStdDataHelper {
    /**
     * Obtained once, when the class loads, and shared by all callers; only queryStdDataEntities
     * uses it, to parse stored data text into entities.
     */
    private static SalaryStdDomainService service =
        DomainFactory.getInstance(SalaryStdDomainService.class);

    /**
     * Rows whose grade or rank is missing from the lookup maps are dropped rather than given a
     * partial key, so every key in the result has both a grade entity and a rank entity; within
     * each key, rows keep their input order.
     */
    public static Map<GradeRankKey, List<SalaryStdDataEntity>>
        groupByGradeRankKey(List<SalaryStdDataEntity> datas,
            Map<Long, SalaryGradeEntity> gradeEntityMap, Map<Long, SalaryRankEntity> rankEntityMap) {
        Map<GradeRankKey, List<SalaryStdDataEntity>> resultMap = new HashMap<>(16);

        for (SalaryStdDataEntity data : datas) {
            // A zero identity is skipped before the map lookups; such a row never reaches the
            // result, even if a map happens to hold a zero key.
            if (data.getGradeIdentity() == 0L || data.getRankIdentity() == 0L) {
                continue;
            }
            SalaryGradeEntity gradeEntity = gradeEntityMap.get(data.getGradeIdentity());
            SalaryRankEntity rankEntity = rankEntityMap.get(data.getRankIdentity());
            if (Objects.isNull(gradeEntity) || Objects.isNull(rankEntity)) {
                continue;
            }
            GradeRankKey key = new GradeRankKey(gradeEntity, rankEntity);
            // computeIfAbsent creates the bucket on the first row for a key; later rows with an
            // equal GradeRankKey append to the same list.
            List<SalaryStdDataEntity> stdDataEntities =
                resultMap.computeIfAbsent(key, obj -> new ArrayList<>(10));
            stdDataEntities.add(data);
        }
        return resultMap;
    }

    /**
     * Flattens each grade/rank group into one map of field key to amount; each key is built from
     * the item identity and one of four sequence codes (count, min, middle, max), so different
     * items never collide within a group.
     */
    public static Map<GradeRankKey, Map<String, BigDecimal>>
        groupDataForTabularFieldKey(Map<GradeRankKey, List<SalaryStdDataEntity>> gradeRankDataMap) {
        Map<GradeRankKey, Map<String, BigDecimal>> dataMap =
            Maps.newHashMapWithExpectedSize(gradeRankDataMap.size());
        for (Entry<GradeRankKey, List<SalaryStdDataEntity>> entry : gradeRankDataMap.entrySet()) {
            GradeRankKey gradeRankKey = entry.getKey();
            Map<String, BigDecimal> tempMap = new HashMap<>();
            // A key whose value is null still gets an entry, with an empty map, so callers can
            // rely on every input key being present in the result.
            List<SalaryStdDataEntity> salaryStdDataEntities = gradeRankDataMap.get(gradeRankKey);
            if (Objects.isNull(salaryStdDataEntities)) {
                dataMap.put(gradeRankKey, tempMap);
                continue;
            }
            String prefix = "dgdf";
            for (SalaryStdDataEntity stdDataEntity : salaryStdDataEntities) {
                String salaryCountKey =
                    new DynamicFieldIdGenerationParamForTabular(prefix,
                        stdDataEntity.getItemIdentity(), SalaryStdGridFieldSeqEnum.SALARY_COUNT_SEQ.getCode())
                            .generateDataMatchedKey();
                String minKey =
                    new DynamicFieldIdGenerationParamForTabular(prefix, stdDataEntity.getItemIdentity(),
                        SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()).generateDataMatchedKey();
                String middleKey =
                    new DynamicFieldIdGenerationParamForTabular(prefix, stdDataEntity.getItemIdentity(),
                        SalaryStdGridFieldSeqEnum.MIDDLE_SEQ.getCode()).generateDataMatchedKey();
                String maxKey =
                    new DynamicFieldIdGenerationParamForTabular(prefix, stdDataEntity.getItemIdentity(),
                        SalaryStdGridFieldSeqEnum.MAX_SEQ.getCode()).generateDataMatchedKey();

                // Null amounts are left out, so a missing key means "no value", never zero; if two
                // rows share an item identity, the later row's non-null values replace the earlier
                // ones.
                if (stdDataEntity.getSalaryCount() != null) {
                    tempMap.put(salaryCountKey, stdDataEntity.getSalaryCount());
                }
                if (stdDataEntity.getMin() != null) {
                    tempMap.put(minKey, stdDataEntity.getMin());
                }
                if (stdDataEntity.getMiddle() != null) {
                    tempMap.put(middleKey, stdDataEntity.getMiddle());
                }
                if (stdDataEntity.getMax() != null) {
                    tempMap.put(maxKey, stdDataEntity.getMax());
                }
            }
            dataMap.put(gradeRankKey, tempMap);
        }
        return dataMap;
    }

    /**
     * Same flattening as the tabular variant, but keyed by grade, and the field key also includes
     * the rank identity, so every rank of a grade sits side by side in one map.
     */
    public static Map<Long, Map<String, BigDecimal>>
        groupDataForGroupItemFieldKey(Map<Long, List<SalaryStdDataEntity>> gradeDataMap,
            List<SalaryGradeEntity> gradeEntities) {
        Map<Long, Map<String, BigDecimal>> dataMap =
            Maps.newHashMapWithExpectedSize(gradeEntities.size());
        // Iterates the supplied grade list rather than the data map, so every listed grade gets an
        // entry (empty when it has no data) and data for unlisted grades is ignored.
        for (SalaryGradeEntity gradeEntity : gradeEntities) {
            Map<String, BigDecimal> tempMap = new HashMap<>();
            List<SalaryStdDataEntity> salaryStdDataEntities =
                gradeDataMap.get(gradeEntity.getGradeIdentity());
            if (Objects.isNull(salaryStdDataEntities)) {
                dataMap.put(gradeEntity.getGradeIdentity(), tempMap);
                continue;
            }
            String prefix = "dgdf";
            for (SalaryStdDataEntity stdDataEntity : salaryStdDataEntities) {
                String salaryCountKey =
                    new DynamicFieldIdGenerationParamForGroup(prefix, stdDataEntity.getItemIdentity(),
                        stdDataEntity.getRankIdentity(), SalaryStdGridFieldSeqEnum.SALARY_COUNT_SEQ.getCode())
                            .generateDataMatchedKey();
                String minKey = new DynamicFieldIdGenerationParamForGroup(prefix, stdDataEntity.getItemIdentity(),
                    stdDataEntity.getRankIdentity(), SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode())
                        .generateDataMatchedKey();
                String middleKey =
                    new DynamicFieldIdGenerationParamForGroup(prefix, stdDataEntity.getItemIdentity(),
                        stdDataEntity.getRankIdentity(), SalaryStdGridFieldSeqEnum.MIDDLE_SEQ.getCode())
                            .generateDataMatchedKey();
                String maxKey = new DynamicFieldIdGenerationParamForGroup(prefix, stdDataEntity.getItemIdentity(),
                    stdDataEntity.getRankIdentity(), SalaryStdGridFieldSeqEnum.MAX_SEQ.getCode())
                        .generateDataMatchedKey();

                if (stdDataEntity.getSalaryCount() != null) {
                    tempMap.put(salaryCountKey, stdDataEntity.getSalaryCount());
                }
                if (stdDataEntity.getMin() != null) {
                    tempMap.put(minKey, stdDataEntity.getMin());
                }
                if (stdDataEntity.getMiddle() != null) {
                    tempMap.put(middleKey, stdDataEntity.getMiddle());
                }
                if (stdDataEntity.getMax() != null) {
                    tempMap.put(maxKey, stdDataEntity.getMax());
                }
            }
            dataMap.put(gradeEntity.getGradeIdentity(), tempMap);
        }
        return dataMap;
    }

    /**
     * 根据职等分组
     */
    public static Map<Long, List<SalaryStdDataEntity>>
        groupByGrade(List<SalaryStdDataEntity> data) {
        // The LinkedHashMap keeps grades in the order they first appear in the input, which
        // groupByGradeItem and the nested variants rely on for output order.
        return data.stream()
            .collect(Collectors.groupingBy(SalaryStdDataEntity::getGradeIdentity, LinkedHashMap::new,
                Collectors.toList()));
    }

    @SuppressWarnings("squid:S3740")
    public static Map<Long, Map<Long, List<SalaryStdDataEntity>>>
        groupByGradeItem(List<SalaryStdDataEntity> stdDataList) {
        // An empty or null list short-circuits to a fresh empty map, so the input is never
        // streamed.
        if (CollectionUtils.isEmpty(stdDataList)) {
            return Maps.newHashMap();
        }
        Map<Long, List<SalaryStdDataEntity>> gradeMap = groupByGrade(stdDataList);
        Map<Long, Map<Long, List<SalaryStdDataEntity>>> result =
            new LinkedHashMap<>(gradeMap.size());
        for (Entry<Long, List<SalaryStdDataEntity>> entry : gradeMap.entrySet()) {
            Long key = entry.getKey();
            List<SalaryStdDataEntity> value = entry.getValue();
            Map<Long, List<SalaryStdDataEntity>> tempMap = SalaryStdDataHelper.groupByItem(value);
            result.put(key, tempMap);
        }
        return result;
    }

    @SuppressWarnings("squid:S3740")
    public static Map<Long, Map<Long, List<SalaryStdDataEntity>>>
        groupByItemGrade(List<SalaryStdDataEntity> stdDataList) {
        if (CollectionUtils.isEmpty(stdDataList)) {
            return Maps.newHashMap();
        }
        Map<Long, List<SalaryStdDataEntity>> itemMap = groupByItem(stdDataList);
        Map<Long, Map<Long, List<SalaryStdDataEntity>>> result =
            new LinkedHashMap<>(itemMap.size());
        for (Entry<Long, List<SalaryStdDataEntity>> entry : itemMap.entrySet()) {
            Long key = entry.getKey();
            List<SalaryStdDataEntity> value = entry.getValue();
            Map<Long, List<SalaryStdDataEntity>> tempMap = SalaryStdDataHelper.groupByGrade(value);
            result.put(key, tempMap);
        }
        return result;
    }

    /**
     * 按职等、职级 分组二级分组 入参 ：标准数据列表 出参 ：三级Map，一级Key为gradeIdentity，二级Key为itemIdentity，三级Key为rankIdentity
     */
    public static Map<Long, Map<Long, Map<Long, SalaryStdDataEntity>>>
        groupByGradeItemRank(List<SalaryStdDataEntity> stdDataList) {
        // Builds on groupByGradeItem, so an empty or null input gives an empty result and grades
        // keep first-seen order.
        Map<Long, Map<Long, List<SalaryStdDataEntity>>> gradeItemDataMap =
            groupByGradeItem(stdDataList);
        Map<Long, Map<Long, Map<Long, SalaryStdDataEntity>>> result = Maps.newLinkedHashMap();
        for (Entry<Long, Map<Long, List<SalaryStdDataEntity>>> entry : gradeItemDataMap.entrySet()) {
            Long gradeId = entry.getKey();

            Map<Long, List<SalaryStdDataEntity>> curGradeItemDataMap = entry.getValue();

            Map<Long, Map<Long, SalaryStdDataEntity>> resultItemMap =
                result.computeIfAbsent(gradeId, k1 -> Maps.newHashMap());
            for (Entry<Long, List<SalaryStdDataEntity>> subEntry : curGradeItemDataMap.entrySet()) {
                Long itemId = subEntry.getKey();
                List<SalaryStdDataEntity> rankDatas = subEntry.getValue();
                Map<Long, SalaryStdDataEntity> resultRankMap =
                    resultItemMap.computeIfAbsent(itemId, k1 -> Maps.newHashMap());

                for (SalaryStdDataEntity rankData : rankDatas) {
                    // Each rank keeps a single row; if two rows share grade, item and rank, the
                    // later one wins. For example, two rows for grade 1, item 5, rank 9 leave only
                    // the second under [1][5][9].
                    resultRankMap.put(rankData.getRankIdentity(), rankData);
                }
                resultItemMap.put(itemId, resultRankMap);
            }
            result.put(gradeId, resultItemMap);
        }
        return result;
    }

    /**
     * 从标准表数据中获取指定方案工资项下的所有数据
     *
     * @param itemIdentities
     * @param stdDataEntities
     * @return
     */
    public static List<SalaryStdDataEntity> getByItemIds(Collection<Long> itemIdentities,
        List<SalaryStdDataEntity> stdDataEntities) {
        // Keeps input order. With an empty id collection, nothing matches and the result is empty.
        return stdDataEntities.stream()
            .filter(entity -> itemIdentities.contains(entity.getItemIdentity()))
            .collect(Collectors.toList());
    }

    /**
     * 从标准表数据中获取指定方案职级下的所有数据
     *
     * @param rankIdentities
     * @param stdDataEntities
     * @return
     */
    public static List<SalaryStdDataEntity> getByRankIds(Collection<Long> rankIdentities,
        List<SalaryStdDataEntity> stdDataEntities) {
        return stdDataEntities.stream()
            .filter(entity -> rankIdentities.contains(entity.getRankIdentity()))
            .collect(Collectors.toList());
    }

    /***
     * 根据职等和职级 对工资表数据进行二级分组 第一级分组：职等 第二级分组：职级
     * 
     * @param itemStdDataEntities
     * @return
     */
    public static Map<Long, Map<Long, List<SalaryStdDataEntity>>>
        groupByGradeAndRank(List<SalaryStdDataEntity> itemStdDataEntities) {
        // Neither level asks for a particular map type, so callers must look grades and ranks up
        // by key and not rely on iteration order.
        Map<Long, List<SalaryStdDataEntity>> gradeMap = itemStdDataEntities.stream()
            .collect(Collectors.groupingBy(SalaryStdDataEntity::getGradeIdentity));
        Map<Long, Map<Long, List<SalaryStdDataEntity>>> resultMap =
            Maps.newHashMapWithExpectedSize(gradeMap.size());
        for (Entry<Long, List<SalaryStdDataEntity>> entry : gradeMap.entrySet()) {
            Map<Long, List<SalaryStdDataEntity>> tempRankMap =
                entry.getValue().stream().collect(Collectors.groupingBy(SalaryStdDataEntity::getRankIdentity));
            resultMap.put(entry.getKey(), tempRankMap);
        }
        return resultMap;
    }

    /**
     * 将可变工资项的数据复制到其他职级上
     *
     * @param stdDataEntities
     * @param varItemIds
     * @param gradeEntities
     * @param rankEntities
     */
    public static void copyVarItemDataToOtherRank(List<SalaryStdDataEntity> stdDataEntities,
        List<Long> varItemIds, List<SalaryGradeEntity> gradeEntities, List<SalaryRankEntity> rankEntities) {
        // Changes rows in place and returns nothing: for each variable item, the min of the first
        // row at the minimum standard rank is copied onto the first row of every other rank in the
        // same grade. Count, middle and max are left untouched.
        for (Long varItemId : varItemIds) {
            List<SalaryStdDataEntity> fixedSsData =
                SalaryStdDataHelper.getByItemIds(Collections.singleton(varItemId), stdDataEntities);
            Map<Long, Map<Long, List<SalaryStdDataEntity>>> fixedSsDataMap =
                SalaryStdDataHelper.groupByGradeAndRank(fixedSsData);

            // When no minimum standard rank is found, the whole method returns at once, so later
            // items in varItemIds are not processed either.
            SalaryRankEntity minStandardRank = GradeRankHelper.getMinStandardRank(rankEntities);
            if (null == minStandardRank) {
                return;
            }
            for (SalaryGradeEntity gradeEntity : gradeEntities) {
                Map<Long, List<SalaryStdDataEntity>> fixedSsDataOfCurrGrade =
                    fixedSsDataMap.get(gradeEntity.getGradeIdentity());
                // A grade is skipped when it has no data for this item or nothing at the minimum
                // standard rank, since there is then no source value to copy.
                if (MapUtils.isEmpty(fixedSsDataOfCurrGrade)
                    || CollectionUtils.isEmpty(fixedSsDataOfCurrGrade.get(minStandardRank.getRankIdentity()))) {
                    continue;
                }

                // 获取当前职等下最小标准职级的标准数据
                SalaryStdDataEntity targetRankData =
                    fixedSsDataOfCurrGrade.get(minStandardRank.getRankIdentity()).get(0);

                for (SalaryRankEntity rankEntity : rankEntities) {
                    // The source rank itself is skipped so its own row is not overwritten. Ranks
                    // with no row in this grade are skipped too; no row is created for them.
                    if (rankEntity.getRankIdentity().equals(minStandardRank.getRankIdentity())) {
                        continue;
                    }
                    List<SalaryStdDataEntity> tempOtherRankDatas =
                        fixedSsDataOfCurrGrade.get(rankEntity.getRankIdentity());
                    if (CollectionUtils.isNotEmpty(tempOtherRankDatas)) {
                        SalaryStdDataEntity temp = tempOtherRankDatas.get(0);
                        // For example, if grade G holds rows for ranks R1 (the minimum standard
                        // rank, min 3000), R2 and R3 under the item, then R2's and R3's min both
                        // become 3000.
                        temp.setMin(targetRankData.getMin());
                    }
                }
            }
        }
    }

    /**
     * 将不使用职级的工资项数据复制到各职级上
     *
     * @param stdDataEntities
     * @param gradeEntities
     * @param rankEntities
     * @param itemEntities
     * @return
     */
    public static List<SalaryStdDataEntity> copyNotUseRankItemDataToOtherRank(
        List<SalaryStdDataEntity> stdDataEntities, List<SalaryGradeEntity> gradeEntities,
        List<SalaryRankEntity> rankEntities, List<SalaryStdItemEntity> itemEntities) {
        // Unlike the variable-item copy, nothing in the input is changed: new rows are built and
        // returned, and an empty result means there was nothing to copy.
        Set<Long> itemIds = SalaryStdItemHelper.getNotUseRankSalaryItemIds(itemEntities);
        List<SalaryStdDataEntity> resultList = Lists.newArrayList();
        if (CollectionUtils.isEmpty(itemIds)) {
            return resultList;
        }
        List<SalaryStdDataEntity> notUseRankItemList = SalaryStdDataHelper.getByItemIds(itemIds, stdDataEntities);
        Map<Long, List<SalaryStdDataEntity>> notUseRankItemGroupData =
            SalaryStdDataHelper.groupByItem(notUseRankItemList);

        // This can be null when no rank qualifies, and every grade is then skipped.
        SalaryRankEntity minStandardRank = GradeRankHelper.getMinStandardRank(rankEntities);

        for (Entry<Long, List<SalaryStdDataEntity>> entry : notUseRankItemGroupData.entrySet()) {
            List<SalaryStdDataEntity> tempItemData = entry.getValue();
            Map<Long, Map<Long, List<SalaryStdDataEntity>>> tempItemDataByGradeRank =
                SalaryStdDataHelper.groupByGradeAndRank(tempItemData);

            // For each item and grade, the rows at the minimum standard rank are the source and
            // get copied once per rank; grades with no data for the item are skipped.
            for (SalaryGradeEntity gradeEntity : gradeEntities) {
                Map<Long, List<SalaryStdDataEntity>> rankDatas =
                    tempItemDataByGradeRank.get(gradeEntity.getGradeIdentity());
                if (MapUtils.isEmpty(rankDatas) || null == minStandardRank) {
                    continue;
                }
                // Null when this grade has no row at the minimum standard rank, and the grade is
                // then skipped.
                List<SalaryStdDataEntity> targetRankData =
                    rankDatas.get(minStandardRank.getRankIdentity());
                if (CollectionUtils.isEmpty(targetRankData)) {
                    continue;
                }
                // The loop does not skip the minimum standard rank, so the result also holds a
                // copy for that rank. For example, one source row in each of 2 grades with 3 ranks
                // yields 6 new rows.
                for (SalaryRankEntity rankEntity : rankEntities) {
                    resultList.addAll(SalaryStdDataHelper.copyDataWithNewRank(targetRankData, rankEntity));
                }
            }
        }
        return resultList;
    }

    public static Map<Long, List<SalaryStdDataEntity>> groupByItem(List<SalaryStdDataEntity> stdDataEntities) {
        // Item buckets keep input order within each bucket; the map type is whatever groupingBy
        // picks by default.
        return stdDataEntities.stream()
            .collect(Collectors.groupingBy(SalaryStdDataEntity::getItemIdentity));
    }

    public static Map<Long, List<SalaryStdDataEntity>> groupByRank(List<SalaryStdDataEntity> stdDataEntities) {
        // Same as groupByItem but keyed by rank identity; completeStdData uses it to find which
        // ranks a grade already has.
        return stdDataEntities.stream()
            .collect(Collectors.groupingBy(SalaryStdDataEntity::getRankIdentity));
    }

    /**
     * 数据copy到其他职级上
     *
     * @param targetRankData
     * @param rankEntity
     * @return
     */
    private static List<SalaryStdDataEntity> copyDataWithNewRank(List<SalaryStdDataEntity> targetRankData,
        SalaryRankEntity rankEntity) {
        // Each source row is copied property by property through BeanUtils into a fresh entity,
        // and only the rank identity is replaced, so the sources are never changed.
        List<SalaryStdDataEntity> result = Lists.newArrayListWithExpectedSize(targetRankData.size());
        for (SalaryStdDataEntity entity : targetRankData) {
            SalaryStdDataEntity newEntity = new SalaryStdDataEntity();
            try {
                BeanUtils.copyProperties(newEntity, entity);
                newEntity.setRankIdentity(rankEntity.getRankIdentity());
            } catch (Exception e) {
                // ignore
            }
            result.add(newEntity);
        }
        return result;
    }

    /**
     *
     * 生成初始化标准数据 仅初始化itemIdentity、gradeIdentity、rankIdentity，其他字段值需要业务代码去赋值
     *
     * @param itemIdentities
     * @param gradeEntities
     * @param rankEntities
     * @return
     */
    public static List<SalaryStdDataEntity> createInitStdData(List<Long> itemIdentities,
        List<SalaryGradeEntity> gradeEntities,
        List<SalaryRankEntity> rankEntities) {
        // Produces the full cartesian product in item, then grade, then rank order; for example, 2
        // items, 3 grades and 4 ranks give 24 rows. If any list is empty, the result is empty.
        List<SalaryStdDataEntity> result = new ArrayList<>();
        for (Long itemId : itemIdentities) {
            for (SalaryGradeEntity grade : gradeEntities) {
                for (SalaryRankEntity rank : rankEntities) {
                    SalaryStdDataEntity stdData = new SalaryStdDataEntity(itemId,
                        grade.getGradeIdentity(), rank.getRankIdentity());
                    // 人数/最小值/中间值/最大值 初始化为空
                    stdData.setSalaryCount(null);
                    stdData.setMin(null);
                    stdData.setMiddle(null);
                    stdData.setMax(null);
                    result.add(stdData);
                }
            }
        }
        return result;
    }

    /**
     *
     * 补齐工资项、职等、职级金额数据，返回缺失的数据
     *
     * @param itemIds
     * @param gradeEntities
     * @param rankEntities
     * @param stdDataEntities
     */
    public static List<SalaryStdDataEntity> completeStdData(List<Long> itemIds,
        List<SalaryGradeEntity> gradeEntities,
        List<SalaryRankEntity> rankEntities, List<SalaryStdDataEntity> stdDataEntities) {
        // With no existing data, every combination is missing, so the whole grid is created at
        // once.
        if (CollectionUtils.isEmpty(stdDataEntities)) {
            return SalaryStdDataHelper.createInitStdData(itemIds, gradeEntities, rankEntities);
        }
        List<SalaryStdDataEntity> result = new ArrayList<>();

        // Returns only the newly created rows and does not add them to stdDataEntities. For
        // example, items [1,2], 2 grades and 3 ranks, with item 2 absent, yields the 6 rows of
        // item 2 plus any gaps in item 1.
        for (Long itemId : itemIds) {
            Map<Long, List<SalaryStdDataEntity>> itemDataMap = groupByItem(stdDataEntities);
            List<SalaryStdDataEntity> curItemData = itemDataMap.get(itemId);
            if (CollectionUtils.isEmpty(curItemData)) {
                curItemData =
                    SalaryStdDataHelper.createInitStdData(Collections.singletonList(itemId), gradeEntities,
                        rankEntities);
                // After a missing item is filled in, curItemData holds the new rows, so the grade
                // and rank checks below find every combination present and add nothing twice.
                result.addAll(curItemData);
            }
            Map<Long, List<SalaryStdDataEntity>> gradeDataMap = SalaryStdDataHelper.groupByGrade(curItemData);
            for (SalaryGradeEntity gradeEntity : gradeEntities) {
                List<SalaryStdDataEntity> curGradeData =
                    gradeDataMap.get(gradeEntity.getGradeIdentity());
                // A grade with no rows for this item gets all of its ranks at once; otherwise only
                // the ranks it lacks are created, one by one.
                if (CollectionUtils.isEmpty(curGradeData)) {
                    curGradeData =
                        SalaryStdDataHelper.createInitStdData(Collections.singletonList(itemId),
                            Collections.singletonList(gradeEntity), rankEntities);
                    result.addAll(curGradeData);
                } else {
                    Map<Long, List<SalaryStdDataEntity>> curRankDataMap = groupByRank(curGradeData);
                    for (SalaryRankEntity rankEntity : rankEntities) {
                        if (!curRankDataMap.containsKey(rankEntity.getRankIdentity())) {
                            result.addAll(SalaryStdDataHelper.createInitStdData(Collections.singletonList(itemId),
                                Collections.singletonList(gradeEntity),
                                Collections.singletonList(rankEntity)));
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 标准数据排序 按职级序号排序
     */
    public static void sortByRankIndex(List<SalaryStdDataEntity> datalist, Map<Long, SalaryRankEntity> rankMap) {
        // Sorts in place using a comparator built from the rank map; an empty or null list is left
        // alone.
        if (CollectionUtils.isEmpty(datalist)) {
            return;
        }
        datalist.sort(new SalaryStandardComparator.StdDataComparatorWithRankIdx(rankMap));
    }

    public static void sortByGradeIndex(List<SalaryStdDataEntity> datalist, Map<Long, SalaryGradeEntity> gradeMap) {
        if (CollectionUtils.isEmpty(datalist)) {
            return;
        }
        // Same as sortByRankIndex, but orders by the grade entries of gradeMap.
        datalist.sort(new SalaryStandardComparator.StdDataComparatorWithGradeIdx(gradeMap));
    }

    /**
     * 用SalaryStdDataEntityKey标识分组
     */
    public static Map<SalaryStdDataEntityKey, SalaryStdDataEntity> groupBySalaryStdDataEntityKey(
        List<SalaryStdDataEntity> stdDatas) {
        // One row per key: if rows share item, grade and rank (under the key's equality), the last
        // one put replaces the earlier ones.
        Map<SalaryStdDataEntityKey, SalaryStdDataEntity> dataValueMap = new HashMap<>(stdDatas.size());
        for (SalaryStdDataEntity data : stdDatas) {
            dataValueMap.put(new SalaryStdDataEntityKey(data.getItemIdentity(),
                data.getGradeIdentity(), data.getRankIdentity()), data);
        }
        return dataValueMap;
    }

    public static List<SalaryStdDataEntity> filterByItem(List<SalaryStdDataEntity> stdDataEntities,
        List<SalaryStdItemEntity> stdItemEntities) {
        // Keeps only rows whose item identity is among the items of the given item entities; the
        // input list is not changed.
        List<Long> allSalaryItemIds =
            SalaryStdItemHelper.getAllItemIdentities(stdItemEntities);
        return stdDataEntities.stream()
            .filter(entity -> allSalaryItemIds.contains(entity.getItemIdentity()))
            .collect(Collectors.toList());
    }

    /**
     * 获取标准数据
     *
     * @param stdVids 工资标准表ID
     */
    public static Map<Long, List<SalaryStdDataEntity>>
        queryStdDataEntities(Set<Long> stdVids) {
        // An empty or null id set returns an immutable empty map without touching the database.
        if (CollectionUtils.isEmpty(stdVids)) {
            return Collections.emptyMap();
        }
        // One placeholder is generated for each id. Because the join is LEFT, a data row with no
        // matching standard row still comes back, with a null sequence-map string.
        String stdDataEntSql =
            "SELECT A.FID,A.FSALARYSTDITEMID,A.FDATA,B.FGRADERANKSEQMAP FROM T_HCDM_STDSUMDATA A LEFT JOIN T_HCDM_SALARYSTD B ON A.FID = B.FID WHERE A.FID IN "
                + HCDMDbHelper.getFidHolder(stdVids.size());
        DataSet stdDataEntDataSet =
            HCDMDbHelper.queryDataSet(stdDataEntSql, stdVids.toArray());
        Map<Long, List<SalaryStdDataEntity>> map = Maps.newHashMap();
        try {
            while (stdDataEntDataSet.hasNext()) {
                Row next = stdDataEntDataSet.next();
                // Column labels are read in lower case here.
                Long stdVid = next.getLong("fid");
                String gradeRankSeqMapStr = next.getString("fgraderankseqmap");
                Long itemIdentity = next.getLong("fsalarystditemid");
                String stdData = next.getString("fdata");
                List<SalaryStdDataEntity> stdDataEntities =
                    service.parseStdDataToEntity(stdVid, itemIdentity, stdData, gradeRankSeqMapStr);
                // Entities from every row of the same standard id are gathered into one list, in
                // the order the rows are read.
                List<SalaryStdDataEntity> list = map.computeIfAbsent(stdVid, value -> Lists.newArrayList());
                list.addAll(stdDataEntities);
            }
        } finally {
            // The dataset is closed in finally, so it is released even if parsing throws part way
            // through.
            stdDataEntDataSet.close();
        }
        return map;
    }

    /**
     * 移除错误数据 1、工资项不为方案中的工资项 2、职等标准序列不在有效的职等序列中 3、职级不在有效的职级中
     *
     * @param stdDataEntities
     * @param salaryStdItemEntities 方案中的工资项
     * @param gradeEntities 职等标准序列有效的职等
     * @param rankEntities 职级标准序列有效的职级
     */
    public static void removeErrorData(List<SalaryStdDataEntity> stdDataEntities,
        List<SalaryStdItemEntity> salaryStdItemEntities, List<SalaryGradeEntity> gradeEntities,
        List<SalaryRankEntity> rankEntities) {
        // Removes rows in place, so the caller's list must allow removal. An empty or null list
        // returns at once.
        if (CollectionUtils.isEmpty(stdDataEntities)) {
            return;
        }
        Set<Long> itemIds = salaryStdItemEntities.stream()
            .map(SalaryStdItemEntity::getItemIdentity)
            .collect(Collectors.toSet());
        Set<Long> gradeIds = gradeEntities.stream()
            .map(SalaryGradeEntity::getGradeIdentity)
            .collect(Collectors.toSet());
        Set<Long> rankIds = rankEntities.stream()
            .map(SalaryRankEntity::getRankIdentity)
            .collect(Collectors.toSet());
        // A row is removed if any one of its three identities is outside the allowed sets; if,
        // say, the rank list is empty, every row is removed.
        stdDataEntities.removeIf(next -> !itemIds.contains(next.getItemIdentity())
            || !gradeIds.contains(next.getGradeIdentity())
            || !rankIds.contains(next.getRankIdentity()));
    }

    /**
     * 获取一组数据中的中值 withAmount为true时取最小值的中值，否则取人数的中值
     *
     * @param standardRankDataWithOrder
     * @param withAmount
     * @return
     */
    public static BigDecimal
        getMiddleValueByStandardRankData(List<SalaryStdDataEntity> standardRankDataWithOrder,
            boolean withAmount) {
        // Expects a non-empty list already ordered by rank; a list of size zero makes get(-1)
        // throw.
        int rankNum = standardRankDataWithOrder.size();
        SalaryStdDataEntity minEntity = null;
        SalaryStdDataEntity maxEntity = null;
        // For an even size the two middle rows are averaged; for example, size 4 uses indices 1
        // and 2. For an odd size, say 3, index 1 is averaged with itself.
        if (rankNum % 2 == 0) {
            minEntity = standardRankDataWithOrder.get(rankNum / 2 - 1);
            maxEntity = standardRankDataWithOrder.get(rankNum / 2);
        } else {
            SalaryStdDataEntity mid = standardRankDataWithOrder.get(rankNum / 2);
            minEntity = mid;
            maxEntity = mid;
        }
        if (withAmount) {
            // 最小值
            if (minEntity.getMin() == null || maxEntity.getMin() == null) {
                return null;
            }
            // The result keeps the larger of the two scales; for example, 100.5 and 201 give scale
            // 1, and the sum 301.5 divided by 2 is 150.75, which rounds half up to 150.8.
            int scale = Math.max(minEntity.getMin().scale(), maxEntity.getMin().scale());
            return minEntity.getMin().add(maxEntity.getMin()).divide(BigDecimal.valueOf(2), scale,
                BigDecimal.ROUND_HALF_UP);
        } else {
            // 人数
            if (minEntity.getSalaryCount() == null || maxEntity.getSalaryCount() == null) {
                return null;
            }
            int scale = Math.max(minEntity.getSalaryCount().scale(), maxEntity.getSalaryCount().scale());
            return minEntity.getSalaryCount().add(maxEntity.getSalaryCount()).divide(BigDecimal.valueOf(2),
                scale, BigDecimal.ROUND_HALF_UP);
        }
    }

    /**
     * 根据职级 过滤一级分组之后的数据。并按照传入职级排序
     * 
     * @param stdDataOfOneGrade 一级分组之后的数据
     * @param rankIdentitys
     * @return
     */
    public static List<SalaryStdDataEntity> fetchDataWithRankId(List<SalaryStdDataEntity> stdDataOfOneGrade,
        List<Long> rankIdentitys) {
        // With no rank ids there is nothing to match, so an empty list is returned at once.
        if (CollectionUtils.isEmpty(rankIdentitys)) {
            return Collections.emptyList();
        }
        // Rows whose rank is not listed are dropped; the rest are ordered by the rank's position
        // in rankIdentitys. For example, with [30, 10], rank-30 rows come before rank-10 rows, and
        // rows of the same rank keep their input order.
        return stdDataOfOneGrade.stream()
            .filter(o -> rankIdentitys.contains(o.getRankIdentity()))
            .sorted(Comparator.comparingInt(o -> rankIdentitys.indexOf(o.getRankIdentity())))
            .collect(Collectors.toList());
    }
}
