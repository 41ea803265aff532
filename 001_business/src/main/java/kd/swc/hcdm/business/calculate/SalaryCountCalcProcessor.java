/*
 * Salary count processor. prevCalculate rebuilds the standard data list so grades and ranks have
 * rows for the items that are calculated and totalled. calculate then fills item values from the
 * standard's salary count amount. The rebuilt list is handed back through buildStdData, and both
 * calculate and the inherited post step read it from there. The order of steps matters: duplicates
 * are removed first, missing rows are completed against the growing list, and new totals are
 * created only after the old unfixed totals are removed.
 */
package kd.swc.hcdm.business.calculate;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.util.CollectionUtils;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.stdtab.VarPredictItemType;
import kd.swc.hcdm.business.salarystandard.SalaryStdDataHelper;
import kd.swc.hcdm.business.salarystandard.SalaryStdItemHelper;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;

/**
 <b>薪酬结构计算类</b>
 *
 */
public class SalaryCountCalcProcessor extends AbstractCalculateProcessor {

    /**
     * 前置计算，不能删除用户脏数据，只能删除重复的数据，以避免其它插入数据时可能的null指针
     * 1、补全调薪等级用于计算的薪酬项目的数据
     * 2、补全变量项目数据
     * 3、调薪系数为变量项目数据拷贝到其它调薪等级
     * 4、变量项目的非调薪等级数据拷贝到其它调薪等级
     * 5、非调薪等级，删除不用于计算的薪酬项目的数据
     * 6、非调薪等级，删除合计值-不含浮动薪酬
     * 7、计算合计值-不含浮动薪酬
     * 8、计算固薪合计
     * 9、非调薪等级，删除不用于计算的薪酬项目数据
     *
     * @param calcContext 计算上下文
     */
    @Override
    protected void prevCalculate(final SalaryStdCalcContext calcContext) {
        SalaryStandardEntryData allData = calcContext.getCurrentData();
        List<SalaryStdDataEntity> stdDataEntities = allData.getStdDataEntities();

        // 去重
        stdDataEntities = stdDataEntities.stream().distinct().collect(Collectors.toList());

        // 1、补全调薪等级用于计算的薪酬项目的数据
        List<Long> standardItemIds = SalaryStdItemHelper.fetchStandardItemIdentity(allData.getItemEntities());
        // Completion is checked against the list as it stands. Its result is appended at once, so
        // the variable-item completion that follows sees these rows.
        List<SalaryStdDataEntity> stdDataOfStandard = SalaryStdDataHelper.completeStdData(standardItemIds,
                allData.getGradeEntities(), allData.getRankEntities(), stdDataEntities);
        stdDataEntities.addAll(stdDataOfStandard);

        // 2、补全变量项目数据
        List<Long> varItemIdentityList = SalaryStdItemHelper.fetchItemIdByVarPredictType(allData.getItemEntities(),
                VarPredictItemType.variable);
        List<SalaryStdDataEntity> stdDataOfVarItems = SalaryStdDataHelper.completeStdData(varItemIdentityList, allData.getGradeEntities(),
                allData.getRankEntities(), stdDataEntities);
        stdDataEntities.addAll(stdDataOfVarItems);

        // 3、调薪系数为变量项目数据拷贝到其它调薪等级
        SalaryStdDataHelper.copyVarItemDataToOtherRank(stdDataEntities,
                varItemIdentityList, allData.getGradeEntities(), allData.getRankEntities());

        // 4、变量项目的非调薪等级数据拷贝到所有调薪等级
        List<SalaryStdDataEntity> notUseRankItemDataOfOtherRank = SalaryStdDataHelper.copyNotUseRankItemDataToOtherRank(stdDataEntities,
                allData.getGradeEntities(), allData.getRankEntities(), allData.getItemEntities());

        // Old rows for items that do not use ranks are removed only when copies were produced. An
        // empty copy result keeps the originals, and the copies themselves are added only near the
        // end.
        if (!CollectionUtils.isEmpty(notUseRankItemDataOfOtherRank)) {
            Set<Long> itemIds = SalaryStdItemHelper.getNotUseRankSalaryItemIds(allData.getItemEntities());
            List<SalaryStdDataEntity> oldNotUseRankItemList = SalaryStdDataHelper.getByItemIds(itemIds, stdDataEntities);
            stdDataEntities.removeAll(oldNotUseRankItemList);
        }

        // 6、非调薪等级，删除合计值-不含浮动薪酬
        List<SalaryStdDataEntity> oldUnfixedData = SalaryStdDataHelper.getByItemIds(Collections.singleton(SalaryStandardConstants.S_ITEM_UNFIXEDSALARYTOTAL), stdDataEntities);
        stdDataEntities.removeAll(oldUnfixedData);
        // Unlike completeStdData, this creates initial rows for every grade and rank without
        // looking at existing data.
        List<SalaryStdDataEntity> stdDataOfUnfixTotal = SalaryStdDataHelper.createInitStdData(Collections.singletonList(SalaryStandardConstants.S_ITEM_UNFIXEDSALARYTOTAL),
                allData.getGradeEntities(), allData.getRankEntities());

        // 7、计算合计值
        List<SalaryStdDataEntity> stdDataOfTotal = SalaryStdDataHelper.completeStdData(Collections.singletonList(SalaryStandardConstants.S_ITEM_TOTAL),
                allData.getGradeEntities(), allData.getRankEntities(), stdDataEntities);

        // 8、计算固薪合计
        List<SalaryStdDataEntity> stdDataOfFixedTotal = SalaryStdDataHelper.completeStdData(Collections.singletonList(SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL),
                allData.getGradeEntities(), allData.getRankEntities(), stdDataEntities);

        // These four groups are appended only now. The total and fixed total completions above
        // therefore ran without the copied rows and without the new unfixed rows.
        stdDataEntities.addAll(notUseRankItemDataOfOtherRank);
        stdDataEntities.addAll(stdDataOfUnfixTotal);
        stdDataEntities.addAll(stdDataOfTotal);
        stdDataEntities.addAll(stdDataOfFixedTotal);

        // Every step above worked on a local list. This call hands that list to the current data,
        // so calculate and the post step can read it.
        allData.buildStdData(stdDataEntities);
    }

