/*
 * Repairs salary adjustment approval bills whose standard item list or calculation type is empty,
 * together with their approval person rows. Bills not in audit status F that lack either value are
 * selected, split into batches of 500, and each batch is reloaded along with its person rows
 * grouped by bill. Inside a new transaction per batch, empty person create and update times are
 * filled from the bill's create time. The bill's stditem collection is built from the standard
 * items used in the person entries. For bills whose adjustment reason has the ADJATTRTYPE
 * attribution type, the calculation type is derived from the most frequent entry calctype. The
 * whole batch is then saved, or rolled back together.
 */
package kd.swc.hcdm.business.task;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.swc.hcdm.business.adjapprbill.enums.CalcType;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * 调薪审批单-202401版本数据更新调整
 */
public class AdjBillEntryUpdateTask extends AbstractTask {

    private static Log logger = LogFactory.getLog(AdjBillEntryUpdateTask.class);

    /**
     * Ids per batch; 1200 selected bills become batches of 500, 500 and 200, each handled by
     * handleData.
     */
    private static int BATCH_SIZE = 500;

    private SWCDataServiceHelper adjBillService = new SWCDataServiceHelper("hcdm_adjapprbill");

    private SWCDataServiceHelper adjPersonService = new SWCDataServiceHelper("hcdm_adjapprperson");

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        logger.info("AdjBillEntryDataUpGrade202401Task begin");
        // 获取处理单据主表id
        List<Long> billIdList = getAdjBillIds();
        logger.info("billIdList size is:{}", billIdList.size());
        if (CollectionUtils.isNotEmpty(billIdList)) {
            // 批量处理
            ListUtils.partition(billIdList, BATCH_SIZE).forEach(list -> handleData(list));
        }

