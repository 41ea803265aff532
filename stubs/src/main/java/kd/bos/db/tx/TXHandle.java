// Stand-in for the platform class kd.bos.db.tx.TXHandle: a transaction on the stand-in H2 database.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;

import kd.bos.host.SqlStore;

/**
 * A handle opened by {@link TX}. A new transaction owns an H2 connection (auto-commit off); a joined one
 * shares its outer transaction's. Closing the owner commits, or rolls back when any handle sharing it
 * was marked for rollback. SQL run through DB/SWCDbUtil while a handle is open uses its connection.
 */
public class TXHandle implements AutoCloseable {
    private static final ThreadLocal<Deque<TXHandle>> OPEN = ThreadLocal.withInitial(ArrayDeque::new);

    private final TXHandle owner;
    private Connection connection;
    private boolean rollback;
    private boolean closed;

    TXHandle(boolean requiresNew) {
        TXHandle outer = OPEN.get().peek();
        this.owner = requiresNew || outer == null ? this : outer.owner;
        OPEN.get().push(this);
    }

    /** The connection of the innermost open transaction of this thread, or null. */
    public static Connection currentConnection() {
        TXHandle top = OPEN.get().peek();
        return top == null ? null : top.owner.connection();
    }

    private Connection connection() {
        if (connection == null) {
            try {
                connection = SqlStore.connect();
                connection.setAutoCommit(false);
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        return connection;
    }

    public void markRollback() {
        owner.rollback = true;
    }

    public void commit() {
        if (owner == this && connection != null && !rollback) {
            try {
                connection.commit();
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        OPEN.get().remove(this);
        if (owner == this && connection != null) {
            try {
                if (rollback) {
                    connection.rollback();
                } else {
                    connection.commit();
                }
                connection.close();
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
