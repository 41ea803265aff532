/*
 * Fills in and derives broadband salary-standard data. prevCalculate completes and rebuilds the
 * entry rows, and caches the base entity, item map and rank map that getScale later reads.
 * calculate then walks the standard-item rows grade by grade and item by item. For each pair it
 * sorts the rows by rank index, finds the same item's rows in the grade whose index is one lower,
 * and passes both lists to one of three methods chosen by the base entity's calculation method.
 * Each method derives the current grade's median, gear difference, width or rank values, clears
 * that grade's increase, overlap and isometric ratios, and writes those three ratios into the
 * lower grade.
 */
package kd.swc.hcdm.business.calculate;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.sdk.swc.hcdm.common.stdtab.CalculationMethodEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.stdtab.VarPredictItemType;
import kd.swc.hcdm.business.converter.DecimalConverter;
import kd.swc.hcdm.business.salarystandard.GradeRankHelper;
import kd.swc.hcdm.business.salarystandard.SalaryStdDataHelper;
import kd.swc.hcdm.business.salarystandard.SalaryStdItemHelper;
import kd.swc.hcdm.business.salarystandard.constraint.EntryFieldConstraintMapping;

import org.apache.commons.collections.CollectionUtils;

import static kd.swc.hcdm.common.constants.SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL;
import static kd.swc.hcdm.common.constants.SalaryStandardConstants.S_ITEM_TOTAL;
import static kd.swc.hcdm.common.constants.SalaryStandardConstants.S_ITEM_UNFIXEDSALARYTOTAL;
import static kd.swc.hcdm.common.constants.SalaryStandardConstants.S_RANK_GEARDIFFERENCE;
import static kd.swc.hcdm.common.constants.SalaryStandardConstants.S_RANK_INCREASINGCOEFFICIENT;
import static kd.swc.hcdm.common.constants.SalaryStandardConstants.S_RANK_ISOMETRIC;
import static kd.swc.hcdm.common.constants.SalaryStandardConstants.S_RANK_MEDIANVALUE;
import static kd.swc.hcdm.common.constants.SalaryStandardConstants.S_RANK_OVERLAP;
import static kd.swc.hcdm.common.constants.SalaryStandardConstants.S_RANK_WIDTH;

/**
 * Per-calculation state lives in instance fields, so values that prevCalculate stores are what
 * calculate and every getScale call see afterwards.
 */
public class BroadBandCalcProcessor extends AbstractCalculateProcessor {

    private final static BigDecimal hundred = SalaryStdCalculateHelper.HUNDRED;
    private final static BigDecimal two = SalaryStdCalculateHelper.TWO;
    private final static BigDecimal onePercent = SalaryStdCalculateHelper.ONE_PERCENT;
    /**
     * Half-up rounding is used both for the intermediate divisions and for the final setScale in
     * every helper below.
     */
    private final static int round = BigDecimal.ROUND_HALF_UP;

    /**
     * Every intermediate division keeps ten places; only the final result is cut to the per-row
     * scale from getScale.
     */
    private final static int CALCSCALE = 10;
    private final static int SAVESCALE = 2;

    /**
     * getScale always goes through this one mapping's cached lookup, so all scale queries of this
     * processor share it.
     */
    private EntryFieldConstraintMapping entryFieldConstraintMapping = new EntryFieldConstraintMapping();
    /**
     * getScale reads this field and the two maps below, so prevCalculate must fill them before
     * calculate asks for any scale.
     */
    private SalaryStandardBaseEntity baseEntity;
    /**
     * Keyed by item identity, matching getScale's lookup by a row's item identity.
     */
    private Map<Long, SalaryStdItemEntity> itemEntityMap = Maps.newHashMap();
    /**
     * Keyed by rank identity, matching getScale's lookup by a row's rank identity.
     */
    private Map<Long, SalaryRankEntity> rankEntityMap = Maps.newHashMap();

