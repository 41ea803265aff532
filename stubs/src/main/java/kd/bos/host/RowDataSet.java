// Part of the stand-in host: a DataSet over rows held in memory, with case-insensitive field names.
package kd.bos.host;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;

public class RowDataSet implements DataSet {
    private final List<Object[]> rows;
    private final Map<String, Integer> index = new HashMap<>();
    private int next;

    /** A data set of the given field names over the given rows. */
    public RowDataSet(String[] fieldNames, List<Object[]> rows) {
        this.rows = rows;
        for (int i = fieldNames.length - 1; i >= 0; i--) {
            index.put(fieldNames[i].toLowerCase(Locale.ROOT), i);
        }
    }

    @Override
    public boolean hasNext() {
        return next < rows.size();
    }

    @Override
    public Row next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return new ArrayRow(rows.get(next++));
    }

    @Override
    public boolean isEmpty() {
        return rows.isEmpty();
    }

    @Override
    public void close() {
        next = rows.size();
    }

    private int indexOf(String field) {
        Integer i = index.get(field.toLowerCase(Locale.ROOT));
        if (i == null) {
            throw new IllegalArgumentException("no field " + field + " in data set");
        }
        return i;
    }

    private final class ArrayRow implements Row {
        private final Object[] values;

        ArrayRow(Object[] values) {
            this.values = values;
        }

        @Override
        public Object get(int i) {
            return values[i];
        }

        @Override
        public Object get(String field) {
            return values[indexOf(field)];
        }

        @Override
        public Long getLong(int i) {
            Object v = values[i];
            return v == null ? null : v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString().trim());
        }

        @Override
        public Long getLong(String field) {
            return getLong(indexOf(field));
        }

        @Override
        public String getString(int i) {
            Object v = values[i];
            return v == null ? null : v.toString();
        }

        @Override
        public String getString(String field) {
            return getString(indexOf(field));
        }

        @Override
        public Integer getInteger(int i) {
            Object v = values[i];
            return v == null ? null : v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(v.toString().trim());
        }

        @Override
        public Integer getInteger(String field) {
            return getInteger(indexOf(field));
        }

        @Override
        public BigDecimal getBigDecimal(int i) {
            Object v = values[i];
            return v == null ? null : v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString().trim());
        }

        @Override
        public BigDecimal getBigDecimal(String field) {
            return getBigDecimal(indexOf(field));
        }
    }
}
