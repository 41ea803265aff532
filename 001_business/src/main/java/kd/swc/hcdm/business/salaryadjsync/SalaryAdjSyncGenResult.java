/*
 * Collects what one run of salary-adjustment sync generation produces. It keeps one generated sync
 * record or one failure message for each (org id, country id) cell, in two Guava tables, plus the
 * detail rows listed under each sync record. merge folds partial results into one, and replaceSync
 * moves a cell and its details over to another record object.
 */
package kd.swc.hcdm.business.salaryadjsync;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.common.model.BatchResult;
import kd.swc.hsbp.common.model.Message;

/**
 * 调薪同步数据生成结果
 */
public class SalaryAdjSyncGenResult extends BatchResult<DynamicObject> {
    /**
     * Set and read only through setEvent and getEvent; merge leaves it unchanged.
     */
    private SalaryAdjEvent event;
    // 生成的调薪同步
    private final HashBasedTable<Long, Long, DynamicObject> adjSalarySynMap = HashBasedTable.create(32, 4);
    // 生成失败原因
    private final HashBasedTable<Long, Long, Message> messageOfOrgAndCountry = HashBasedTable.create(32, 4);
    // 调薪同步明细
    private final Map<DynamicObject, List<DynamicObject>> adjSalarySynDetailsOfRec =
            Maps.newHashMapWithExpectedSize(64);

    /**
     * After the base merge, only a result of this same class adds its two tables and its detail
     * lists. On an equal key the incoming entry replaces the current one, so for a given org and
     * country the batch merged last wins.
     */
    @Override
    public void merge(BatchResult<DynamicObject> result) {
        super.merge(result);
        if (!(result instanceof SalaryAdjSyncGenResult)) {
            return;
        }
        SalaryAdjSyncGenResult res = (SalaryAdjSyncGenResult) result;
        adjSalarySynMap.putAll(res.adjSalarySynMap);
        messageOfOrgAndCountry.putAll(res.messageOfOrgAndCountry);
        adjSalarySynDetailsOfRec.putAll(res.adjSalarySynDetailsOfRec);
    }

    public SalaryAdjSyncGenResult(List<DynamicObject> data, Message message) {
        super(data, message);
    }

    /**
     * Returns null when nothing was generated for that org and country; getAdjSalarySynMessage may
     * then hold the reason.
     */
    public DynamicObject getAdjSalarySyn(long orgId, long countryId) {
        return adjSalarySynMap.get(orgId, countryId);
    }

    public void putAdjSalarySyn(long orgId, long countryId, DynamicObject adjSalarySyn) {
        this.adjSalarySynMap.put(orgId, countryId, adjSalarySyn);
    }

    public Message getAdjSalarySynMessage(long orgId, long countryId) {
        return messageOfOrgAndCountry.get(orgId, countryId);
    }

    public void putAdjSalarySynMessage(long orgId, long countryId, Message message) {
        messageOfOrgAndCountry.put(orgId, countryId, message);
    }

    /**
     * The list for a sync record is created with its first detail, so details keep the order in
     * which they were added.
     */
    public void addAdjSalarySynDetail(DynamicObject adjSalarySyn, DynamicObject adjSalarySynDetail) {
        List<DynamicObject> adjSalarySynDetails =
                adjSalarySynDetailsOfRec.computeIfAbsent(adjSalarySyn, key -> {
                    return Lists.newArrayListWithExpectedSize(adjSalarySynDetailsOfRec.size());
                });
        adjSalarySynDetails.add(adjSalarySynDetail);
    }

    /**
     * The values are copied into a new list, so changing the list leaves the table untouched.
     */
    public List<DynamicObject> allAdjSalarySyn() {
        return Lists.newArrayList(adjSalarySynMap.values());
    }

    public List<DynamicObject> adjSalarySynDetailsOf(DynamicObject adjSalarySyn) {
        return adjSalarySynDetailsOfRec.get(adjSalarySyn);
    }

    /**
     * The cell is found by the org and country ids read from newSyncRec, and oldSyncRec is stored
     * there instead. The detail list under newSyncRec is moved under oldSyncRec, so the details
     * follow the record that stays.
     */
    public void replaceSync(DynamicObject newSyncRec, DynamicObject oldSyncRec) {
        this.adjSalarySynMap.put(
                SalaryAdjFieldFactory.getIdOfBaseProp(newSyncRec, "org"),
                SalaryAdjFieldFactory.getIdOfBaseProp(newSyncRec, "country"),
                oldSyncRec
        );
        this.adjSalarySynDetailsOfRec.put(oldSyncRec, adjSalarySynDetailsOfRec.remove(newSyncRec));
    }

    public SalaryAdjEvent getEvent() {
        return event;
    }

    public void setEvent(SalaryAdjEvent event) {
        this.event = event;
    }
}
