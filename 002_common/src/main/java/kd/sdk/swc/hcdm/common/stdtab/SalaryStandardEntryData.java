/*
 * Gathers the full contents of one salary standard table and turns standard data cells into
 * per-item JSON strings. buildStdData reads the header's sequence map and parses it with
 * parseGradeRankSeqMap into grade and rank lookups. It then passes these with the cells to
 * toItemLevelStdDataStr, which groups cells by item identity and serializes each group with
 * fastjson. stdBaseEntity must be set before buildStdData, or stdDataStrs is set to null.
 * setStdDataStrs writes the strings directly and leaves stdDataEntities alone.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;

/**
 * 一张薪酬标准表的全部数据。标准数据有两种形式：stdDataEntities 和按项目的字符串 stdDataStrs（缓存、存库用），由 buildStdData 保持一致
 */
public class SalaryStandardEntryData {

    private SalaryStandardBaseEntity stdBaseEntity;

    private List<SalaryStdItemEntity> itemEntities;

    private List<SalaryGradeEntity> gradeEntities;

    private List<SalaryRankEntity> rankEntities;

    private List<IntervalPropEntity> propEntities;

    private List<ContrastPropEntity> contrastPropEntities;

    private List<ContrastRowDataEntity> contrastRowEntities;

    private List<AppliedRangeEntity> appliedRangeEntities;

    private DisplayParamNew displayParam;

    private ViewControlParam viewControlParam;

    /**
     * Maps item identity to a JSON string. Each non-null buildStdData call replaces the whole map,
     * so entries set by hand are lost then.
     */
    private Map<Long, String> stdDataStrs;

    /**
     * Has no plain setter; buildStdData is the only way to assign it.
     */
    private List<SalaryStdDataEntity> stdDataEntities;

    public SalaryStandardBaseEntity getStdBaseEntity() {
        return stdBaseEntity;
    }

    public void setStdBaseEntity(SalaryStandardBaseEntity stdBaseEntity) {
        this.stdBaseEntity = stdBaseEntity;
    }

    public List<SalaryStdItemEntity> getItemEntities() {
        return itemEntities;
    }

    public void setItemEntities(List<SalaryStdItemEntity> itemEntities) {
        this.itemEntities = itemEntities;
    }

    public List<SalaryGradeEntity> getGradeEntities() {
        return gradeEntities;
    }

    public void setGradeEntities(List<SalaryGradeEntity> gradeEntities) {
        this.gradeEntities = gradeEntities;
    }

    public List<SalaryRankEntity> getRankEntities() {
        return rankEntities;
    }

    public void setRankEntities(List<SalaryRankEntity> rankEntities) {
        this.rankEntities = rankEntities;
    }

    public List<IntervalPropEntity> getPropEntities() {
        return propEntities;
    }

    public void setPropEntities(List<IntervalPropEntity> propEntities) {
        this.propEntities = propEntities;
    }

    public List<ContrastPropEntity> getContrastPropEntities() {
        return contrastPropEntities;
    }

    public void setContrastPropEntities(List<ContrastPropEntity> contrastPropEntities) {
        this.contrastPropEntities = contrastPropEntities;
    }

    public List<ContrastRowDataEntity> getContrastRowEntities() {
        return contrastRowEntities;
    }

    public void setContrastRowEntities(List<ContrastRowDataEntity> contrastRowEntities) {
        this.contrastRowEntities = contrastRowEntities;
    }

    public List<AppliedRangeEntity> getAppliedRangeEntities() {
        return appliedRangeEntities;
    }

    public void setAppliedRangeEntities(List<AppliedRangeEntity> appliedRangeEntities) {
        this.appliedRangeEntities = appliedRangeEntities;
    }

    public DisplayParamNew getDisplayParam() {
        return displayParam;
    }

    public void setDisplayParam(DisplayParamNew displayParam) {
        this.displayParam = displayParam;
    }

    public ViewControlParam getViewControlParam() {
        return viewControlParam;
    }

    public void setViewControlParam(ViewControlParam viewControlParam) {
        this.viewControlParam = viewControlParam;
    }

    public Map<Long, String> getStdDataStrs() {
        return stdDataStrs;
    }

    public void setStdDataStrs(Map<Long, String> stdDataStrs) {
        this.stdDataStrs = stdDataStrs;
    }

    public List<SalaryStdDataEntity> getStdDataEntities() {
        return stdDataEntities;
    }

    /**
     * 设置标准数据，并按表头的薪等薪档序号映射重建 stdDataStrs；传 null 只清掉 stdDataEntities（缓存前），
     * 之后可由 stdDataStrs 恢复。没有序号映射时 stdDataStrs 为 null。
     */
    public void buildStdData(List<SalaryStdDataEntity> stdDataEntities) {
        this.stdDataEntities = stdDataEntities;
        // Returning early leaves stdDataStrs as it was, so the strings survive while the entity
        // list is dropped.
        if (stdDataEntities == null) {
            return;
        }
        GradeRankSeqMapEntity seqMapEntity = stdBaseEntity == null ? null : stdBaseEntity.getGradeRankSeqMapEntity();
        String seqMapStr = seqMapEntity == null ? null : seqMapEntity.getDbValue();
        // Blank means empty after trim, so a value of spaces gives null strings, just as a missing
        // map does.
        this.stdDataStrs = seqMapStr == null || seqMapStr.trim().isEmpty() ? null
                : toItemLevelStdDataStr(stdDataEntities, parseGradeRankSeqMap(seqMapStr));
    }

