/*
 * Fills in the salary adjustment org and the standard salary scheme on candidate bills that have
 * an offer code but no salary adjustment org. It reads those candidates and looks up each offer's
 * personnel admin org in the wait-offer records. It then asks the HR strategy service for the HR
 * business unit of each admin org and uses that unit as the candidate's org. The scheme is copied
 * from a candidate salary application when both share a salary structure; otherwise it is chosen
 * from the schemes of the candidate's salary structure. Every return path disables the task's own
 * job and schedule, so the task runs once unless it throws.
 */
package kd.swc.hcdm.business.task;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.exception.KDException;
import kd.bos.form.control.events.UploadListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hcdm.business.salarystandardscm.SalaryStandardScmHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCMServiceUtils;

/**
 * @Description 已存在录用锚链单的候选人需更新薪资组织、标准薪酬方案
 **/
public class CandidateSalaryOrgAndStdScmUpdateTask extends AbstractTask implements UploadListener {


    private static final Log LOGGER = LogFactory.getLog(CandidateSalaryOrgAndStdScmUpdateTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
         // 查找需要更新薪资组织字段、标准薪酬方案字段
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_candidatebill");
        // The blank-string and null checks together keep only candidates with a real offer code,
        // and salaryadjorg = 0 selects those with no org set.
        QFilter offerCodeFilter = new QFilter("offercode", "!=", " ");
        offerCodeFilter.and("offercode", "is not null", "");
        offerCodeFilter.and("salaryadjorg", "=", 0L); // 薪资组织为空
        DynamicObject[] dys = helper.query("offercode,salarystructure,stdscm,salaryadjorg", new QFilter[]{offerCodeFilter});
        if (ArrayUtils.isEmpty(dys)) {
            disableTask();
            return;
        }
        Map<String, DynamicObject> candidateDysMap = Maps.newHashMapWithExpectedSize(dys.length);
        Set<Long> salaryStructureDysSet = Sets.newHashSetWithExpectedSize(dys.length);
        for (DynamicObject dy : dys) {
            // Skips any candidate whose org still reads as set, so only empty-org candidates are
            // keyed by offer code; a repeated offer code keeps the last candidate read.
            if (null != dy.get("salaryadjorg")) {
                continue;
            }
            candidateDysMap.put(dy.getString("offercode"), dy);
            salaryStructureDysSet.add(dy.getLong("salarystructure.id"));
        }

        // 查找对应单据的人事业务组织信息
        try {
            // A failure while reading the wait-offer records ends the run with the task disabled
            // and the error only logged.
            helper = new SWCDataServiceHelper("tso_somk_waitofferbase");
            offerCodeFilter = new QFilter("number", "in", candidateDysMap.keySet());
            dys = helper.query("number,peadminorg", new QFilter[]{offerCodeFilter}, "createtime desc");
        } catch (Exception e) {
            disableTask();
            LOGGER.error(e);
            return;
        }
        if (ArrayUtils.isEmpty(dys)) {
            disableTask();
            return;
        }
        // 按照offerNumber，peadminorgId分组
        Map<String, Long> offerNUmberAndPeAdminOrgMap = Maps.newHashMapWithExpectedSize(dys.length);
        Set<Long> peadminOrgSet = Sets.newHashSetWithExpectedSize(dys.length);
        for (DynamicObject dy: dys) {
            // Offers without an admin org are left out of the map, so their candidates keep an
            // empty org below.
            if (null == dy.get("peadminorg")) {
                continue;
            }
            peadminOrgSet.add(dy.getLong("peadminorg.id"));
            // Rows arrive newest first, so when an offer number repeats, the map ends up holding
            // the org of the oldest row.
            offerNUmberAndPeAdminOrgMap.put(dy.getString("number"), dy.getLong("peadminorg.id"));
        }

        // 根据人事行政组织获取人事业务组织
        Map<Long, Set<Long>> orgId2BusinessType = Maps.newHashMapWithExpectedSize(peadminOrgSet.size());
        // Every admin org is asked about the same single business type, and each returned entry
        // pairs an adminOrgId with an hrBuId.
        for (Long aAdminOrgId : peadminOrgSet) {
            orgId2BusinessType.put(aAdminOrgId, Sets.newHashSet(107020L));
        }
        LOGGER.info("OnBrdInfoPushToCandSetSalApplService getHrBuByBusinessType pram= {}", orgId2BusinessType);
        List<Map<String, Long>> result = (List<Map<String, Long>>) SWCMServiceUtils.invokeHRMPService("hrcs", "IHRCSStrategyService", "getHrBuByBusinessType", new Object[]{orgId2BusinessType, 1010L});
        LOGGER.info("OnBrdInfoPushToCandSetSalApplService getHrBuByBusinessType result= {}", result);
        HashMap<Long, Long> buMap = Maps.newHashMapWithExpectedSize(result.size());
        // Admin orgs the service returns nothing for are absent from buMap, and their candidates
        // get no org.
        if (!CollectionUtils.isEmpty(result)) {
            for (Map<String, Long> en : result) {
                buMap.put(en.get("adminOrgId"), en.get("hrBuId"));
            }
        }

        // 获取所有满足条件的薪酬结构对应的标准薪酬方案集合
        Map<Long, List<DynamicObject>> salaryStructureStdScmMap = SalaryStandardScmHelper.queryStdScmMapByStructureIds(salaryStructureDysSet);

        // 查找候选人薪资确定申请单
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_candsetsalappl");
        QFilter filter2 = new QFilter("candsetsalperson.offercode", "in", candidateDysMap.keySet());
        DynamicObject[] candsetsalaDys = serviceHelper.query("id,candsetsalperson.offercode,candsetsalperson.salarystructure,candsetsalperson.stdscmvid", new QFilter[]{filter2});
        Map<String, DynamicObject> candsetsalaDysMaps = Maps.newHashMapWithExpectedSize(candidateDysMap.size());
        if (!ArrayUtils.isEmpty(candsetsalaDys)) {
            // Only the first person entry of each application is read, keyed by its offer code; a
            // later application with the same code replaces an earlier one in the map.
            for (DynamicObject candsetsalaDy : candsetsalaDys) {
                DynamicObjectCollection candsetsalperson = candsetsalaDy.getDynamicObjectCollection("candsetsalperson");
                DynamicObject dynamicObject = candsetsalperson.get(0);
                candsetsalaDysMaps.put(dynamicObject.getString("offercode"), dynamicObject);
            }
        }

        // 开始更新
        Set<DynamicObject> needUpdateDySet = Sets.newHashSetWithExpectedSize(candidateDysMap.size());
        for (Map.Entry<String, DynamicObject> entry : candidateDysMap.entrySet()) {
            String offerNumber = entry.getKey();
            DynamicObject dy = entry.getValue();
            Long peAdminOrgId = offerNUmberAndPeAdminOrgMap.get(offerNumber);
            // hrId stays null when the offer or its business unit is unknown, and getStdScmVid can
            // then only resolve a structure that has a single scheme.
            Long hrId = null;
            if (null != peAdminOrgId) {
                hrId = buMap.get(peAdminOrgId);
                if (null != hrId) {
                    dy.set("salaryadjorg", hrId);
                    needUpdateDySet.add(dy);
                }
            }
            long salarystructureId = dy.getLong("salarystructure.id");
            List<DynamicObject> list = salaryStructureStdScmMap.get(salarystructureId);
            DynamicObject dynamicObject = candsetsalaDysMaps.get(offerNumber);
            // The application's scheme version is reused only when its salary structure equals the
            // candidate's; a candidate whose structure differs falls back to the structure's own
            // scheme list.
            if (null != dynamicObject && (salarystructureId == dynamicObject.getLong("salarystructure.id"))) {
                dy.set("stdscm", dynamicObject.get("stdscmvid"));
                needUpdateDySet.add(dy);
            } else {
                getStdScmVid(needUpdateDySet, dy, list, hrId);
            }
        }

        // Nothing is written when no candidate got a new org or scheme, yet the task is still
        // disabled afterwards.
        if (!CollectionUtils.isEmpty(needUpdateDySet)) {
            helper.update(needUpdateDySet.toArray(new DynamicObject[0]));
        }
        disableTask();
    }