    @Override
    protected void prevCalculate(SalaryStdCalcContext calcContext) {
        // The three fields used by getScale are filled first, before the entry rows are reshaped.
        SalaryStandardEntryData allData = calcContext.getCurrentData();
        baseEntity = allData.getStdBaseEntity();
        itemEntityMap = SalaryStdItemHelper.groupById(allData.getItemEntities());
        rankEntityMap = GradeRankHelper.groupByRankIdentity(allData.getRankEntities());

        List<SalaryStdDataEntity> entryData = allData.getStdDataEntities();
        // Duplicate rows, by equals, are dropped and the result is a new list, so the adds and
        // removals below work on this copy until buildStdData hands it back.
        entryData = entryData.stream().distinct().collect(Collectors.toList());

        List<SalaryRankEntity> usedRanks = allData.getRankEntities();

        // 补齐可变项薪酬项核算数据(如果保存时已存在，则使用原来的数据)
        List<Long> varItemIdentityList = SalaryStdItemHelper.fetchItemIdByVarPredictType(allData.getItemEntities(), VarPredictItemType.variable);
        // The created variable-item rows are appended before the copy step, so that step sees both
        // the saved rows and the new ones.
        List<SalaryStdDataEntity> stdDataOfVarItems = SalaryStdDataHelper.completeStdData(
                varItemIdentityList,
                allData.getGradeEntities(), usedRanks, entryData);
        entryData.addAll(stdDataOfVarItems);

        // 可变项数据统一复制到其他薪级
        SalaryStdDataHelper.copyVarItemDataToOtherRank(entryData, varItemIdentityList, allData.getGradeEntities(), usedRanks);

        // 未定薪总额重新初始化
        List<SalaryStdDataEntity> oldUnfixedData = SalaryStdDataHelper.getByItemIds(Collections.singleton(S_ITEM_UNFIXEDSALARYTOTAL), entryData);
        // Saved unfixed-total rows are removed and fresh initial rows are built in their place, so
        // unlike the fixed total and total, saved values of this item are not carried over.
        entryData.removeAll(oldUnfixedData);
        List<SalaryStdDataEntity> stdDataOfUnfixTotal = SalaryStdDataHelper.createInitStdData(Collections.singletonList(S_ITEM_UNFIXEDSALARYTOTAL),
                allData.getGradeEntities(), usedRanks);

        // 定薪总额
        List<SalaryStdDataEntity> stdDataOfFixedTotal = SalaryStdDataHelper.completeStdData(Collections.singletonList(S_ITEM_FIXEDSALARYTOTAL),
                allData.getGradeEntities(), usedRanks, entryData);

        // 总额
        List<SalaryStdDataEntity> stdDataOfTotal = SalaryStdDataHelper.completeStdData(Collections.singletonList(S_ITEM_TOTAL),
                allData.getGradeEntities(), usedRanks, entryData);

        // 有序列的所有薪酬项
        List<Long> itemIds = SalaryStdItemHelper.fetchStandardItemIdentity(allData.getItemEntities());
        // Standard items are completed over allData.getRankEntities(), the same source as
        // usedRanks, so every item is filled in on the same grade and rank grid.
        List<SalaryStdDataEntity> stdDataOfStandardItem = SalaryStdDataHelper.completeStdData(itemIds,
                allData.getGradeEntities(), allData.getRankEntities(), entryData);
        // The created lists are appended only after every completion call has run against
        // entryData.
        entryData.addAll(stdDataOfUnfixTotal);
        entryData.addAll(stdDataOfFixedTotal);
        entryData.addAll(stdDataOfTotal);

        entryData.addAll(stdDataOfStandardItem);
        allData.buildStdData(entryData);
    }

