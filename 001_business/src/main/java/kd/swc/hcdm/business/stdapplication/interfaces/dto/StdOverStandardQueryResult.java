/*
 * Holds one over-standard check result: the caller's unionId, for matching the result to its
 * request, and the over-standard type. Both fields are package-private and stay null until they
 * are set.
 */
package kd.swc.hcdm.business.stdapplication.interfaces.dto;

import kd.swc.hcdm.business.adjapprbill.enums.OverStandardTypeEnum;

/**
 * Description: 标准表超标查询结果
 */
public class StdOverStandardQueryResult {

    String unionId;
    OverStandardTypeEnum overStandardTypeEnum;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public OverStandardTypeEnum getOverStandardTypeEnum() {
        return overStandardTypeEnum;
    }

    public void setOverStandardTypeEnum(OverStandardTypeEnum overStandardTypeEnum) {
        this.overStandardTypeEnum = overStandardTypeEnum;
    }
}
