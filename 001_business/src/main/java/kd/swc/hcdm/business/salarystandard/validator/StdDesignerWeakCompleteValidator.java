/*
 * Checks that a salary standard table's design has a lower-bound value for every combination of
 * standard item, grade and default rank, and records problems as messages on a ValidateResult
 * instead of throwing. doValidate takes the entry data from the context and passes its parts to
 * veriDataIntegrity. veriDataIntegrity filters items and ranks, indexes data rows by an
 * item/grade/rank key, and walks the full grid. addErrorInfo groups each missing cell by item and
 * then by grade, and buildEmptyResult turns each item/grade group into one message. If no cell has
 * a value at all, a single "not filled" message is recorded instead.
 */
package kd.swc.hcdm.business.salarystandard.validator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.util.CollectionUtils;
import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.swc.hcdm.business.salarystandard.GradeRankHelper;
import kd.swc.hcdm.business.salarystandard.SalaryStdDataHelper;
import kd.swc.hcdm.business.salarystandard.SalaryStdItemHelper;
import kd.swc.hcdm.business.validator.bean.ValidateContext;
import kd.swc.hcdm.business.validator.bean.ValidateResult;
import kd.swc.hcdm.business.validator.impl.CompleteValidator;
import kd.swc.hcdm.common.entity.salarystandard.GradeIncRankInfo;
import kd.swc.hcdm.common.entity.salarystandard.SalaryStdDataEmptyInfo;
import kd.swc.hcdm.common.entity.salarystandard.SalaryStdDataEntityKey;

/**
 * 标准表设计，弱校验
 */
public class StdDesignerWeakCompleteValidator extends CompleteValidator<SalaryStandardEntryData> {


    @SuppressWarnings("checkstyle:HiddenField")
    public StdDesignerWeakCompleteValidator(ValidateContext<SalaryStandardEntryData> context, ErrorLevel level) {
        super(context, level);
    }

    @Override
    protected ValidateResult doValidate() {
        ValidateContext<SalaryStandardEntryData> context = getContext();
        SalaryStandardEntryData data = context.getData();
        // Messages added by veriDataIntegrity collect on this one result, which is returned even
        // when nothing was added.
        ValidateResult result = new ValidateResult(getLevel());
        veriDataIntegrity(data.getStdBaseEntity(), data.getStdDataEntities(), data.getItemEntities(),
                data.getGradeEntities(), data.getRankEntities(), result);
        return result;
    }

