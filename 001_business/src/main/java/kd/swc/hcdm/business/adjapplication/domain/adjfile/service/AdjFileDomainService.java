/*
 * Facade over three entity services supplied through setters. Event saving, lookup by event key,
 * creation with a preassigned key, and marking done all delegate to the event service, and empty
 * input skips the call. The salary-record and related-person services are only exposed through
 * accessors here. Every business method reads the service through its getter, so calling one
 * before the event service is set throws a NullPointerException.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjfile.service;

import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.swc.hcdm.business.adjapplication.domain.adjfile.entityservice.DecideAdjSalEventService;
import kd.swc.hcdm.business.adjapplication.domain.adjfile.entityservice.DecideAdjSalaryService;
import kd.swc.hcdm.business.adjapplication.domain.adjfile.entityservice.RelPersonService;

import org.apache.commons.collections.CollectionUtils;

/**
 * 定调薪档案领域服务：定调薪事件、定调薪记录与影响人员。实体服务由 setter 注入。
 */
@HrDomainEntity
public class AdjFileDomainService {

    private DecideAdjSalEventService decideAdjSalEventService;
    private DecideAdjSalaryService decideAdjSalaryService;
    private RelPersonService relPersonService;

    public DecideAdjSalEventService getDecideAdjSalEventService() {
        return decideAdjSalEventService;
    }

    public void setDecideAdjSalEventService(DecideAdjSalEventService decideAdjSalEventService) {
        this.decideAdjSalEventService = decideAdjSalEventService;
    }

    public DecideAdjSalaryService getDecideAdjSalaryService() {
        return decideAdjSalaryService;
    }

    public void setDecideAdjSalaryService(DecideAdjSalaryService decideAdjSalaryService) {
        this.decideAdjSalaryService = decideAdjSalaryService;
    }

    public RelPersonService getRelPersonService() {
        return relPersonService;
    }

    public void setRelPersonService(RelPersonService relPersonService) {
        this.relPersonService = relPersonService;
    }

    /**
     * 保存定调薪事件；空列表不保存
     */
    public void saveDecAdjEvent(List<DynamicObject> eventDynList) {
        // CollectionUtils.isEmpty covers both null and empty lists, so neither reaches the entity
        // service.
        if (CollectionUtils.isEmpty(eventDynList)) {
            return;
        }
        getDecideAdjSalEventService().save(eventDynList);
    }

    /**
     * 按事件标识查询定调薪事件，不存在时返回 null
     */
    public DynamicObject queryByEvent(String event) {
        return getDecideAdjSalEventService().queryByEvent(event);
    }

    /**
     * 生成一个空的定调薪事件对象，并预先分配主键
     */
    public DynamicObject newDecAdjEvent() {
        // genEventPkId(1) requests one key; setting it before any save lets callers reference the
        // event id before it is persisted.
        DynamicObject eventDyn = getDecideAdjSalEventService().generateEmptyEntity();
        eventDyn.set("id", getDecideAdjSalEventService().genEventPkId(1)[0]);
        return eventDyn;
    }

    /**
     * 将事件标记为已完成
     */
    public void finishDecAdjEvent(Collection<String> events) {
        // A null or empty collection returns without any status update.
        if (CollectionUtils.isEmpty(events)) {
            return;
        }
        getDecideAdjSalEventService().updateStatusDone(events);
    }
}
