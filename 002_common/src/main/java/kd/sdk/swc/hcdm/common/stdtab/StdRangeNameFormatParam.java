/*
 * Input for SalaryStdQueryService.getStdRangeNameByRangeId: a table id, a range map shaped like
 * the one StdSimpleMatchResult holds, and a useRank flag.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.util.List;
import java.util.Map;

/**
 * 把匹配到的薪等薪档范围格式化为名称的参数
 */
public class StdRangeNameFormatParam {

    private String unionId;

    private Long stdTableId;

    /**
     * Held by reference, so later changes to the caller's map show through.
     */
    private Map<Long, List<Long>> rangeData;

    /**
     * Primitive, so it reads false when never set.
     */
    private boolean useRank;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public Long getStdTableId() {
        return stdTableId;
    }

    public void setStdTableId(Long stdTableId) {
        this.stdTableId = stdTableId;
    }

    public Map<Long, List<Long>> getRangeData() {
        return rangeData;
    }

    public void setRangeData(Map<Long, List<Long>> rangeData) {
        this.rangeData = rangeData;
    }

    public boolean isUseRank() {
        return useRank;
    }

    public void setUseRank(boolean useRank) {
        this.useRank = useRank;
    }
}
