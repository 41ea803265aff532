/*
 * Serves salary standard tables to other modules. It converts standard data between its stored
 * per-item JSON, keyed by grade and rank sequence numbers, and entity lists. It also answers
 * amount, range, matching, over-standard, naming and version queries. Most query methods collect
 * the distinct table ids of all parameters, load each table once through loadStdTables and wrap it
 * in StdTable, which indexes items, grades, standard ranks and cells by identity; Position then
 * locates an amount among a grade's rank amounts or among the grades. Parameters whose table, item
 * or input is missing are skipped or get an empty result, and only getSalaryStdAmount throws a
 * business exception for a missing table.
 */
package kd.swc.hcdm.business.stdapplication.domain.stdtab.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.sdk.swc.hcdm.common.Pair;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropResult;
import kd.sdk.swc.hcdm.common.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankKey;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankRangeDBEntity;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankValue;
import kd.sdk.swc.hcdm.common.stdtab.SalaryCountAmountMatchParam;
import kd.sdk.swc.hcdm.common.stdtab.SalaryCountAmountMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.stdtab.SimpleMatchParam;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountAndSalaryCountQueryResult;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountQueryParam;
import kd.sdk.swc.hcdm.common.stdtab.StdRangeNameFormatParam;
import kd.sdk.swc.hcdm.common.stdtab.StdSimpleMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.StdTableDataQueryParam;
import kd.swc.hcdm.business.adjapprbill.enums.OverStandardTypeEnum;
import kd.swc.hcdm.business.salarystandard.ContrastDataHelper;
import kd.swc.hcdm.business.salarystandard.EntityConverter;
import kd.swc.hcdm.business.salarystandard.GradeRankHelper;
import kd.swc.hcdm.business.salarystandard.SalaryStdDataHelper;
import kd.swc.hcdm.business.stdapplication.domain.stdscm.entityservice.CoefficientService;
import kd.swc.hcdm.business.stdapplication.domain.stdscm.entityservice.SalaryStdScmService;
import kd.swc.hcdm.business.stdapplication.domain.stdtab.entityservice.SalaryStdTabService;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdAmountQueryResult;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdOverStandardQueryParam;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdOverStandardQueryResult;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdRangeQueryParam;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdRangeQueryResult;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;

/**
 * 薪酬标准表领域服务：标准表数据的解析与存储形式、标准金额、档次匹配、超标判断和版本查询。
 * <p>薪等、薪档的 id 为标准表分录 id，标识（identity）为标准数据中使用的 gradeidentity/rankidentity；
 * 项目 id 为薪酬项目（salaryitem）id。
 */
@HrDomainEntity
public class SalaryStdDomainService {

    /**
     * Key under which getGradeAndRankIdFromCombineKey returns the grade identity; the rank
     * identity uses the key below.
     */
    private static final String KEY_GRADE_IDENTITY = "gradeIdentity";

    private static final String KEY_RANK_IDENTITY = "rankIdentity";

    /**
     * 匹配策略：就高
     */
    private static final String MATCH_STRATEGY_MAX = "2";

    /**
     * Loads standard table objects and their versions for queryStdObj, loadStdTables and the table
     * version queries.
     */
    private SalaryStdTabService salaryStdTabService = new SalaryStdTabService();

    /**
     * Reads standard scheme versions for the scheme version queries.
     */
    private SalaryStdScmService salaryStdScmService = new SalaryStdScmService();

    /**
     * Resolves coefficient ids to values for getOverStandardType.
     */
    private CoefficientService coefficientService = new CoefficientService();

    /**
     * 解析薪等薪档序号映射 {"grade":{标识:序号},"rank":{标识:序号}}；空串时两个映射都为空
     */
    public Map<String, Map<Long, Integer>> parseGradeRankSeqMap(String gradeRankSeqMapStr) {
        return SalaryStandardEntryData.parseGradeRankSeqMap(StringUtils.isBlank(gradeRankSeqMapStr) ? "{}" : gradeRankSeqMapStr);
    }

    /**
     * 序号映射反转为 {"grade":{序号:标识},"rank":{序号:标识}}
     */
    public Map<String, Map<Integer, Long>> reverseGradeRankSeqMap(Map<String, Map<Long, Integer>> gradeRankSeqMap) {
        // Outer key order follows the input through the LinkedHashMap.
        Map<String, Map<Integer, Long>> result = new LinkedHashMap<>(2);
        if (gradeRankSeqMap == null) {
            return result;
        }
        for (Map.Entry<String, Map<Long, Integer>> entry : gradeRankSeqMap.entrySet()) {
            Map<Integer, Long> reversed = new LinkedHashMap<>(16);
            if (entry.getValue() != null) {
                // If two identities share a sequence number, the later one in the inner map's
                // iteration order wins. Example: {"grade":{1001:1,1002:2}} becomes
                // {"grade":{1:1001,2:1002}}. A null inner map yields an empty map under the same
                // key.
                entry.getValue().forEach((identity, seq) -> reversed.put(seq, identity));
            }
            result.put(entry.getKey(), reversed);
        }
        return result;
    }

    /**
     * 一个项目的标准数据 JSON 解析为 "薪等序号&薪档序号" -> {值标记 -> 值}，保持原顺序；空串为空映射
     */
    public Map<String, Map<String, String>> parseJsonToMap(String stdDataJsonStr) {
        if (StringUtils.isBlank(stdDataJsonStr)) {
            return new LinkedHashMap<>(0);
        }
        // The LinkedHashMap type and Feature.OrderedField keep the JSON field order at both
        // levels, so cells come back in stored order.
        Map<String, Map<String, String>> result = JSON.parseObject(stdDataJsonStr,
                new TypeReference<LinkedHashMap<String, Map<String, String>>>() {}, Feature.OrderedField);
        // JSON that parses to null, such as the literal null, also gives an empty map.
        return result == null ? new LinkedHashMap<>(0) : result;
    }

    /**
     * 已存的 {标识:序号} JSON 并入序号映射，映射中已有的标识保留原序号
     */
    public void parseJsonToMap(JSONObject jsonObject, Map<Long, Integer> seqMap) {
        if (jsonObject == null || seqMap == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
            // Null values are skipped. Every other key must be a numeric identity and every value
            // must be text that Integer.valueOf accepts, or a NumberFormatException escapes.
            if (entry.getValue() == null) {
                continue;
            }
            // putIfAbsent lets sequence numbers already assigned in seqMap win over the stored
            // JSON.
            seqMap.putIfAbsent(Long.valueOf(entry.getKey()), Integer.valueOf(String.valueOf(entry.getValue())));
        }
    }

