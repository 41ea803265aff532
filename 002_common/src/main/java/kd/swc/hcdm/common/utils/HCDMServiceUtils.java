/*
 * Thin wrappers that call three methods of the payroll app's business data service by name through
 * SWCMServiceUtils. Each passes the parameter map and returns the untyped result cast to a map.
 */
package kd.swc.hcdm.common.utils;

import java.util.Map;

import kd.swc.hsbp.common.util.SWCMServiceUtils;

/**
 * 调用薪资核算（hsas）的业务数据服务
 */
public class HCDMServiceUtils {

    private static final String HSAS_APP = "hsas";

    private static final String BIZ_DATA_SERVICE = "IHSASBizDataService";

    /**
     * 新增（同步）业务数据
     */
    public static Map<String, Object> synBizData(Map<String, Object> params) {
        return invoke("synBizData", params);
    }

    /**
     * 删除业务数据
     */
    public static Map<String, Object> delBizData(Map<String, Object> params) {
        return invoke("delBizData", params);
    }

    /**
     * 更新业务数据的失效日期
     */
    public static Map<String, Object> updateBlsed(Map<String, Object> params) {
        return invoke("updateBlsed", params);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> invoke(String methodName, Map<String, Object> params) {
        // The cast checks only that the result is a Map. Its key and value types are not verified,
        // and a null result passes through as null.
        return (Map<String, Object>) SWCMServiceUtils.invokeSWCService(HSAS_APP, BIZ_DATA_SERVICE, methodName, params);
    }
}
