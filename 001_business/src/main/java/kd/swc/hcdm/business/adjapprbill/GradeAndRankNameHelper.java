/*
 * Translates grade and rank id ranges, stored as JSON, to and from display names for
 * salary-adjustment ranges. getGradeAndRankNameFromMatchGradeRankRel gathers the grade and rank
 * ids from JSON maps of gradeId to rank id lists. It then loads grade names, and rank sort
 * positions with names, into a GradeAndRankNameEntity. convertMatchGradeRankRelToAmountStdRange
 * relies on that entity's rank order to fold rank lists into contiguous ranges, and
 * formatGradeAndRankRangeName renders such a range back to text.
 * getGradeAndRankNameFromAmountStdRange merges many range JSON strings before handing name lookup
 * to DecAdjApprGridHelper.
 */
package kd.swc.hcdm.business.adjapprbill;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.sdk.swc.hcdm.common.Pair;
import kd.swc.hcdm.common.entity.adjapprbill.AmountStdRangeEntity;
import kd.swc.hcdm.common.entity.adjapprbill.GradeAndRankNameEntity;

import org.apache.commons.collections4.MapUtils;

/**
 * 薪酬列表id转名称
 */

public class GradeAndRankNameHelper {
    private static final Log logger = LogFactory.getLog(GradeAndRankNameHelper.class);

    /**
     * 返回薪酬列表id转名称的 gradeNameMap 与 rankNameMap
     *
     * @param amountStdRangeList 金额表中获取的类似 amountstdrange 的列表
     */
    public static GradeAndRankNameEntity getGradeAndRankNameFromAmountStdRange(List<String> amountStdRangeList) {
        // Rank ranges from all inputs are merged per grade id, so a grade that appears in several
        // strings ends up with the concatenation of their pair lists, duplicates included.
        Map<Long, List<Pair<Long, Long>>> amountStdRangeMatchMap = new HashMap<>(16);
        List<Pair<Long, Long>> amountStdRangeMatchList = new ArrayList<>(10);
        amountStdRangeList.forEach(amountStdRange -> {
            // OrderedField keeps JSON key order while parsing; a string that parses to null is
            // skipped and changes neither merged collection.
            AmountStdRangeEntity amountStdRangeEntity = JSON.parseObject(amountStdRange, AmountStdRangeEntity.class, Feature.OrderedField);
            if (amountStdRangeEntity != null) {
                Map<Long, List<Pair<Long, Long>>> positionInfo = amountStdRangeEntity.getPositionInfo();
                List<Pair<Long, Long>> positionInfoOfNotUseRank = amountStdRangeEntity.getPositionInfoOfNotUseRank();
                if (MapUtils.isNotEmpty(positionInfo)) {
                    positionInfo.forEach((key, value) -> {
                        List<Pair<Long, Long>> amountStdRangeRankList = amountStdRangeMatchMap.computeIfAbsent(key, rankKey -> Lists.newArrayList());
                        amountStdRangeRankList.addAll(value);
                    });
                }
                // Grade-only pairs from every input go into one flat list, whether or not the same
                // input also carried rank data.
                if (!CollectionUtils.isEmpty(positionInfoOfNotUseRank)) {
                    amountStdRangeMatchList.addAll(positionInfoOfNotUseRank);
                }
            }
        });
        // Both merged collections are passed together so that a single lookup resolves names for
        // rank-based and grade-only ranges.
        GradeAndRankNameEntity gradeAndRankNameEntity = DecAdjApprGridHelper.getMatchGradeAndRankNameEntity(amountStdRangeMatchMap, amountStdRangeMatchList);
        return gradeAndRankNameEntity;
    }

    /**
     * 基于现有的gradeAndRankNameEntity的Map格式化调薪评估的薪酬表列表id为名称,适用于调薪评估的薪酬表范围展示
     *
     * @param gradeAndRankRangeJsonStr  调薪评估的薪酬列表id组成
     * @param gradeAndRankNameEntity 存储gradeIdtoName与rankIdtoName的实体
     * @return 返回薪酬列表id对应的名称
     */
    public static String formatGradeAndRankRangeName(String gradeAndRankRangeJsonStr, GradeAndRankNameEntity gradeAndRankNameEntity) {
        AmountStdRangeEntity amountStdRangeEntity = JSON.parseObject(gradeAndRankRangeJsonStr, AmountStdRangeEntity.class, Feature.OrderedField);
        if (amountStdRangeEntity == null) {
            return null;
        }
        Map<Long, List<Pair<Long, Long>>> amountStdRangeMap = amountStdRangeEntity.getPositionInfo();
        List<Pair<Long, Long>> positionInfoOfNotUseRank = amountStdRangeEntity.getPositionInfoOfNotUseRank();
        String amountStdRangeName = null;
        // positionInfo takes precedence: the grade-only list is rendered only when positionInfo is
        // null or empty, and when both are empty the result stays null.
        if (MapUtils.isNotEmpty(amountStdRangeMap)) {
            // 使用职级
            amountStdRangeName = DecAdjApprGridHelper.buildMatchGradeAndRankRangeDisplayName(amountStdRangeMap,gradeAndRankNameEntity);
        } else if (!CollectionUtils.isEmpty(positionInfoOfNotUseRank)) {
            // 不使用职级
            amountStdRangeName = DecAdjApprGridHelper.buildAllMatchGradeRangeName(positionInfoOfNotUseRank, gradeAndRankNameEntity);
        }
        return amountStdRangeName;
    }

