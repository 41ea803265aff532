// Stand-in for the platform class kd.hr.hbp.business.service.diff.HRPlugInProxyFactory: only the members this project calls.
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;

public class HRPlugInProxyFactory {
    /**
     * A proxy for the extension point named extPointName, with the given default implementation.
     * No customer extension is registered, so the proxy holds only the default.
     */
    public static <T> HRPluginProxy<T> create(T defaultPlugin, Class<T> type, String extPointName, Object filter) {
        return new HRPluginProxy<>(defaultPlugin, new ArrayList<>());
    }
}
