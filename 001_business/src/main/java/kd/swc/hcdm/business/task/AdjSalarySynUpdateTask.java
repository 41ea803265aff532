/*
 * Upgrades old adjust-salary sync records (hcdm_adjsalsyn) that have no adjustment event or no
 * createtime and whose operator is neither null nor a single space. For each record, dataUpgrade
 * loads the details that are not linked to a salary adjustment record. It recomputes each detail's
 * syntype and takes header values from the details. If the record has no event, it fills org,
 * country, sync set and source bill and creates an event. It then links the details to matching
 * adjustment records and their relation persons, saves the details and then the record. Each
 * record's failure is logged on its own, and the task finally disables its own schedule.
 */
package kd.swc.hcdm.business.task;

import com.google.common.base.Joiner;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjFieldFactory;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncConstants;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.enums.DataStatusEnum;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/**
 * @Description 调薪同步表老数据升级
 */
public class AdjSalarySynUpdateTask extends AbstractTask {
    private static final Log LOGGER = LogFactory.getLog(AdjSalarySynUpdateTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        LOGGER.info("AdjSalarySynUpdateTask start");
        // A record qualifies if any one of these holds: the event id is 0, the event id is null,
        // or createtime is null.
        QFilter qFilter = new QFilter("salaryadjevent.id", "=", 0L);
        qFilter.or(new QFilter("salaryadjevent.id", "is null", null));
        qFilter.or(new QFilter("createtime", "is null", null));

        // This is a separate array element from qFilter, so it is ANDed with it: the operator must
        // be non-null and not a single space.
        QFilter operatorFilter = new QFilter("operator", "!=", " ");
        operatorFilter.and(new QFilter("operator", "is not null", null));

        SWCDataServiceHelper adjSalarySynHelper = new SWCDataServiceHelper("hcdm_adjsalsyn");
        DynamicObject[] synRecs = adjSalarySynHelper.query("id,org,country,salaryadjevent,syncschedule.id,"
                        + "syncstrategy,batchnumber,syntypes,synstatus,syntime,modifier,adjsalarysynset,"
                        + "totalnum,successnum,failnum,errormsg,datasource,srcbill,srcbillid,createtime",
                new QFilter[]{qFilter, operatorFilter});

        if (!ArrayUtils.isEmpty(synRecs)) {
            for (DynamicObject synRec : synRecs) {
                // Each record is upgraded in its own try block, so one failing record does not
                // stop the others.
                try {
                    dataUpgrade(synRec, adjSalarySynHelper);
                } catch (Exception e) {
                    LOGGER.error("Error occurs AdjSalarySynUpdateTask.dataUpgrade", e);
                }
            }
        }
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(super.taskId);
        ScheduleManager service = ServiceFactory.getService(ScheduleManager.class);
        // Disabling the schedule after the loop makes the upgrade run once per enablement.
        service.disableSchedule(taskInfo.getScheduleId());
        LOGGER.info("AdjSalarySynUpdateTask end");
    }