    /**
     * 封装一下现有的Map保存类型与页面表单所需的逻辑一致
     * 转换成存储的类型
     *
     * @param matchGradeRankRel   gradeId 与其 rankId 列表的json
     * @param isUseRank  是否使用职级
     * @param gradeAndRankNameEntity 存储gradeIdtoName与rankIdtoName的实体
     * @return 使用职级时为 gradeId 与连续 rank 范围(起始rankId~结束rankId)，否则为 gradeId~gradeId 列表
     */
    public static AmountStdRangeEntity convertMatchGradeRankRelToAmountStdRange(String matchGradeRankRel, Boolean isUseRank, GradeAndRankNameEntity gradeAndRankNameEntity) {
        AmountStdRangeEntity amountStdRangeEntity = null;
        // Starts as an empty map so that a parse failure, which is only logged, leaves nothing to
        // convert and yields an entity with an empty positionInfo and an empty grade-only list.
        Map<Long, List<Long>> matchRangeMap = new HashMap<>(16);
        try {
            matchRangeMap = JSON.parseObject(matchGradeRankRel, new TypeReference<Map<Long, List<Long>>>() {}, Feature.OrderedField);
        } catch (Exception e) {
            logger.error("match grade rank rel parse fail", e);
        }
        // LinkedHashMap keeps grades in the order they were read from the ordered JSON, so ranges
        // are stored in input order.
        Map<Long, List<Pair<Long, Long>>> positionInfo = new LinkedHashMap<>();
        List<Pair<Long, Long>> positionInfoOfNotUseRank = new ArrayList<>();
        if (MapUtils.isNotEmpty(matchRangeMap)) {
            Map<Long, List<Long>> finalMatchRangeMap = matchRangeMap;
            // A null isUseRank is treated as false and takes the grade-only branch.
            if (isUseRank!=null && isUseRank) {
                matchRangeMap.forEach((key, value) -> {
                    List<Pair<Long, Long>> rangeList = new ArrayList<>();
                    List<Long> rangeDataList = finalMatchRangeMap.get(key);
                    // The Integer key of each rank's entry in this map is the sort position used
                    // below, so gradeAndRankNameEntity must be supplied whenever ranks are used.
                    Map<Long, Pair<Integer, String>> salaryRankIdToNameMap = gradeAndRankNameEntity.getSalaryRankIdToNameMap();
                    logger.info("swb salaryRankIdToNameMap is {}", salaryRankIdToNameMap);
                    logger.info("swb rangeDataList is {}", rangeDataList);
                    List<Pair<Long, Integer>> sortedRankIdList = new ArrayList<>(10);
                    // Ranks that have no entry in salaryRankIdToNameMap are dropped and appear in
                    // no range; each remaining rank is paired with its sort position.
                    for (Long rankId : rangeDataList) {
                        // 排序获取对应的id排序列表
                        if (salaryRankIdToNameMap.get(rankId) != null) {
                            Pair<Long, Integer> longIntegerPair = new Pair<>(rankId, salaryRankIdToNameMap.get(rankId).getKey());
                            sortedRankIdList.add(longIntegerPair);
                        }

                    }
                    // 按照薪酬表的顺序排序
                    sortedRankIdList.sort(Comparator.comparing(Pair::getValue));
                    // 查找起始结束位置rankId
                    for (int i = 0; i < sortedRankIdList.size(); i++) {
                        // 判断是否为最后一个
                        if (i + 1 == sortedRankIdList.size()) {
                            // The last element of the sorted list becomes a single-rank range
                            // unless the run-merging branch below has already consumed it.
                            rangeList.add(new Pair<>(sortedRankIdList.get(i).getKey(), sortedRankIdList.get(i).getKey()));
                        } else {
                            // 非最后一个与后面一个的顺序相差1则存储起始index 并继续循环 直至末尾或不是顺序的
                            if (sortedRankIdList.get(i).getValue() + 1 == sortedRankIdList.get(i + 1).getValue()) {
                                Long start = sortedRankIdList.get(i).getKey();
                                // The bound check stops the inner scan at the last index so get(i
                                // + 1) never runs past the list; i is left on the run's final
                                // rank, which the outer loop's increment then steps over.
                                while (i < sortedRankIdList.size() - 1 && sortedRankIdList.get(i).getValue() + 1 == sortedRankIdList.get(i + 1).getValue()) {
                                    i++;
                                }
                                Long end = sortedRankIdList.get(i).getKey();
                                rangeList.add(new Pair<>(start, end));
                            } else {
                                // 不连续的单个rank自成一个范围
                                rangeList.add(new Pair<>(sortedRankIdList.get(i).getKey(), sortedRankIdList.get(i).getKey()));
                            }
                        }
                    }
                    // A grade whose ranks all lack sort positions still gets an entry, mapped to
                    // an empty range list.
                    positionInfo.put(key, rangeList);
                });
            } else {
                // 不使用rank逻辑
                matchRangeMap.forEach((key, value) -> {
                    // Map 的key 为gradeId，起始和结束都设置为gradeId
                    Pair<Long, Long> amountStdRange = new Pair<>(key, key);
                    // The rank lists are ignored here; each grade becomes a single (gradeId,
                    // gradeId) pair, in map order.
                    positionInfoOfNotUseRank.add(amountStdRange);
                });
            }
        }

        // The result carries either rank ranges with an empty grade-only list, or an empty map
        // with the grade-only list, which is itself empty when nothing was parsed.
        if (MapUtils.isNotEmpty(positionInfo)) {
            amountStdRangeEntity = new AmountStdRangeEntity(positionInfo, new ArrayList<>());
        } else {
            amountStdRangeEntity = new AmountStdRangeEntity(new HashMap<>(), positionInfoOfNotUseRank);
        }
        return amountStdRangeEntity;
    }