    /**
     * 解析薪等薪档序号映射 {"grade":{标识:序号},"rank":{标识:序号}}
     */
    public static Map<String, Map<Long, Integer>> parseGradeRankSeqMap(String seqMapStr) {
        Map<String, Map<Long, Integer>> result = new HashMap<>(2);
        // A null parse result is handled below by giving both keys empty maps.
        JSONObject json = JSON.parseObject(seqMapStr);
        // Both keys are always in the result, each with an empty map when the JSON lacks that
        // part, so callers can fetch them without a null check.
        for (String key : new String[] {SalaryStandardConstants.STD_GRADE_RANK_SEQ_MAP_KEY_GRADE,
            SalaryStandardConstants.STD_GRADE_RANK_SEQ_MAP_KEY_RANK}) {
            Map<Long, Integer> seqs = new HashMap<>(16);
            JSONObject part = json == null ? null : json.getJSONObject(key);
            if (part != null) {
                // Keys become Long, and values go through String.valueOf and then Integer.valueOf,
                // so a sequence stored as 3 or "3" both give 3. A non-integer key or value, or a
                // null value (which becomes "null"), throws NumberFormatException.
                part.forEach((identity, seq) -> seqs.put(Long.valueOf(identity), Integer.valueOf(String.valueOf(seq))));
            }
            result.put(key, seqs);
        }
        return result;
    }

    /**
     * 标准数据的按项目存储形式：项目标识 -> JSON {"薪等序号&薪档序号":{"s":薪点数,"n":最小值,"d":中间值,"m":最大值}}，
     * 空值不写；不在序号映射里的薪等或薪档序号记为 -1。
     */
    public static Map<Long, String> toItemLevelStdDataStr(List<SalaryStdDataEntity> stdDataEntities,
            Map<String, Map<Long, Integer>> gradeRankSeqMap) {
        // getOrDefault covers a map that lacks either key. parseGradeRankSeqMap never produces
        // one, but a map built by a caller might.
        Map<Long, Integer> grades = gradeRankSeqMap.getOrDefault(SalaryStandardConstants.STD_GRADE_RANK_SEQ_MAP_KEY_GRADE, new HashMap<>(0));
        Map<Long, Integer> ranks = gradeRankSeqMap.getOrDefault(SalaryStandardConstants.STD_GRADE_RANK_SEQ_MAP_KEY_RANK, new HashMap<>(0));
        Map<Long, Map<String, Map<String, String>>> itemData = new LinkedHashMap<>(16);
        for (SalaryStdDataEntity data : stdDataEntities) {
            // Builds the key as grade seq, the sign, then rank seq. E.g. grade identity 11 mapped
            // to 2, with rank identity 21 absent, gives 2, the sign, then -1. A null identity also
            // gets -1. String.valueOf makes sure this joins text: if the sign were a char, int +
            // char would add the numbers instead.
            String key = grades.getOrDefault(data.getGradeIdentity(), -1) + String.valueOf(SalaryStandardConstants.STD_DATA_GRADE_RANK_SIGN)
                    + ranks.getOrDefault(data.getRankIdentity(), -1);
            Map<String, String> values = new LinkedHashMap<>(4);
            // Only non-null values are written, in the fixed order salary count, min, middle, max.
            // A cell with nothing set still adds an empty object under its key.
            putValue(values, SalaryStandardConstants.STD_DATA_VALUE_SALARYCOUNT_SIGN, data.getSalaryCount());
            putValue(values, SalaryStandardConstants.STD_DATA_VALUE_MIN_SIGN, data.getMin());
            putValue(values, SalaryStandardConstants.STD_DATA_VALUE_MIDDLE_SIGN, data.getMiddle());
            putValue(values, SalaryStandardConstants.STD_DATA_VALUE_MAX_SIGN, data.getMax());
            // LinkedHashMap keeps items in first-seen order and cells in list order. A later cell
            // with the same item and grade-rank key replaces the earlier one.
            itemData.computeIfAbsent(data.getItemIdentity(), item -> new LinkedHashMap<>(16)).put(key, values);
        }
        Map<Long, String> result = new LinkedHashMap<>(itemData.size());
        // An empty input list gives an empty map, not null.
        itemData.forEach((item, data) -> result.put(item, JSON.toJSONString(data)));
        return result;
    }

    private static void putValue(Map<String, String> values, String sign, BigDecimal value) {
        // toPlainString avoids exponent notation, e.g. 1E+3 is written as 1000.
        if (value != null) {
            values.put(sign, value.toPlainString());
        }
    }
}