    /**
     * 校验标准表数据完整性
     */
    public void veriDataIntegrity(SalaryStandardBaseEntity stdBaseEntity,
                                  List<SalaryStdDataEntity> datas, List<SalaryStdItemEntity> items,
                                  List<SalaryGradeEntity> grades, List<SalaryRankEntity> ranks, ValidateResult result) {
        // With no data rows the check stops after one message, so none of the helper filtering
        // below runs.
        if (CollectionUtils.isEmpty(datas)) {
            // 标准表设置未填写。
            result.addErrorMsg(ResManager.loadKDString("标准表设置未填写。",
                    "SalaryStandardVeriHelper_16", "swc-hcdm-business", new Object[0]));
            return;
        }

        // 获得标准项目
        List<SalaryStdItemEntity> stdItems = SalaryStdItemHelper.fetchStandardItem(items);
        // 标准项目id
        List<Long> salaryItemIds = SalaryStdItemHelper.getAllItemIdentities(stdItems);

        // 获得默认职级
        List<SalaryRankEntity> stdRanks = GradeRankHelper.getDefaultRankByCalMethod(ranks,
                stdBaseEntity.getCalcMethod());
        // 对职级排序
        stdRanks.sort(Comparator.comparingInt((SalaryRankEntity o) -> o.getRankLabel().getIndex())
                .thenComparingInt(SalaryRankEntity::getRankIndex));
        // 按标准项目和职级筛选数据行
        List<SalaryStdDataEntity> stdDatas = SalaryStdDataHelper
                .getByRankIds(GradeRankHelper.getRankIdSet(stdRanks), SalaryStdDataHelper.getByItemIds(salaryItemIds, datas));

        // 转对照 map，以项目、职等、职级构造唯一的key映射数据
        Map<SalaryStdDataEntityKey, SalaryStdDataEntity> dataValueMap =
                SalaryStdDataHelper.groupBySalaryStdDataEntityKey(stdDatas);
        // 空值信息
        List<SalaryStdDataEmptyInfo> emptyInfoList = new ArrayList<>(stdDatas.size());
        // 是否未填写
        boolean isEmpty = true;

        // The walk covers items × grades × ranks, for example 2 items × 3 grades × 2 ranks gives
        // 12 keys. Grades are not filtered, so every grade passed in is checked. Ranks were sorted
        // by label index and then rank index, so missing ranks are collected, and later printed,
        // in that order within each grade.
        for (SalaryStdItemEntity stdItem : stdItems) {
            for (SalaryGradeEntity grade : grades) {
                for (SalaryRankEntity stdRank : stdRanks) {
                    SalaryStdDataEntityKey key = new SalaryStdDataEntityKey(stdItem.getItemIdentity(),
                            grade.getGradeIdentity(), stdRank.getRankIdentity());
                    SalaryStdDataEntity data = dataValueMap.get(key);
                    // A cell counts as missing either when no row exists for its key or when the
                    // row's min is null; both cases go to addErrorInfo.
                    if (data == null) {
                        addErrorInfo(emptyInfoList, stdItem, grade, stdRank);
                        continue;
                    }
                    // Only the lower bound decides whether a cell is filled; other values on the
                    // row are not looked at here.
                    BigDecimal dataValue = data.getMin();
                    if (dataValue == null) {
                        addErrorInfo(emptyInfoList, stdItem, grade, stdRank);
                        continue;
                    }

                    // Once any single cell has a min this stays false, which switches the outcome
                    // from one blanket message to per-cell messages.
                    isEmpty = false;
                }
            }
        }
        // When no cell has a min, the collected per-cell list is dropped and one message is used,
        // so a blank table gives one error rather than one per item and grade.
        if (isEmpty) {
            // 标准表设置未填写。
            result.addErrorMsg(ResManager.loadKDString("标准表设置未填写。",
                    "SalaryStandardVeriHelper_16", "swc-hcdm-business", new Object[0]));
        } else {
            buildEmptyResult(stdBaseEntity, emptyInfoList, grades, ranks, result);
        }

    }

