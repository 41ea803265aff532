/*
 * Maps salary standard types to preprocessing policies. Each constant creates one policy instance
 * when the enum is initialized, and every caller shares that instance.
 */
package kd.swc.hcdm.business.enums;

import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.swc.hcdm.business.policy.salarystandard.CharUpperPreDataPolicy;
import kd.swc.hcdm.business.policy.salarystandard.IPreDataPolicy;
import kd.swc.hcdm.business.policy.salarystandard.NumberPreDataPolicy;

public enum  SalaryStandardPreDataPolicyType {

    CHAR_UPPER("CHAR_UPPER", CharUpperPreDataPolicy.class),
    NUMBER("NUMBER", NumberPreDataPolicy.class);

    private String name;
    private IPreDataPolicy preDataPolicy;

    SalaryStandardPreDataPolicyType(String name, Class<? extends IPreDataPolicy> clazz) {
        this.name = name;
        try {
            this.preDataPolicy = clazz.newInstance();
        } catch (Exception ignored) {
        }
    }

    public String getName() {
        return name;
    }

    public IPreDataPolicy getPreDataPolicy() {
        return preDataPolicy;
    }

    /**
     * SALARYCOUNT maps to CHAR_UPPER and BROADBAND maps to NUMBER; any other type, or null,
     * returns null.
     */
    public static SalaryStandardPreDataPolicyType getPolicyTypeByStdType(SalaryStandardTypeEnum typeEnum) {
        if(typeEnum == SalaryStandardTypeEnum.SALARYCOUNT){
            return CHAR_UPPER;
        } else if (typeEnum == SalaryStandardTypeEnum.BROADBAND) {
            return NUMBER;
        }
        return null;
    }
}
