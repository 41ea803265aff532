/*
 * Immutable record of one coefficient: its base data, the coefficient table it belongs to, an
 * administrative division number and name, an admin org id and the BigDecimal value. Every field
 * is final and is set only by the constructor.
 */
package kd.swc.hcdm.common.entity.coefficient;

import java.math.BigDecimal;

import kd.swc.hcdm.common.entity.basedata.BaseDataEntity;

/**
 * 系数表中的一个系数：行政区划或组织下的系数值
 */
public class CoefficientEntity {

    private final BaseDataEntity baseData;

    /**
     * Each coefficient keeps a reference to its CoefficientTabEntity, so the table's DimensionEnum
     * can be reached from any coefficient.
     */
    private final CoefficientTabEntity coefficientTab;

    private final String admindivisionNumber;

    private final String admindivisionName;

    /**
     * A primitive long, so it can't be null, while the division fields are Strings and can be.
     */
    private final long adminOrgId;

    private final BigDecimal coefficientValue;

    public CoefficientEntity(BaseDataEntity baseData, CoefficientTabEntity coefficientTab, String admindivisionNumber, String admindivisionName, long adminOrgId, BigDecimal coefficientValue) {
        this.baseData = baseData;
        this.coefficientTab = coefficientTab;
        this.admindivisionNumber = admindivisionNumber;
        this.admindivisionName = admindivisionName;
        this.adminOrgId = adminOrgId;
        this.coefficientValue = coefficientValue;
    }

    public BaseDataEntity getBaseData() {
        return baseData;
    }

    public CoefficientTabEntity getCoefficientTab() {
        return coefficientTab;
    }

    public String getAdmindivisionNumber() {
        return admindivisionNumber;
    }

    public String getAdmindivisionName() {
        return admindivisionName;
    }

    public long getAdminOrgId() {
        return adminOrgId;
    }

    public BigDecimal getCoefficientValue() {
        return coefficientValue;
    }
}
