/*
 * Input bean with a caller key, a boxed table id that may be null, and property values keyed by
 * Long id. Its fields match SimpleStdRangeMatchParam one for one, and the map is kept by
 * reference, so later changes to it show through.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.util.Map;

/**
 * 按对照属性值匹配薪酬标准表范围的入参
 */
public class SimpleMatchParam {

    private String unionId;

    private Long stdTableId;

    private Map<Long, Object> propValues;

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

    public Map<Long, Object> getPropValues() {
        return propValues;
    }

    public void setPropValues(Map<Long, Object> propValues) {
        this.propValues = propValues;
    }
}
