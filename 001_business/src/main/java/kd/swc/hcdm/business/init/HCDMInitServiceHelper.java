/*
 * Turns validated initialization rows into salary-adjustment records and related-person rows, then
 * saves them. convertEntitys splits each multi-entity query object into a record and a person by
 * field alias. saveInitInfo assigns new ids, links each record to its person and fills defaults.
 * It then rewrites reference fields through setVid, setBO and setFixedItem, each of which loads
 * its lookup once for the whole list. Persons and then records are saved in one transaction,
 * followed by a success message per mid id.
 */
package kd.swc.hcdm.business.init;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.init.InitInParam;
import kd.hr.hbp.common.init.InitOutParam;
import kd.swc.hcdm.business.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hcdm.common.vo.init.RecordAndPersonVO;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCBaseUtils;

import org.apache.commons.collections4.MapUtils;

/**
 * Description: 初始化数据的转换与保存
 */
public class HCDMInitServiceHelper {

	private static Log LOGGER = LogFactory.getLog(HCDMInitServiceHelper.class);

	/**
	 * Entity numbers passed to setBO, so version ids of org, position, standard position and
	 * project team can be resolved to business-object ids.
	 */
	public static final String HAOS_ADMINORGHR = "haos_adminorghr";
	public static final String HBPM_POSITIONHR = "hbpm_positionhr";
	public static final String HBPM_STPOSITION = "hbpm_stposition";
	public static final String HAOS_PROJECTTEAMHR = "haos_projectteamhr";


	/**
	 * 多表头转单表，转成一个pair 集合方便后面使用相应对象
	 * @param dataMap map
	 * @return 关系
	 */
	public static List<RecordAndPersonVO> convertEntitys(Map<Long, DynamicObject> dataMap) {
		if (CollectionUtils.isEmpty(dataMap)) {
			return Collections.emptyList();
		}
		List<RecordAndPersonVO> retList = new ArrayList<>(dataMap.size());
		DynamicObject aObject;
		//标记键,记录表头类型
		QueryEntityType entityType;
		DynamicObject record;
		DynamicObject person;
		String alias;
		// The field-name sets of the two target entities are read once and decide which aliases
		// may be copied.
		MainEntityType recordType = EntityMetadataCache.getDataEntityType("hcdm_salaryadjrecord");
		Set<String> recordFields = recordType.getFields().keySet();
		MainEntityType personType = EntityMetadataCache.getDataEntityType("hcdm_decadjrelperson");
		Set<String> personFields = personType.getFields().keySet();
		String personField;
		for (Map.Entry<Long, DynamicObject> entry : dataMap.entrySet()) {
			aObject = entry.getValue();
			entityType = (QueryEntityType) aObject.getDataEntityType();
			// An object whose query type selects no fields yields no VO, so the returned list may
			// be shorter than dataMap.
			if (0 == entityType.getSelectFields().size()) {
				continue;
			}
			record = (DynamicObject) recordType.createInstance();
			person = (DynamicObject) personType.createInstance();
			for (QuerySelectField aSelectField : entityType.getSelectFields()) {
				alias = aSelectField.getAlias();
				// An alias made of the person prefix, one more character and a person field name
				// goes to the person under that suffix. Any other alias is copied to the record
				// only if it is itself a record field name; anything else is dropped.
				if (alias.startsWith("hcdm_decadjrelperson") &&
				personFields.contains(personField = alias.substring("hcdm_decadjrelperson".length() + 1))) {
					person.set(personField, aObject.get(alias));
				} else {
					if (recordFields.contains(alias)) {
						record.set(alias, aObject.get(alias));
					}
				}
			}

			// These two values overwrite anything copied from the imported row.
			record.set("datastatus", "-3");
			record.set("status", "A");
			//设置集成对象
			RecordAndPersonVO vo = new RecordAndPersonVO();
			vo.setMid(entry.getKey());
			vo.setPerson(person);
			vo.setRecord(record);
			retList.add(vo);
		}
		return retList;
	}

