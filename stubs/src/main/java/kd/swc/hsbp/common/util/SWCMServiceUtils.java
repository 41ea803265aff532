// Stand-in for the platform class kd.swc.hsbp.common.util.SWCMServiceUtils: only the members this project calls.
package kd.swc.hsbp.common.util;

import kd.bos.host.remote.RemoteServices;

public class SWCMServiceUtils {
    /** A service of an application of the HR master-data cloud. */
    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object... args) {
        return RemoteServices.invoke(appId, serviceName, methodName, args);
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... args) {
        return RemoteServices.invoke(appId, serviceName, methodName, args);
    }

    /** A service of an application of the salary cloud (e.g. payroll "hsas"). */
    public static Object invokeSWCService(String appId, String serviceName, String methodName, Object... args) {
        return RemoteServices.invoke(appId, serviceName, methodName, args);
    }
}
