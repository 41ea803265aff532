/*
 * Plain holder for one interval column: a long id, an internal name, a display name, a position
 * index and a lock flag, with getters and setters only.
 */
package kd.sdk.swc.hcdm.common.stdtab;

/**
 * 薪酬标准项目（档位）下的一个区间列
 */
public class IntervalPropEntity {

    private long id;

    private String intervalPropName;

    private String intervalPropDisplayName;

    private int intervalPropIndex;

    /**
     * Kept as an int rather than a boolean; nothing here limits it to 0 or 1.
     */
    private int needLock;

    public IntervalPropEntity() {
    }

    /**
     * Sets every field except needLock, which stays at its default 0 until setNeedLock is called.
     */
    public IntervalPropEntity(long id, String intervalPropName, String intervalPropDisplayName, int intervalPropIndex) {
        this.id = id;
        this.intervalPropName = intervalPropName;
        this.intervalPropDisplayName = intervalPropDisplayName;
        this.intervalPropIndex = intervalPropIndex;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIntervalPropName() {
        return intervalPropName;
    }

    public void setIntervalPropName(String intervalPropName) {
        this.intervalPropName = intervalPropName;
    }

    public String getIntervalPropDisplayName() {
        return intervalPropDisplayName;
    }

    public void setIntervalPropDisplayName(String intervalPropDisplayName) {
        this.intervalPropDisplayName = intervalPropDisplayName;
    }

    public int getIntervalPropIndex() {
        return intervalPropIndex;
    }

    public void setIntervalPropIndex(int intervalPropIndex) {
        this.intervalPropIndex = intervalPropIndex;
    }

    public int getNeedLock() {
        return needLock;
    }

    public void setNeedLock(int needLock) {
        this.needLock = needLock;
    }
}
