/*
 * Separates real graph nodes from intermediate transition nodes by string code; getByCode returns
 * null when no code matches.
 */
package kd.swc.hcdm.business.salarystandard.constraint.graph;

import org.apache.commons.lang3.StringUtils;

public enum GraphNodeType {

    REAL("1"), //真实节点
    TRANSITION("2"); //中间过渡节点

    private String code;

    private GraphNodeType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static GraphNodeType getByCode(String code) {
        for (GraphNodeType nodeType : values()) {
            if (StringUtils.equals(nodeType.code, code)) {
                return nodeType;
            }
        }
        return null;
    }
}