    /**
     * "薪等序号&薪档序号" 转为 {gradeIdentity:薪等标识, rankIdentity:薪档标识}；序号不在映射中时值为 null
     */
    public Map<String, Long> getGradeAndRankIdFromCombineKey(String combineKey, Map<String, Map<Integer, Long>> seqGradeRankMap) {
        Map<String, Long> result = new HashMap<>(2);
        // Both keys are put first so callers always find them, with null meaning the identity was
        // not resolved.
        result.put(KEY_GRADE_IDENTITY, null);
        result.put(KEY_RANK_IDENTITY, null);
        if (StringUtils.isBlank(combineKey)) {
            return result;
        }
        // Only the first separator counts: the text before it is the grade sequence, and the text
        // starting one character after it is the rank sequence.
        int signIndex = combineKey.indexOf(SalaryStandardConstants.STD_DATA_GRADE_RANK_SIGN);
        if (signIndex < 0) {
            return result;
        }
        // Example: a key 3&2 in the form of the method comment, with maps {grade:{3:1001},
        // rank:{2:2002}}, yields gradeIdentity 1001 and rankIdentity 2002; 3&x yields 1001 and
        // null.
        result.put(KEY_GRADE_IDENTITY, identityOfSeq(seqGradeRankMap, SalaryStandardConstants.STD_GRADE_RANK_SEQ_MAP_KEY_GRADE,
                combineKey.substring(0, signIndex)));
        result.put(KEY_RANK_IDENTITY, identityOfSeq(seqGradeRankMap, SalaryStandardConstants.STD_GRADE_RANK_SEQ_MAP_KEY_RANK,
                combineKey.substring(signIndex + 1)));
        return result;
    }

    /**
     * 标准数据转为按项目存储的 JSON：项目标识 -> {"薪等序号&薪档序号":{"s":薪点数,"n":最小值,"d":中间值,"m":最大值}}
     */
    public Map<Long, String> getItemLevelStdDataStr(List<SalaryStdDataEntity> dataList, Map<String, Map<Long, Integer>> gradeRankSeqMap) {
        if (dataList == null || dataList.isEmpty()) {
            return new LinkedHashMap<>(0);
        }
        // A null sequence map is replaced with an empty map before the conversion.
        return SalaryStandardEntryData.toItemLevelStdDataStr(dataList,
                gradeRankSeqMap == null ? new HashMap<>(0) : gradeRankSeqMap);
    }

    /**
     * 解析一个项目的标准数据 JSON
     */
    public List<SalaryStdDataEntity> parseStdDataToEntity(Long stdId, Long itemIdentity, String stdData, String gradeRankSeqMapStr) {
        Map<Long, String> stdDataStrs = new LinkedHashMap<>(1);
        // The converter takes a map of item identity to JSON, so the one item is wrapped in a
        // single-entry map.
        stdDataStrs.put(itemIdentity, stdData);
        // The converter needs sequence number to identity, hence the parse followed by the
        // reversal.
        return EntityConverter.stdStrToSalaryStdDataEntity(stdDataStrs, stdId,
                reverseGradeRankSeqMap(parseGradeRankSeqMap(gradeRankSeqMapStr)));
    }

    /**
     * 按薪等薪档查询标准金额（单元格最小值）；项目不使用薪档时取最低标准薪档
     *
     * @param isThrowException 标准表不存在时是否抛出异常；否则跳过该参数
     */
    public Map<StdAmountQueryParam, StdAmountQueryResult> getSalaryStdAmount(List<StdAmountQueryParam> params, boolean isThrowException) {
        Map<StdAmountQueryParam, StdAmountQueryResult> result = new LinkedHashMap<>(16);
        if (params == null || params.isEmpty()) {
            return result;
        }
        // Distinct table ids are loaded in one pass. Null and non-positive ids are dropped inside
        // loadStdTables, so they count as missing tables below.
        Map<Long, StdTable> stdTables = loadStdTables(params.stream().map(StdAmountQueryParam::getStdTabId).collect(Collectors.toSet()));
        for (StdAmountQueryParam param : params) {
            StdTable stdTable = stdTables.get(param.getStdTabId());
            if (stdTable == null) {
                // With isThrowException, the first missing table aborts the whole call and no
                // partial result is returned.
                if (isThrowException) {
                    throw new KDBizException(String.format(ResManager.loadKDString("薪酬标准表不存在：%s。",
                            "SalaryStdDomainService_0", "swc-hcdm-business", new Object[0]), param.getStdTabId()));
                }
                continue;
            }
            SalaryStdItemEntity item = stdTable.itemOf(param.getItemId());
            // The grade id is a grade entry id, not a grade identity. An unknown item or grade
            // gives no result for this parameter.
            SalaryGradeEntity grade = stdTable.gradeById(param.getGradeId());
            if (item == null || grade == null) {
                continue;
            }
            // rankIdentityFor falls back to the lowest standard rank when the item does not use
            // ranks or the rank id is unknown, so a query without a rank still reads one cell. A
            // parameter whose cell has no data gets no entry.
            SalaryStdDataEntity cell = stdTable.cell(item, grade, stdTable.rankIdentityFor(item, param.getRankId()));
            if (cell != null) {
                result.put(param, new StdAmountQueryResult(cell.getMin()));
            }
        }
        return result;
    }

    /**
     * 标准表下各项目是否使用薪档（标准表和项目都使用薪档）；标准表中没有的项目为 false
     *
     * @param stdItemMap 标准表id -> 项目id
     */
    public Map<Long, Map<Long, Boolean>> getSalaryItemUseRankFlag(Map<Long, List<Long>> stdItemMap) {
        Map<Long, Map<Long, Boolean>> result = new LinkedHashMap<>(16);
        if (stdItemMap == null || stdItemMap.isEmpty()) {
            return result;
        }
        Map<Long, StdTable> stdTables = loadStdTables(stdItemMap.keySet());
        for (Map.Entry<Long, List<Long>> entry : stdItemMap.entrySet()) {
            StdTable stdTable = stdTables.get(entry.getKey());
            // A table that could not be loaded gets no entry at all, while an unknown item in a
            // loaded table gets false.
            if (stdTable == null) {
                continue;
            }
            Map<Long, Boolean> flags = new LinkedHashMap<>(16);
            if (entry.getValue() != null) {
                for (Long itemId : entry.getValue()) {
                    SalaryStdItemEntity item = stdTable.itemOf(itemId);
                    // isUseRank requires both the table flag and the item's own flag.
                    flags.put(itemId, item != null && stdTable.isUseRank(item));
                }
            }
            result.put(entry.getKey(), flags);
        }
        return result;
    }

