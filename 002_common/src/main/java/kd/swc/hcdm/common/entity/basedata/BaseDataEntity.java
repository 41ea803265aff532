/*
 * Immutable holder of a base data record's id, number and name, all set in the constructor, with
 * no setters.
 */
package kd.swc.hcdm.common.entity.basedata;

/**
 * 基础资料：id、编码、名称
 */
public class BaseDataEntity {

    private final long id;

    private final String number;

    private final String name;

    public BaseDataEntity(long id, String number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
