/*
 * Checks that amounts in a non-broadband salary standard table do not fall as you move to the next
 * grade or to the next rank. Grades and ranks are first put in the order that GradeRankHelper
 * sorts them into. The data is then cut down to the standard ranks and standard items and grouped
 * by item. Each item's cells are compared between neighbouring grades within one rank, and between
 * neighbouring ranks within one grade. Checking stops at the first item that breaks an order, and
 * the result holds at most one combined message.
 */
package kd.swc.hcdm.business.salarystandard.validator;

import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.validate.ErrorLevel;
import kd.sdk.swc.hcdm.common.stdtab.DisplayParamNew;
import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.swc.hcdm.business.salarystandard.DisplayParamHelper;
import kd.swc.hcdm.business.salarystandard.GradeRankHelper;
import kd.swc.hcdm.business.salarystandard.SalaryStdDataHelper;
import kd.swc.hcdm.business.salarystandard.SalaryStdItemHelper;
import kd.swc.hcdm.business.validator.bean.ValidateContext;
import kd.swc.hcdm.business.validator.bean.ValidateResult;
import kd.swc.hcdm.business.validator.impl.LegalValidator;

import org.apache.commons.collections4.CollectionUtils;

/**
 * description: 薪酬标准表有效性校验
 *
 */
public class StdDesignerOrderValidator extends LegalValidator<SalaryStandardEntryData> {

	/**
	 * The level given here is the one doValidate sets on the result it builds.
	 */
	public StdDesignerOrderValidator(ValidateContext<SalaryStandardEntryData> context, ErrorLevel level) {
		super(context, level);
	}

	@Override
	protected ValidateResult doValidate() {
		ValidateContext<SalaryStandardEntryData> context = getContext();
		SalaryStandardEntryData data = context.getData();
		ValidateResult result = new ValidateResult(getLevel());

		// 标准薪酬表有效性校验：同一定调薪项目下金额是否按薪等、薪档的顺序逐级递增，违反则不准保存（宽带表不校验）
		veriAmountIsInOrder(data.getStdDataEntities(),data.getItemEntities(), data.getGradeEntities(),
				data.getRankEntities(), data.getDisplayParam(), data.getStdBaseEntity(),result);

		return result;
	}

	/**
	 * The sorted grade and rank lists set what "next" means in the checks below. Only cells whose
	 * rank is in the standard rank id set, and whose item is a standard item, are compared.
	 */
	private void veriAmountIsInOrder(List<SalaryStdDataEntity> stdData, List<SalaryStdItemEntity> stdItemEntities,
									 List<SalaryGradeEntity> gradeEntities,
									 List<SalaryRankEntity> rankEntities,
									 DisplayParamNew displayParam,
									 SalaryStandardBaseEntity baseEntity,
									 ValidateResult result) {

		List<SalaryGradeEntity> sortGradesEntities = GradeRankHelper.sortGradeList(gradeEntities, 1);
		List<SalaryRankEntity> standardRanks = GradeRankHelper.fetchStandardRank(rankEntities);

		Set<Long> rankIdSet = GradeRankHelper.getRankIdSet(standardRanks);
		List<SalaryStdDataEntity> stdDataEntities = SalaryStdDataHelper.getByRankIds(rankIdSet, stdData);
		List<SalaryRankEntity> sortRankEntities = GradeRankHelper.sortRankList(standardRanks, 1);
		// Map key is the item, and each value holds every cell of that item across all grades and
		// ranks.
		Map<Long, List<SalaryStdDataEntity>> standardItemDataList = dataGroupByStandardItem(stdDataEntities, stdItemEntities);

		Set<String> errorSet = veriDataIsInOrder(standardItemDataList,sortRankEntities,
				sortGradesEntities,displayParam,baseEntity);
		if (CollectionUtils.isNotEmpty(errorSet)) {
			result.addErrorMsgs(errorSet);
		}

	}


