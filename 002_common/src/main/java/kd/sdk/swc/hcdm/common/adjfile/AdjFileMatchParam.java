/*
 * Input for matching a salary adjustment file version. The file is named by unionId and
 * adjFileBoId, and the time window by the bsed and bsled dates. The dates are held as
 * java.util.Date references, not copies, so changing a passed Date afterwards changes the
 * parameter.
 */
package kd.sdk.swc.hcdm.common.adjfile;

import java.util.Date;

/**
 * 按生效日期匹配定调薪档案版本的入参
 */
public class AdjFileMatchParam {

    private String unionId;

    private Long adjFileBoId;

    private Date bsed;

    private Date bsled;

    /**
     * Primitive flag that defaults to false when its setter is not called.
     */
    private boolean beforeAdjFileMinBsed;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public Long getAdjFileBoId() {
        return adjFileBoId;
    }

    public void setAdjFileBoId(Long adjFileBoId) {
        this.adjFileBoId = adjFileBoId;
    }

    public Date getBsed() {
        return bsed;
    }

    public void setBsed(Date bsed) {
        this.bsed = bsed;
    }

    public Date getBsled() {
        return bsled;
    }

    public void setBsled(Date bsled) {
        this.bsled = bsled;
    }

    public boolean isBeforeAdjFileMinBsed() {
        return beforeAdjFileMinBsed;
    }

    public void setBeforeAdjFileMinBsed(boolean beforeAdjFileMinBsed) {
        this.beforeAdjFileMinBsed = beforeAdjFileMinBsed;
    }
}
