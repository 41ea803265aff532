/*
 * Pairs a range type string with the list of record ids it covers. The list is stored by reference
 * and is null until setRangeIds is called.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.util.List;

/**
 * 薪酬标准表的一行适用范围：范围类型（实体标识）和范围内的数据id
 */
public class AppliedRangeEntity {

    private String rangeType;

    private List<Long> rangeIds;

    public String getRangeType() {
        return rangeType;
    }

    public void setRangeType(String rangeType) {
        this.rangeType = rangeType;
    }

    public List<Long> getRangeIds() {
        return rangeIds;
    }

    public void setRangeIds(List<Long> rangeIds) {
        this.rangeIds = rangeIds;
    }
}
