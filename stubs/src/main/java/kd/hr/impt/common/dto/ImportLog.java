// Stand-in for the platform class kd.hr.impt.common.dto.ImportLog: only the members this project calls.
package kd.hr.impt.common.dto;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImportLog {
    // sheet name -> row index -> messages
    private final Map<String, Map<Integer, List<String>>> rowErrors = new LinkedHashMap<>();

    public Map<String, Map<Integer, List<String>>> getRowErrors() {
        return rowErrors;
    }

    public void writeRowLog(String sheetName, int startIndex, int endIndex, Integer rowIndex, String msg) {
        rowErrors.computeIfAbsent(sheetName, k -> new LinkedHashMap<>())
                .computeIfAbsent(rowIndex, k -> new ArrayList<>()).add(msg);
    }
}
