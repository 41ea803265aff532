/*
 * Ends salary adjustment files. Inside the operation transaction, it moves the file records to
 * history, using the end date from the option variable var_bsled. If the files have item records,
 * it also moves those to history, links them to an event found or created from unableEventId, and
 * regenerates sync data for the expired items. After the transaction, it sets status D on files
 * whose end date has already arrived and saves them. It then syncs person file data and
 * recalculates certificates for the affected persons. Both hooks call getNewBsled separately, so
 * they read the same option value.
 */
package kd.swc.hcdm.opplugin.salaryadjfile;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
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
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.adjapplication.domain.adjfile.service.AdjFileDomainService;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.salaryadjfile.AdjFileCertCommonHelper;
import kd.swc.hcdm.business.salaryadjfile.AdjFilePersonHelper;
import kd.swc.hcdm.business.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncFacade;
import kd.swc.hcdm.common.enums.EventTypeEnum;
import kd.swc.hcdm.opplugin.validator.salaryadjfile.SalaryAdjFileUnableValidator;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.opplugin.web.SWCCoreBaseBillOp;

import org.apache.commons.collections.CollectionUtils;

/**
 * hcdm_salaryadjfile 操作插件<br>
 */
public class SalaryAdjFileUnableOp extends SWCCoreBaseBillOp {
    private static Log logger = LogFactory.getLog(SalaryAdjFileUnableOp.class);
    /**
     * Obtained once for each plugin instance. The application service resolves item ids and builds
     * event objects, and the domain service queries and saves events.
     */
    private AdjFileApplicationService adjFileApplicationService = DomainFactory.getInstance(AdjFileApplicationService.class);
    private AdjFileDomainService adjFileDomainService = DomainFactory.getInstance(AdjFileDomainService.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("bsled");
        fieldKeys.add("bsed");
        fieldKeys.add("vid");
        fieldKeys.add("status");
        fieldKeys.add("number");
        fieldKeys.add("sourcevid");
        fieldKeys.add("boid");
        fieldKeys.add("id");
        fieldKeys.add("bred");
        fieldKeys.add("person.name");
        fieldKeys.add("employee.empnumber");
        fieldKeys.add("person.personindexid");
        fieldKeys.add("person.id");
    }

