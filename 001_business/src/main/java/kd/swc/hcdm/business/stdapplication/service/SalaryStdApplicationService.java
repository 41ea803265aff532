/*
 * Application-layer front for salary standard queries. Each query method forwards its arguments to
 * SalaryStdDomainService, except queryCoefficientValueByIds, which goes to
 * StandardScmDomainService. The one-argument getSalaryStdAmount is the only method that adds a
 * value of its own. No method validates, caches or changes data, so behaviour on empty, null or
 * unmatched input is whatever the domain services do. Both services sit in fields that only the
 * setters fill, so they must be set before any query is called.
 */
package kd.swc.hcdm.business.stdapplication.service;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.sdk.swc.hcdm.common.Pair;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropResult;
import kd.sdk.swc.hcdm.common.stdtab.SalaryCountAmountMatchParam;
import kd.sdk.swc.hcdm.common.stdtab.SalaryCountAmountMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.SimpleMatchParam;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountAndSalaryCountQueryResult;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountQueryParam;
import kd.sdk.swc.hcdm.common.stdtab.StdRangeNameFormatParam;
import kd.sdk.swc.hcdm.common.stdtab.StdSimpleMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.StdTableDataQueryParam;
import kd.swc.hcdm.business.stdapplication.domain.stdscm.service.StandardScmDomainService;
import kd.swc.hcdm.business.stdapplication.domain.stdtab.service.SalaryStdDomainService;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdAmountQueryResult;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdOverStandardQueryParam;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdOverStandardQueryResult;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdRangeQueryParam;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdRangeQueryResult;

/**
 * 薪酬标准应用服务
 */
@HrDomainEntity
public class SalaryStdApplicationService {

    /**
     * Both fields start null.
     */
    private SalaryStdDomainService salaryStdDomainService;
    private StandardScmDomainService standardScmDomainService;

    public SalaryStdDomainService getSalaryStdDomainService() {
        return salaryStdDomainService;
    }

    public void setSalaryStdDomainService(SalaryStdDomainService salaryStdDomainService) {
        this.salaryStdDomainService = salaryStdDomainService;
    }

    public StandardScmDomainService getStandardScmDomainService() {
        return standardScmDomainService;
    }

    public void setStandardScmDomainService(StandardScmDomainService standardScmDomainService) {
        this.standardScmDomainService = standardScmDomainService;
    }

    /**
     * 查询标准金额
     */

    @Deprecated
    public Map<StdAmountQueryParam, StdAmountQueryResult> getSalaryStdAmount(List<StdAmountQueryParam> salaryStdAmountParams) {
        // isThrowException is fixed to true, so this matches calling the two-argument form with
        // exceptions turned on.
        return salaryStdDomainService.getSalaryStdAmount(salaryStdAmountParams, true);
    }

    /**
     * 查询标准金额
     *
     * @param isThrowException 当没有查询到标准时，是否抛出异常
     */
    @Deprecated
    public Map<StdAmountQueryParam, StdAmountQueryResult> getSalaryStdAmount(List<StdAmountQueryParam> salaryStdAmountParams, boolean isThrowException) {
        // Pass false to let the domain service decide the outcome for parameters that match no
        // standard, instead of throwing.
        return salaryStdDomainService.getSalaryStdAmount(salaryStdAmountParams, isThrowException);
    }

    /**
     * 判断薪酬标准表集合下的薪酬标准项是否使用取档标志
     *
     * @param stdItemMap 薪酬标准表-薪酬标准项（salaryItem）
     * @return map<薪酬标准表ID，map<薪酬标准项ID,是否启用取档标志>>
     */
    public Map<Long, Map<Long, Boolean>> getSalaryItemUseRankFlag(Map<Long, List<Long>> stdItemMap) {
        // The nested result mirrors the input map: table id, then item id, then the flag.
        return salaryStdDomainService.getSalaryItemUseRankFlag(stdItemMap);
    }

    /**
     * 批量获取工资标准的标准金额和计薪人数
     */
    public List<StdAmountAndSalaryCountQueryResult> queryAmountAndSalaryCount(List<StdAmountQueryParam> params) {
        return salaryStdDomainService.queryAmountAndSalaryCount(params);
    }

    /**
     * 查询标准表的档次起止点边界值
     *
     * @param param 标准表档次查询的入参
     * @return map是入参的key-value是 {@link StdRangeQueryResult}
     */

    @Deprecated
    public Map<String, StdRangeQueryResult> getSalaryStdRange(List<StdRangeQueryParam> param) {
        return salaryStdDomainService.getSalaryStdRange(param);
    }