    @Override
    public void calculate(SalaryStdCalcContext calcContext) {
        // Only rows of standard items are recalculated; other items' rows stay as prevCalculate
        // built them.
        SalaryStandardEntryData stdData = calcContext.getCurrentData();
        List<SalaryStdDataEntity> stdDataEntities = stdData.getStdDataEntities();
        List<SalaryRankEntity> rankList = stdData.getRankEntities();
        List<SalaryGradeEntity> gradeList = stdData.getGradeEntities();

        // 所有标准数据，按序列排序
        List<SalaryStdItemEntity> stdItems = SalaryStdItemHelper.fetchStandardItem(stdData.getItemEntities());
        Map<Long, SalaryRankEntity> rankMap = GradeRankHelper.groupByRankIdentity(rankList);
        Map<Long, SalaryGradeEntity> gradeMap = GradeRankHelper.groupByGradeIdentity(gradeList);
        // 有序列的宽带
        List<SalaryRankEntity> sRanks = GradeRankHelper.fetchStandardRank(rankList);
        // Rows are picked by standard-item identity and then ordered by grade index through
        // gradeMap before they are grouped.
        List<SalaryStdDataEntity> stdItemData = SalaryStdDataHelper.getByItemIds(stdItems.stream().map(SalaryStdItemEntity::getItemIdentity).collect(Collectors.toSet()), stdDataEntities);
        SalaryStdDataHelper.sortByGradeIndex(stdItemData, gradeMap);

        // 计算所有序列的薪酬数据
        final int rankNum = sRanks.size();
        // With no standard ranks there is no minimum, maximum or rank position to work from, so
        // nothing is calculated; this also keeps rankNum - 1 from going below zero in the methods.
        if (rankNum <= 0) {
            return;
        }
        // Rows are grouped as grade identity, then item identity, then rows. The methods expect
        // each inner list to hold the standard-rank rows and also the special rows: median, gear
        // difference, width and the three ratios.
        Map<Long, Map<Long, List<SalaryStdDataEntity>>> dataMap = SalaryStdDataHelper.groupByGradeItem(stdItemData);
        for (Map.Entry<Long, Map<Long, List<SalaryStdDataEntity>>> item : dataMap.entrySet()) {
            Long gradeId = item.getKey();
            SalaryGradeEntity salaryGradeEntity = gradeMap.get(gradeId);
            // A grade identity that is missing from gradeMap is skipped along with all its items.
            if (salaryGradeEntity == null) {
                continue;
            }
            int gradeIndex = salaryGradeEntity.getGradeIndex();
            // The lower neighbour is the grade whose index is one less; when none is found,
            // downGradeItemData is null and the methods stop before the ratio step.
            SalaryGradeEntity downGrade = GradeRankHelper.getGradeByIndex(gradeIndex - 1, gradeList);
            for (Map.Entry<Long, List<SalaryStdDataEntity>> entry : item.getValue().entrySet()) {
                Long itemId = entry.getKey();
                List<SalaryStdDataEntity> dataList = entry.getValue();
                // 排序
                SalaryStdDataHelper.sortByRankIndex(dataList, rankMap);
                // This is the same list object that dataMap holds for the lower grade, so ratios
                // written through it land in that grade's rows.
                List<SalaryStdDataEntity> downGradeItemData = downGrade != null ? dataMap.get(downGrade.getGradeIdentity()).get(itemId) : null;
                // The lower grade is sorted here as well, because it may not have been visited yet
                // and the methods read its first and (rankNum - 1)th rows.
                SalaryStdDataHelper.sortByRankIndex(downGradeItemData, rankMap);

                // 根据项目计算薪级的算法，按照不同算法计算
                dispatchCalcByMethod(stdData.getStdBaseEntity().getCalcMethod(), rankNum, dataList, downGradeItemData);
            }
        }
    }

    /**
     * 根据项目计算薪级的算法，按照不同算法计算
     *
     * @param calcMethod       算法类型
     * @param rankNum          薪级宽带个数
     * @param dataList         当前序列数据
     * @param downGradeItemData 前一个序列数据
     */
    private void dispatchCalcByMethod(CalculationMethodEnum calcMethod, final int rankNum, List<SalaryStdDataEntity> dataList, List<SalaryStdDataEntity> downGradeItemData) {
        // Any other calculation method leaves the rows unchanged.
        if (calcMethod == CalculationMethodEnum.GRADE_RANK) {
            // 以各薪级计算中位值、薪级差及宽带
            calcWithMethod_1(rankNum, dataList, downGradeItemData);
        } else if (calcMethod == CalculationMethodEnum.MEDIAN_WIDTH) {
            // 以宽带计算基准薪级
            calcWithMethod_2(rankNum, dataList, downGradeItemData);
        } else if (calcMethod == CalculationMethodEnum.MEDIAN_GEAR) {
            calcWithMethod_3(rankNum, dataList, downGradeItemData);
        }
    }