    /**
     * 根据现有map数据获取grade与rank对应的名称
     */
    public static GradeAndRankNameEntity getGradeAndRankNameFromMatchGradeRankRel(List<String> matchGradeRankRelList) {
        // Ids are deduplicated across all input strings so that each grade and rank name is looked
        // up once.
        Set<Long> gradeIdSet = new HashSet<>(16);
        Set<Long> rankIdSet = new HashSet<>(16);
        for (String matchGradeRankRel : matchGradeRankRelList) {
            Map<Long, List<Long>> matchRangeMap = new HashMap<>(16);
            try {
                // A string that fails to parse is logged and contributes nothing; the remaining
                // strings are still processed.
                matchRangeMap = JSON.parseObject(matchGradeRankRel, new TypeReference<Map<Long, List<Long>>>() {}, Feature.OrderedField);
            } catch (Exception e) {
               logger.error("parse match rel failed", e);
            }
            if (MapUtils.isNotEmpty(matchRangeMap)) {
                matchRangeMap.forEach((key, value) -> {
                    gradeIdSet.add(key);
                    rankIdSet.addAll(value);
                });
            }
        }
        // 获取对应的Grade名称
        Map<Long, String> salaryGradeIdToNameMap = new HashMap<>(16);
        // Lookups are skipped for empty id sets, which leaves empty maps in the returned entity.
        if (!CollectionUtils.isEmpty(gradeIdSet)) {
            salaryGradeIdToNameMap = DecAdjApprGridHelper.getGradeIdToNameMap(gradeIdSet);
        }
        // 获取对应的rank名称及排序值
        Map<Long, Pair<Integer,String>> salaryRankIdToNameMap = new HashMap<>(16);
        if (!CollectionUtils.isEmpty(rankIdSet)) {
            // Each rank entry carries an Integer sort position alongside the name, and
            // convertMatchGradeRankRelToAmountStdRange sorts by that position.
            salaryRankIdToNameMap = DecAdjApprGridHelper.getRankIdToNameMap(rankIdSet);
        }
        return new GradeAndRankNameEntity(salaryGradeIdToNameMap, salaryRankIdToNameMap);
    }

    /**
     * 传入 personId与personId对应的matchGradeRankRel
     * @param personRangeMap personid 以及对应的matchGradeRankRel
     * @return personId与对应的map<gradeId, List<Long>>
     */
    public static Map<Integer, Map<Long, List<Long>>>  getGradeAndRankRangeData(Map<Integer, String> personRangeMap){
        // Keys are passed through unchanged; each value is the parsed gradeId-to-rank-id-list map
        // for that key.
        Map<Integer, Map<Long, List<Long>>>  matchRangeMaps = new HashMap<>(10);
        for (Map.Entry<Integer, String> matchGradeRankRelEntry : personRangeMap.entrySet()) {
            Map<Long, List<Long>> matchRangeMap = new HashMap<>(16);
            try {
                matchRangeMap = JSON.parseObject(matchGradeRankRelEntry.getValue(), new TypeReference<Map<Long, List<Long>>>() {}, Feature.OrderedField);
            } catch (Exception e) {
                logger.error("parse match rel failed", e);
            } finally {
                // Placed in finally so that every key gets an entry; when parsing throws, the key
                // maps to the empty map created before the try.
                matchRangeMaps.put(matchGradeRankRelEntry.getKey(), matchRangeMap);
            }
        }
        return matchRangeMaps;
    }
}