    /**
     * 对比property属性获取string
     */

    public Map<Long, List<ContrastPropResult>> getContrastProp(List<Long> stdTableIdList) {
        return salaryStdDomainService.getContrastProp(stdTableIdList);
    }

    /**
     * 根据计薪人数或者标准金额匹配薪酬标准表确定取档档次
     *
     * @param params 标准金额或者计薪人数的匹配入参
     * @return key为入参的唯一key，value为匹配结果
     */

    public Map<String, StdSimpleMatchResult> matchTableRange(List<SimpleMatchParam> params) {
        return salaryStdDomainService.matchTableRange(params);
    }


    /**
     * 标准表匹配成功返回符合条件的标准表版本+标准表明细+标准表档次
     */
    public List<SalaryCountAmountMatchResult> matchTableRangeBySalaryCountOrAmount(List<SalaryCountAmountMatchParam> params) {
        return salaryStdDomainService.matchTableRangeBySalaryCountOrAmount(params);
    }


    /**
     * 标准表超标查询
     *
     * @param params 入参（具体的数据见入参model）
     * @return 出参（包含超标类型）
     */
    public List<StdOverStandardQueryResult> getOverStandardType(List<StdOverStandardQueryParam> params) {
        // The result is a list rather than a map, so callers pair each result with its request
        // through the unionId that both classes carry.
        return salaryStdDomainService.getOverStandardType(params);
    }


    /**
     * This is the only method that uses standardScmDomainService, so only this call fails if that
     * setter was never run.
     */
    public Map<Long, BigDecimal> queryCoefficientValueByIds(Collection<Long> coefficientIds) {
        return standardScmDomainService.queryCoefficientValueByIds(coefficientIds);
    }
    /**
     * The ignoreEntryName varargs are forwarded as an array; when no names are given, the domain
     * service receives an empty array.
     */
    public  Map<Long,DynamicObject> queryStdObj(Set<Long> stdIdSet,String... ignoreEntryName){
        return salaryStdDomainService.queryStdObj(stdIdSet,ignoreEntryName);
    }

    /**
     * matchStrategy is passed on as a plain string; the domain service decides which values it
     * accepts and what the two ids in the returned pair mean.
     */
    public Pair<Long, Long> getMinOrMaxGradeAndRankIdFromRel(Map<Long, List<Long>> rangeData, Long stdId, String matchStrategy) {
        return salaryStdDomainService.getMinOrMaxGradeAndRankIdFromRel(rangeData, stdId, matchStrategy);
    }

    /**
     * The result nests a string key over a map from table id to that table's data entities.
     */
    public Map<String, Map<Long, List<SalaryStdDataEntity>>> getStdTableData(List<StdTableDataQueryParam> params) {
        return salaryStdDomainService.getStdTableData(params);
    }

    public Map<Long, List<SalaryGradeEntity>> getGradeInfo(Collection<Long> stdTableIds) {
        return salaryStdDomainService.getGradeInfo(stdTableIds);
    }


    public Map<Long, List<SalaryRankEntity>> getRankInfo(Collection<Long> stdTableIds) {
        return salaryStdDomainService.getRankInfo(stdTableIds);
    }

    public Map<String, String> getStdRangeNameByRangeId(List<StdRangeNameFormatParam> rangeNameFormatParams) {
        return salaryStdDomainService.getStdRangeNameByRangeId(rangeNameFormatParams);
    }

    /**
     * The business-object-id queries return a list of versions for each id, while the version-id
     * queries return one object for each id.
     */
    public Map<Long, List<DynamicObject>> queryStdScmVersionObjWithBoId(Collection<Long> stdScmBoIds) {
        return salaryStdDomainService.queryStdScmVersionObjWithBoId(stdScmBoIds);
    }
    public Map<Long, List<DynamicObject>> queryStdVersionObjWithBoId(Collection<Long> stdTabBoIds) {
        return salaryStdDomainService.queryStdVersionObjWithBoId(stdTabBoIds);
    }

    public Map<Long, DynamicObject> queryScmVersionObjWithVid(Collection<Long> stdScmIds) {
        return salaryStdDomainService.queryScmVersionObjWithVid(stdScmIds);
    }

    /**
     * Unlike queryScmVersionObjWithVid, which accepts any Collection, this method requires a Set
     * of version ids.
     */
    public  Map<Long,DynamicObject> queryStdVersionObjWithVid(Set<Long> stdVIds){
        return salaryStdDomainService.queryStdVersionObjWithVid(stdVIds);
    }

}
