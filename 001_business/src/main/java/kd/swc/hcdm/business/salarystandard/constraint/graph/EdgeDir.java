/*
 * Forward and reverse directions, which GraphEdge uses for its dependency edges and its light
 * direction. getByCode maps "1" and "2" back and returns null for anything else.
 */
package kd.swc.hcdm.business.salarystandard.constraint.graph;

import org.apache.commons.lang3.StringUtils;

public enum EdgeDir {

    positive("1"), //正向
    reverse("2"); //反向

    private String code;

    private EdgeDir(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static EdgeDir getByCode(String code) {
        for (EdgeDir edgeDir : values()) {
            if (StringUtils.equals(edgeDir.code, code)) {
                return edgeDir;
            }
        }
        return null;
    }
}
