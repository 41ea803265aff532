/*
 * Fills missing offer ids on candidate salary person entries and on candidate salary action
 * entries by tracing each entry to its onboarding record and copying that record's offer id.
 * Person entries are read by direct SQL and action entries through the ORM. Both sets of
 * onboarding ids are joined into one lookup of onboarding records whose candidate data source is
 * "0". Entries whose onboarding record has a non-zero offer id are then updated with batched SQL.
 * The schedule is disabled once every onboarding record found carries an offer id, so runs repeat
 * until all offers are known.
 */
package kd.swc.hcdm.business.task;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DBRoute;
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
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDbUtil;

import org.apache.commons.lang3.ArrayUtils;

public class CandsetsalOfferIdUpdaTask extends AbstractTask {
    private static final Log log = LogFactory.getLog(CandsetsalOfferIdUpdaTask.class);

    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        log.info("OfferIdUpdateService update");
        this.updateOfferId();
    }

    public void updateOfferId() {
        // AND binds tighter than OR, so this selects rows with a non-blank offer code whose offer
        // id is either 0 or null.
        String querySql = "SELECT FENTRYID,FONBRDINFOID FROM T_HCDM_CANDSETSALPERSON WHERE FOFFERCODE != ' ' AND FOFFERID = 0 OR FOFFERCODE != ' ' AND FOFFERID is null";
        Set<Long> onbrdinfoIdSet = Sets.newHashSetWithExpectedSize(16);
        HashMap<Long, Long> map = Maps.newHashMapWithExpectedSize(16);
        DataSet dateSet = SWCDbUtil.queryDataSet("queryHCDMCandidateBill", new DBRoute("hcdm"), querySql, new Object[0]);

        // Closes the DataSet on every path; when reading failed, an error from close is attached
        // as suppressed so the original error is the one thrown.
        Throwable e = null;
        try {
            while(dateSet.hasNext()) {
                Row next = dateSet.next();
                onbrdinfoIdSet.add(next.getLong("FONBRDINFOID"));
                // map pairs each person entry id with its onboarding id, which getUpdateParams
                // later turns into an offer id.
                map.put(next.getLong("FENTRYID"), next.getLong("FONBRDINFOID"));
            }
        } catch (Throwable e1) {
            e = e1;
            throw e1;
        } finally {
            if (dateSet != null) {
                if (e != null) {
                    try {
                        dateSet.close();
                    } catch (Throwable e2) {
                        e.addSuppressed(e2);
                    }
                } else {
                    dateSet.close();
                }
            }

        }
        log.info("hcdm_candsetsalperson update data {}", map);
        // 关联薪资确定调薪行动
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_candsetsalact");
        // The two filters are combined with AND: an action entry must lack an offer id and also
        // have a non-blank offer number.
        QFilter offerIdFilter = new QFilter("entryentity.offerid", "=", 0L);
        offerIdFilter.or("entryentity.offerid", "is null","");
        QFilter offerCOdeFilter = new QFilter("entryentity.offernumber", "!=", " ");
        DynamicObject[] dys = helper.query("entryentity.id,onbrdinfoid", new QFilter[]{offerIdFilter, offerCOdeFilter});
        HashMap<Long , Long> candsetsalactMap = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject dy : dys) {
            DynamicObjectCollection entryentity = dy.getDynamicObjectCollection("entryentity");
            // Actions without entries add neither entries nor their onboarding id.
            if (CollectionUtils.isEmpty(entryentity)){
                continue;
            }
            for (DynamicObject dynamicObject : entryentity) {
                candsetsalactMap.put(dynamicObject.getLong("id"), dy.getLong("onbrdinfoid"));
            }
            onbrdinfoIdSet.add(dy.getLong("onbrdinfoid"));
        }
        log.info("hcdm_candsetsalact update data {}", candsetsalactMap);
        // With no onboarding ids from either source there is nothing to resolve, so the task
        // disables itself.
        if (CollectionUtils.isEmpty(onbrdinfoIdSet)) {
            this.disableTask();
            return;
        }
        helper = new SWCDataServiceHelper("hom_onbrdinfo");
        QFilter filter1 = new QFilter("id", "in", onbrdinfoIdSet);
        QFilter datasourceFilter = new QFilter("b_candidate.datasource", "=", "0");
        DynamicObject[] onbrdinfo = helper.query("id,offerid", new QFilter[]{filter1, datasourceFilter});
        if (ArrayUtils.isEmpty(onbrdinfo)) {
            this.disableTask();
        }

        // Onboarding records still without an offer id are dropped, so their entries get no update
        // this run; for duplicate ids the later value is kept.
        Map<Long, Long> onbrdinfoMap = Arrays.stream(onbrdinfo).filter((dy) -> {
            return 0L != dy.getLong("offerid");
        }).collect(Collectors.toMap((dy) -> {
            return dy.getLong("id");
        }, (dy) -> {
            return dy.getLong("offerid");
        }, (o1, o2) -> {
            return o2;
        }));

        // No offer ids known yet: the run ends without disabling, leaving the schedule to try
        // again.
        if (CollectionUtils.isEmpty(onbrdinfoMap)) {
            log.info("kd/swc/hcdm/business/task/CandsetsalOfferIdUpdaTask");
            return;
        }

        List<Object[]> updateCandsetsalPersonParams = this.getUpdateParams(map, onbrdinfoMap);
        if (!CollectionUtils.isEmpty(updateCandsetsalPersonParams)) {
            String updateSql = "UPDATE T_HCDM_CANDSETSALPERSON SET FOFFERID = ? WHERE FENTRYID = ? ";
            SWCDbUtil.executeBatch(new DBRoute("hcdm"), updateSql, updateCandsetsalPersonParams);
        }
        List<Object[]> updateCandsetsalactParams = this.getUpdateParams(candsetsalactMap, onbrdinfoMap);
        if (!CollectionUtils.isEmpty(updateCandsetsalactParams)) {
            String updateSql = "UPDATE T_HCDM_CANDACTENTRY SET FOFFERID = ? WHERE FENTRYID = ? ";
            SWCDbUtil.executeBatch(new DBRoute("hcdm"), updateSql, updateCandsetsalactParams);
        }
        // Disabling happens only when every onboarding record read had an offer id; if any lacked
        // one, the schedule stays active for a later run.
        if (onbrdinfoMap.size() == onbrdinfo.length) {
            this.disableTask();
        }
    }

    /**
     * Builds [offerId, entryId] rows for the UPDATE statements, in the order their placeholders
     * expect. For example, map {501 → 9} and onbrdinfoMap {9 → 77} give the row [77, 501]. Entries
     * whose onboarding id has no offer id are skipped.
     */
    private List<Object[]> getUpdateParams(HashMap<Long, Long> map, Map<Long, Long> onbrdinfoMap) {
        List<Object[]> updateParams = Lists.newArrayListWithExpectedSize(map.size());
        Set<Map.Entry<Long, Long>> entries = map.entrySet();
        Iterator<Map.Entry<Long, Long>> iterator = entries.iterator();

        while(iterator.hasNext()) {
            Map.Entry<Long, Long> entry = iterator.next();
            Long id = entry.getKey();
            Long offerId = onbrdinfoMap.get(entry.getValue());
            if (null == offerId) {
                continue;
            }

            Object[] upParam = new Object[]{offerId, id};
            updateParams.add(upParam);
        }

        return updateParams;
    }

    /**
     * Disables both the job and the schedule found for this taskId, stopping further runs.
     */
    private void disableTask() {
        ScheduleManager service = ServiceFactory.getService(ScheduleManager.class);
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(this.taskId);
        service.disableJob(taskInfo.getJobId());
        service.disableSchedule(taskInfo.getScheduleId());
    }
}