	/**
	 * Returns an empty set for broadband tables. Otherwise it returns at most one formatted
	 * message, built from the first item whose amounts break the grade or rank order.
	 */
	private Set<String> veriDataIsInOrder(Map<Long, List<SalaryStdDataEntity>> standardItemDataMap,
										  List<SalaryRankEntity> rankEntities, List<SalaryGradeEntity> gradesEntities,
										  DisplayParamNew displayParam, final SalaryStandardBaseEntity baseEntity) {
		Set<String> errStrSet = Sets.newHashSetWithExpectedSize(16);
		if (SalaryStandardTypeEnum.BROADBAND == baseEntity.getType()) {
			return errStrSet;
		}
		for (Map.Entry<Long, List<SalaryStdDataEntity>> standardItemDataGroup : standardItemDataMap.entrySet()) {
			List<SalaryStdDataEntity> standardItemDataList = standardItemDataGroup.getValue();
			// Once any item has produced a message, the loop stops, so the remaining items are not
			// checked.
			if (!CollectionUtils.isEmpty(errStrSet)) {
				break;
			}
			// A fresh set per item removes duplicates, so a grade violation found in several ranks
			// adds one message, not one per rank.
			Set<String> veriDataSet = Sets.newHashSetWithExpectedSize(16);
			veriDataByGrade(standardItemDataList, gradesEntities, veriDataSet,displayParam);
			veriDataByRank(standardItemDataList, rankEntities, veriDataSet,displayParam);
			if (!veriDataSet.isEmpty() && veriDataSet.size() > 0) {
				final StringJoiner sj = new StringJoiner("、");
				for (String veRiStr : veriDataSet) {
					// Only the text before the first "-" of each helper message is kept. With both
					// a grade and a rank violation, two such parts are joined as "A、B" and placed
					// at %1$s.
					String[] veRiStRs = veRiStr.split("-");
					sj.add(veRiStRs[0]);
				}
				// Locale.ROOT keeps the formatting independent of the server's default locale.
				errStrSet.add(String.format(Locale.ROOT, ResManager.loadKDString(
						"同一定调薪项目及薪等，薪档对应金额根据%1$s顺序递增或递减。",
						"DisplayParamHelper_2", "swc-hcdm-business", new Object[0]), sj));
			}
		}
		return errStrSet;
	}

	//同一薪等下不同薪档---校验金额是否按薪档顺序递增
	private void veriDataByRank(List<SalaryStdDataEntity> standardItemDataList,
								List<SalaryRankEntity> rankEntities, Set<String> errStrSet,
								DisplayParamNew displayParam) {

		// Grouping by grade identity gives one list per grade, whose cells are then compared
		// across ranks.
		Map<Long, List<SalaryStdDataEntity>> dataGroupByRank = standardItemDataList
				.stream().collect(Collectors.groupingBy(SalaryStdDataEntity::getGradeIdentity));
		for (Map.Entry<Long, List<SalaryStdDataEntity>> entry : dataGroupByRank.entrySet()){
			List<SalaryStdDataEntity> dataInSameRank = entry.getValue();
			Map<Long, BigDecimal> rankAmountMap = new HashMap<>(dataInSameRank.size());
			// Only the min amount is compared. If two cells in one grade share a rank identity,
			// the later one overwrites the earlier.
			dataInSameRank.forEach(data -> rankAmountMap.put(data.getRankIdentity(), data.getMin()));
			// The last rank is never a starting point because it has no successor.
			for (int i = 0; i < rankEntities.size() - 1; i++) {
				SalaryRankEntity rank = rankEntities.get(i);
				BigDecimal curAmount = rankAmountMap.get(rank.getRankIdentity());
				// A rank with no cell, or with a negative amount, is skipped rather than treated
				// as zero.
				if (curAmount == null || curAmount.compareTo(BigDecimal.ZERO) < 0) {
					continue;
				}
				BigDecimal nextAmount = findNextRank(rankEntities, i, rankAmountMap);
				if (nextAmount == null || nextAmount.compareTo(BigDecimal.ZERO) < 0) {
					continue;
				}
				// Equal amounts pass, and only a strictly lower next amount is an error. For ranks
				// R1, R2, R3 with 100, no cell, 90: at R1 the search skips R2, finds 90, and 90 <
				// 100 reports the error.
				if (nextAmount.compareTo(curAmount) < 0) {
					errStrSet.add(DisplayParamHelper.getRankOrderErrorMsg(displayParam));
					// Stops checking this grade after its first violation; other grades are still
					// checked, but the set keeps a single message.
					break;
				}
			}
		}
	}

