/*
 * Rebuilds sync records for details whose push failed. The constructor wraps an already loaded
 * event entity and keeps a map from failed sync detail id to salary-adjustment record version id.
 * doInitExistSalarySyncRec loads the existing details by the map's keys, and salaryAdjRecordVidSet
 * returns the map's values as the versions to regenerate.
 */
package kd.swc.hcdm.business.salaryadjsync.impl;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjEvent;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncConstants;

/**
 * @description: 根据失败的detailId集合组装出新的同步记录
 */
public class SalaryAdjSyncGenBackAtPushServiceImpl extends BaseSalaryAdjSyncGenServiceImpl {

    /**
     * key -> 同步明细ID<br/> value -> 定调薪记录版本ID
     */
    private final Map<Long, Long> failDetailIdRecIds;

    /**
     *
     * @param event 定调薪事件
     * @param failDetailIdRecIds key -> 同步明细ID<br/> value -> 定调薪记录版本ID
     */
    public SalaryAdjSyncGenBackAtPushServiceImpl(DynamicObject event, Map<Long, Long> failDetailIdRecIds) {
        this.event = new SalaryAdjEvent(event);
        this.failDetailIdRecIds = failDetailIdRecIds;
    }

    @Override
    protected void doInitEvent() {
        // The event was built from an entity in the constructor, so only the extension data is
        // initialized, with no query by id or code.
        this.initEventExtend();
    }

    @Override
    protected void doInitExistSalarySyncRec() {
        DynamicObject[] existSyncDetail = this.adjSalarySynDetailHelper.query(SalaryAdjSyncConstants.SYNC_DETAIL_QUERY_PROPS,
                new QFilter[] {new QFilter("id", "in", this.failDetailIdRecIds.keySet())});
        // An existing map is reused, so these details are added to whatever is already in it.
        existSyncDetails = (existSyncDetails == null) ? Maps.newHashMapWithExpectedSize(existSyncDetail.length) : existSyncDetails;
        for (DynamicObject detail : existSyncDetail) {
            long recordId = detail.getLong("salaryadjrecord.id");
            // Details are grouped first by record version id, then by adjsalsyn id; a second
            // detail with the same pair replaces the first.
            Map<Long, DynamicObject> syncDetailMap = existSyncDetails.computeIfAbsent(recordId, recKey -> Maps.newHashMapWithExpectedSize(2));
            syncDetailMap.put(detail.getLong("adjsalsyn"), detail);
        }
    }

    @Override
    protected Set<Long> salaryAdjRecordVidSet() {
        // Duplicate version ids collapse: two failed details of the same version yield one id.
        return Sets.newHashSet(this.failDetailIdRecIds.values());
    }
}
