/*
 * Implements the SalaryStdQueryService SPI on top of two application services that DomainFactory
 * supplies when the instance is built. Most methods forward their arguments and return the service
 * result unchanged. getRankInfo and getGradeInfo instead convert rank and grade entities into
 * lists of plain maps, keyed by standard table id and kept in the service's list order. The two
 * service fields are shared by every call on one instance.
 */
package kd.swc.hcdm.business.sdkservice;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropResult;
import kd.sdk.swc.hcdm.common.stdtab.SalaryCountAmountMatchParam;
import kd.sdk.swc.hcdm.common.stdtab.SalaryCountAmountMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.sdk.swc.hcdm.common.stdtab.SimpleMatchParam;
import kd.sdk.swc.hcdm.common.stdtab.SimpleStdRangeMatchParam;
import kd.sdk.swc.hcdm.common.stdtab.SimpleStdRangeMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountAndSalaryCountQueryResult;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountQueryParam;
import kd.sdk.swc.hcdm.common.stdtab.StdMatchParamWithDepEmp;
import kd.sdk.swc.hcdm.common.stdtab.StdRangeNameFormatParam;
import kd.sdk.swc.hcdm.common.stdtab.StdSimpleMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.StdTableDataQueryParam;
import kd.sdk.swc.hcdm.service.spi.SalaryStdQueryService;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;

public class SalaryStdQueryServiceImpl implements SalaryStdQueryService {

   /**
    * Only batchMatchStdTableWithDepEmp and matchRangeWithStdTableId use this approval service;
    * every other method uses salaryStdApplicationService below.
    */
   private AdjApprovalApplicationService adjApprovalApplicationService = DomainFactory.getInstance(AdjApprovalApplicationService.class);
   private SalaryStdApplicationService salaryStdApplicationService = DomainFactory.getInstance(SalaryStdApplicationService.class);

    /**
     * Returns the contrast properties per standard table id exactly as the application service
     * builds them.
     */
    @Override
    public Map<Long, List<ContrastPropResult>> getContrastProp(List<Long> stdTableIdList) {
        return salaryStdApplicationService.getContrastProp(stdTableIdList);
    }

    @Override
    public Map<String, StdSimpleMatchResult> matchTableRange(List<SimpleMatchParam> params) {
        return salaryStdApplicationService.matchTableRange(params);
    }

    /**
     * Unlike matchTableRange, this returns a list of results rather than a map, and the service
     * decides the order.
     */
    @Override
    public List<SalaryCountAmountMatchResult> matchTableRangeBySalaryCountOrAmount(List<SalaryCountAmountMatchParam> params) {
        return salaryStdApplicationService.matchTableRangeBySalaryCountOrAmount(params);
    }

    @Override
    public List<SalaryStdMatchResultNew> batchMatchStdTableWithDepEmp(List<StdMatchParamWithDepEmp> list) {
        return adjApprovalApplicationService.batchMatchStdTableWithDepEmp(list);
    }

    /**
     * Builds one list per standard table id returned by the service, with one five-key map per
     * rank in the service's order. A table whose rank list is empty maps to an empty list. If the
     * service returns an empty map, the result is empty too.
     */
    @Override
    public Map<Long, List<Map<String, Object>>> getRankInfo(Collection<Long> stdTableIds) {
        Map<Long, List<SalaryRankEntity>> rankMap = salaryStdApplicationService.getRankInfo(stdTableIds);

        // The outer map and each inner list are presized from the service result, so no resizing
        // happens while copying.
        Map<Long, List<Map<String, Object>>> resultMap = Maps.newHashMapWithExpectedSize(rankMap.size());
        for (Map.Entry<Long, List<SalaryRankEntity>> entry : rankMap.entrySet()) {
            List<Map<String,Object>> rankInfo = Lists.newArrayListWithExpectedSize(entry.getValue().size());
            for (SalaryRankEntity rankEntity : entry.getValue()) {
                Map<String,Object> oneRank = Maps.newHashMapWithExpectedSize(16);
                // entryId and rankId both take the entity id. For example, a rank with id 1001
                // becomes {entryId=1001, rankId=1001, rankName, rankIdentity, rankIndex}.
                oneRank.put("entryId", rankEntity.getId());
                oneRank.put("rankId", rankEntity.getId());
                oneRank.put("rankName", rankEntity.getRankName());
                oneRank.put("rankIdentity", rankEntity.getRankIdentity());
                oneRank.put("rankIndex", rankEntity.getRankIndex());
                rankInfo.add(oneRank);
            }
            resultMap.put(entry.getKey(),rankInfo);
        }
        return resultMap;
    }