    /**
     * 标准金额和薪点数。宽带标准表取薪等的最低、最高标准薪档和中位值薪档的金额；
     * 其他标准表取所在薪等薪档单元格的最小值、中间值、最大值（中间值、最大值为空时取最小值）
     */
    public List<StdAmountAndSalaryCountQueryResult> queryAmountAndSalaryCount(List<StdAmountQueryParam> params) {
        List<StdAmountAndSalaryCountQueryResult> result = new ArrayList<>(params == null ? 0 : params.size());
        if (params == null || params.isEmpty()) {
            return result;
        }
        Map<Long, StdTable> stdTables = loadStdTables(params.stream().map(StdAmountQueryParam::getStdTabId).collect(Collectors.toSet()));
        for (StdAmountQueryParam param : params) {
            StdTable stdTable = stdTables.get(param.getStdTabId());
            SalaryStdItemEntity item = stdTable == null ? null : stdTable.itemOf(param.getItemId());
            SalaryGradeEntity grade = stdTable == null ? null : stdTable.gradeById(param.getGradeId());
            // A missing table, item or grade drops the parameter from the result list, so the list
            // can be shorter than params.
            if (item == null || grade == null) {
                continue;
            }
            SalaryStdDataEntity cell = stdTable.cell(item, grade, stdTable.rankIdentityFor(item, param.getRankId()));
            StdAmountAndSalaryCountQueryResult queryResult = new StdAmountAndSalaryCountQueryResult();
            queryResult.setUnionId(param.getUnionId());
            // For both table types, the salary count comes from the cell of the requested rank, or
            // of the lowest standard rank.
            queryResult.setSalaryCount(cell == null ? null : cell.getSalaryCount());
            if (stdTable.getType() == SalaryStandardTypeEnum.BROADBAND) {
                // Cells are in standard rank order with missing cells left out, so the first and
                // last present cells give the grade minimum and maximum; both limits use each
                // cell's min value.
                List<SalaryStdDataEntity> rankCells = stdTable.standardRankCells(item, grade);
                queryResult.setGradeMinAmount(rankCells.isEmpty() ? null : rankCells.get(0).getMin());
                queryResult.setGradeMaxAmount(rankCells.isEmpty() ? null : rankCells.get(rankCells.size() - 1).getMin());
                // The cell stored under the S_RANK_MEDIANVALUE rank identity supplies the middle
                // amount when it has data.
                SalaryStdDataEntity middleCell = stdTable.cell(item, grade, SalaryStandardConstants.S_RANK_MEDIANVALUE);
                BigDecimal middle = middleCell == null ? null : middleCell.getMin();
                // The middle value is computed only when every standard rank has a cell, so a
                // grade with a gap in its ranks gets a null middle amount. Example: three standard
                // ranks with three present cells allow the calculation; two present cells do not.
                if (middle == null && !rankCells.isEmpty() && rankCells.size() == stdTable.getStandardRanks().size()) {
                    middle = SalaryStdDataHelper.getMiddleValueByStandardRankData(rankCells, true);
                }
                queryResult.setGradeMiddleAmount(middle);
            } else if (cell != null) {
                queryResult.setGradeMinAmount(cell.getMin());
                queryResult.setGradeMiddleAmount(cell.getMiddle() == null ? cell.getMin() : cell.getMiddle());
                queryResult.setGradeMaxAmount(cell.getMax() == null ? cell.getMin() : cell.getMax());
            }
            result.add(queryResult);
        }
        return result;
    }

    /**
     * 金额所在的档次：按薪等序号找第一个金额落在其标准薪档金额之间的薪等，返回所在薪档及其起止金额；
     * 项目不使用薪档时按各薪等的金额找所在薪等。找不到时该参数没有结果。
     */
    public Map<String, StdRangeQueryResult> getSalaryStdRange(List<StdRangeQueryParam> params) {
        Map<String, StdRangeQueryResult> result = new LinkedHashMap<>(16);
        if (params == null || params.isEmpty()) {
            return result;
        }
        // Null table ids are filtered here, and loadStdTables also drops non-positive ones.
        Map<Long, StdTable> stdTables = loadStdTables(params.stream().map(StdRangeQueryParam::getStdTabId)
                .filter(Objects::nonNull).collect(Collectors.toSet()));
        for (StdRangeQueryParam param : params) {
            StdTable stdTable = stdTables.get(param.getStdTabId());
            SalaryStdItemEntity item = stdTable == null || param.getItemId() == null ? null : stdTable.itemOf(param.getItemId());
            if (item == null || param.getAmount() == null) {
                continue;
            }
            StdRangeQueryResult rangeResult = null;
            if (stdTable.isUseRank(item)) {
                // Grades are visited in the order built by gradeMapByIndexAsc. The first grade
                // whose rank amounts enclose the amount wins, even if a later grade's ranks
                // overlap it.
                for (SalaryGradeEntity grade : stdTable.getGrades()) {
                    Position position = stdTable.rankPosition(item, grade, param.getAmount());
                    // isWithin rejects amounts below a grade's first rank or above its last, so
                    // those grades are passed over. Example: rank minimums 100, 200 and 300 with
                    // amount 250 give the second rank's id, start 200 and end 300. Amount 200
                    // gives start and end both 200.
                    if (position != null && position.isWithin()) {
                        rangeResult = new StdRangeQueryResult();
                        rangeResult.setGradeId(grade.getId());
                        rangeResult.setRankId(position.lowerId);
                        rangeResult.setStartValue(position.lowerValue);
                        rangeResult.setEndValue(position.upperValue);
                        break;
                    }
                }
            } else {
                // Without ranks, each grade contributes the minimum of its lowest standard rank,
                // and the lower grade of the enclosing pair is returned.
                Position position = stdTable.gradePosition(item, param.getAmount());
                if (position != null && position.isWithin()) {
                    rangeResult = new StdRangeQueryResult();
                    rangeResult.setGradeId(position.lowerId);
                    // A rank id of 0 marks that no rank applies.
                    rangeResult.setRankId(0L);
                    rangeResult.setStartValue(position.lowerValue);
                    rangeResult.setEndValue(position.upperValue);
                }
            }
            if (rangeResult != null) {
                rangeResult.setUnionKey(param.getUnionKey());
                // Parameters sharing a union key overwrite each other, so the last one with a
                // result is kept.
                result.put(param.getUnionKey(), rangeResult);
            }
        }
        return result;
    }

    /**
     * 标准表引用的对照属性，按属性序号排列
     */
    public Map<Long, List<ContrastPropResult>> getContrastProp(List<Long> stdTableIdList) {
        Map<Long, List<ContrastPropResult>> result = new LinkedHashMap<>(16);
        if (stdTableIdList == null || stdTableIdList.isEmpty()) {
            return result;
        }
        Map<Long, List<ContrastPropEntity>> stdPropMap = ContrastDataHelper.queryContrastPropEntities(stdTableIdList);
        for (Long stdId : stdTableIdList) {
            // Tables without contrast properties are left out of the result.
            List<ContrastPropEntity> props = stdPropMap.get(stdId);
            if (props == null) {
                continue;
            }
            List<ContrastPropResult> propResults = new ArrayList<>(props.size());
            for (ContrastPropEntity prop : props) {
                ContrastPropConfigEntity config = prop.getPropConfigEntity();
                ContrastPropResult propResult = new ContrastPropResult();
                propResult.setPropConfigId(prop.getPropConfigId());
                propResult.setPropIndex(prop.getPropIndex());
                // Without a config, only the config id and the index are filled.
                if (config != null) {
                    propResult.setNumber(config.getNumber());
                    propResult.setName(config.getName());
                    propResult.setObjectTypeIId(config.getObjectTypeIId());
                }
                propResults.add(propResult);
            }
            result.put(stdId, propResults);
        }
        return result;
    }

