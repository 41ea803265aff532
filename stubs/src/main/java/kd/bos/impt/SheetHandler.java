// Stand-in for the platform class kd.bos.impt.SheetHandler: only the members this project calls.
package kd.bos.impt;

import java.util.Map;

/** Receives the rows of a sheet read by ExcelReader, in order. */
public abstract class SheetHandler {
    public abstract void handleRow(ParsedRow row);

    /** One row: its 0-based number and its non-blank cells (column index -> text). */
    public static class ParsedRow {
        private final int rowNum;
        private final Map<Integer, String> data;

        public ParsedRow(int rowNum, Map<Integer, String> data) {
            this.rowNum = rowNum;
            this.data = data;
        }

        public int getRowNum() {
            return rowNum;
        }

        public Map<Integer, String> getData() {
            return data;
        }

        public boolean isEmpty() {
            return data.isEmpty();
        }
    }
}