    /**
     * 以中位值和薪级差计算算法
     */
    private void calcWithMethod_3(final int rankNum, List<SalaryStdDataEntity> dataList, List<SalaryStdDataEntity> downGradeItemData) {
        // The median and the gear difference are the inputs here; get(0) needs each special row to
        // be present in dataList.
        SalaryStdDataEntity middleEnt = SalaryStdDataHelper.getByRankIds(Collections.singleton(S_RANK_MEDIANVALUE), dataList).get(0);
        SalaryStdDataEntity gearDiffEnt = SalaryStdDataHelper.getByRankIds(Collections.singleton(S_RANK_GEARDIFFERENCE), dataList).get(0);

        // Broadband special ranks are skipped, so the loop rewrites only standard rank values and
        // never the median, width or ratio rows.
        List<Long> specialIds = GradeRankHelper.loadSpRankIdentityByType(SalaryStandardTypeEnum.BROADBAND);
        // 重新复算基准薪级
        for (int i = 0; i < dataList.size(); i++) {
            SalaryStdDataEntity tempData = dataList.get(i);
            if (!specialIds.contains(tempData.getRankIdentity())) {
                // Example: median 5000, gear difference 500 and rankNum 5 give 4000, 4500, 5000,
                // 5500 and 6000 for i = 0..4. i is the position in the sorted list, which is
                // another reason standard ranks must come first.
                tempData.setMin(calcStdRankWithMidAndGearDiff(i, middleEnt.getMin(), gearDiffEnt.getMin(), rankNum, getScale(tempData, 1)));
            }
        }
        // 计算宽带
        SalaryStdDataEntity gradeWidth = SalaryStdDataHelper.getByRankIds(Collections.singleton(S_RANK_WIDTH), dataList).get(0);
        // With the example above the width is 4 × 500 × 2 ÷ (10000 − 2000) × 100 = 50, which is
        // the spread of 2000 over the lowest rank of 4000.
        gradeWidth.setMin(calcWidthWithMidAndGearDiff(middleEnt.getMin(), gearDiffEnt.getMin(), rankNum, getScale(gradeWidth, 1))); // 保存到表里

        // 清空本序列的调高比例、重叠比例、同比
        SalaryStdDataEntity gradeIncr = SalaryStdDataHelper.getByRankIds(Collections.singleton(S_RANK_INCREASINGCOEFFICIENT), dataList).get(0);
        SalaryStdDataEntity gradeOver = SalaryStdDataHelper.getByRankIds(Collections.singleton(S_RANK_OVERLAP), dataList).get(0);
        SalaryStdDataEntity gradeIsometric = SalaryStdDataHelper.getByRankIds(Collections.singleton(S_RANK_ISOMETRIC), dataList).get(0);
        // These three values are filled again only when the grade one index higher is visited,
        // because each grade writes its ratios into its lower neighbour.
        gradeIncr.setMin(null);
        gradeOver.setMin(null);
        gradeIsometric.setMin(null);

        // 取下一序列数据进行计算
        if (CollectionUtils.isEmpty(downGradeItemData)) {
            // For the lowest grade, or when the lower grade has no rows for this item, the current
            // values are final and no ratios are written.
            return;
        }

        // The lower grade's minimum and maximum are its first and (rankNum - 1)th rows after the
        // sort.
        SalaryStdDataEntity downGradeMin = downGradeItemData.get(0);
        SalaryStdDataEntity downGradeMax = downGradeItemData.get(rankNum - 1);
        SalaryStdDataEntity downGradeMiddle = SalaryStdDataHelper.getByRankIds(Collections.singleton(S_RANK_MEDIANVALUE), downGradeItemData).get(0);
        SalaryStdDataEntity downGradeIncr = SalaryStdDataHelper.getByRankIds(Collections.singleton(S_RANK_INCREASINGCOEFFICIENT), downGradeItemData).get(0);
        SalaryStdDataEntity downGradeOver = SalaryStdDataHelper.getByRankIds(Collections.singleton(S_RANK_OVERLAP), downGradeItemData).get(0);
        SalaryStdDataEntity downGradeIsometric = SalaryStdDataHelper.getByRankIds(Collections.singleton(S_RANK_ISOMETRIC), downGradeItemData).get(0);

        SalaryStdDataEntity minEnt = dataList.get(0);
        downGradeIncr.setMin(calcIncrCoef(minEnt.getMin(), downGradeMin.getMin(), getScale(downGradeIncr, 1)));
        downGradeOver.setMin(calcOverlap(minEnt.getMin(), downGradeMin.getMin(), downGradeMax.getMin(), getScale(downGradeOver, 1)));
        downGradeIsometric.setMin(calcIsometric(middleEnt.getMin(), downGradeMiddle.getMin(), getScale(downGradeIsometric, 1)));
    }