    /**
     * 按对照属性值匹配标准表的薪等薪档范围：合并所有与属性值相符的对照行的范围（薪等id -> 薪档id）。
     * 对照行上未限定取值的属性视为任意值；属性值可为单值或多值（其中之一相符即可）。
     */
    public Map<String, StdSimpleMatchResult> matchTableRange(List<SimpleMatchParam> params) {
        Map<String, StdSimpleMatchResult> result = new LinkedHashMap<>(16);
        if (params == null || params.isEmpty()) {
            return result;
        }
        Set<Long> stdIds = params.stream().map(SimpleMatchParam::getStdTableId).filter(Objects::nonNull).collect(Collectors.toSet());
        Map<Long, SalaryStandardEntryData> stdDataMap = new HashMap<>(stdIds.size());
        if (!stdIds.isEmpty()) {
            // The standard data entry is not loaded, since matching needs only grades, ranks and
            // contrast rows; the four entries named next are converted into the entity form.
            queryStdObj(stdIds, SalaryStandardConstants.ENT_SALARYSTDDATA_A).forEach((stdId, stdObj) ->
                    stdDataMap.put(stdId, EntityConverter.fetchEntityFromModelWithEntryName(stdObj,
                            SalaryStandardConstants.ENT_SALARYGRADE, SalaryStandardConstants.ENT_SALARYRANK,
                            SalaryStandardConstants.ENT_CONTRASTPS, SalaryStandardConstants.ENT_CONTRASTDATA)));
        }
        for (SimpleMatchParam param : params) {
            StdSimpleMatchResult matchResult = new StdSimpleMatchResult();
            matchResult.setUnionId(param.getUnionId());
            SalaryStandardEntryData stdData = stdDataMap.get(param.getStdTableId());
            // Every parameter gets a result, with an empty range when its table is missing. A null
            // property map is treated as empty, so only rows that restrict no property can match.
            matchResult.setRangeData(stdData == null ? new LinkedHashMap<>(0)
                    : matchRange(stdData, param.getPropValues() == null ? new HashMap<>(0) : param.getPropValues()));
            // Results are keyed by union id, so a later duplicate replaces an earlier one.
            result.put(param.getUnionId(), matchResult);
        }
        return result;
    }

    /**
     * 按金额匹配每个薪等中金额所在的位置。使用薪档的项目：薪等id -> [(下侧薪档id, 上侧薪档id)]，
     * 金额等于某薪档金额时两端相同，低于最低薪档时下侧为 0，高于最高薪档时上侧为 0；
     * 不使用薪档的项目：按各薪等的金额得出 [(下侧薪等id, 上侧薪等id)]，规则相同。
     */
    public List<SalaryCountAmountMatchResult> matchTableRangeBySalaryCountOrAmount(List<SalaryCountAmountMatchParam> params) {
        List<SalaryCountAmountMatchResult> result = new ArrayList<>(params == null ? 0 : params.size());
        if (params == null || params.isEmpty()) {
            return result;
        }
        Map<Long, StdTable> stdTables = loadStdTables(params.stream().map(SalaryCountAmountMatchParam::getStdTableId)
                .collect(Collectors.toSet()));
        for (SalaryCountAmountMatchParam param : params) {
            SalaryCountAmountMatchResult matchResult = new SalaryCountAmountMatchResult();
            matchResult.setUnionId(param.getUnionId());
            matchResult.setPositionInfo(new LinkedHashMap<>(16));
            matchResult.setPositionInfoOfNotUseRank(new ArrayList<>(2));
            // The result is added before any check, so every parameter appears, with empty
            // position structures when its table, item or amount is missing.
            result.add(matchResult);
            StdTable stdTable = stdTables.get(param.getStdTableId());
            SalaryStdItemEntity item = stdTable == null ? null : stdTable.itemOf(param.getItemId());
            if (item == null || param.getAmount() == null) {
                continue;
            }
            // Set only for parameters that reach this point; skipped ones keep the result object's
            // default.
            matchResult.setItemUseRank(stdTable.isUseRank(item));
            if (matchResult.isItemUseRank()) {
                for (SalaryGradeEntity grade : stdTable.getGrades()) {
                    Position position = stdTable.rankPosition(item, grade, param.getAmount());
                    // A grade with no data in any standard rank has no position and is left out of
                    // the map.
                    if (position != null) {
                        matchResult.getPositionInfo().put(grade.getId(),
                                new ArrayList<>(Collections.singletonList(position.toPair())));
                    }
                }
            } else {
                Position position = stdTable.gradePosition(item, param.getAmount());
                if (position != null) {
                    // Example: grade minimums 100 and 200 with amount 50 give (0, first grade id);
                    // amount 250 gives (second grade id, 0).
                    matchResult.getPositionInfoOfNotUseRank().add(position.toPair());
                }
            }
        }
        return result;
    }

    /**
     * 超标类型：人员范围（薪等id -> 薪档id）内单元格金额（×系数）的最低、最高值与金额比较；
     * 没有金额时以薪点数与单元格薪点数比较。范围内没有数据的参数没有结果。
     */
    public List<StdOverStandardQueryResult> getOverStandardType(List<StdOverStandardQueryParam> params) {
        List<StdOverStandardQueryResult> result = new ArrayList<>(params == null ? 0 : params.size());
        if (params == null || params.isEmpty()) {
            return result;
        }
        Map<Long, StdTable> stdTables = loadStdTables(params.stream().map(StdOverStandardQueryParam::getTabId)
                .filter(Objects::nonNull).collect(Collectors.toSet()));
        // Only positive coefficient ids are queried, once for all parameters.
        Set<Long> coefficientIds = params.stream().map(StdOverStandardQueryParam::getCoefficientId)
                .filter(id -> id != null && id > 0L).collect(Collectors.toSet());
        Map<Long, BigDecimal> coefficientValues = coefficientService.queryCoefficientValueByIds(coefficientIds);
        for (StdOverStandardQueryParam param : params) {
            StdTable stdTable = stdTables.get(param.getTabId());
            SalaryStdItemEntity item = stdTable == null || param.getItemId() == null ? null : stdTable.itemOf(param.getItemId());
            // An empty person range gives no result because there are no cells to compare with.
            if (item == null || param.getPersonRange() == null || param.getPersonRange().isEmpty()) {
                continue;
            }
            List<SalaryStdDataEntity> cells = stdTable.rangeCells(item, param.getPersonRange());
            OverStandardTypeEnum type = null;
            // The amount takes precedence; the salary count is used only when no amount is given.
            if (param.getAmount() != null) {
                BigDecimal coefficient = param.getCoefficientId() == null ? null : coefficientValues.get(param.getCoefficientId());
                // A missing or unknown coefficient leaves the limits unscaled.
                BigDecimal factor = coefficient == null ? BigDecimal.ONE : coefficient;
                BigDecimal lower = min(cells.stream().map(SalaryStdDataEntity::getMin).collect(Collectors.toList()));
                // Cells without a max value contribute their min to the upper limit.
                BigDecimal upper = max(cells.stream().map(cell -> cell.getMax() == null ? cell.getMin() : cell.getMax())
                        .collect(Collectors.toList()));
                // Example: cell minimums 100 and 120, maximums 180 and 200, and coefficient 1.5
                // give limits 150 and 300. Amount 140 is BELOW_LIMIT, 300 is WITHIN_LIMIT and 301
                // is UPPER_LIMIT.
                type = compare(param.getAmount(), lower == null ? null : lower.multiply(factor),
                        upper == null ? null : upper.multiply(factor));
            } else if (param.getSalaryCount() != null) {
                List<BigDecimal> counts = cells.stream().map(SalaryStdDataEntity::getSalaryCount).collect(Collectors.toList());
                type = compare(param.getSalaryCount(), min(counts), max(counts));
            }
            // No type means the range had no values or neither an amount nor a count was given,
            // and the parameter gets no result.
            if (type != null) {
                StdOverStandardQueryResult queryResult = new StdOverStandardQueryResult();
                queryResult.setUnionId(param.getUnionId());
                queryResult.setOverStandardTypeEnum(type);
                result.add(queryResult);
            }
        }
        return result;
    }

