/*
 * Holds the mutable settings and working state of one application sync. The constructor fixes the
 * ids and the operation, and the other fields start unset and are filled in by whatever uses the
 * config. The data queue is created lazily with pageSize as its capacity.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl.syncfile;

import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 同步到文件的配置类
 */
public class CandSetSalApplySyncConfig {

    // 是否查询完成
    private boolean isQueryComplete;
    // 单次查询数量，也是数据队列的容量
    private int pageSize = 500;
    // 同步操作
    private String syncOperation;
    // 需要同步的数据id
    private List<Long> applyIds;
    // 唯一标识
    private String uuid;
    // 在任务中查询出来的同步数据
    private List<Map<String, Object>> syncDatas;
    // 自定义参数
    private Map<String, Object> customParas;
    // 数据队列
    private LinkedBlockingQueue<Map<String, Object>> dataQueue;

    /**
     * Only the ids and the operation are set here; the flag starts false, pageSize starts at 500,
     * and the other references start null.
     */
    public CandSetSalApplySyncConfig(List<Long> applyIds, String syncOperation) {
        this.applyIds = applyIds;
        this.syncOperation = syncOperation;
    }

    public boolean isQueryComplete() {
        return isQueryComplete;
    }

    public void setQueryComplete(boolean queryComplete) {
        isQueryComplete = queryComplete;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * A new page size changes the capacity of the data queue only if the queue has not been
     * created yet.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getSyncOperation() {
        return syncOperation;
    }

    public void setSyncOperation(String syncOperation) {
        this.syncOperation = syncOperation;
    }

    public List<Long> getApplyIds() {
        return applyIds;
    }

    public void setApplyIds(List<Long> applyIds) {
        this.applyIds = applyIds;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public List<Map<String, Object>> getSyncDatas() {
        return syncDatas;
    }

    public void setSyncDatas(List<Map<String, Object>> syncDatas) {
        this.syncDatas = syncDatas;
    }

    public Map<String, Object> getCustomParas() {
        return customParas;
    }

    public void setCustomParas(Map<String, Object> customParas) {
        this.customParas = customParas;
    }

    public LinkedBlockingQueue<Map<String, Object>> getDataQueue() {
        // The queue is bounded by pageSize at the moment of its first creation, so with the
        // default size a put blocks once 500 entries are waiting.
        if (dataQueue == null) {
            dataQueue = new LinkedBlockingQueue<>(pageSize);
        }
        return dataQueue;
    }

    /**
     * A queue set here replaces the lazily created one, and its own capacity applies instead of
     * pageSize.
     */
    public void setDataQueue(LinkedBlockingQueue<Map<String, Object>> dataQueue) {
        this.dataQueue = dataQueue;
    }
}