    /**
     * 以宽带计算算法
     */
    private void calcWithMethod_2(final int rankNum, List<SalaryStdDataEntity> dataList, List<SalaryStdDataEntity> downGradeItemData) {
        // The median and the width are the inputs; the gear difference and the rank values are
        // derived from them.
        SalaryStdDataEntity middleEnt = SalaryStdDataHelper.getByRankIds(Collections.singleton(S_RANK_MEDIANVALUE), dataList).get(0);
        SalaryStdDataEntity widthEnt = SalaryStdDataHelper.getByRankIds(Collections.singleton(S_RANK_WIDTH), dataList).get(0);
        SalaryStdDataEntity gearDiffEnt = SalaryStdDataHelper.getByRankIds(Collections.singleton(S_RANK_GEARDIFFERENCE), dataList).get(0);

        // 重新计算薪级差、基准薪级
        List<Long> specialIds = GradeRankHelper.loadSpRankIdentityByType(SalaryStandardTypeEnum.BROADBAND);
        // 重新算薪级差
        gearDiffEnt.setMin(calcGearDiffWithMidAndWidth(middleEnt.getMin(), widthEnt.getMin(), rankNum, getScale(gearDiffEnt, 1)));
        // The loop reads the gear difference just computed, so it must stay after that step; a
        // null median or width leaves every standard rank null.
        for (int i = 0; i < dataList.size(); i++) {
            SalaryStdDataEntity tempData = dataList.get(i);
            if (!specialIds.contains(tempData.getRankIdentity())) {
                tempData.setMin(calcStdRankWithMidAndGearDiff(i, middleEnt.getMin(), gearDiffEnt.getMin(), rankNum, getScale(tempData, 1)));
            }
        }

        // 清空本序列的调高比例、重叠比例、同比
        SalaryStdDataEntity incrEnt = SalaryStdDataHelper.getByRankIds(Collections.singleton(S_RANK_INCREASINGCOEFFICIENT), dataList).get(0);
        SalaryStdDataEntity overlapEnt = SalaryStdDataHelper.getByRankIds(Collections.singleton(S_RANK_OVERLAP), dataList).get(0);
        SalaryStdDataEntity isometricEnt = SalaryStdDataHelper.getByRankIds(Collections.singleton(S_RANK_ISOMETRIC), dataList).get(0);
        incrEnt.setMin(null);
        overlapEnt.setMin(null);
        isometricEnt.setMin(null);

        // 取下一序列数据进行计算
        if (CollectionUtils.isEmpty(downGradeItemData)) {
            return;
        }

        // The minimum and maximum come from the lower grade's sorted positions, the same way as in
        // the other two methods.
        SalaryStdDataEntity downGradeMin = downGradeItemData.get(0);
        SalaryStdDataEntity downGradeMax = downGradeItemData.get(rankNum - 1);
        SalaryStdDataEntity minEnt = dataList.get(0);
        SalaryStdDataEntity downGradeIncrEnt = SalaryStdDataHelper.getByRankIds(Collections.singleton(S_RANK_INCREASINGCOEFFICIENT), downGradeItemData).get(0);
        downGradeIncrEnt.setMin(calcIncrCoef(minEnt.getMin(), downGradeMin.getMin(), getScale(downGradeIncrEnt, 1)));
        SalaryStdDataEntity downGradeOverlapEnt = SalaryStdDataHelper.getByRankIds(Collections.singleton(S_RANK_OVERLAP), downGradeItemData).get(0);
        downGradeOverlapEnt.setMin(calcOverlap(minEnt.getMin(), downGradeMin.getMin(), downGradeMax.getMin(), getScale(downGradeOverlapEnt, 1)));
        SalaryStdDataEntity downGradeIsometricEnt = SalaryStdDataHelper.getByRankIds(Collections.singleton(S_RANK_ISOMETRIC), downGradeItemData).get(0);
        SalaryStdDataEntity downGradeMiddle = SalaryStdDataHelper.getByRankIds(Collections.singleton(S_RANK_MEDIANVALUE), downGradeItemData).get(0);
        downGradeIsometricEnt.setMin(calcIsometric(middleEnt.getMin(), downGradeMiddle.getMin(), getScale(downGradeIsometricEnt, 1)));

    }

