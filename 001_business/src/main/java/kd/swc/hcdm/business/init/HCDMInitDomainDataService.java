/*
 * Runs the salary-adjustment initialization flow. Validate and save read the same staged data, fan
 * each loaded object out to its mid ids, and pass the result to HCDMInitValidateHelper. Save then
 * flattens the valid groups, converts them and persists them through HCDMInitServiceHelper.
 * Rollback deletes adjustment records and their related-person rows in one transaction: either
 * every row matching the framework's rollback filters, or only the records of the current task.
 * changeSuccessStatus saves time versions for the batch and ends the returned event.
 */
package kd.swc.hcdm.business.init;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.init.AbstractInitDomainDataService;
import kd.hr.hbp.common.init.InitOutParam;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.common.vo.init.RecordAndPersonVO;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class HCDMInitDomainDataService extends AbstractInitDomainDataService {

	private static Log LOGGER = LogFactory.getLog(HCDMInitDomainDataService.class);
	/**
	 * Obtained from DomainFactory when the instance is built; only changeSuccessStatus uses it.
	 */
	private AdjFileApplicationService adjFileApplicationService
			= DomainFactory.getInstance(AdjFileApplicationService.class);

	/**
	 * Keys into the map from getInfoWithDynamicObject: idmapping maps a loaded object's id to its
	 * set of mid ids, and data holds the loaded objects.
	 */
	private static final String ID_MAPPING = "idmapping";
	private static final String DATA = "data";


	@Override
	public void validate() {
		Map<String, Object> map = getInfoWithDynamicObject();
		if (CollectionUtils.isEmpty(map)) {
			return;
		}
		Map<Long, Set<Long>> idMap = (Map<Long, Set<Long>>) map.get(ID_MAPPING);
		List<DynamicObject> dataList = (List<DynamicObject>) map.get(DATA);
		if (CollectionUtils.isEmpty(dataList)) {
			return;
		}
		Map<Long, DynamicObject> dataMap = transferMap(dataList, idMap);
		LOGGER.info("HCDMInitDomainDataService validate dataMap.keySet = {}", SerializationUtils.toJsonString(dataMap.keySet()));
		long startTime1 = System.currentTimeMillis();
		// Only rows the helper places in the result's groupData get success messages, written by
		// setSuccessStatus below.
		Map<String, Object> result = HCDMInitValidateHelper.initValidate(dataMap, getInitOutParam(), getInitInParam());
		long endTime1 = System.currentTimeMillis();
		LOGGER.info("HCDMInitDomainDataService: initValidate end -------------------- {}", endTime1 -startTime1);

		setSuccessStatus(result, getInitOutParam());

		LOGGER.info("HCDMInitDomainDataService validate initOutParam.data = {}", SerializationUtils.toJsonString(getInitOutParam().getData()));

	}

	/**
	 * Validation is repeated here so only rows grouped as valid are converted and saved.
	 */
	@Override
	public void save() {
		Map<String, Object> map = getInfoWithDynamicObject();
		if (CollectionUtils.isEmpty(map)) {
			return;
		}
		Map<Long, Set<Long>> idMap = (Map<Long, Set<Long>>) map.get(ID_MAPPING);
		List<DynamicObject> dataList = (List<DynamicObject>) map.get(DATA);
		Map<Long, DynamicObject> dataMap = transferMap(dataList, idMap);
		Map<String,Object> result = HCDMInitValidateHelper.initValidate(dataMap, getInitOutParam(), getInitInParam());
		if (CollectionUtils.isEmpty(result)) {
			return;
		}
		Map<String, Map<Long, DynamicObject>> groupData = (Map<String, Map<Long, DynamicObject>>) result.get("groupData");
		// depempIds is keyed by mid id and supplies the depemp value for each person row.
		Map<Long, Long> depempIds = (Map<Long, Long>) result.get("depempIds");
		Map<Long, DynamicObject> midMap = Maps.newHashMapWithExpectedSize(dataList.size());
		// Flattens all groups into one mid-keyed map; a mid present in two groups keeps whichever
		// object is put last.
		groupData.forEach((number,value) -> value.forEach(midMap::put));
		List<RecordAndPersonVO> recordAndPersonVOS = HCDMInitServiceHelper.convertEntitys(midMap);

		HCDMInitServiceHelper.saveInitInfo(recordAndPersonVOS, depempIds, getInitOutParam(), getInitInParam());
	}

	/**
	 * Inverts the id mapping so each mid id points at its loaded object. For example, id 5 mapped
	 * to {11, 12} yields 11 -> obj5 and 12 -> obj5. Every loaded id needs an entry in idMap;
	 * otherwise longs is null and the forEach throws NullPointerException.
	 */
	private Map<Long, DynamicObject> transferMap(List<DynamicObject> dataList, Map<Long, Set<Long>> idMap) {
		Map<Long, DynamicObject> resultMap = new HashMap<>(dataList.size());
		dataList.forEach(dynamicObject -> {
			Long id = dynamicObject.getLong("id");
			Set<Long> longs = idMap.get(id);
			longs.forEach(midLong -> resultMap.put(midLong, dynamicObject));
		});
		return resultMap;
	}



	/**
	 * 为每个中间id回写成功信息
	 *
	 * @param bizIdMap 业务id与中间id的对应关系
	 */
	@Override
	protected void rollbackSelecthandle(Map<String, List<Long>> bizIdMap) {
		// Writes a success message for every mid under each business id key, passing the key as
		// text.
		bizIdMap.forEach((id, midIds) -> midIds.forEach(midId -> getInitOutParam().addSuccessMsg(midId, String.valueOf(id), "")));
	}

	/**
	 * 根据过滤条件删除对应数据
	 */
	@Override
	protected void rollbackAll() {
		deleteDataByQFilter(getRollbackQFilters());
	}

	/**
	 * Records are queried first because person rows are reachable only through each record's
	 * relpersonid. Both deletes run under TX.required, so they commit or roll back together.
	 */
	private void deleteDataByQFilter(List<QFilter> qFilter) {
		SWCDataServiceHelper recordHelper = new SWCDataServiceHelper("hcdm_salaryadjrecord");
		SWCDataServiceHelper personHelper = new SWCDataServiceHelper("hcdm_decadjrelperson");
		DynamicObject[] recordDys = recordHelper.query("id,relpersonid", qFilter.toArray(new QFilter[0]));
		Set<Long> personIds = Stream.of(recordDys).map(it -> it.getLong("relpersonid")).collect(Collectors.toSet());
		TXHandle txHandle = TX.required();
		try {
			// 先删除附表
			personHelper.deleteByFilter(new QFilter("id", "in", personIds).toArray());
			// distinct keeps a record id from being passed twice if the query returns duplicates.
			recordHelper.delete(Stream.of(recordDys).map(it -> it.getLong("id")).distinct().toArray());
		} catch (Exception e) {
			// Errors are logged, rolled back and rethrown, so callers do not see the rollback as
			// completed.
			txHandle.markRollback();
			LOGGER.error("rollback error", e);
			throw new RuntimeException(e);
		} finally {
			txHandle.close();
		}
	}

	/**
	 * 删除选中的数据
	 */
	@Override
	protected void rollbackSelectedData() {
		Map<String, List<Long>> bizIdMap = getBizIdMapByExecTaskId();
		List<QFilter> qFilters = new ArrayList<>(10);
		// Business id keys hold record ids as text. Empty keys are dropped so Long.parseLong is
		// not called on them; any other non-numeric key would still throw NumberFormatException.
		Set<Long> recordIds = bizIdMap.keySet().stream().filter(e -> !"".equals(e)).map(Long::parseLong).collect(Collectors.toSet());
		qFilters.add(new QFilter("id", "in", recordIds));
		deleteDataByQFilter(qFilters);
		// Success messages are written only after the delete returned without throwing.
		rollbackSelecthandle(bizIdMap);
	}

	@Override
	public void changeSuccessStatus() {
		//生效事件,批量执行
		Long batchId = getInitInParam().getBatchNumber();
		LOGGER.info("changeSuccessStatus batchId is:{}", batchId);
		String event = null;
		try {
			event = adjFileApplicationService.saveTimeVersionForInit(batchId);
		} catch (Exception e) {
			Thread.currentThread().interrupt();
			LOGGER.error("HCDMInitDomainDataService Thread interrupt Error in changeSuccessStatus {}", e.getMessage());
			throw new RuntimeException(e);
		}
		// endEvent runs only when saveTimeVersionForInit returned an event id.
		if (null != event) {
			adjFileApplicationService.endEvent(Lists.newArrayList(event));
		}
	}

	/**
	 * Writes one success message per mid in groupData, using the loaded object's own id as the
	 * business id. An empty result or an empty groupData writes nothing.
	 */
	private void setSuccessStatus(Map<String, Object> result, InitOutParam initOutParam) {
		if (CollectionUtils.isEmpty(result)) {
			return;
		}
		Map<String, Map<Long, DynamicObject>> groupData = (Map<String, Map<Long, DynamicObject>>) result.get("groupData");
		if (CollectionUtils.isEmpty(groupData)) {
			return;
		}
		groupData.forEach((key,value) ->
				value.forEach((mid, dy) -> initOutParam.addSuccessMsg(mid, String.valueOf(dy.getLong("id")), "")));
	}
}
