/*
 * Clears the rank, and for salary adjustment also the pre-adjustment rank, on every
 * approval-person entry whose salary standard does not use ranks for its standard item. It then
 * disables its own job and schedule. execute loads all approval persons and splits them into
 * decision and adjustment groups by attribution code. For each group it builds one
 * standard-to-item rank flag map from all the group's entries. It then processes the group in
 * batches of BATCH_SIZE. Each batch is rewritten through adjApprPersonService. A failed batch is
 * logged and the remaining batches still run.
 */
package kd.swc.hcdm.business.task;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprGridHelper;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.collections4.MapUtils;

public class DecAdjApprRankUpdateTask extends AbstractTask {

    private static Log logger = LogFactory.getLog(DecAdjApprRankUpdateTask.class);

    /**
     * Number of approval persons passed to batchHandleData per call; ListUtils.partition makes the
     * last batch smaller, so 1,200 persons give batches of 500, 500 and 200.
     */
    private static int BATCH_SIZE = 500;

    /**
     * Loads the entry rows with current and pre-adjustment standard, standard item, rank and
     * pre-rank; getItemUseRankFlag and checkItemUseRank read these fields by their id paths.
     */
    private String SELECT_FIELD = "id, adjapprbill, entryentity, entryentity.salarystd,"
        + " entryentity.standarditem, entryentity.presalarystd, entryentity.rank, entryentity.prerank";

    /**
     * Shared by all batches to write back the modified approval persons.
     */
    private SWCDataServiceHelper adjApprPersonService = new SWCDataServiceHelper("hcdm_adjapprperson");

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {

        // 查询全部调薪审批人员
        QFilter qFilter = new QFilter("1", "=", 1);
        SWCDataServiceHelper adjApprPersonService = new SWCDataServiceHelper("hcdm_adjapprperson");
        DynamicObject[] adjApprPersonArray = adjApprPersonService.query(SELECT_FIELD, new QFilter[] {qFilter});
        // Returning here also skips disableTask, so the schedule stays active when there is no
        // data.
        if (adjApprPersonArray.length == 0) {
            return;
        }
        // 定薪归属的审批人员
        List<DynamicObject> adjApprPersonDecList = DecAdjApprGridHelper.getAdjApprPersonList(adjApprPersonArray,
            AdjAttributionType.DECATTRTYPE.getCode());
        // 调薪归属的审批人员
        List<DynamicObject> adjApprPersonAdjList = DecAdjApprGridHelper.getAdjApprPersonList(adjApprPersonArray,
            AdjAttributionType.ADJATTRTYPE.getCode());
        // 定薪只清理职级，不处理调前职级
        if (CollectionUtils.isNotEmpty(adjApprPersonDecList)) {
            List<DynamicObject> adjApprPersonEntryList = getAdjApprPersonEntryList(adjApprPersonDecList);
            Map<Long, Map<Long, Boolean>> itemUseRankMap = getItemUseRankFlag(adjApprPersonEntryList);
            // The flag map is built once from the entries of every decision person, so all batches
            // read the same lookup; passing null for the pre-rank map makes batchHandleData leave
            // prerank untouched.
            ListUtils.partition(adjApprPersonDecList, BATCH_SIZE).forEach(
                list -> batchHandleData(list, itemUseRankMap, null));
        }
        // 调薪同时清理职级与调前职级
        if (CollectionUtils.isNotEmpty(adjApprPersonAdjList)) {
            List<DynamicObject> adjApprPersonEntryList = getAdjApprPersonEntryList(adjApprPersonAdjList);
            Map<Long, Map<Long, Boolean>> itemUseRankMap = getItemUseRankFlag(adjApprPersonEntryList);
            // The pre-rank flags are built from the presalarystd and standarditem fields.
            Map<Long, Map<Long, Boolean>> itemPreUseRankMap = getItemUseRankFlag(adjApprPersonEntryList, "presalarystd.id");
            ListUtils.partition(adjApprPersonAdjList, BATCH_SIZE).forEach(
                list -> batchHandleData(list, itemUseRankMap, itemPreUseRankMap));
        }
        // Runs only after both groups are processed, so the task acts as a one-off migration.
        disableTask();
    }

    private void disableTask() {
        ScheduleManager serviceManager = ServiceFactory.getService(ScheduleManager.class);
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        serviceManager.disableJob(taskInfo.getJobId());
        serviceManager.disableSchedule(taskInfo.getScheduleId());
    }

    /**
     * Convenience overload that keys flags by the current salary standard.
     */
    private Map<Long, Map<Long, Boolean>> getItemUseRankFlag(List<DynamicObject> adjApprPersonEntryList) {
        return getItemUseRankFlag(adjApprPersonEntryList, "salarystd.id");
    }

