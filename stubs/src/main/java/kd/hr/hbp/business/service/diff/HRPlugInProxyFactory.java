// Stand-in for the platform class kd.hr.hbp.business.service.diff.HRPlugInProxyFactory: only the members this project calls.
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HRPlugInProxyFactory {
    /** Extensions by extension point name, as a deployment registers them; none unless a run registers one. */
    private static final Map<String, List<Object>> EXTENSIONS = new HashMap<>();

    /**
     * A proxy for the extension point named extPointName, with the given default implementation
     * and the extensions registered for that point (of its type).
     */
    public static <T> HRPluginProxy<T> create(T defaultPlugin, Class<T> type, String extPointName, Object filter) {
        List<T> extensions = new ArrayList<>();
        synchronized (EXTENSIONS) {
            for (Object ext : EXTENSIONS.getOrDefault(extPointName, new ArrayList<>())) {
                extensions.add(type.cast(ext));
            }
        }
        return new HRPluginProxy<>(defaultPlugin, extensions);
    }

    /** Registers an extension for an extension point (the deployment's part; for runs and tests). */
    public static void register(String extPointName, Object extension) {
        synchronized (EXTENSIONS) {
            EXTENSIONS.computeIfAbsent(extPointName, key -> new ArrayList<>()).add(extension);
        }
    }

    /** Forgets every registered extension. */
    public static void clear() {
        synchronized (EXTENSIONS) {
            EXTENSIONS.clear();
        }
    }
}