	//同一薪档下不同薪等---校验金额是否按薪等顺序递增
	private void veriDataByGrade(List<SalaryStdDataEntity> standardItemDataList,
								 List<SalaryGradeEntity> gradesEntities, Set<String> errStrSet,
								 DisplayParamNew displayParam) {
		// Mirrors veriDataByRank: grouping by rank identity gives one list per rank, whose cells
		// are compared across the sorted grades.
		Map<Long, List<SalaryStdDataEntity>> dataGroupByGrade = standardItemDataList
				.stream().collect(Collectors.groupingBy(SalaryStdDataEntity::getRankIdentity));
		for (Map.Entry<Long, List<SalaryStdDataEntity>> entry : dataGroupByGrade.entrySet()){
			List<SalaryStdDataEntity> dataInSameGrade = entry.getValue();
			Map<Long, BigDecimal> gradeAmountMap = new HashMap<>(dataInSameGrade.size());
			dataInSameGrade.forEach(data -> gradeAmountMap.put(data.getGradeIdentity(), data.getMin()));
			for (int i = 0; i < gradesEntities.size() - 1; i++) {
				SalaryGradeEntity grade = gradesEntities.get(i);
				BigDecimal curAmount = gradeAmountMap.get(grade.getGradeIdentity());
				if (curAmount == null || curAmount.compareTo(BigDecimal.ZERO) < 0) {
					continue;
				}
				BigDecimal nextAmount = findNextGrade(gradesEntities, i, gradeAmountMap);
				if (nextAmount == null || nextAmount.compareTo(BigDecimal.ZERO) < 0) {
					continue;
				}
				if (nextAmount.compareTo(curAmount) < 0) {
					errStrSet.add(DisplayParamHelper.getGradeOrderErrorMsg(displayParam));
					break;
				}
			}
		}
	}

	/**
	 * Walks forward from index+1 until it meets a non-null, non-negative amount or runs out of
	 * grades. With amounts null, -5, 80 after the current grade, it returns 80. If none qualify,
	 * it returns the last value read, either null or negative, and the caller skips that case.
	 */
	private BigDecimal findNextGrade(List<SalaryGradeEntity> gradesEntities, int index,
									 Map<Long, BigDecimal> gradeAmountMap) {
		int nextIndex = index + 1;
		BigDecimal nextAmount = null;
		SalaryGradeEntity nextGrade;
		while ((nextAmount == null || nextAmount.compareTo(BigDecimal.ZERO) < 0)
				&& nextIndex <= gradesEntities.size() - 1) {
			nextGrade = gradesEntities.get(nextIndex ++);
			nextAmount = gradeAmountMap.get(nextGrade.getGradeIdentity());
		}
		return nextAmount;
	}

	private BigDecimal findNextRank(List<SalaryRankEntity> rankEntities, int index,
									Map<Long, BigDecimal> rankAmountMap) {
		int nextIndex = index + 1;
		BigDecimal nextAmount = null;
		SalaryRankEntity nextRank;
		while ((nextAmount == null || nextAmount.compareTo(BigDecimal.ZERO) < 0)
				&& nextIndex <= rankEntities.size() - 1) {
			nextRank = rankEntities.get(nextIndex ++);
			nextAmount = rankAmountMap.get(nextRank.getRankIdentity());
		}
		return nextAmount;
	}


	/**
	 * Keeps only cells belonging to items chosen by fetchStandardItem, then groups them by item
	 * for veriDataIsInOrder.
	 */
	private Map<Long, List<SalaryStdDataEntity>> dataGroupByStandardItem(
			List<SalaryStdDataEntity> stdDataEntities, List<SalaryStdItemEntity> stdItemEntities) {
		List<SalaryStdItemEntity> stdItem = SalaryStdItemHelper.fetchStandardItem(stdItemEntities);
		return SalaryStdDataHelper.groupByItem(SalaryStdDataHelper.filterByItem(stdDataEntities, stdItem));
	}
}
