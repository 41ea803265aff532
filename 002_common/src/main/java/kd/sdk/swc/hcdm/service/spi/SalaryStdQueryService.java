/*
 * Declares the salary standard table queries offered to other applications: contrast properties,
 * grade and rank info, table data, range matching from several kinds of input, rank-use flags,
 * range names, and amount and salary count lookups. Every method is batched, taking a list,
 * collection or map and returning one map or list.
 */
package kd.sdk.swc.hcdm.service.spi;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.sdk.swc.hcdm.common.stdtab.ContrastPropResult;
import kd.sdk.swc.hcdm.common.stdtab.SalaryCountAmountMatchParam;
import kd.sdk.swc.hcdm.common.stdtab.SalaryCountAmountMatchResult;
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

/**
 * 薪酬标准表查询服务（供其他应用调用）
 */
public interface SalaryStdQueryService {

    Map<Long, List<ContrastPropResult>> getContrastProp(List<Long> stdTableIdList);

    /**
     * Results come back in a String-keyed map, and each StdSimpleMatchResult also carries its own
     * unionId.
     */
    Map<String, StdSimpleMatchResult> matchTableRange(List<SimpleMatchParam> params);

    List<SalaryCountAmountMatchResult> matchTableRangeBySalaryCountOrAmount(List<SalaryCountAmountMatchParam> params);

    List<SalaryStdMatchResultNew> batchMatchStdTableWithDepEmp(List<StdMatchParamWithDepEmp> params);

    Map<Long, List<Map<String, Object>>> getRankInfo(Collection<Long> stdTableIds);

    Map<Long, List<Map<String, Object>>> getGradeInfo(Collection<Long> stdTableIds);

    Map<String, Map<Long, List<SalaryStdDataEntity>>> getStdTableData(List<StdTableDataQueryParam> params);

    Map<String, SimpleStdRangeMatchResult> matchRangeWithStdTableId(List<SimpleStdRangeMatchParam> params);

    /**
     * The input maps table ids to item ids, and the answer nests a Boolean under the same two
     * levels of Long keys.
     */
    Map<Long, Map<Long, Boolean>> getSalaryItemUseRankFlag(Map<Long, List<Long>> stdTableToItemMap);

    Map<String, String> getStdRangeNameByRangeId(List<StdRangeNameFormatParam> params);

    /**
     * Takes StdAmountQueryParam objects, whose setters have already turned null table or grade ids
     * into 0.
     */
    List<StdAmountAndSalaryCountQueryResult> queryAmountAndSalaryCount(List<StdAmountQueryParam> params);
}
