/*
 * Abandons salary adjustment files and their salary adjustment records. Inside the transaction it
 * sets each file's status to "E" and discards the file business objects through the history-model
 * controller. When the files have items, it then finds or creates an abandon event, discards the
 * records under that event and generates sync data. After the transaction it resyncs file persons,
 * writes status "E" on all stored rows of the files and their records, and recalculates person
 * certificates.
 */
package kd.swc.hcdm.opplugin.salaryadjfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.application.newhismodel.IHisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.api.HisDiscardApiBo;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.adjapplication.domain.adjfile.service.AdjFileDomainService;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.salaryadjfile.AdjFileCertCommonHelper;
import kd.swc.hcdm.business.salaryadjfile.AdjFilePersonHelper;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncFacade;
import kd.swc.hcdm.common.enums.EventTypeEnum;
import kd.swc.hcdm.opplugin.validator.salaryadjfile.SalaryAjdFileAbandonValidator;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.opplugin.web.SWCCoreBaseBillOp;

import org.apache.commons.collections.CollectionUtils;

public class SalaryAdjFileAbandonOp extends SWCCoreBaseBillOp {
    private static Log logger = LogFactory.getLog(SalaryAdjFileAbandonOp.class);

    private AdjFileApplicationService adjFileApplicationService =
            DomainFactory.getInstance(AdjFileApplicationService.class);
    private AdjFileDomainService adjFileDomainService = DomainFactory.getInstance(AdjFileDomainService.class);
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // Adds the fields read later in this plugin so that they are loaded with the data
        // entities.
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("id");
        fieldKeys.add("person.number");
        fieldKeys.add("person.name");
        fieldKeys.add("person.id");
        fieldKeys.add("person.personindexid");
        fieldKeys.add("person.name");
        fieldKeys.add("boid");
        fieldKeys.add("status");
        fieldKeys.add("employee.empnumber");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new SalaryAjdFileAbandonValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        long startTime = System.currentTimeMillis();
        DynamicObject[] dataEntities = args.getDataEntities();
        for (DynamicObject data : dataEntities) {
            // This changes only the loaded entities. The stored rows are updated in
            // endOperationTransaction through updateStatusAbandoned.
            data.set("status", "E");
        }
        // The row ids feed getAllItemBOId, while the boids collected below identify the file
        // business objects to discard.
        Set<Long> fileIds =
                Arrays.stream(dataEntities).map(object -> object.getLong("id")).collect(Collectors.toSet());
        Set<Long> fileBOIDs =
                Arrays.stream(dataEntities).map(object -> object.getLong("boid")).collect(Collectors.toSet());
        Set<Long> itemBOIds = adjFileApplicationService.getAllItemBOId(fileIds);
        Long eventPkId;
        List<DynamicObject> eventDynList = new ArrayList<>(10);
        // This is null when the caller passes no abandonEventId, and it is passed as is to
        // queryByEvent and genEventDyn.
        String eventId = getOption().getVariableValue("abandonEventId", null);
        IHisModelController hisModelController = new HisModelController();
        // Opens or joins a transaction, so the file discard, the event save and the record discard
        // commit or roll back as one unit.
        try (TXHandle txHandle = TX.required()) {
            logger.info("SalaryAdjFileAbandonOp.beginOperationTransaction: begin to deal with adjFileInfo.");
            HisDiscardApiBo hisDiscardApiBo = new HisDiscardApiBo();
            hisDiscardApiBo.setBoIdSet(fileBOIDs);
            hisDiscardApiBo.setEntityNumber("hcdm_adjfileinfo");
            hisModelController.discardBoData(hisDiscardApiBo);

            // If the files have no items, the event handling, the record discard and the sync step
            // are all skipped.
            if (CollectionUtils.isNotEmpty(itemBOIds)) {
                logger.info("SalaryAdjFileAbandonOp.beginOperationTransaction: begin to deal with record.");
                DynamicObject eventDyn = adjFileDomainService.queryByEvent(eventId);
                eventPkId = 0L;
                // When no event is stored under this id, genEventDyn fills eventDynList and
                // returns the key to use. The list is saved only if genEventDyn added rows to it.
                if (null == eventDyn) {
                    eventPkId = adjFileApplicationService
                            .genEventDyn(eventId, eventDynList, EventTypeEnum.ADJFILE_ABANDON.getCode());
                    if (CollectionUtils.isNotEmpty(eventDynList)) {
                        adjFileDomainService.saveDecAdjEvent(eventDynList);
                    }
                } else {
                    eventPkId = eventDyn.getLong("id");
                }

                HisDiscardApiBo salRecordHisDiscardApiBo = new HisDiscardApiBo();
                salRecordHisDiscardApiBo.setBoIdSet(itemBOIds);
                salRecordHisDiscardApiBo.setEntityNumber("hcdm_salaryadjrecord");
                // The same event key goes to both the record discard and the sync data, so both
                // refer to one event.
                salRecordHisDiscardApiBo.setEventId(eventPkId);
                hisModelController.discardBoData(salRecordHisDiscardApiBo);
                SalaryAdjSyncFacade.generateSyncDataFromAbandonBoId(eventPkId, itemBOIds);
            }
        }
        // The elapsed time covers the whole method, including the transaction block.
        long costTime = System.currentTimeMillis() - startTime;
        logger.info("SalaryAdjFileAbandonOp.beginOperationTransaction: it takes {} milliseconds.",costTime);

    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        long startTime = System.currentTimeMillis();
        DynamicObject[] dataEntities = args.getDataEntities();
        // This set holds boid values, and it feeds the person sync, the item lookup and the file
        // status update.
        Set<Long> adjFileIdSet = Arrays.stream(dataEntities)
                .map(object -> object.getLong("boid"))
                .collect(Collectors.toSet());
        AdjFilePersonHelper.syncAdjFilePerson(adjFileIdSet);
        Set<Long> itemBOIds = adjFileApplicationService.getAllItemBOId(adjFileIdSet);
        // The file rows are always updated. The record rows are updated only when the lookup found
        // items.
        updateStatusAbandoned(adjFileIdSet, "hcdm_adjfileinfo");
        if (CollectionUtils.isNotEmpty(itemBOIds)) {
            updateStatusAbandoned(itemBOIds, "hcdm_salaryadjrecord");
        }
        long costTime = System.currentTimeMillis() - startTime;
        logger.info("SalaryAdjFileAbandonOp.endOperationTransaction: it takes {} milliseconds.",costTime);
        // This is a list with one entry per entity, so a person who appears on several files is
        // included more than once.
        List<Long> pIds = Arrays.stream(args.getDataEntities()).map(dy -> dy
                        .getLong("person.id"))
                        .collect(Collectors.toList());
        AdjFileCertCommonHelper.calPersonCertByPersonId(pIds);
    }

    /**
     * 将单据管理的状态修改为作废
     * @param boIds 业务对象Id
     * @param entityId 实体编码
     */
    private void updateStatusAbandoned(Set<Long> boIds, String entityId) {
        // Loads only the status field of every row whose boid is in the set, sets each row to "E"
        // and saves the batch in one call. If a boid has several rows, all of them are updated.
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(entityId);
        QFilter boFilter = new QFilter("boid", "in", boIds);
        DynamicObject[] dyObjs = serviceHelper.query("status", new QFilter[]{boFilter});
        for (DynamicObject dynamicObject : dyObjs) {
            dynamicObject.set("status", "E");
        }
        serviceHelper.save(dyObjs);
    }
}