    /**
     * Sets the candidate's scheme to a scheme's source version and marks the candidate for update.
     * A single scheme is taken whatever its org; with several, the first one whose create org
     * equals hrId wins. For example, with create orgs 10, 20, 20 and hrId 20, the second scheme is
     * used. An empty list, a null hrId with several schemes, or no matching org leaves stdscm
     * unchanged.
     */
    private void getStdScmVid(Set<DynamicObject> needUpdateDySet, DynamicObject dy, List<DynamicObject> list, Long hrId) {
        if (!CollectionUtils.isEmpty(list)) {
            if (list.size() == 1) {
                dy.set("stdscm", list.get(0).getLong("sourcevid"));
                needUpdateDySet.add(dy);
                return;
            }
            if (null == hrId) {
                return;
            }
            // 存在多个标准薪酬方案时，取创建组织与人事业务组织一致的方案版本更新数据
            for (DynamicObject aStdScmDy : list) {
                if (aStdScmDy.getLong("createorg.id") != hrId) {
                    continue;
                }
                dy.set("stdscm", aStdScmDy.getLong("sourcevid"));
                needUpdateDySet.add(dy);
                break;
            }
        }
    }


    /**
     * Looks up this task's schedule record by taskId and disables both its job and its schedule,
     * so later triggers no longer run it.
     */
    private void disableTask(){
        ScheduleManager service = ServiceFactory.getService(ScheduleManager.class);
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(this.taskId);
        service.disableJob(taskInfo.getJobId());
        service.disableSchedule(taskInfo.getScheduleId());
    }
}
