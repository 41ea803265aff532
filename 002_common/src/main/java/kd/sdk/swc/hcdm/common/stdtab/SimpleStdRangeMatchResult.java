/*
 * Result bean pairing a caller key and table id with range data of Long keys to lists of Long ids.
 * setRangeData keeps the map by reference, so a caller that changes it afterwards changes this
 * result too.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.util.List;
import java.util.Map;

/**
 * 匹配到的指定薪酬标准表范围：薪等 -> 薪档
 */
public class SimpleStdRangeMatchResult {

    private String unionId;

    private Long stdTableId;

    private Map<Long, List<Long>> rangeData;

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
}
