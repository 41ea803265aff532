package kd.swc.hcdm.business.stdapplication.domain.stdtab.service;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONObject;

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
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdAmountQueryResult;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdOverStandardQueryParam;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdOverStandardQueryResult;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdRangeQueryParam;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdRangeQueryResult;

/**
 * 薪酬标准表领域服务
 */
@HrDomainEntity
public class SalaryStdDomainService {
    private static final String TODO = "TODO bizB";

    public Map<String, Map<Long, Integer>> parseGradeRankSeqMap(String gradeRankSeqMapStr) { throw new UnsupportedOperationException(TODO); }
    public Map<String, Map<Integer, Long>> reverseGradeRankSeqMap(Map<String, Map<Long, Integer>> gradeRankSeqMap) { throw new UnsupportedOperationException(TODO); }
    public Map<String, Map<String, String>> parseJsonToMap(String stdDataJsonStr) { throw new UnsupportedOperationException(TODO); }
    public void parseJsonToMap(JSONObject jsonObject, Map<Long, Integer> seqMap) { throw new UnsupportedOperationException(TODO); }
    public Map<String, Long> getGradeAndRankIdFromCombineKey(String combineKey, Map<String, Map<Integer, Long>> seqGradeRankMap) { throw new UnsupportedOperationException(TODO); }
    public Map<Long, String> getItemLevelStdDataStr(List<SalaryStdDataEntity> dataList, Map<String, Map<Long, Integer>> gradeRankSeqMap) { throw new UnsupportedOperationException(TODO); }
    public List<SalaryStdDataEntity> parseStdDataToEntity(Long stdId, Long itemIdentity, String stdData, String gradeRankSeqMapStr) { throw new UnsupportedOperationException(TODO); }
    public Map<StdAmountQueryParam, StdAmountQueryResult> getSalaryStdAmount(List<StdAmountQueryParam> params, boolean isThrowException) { throw new UnsupportedOperationException(TODO); }
    public Map<Long, Map<Long, Boolean>> getSalaryItemUseRankFlag(Map<Long, List<Long>> stdItemMap) { throw new UnsupportedOperationException(TODO); }
    public List<StdAmountAndSalaryCountQueryResult> queryAmountAndSalaryCount(List<StdAmountQueryParam> params) { throw new UnsupportedOperationException(TODO); }
    public Map<String, StdRangeQueryResult> getSalaryStdRange(List<StdRangeQueryParam> params) { throw new UnsupportedOperationException(TODO); }
    public Map<Long, List<ContrastPropResult>> getContrastProp(List<Long> stdTableIdList) { throw new UnsupportedOperationException(TODO); }
    public Map<String, StdSimpleMatchResult> matchTableRange(List<SimpleMatchParam> params) { throw new UnsupportedOperationException(TODO); }
    public List<SalaryCountAmountMatchResult> matchTableRangeBySalaryCountOrAmount(List<SalaryCountAmountMatchParam> params) { throw new UnsupportedOperationException(TODO); }
    public List<StdOverStandardQueryResult> getOverStandardType(List<StdOverStandardQueryParam> params) { throw new UnsupportedOperationException(TODO); }
    public Map<Long, DynamicObject> queryStdObj(Set<Long> stdIdSet, String... ignoreEntryName) { throw new UnsupportedOperationException(TODO); }
    public Pair<Long, Long> getMinOrMaxGradeAndRankIdFromRel(Map<Long, List<Long>> rangeData, Long stdId, String matchStrategy) { throw new UnsupportedOperationException(TODO); }
    public Map<String, Map<Long, List<SalaryStdDataEntity>>> getStdTableData(List<StdTableDataQueryParam> params) { throw new UnsupportedOperationException(TODO); }
    public Map<Long, List<SalaryGradeEntity>> getGradeInfo(Collection<Long> stdTableIds) { throw new UnsupportedOperationException(TODO); }
    public Map<Long, List<SalaryRankEntity>> getRankInfo(Collection<Long> stdTableIds) { throw new UnsupportedOperationException(TODO); }
    public Map<String, String> getStdRangeNameByRangeId(List<StdRangeNameFormatParam> params) { throw new UnsupportedOperationException(TODO); }
    public Map<Long, List<DynamicObject>> queryStdScmVersionObjWithBoId(Collection<Long> stdScmBoIds) { throw new UnsupportedOperationException(TODO); }
    public Map<Long, List<DynamicObject>> queryStdVersionObjWithBoId(Collection<Long> stdTabBoIds) { throw new UnsupportedOperationException(TODO); }
    public Map<Long, DynamicObject> queryScmVersionObjWithVid(Collection<Long> stdScmIds) { throw new UnsupportedOperationException(TODO); }
    public Map<Long, DynamicObject> queryStdVersionObjWithVid(Set<Long> stdVIds) { throw new UnsupportedOperationException(TODO); }
}