    /**
     * 按标准表id加载标准表；给出分录名时这些分录不加载
     */
    public Map<Long, DynamicObject> queryStdObj(Set<Long> stdIdSet, String... ignoreEntryName) {
        if (stdIdSet == null || stdIdSet.isEmpty()) {
            return new HashMap<>(0);
        }
        if (ignoreEntryName == null || ignoreEntryName.length == 0) {
            return salaryStdTabService.queryStdObj(stdIdSet);
        }
        return salaryStdTabService.queryStdObjWithIgnore(stdIdSet, ignoreEntryName);
    }

    /**
     * 从范围中取序号最低（或就高策略下最高）的薪等，再取其中序号最低（最高）的标准薪档；
     * 范围中该薪等没有薪档时薪档为 0；范围中没有标准表的薪等时为 null
     */
    public Pair<Long, Long> getMinOrMaxGradeAndRankIdFromRel(Map<Long, List<Long>> rangeData, Long stdId, String matchStrategy) {
        if (rangeData == null || rangeData.isEmpty() || stdId == null) {
            return null;
        }
        Set<Long> stdIds = Collections.singleton(stdId);
        // Grades and ranks are queried for the one table only. Missing lists become empty, which
        // makes the method return null below.
        List<SalaryGradeEntity> grades = GradeRankHelper.queryGradeEntities(stdIds).getOrDefault(stdId, new ArrayList<>(0));
        List<SalaryRankEntity> ranks = GradeRankHelper.querySalaryRankEntities(stdIds, true).getOrDefault(stdId, new ArrayList<>(0));
        // Any other strategy value, including null, picks the lowest index.
        boolean isMax = MATCH_STRATEGY_MAX.equals(matchStrategy);
        Comparator<SalaryGradeEntity> gradeComparator = Comparator.comparingInt(SalaryGradeEntity::getGradeIndex);
        // Grades of the table that are not keys of rangeData are ignored, as are keys that are not
        // grades of the table. pick keeps the earlier grade when indexes are equal.
        SalaryGradeEntity grade = grades.stream().filter(one -> rangeData.containsKey(one.getId()))
                .reduce((a, b) -> pick(a, b, gradeComparator, isMax)).orElse(null);
        if (grade == null) {
            return null;
        }
        List<Long> rankIds = rangeData.get(grade.getId());
        Comparator<SalaryRankEntity> rankComparator = Comparator.comparingInt(SalaryRankEntity::getRankIndex);
        // A null rank list for the chosen grade, or rank ids absent from the queried ranks, give
        // rank 0. Example: range {G2:[R1,R3], G5:[]} with indexes G2=2, G5=5, R1=1 and R3=3 gives
        // (G2, R1) by default and (G5, 0) under strategy "2".
        SalaryRankEntity rank = rankIds == null ? null : ranks.stream().filter(one -> rankIds.contains(one.getId()))
                .reduce((a, b) -> pick(a, b, rankComparator, isMax)).orElse(null);
        return new Pair<>(grade.getId(), rank == null ? 0L : rank.getId());
    }

    /**
     * 标准表数据：入参唯一标识 -> 项目id -> 标准数据；没有给出项目时取全部标准项目
     */
    public Map<String, Map<Long, List<SalaryStdDataEntity>>> getStdTableData(List<StdTableDataQueryParam> params) {
        Map<String, Map<Long, List<SalaryStdDataEntity>>> result = new LinkedHashMap<>(16);
        if (params == null || params.isEmpty()) {
            return result;
        }
        Map<Long, StdTable> stdTables = loadStdTables(params.stream().map(StdTableDataQueryParam::getStdTableId)
                .filter(Objects::nonNull).collect(Collectors.toSet()));
        for (StdTableDataQueryParam param : params) {
            StdTable stdTable = stdTables.get(param.getStdTableId());
            if (stdTable == null) {
                continue;
            }
            List<Long> itemIds = param.getItemIds();
            if (itemIds == null || itemIds.isEmpty()) {
                // The default list holds only items that have a salary item id and the STANDARD
                // label, in table item order.
                itemIds = stdTable.standardItemIds();
            }
            Map<Long, List<SalaryStdDataEntity>> itemDataMap = new LinkedHashMap<>(itemIds.size());
            for (Long itemId : itemIds) {
                // Ids not in the table are skipped, so itemDataMap may have fewer entries than
                // itemIds.
                SalaryStdItemEntity item = stdTable.itemOf(itemId);
                if (item != null) {
                    // Data is selected by the item's identity, since stored cells refer to items
                    // by identity.
                    itemDataMap.put(itemId, SalaryStdDataHelper.getByItemIds(Collections.singleton(item.getItemIdentity()),
                            stdTable.getDatas()));
                }
            }
            // A later parameter with the same union id replaces an earlier one.
            result.put(param.getUnionId(), itemDataMap);
        }
        return result;
    }

    public Map<Long, List<SalaryGradeEntity>> getGradeInfo(Collection<Long> stdTableIds) {
        // Copying into a LinkedHashSet removes duplicate ids while keeping their order; a null
        // collection is passed on as null.
        return GradeRankHelper.queryGradeEntities(stdTableIds == null ? null : new LinkedHashSet<>(stdTableIds));
    }

    public Map<Long, List<SalaryRankEntity>> getRankInfo(Collection<Long> stdTableIds) {
        // Same copy as getGradeInfo; the rank helper is called with false here, while the other
        // rank queries in this class pass true.
        return GradeRankHelper.querySalaryRankEntities(stdTableIds == null ? null : new LinkedHashSet<>(stdTableIds), false);
    }

    /**
     * 薪等薪档范围（薪等id -> 薪档id）的显示名称：入参唯一标识 -> 名称
     */
    public Map<String, String> getStdRangeNameByRangeId(List<StdRangeNameFormatParam> params) {
        Map<String, String> result = new LinkedHashMap<>(16);
        if (params == null || params.isEmpty()) {
            return result;
        }
        Set<Long> stdIds = params.stream().map(StdRangeNameFormatParam::getStdTableId).filter(Objects::nonNull)
                .collect(Collectors.toSet());
        Map<Long, List<SalaryGradeEntity>> gradeMap = GradeRankHelper.queryGradeEntities(stdIds);
        Map<Long, List<SalaryRankEntity>> rankMap = GradeRankHelper.querySalaryRankEntities(stdIds, true);
        for (StdRangeNameFormatParam param : params) {
            // Tables without grades, or parameters without range data, get no name.
            List<SalaryGradeEntity> grades = gradeMap.get(param.getStdTableId());
            if (grades == null || param.getRangeData() == null) {
                continue;
            }
            List<SalaryRankEntity> ranks = rankMap.getOrDefault(param.getStdTableId(), new ArrayList<>(0));
            // The id range is turned into grade and rank codes, and the codes are turned into
            // names through the index-to-name maps together with the rank count.
            List<GradeRankValue> codes = GradeRankHelper.getRangeCodeByMap(grades, ranks, param.getRangeData());
            result.put(param.getUnionId(), GradeRankHelper.getRangeNamesByRangeCode(codes, ranks.size(),
                    GradeRankHelper.getGradeIndexNameMap(grades), GradeRankHelper.getRankIndexNameMap(ranks), param.isUseRank()));
        }
        return result;
    }

