// Stand-in for the platform class kd.bos.entity.plugin.ImportLogger: only the members this project calls.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImportLogger {
    private Map<Integer, List<ImportLog>> logCache = new HashMap<>();
    private List<int[]> delRows = new ArrayList<>();
    private int failed;

    public Map<Integer, List<ImportLog>> getLogCache() {
        return logCache;
    }

    public void setLogCache(Map<Integer, List<ImportLog>> logCache) {
        this.logCache = logCache;
    }

    public List<int[]> getDelRows() {
        return delRows;
    }

    public void setDelRows(List<int[]> delRows) {
        this.delRows = delRows;
    }

    public ImportLogger log(int rowIndex, String msg) {
        logCache.computeIfAbsent(rowIndex, k -> new ArrayList<>()).add(new ImportLog(msg));
        return this;
    }

    public ImportLogger logAll(int rowIndex, List<ImportLog> logs) {
        logCache.computeIfAbsent(rowIndex, k -> new ArrayList<>()).addAll(logs);
        return this;
    }

    public ImportLogger fail() {
        failed++;
        return this;
    }

    public int getFailed() {
        return failed;
    }

    public static class ImportLog {
        private final String msg;

        public ImportLog(String msg) {
            this.msg = msg;
        }

        public String getMsg() {
            return msg;
        }

        @Override
        public String toString() {
            return msg;
        }
    }
}
