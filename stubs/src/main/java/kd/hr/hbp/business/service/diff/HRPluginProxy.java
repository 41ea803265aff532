// Stand-in for the platform class kd.hr.hbp.business.service.diff.HRPluginProxy: only the members this project calls.
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Calls an extension point: the product's default implementation and the customer extensions
 * registered for the point (none unless a run registers one).
 */
public class HRPluginProxy<T> {
    private final T defaultPlugin;
    private final List<T> extensions;

    public HRPluginProxy(T defaultPlugin, List<T> extensions) {
        this.defaultPlugin = defaultPlugin;
        this.extensions = extensions;
    }

    /** The default first, then every extension; their results in that order. */
    public <R> List<R> callAfter(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        if (defaultPlugin != null) {
            results.add(call.apply(defaultPlugin));
        }
        for (T ext : extensions) {
            results.add(call.apply(ext));
        }
        return results;
    }

    /** The extensions instead of the default when any is registered, else the default. */
    public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        if (extensions.isEmpty()) {
            if (defaultPlugin != null) {
                results.add(call.apply(defaultPlugin));
            }
        } else {
            for (T ext : extensions) {
                results.add(call.apply(ext));
            }
        }
        return results;
    }
}
