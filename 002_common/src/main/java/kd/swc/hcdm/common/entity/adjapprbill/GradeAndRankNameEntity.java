/*
 * Bundles two id-to-name lookup maps, set once in the constructor with no setters. The maps are
 * stored as passed, not copied.
 */
package kd.swc.hcdm.common.entity.adjapprbill;

import java.util.Map;

import kd.sdk.swc.hcdm.common.Pair;

/**
 * 薪等id -> 名称，薪档id -> (序号, 名称)
 */
public class GradeAndRankNameEntity {

    private Map<Long, String> salaryGradeIdToNameMap;

    private Map<Long, Pair<Integer, String>> salaryRankIdToNameMap;

    public GradeAndRankNameEntity(Map<Long, String> salaryGradeIdToNameMap, Map<Long, Pair<Integer, String>> salaryRankIdToNameMap) {
        this.salaryGradeIdToNameMap = salaryGradeIdToNameMap;
        this.salaryRankIdToNameMap = salaryRankIdToNameMap;
    }

    public Map<Long, String> getSalaryGradeIdToNameMap() {
        return salaryGradeIdToNameMap;
    }

    /**
     * Returns the stored map itself, so edits made through it change this entity.
     */
    public Map<Long, Pair<Integer, String>> getSalaryRankIdToNameMap() {
        return salaryRankIdToNameMap;
    }
}