    /**
     * 以各薪级计算算法
     */
    private void calcWithMethod_1(final int rankNum, List<SalaryStdDataEntity> dataList, List<SalaryStdDataEntity> downGradeItemData) {
        // Here the rank values are the inputs. The minimum and maximum are the first and (rankNum
        // - 1)th rows after the sort by rank index.
        SalaryStdDataEntity minEntity = dataList.get(0);
        SalaryStdDataEntity maxEntity = dataList.get(rankNum - 1);
        SalaryStdDataEntity midEntity = SalaryStdDataHelper.getByRankIds(Collections.singleton(S_RANK_MEDIANVALUE), dataList).get(0);
        SalaryStdDataEntity gearDiffEntity = SalaryStdDataHelper.getByRankIds(Collections.singleton(S_RANK_GEARDIFFERENCE), dataList).get(0);

        // 中位值取有序列薪级数据的中位值
        midEntity.setMin(SalaryStdDataHelper.getMiddleValueByStandardRankData(dataList.subList(0, rankNum), true));

        // 计算薪级差 (最高薪级-最低薪级)/(有序列薪级宽带总个数-1)
        if (null != minEntity.getMin() && null != maxEntity.getMin()) {
            // Example: minimum 4000, maximum 6000 and rankNum 5 give (6000 − 4000) ÷ 4 = 500.
            gearDiffEntity.setMin(calcGearDiffWithMaxAndMin(maxEntity.getMin(), minEntity.getMin(), rankNum, getScale(gearDiffEntity, 1)));
        } else {
            // A missing end value makes the gear difference null, and the width below then comes
            // out null as well.
            gearDiffEntity.setMin(null);
        }

        // 计算薪级宽带
        SalaryStdDataEntity widthEnt = SalaryStdDataHelper.getByRankIds(Collections.singleton(S_RANK_WIDTH), dataList).get(0);
        // The width is null if the median or the gear difference is null, and zero if either of
        // them is zero.
        widthEnt.setMin(calcWidthWithMidAndGearDiff(midEntity.getMin(), gearDiffEntity.getMin(), rankNum, getScale(widthEnt, 1))); // 保存到表里

        // 清空本序列的调高比例、重叠比例、同比
        SalaryStdDataEntity incrEnt = SalaryStdDataHelper.getByRankIds(Collections.singleton(S_RANK_INCREASINGCOEFFICIENT), dataList).get(0);
        SalaryStdDataEntity overlapEnt = SalaryStdDataHelper.getByRankIds(Collections.singleton(S_RANK_OVERLAP), dataList).get(0);
        SalaryStdDataEntity isometricEnt = SalaryStdDataHelper.getByRankIds(Collections.singleton(S_RANK_ISOMETRIC), dataList).get(0);
        incrEnt.setMin(null);
        overlapEnt.setMin(null);
        isometricEnt.setMin(null);

        // 取下一序列数据进行计算
        if (CollectionUtils.isEmpty(downGradeItemData)) {
            return;
        }
        SalaryStdDataEntity downGradeMin = downGradeItemData.get(0);
        SalaryStdDataEntity downGradeMax = downGradeItemData.get(rankNum - 1);
        SalaryStdDataEntity downGradeMiddle = SalaryStdDataHelper.getByRankIds(Collections.singleton(S_RANK_MEDIANVALUE), downGradeItemData).get(0);
        SalaryStdDataEntity downGradeIncrEnt = SalaryStdDataHelper.getByRankIds(Collections.singleton(S_RANK_INCREASINGCOEFFICIENT), downGradeItemData).get(0);
        SalaryStdDataEntity downGradeOverlapEnt = SalaryStdDataHelper.getByRankIds(Collections.singleton(S_RANK_OVERLAP), downGradeItemData).get(0);
        SalaryStdDataEntity downGradeIsometricEnt = SalaryStdDataHelper.getByRankIds(Collections.singleton(S_RANK_ISOMETRIC), downGradeItemData).get(0);

        // 调高比例
        downGradeIncrEnt.setMin(calcIncrCoef(minEntity.getMin(), downGradeMin.getMin(), getScale(downGradeIncrEnt, 1)));
        // 重叠比例
        downGradeOverlapEnt.setMin(calcOverlap(minEntity.getMin(), downGradeMin.getMin(), downGradeMax.getMin(), getScale(downGradeOverlapEnt, 1)));
        // (等职)同比
        downGradeIsometricEnt.setMin(calcIsometric(midEntity.getMin(), downGradeMiddle.getMin(), getScale(downGradeIsometricEnt, 1)));
    }