    private Map<Long, Map<Long, Boolean>> getItemUseRankFlag(List<DynamicObject> adjApprPersonEntryList,
                                                             String stdField) {
        SalaryStdApplicationService salaryStdApplicationService = DomainFactory.getInstance(SalaryStdApplicationService.class);
        // Groups item ids by standard, e.g. entries (std 10, item 1), (10, 2) and (11, 1) give
        // {10: [1, 2], 11: [1]}; duplicate pairs stay duplicated in the list.
        Map<Long, List<Long>> stdItemMap = Maps.newHashMapWithExpectedSize(adjApprPersonEntryList.size());
        for (DynamicObject adjApprDetailEnt : adjApprPersonEntryList) {
            long stdId = adjApprDetailEnt.getLong(stdField);
            long itemId = adjApprDetailEnt.getLong("standarditem.id");
            // Entries without a standard or item are left out of the request; checkItemUseRank
            // treats them as not using ranks.
            if (stdId <= 0 || itemId <= 0) {
                continue;
            }
            List<Long> itemIds = stdItemMap.computeIfAbsent(stdId, stdKey -> Lists.newArrayList());
            itemIds.add(itemId);
        }
        return salaryStdApplicationService.getSalaryItemUseRankFlag(stdItemMap);
    }

    /**
     * Flattens the entryentity rows of all given persons into one list, in person order, as input
     * for the flag lookup.
     */
    private List<DynamicObject> getAdjApprPersonEntryList(List<DynamicObject> adjApprPersonList) {
        List<DynamicObject> adjApprPersonEntryList = new ArrayList<>();
        for (int index = 0; index < adjApprPersonList.size(); index++) {
            DynamicObject adjApprPerson = adjApprPersonList.get(index);
            DynamicObjectCollection adjApprPersonEntry = adjApprPerson.getDynamicObjectCollection("entryentity");
            adjApprPersonEntryList.addAll(adjApprPersonEntry);
        }
        return adjApprPersonEntryList;
    }

    private void batchHandleData(List<DynamicObject> list,
                                 Map<Long, Map<Long, Boolean>> itemUseRankMap,
                                 Map<Long, Map<Long, Boolean>> itemPreUseRankMap) {
        // The try covers the whole batch, so one exception skips the update of every person in
        // this batch but not of later batches.
        try {
            for (DynamicObject adjApprPerson : list) {
                DynamicObjectCollection adjApprPersonEntryColl = adjApprPerson.getDynamicObjectCollection("entryentity");
                for (DynamicObject adjApprDetailEnt : adjApprPersonEntryColl) {
                    boolean isUseRank = checkItemUseRank(adjApprDetailEnt, itemUseRankMap);
                    if (!isUseRank) {
                        adjApprDetailEnt.set("rank", 0);
                    }
                    // An empty or null pre-rank map, as passed for decision persons, disables the
                    // pre-rank check entirely.
                    if (MapUtils.isNotEmpty(itemPreUseRankMap)) {
                        boolean isPreUseRank = checkItemUseRank(adjApprDetailEnt, itemPreUseRankMap, "presalarystd.id");
                        if (!isPreUseRank) {
                            adjApprDetailEnt.set("prerank", 0);
                        }
                    }
                }
            }
            // Every person in the batch is written back, including those whose entries needed no
            // change.
            adjApprPersonService.update(list.toArray(new DynamicObject[0]));
        } catch (Exception ex) {
            logger.error("DecAdjApprRankUpdateTask error: ", ex);
        }
    }

    private boolean checkItemUseRank(DynamicObject adjApprDetailEnt,
                                     Map<Long, Map<Long, Boolean>> salaryItemUseRankFlag) {
        return checkItemUseRank(adjApprDetailEnt, salaryItemUseRankFlag, "salarystd.id");
    }

    /**
     * Returns true only when both ids are positive, the standard is present in the map and its
     * flag for the item is true; any other case counts as not using ranks.
     */
    private boolean checkItemUseRank(DynamicObject adjApprDetailEnt,
                                     Map<Long, Map<Long, Boolean>> salaryItemUseRankFlag, String stdField) {
        long stdId = adjApprDetailEnt.getLong(stdField);
        long itemId = adjApprDetailEnt.getLong("standarditem.id");
        boolean userRank = false;
        if (stdId <= 0 || itemId <= 0) {
            return userRank;
        }
        Map<Long, Boolean> flagMap = salaryItemUseRankFlag.get(stdId);
        if (null != flagMap && flagMap.get(itemId)) {
            userRank = true;
        }
        return userRank;
    }
}
