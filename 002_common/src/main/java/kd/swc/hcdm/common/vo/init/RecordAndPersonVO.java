/*
 * Mutable carrier used during initialization that links one salary adjustment record to its person
 * and to an intermediate table id. All three fields are null until set.
 */
package kd.swc.hcdm.common.vo.init;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 初始化：定调薪记录、它的人员和中间表id
 */
public class RecordAndPersonVO {

    private Long mid;

    private DynamicObject record;

    private DynamicObject person;

    public Long getMid() {
        return mid;
    }

    public void setMid(Long mid) {
        this.mid = mid;
    }

    public DynamicObject getRecord() {
        return record;
    }

    public void setRecord(DynamicObject record) {
        this.record = record;
    }

    public DynamicObject getPerson() {
        return person;
    }

    public void setPerson(DynamicObject person) {
        this.person = person;
    }
}