    /**
     * 工资标准方案版本，按业务对象id分组
     */
    public Map<Long, List<DynamicObject>> queryStdScmVersionObjWithBoId(Collection<Long> stdScmBoIds) {
        if (stdScmBoIds == null || stdScmBoIds.isEmpty()) {
            return new LinkedHashMap<>(0);
        }
        return groupByBoId(salaryStdScmService.queryUsableVersionObjsWithBoId(stdScmBoIds));
    }

    /**
     * 薪酬标准表版本，按业务对象id分组
     */
    public Map<Long, List<DynamicObject>> queryStdVersionObjWithBoId(Collection<Long> stdTabBoIds) {
        if (stdTabBoIds == null || stdTabBoIds.isEmpty()) {
            return new LinkedHashMap<>(0);
        }
        return groupByBoId(salaryStdTabService.queryVersionObjs(stdTabBoIds));
    }

    /**
     * 工资标准方案版本，按版本id
     */
    public Map<Long, DynamicObject> queryScmVersionObjWithVid(Collection<Long> stdScmIds) {
        if (stdScmIds == null || stdScmIds.isEmpty()) {
            return new LinkedHashMap<>(0);
        }
        return toIdMap(salaryStdScmService.queryVersionObjsWithVid(stdScmIds));
    }

    /**
     * 薪酬标准表版本，按版本id
     */
    public Map<Long, DynamicObject> queryStdVersionObjWithVid(Set<Long> stdVIds) {
        if (stdVIds == null || stdVIds.isEmpty()) {
            return new LinkedHashMap<>(0);
        }
        return toIdMap(salaryStdTabService.queryVersionObjsWithVid(stdVIds));
    }

    private Map<Long, StdTable> loadStdTables(Set<Long> stdIds) {
        Map<Long, StdTable> result = new HashMap<>(16);
        // The caller's set is filtered, not changed, so null and non-positive ids are never
        // queried; stdIds itself must not be null.
        Set<Long> ids = stdIds.stream().filter(id -> id != null && id > 0L).collect(Collectors.toSet());
        if (ids.isEmpty()) {
            return result;
        }
        for (Map.Entry<Long, DynamicObject> entry : queryStdObj(ids).entrySet()) {
            // Each object is converted once with fetchEntityFromModel and indexed by StdTable, so
            // later lookups are map reads.
            result.put(entry.getKey(), new StdTable(EntityConverter.fetchEntityFromModel(entry.getValue(), false)));
        }
        return result;
    }

    /**
     * Public and static, using only its arguments. The grade and rank maps are built once and
     * reused for every row: range codes resolve against standard ranks by index and against all
     * ranks by identity.
     */
    public static Map<Long, List<Long>> matchRange(SalaryStandardEntryData stdData, Map<Long, Object> propValues) {
        Map<Long, List<Long>> rangeData = new LinkedHashMap<>(8);
        List<SalaryGradeEntity> grades = stdData.getGradeEntities() == null ? new ArrayList<>(0) : stdData.getGradeEntities();
        List<SalaryRankEntity> ranks = stdData.getRankEntities() == null ? new ArrayList<>(0) : stdData.getRankEntities();
        Map<Integer, SalaryGradeEntity> gradeMapByIndexAsc = GradeRankHelper.gradeMapByIndexAsc(grades);
        Map<Integer, SalaryRankEntity> rankMapByIndexAsc = GradeRankHelper.rankMapByIndexAsc(GradeRankHelper.fetchStandardRank(ranks));
        Map<Long, SalaryRankEntity> rankEntityMap = GradeRankHelper.groupByRankIdentity(ranks);
        boolean isUseSalaryRank = stdData.getStdBaseEntity().isUseSalaryRank();
        List<ContrastRowDataEntity> rows = stdData.getContrastRowEntities() == null ? new ArrayList<>(0) : stdData.getContrastRowEntities();
        // Rows are visited in stored order, which fixes the order of grade keys in the result.
        for (ContrastRowDataEntity row : rows) {
            GradeRankRangeDBEntity rangeDBEntity = row.getGradeRankRangeDBEntity();
            if (rangeDBEntity == null || !isRowMatched(row, propValues)) {
                continue;
            }
            List<GradeRankKey> keys = GradeRankHelper.getGradeRankKeyFromRangeCode(rangeDBEntity.getRuntimeRangeCodeArr(),
                    rangeDBEntity.getRankNum(), gradeMapByIndexAsc, rankMapByIndexAsc, rankEntityMap, grades, isUseSalaryRank);
            // Rank ids are merged without duplicates in first-seen order. Example: row 1 gives
            // {G1:[R1,R2]} and row 2 gives {G1:[R2,R3], G2:[]}, so the result is {G1:[R1,R2,R3],
            // G2:[]}.
            GradeRankHelper.groupByRangeKeyToIdMap(keys).forEach((gradeId, rankIds) -> {
                List<Long> merged = rangeData.computeIfAbsent(gradeId, key -> new ArrayList<>(8));
                rankIds.stream().filter(rankId -> !merged.contains(rankId)).forEach(merged::add);
            });
        }
        return rangeData;
    }

    /**
     * A row with no value map matches any input.
     */
    private static boolean isRowMatched(ContrastRowDataEntity row, Map<Long, Object> propValues) {
        Map<Long, List<Long>> rowValues = row.getStdPropValueMap();
        if (rowValues == null) {
            return true;
        }
        for (Map.Entry<Long, List<Long>> entry : rowValues.entrySet()) {
            List<Long> allowed = entry.getValue();
            // An empty allowed list leaves that property unrestricted.
            if (allowed == null || allowed.isEmpty()) {
                continue;
            }
            Object value = propValues.get(entry.getKey());
            // A missing property becomes a list holding null, which never matches a restricted
            // property.
            Collection<?> values = value instanceof Collection ? (Collection<?>) value : Collections.singletonList(value);
            // Values are compared by longValue, so Integer and Long inputs both work and
            // non-numeric values never match. Example: allowed [10, 20] and value [5, 20] match;
            // value 5 alone does not.
            boolean anyMatch = values.stream().anyMatch(one -> one instanceof Number && allowed.contains(((Number) one).longValue()));
            if (!anyMatch) {
                return false;
            }
        }
        return true;
    }