    /**
     * Mirrors getRankInfo for grades: each standard table id maps to a list of five-key maps, one
     * per grade entity, in the service's order.
     */
    @Override
    public Map<Long, List<Map<String, Object>>> getGradeInfo(Collection<Long> stdTableIds) {
        Map<Long, List<SalaryGradeEntity>> gradeMap = salaryStdApplicationService.getGradeInfo(stdTableIds);
        Map<Long, List<Map<String, Object>>> resultMap = Maps.newHashMapWithExpectedSize(gradeMap.size());
        for (Map.Entry<Long, List<SalaryGradeEntity>> entry : gradeMap.entrySet()) {
            List<Map<String,Object>> gradeInfo = Lists.newArrayListWithExpectedSize(entry.getValue().size());
            for (SalaryGradeEntity GradeEntity : entry.getValue()) {
                Map<String,Object> oneGrade = Maps.newHashMapWithExpectedSize(16);
                // The first key here is "entry", not "entryId" as in the rank maps, so code that
                // reads both kinds of map must use different keys. It holds the same id as
                // gradeId.
                oneGrade.put("entry", GradeEntity.getId());
                oneGrade.put("gradeId", GradeEntity.getId());
                oneGrade.put("gradeName", GradeEntity.getGradeName());
                oneGrade.put("gradeIdentity", GradeEntity.getGradeIdentity());
                oneGrade.put("gradeIndex", GradeEntity.getGradeIndex());
                gradeInfo.add(oneGrade);
            }
            resultMap.put(entry.getKey(),gradeInfo);
        }
        return resultMap;
    }

    /**
     * The outer key is a String chosen by the service, and each inner map goes from a Long id to
     * the list of standard data entities.
     */
    @Override
    public Map<String, Map<Long, List<SalaryStdDataEntity>>> getStdTableData(List<StdTableDataQueryParam> list) {
        return salaryStdApplicationService.getStdTableData(list);
    }

    @Override
    public Map<String, SimpleStdRangeMatchResult> matchRangeWithStdTableId(List<SimpleStdRangeMatchParam> list) {
        return adjApprovalApplicationService.matchRangeWithStdTableId(list);
    }

    /**
     * The input maps each standard table id to salary item ids, and the result gives a Boolean
     * flag per item under each table, as the service computes it.
     */
    @Override
    public Map<Long,Map<Long, Boolean>> getSalaryItemUseRankFlag(Map<Long, List<Long>> stdTableToItemMap) {
        return salaryStdApplicationService.getSalaryItemUseRankFlag(stdTableToItemMap);
    }

    /**
     * Forwards the range-name formatting params; the returned String keys and names are built by
     * the service.
     */
    @Override
    public Map<String, String> getStdRangeNameByRangeId(List<StdRangeNameFormatParam> list) {
        return salaryStdApplicationService.getStdRangeNameByRangeId(list);
    }

    /**
     * Forwards the amount queries and returns the combined amount and salary count results from
     * the service.
     */
    @Override
    public List<StdAmountAndSalaryCountQueryResult> queryAmountAndSalaryCount(List<StdAmountQueryParam> params) {
        return salaryStdApplicationService.queryAmountAndSalaryCount(params);
    }
}
