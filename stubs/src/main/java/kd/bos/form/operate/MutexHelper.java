// Stand-in for the platform class kd.bos.form.operate.MutexHelper: only the members this project calls.
package kd.bos.form.operate;

public class MutexHelper {
    /** No mutex groups are configured: every operation is a group of its own, named by its key. */
    public static String getMutexGroupId(String entityKey, String operationKey) {
        return operationKey;
    }
}
