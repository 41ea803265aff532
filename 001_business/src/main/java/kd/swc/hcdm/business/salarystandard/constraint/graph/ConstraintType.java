/*
 * Kinds of constraint that GraphEdge stores for each direction, each identified by a string code.
 */
package kd.swc.hcdm.business.salarystandard.constraint.graph;

import org.apache.commons.lang3.StringUtils;

public enum ConstraintType {

    FK_REF("1"), //有主键或外键引用
    REFBY_FK("2"), //被外键引用
    COMPLEX("3"); //复杂约束关系，由配置的服务计算

    private String code;

    private ConstraintType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Linear search by code; an unknown or null code returns null.
     */
    public static ConstraintType getByCode(String code) {
        for (ConstraintType constraintType : values()) {
            if (StringUtils.equals(constraintType.code, code)) {
                return constraintType;
            }
        }
        return null;
    }
}