    private void dataUpgrade(DynamicObject synRec, SWCDataServiceHelper adjSalarySynHelper) {
        // Only this record's details whose salaryadjrecord is 0 or null are loaded, so details
        // that are already linked are left alone.
        QFilter filter = new QFilter("adjsalsyn", "=", synRec.getLong("id"));
        QFilter salaryAdjRecord = new QFilter("salaryadjrecord.id", "=", 0L);
        salaryAdjRecord.or(new QFilter("salaryadjrecord.id", "is null", null));
        SWCDataServiceHelper detailServiceHelper = new SWCDataServiceHelper("hcdm_adjsalsyndetail");
        DynamicObject[] synDetails = detailServiceHelper.query("id,adjsalsyn,salaryadjrecord.id,"
                        + "salaryadjrecordboid,decadjrelperson.id,adjfile.id,adjfile.org.id,adjfile.country.id"
                        + ",salarystditem.id,bsled,bsed,syntype,approvalbillid,adjsalarysynset.id,salaystructure.id"
                        + ",job.id,position.id",
                new QFilter[]{filter, salaryAdjRecord});

        if (!ArrayUtils.isEmpty(synDetails)) {
            Set<Long> fileIds = Sets.newHashSetWithExpectedSize(synDetails.length);
            Set<Long> itemIds = Sets.newHashSetWithExpectedSize(Math.min(100, synDetails.length));
            Set<String> synTypes = Sets.newHashSetWithExpectedSize(3);
            long appBillId = 0L;
            long orgId = 0L;
            long countryId = 0L;
            long adjSalarySynSetId = 0L;
            Date minEffectDate = null;
            Date maxEffectDate = null;
            for (DynamicObject synDetail : synDetails) {
                fileIds.add(synDetail.getLong("adjfile.id"));
                itemIds.add(synDetail.getLong("salarystditem.id"));

                String synType;
                Date expireDate = synDetail.getDate("bsled");
                // 失效日期晚于最大失效日期时同步类型为1，否则为2
                if (expireDate != null && expireDate.after(SalaryAdjSyncConstants.MAX_EXPIRE_DATE)) {
                    synType = "1";
                } else {
                    synType = "2";
                }
                // The stored syntype of the detail is overwritten, whatever its old value was.
                synDetail.set("syntype", synType);
                synTypes.add(synType);

                // A running min/max over the details' bsed values, skipping nulls. For dates 5, 3,
                // 8 the first sets both to 5, then min becomes 3 and max becomes 8. The else-if is
                // enough because the first date sets both bounds.
                Date effectDate = synDetail.getDate("bsed");
                if (effectDate != null) {
                    if (minEffectDate == null) {
                        minEffectDate = effectDate;
                        maxEffectDate = effectDate;
                    } else {
                        if (effectDate.after(maxEffectDate)) {
                            maxEffectDate = effectDate;
                        } else if (effectDate.before(minEffectDate)) {
                            minEffectDate = effectDate;
                        }
                    }
                }

                // The first non-zero value across the details is kept for each of these four
                // fields; later details with other values are ignored.
                if (appBillId == 0L) {
                    appBillId = synDetail.getLong("approvalbillid");
                }
                if (orgId == 0L) {
                    orgId = synDetail.getLong("adjfile.org.id");
                }
                if (countryId == 0L) {
                    countryId = synDetail.getLong("adjfile.country.id");
                }
                if (adjSalarySynSetId == 0L) {
                    adjSalarySynSetId = synDetail.getLong("adjsalarysynset.id");
                }
            }

            // Only records without an event get header values and a new event. Records selected
            // only for a null createtime keep their existing values.
            if (synRec.getLong("salaryadjevent.id") == 0L) {
                synRec.set("org", orgId);
                synRec.set("country", countryId);
                synRec.set("adjsalarysynset", adjSalarySynSetId);

                if (appBillId != 0L) {
                    // 调薪审批单
                    SWCDataServiceHelper billServiceHelper = new SWCDataServiceHelper("hcdm_adjapprbill");
                    DynamicObject billObj = billServiceHelper.queryOriginalOne("billname,salaryadjrsn.attributiontype", appBillId);

                    // A null result is possible and is skipped, so srcbill and datasource stay
                    // unchanged when the approval bill is not found.
                    if (billObj != null) {
                        synRec.set("srcbillid", appBillId);
                        synRec.set("srcbill", billObj.getString("billname"));

                        // 设置数据来源
                        String type = billObj.getString("salaryadjrsn.attributiontype");
                        if (!StringUtils.isEmpty(type)) {
                            // datasource is "3" followed by the attribution type; for example,
                            // type "1" gives "31".
                            synRec.set("datasource", "3" + type);
                        }
                    }
                }

                // The event key is tied to the record id; for example, id 42 gives "UPGRADE_42".
                String ukKey = "UPGRADE_" + synRec.getLong("id");
                // 调薪事件表
                SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_salaryadjevent");
                DynamicObject eventObj = serviceHelper.generateEmptyDynamicObject();
                eventObj.set("eventtype", "3");
                eventObj.set("eventdate", new Date());
                eventObj.set("comment", "update by self");
                eventObj.set("eventstatus", "0");
                eventObj.set("event", ukKey);
                // The event is saved before it is set on synRec, so the record refers to an event
                // that is already stored.
                serviceHelper.saveOne(eventObj);
                synRec.set("salaryadjevent", eventObj);
            }

            // Existing comma-separated types are merged into the set, which removes duplicates.
            // For example, old "2" plus the new {"2","1"} gives "1" and "2" joined in hash-set
            // order, so the order is not guaranteed.
            String synTypesOld = synRec.getString("syntypes");
            if (!StringUtils.isEmpty(synTypesOld)) {
                synTypes.addAll(Arrays.asList(synTypesOld.split(",")));
            }
            synRec.set("syntypes", Joiner.on(",").join(synTypes));

            // 薪酬调整记录信息
            QFilter adjFileFilter = new QFilter("salaryadjfile.id", "in", fileIds);
            QFilter itemFilter = new QFilter("standarditem.id", "in", itemIds);
            // bsed <= max and bsled >= min keep only records whose period overlaps the span of the
            // details' effective dates.
            QFilter bsedFilter = new QFilter("bsed", "<=", maxEffectDate);
            QFilter bsledFilter = new QFilter("bsled", ">=", minEffectDate);
            QFilter statusFilter = new QFilter("status", "=", "C");
            QFilter dataStatusFilter = new QFilter("datastatus", "in", new String[]{DataStatusEnum.EFFECTING.getCode(),
                    DataStatusEnum.INVALID.getCode(), DataStatusEnum.SCHEDULEEFFECT.getCode()});

            SWCDataServiceHelper salaryAdjRecServiceHelper = new SWCDataServiceHelper("hcdm_salaryadjrecord");
            DynamicObject[] query = salaryAdjRecServiceHelper.query("id,boid,relpersonid,salaryadjfile.id,standarditem.id,bsed,bsled",
                    new QFilter[]{adjFileFilter, itemFilter, bsledFilter, bsedFilter, statusFilter, dataStatusFilter});
            if (!ArrayUtils.isEmpty(query)) {
                // Records are grouped by file id and standard item id so that each detail looks up
                // only its own candidates.
                HashBasedTable<Long, Long, List<DynamicObject>> adjRecOfFileAndItem = HashBasedTable.create();
                for (DynamicObject object : query) {
                    long fileId = object.getLong("salaryadjfile.id");
                    long itemId = object.getLong("standarditem.id");

                    List<DynamicObject> objects = adjRecOfFileAndItem.get(fileId, itemId);
                    if (objects == null) {
                        objects = Lists.newArrayListWithExpectedSize(4);
                        adjRecOfFileAndItem.put(fileId, itemId, objects);
                    }
                    objects.add(object);
                }

                Set<Long> relPersonIds = Sets.newHashSetWithExpectedSize(query.length);
                for (DynamicObject detail : synDetails) {
                    long fileId = detail.getLong("adjfile.id");
                    long itemId = detail.getLong("salarystditem.id");
                    Date effectDate = detail.getDate("bsed");

                    List<DynamicObject> adjRec = adjRecOfFileAndItem.get(fileId, itemId);
                    if (!CollectionUtils.isEmpty(adjRec)) {
                        for (DynamicObject object : adjRec) {
                            // Every record that passes isCover for the detail's bsed overwrites
                            // the link, so when several match, the last one in query order wins.
                            if (SWCDateTimeUtils.isCover(effectDate, object.getDate("bsed"), object.getDate("bsled"))) {
                                detail.set("salaryadjrecord", object.getLong("id"));
                                detail.set("salaryadjrecordboid", object.getLong("boid"));
                                long relPersonId = object.getLong("relpersonid");
                                // The relation person ids are gathered here so that they can be
                                // loaded in one query below.
                                relPersonIds.add(relPersonId);
                                detail.set("decadjrelperson", relPersonId);
                            }
                        }
                    }
                }

                if (!CollectionUtils.isEmpty(relPersonIds)) {
                    SWCDataServiceHelper deccadjrelpersonHelper = new SWCDataServiceHelper("hcdm_decadjrelperson");
                    DynamicObject[] relPersons = deccadjrelpersonHelper.query("id,salaystructure.id,job.id,position.id",
                            new QFilter[]{new QFilter("id", "in", relPersonIds)});
                    if (!ArrayUtils.isEmpty(relPersons)) {
                        Map<Long, DynamicObject> personMap = Arrays.stream(relPersons)
                                .collect(Collectors.toMap(ele -> ele.getLong("id"), ele -> ele, (k1, k2) -> k1));
                        for (DynamicObject detail : synDetails) {
                            // This reads the decadjrelperson just linked above. Details that
                            // matched no record keep whatever relation person they had before.
                            Long personId = SalaryAdjFieldFactory.getIdOfBaseProp(detail, "decadjrelperson");
                            DynamicObject person = personMap.get(personId);
                            if (person != null) {
                                detail.set("salaystructure", person.get("salaystructure"));
                                detail.set("job", person.get("job"));
                                detail.set("position", person.get("position"));
                            }
                        }
                    }
                }
            }
            // The details are saved even if no adjustment record matched, so the recomputed
            // syntype is still stored.
            detailServiceHelper.save(synDetails);
        }

        // createtime is filled from syntime only when it is missing. This also runs for records
        // that have no qualifying details.
        if (synRec.getDate("createtime") == null) {
            synRec.set("createtime", synRec.get("syntime"));
        }
        // The record is saved after its details, so it carries the merged syntypes and any new
        // event reference.
        adjSalarySynHelper.saveOne(synRec);
    }

}