    private static Long identityOfSeq(Map<String, Map<Integer, Long>> seqGradeRankMap, String key, String seqStr) {
        Map<Integer, Long> seqMap = seqGradeRankMap == null ? null : seqGradeRankMap.get(key);
        // After trimming, the text may hold only an optional minus sign and digits. Anything else,
        // a missing map or an unknown sequence gives null.
        if (seqMap == null || seqStr == null || !seqStr.trim().matches("-?\\d+")) {
            return null;
        }
        return seqMap.get(Integer.valueOf(seqStr.trim()));
    }

    private static <T> T pick(T a, T b, Comparator<T> comparator, boolean isMax) {
        int compare = comparator.compare(a, b);
        // Returns the larger under isMax, else the smaller; on a tie, a (the earlier element in a
        // reduce) is kept.
        return isMax ? (compare >= 0 ? a : b) : (compare <= 0 ? a : b);
    }

    private static OverStandardTypeEnum compare(BigDecimal value, BigDecimal lower, BigDecimal upper) {
        // With no limits at all there is nothing to compare, and the caller drops the parameter.
        if (lower == null && upper == null) {
            return null;
        }
        // The lower limit is checked before the upper, and a null bound is not checked; value must
        // not be null.
        if (lower != null && value.compareTo(lower) < 0) {
            return OverStandardTypeEnum.BELOW_LIMIT;
        }
        if (upper != null && value.compareTo(upper) > 0) {
            return OverStandardTypeEnum.UPPER_LIMIT;
        }
        return OverStandardTypeEnum.WITHIN_LIMIT;
    }

    private static BigDecimal min(List<BigDecimal> values) {
        // Nulls are ignored, and an empty or all-null list yields null.
        return values.stream().filter(Objects::nonNull).min(Comparator.naturalOrder()).orElse(null);
    }

    private static BigDecimal max(List<BigDecimal> values) {
        // Nulls are ignored, and an empty or all-null list yields null.
        return values.stream().filter(Objects::nonNull).max(Comparator.naturalOrder()).orElse(null);
    }

    private static Map<Long, List<DynamicObject>> groupByBoId(DynamicObject[] objs) {
        // Groups by the boid field, keeping the arrival order both within and across groups.
        Map<Long, List<DynamicObject>> result = new LinkedHashMap<>(16);
        if (objs != null) {
            for (DynamicObject obj : objs) {
                result.computeIfAbsent(obj.getLong("boid"), boId -> new ArrayList<>(4)).add(obj);
            }
        }
        return result;
    }

    private static Map<Long, DynamicObject> toIdMap(DynamicObject[] objs) {
        Map<Long, DynamicObject> result = new LinkedHashMap<>(16);
        if (objs != null) {
            // Keyed by the id field; a repeated id keeps the later object.
            Arrays.stream(objs).forEach(obj -> result.put(obj.getLong("id"), obj));
        }
        return result;
    }

    /**
     * 金额在一组按序号排列的值之间的位置
     */
    private static final class Position {
        /**
         * A lowerId of 0 means the amount is below the first value, and an upperId of 0 means it
         * is above the last; the matching value is then null.
         */
        private final Long lowerId;
        private final Long upperId;
        private final BigDecimal lowerValue;
        private final BigDecimal upperValue;

        private Position(Long lowerId, Long upperId, BigDecimal lowerValue, BigDecimal upperValue) {
            this.lowerId = lowerId;
            this.upperId = upperId;
            this.lowerValue = lowerValue;
            this.upperValue = upperValue;
        }

        private boolean isWithin() {
            // True only when the amount lies at or between two present values.
            return lowerId != 0L && upperId != 0L;
        }

        private Pair<Long, Long> toPair() {
            return new Pair<>(lowerId, upperId);
        }

        /**
         * @param ids    按序号排列的 id
         * @param values 与 id 对应的值，空值的位置不参与
         */
        private static Position of(List<Long> ids, List<BigDecimal> values, BigDecimal amount) {
            // Positions with null values are dropped together with their ids, so ids and values
            // stay aligned. Example: ids a, b, c with values 100, null, 300 and amount 200 give
            // (a, c, 100, 300).
            List<Long> usedIds = new ArrayList<>(ids.size());
            List<BigDecimal> usedValues = new ArrayList<>(values.size());
            for (int i = 0; i < ids.size(); i++) {
                if (values.get(i) != null) {
                    usedIds.add(ids.get(i));
                    usedValues.add(values.get(i));
                }
            }
            if (usedIds.isEmpty()) {
                return null;
            }
            int last = usedIds.size() - 1;
            // Below the first value the lower side is 0 with a null value; e.g. 50 against 100,
            // 200, 300 gives (0, a, null, 100).
            if (amount.compareTo(usedValues.get(0)) < 0) {
                return new Position(0L, usedIds.get(0), null, usedValues.get(0));
            }
            for (int i = 0; i <= last; i++) {
                int compare = amount.compareTo(usedValues.get(i));
                if (compare == 0) {
                    return new Position(usedIds.get(i), usedIds.get(i), usedValues.get(i), usedValues.get(i));
                }
                // Strictly between value i and the next one; e.g. values 100, 200, 300 and amount
                // 150 give (a, b, 100, 200).
                if (compare > 0 && i < last && amount.compareTo(usedValues.get(i + 1)) < 0) {
                    return new Position(usedIds.get(i), usedIds.get(i + 1), usedValues.get(i), usedValues.get(i + 1));
                }
            }
            // Reached when the amount is above every value; e.g. 350 against 100, 200, 300 gives
            // (c, 0, 300, null).
            return new Position(usedIds.get(last), 0L, usedValues.get(last), null);
        }
    }

    /**
     * 一张标准表的项目、薪等、薪档和按单元格索引的标准数据
     */
    private static final class StdTable {
        private final SalaryStandardEntryData data;
        /**
         * Grades in the order produced by gradeMapByIndexAsc.
         */
        private final List<SalaryGradeEntity> grades;
        /**
         * Only standard ranks, in the order produced by rankMapByIndexAsc. Positions, broadband
         * limits and the default rank all use this list.
         */
        private final List<SalaryRankEntity> standardRanks;
        /**
         * Items with a positive salary item id, in table order.
         */
        private final Map<Long, SalaryStdItemEntity> itemBySalaryItemId = new LinkedHashMap<>(16);
        /**
         * All items by identity, including those without a salary item id.
         */
        private final Map<Long, SalaryStdItemEntity> itemByIdentity = new HashMap<>(16);
        private final Map<Long, SalaryGradeEntity> gradeById = new HashMap<>(16);
        /**
         * All ranks, not only standard ones, so an explicit rank id in a query can name any rank.
         */
        private final Map<Long, SalaryRankEntity> rankById = new HashMap<>(16);
        /**
         * Cells keyed by cellKey of item, grade and rank identity; a later cell with the same key
         * replaces an earlier one.
         */
        private final Map<String, SalaryStdDataEntity> cells = new HashMap<>(64);