	/**
	 * 保存调薪记录及其关联人员，并回写成功信息
	 * @param recordAndPersonVOList pair对象集合
	 */
	public static void saveInitInfo(List<RecordAndPersonVO> recordAndPersonVOList, Map<Long, Long> depempIds,
									InitOutParam initOutParam, InitInParam initInParam) {
		// The list size sets both the capacity of every collection and the number of ids generated
		// below.
		int size = recordAndPersonVOList.size();
		List<DynamicObject> recordList = Lists.newArrayListWithExpectedSize(size);
		List<DynamicObject> personList = Lists.newArrayListWithExpectedSize(size);

		Set<Long> stdscmIds = Sets.newHashSetWithExpectedSize(size);
		Set<Long> salaryadjfileBoids = Sets.newHashSetWithExpectedSize(size);
		Set<Long> standardItemIds = Sets.newHashSetWithExpectedSize(size);


		// 基础资料处理
		Set<Long> adminorgIds = Sets.newHashSetWithExpectedSize(size);
		Set<Long> positionIds = Sets.newHashSetWithExpectedSize(size);
		Set<Long> stdpositionIds = Sets.newHashSetWithExpectedSize(size);
		Set<Long> projectteamIds = Sets.newHashSetWithExpectedSize(size);

		ORM orm = ORM.create();
		// Ids are generated in bulk, one per row for each entity, so index i pairs person ids[i]
		// with record recordIds[i].
		long[] ids = orm.genLongIds("hcdm_decadjrelperson", size);
		long[] recordIds = orm.genLongIds("hcdm_salaryadjrecord", size);

		Map<Long, Long> midRecordIdMap = Maps.newHashMapWithExpectedSize(size);

		for (int i = 0; i < size; i++) {
			RecordAndPersonVO recordAndPersonVO = recordAndPersonVOList.get(i);
			Long mid = recordAndPersonVO.getMid();
			DynamicObject person = recordAndPersonVO.getPerson();

			// 填充职员信息
			person.set("depemp", depempIds.get(mid));
			person.set("id", ids[i]);
			// Collected so setVid can later replace each person's stdscm with the id mapped from
			// this value in a single lookup.
			stdscmIds.add(person.getLong("stdscm.id"));

			DynamicObject record = recordAndPersonVO.getRecord();
			setInitDefalutValue(record, initInParam);

			salaryadjfileBoids.add(record.getLong("salaryadjfile.id"));
			// 记录关联人员id
			record.set("relpersonid", ids[i]);
			record.set("id", recordIds[i]);
			recordList.add(record);
			personList.add(person);
			midRecordIdMap.put(mid, recordIds[i]);

			standardItemIds.add(record.getLong("standarditem.id"));

			// company, adminorg and assoadminorg share one id set because all three resolve
			// against haos_adminorghr.
			adminorgIds.add(person.getLong("company.id"));
			adminorgIds.add(person.getLong("adminorg.id"));
			adminorgIds.add(person.getLong("assoadminorg.id"));
			positionIds.add(person.getLong("position.id"));
			stdpositionIds.add(person.getLong("stdposition.id"));
			projectteamIds.add(person.getLong("projectteam.id"));
		}
		// These run after the loop because each needs every row's ids in one lookup.
		setVid("hcdm_stdscm", personList, stdscmIds, "stdscm.id", "stdscm");
		setFixedItem(recordList, standardItemIds);



		// Each call looks up the same org id set but writes only its own version-field and
		// bo-field pair.
		setBO(HAOS_ADMINORGHR, "company", "companybo", adminorgIds, personList);
		setBO(HAOS_ADMINORGHR, "adminorg", "adminorgbo", adminorgIds, personList);
		setBO(HAOS_ADMINORGHR, "assoadminorg", "assoadminorgbo" , adminorgIds, personList);

		setBO(HBPM_POSITIONHR, "position", "positionbo", positionIds, personList);
		setBO(HBPM_STPOSITION, "stdposition", "stdpositionbo", stdpositionIds, personList);
		setBO(HAOS_PROJECTTEAMHR, "projectteam", "projectteambo", projectteamIds, personList);

		// Persons are saved before records within one required transaction. Any Throwable marks
		// rollback, is logged and rethrown, so no success messages are written on failure.
		TXHandle txHandle = TX.required();
		try {
			SWCDataServiceHelper salHelper = new SWCDataServiceHelper("hcdm_decadjrelperson");
			salHelper.save(personList.toArray(new DynamicObject[0]));
			salHelper = new SWCDataServiceHelper("hcdm_salaryadjrecord");
			salHelper.save(recordList.toArray(new DynamicObject[0]));
		} catch (Throwable t) {
			txHandle.markRollback();
			LOGGER.error("doIntegrate transaction error", t);
			throw t;
		} finally {
			if (txHandle != null) {
				txHandle.close();
			}
		}
		// Each mid's success message carries its pre-generated record id as the business id.
		midRecordIdMap.forEach((mid, recordId) -> initOutParam.addSuccessMsg(mid, String.valueOf(recordId), ""));
	}