    /**
     * The scale comes from the decimal constraint for the row's base entity, item and rank at
     * sequence seq; with no constraint, results round to 0 places. Every call in this processor
     * passes seq 1.
     */
    private int getScale(SalaryStdDataEntity entity, int seq) {
        DecimalConverter constraint = entryFieldConstraintMapping.getConstraintWithCache(baseEntity, itemEntityMap.get(entity.getItemIdentity()), rankEntityMap.get(entity.getRankIdentity()), seq);
        return constraint == null ? 0 : constraint.getScale();
    }

    /**
     * 计算薪级差 (最高薪级-最低薪级)/ (有序列薪级宽带总个数-1)
     *
     * @param max     最高薪级
     * @param min     最低薪级
     * @param rankNum 有序列薪级宽带个数
     * @param scale   保留精度
     * @return 保留scale的结果值
     */
    private BigDecimal calcGearDiffWithMaxAndMin(BigDecimal max, BigDecimal min, final int rankNum, final int scale) {
        // One standard rank, or none, has no spread to divide, so the result is zero and no
        // division by zero occurs. There is no null check here; the only caller checks both ends
        // first.
        if (rankNum <= 1) {
            return BigDecimal.ZERO;
        }
        return max.subtract(min).divide(BigDecimal.valueOf(rankNum - 1), CALCSCALE, round).setScale(scale, round);
    }

    /**
     * 根据中位值和宽带计算薪级差
     *
     * @param midVal    中位值
     * @param widthVal  宽带
     * @param rankNum   有序列薪级宽带个数
     * @param scale     保留精度
     * @return 保留scale的结果值
     */
    private BigDecimal calcGearDiffWithMidAndWidth(BigDecimal midVal, BigDecimal widthVal, final int rankNum, final int scale) {
        if ((null == midVal || null == widthVal)) {
            return null;
        }
        if (rankNum <= 1) {
            return BigDecimal.ZERO;
        }
        // The width is a percentage, so 50 becomes 0.5 before it is used.
        widthVal = widthVal.divide(hundred, CALCSCALE, round);
        // Computes median × w ÷ ((rankNum − 1) × (1 + w ÷ 2)), which solves the width formula for
        // the gear difference.
        return midVal.multiply(widthVal).divide(BigDecimal.valueOf(rankNum - 1).multiply(BigDecimal.ONE.add(widthVal.divide(two, CALCSCALE, round))), CALCSCALE, round).setScale(scale, round);
    }

    /**
     * 计算等档同比值：（本档次中位值÷下一档次中位值×100）-100
     *
     * @param uGradeMidVal 本档次中位值
     * @param midVal       下一档次中位值
     * @param scale        保留精度
     * @return 保留scale的结果值
     */
    private BigDecimal calcIsometric(BigDecimal uGradeMidVal, BigDecimal midVal, final int scale) {
        if (null == uGradeMidVal || null == midVal) {
            return null;
        }
        // A zero lower median yields zero instead of dividing by zero.
        if (midVal.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }
        // Example: current median 5500 and lower median 5000 give 550000 ÷ 5000 − 100 = 10.
        return uGradeMidVal.multiply(hundred).divide(midVal, CALCSCALE, round).subtract(hundred).setScale(scale, round);
    }

