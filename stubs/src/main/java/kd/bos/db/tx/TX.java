// Stand-in for the platform class kd.bos.db.tx.TX: only the members this project calls.
package kd.bos.db.tx;

public class TX {
    /** Joins the thread's open transaction, or starts one. */
    public static TXHandle required() {
        return new TXHandle(false);
    }

    /** Starts a transaction of its own, whatever is open. */
    public static TXHandle requiresNew() {
        return new TXHandle(true);
    }
}