	/**
	 * Maps each row's versionField id to a business-object id and sets boField to a reference
	 * carrying that id. If the lookup is empty, the method returns at once. Rows with a
	 * non-positive version id or bo id are left as they are.
	 */
	private static void setBO(String entityNumber,String versionField, String boField, Set<Long> vids, List<DynamicObject> dynamicObjects) {
		Map<Long, Long> boIdMap = BaseDataHisHelper.getCurrentOfVersion(entityNumber, vids);
		if (MapUtils.isEmpty(boIdMap)) {
			return;
		}
		for (DynamicObject dynamicObject : dynamicObjects) {
			Long versionFieldId = dynamicObject.getLong(versionField+".id");
			Long boId = boIdMap.get(versionFieldId);
			// A version id missing from boIdMap leaves the bo field unset.
			if (versionFieldId > 0 && boId != null && boId > 0) {
				setBoDynamicObject(dynamicObject, entityNumber, boId, boField);
			}
		}
	}
	/**
	 * An empty object with only its id set is enough to reference the row from fieldKey. A new
	 * helper is created on every call.
	 */
	private static void setBoDynamicObject(DynamicObject dynamicObject, String entityId, Long boId, String fieldKey) {
		HRBaseServiceHelper standarditemServiceHelper = new HRBaseServiceHelper(entityId);
		DynamicObject dy = standarditemServiceHelper.generateEmptyDynamicObject();
		dy.set("id", boId);
		dynamicObject.set(fieldKey, dy);
	}


	/**
	 * Loads all referenced standard items in one query and copies each item's fixeditem onto its
	 * records. A record whose item is not found keeps its current value.
	 */
	private static void setFixedItem(List<DynamicObject> recordList, Set<Long> standardItemIds) {

		Map<Long, DynamicObject> standardItemMap = SalaryAdjFileServiceHelper.getStandardItemMap("id,fixeditem", standardItemIds);
		if (MapUtils.isEmpty(standardItemMap)) {
			return;
		}
		for (DynamicObject recordDy : recordList) {
			Long standarditemId = recordDy.getLong("standarditem.id");
			DynamicObject standarditemDy = standardItemMap.get(standarditemId);
			if (null == standarditemDy) {
				continue;
			}
			recordDy.set("fixeditem", standarditemDy.getString("fixeditem"));
		}
	}

	/**
	 * 按当前版本设置人员上的字段值
	 * @param personList 人员集合
	 */
	private static void setVid(String entityName, List<DynamicObject> personList, Set<Long> boids, String queryFieldName, String filed) {
	    // Replaces field filed on each person with the id mapped from the person's queryFieldName
	    // value, or null when there is no mapping. For stdscm the id is wrapped in an empty
	    // hcdm_stdscm object; for any other field the raw id is set.
	    Map<Long, Long> map = BaseDataHisHelper.getVersionOfCurrent(entityName, boids);
		for (DynamicObject dynamicObject : personList) {
				Long id = map.get(dynamicObject.getLong(queryFieldName));
				if (filed.equals("stdscm")){
					HRBaseServiceHelper standarditemServiceHelper = new HRBaseServiceHelper("hcdm_stdscm");
					DynamicObject dy = standarditemServiceHelper.generateEmptyDynamicObject();
					dy.set("id", id);
					dynamicObject.set( filed, dy);
				} else {
					dynamicObject.set(filed, id);
				}
		}

	}


	/**
	 * 设置初始化的默认值
	 *
	 * @param dy 主表
	 */
	private static void setInitDefalutValue(DynamicObject dy, InitInParam initInParam) {
		// All records in a batch get the current user and a fresh timestamp. Both creator/modifier
		// and create/modify time share that one instant.
		long currUserId = RequestContext.get().getCurrUserId();
		Date now = new Date();
		dy.set("creator", currUserId);
		dy.set("modifier", currUserId);
		dy.set("createtime", now);
		dy.set("modifytime", now);
		dy.set("initdatasource", "1");
		dy.set("initbatch", initInParam.getBatchNumber());
		dy.set("initstatus", "0");
		dy.set("datasource", "1");
		dy.set("enable", "1");
		dy.set("status", "A");
		// An imported bsled is kept; only a missing one is set to
		// SWCBaseUtils.getMaxLoseEffectDate().
		if (null == dy.getDate("bsled")) {
			dy.set("bsled", SWCBaseUtils.getMaxLoseEffectDate());
		}

	}

}
