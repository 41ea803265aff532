/*
 * Collects match results per standard table. Grade/rank keys and per-prop query results are keyed
 * by table id, and one separate map holds contrast prop values. The getters return the live maps,
 * so changes made by callers show here.
 */
package kd.swc.hcdm.business.matchprop.entity;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankKey;

public class StdMatchResult {

    private Map<Long, List<GradeRankKey>> gradeRankMap = Maps.newHashMapWithExpectedSize(16);

    private Map<Long, Map<ContrastPropConfigEntity, QueryResult>> queryResultMap = Maps.newHashMapWithExpectedSize(16);

    private Map<Long, Object> contrastPropValue = Maps.newHashMapWithExpectedSize(16);

    /**
     * Writes both maps under the same table id, replacing any earlier result for that id; null
     * lists or maps are stored as given.
     */
    public void putResult(Long stdTableId, List<GradeRankKey> gradeRankKeys,
                          Map<ContrastPropConfigEntity, QueryResult> queryResults) {
        gradeRankMap.put(stdTableId, gradeRankKeys);
        queryResultMap.put(stdTableId, queryResults);
    }

    public Map<Long, List<GradeRankKey>> getGradeRankMap() {
        return gradeRankMap;
    }

    public Map<Long, Map<ContrastPropConfigEntity, QueryResult>> getQueryResultMap() {
        return queryResultMap;
    }

    public Map<Long, Object> getContrastPropValue() {
        return contrastPropValue;
    }

    /**
     * Replaces the whole map rather than merging into it.
     */
    public void setContrastPropValue(Map<Long, Object> contrastPropValue) {
        this.contrastPropValue = contrastPropValue;
    }
}