    /**
     * 计算薪酬结构
     * 1、计算薪酬项目的值，根据调薪基数、薪点基数
     *
     * @param calcContext 计算上下文
     */
    @Override
    public void calculate(final SalaryStdCalcContext calcContext) {
        SalaryStandardEntryData stdData = calcContext.getCurrentData();
        // Scale defaults to 2 when the standard has no currency. Otherwise the currency's amount
        // precision is used, so a currency with precision 0 passes 0.
        int amountScale = (stdData.getStdBaseEntity().getCurrencyEntity() == null) ? 2 : stdData.getStdBaseEntity().getCurrencyEntity().getAmtPrecision();

        // 计算薪酬项目的值，根据调薪基数、薪点基数
        if (!CollectionUtils.isEmpty(stdData.getStdDataEntities())
                && !CollectionUtils.isEmpty(stdData.getItemEntities())) {
            // Only standard items are indexed. Rows of any other item find no entity and are
            // treated as not using salary count.
            Map<Long, List<SalaryStdDataEntity>> itemDataMap = SalaryStdDataHelper.groupByItem(stdData.getStdDataEntities());
            List<SalaryStdItemEntity> salaryStdItemEntities = SalaryStdItemHelper.fetchStandardItem(stdData.getItemEntities());
            Map<Long, SalaryStdItemEntity> itemEntityMap = SalaryStdItemHelper.groupById(salaryStdItemEntities);

            for (Map.Entry<Long, List<SalaryStdDataEntity>> entry : itemDataMap.entrySet()) {
                Long itemIdentity = entry.getKey();
                List<SalaryStdDataEntity> itemDatas = entry.getValue();
                SalaryStdItemEntity salaryStdItemEntity = itemEntityMap.get(itemIdentity);
                // The flag is true only for a standard item whose salary count flag is positive. A
                // flag of 0 or a missing entity gives false.
                boolean isUseSalaryCount = (salaryStdItemEntity != null)
                        && salaryStdItemEntity.getItemIsUseSalaryCount() > 0;
                // Each item's rows are processed as one group, with the same base amount and scale
                // for every group.
                SalaryStdCalculateHelper.calcValueBySalaryCount(itemDatas,
                        stdData.getStdBaseEntity().getSalaryCountAmount(), amountScale, isUseSalaryCount);
            }
        }
    }
}