        //定时任务执行 后 自动禁用
        ScheduleManager service = ServiceFactory.getService(ScheduleManager.class);
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        // Only the schedule found via the inherited taskId is disabled here; the job is left as it
        // is.
        service.disableSchedule(taskInfo.getScheduleId());
        logger.info("AdjBillEntryDataUpGrade202401Task ended");
    }

    private void handleData(List<Long> list) {
        //主动查询单据主体数据
        DynamicObject[] adjBillObjs = getAdjBillObjsByFid(list);
        if (ArrayUtils.isEmpty(adjBillObjs)) {
            logger.info("handleData adjBillObjs is empty ");
            return;
        }

        //单据id->调薪人员数据 map
        Map<Long, List<DynamicObject>> idToPerson = new HashMap<>(16);
        //主动查询单据分录数据
        DynamicObject[] personObjs = getAdjPersonObjsByBillFid(list);
        if (ArrayUtils.isNotEmpty(personObjs)) {
            // Person rows are grouped by their adjapprbill value, which is looked up below with
            // the bill's id.
            idToPerson = Arrays.stream(personObjs).collect(Collectors.groupingBy(obj -> obj.getLong("adjapprbill")));
        }

        // A batch whose bills have no person rows at all returns before opening a transaction, so
        // nothing in it is saved.
        if (MapUtils.isEmpty(idToPerson)) {
            logger.info("handleData personObjs is empty ");
            return;
        }

        // The calctype property of the person entry is read from entity metadata once per batch;
        // its combo items give the order used to choose a calculation type when non-standard types
        // tie.
        DynamicObjectType entityType = EntityMetadataCache.getDataEntityType("hcdm_adjapprperson");
        DynamicObjectType entryEntityProperty = ((EntryProp) entityType.getProperty("entryentity")).getDynamicCollectionItemPropertyType();
        DynamicProperty calcTypeProperty = entryEntityProperty.getProperty("calctype");

        // requiresNew gives each batch its own transaction; markRollback in the catch undoes both
        // saves of that batch, and close in finally ends it either way.
        TXHandle tx = TX.requiresNew();
        try {
            for (DynamicObject billObj : adjBillObjs) {
                //每个分录数据
                List<DynamicObject> persons = idToPerson.get(billObj.getLong("id"));

                // Bills without person rows are skipped here but are still passed to the save
                // below, unchanged.
                if (CollectionUtils.isEmpty(persons)) {
                    continue;
                }

                //设置主体数据以及明细数据的规则项目和创建时间, 更新时间
                updateItemAndDate(billObj, persons);

                String attributionType = billObj.getString("salaryadjrsn.attributiontype");

                if (AdjAttributionType.ADJATTRTYPE.getCode().equals(attributionType)) {
                    // 更新调整类型
                    updateCalType(billObj, persons, calcTypeProperty);
                }
            }
            // Every bill and every person row of the batch is saved, whether or not it was
            // changed.
            adjBillService.save(adjBillObjs);
            adjPersonService.save(personObjs);
        } catch (Exception ex) {
            tx.markRollback();
            logger.error("AdjBillEntryDataUpGrade202401Task error: ", ex);
        } finally {
            tx.close();
        }
    }

    /**
     * Counts entries per calctype across all persons of the bill and keeps the types tied for the
     * highest count. Only when the bill's own caltype is empty does it pick one of them.
     */
    private void updateCalType(DynamicObject billObj, List<DynamicObject> persons, DynamicProperty calcTypeProperty) {
        String billNo = billObj.getString("billno");
        Map<String, List<DynamicObject>> calTypeToDyObjsMap = new HashMap<>(16);
        for (DynamicObject person : persons) {
            DynamicObjectCollection personEntryCollect = person.getDynamicObjectCollection("entryentity");
            for (DynamicObject entry : personEntryCollect) {
                String calcType = entry.getString("calctype");

                List<DynamicObject> entryList = calTypeToDyObjsMap.computeIfAbsent(calcType, key -> Lists.newArrayList());
                entryList.add(entry);
            }
        }

        if (MapUtils.isEmpty(calTypeToDyObjsMap)) {
            return;
        }
        logger.info("The cal type to dy objs map size is {}, billno is {}", calTypeToDyObjsMap.size(), billNo);

        // The map is non-empty at this point, so max always finds an entry for get.
        String calType = calTypeToDyObjsMap.entrySet().stream()
                .max(Comparator.comparingInt(key->key.getValue().size()))
                .get().getKey();
        logger.info("The most numerous cal type is {} , billno is {}", calType, billNo);
        // If the most frequent value is an empty calctype, nothing is set.
        if (StringUtils.isEmpty(calType)) {
            return;
        }

        // Every type whose count equals the maximum is kept, because max alone returns just one of
        // the ties; ratio 3, amount 3 and grade-rank 1, for example, gives [ratio, amount] in
        // HashMap order.
        int size = calTypeToDyObjsMap.get(calType).size();
        List<String> calTypeList = new ArrayList<>();
        for (Map.Entry<String, List<DynamicObject>> entry : calTypeToDyObjsMap.entrySet()) {
            if(entry.getValue().size() == size) {
                calTypeList.add(entry.getKey());
            }
        }
        logger.info("The cal type list is {}, billno is {}", calTypeList, billNo);

        // True when at least one tied type is none of RATIO, AMOUNT and GRADE_RANK.
        boolean isHasOtherCalType = calTypeList.stream()
                .filter(item -> !CalcType.RATIO.getCode().equals(item) &&
                        !CalcType.AMOUNT.getCode().equals(item) &&
                        !CalcType.GRADE_RANK.getCode().equals(item))
                .findAny().isPresent();
        String calcType = billObj.getString("caltype");

        // A bill that already has a calculation type is left unchanged.
        if (StringUtils.isEmpty(calcType)) {
            if (isHasOtherCalType) {
                // The standard types are dropped so that a tied non-standard type wins: with ratio
                // 3 and another type X also 3, only X remains.
                calTypeList.removeIf( item -> CalcType.RATIO.getCode().equals(item) ||
                        CalcType.AMOUNT.getCode().equals(item) ||
                        CalcType.GRADE_RANK.getCode().equals(item));

                ComboProp calTypeComboProp = (ComboProp) calcTypeProperty;
                List<ValueMapItem> comboItems = calTypeComboProp.getComboItems();
                List<String> comboItemValues = comboItems.stream().filter(item -> item.isItemVisible())
                        .map(item -> item.getValue()).collect(Collectors.toList());
                logger.info("The combo item values is {} ", comboItemValues);

                // The first combo item in metadata order that is in the remaining list becomes the
                // caltype; comboItemValues above is only logged, so item visibility does not
                // affect the choice.
                for (ValueMapItem valueMapItem : comboItems) {
                    if (calTypeList.contains(valueMapItem.getValue())) {
                        billObj.set("caltype", valueMapItem.getValue());
                        break;
                    }
                }
            }else {
                //设置调整类型
                if (calTypeList.contains(CalcType.RATIO.getCode())) {
                    billObj.set("caltype", CalcType.RATIO.getCode());
                } else if (calTypeList.contains(CalcType.AMOUNT.getCode())) {
                    billObj.set("caltype", CalcType.AMOUNT.getCode());
                } else if (calTypeList.contains(CalcType.GRADE_RANK.getCode())) {
                    billObj.set("caltype", CalcType.GRADE_RANK.getCode());
                }
            }
        }
    }

    /**
     * Fills empty person create and update times with the bill's create time. If the bill's
     * stditem collection is empty, it adds one entry per distinct standarditem id found across all
     * person entries. An existing stditem list is kept as is.
     */
    private void updateItemAndDate(DynamicObject billObj, List<DynamicObject> persons) {
        Date createtime = billObj.getDate("createtime");
        DynamicObjectCollection multiBaseDataDyColl = billObj.getDynamicObjectCollection("stditem");
        Set<Long> itemIds = new HashSet<>(16);
        for (DynamicObject person : persons) {
            //设置明细创建时间
            if (ObjectUtils.isEmpty(person.get("createtime"))) {
                person.set("createtime", createtime);
            }
            //设置明细修改时间
            if (ObjectUtils.isEmpty(person.get("updatetime"))) {
                person.set("updatetime", createtime);
            }

            DynamicObjectCollection personEntryCollect = person.getDynamicObjectCollection("entryentity");
            for (DynamicObject entry : personEntryCollect) {
                // The set removes duplicates, so an item used by many entries yields only one
                // stditem row.
                itemIds.add(entry.getLong("standarditem.id"));
            }
        }

        if (multiBaseDataDyColl.size() <= 0) {
            for (Long multiBaseData : itemIds) {
                DynamicObject newMultiBaseData = multiBaseDataDyColl.addNew();
                newMultiBaseData.set("fbasedataid", multiBaseData);
                logger.info("standarditem id:{}", multiBaseData);
            }
        }
        billObj.set("stditem",multiBaseDataDyColl);
    }

    /**
     * Loads bills whose audit status is not F and keeps the ids of those with an empty stditem or
     * an empty caltype; it returns an empty list when nothing matches.
     */
    private List<Long> getAdjBillIds() {
        List<Long> ids = new ArrayList<>(10);
        QFilter qFilter = new QFilter("auditstatus", "!=","F");
        DynamicObject[] dynamicObjects = adjBillService.query("id,stditem.fbasedataid_id,caltype", new QFilter[]{qFilter});
        if (ArrayUtils.isNotEmpty(dynamicObjects)) {
            Arrays.stream(dynamicObjects)
                    .filter(obj -> ObjectUtils.isEmpty(obj.get("stditem")) || ObjectUtils.isEmpty(obj.get("caltype")))
                    .forEach(obj -> ids.add(obj.getLong("id")));
        }
        return ids;
    }

    /**
     * 通过id主动查询出调薪审批单主表
     */
    private DynamicObject[] getAdjBillObjsByFid(List<Long> ids) {
        return adjBillService.query("id,billno,billname,stditem,caltype,createtime,modifytime,salaryadjrsn,salaryadjrsn.attributiontype", new QFilter[]{new QFilter("id", "in", ids)});
    }

    /**
     * 通过审批单id主动查询调薪人员的数据
     */
    private DynamicObject[] getAdjPersonObjsByBillFid(List<Long> ids) {
        return adjPersonService.query("id,adjapprbill,createtime,updatetime,entryentity.standarditem,entryentity.calctype", new QFilter[]{new QFilter("adjapprbill", "in", ids)});
    }

    /**
     * 删除2023-12-05前的所有单据的规则项以及多余的创建时间, 更新时间
     */
    public void deleteData() {
        // Runs two SQL statements on the hcdm route: one deletes stditem rows, and the other
        // clears person create and update times for bills created before a fixed cutoff. An
        // exception from either is only logged.
        String deleteItemSql = " delete from t_hcdm_adjapprstditem where fid in" +
                "(select fid from t_hcdm_adjapprbill where fcreatetime < date('2023-12-05 00:00:00')) ";
        String clearPersonTimeSql = " update t_hcdm_adjapprper set fcreatetime =null,fupdatetime=null where fadjapprbillid in" +
                "(select fid from t_hcdm_adjapprbill where fcreatetime < date('2023-12-05 00:00:00')) ";
        try {
            DBRoute dbRoute = new DBRoute("hcdm");
            DB.execute(dbRoute, deleteItemSql);
            DB.execute(dbRoute, clearPersonTimeSql);
        } catch (Exception ex) {
            logger.error(ex);
        }
    }
}