        private StdTable(SalaryStandardEntryData data) {
            this.data = data;
            // Null entry lists are treated as empty throughout construction.
            this.grades = new ArrayList<>(GradeRankHelper.gradeMapByIndexAsc(nullToEmpty(data.getGradeEntities())).values());
            this.standardRanks = new ArrayList<>(GradeRankHelper.rankMapByIndexAsc(
                    GradeRankHelper.fetchStandardRank(nullToEmpty(data.getRankEntities()))).values());
            for (SalaryStdItemEntity item : nullToEmpty(data.getItemEntities())) {
                if (item.getSalaryItemId() != null && item.getSalaryItemId() > 0L) {
                    itemBySalaryItemId.put(item.getSalaryItemId(), item);
                }
                itemByIdentity.put(item.getItemIdentity(), item);
            }
            grades.forEach(grade -> gradeById.put(grade.getId(), grade));
            nullToEmpty(data.getRankEntities()).forEach(rank -> rankById.put(rank.getId(), rank));
            for (SalaryStdDataEntity cell : nullToEmpty(data.getStdDataEntities())) {
                cells.put(cellKey(cell.getItemIdentity(), cell.getGradeIdentity(), cell.getRankIdentity()), cell);
            }
        }

        private SalaryStandardTypeEnum getType() {
            return data.getStdBaseEntity().getType();
        }

        private List<SalaryGradeEntity> getGrades() {
            return grades;
        }

        private List<SalaryRankEntity> getStandardRanks() {
            return standardRanks;
        }

        private List<SalaryStdDataEntity> getDatas() {
            return nullToEmpty(data.getStdDataEntities());
        }

        /**
         * 按薪酬项目id找项目；特殊项目没有薪酬项目，按项目标识找
         */
        private SalaryStdItemEntity itemOf(long salaryItemId) {
            SalaryStdItemEntity item = itemBySalaryItemId.get(salaryItemId);
            // An id found in neither map gives null.
            return item == null ? itemByIdentity.get(salaryItemId) : item;
        }

        private List<Long> standardItemIds() {
            // Items without a salary item id never appear, since they are not in
            // itemBySalaryItemId.
            return itemBySalaryItemId.entrySet().stream()
                    .filter(entry -> entry.getValue().getItemLabel() == SalaryItemLabelEnum.STANDARD)
                    .map(Map.Entry::getKey).collect(Collectors.toList());
        }

        private SalaryGradeEntity gradeById(long gradeId) {
            return gradeById.get(gradeId);
        }

        private boolean isUseRank(SalaryStdItemEntity item) {
            // Both the table flag and a positive item flag are required.
            return data.getStdBaseEntity().isUseSalaryRank() && item.getItemIsUseSalaryRank() > 0;
        }

        /**
         * 查询用的薪档标识：项目使用薪档且给出薪档时为该薪档，否则为最低标准薪档
         */
        private Long rankIdentityFor(SalaryStdItemEntity item, long rankId) {
            // rankById also covers non-standard ranks, so such a rank is honoured when the item
            // uses ranks.
            SalaryRankEntity rank = rankById.get(rankId);
            if (isUseRank(item) && rank != null) {
                return rank.getRankIdentity();
            }
            // Example: rankId 0, or an item that does not use ranks, gives the first standard
            // rank. No standard ranks gives null, and cell then returns null.
            return standardRanks.isEmpty() ? null : standardRanks.get(0).getRankIdentity();
        }

        private SalaryStdDataEntity cell(SalaryStdItemEntity item, SalaryGradeEntity grade, Long rankIdentity) {
            return rankIdentity == null ? null : cells.get(cellKey(item.getItemIdentity(), grade.getGradeIdentity(), rankIdentity));
        }

        /**
         * 薪等下按序号排列的标准薪档单元格（有数据的）
         */
        private List<SalaryStdDataEntity> standardRankCells(SalaryStdItemEntity item, SalaryGradeEntity grade) {
            return standardRanks.stream().map(rank -> cell(item, grade, rank.getRankIdentity())).filter(Objects::nonNull)
                    .collect(Collectors.toList());
        }

        private Position rankPosition(SalaryStdItemEntity item, SalaryGradeEntity grade, BigDecimal amount) {
            List<Long> ids = new ArrayList<>(standardRanks.size());
            List<BigDecimal> values = new ArrayList<>(standardRanks.size());
            for (SalaryRankEntity rank : standardRanks) {
                SalaryStdDataEntity cell = cell(item, grade, rank.getRankIdentity());
                // Every standard rank adds its id and, where the cell or its min is missing, a
                // null value, which Position.of then drops.
                ids.add(rank.getId());
                values.add(cell == null ? null : cell.getMin());
            }
            return Position.of(ids, values, amount);
        }

        private Position gradePosition(SalaryStdItemEntity item, BigDecimal amount) {
            // Without ranks, each grade is represented by its cell in the first standard rank.
            // With no standard ranks every value is null and the position is null.
            Long rankIdentity = standardRanks.isEmpty() ? null : standardRanks.get(0).getRankIdentity();
            List<Long> ids = new ArrayList<>(grades.size());
            List<BigDecimal> values = new ArrayList<>(grades.size());
            for (SalaryGradeEntity grade : grades) {
                SalaryStdDataEntity cell = cell(item, grade, rankIdentity);
                ids.add(grade.getId());
                values.add(cell == null ? null : cell.getMin());
            }
            return Position.of(ids, values, amount);
        }

        /**
         * 人员范围（薪等id -> 薪档id）内的单元格：项目不使用薪档或范围中薪等没有薪档时，
         * 使用薪档的项目取该薪等全部标准薪档，不使用薪档的项目取最低标准薪档
         */
        private List<SalaryStdDataEntity> rangeCells(SalaryStdItemEntity item, Map<Long, List<Long>> personRange) {
            List<SalaryStdDataEntity> result = new ArrayList<>(16);
            for (Map.Entry<Long, List<Long>> entry : personRange.entrySet()) {
                // Null or unknown grade ids are skipped.
                SalaryGradeEntity grade = entry.getKey() == null ? null : gradeById(entry.getKey());
                if (grade == null) {
                    continue;
                }
                if (!isUseRank(item)) {
                    // rankIdentityFor with 0 yields the first standard rank.
                    SalaryStdDataEntity cell = cell(item, grade, rankIdentityFor(item, 0L));
                    if (cell != null) {
                        result.add(cell);
                    }
                    continue;
                }
                if (entry.getValue() == null || entry.getValue().isEmpty()) {
                    result.addAll(standardRankCells(item, grade));
                    continue;
                }
                for (Long rankId : entry.getValue()) {
                    // Unknown rank ids are skipped without error.
                    SalaryRankEntity rank = rankId == null ? null : rankById.get(rankId);
                    SalaryStdDataEntity cell = rank == null ? null : cell(item, grade, rank.getRankIdentity());
                    if (cell != null) {
                        result.add(cell);
                    }
                }
            }
            return result;
        }

        private static String cellKey(Long itemIdentity, Long gradeIdentity, Long rankIdentity) {
            // Null identities become the text null through string concatenation; e.g. identities
            // 1, 2, 3 give 1_2_3.
            return itemIdentity + "_" + gradeIdentity + "_" + rankIdentity;
        }

        private static <T> List<T> nullToEmpty(List<T> list) {
            return list == null ? new ArrayList<>(0) : list;
        }
    }
}