    /**
     * 构建标准表信息的空记录下限值信息
     * @param emptyInfoList 输入
     * @param stdItem 标准项目
     * @param grade 职等
     * @param stdRank 职级
     */
    private void addErrorInfo(List<SalaryStdDataEmptyInfo> emptyInfoList, SalaryStdItemEntity stdItem,
                              SalaryGradeEntity grade, SalaryRankEntity stdRank) {
        // Keeps a two-level grouping, item → grade → ranks, so that buildEmptyResult can emit one
        // message per item and grade.
        SalaryStdDataEmptyInfo curEmptyInfo;
        Long itemIdentity = stdItem.getItemIdentity();
        Long gradeIdentity = grade.getGradeIdentity();
        curEmptyInfo = null;

        // Linear search by item identity. Entries are only created below when no match exists, so
        // each item has at most one entry.
        for (SalaryStdDataEmptyInfo info : emptyInfoList) {
            SalaryStdItemEntity item = info.getItem();
            if (item.getItemIdentity().equals(itemIdentity)) {
                curEmptyInfo = info;
            }
        }

        // The first missing cell of an item creates its entry with one grade holding one rank,
        // then returns early so the rank is not added a second time below.
        if (curEmptyInfo == null) {
            List<GradeIncRankInfo> gradeRankInfo = new ArrayList<>(10);
            List<SalaryRankEntity> ranks = new ArrayList<>(10);
            ranks.add(stdRank);
            gradeRankInfo.add(new GradeIncRankInfo(grade, ranks));
            curEmptyInfo = new SalaryStdDataEmptyInfo(stdItem, gradeRankInfo);
            emptyInfoList.add(curEmptyInfo);
            return;
        }

        List<GradeIncRankInfo> gradeRankInfo = curEmptyInfo.getGradeRankInfo();
        GradeIncRankInfo curGradeIncRankInfo = null;
        List<SalaryRankEntity> ranks = null;
        // The same search is repeated by grade identity within the item's entry.
        for (GradeIncRankInfo info : gradeRankInfo) {
            if (info.getGrade().getGradeIdentity().equals(gradeIdentity)) {
                curGradeIncRankInfo = info;
            }
        }
        if (curGradeIncRankInfo == null) {
            ranks = new ArrayList<>(10);
            curGradeIncRankInfo = new GradeIncRankInfo(grade, ranks);
            gradeRankInfo.add(curGradeIncRankInfo);
        } else {
            ranks = curGradeIncRankInfo.getRanks();
        }
        // Each key is visited once by the caller's loops, so a rank is appended at most once per
        // item and grade.
        ranks.add(stdRank);
        curEmptyInfo.setGradeRankInfo(gradeRankInfo);
    }

    /**
     * 构建提示信息
     * @param emptyInfoList 标准表信息空值
     * @param grades 职等
     * @param result 输出
     */
    private void buildEmptyResult(SalaryStandardBaseEntity stdBaseEntity, List<SalaryStdDataEmptyInfo> emptyInfoList,
                                  List<SalaryGradeEntity> grades, List<SalaryRankEntity> ranks, ValidateResult result) {
        // 为空直接返回
        if (emptyInfoList.isEmpty()) {
            // Nothing is missing, so no per-cell messages are added.
            return;
        }

        String blankMsg = ResManager.loadKDString("未填写。",
                "SalaryStandardVeriHelper_14", "swc-hcdm-business", new Object[0]);
        String suffix = ")" + blankMsg;
        String delimiter = ",";
        String curPrefix;
        for (SalaryStdDataEmptyInfo emptyInfo : emptyInfoList) {
            SalaryStdItemEntity item = emptyInfo.getItem();
            String itemName = item.getItemName();
            // Items whose rank flag is above zero list their missing ranks after the grade name;
            // other items name only the grade.
            boolean isUseRank = item.getItemIsUseSalaryRank() > 0;
            List<GradeIncRankInfo> gradeRankInfo = emptyInfo.getGradeRankInfo();
            // 复用项目名
            StringBuilder sb = new StringBuilder(itemName);
            int length = sb.length();
            for (GradeIncRankInfo gradeRank : gradeRankInfo) {
                SalaryGradeEntity grade = gradeRank.getGrade();
                // Truncating back to the item name lets one builder be reused for every grade of
                // the item.
                sb.setLength(length);
                if (isUseRank) {
                    // 项目名（职等职级,职级)未填写。
                    curPrefix = "（" + grade.getGradeName();
                    // Worked example: item "Base", grade "G1", missing ranks "R1" and "R2" give
                    // Base（G1R1,R2) followed by the blank message. The first rank follows the
                    // grade name with no delimiter because it is part of the joiner's prefix.
                    StringJoiner sj = new StringJoiner(delimiter, curPrefix, suffix);
                    List<SalaryRankEntity> rankList = gradeRank.getRanks();
                    rankList.forEach(rank -> sj.add(rank.getRankName()));
                    sb.append(sj);
                } else {
                    // 项目名(职等）未填写。
                    sb.append('(').append(grade.getGradeName()).append('）').append(blankMsg);
                }
                // One message is added per item and grade pair, not per cell.
                result.addErrorMsg(sb.toString());
            }
        }
    }
}
