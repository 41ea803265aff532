/*
 * Deletes salary adjustment records in two phases. Inside a new transaction it saves a
 * revision-delete event, writes clones of the loaded records with enable "0" as a new time version
 * tied to that event, and generates sync data from those clones. After the transaction closes and
 * the event is ended, it sets datastatus "-4" on the originally loaded records and saves them.
 * getRevisionData loads the full records by ID, and getEventTypeCode supplies the event type.
 * getSalaryAdjRecord is a lighter query of selected fields.
 */
package kd.swc.hcdm.business.salaryadjfile;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncFacade;
import kd.swc.hcdm.common.enums.EventTypeEnum;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCObjectUtils;

public class SalaryAdjFileDelHelper {

    private static final Log logger = LogFactory.getLog(SalaryAdjFileDelHelper.class);
    /**
     * Shared static domain service, fetched once for the class; every event start, event object
     * creation, event save and event end in delSalaryAdjInfo goes through it.
     */
    private static final AdjFileApplicationService adjFileApplicationService = DomainFactory.getInstance(AdjFileApplicationService.class);

    /**
     * 删除薪酬调整记录
     *
     * @param idList 调整记录ID
     */
    public static boolean delSalaryAdjInfo(List<Object> idList) {
        boolean flag = true;
        SWCDataServiceHelper recordHelper = new SWCDataServiceHelper("hcdm_salaryadjrecord");
        List<DynamicObject> eventDynList = new ArrayList<>(10);
        // The event is started and its object built before the records are loaded, so eventPkId is
        // ready for both the time-version save and the sync generation inside the transaction.
        String event = adjFileApplicationService.beginEvent(getEventTypeCode());
        Long eventPkId = adjFileApplicationService.genEventDyn(event, eventDynList, getEventTypeCode());
        // 获取待删除调整项
        DynamicObject[] revisionData = getRevisionData(idList);
        if (SWCObjectUtils.isEmpty(revisionData)) {
            return false;
        }
        List<DynamicObject> updateRecordDataList = Lists.newArrayListWithExpectedSize(10);
        // The enable flag is set on clones rather than on revisionData. The clones go to the
        // time-version save and to sync, and revisionData is the array saved later with datastatus
        // "-4".
        CloneUtils cloneUtils = new CloneUtils(false, true);
        for (DynamicObject dynamicObject : revisionData) {
            DynamicObject clone = (DynamicObject) cloneUtils.clone(dynamicObject);
            clone.set("enable", "0");
            updateRecordDataList.add(clone);
        }

        // requiresNew opens a transaction separate from any caller's, so the event save, version
        // save and sync data commit or roll back together.
        TXHandle required = TX.requiresNew();
        try {
            // 保存事件
            if (!CollectionUtils.isEmpty(eventDynList)) {
                adjFileApplicationService.getAdjFileDomainService().saveDecAdjEvent(eventDynList);
            }

            //   更新数据
            BaseDataHisHelper.saveTimeVersion(updateRecordDataList.toArray(new DynamicObject[0]), true, eventPkId);
            // 变更薪酬调整记录的时候，生成薪酬调整同步数据
            logger.info("begain generateSyncDataFromRec");
            SalaryAdjSyncFacade.generateSyncDataFromRec(eventPkId, updateRecordDataList, null);
        } catch (Exception exception) {
            logger.error("SalaryAdjFileDelHelper beginOperationTransaction exception happened in transaction is", exception);
            required.markRollback();
            flag = false;
            // After the rollback mark the exception is rethrown, so the finally block closes the
            // handle and neither the event end nor the status update runs.
            throw exception;
        } finally {
            required.close();
        }
        // Reached only when the transaction block completed without an exception.
        adjFileApplicationService.endEvent(Lists.newArrayList(event));
        try {
            if (flag) {
                // For example, two loaded IDs give two original objects set to "-4" and saved in
                // one call outside the transaction, so a failure here leaves the committed version
                // and event in place.
                for (DynamicObject revisionDataObj : revisionData) {
                    revisionDataObj.set("datastatus", "-4");
                }
                recordHelper.save(revisionData);
                logger.error("SalaryAdjFileDelHelper update datastatus success!");
            }
        } catch (Exception exception) {
            logger.error("SalaryAdjFileDelHelper update datastatus fail, exception is :", exception);
            throw exception;
        }
        return flag;
    }

    /**
     * 获取待删除数据
     */
    public static DynamicObject[] getRevisionData(List<Object> idList) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hcdm_salaryadjrecord");
        // IDs are matched with an IN filter, so IDs without a record are simply absent; an empty
        // result makes delSalaryAdjInfo return false before anything is saved.
        return helper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", QCP.in, idList)});
    }

    /**
     * 获取事件类型
     */
    public static String getEventTypeCode() {
        // The same code is passed to both beginEvent and genEventDyn.
        return EventTypeEnum.SALARYADJRECORD_REVISION_DEL.getCode();
    }

    /**
     * 获取待删除数据
     */
    public static DynamicObject[] getSalaryAdjRecord(List<Object> idList) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_salaryadjrecord");
        // Loads only the listed fields, with no data-status or enable filtering.
        return helper.query("id, datastatus, standarditem.id , boid, enable",
                new QFilter[]{new QFilter("id", QCP.in, idList)});
    }
}
