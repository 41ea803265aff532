// Stand-in for the platform class kd.bos.mutex.DataMutex: only the members this project calls.
package kd.bos.mutex;

import java.io.Closeable;
import java.io.IOException;
import java.util.Map;

import kd.bos.host.MutexTable;

public class DataMutex implements Closeable {
    public static DataMutex create() {
        return new DataMutex();
    }

    public Map<String, String> getLockInfo(String dataObjId, String groupId, String entityKey) {
        return MutexTable.info(entityKey, dataObjId, groupId);
    }

    public boolean require(String dataObjId, String groupId, String entityKey, String operationKey) {
        return MutexTable.require(entityKey, dataObjId, groupId, operationKey);
    }

    public void release(String dataObjId, String entityKey, String operationKey) {
        MutexTable.release(entityKey, dataObjId, operationKey);
    }

    @Override
    public void close() throws IOException {
    }
}
