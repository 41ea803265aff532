/*
 * Immutable coefficient table made of its base data and a DimensionEnum; each CoefficientEntity
 * holds a reference to one.
 */
package kd.swc.hcdm.common.entity.coefficient;

import kd.swc.hcdm.common.entity.basedata.BaseDataEntity;
import kd.swc.hcdm.common.enums.DimensionEnum;

/**
 * 系数表
 */
public class CoefficientTabEntity {

    private final BaseDataEntity baseData;

    private final DimensionEnum dimension;

    public CoefficientTabEntity(BaseDataEntity baseData, DimensionEnum dimension) {
        this.baseData = baseData;
        this.dimension = dimension;
    }

    public BaseDataEntity getBaseData() {
        return baseData;
    }

    public DimensionEnum getDimension() {
        return dimension;
    }
}
