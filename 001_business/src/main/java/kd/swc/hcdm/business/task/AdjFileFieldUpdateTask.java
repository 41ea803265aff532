/*
 * Backfills adjustment-file records whose assoadminorg is 0 but which have an empposorgrel. For
 * each one it copies the current adminorg into assoadminorg, then overwrites adminorg and position
 * with the values read through empposorgrel. Ids are collected once, split into batches of 500,
 * and each batch is written in its own transaction. After the pass, execute disables the task's
 * own schedule, so the backfill runs once per enablement.
 */
package kd.swc.hcdm.business.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections4.ListUtils;

public class AdjFileFieldUpdateTask extends AbstractTask{

	private static Log logger = LogFactory.getLog(AdjFileFieldUpdateTask.class);
	/**
	 * Upper bound per partition: for example 1,234 ids become batches of 500, 500 and 234.
	 */
	private static int BATCH_SIZE = 500;
	private SWCDataServiceHelper adjFileService = new SWCDataServiceHelper("hcdm_adjfileinfo");
	private static final String updateJobGradeJobLevelSql = "update t_hcdm_adjfileinfo set fjoblevelid = ?, fjobgradeid= ? where fid = ?";
	private static final String KEY_SPLIT_FALG = "###";
	@Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
    	logger.debug("AdjFileFieldUpdateTask begin");
    	doUpdatePositionAndAdminorg();
    	ScheduleManager service = ServiceFactory.getService(ScheduleManager.class);
        // taskId is inherited from AbstractTask and identifies the schedule entry that gets
        // disabled after the backfill.
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        // 禁用任务
        service.disableSchedule(taskInfo.getScheduleId());
    	logger.debug("AdjApprbillEntryUpdateTask ended");
    }
	/**
	 * 更新所属部门、岗位字段
	 */
	private void doUpdatePositionAndAdminorg(){
		Set<Long> fileIds = getNeedUpdateFileID();
		if(CollectionUtils.isNotEmpty(fileIds)){
			logger.info("query total adjfile number is:{}",fileIds.size());
			List<Long> adjfileList =  new ArrayList<Long>(fileIds);
			// A failure in one partition rolls back only that partition; later partitions still
			// run.
			ListUtils.partition(adjfileList, BATCH_SIZE).forEach(list -> batchHandleData(list));
		}
	}
	
	private void batchHandleData(List<Long> fileList) {
		if (CollectionUtils.isEmpty(fileList)) return;
		// TX.required joins a surrounding transaction if there is one, otherwise it starts a new
		// one.
		TXHandle tx = TX.required();
		try {
			DynamicObject[] adjfileDyns = adjFileService.loadDynamicObjectArray(fileList.toArray());
			logger.info("AdjFileFieldUpdateTask billDyns size:{}",adjfileDyns.length);
			for (DynamicObject fileDy : adjfileDyns) {
				fileDy.set("assoadminorg", fileDy.get("adminorg"));
				long adminorgId = fileDy.getLong("empposorgrel.adminorg.id");
				long positionId = fileDy.getLong("empposorgrel.position.id");
				fileDy.set("adminorg", adminorgId);
				fileDy.set("position", positionId);
			}
			// 提交到数据库
			adjFileService.update(adjfileDyns);
		} catch (Exception ex) {
			// The error is logged and not rethrown, so the remaining batches are still processed.
			tx.markRollback();
			logger.error("AdjFileFieldUpdateTask error: ", ex);
		} finally {
			tx.close();
		}
	}
	
	/**
	 *查询出来老数据
	 * */
	private Set<Long> getNeedUpdateFileID(){
		// The selection is assoadminorg equal to 0 AND empposorgrel greater than 0.
		QFilter filter = new QFilter("assoadminorg", "=", 0);
        filter.and(new QFilter("empposorgrel",">",0));
        DynamicObject[] query = adjFileService.query("id,boid",new QFilter[] {filter});
        // Only id is read from the result; the returned set removes duplicate ids.
        return Arrays.stream(query).map(o -> o.getLong("id")).collect(Collectors.toSet());
	}
	
	/**
	 * 查询出来老数据，这些数据的职级、职等未更新
	 */
	private Set<Long> getNeedUpdateJobGradeLevelFileID(){
		// Selects files that have a position and an empposorgrel but whose jobgrade and joblevel
		// are both 0.
		QFilter filter = new QFilter("position", ">",0);
        filter.and(new QFilter("empposorgrel",">",0));
        filter.and(new QFilter("jobgrade","=",0));
        filter.and(new QFilter("joblevel","=",0));
        DynamicObject[] query = adjFileService.query("id",new QFilter[] {filter});
        return Arrays.stream(query).map(o -> o.getLong("id")).collect(Collectors.toSet());
	}
}
