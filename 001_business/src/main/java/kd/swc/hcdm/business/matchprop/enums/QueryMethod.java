/*
 * Maps each way of fetching data to a one-letter stored code, and turns a stored code back into
 * its constant.
 */
package kd.swc.hcdm.business.matchprop.enums;

import org.apache.commons.lang3.StringUtils;

/**
 * 取数方式
 */
public enum QueryMethod {

    /**
     * SQL方式
     */
    SQL("A"),
    /**
     * RPC调用
     */
    RPC("B"),
    /**
     * 系统自动
     */
    AUTO("C"),
    /**
     * 插件方式
     */
    PLUGIN("D");

    private String code;

    QueryMethod(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Scans values() in declaration order, and StringUtils.equals compares without failing on
     * null, so a null or unknown code such as "E" returns null rather than throwing.
     */
    public static QueryMethod getByCode(String code) {
        for (QueryMethod value : values()) {
            if (StringUtils.equals(value.code, code)) {
                return value;
            }
        }
        return null;
    }
}
