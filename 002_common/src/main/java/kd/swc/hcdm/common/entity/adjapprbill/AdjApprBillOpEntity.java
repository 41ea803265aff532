/*
 * Holds the operation's entities in two lists, adjDataEntities and decDataEntities. Both are null
 * until set and are kept by reference.
 */
package kd.swc.hcdm.common.entity.adjapprbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 定调薪申请单操作中按归属类型分开的人员
 */
public class AdjApprBillOpEntity {

    private List<DynamicObject> adjDataEntities;

    private List<DynamicObject> decDataEntities;

    /**
     * Returns the same list that was set, so adding to it changes what this object holds.
     */
    public List<DynamicObject> getAdjDataEntities() {
        return adjDataEntities;
    }

    public void setAdjDataEntities(List<DynamicObject> adjDataEntities) {
        this.adjDataEntities = adjDataEntities;
    }

    public List<DynamicObject> getDecDataEntities() {
        return decDataEntities;
    }

    public void setDecDataEntities(List<DynamicObject> decDataEntities) {
        this.decDataEntities = decDataEntities;
    }
}
