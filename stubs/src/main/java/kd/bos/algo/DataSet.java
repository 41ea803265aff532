// Stand-in for the platform class kd.bos.algo.DataSet: only the members this project calls.
package kd.bos.algo;

import java.util.Iterator;

/** Rows read once, front to back; also iterable (the iterator walks the same cursor). */
public interface DataSet extends Iterator<Row>, Iterable<Row>, AutoCloseable {
    boolean isEmpty();

    @Override
    void close();

    @Override
    default Iterator<Row> iterator() {
        return this;
    }
}
