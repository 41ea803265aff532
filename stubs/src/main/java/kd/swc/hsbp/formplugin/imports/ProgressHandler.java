// Stand-in for the platform class kd.swc.hsbp.formplugin.imports.ProgressHandler: only the members this project calls.
package kd.swc.hsbp.formplugin.imports;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Progress of an import, cached as JSON on the progress page: rows in total, rows handled, the
 * errors per Excel row and the stored error-log file.
 */
public class ProgressHandler {
    private int total;
    private int handled;
    private String errorLogFile;
    private Map<Integer, List<String>> logCache = new LinkedHashMap<>();

    public void putRowError(Integer rowNum, CharSequence msg) {
        logCache.computeIfAbsent(rowNum, k -> new ArrayList<>()).add(msg == null ? null : msg.toString());
    }

    public Map<Integer, List<String>> getLogCache() {
        return logCache;
    }

    public void setLogCache(Map<Integer, List<String>> logCache) {
        this.logCache = logCache;
    }

    /** Rows with at least one error. */
    public int getFailedRow() {
        return logCache.size();
    }

    /** Per cent of the rows handled; 100 when there is nothing to handle. */
    public int getProgress() {
        return total <= 0 ? 100 : Math.min(100, handled * 100 / total);
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getHandled() {
        return handled;
    }

    public void setHandled(int handled) {
        this.handled = handled;
    }

    public String getErrorLogFile() {
        return errorLogFile;
    }

    public void setErrorLogFile(String errorLogFile) {
        this.errorLogFile = errorLogFile;
    }
}