    /**
     * 计算重叠比例：(下一序列最高薪级-本序列最低薪级)÷(下一序列最高薪级-下一序列最低薪级)×100
     *
     * @param uGradeMinVal 当前序列的最低薪级
     * @param minVal       下一序列的最低薪级
     * @param maxVal       下一序列的最高薪级
     * @param scale        保留精度
     * @return 保留scale的结果值
     */
    private BigDecimal calcOverlap(BigDecimal uGradeMinVal, BigDecimal minVal, BigDecimal maxVal, final int scale) {
        if (null == uGradeMinVal || null == minVal || null == maxVal) {
            return null;
        }
        // A lower grade whose maximum equals its minimum has no span, so the result is zero.
        if (maxVal.subtract(minVal).compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }
        // Example: lower grade 4000 to 6000 and current minimum 5000 give (6000 − 5000) ÷ 2000 ×
        // 100 = 50. A current minimum above the lower maximum gives a negative value.
        return maxVal.subtract(uGradeMinVal).divide(maxVal.subtract(minVal), CALCSCALE, round).multiply(hundred).setScale(scale, round);
    }

    /**
     * 计算调高比例(本序列最低薪级/下一序列最低薪级-1)*100
     *
     * @param uGradeMinVal 当前序列的最低薪级
     * @param minVal       下一序列的最低薪级
     * @param scale        保留精度
     * @return 保留scale的结果值
     */
    private static BigDecimal calcIncrCoef(BigDecimal uGradeMinVal, BigDecimal minVal, int scale) {
        if (null == uGradeMinVal || null == minVal) {
            return null;
        }
        // A zero lower minimum yields zero instead of dividing by zero.
        if (minVal.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }
        // Example: current minimum 4400 and lower minimum 4000 give 400 ÷ 4000 × 100 = 10.
        return uGradeMinVal.subtract(minVal).divide( minVal, CALCSCALE, round).multiply(hundred).setScale(scale, round);
    }

    /**
     * 根据中位值和薪级差计算宽带
     *
     * @param midVal      中位值
     * @param gearDiffVal 薪级差
     * @param rankNum     有序列薪级宽带个数
     * @param scale       保留精度
     * @return 保留scale的结果值
     */
    private static BigDecimal calcWidthWithMidAndGearDiff(BigDecimal midVal, BigDecimal gearDiffVal, final int rankNum, final int scale) {
        if (null == midVal || null == gearDiffVal) {
            return null;
        }
        // A zero median or a zero gear difference gives a width of zero.
        if (midVal.compareTo(BigDecimal.ZERO) == 0 || gearDiffVal.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }
        BigDecimal rNum = BigDecimal.valueOf(rankNum);
        // The denominator 2 × median − (rankNum − 1) × gear difference equals twice the lowest
        // rank value; when it is zero the width is zero.
        if (midVal.multiply(two).subtract(rNum.subtract(BigDecimal.ONE).multiply(gearDiffVal)).compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }
        // This equals (rankNum − 1) × gear difference ÷ lowest rank × 100, the whole spread as a
        // percent of the lowest rank.
        return rNum.subtract(BigDecimal.ONE).multiply(gearDiffVal).multiply(two).divide(midVal.multiply(two).subtract(rNum.subtract(BigDecimal.ONE).multiply(gearDiffVal)), CALCSCALE, round).multiply(hundred).setScale(scale, round);
    }

    /**
     * 计算基准薪级：中位值-(有序薪级宽带个数-1)×薪级差÷two+序列薪级索引×薪级差
     *
     * @param index       当前序列第index个有序列的薪级宽带
     * @param midVal      中位值
     * @param gearDiffVal 薪级差
     * @param rankNum     有序列薪级宽带个数
     * @param scale       保留精度
     * @return 保留scale的结果值
     */
    private static BigDecimal calcStdRankWithMidAndGearDiff(int index, BigDecimal midVal, BigDecimal gearDiffVal, final int rankNum, final int scale) {
        if (null == midVal || null == gearDiffVal) {
            return null;
        }
        // A zero median makes every rank zero, rather than a spread around zero.
        if (midVal.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }
        BigDecimal rNum = BigDecimal.valueOf(rankNum);
        // Rank values rise by exactly gearDiffVal per index, starting from the median less
        // (rankNum−1) × gear difference ÷ TWO.
        return midVal.subtract(rNum.subtract(BigDecimal.ONE).multiply(gearDiffVal).divide(two, CALCSCALE, round)).add(BigDecimal.valueOf(index).multiply(gearDiffVal)).setScale(scale, round);
    }
}
