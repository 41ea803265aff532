// Stand-in for the platform class kd.bos.servicehelper.DispatchServiceHelper: only the members this project calls.
package kd.bos.servicehelper;

import kd.bos.host.remote.RemoteServices;

public class DispatchServiceHelper {
    /** A platform service, whatever application routes it: the stand-in has one of each. */
    public static Object invokeBOSService(String routeAppId, String serviceName, String methodName, Object... args) {
        return RemoteServices.invoke("bos", serviceName, methodName, args);
    }
}