    /**
     * 添加服务端校验器
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new SalaryAdjFileUnableValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        // Timing covers only the work done inside this hook and is logged at the end.
        long startTime = System.currentTimeMillis();
        DynamicObject[] dys = args.getDataEntities();
        // 无事可做,直接返回
        if (dys == null || dys.length < 1) {
            return;
        }

        // This is null when var_bsled is missing or cannot be parsed, and it is still passed to
        // enableToHis as the end date.
        Date newBsled = getNewBsled();
        // Files are closed by their business object id (boid), while items are looked up by the
        // file row ids below, so both sets are needed.
        Set<Long> setBrledBOIds = Arrays.stream(dys).map(object -> object.getLong("boid"))
                .collect(Collectors.toSet());
        Set<Long> fileIds = Arrays.stream(dys).map(object -> object.getLong("id"))
                .collect(Collectors.toSet());
        // These are the item business object ids for all the files. An empty result skips the
        // event handling and the item expiry entirely.
        Set<Long> itemBOIds = adjFileApplicationService.getAllItemBOId(fileIds);

        List<DynamicObject> eventDynList = new ArrayList<>(10);

        // The event key comes from the operation option and is null when unableEventId was not
        // set.
        String event = getOption().getVariableValue("unableEventId", null);

        // The file expiry and the item expiry run inside one TX.required block, so an exception in
        // an earlier step stops the later ones.
        try (TXHandle txHandle = TX.required()) {
            // 1.1 将薪酬变动档案 结束 (参数:薪酬变动档案动态对象集合 需结束的动态对象主键集合 结束日期)
            SalaryAdjFileServiceHelper.enableToHis("hcdm_adjfileinfo", setBrledBOIds, newBsled, true);
            // 1.2 将薪酬变动记录 结束 (参数:薪酬变动档案动态对象集合 需结束的动态对象集合 结束日期)
            if (CollectionUtils.isNotEmpty(itemBOIds)) {
                // 查看是否存在该事件
                DynamicObject eventDyn = adjFileDomainService.queryByEvent(event);
                // Holds the id of the event that the expired item rows and the regenerated sync
                // data are tied to.
                Long eventPkId = 0L;
                if (null == eventDyn) {
                    // 不存在,创建并批量保存
                    eventPkId = adjFileApplicationService.genEventDyn(event, eventDynList,EventTypeEnum.ADJFILE_UNABLE.getCode());
                    // genEventDyn adds any newly built event objects to eventDynList, and they are
                    // saved here before eventPkId is used for the item expiry.
                    if (CollectionUtils.isNotEmpty(eventDynList)) {
                        adjFileDomainService.saveDecAdjEvent(eventDynList);
                    }
                } else {
                    eventPkId = eventDyn.getLong("id");
                }
                // Items are moved to history only after the event has been resolved or saved, so
                // eventPkId already refers to it.
                SalaryAdjFileServiceHelper.enableToHis("hcdm_salaryadjrecord", itemBOIds, newBsled, true, eventPkId);
                // 失效导致要重新生成的结果薪酬变动档案的行项目
                SalaryAdjSyncFacade.generateSyncDataFromExpireBoId(eventPkId, itemBOIds, newBsled);
            }
        }
        long costTime = System.currentTimeMillis() - startTime;
        logger.info("SalaryAdjFileUnableOp.beginOperationTransaction: it takes {} milliseconds.", costTime);
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        long startTime = System.currentTimeMillis();
        // Read again from the options, so it matches the value used in beginOperationTransaction.
        Date newBsled = getNewBsled();
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        // 2. 判断是否过了失效日期，并改变档案状态，保存档案
        for (DynamicObject dy: dataEntities) {
            Date bsed = dy.getDate("bsed");
            // Status changes only when the end date is on or after the file's start date and no
            // later than today. For example, an end date next week leaves the status unchanged,
            // while yesterday's date, if it is after the start date, sets D.
            if (newBsled != null && newBsled.compareTo(bsed) >= 0) {
                Date now = SWCDateTimeUtils.getTodayDateWithoutTime();
                if (newBsled.compareTo(now) <= 0) {
                    // 修改主动态对象的数据状态为"失效"
                    dy.set("status", "D");
                }
            }
        }
        // Every entity is saved whether or not it was changed, so the status updates made above
        // are persisted.
        serviceHelper.save(dataEntities);
        // 3.同步人员薪酬变动档案
        Set<Long> adjFileIdSet = Arrays.stream(dataEntities).map(object -> object.getLong("id"))
                .collect(Collectors.toSet());
        // Runs after the save above and uses the file row ids.
        AdjFilePersonHelper.syncAdjFilePerson(adjFileIdSet);
        long costTime = System.currentTimeMillis() - startTime;
        logger.info("SalaryAdjFileUnableOp.endOperationTransaction: it takes {} milliseconds before expiring and abandon data.", costTime);
        costTime = System.currentTimeMillis() - startTime;
        logger.info("SalaryAdjFileUnableOp.endOperationTransaction: it takes {} milliseconds after expiring and abandon data.", costTime);
        // 更新资格证书
        List<Long> pIds = Arrays.stream(args.getDataEntities()).map(dy -> dy.getLong("person.id")).collect(Collectors.toList());

        AdjFileCertCommonHelper.calPersonCertByPersonId(pIds);
    }

    /**
     * 获取填写的失效日期
     */
    private Date getNewBsled() {
        // Reads var_bsled from the operation option variables. A missing or empty value returns
        // null without attempting to parse it.
        Map<String, String> variables = getOption().getVariables();
        String bsledValue = variables.get("var_bsled");
        Date newBsled = null;
        try {
            if (SWCStringUtils.isNotEmpty(bsledValue)) {
                newBsled = SWCDateTimeUtils.parseDate(bsledValue);
            }
        } catch (ParseException e1) {
            // A parse failure is logged and handled like a missing date, so callers receive null
            // instead of an exception.
            newBsled = null;
            logger.error("填写的失效日期转换出错,获取到的字符串值为 {}", bsledValue);
            logger.error("错误信息为{}", e1.getMessage());
        }
        return newBsled;
    }
}
