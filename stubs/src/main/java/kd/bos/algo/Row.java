// Stand-in for the platform class kd.bos.algo.Row: only the members this project calls.
package kd.bos.algo;

import java.math.BigDecimal;

/** One row of a DataSet; fields by (case-insensitive) name or by index. */
public interface Row {
    Object get(int index);

    Object get(String field);

    Long getLong(int index);

    Long getLong(String field);

    String getString(int index);

    String getString(String field);

    Integer getInteger(int index);

    Integer getInteger(String field);

    BigDecimal getBigDecimal(int index);

    BigDecimal getBigDecimal(String field);
}
