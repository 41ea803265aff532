/*
 * Result type of SalaryStdQueryService.matchTableRange, which returns these in a String-keyed map.
 * The range map is stored as given, with no copying or checks.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.util.List;
import java.util.Map;

/**
 * 匹配到的薪酬标准表范围：薪等 -> 薪档
 */
public class StdSimpleMatchResult {

    private String unionId;

    private Map<Long, List<Long>> rangeData;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public Map<Long, List<Long>> getRangeData() {
        return rangeData;
    }

    public void setRangeData(Map<Long, List<Long>> rangeData) {
        this.rangeData = rangeData;
    }
}
