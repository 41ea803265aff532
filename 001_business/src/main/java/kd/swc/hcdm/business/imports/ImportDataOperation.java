/*
 * Persists imported rows in batches and maps the results back onto spreadsheet rows.
 * dealImportableData sorts each row's entity into one of four lists by staged status and
 * operation. It then runs them in a fixed order (status C, plain save, saveafteraudit, status A)
 * through batchExecuteOp, which invokes the local operation service. batchDealOperationResult
 * turns success primary keys into row ranges added to the logger's delRows, and turns failures
 * into per-row error logs via log. The id-to-row map and the operateOption instance are shared by
 * all four batches.
 */
package kd.swc.hcdm.business.imports;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.operation.OperationServiceImpl;
import kd.swc.hcdm.common.entity.adjfile.ImportRowEntity;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 导入操作处理工具类
 */
public class ImportDataOperation {
	
	private static final Log log = LogFactory.getLog(ImportDataOperation.class);
	
	private static final String SALARYADJFILE = "salaryadjfile";

    private static final String SALARYADJFILE_NUMBER = "salaryadjfile.number";
	
	private static final String SEPARATOR = "、";
	
	/**
	 * One option object is reused for every batch; batchExecuteOp overwrites its variables on each
	 * call, so a status set for one batch is replaced by the next.
	 */
	private OperateOption operateOption = OperateOption.create();
    private String statusKey = "status";

    private static final String OP_FORMSAVE = "save";
    private static final String OP_SAVEAFTERAUDIT = "saveafteraudit";
	
	public ImportDataOperation(){}
	
	/**
	 * Replaces the default option so callers can preset variables; the three variables set in
	 * batchExecuteOp still overwrite same-named ones.
	 */
	public ImportDataOperation(OperateOption operateOption,String statusKey){
		this.operateOption = operateOption;
		this.statusKey = statusKey;
	}
	
	public void executeImportData(MainEntityType mainEntityType,
								  List<ImportRowEntity> rowInfos,
								  ImportContext ctx,
								  ImportLogger logger) {
		// 数据操作服务
		dealImportableData(rowInfos,mainEntityType,logger);
	}

	/**
	 * 批量执行操作
	 * @param opName 操作名
	 * @param importDyList 待操作数据动态对象集合
	 * @param importRowEntityIdKeyMap map映射key是pkid，value是importRowEntity
	 * @param logger 日志对象
	 * @param status 导入暂存状态
	 */
	public void batchExecuteOp(String opName,List<DynamicObject> importDyList,Map<Long,ImportRowEntity> importRowEntityIdKeyMap,ImportLogger logger,String status){
		try {
            OperationServiceImpl opImpl = new OperationServiceImpl();
            // Variables are written before each invocation; status carries the staged status, "C"
            // for that batch and null for the others.
            operateOption.setVariableValue("status", status);
            operateOption.setVariableValue("ishasright", "true");
            operateOption.setVariableValue("currbizappid","0VO5EV13=I9W");
			OperationResult operationResult = opImpl.localInvokeOperation(opName, importDyList.toArray(new DynamicObject[0]), operateOption);
            batchDealOperationResult(operationResult,importRowEntityIdKeyMap,logger);
        } catch (Exception e) {
            log.error("executeOp error, msg: ", e);
            // 操作异常时为每一行记录错误日志
            for (ImportRowEntity rowEntity : importRowEntityIdKeyMap.values()) {
                log(rowEntity.getRowIndex(),e.getMessage(), logger);
            }
        }
	}

	private Set<String> getIgnoreKeysSet(){
		Set<String> keySet = Sets.newHashSetWithExpectedSize(8);
		keySet.add("status");
		keySet.add("enable");
		keySet.add("creator");
		keySet.add("createtime");
		keySet.add("masterid");
		keySet.add("ctrlstrategy");
		keySet.add("bsled");
		keySet.add("minbsed");
		return keySet;
	}

	// 按暂存状态和操作标识分组后执行存储
	private void dealImportableData(List<ImportRowEntity> importableRowInfos, MainEntityType mainEntityType,ImportLogger logger){
		if(CollectionUtils.isEmpty(importableRowInfos)){
			return;
		}
		// 实体代号
        String currEntity = mainEntityType.getName();
		// 操作标识为save的数据集合
		List<DynamicObject> needSaveList = Lists.newArrayListWithExpectedSize(importableRowInfos.size());
		//pkid和importrowEntity映射关系
		Map<Long, ImportRowEntity> importRowEntityIdKeyMap = Maps.newHashMapWithExpectedSize(importableRowInfos.size());
		// 其余数据，执行saveafteraudit
		List<DynamicObject> newHisDys = Lists.newArrayListWithExpectedSize(importableRowInfos.size());
		// 暂存状态为C的数据，带状态C执行save
		List<DynamicObject> needSaveWithStatusList = Lists.newArrayListWithExpectedSize(importableRowInfos.size());
		// 暂存状态为A的数据
		List<DynamicObject> needSaveWithStatusAList = Lists.newArrayListWithExpectedSize(importableRowInfos.size());
        for (ImportRowEntity importableRowInfo : importableRowInfos) {
            DynamicObject currEntityDyObj = importableRowInfo.getEntityDyobj(currEntity);
            // 操作标识
            String operation = importableRowInfo.getOperation();
            // 导入暂存状态
			String status = (String)importableRowInfo.getStoreMapValue("status");
			// Rows are keyed by entity id, so two rows carrying the same id leave only the later
			// one in the map, and results for that id go to that row.
			long currEntityDyId = currEntityDyObj.getLong("id");
			importRowEntityIdKeyMap.put(currEntityDyId,importableRowInfo);
            // Staged status takes precedence over the operation flag: status A or C decides the
            // list even when the operation is save, and only rows with neither are split into save
            // versus everything else.
            if(SWCStringUtils.equals(status, "A")){
                needSaveWithStatusAList.add(currEntityDyObj);
            }else if(SWCStringUtils.equals(status, "C")){
                needSaveWithStatusList.add(currEntityDyObj);
            }else if(SWCStringUtils.equals(operation, OP_FORMSAVE)){
                needSaveList.add(currEntityDyObj);
            }else{
                newHisDys.add(currEntityDyObj);
            }
        }
		log.info("importRowEntityIdKeyMap size is {}, keyset is {}", importRowEntityIdKeyMap.size(),SerializationUtils.toJsonString(importRowEntityIdKeyMap.keySet()));
		// Batches run one after another in this order, each with its own operation result; a
		// failure in one does not stop the later ones.
		if(CollectionUtils.isNotEmpty(needSaveWithStatusList)){
			log.info("needSaveWithStatusList size is {}",needSaveWithStatusList.size());
			batchExecuteOp(OP_FORMSAVE,needSaveWithStatusList,importRowEntityIdKeyMap,logger,"C");
		}
		if(CollectionUtils.isNotEmpty(needSaveList)){
			log.info("needSaveList size is {}",needSaveList.size());
			batchExecuteOp(OP_FORMSAVE,needSaveList,importRowEntityIdKeyMap,logger,null);
		}
        if(CollectionUtils.isNotEmpty(newHisDys)){
			log.info("newHisDys size is {}",newHisDys.size());
			batchExecuteOp(OP_SAVEAFTERAUDIT,newHisDys,importRowEntityIdKeyMap,logger,null);
		}
        if(CollectionUtils.isNotEmpty(needSaveWithStatusAList)){
			log.info("needSaveWithStatusAList size is {}",needSaveWithStatusAList.size());
			batchExecuteOp(OP_FORMSAVE,needSaveWithStatusAList,importRowEntityIdKeyMap,logger,null);
		}
    }

    private static void batchDealOperationResult(OperationResult operationResult,Map<Long, ImportRowEntity> importRowEntityIdKeyMap,ImportLogger logger) {
		log.info("operationResult isSuccess:{}", operationResult.isSuccess());
		List<Object> successPkIds = operationResult.getSuccessPkIds();
		log.info("importRowEntityIdKeyMap keyset is {}",SerializationUtils.toJsonString(importRowEntityIdKeyMap.keySet()));
		// A batch can partly succeed, so success keys are processed before isSuccess is checked.
		if(null != successPkIds && successPkIds.size() > 0){
			List<int[]> delRows = logger.getDelRows();
			log.info("operationResult success: delRows size is {}, delRows is {}",delRows.size(),SerializationUtils.toJsonString(delRows));
			log.info("successPkIds is {}", SerializationUtils.toJsonString(successPkIds));
			for (Object pkIdObj : successPkIds) {
				// Primary keys come back as Object and are converted through their string form, so
				// 1001L and "1001" both map to key 1001; keys not in the map are skipped.
				ImportRowEntity rowEntity = importRowEntityIdKeyMap.get(Long.valueOf(String.valueOf(pkIdObj)));
				if(rowEntity != null){
					// Each success adds the row's range from rowIndex to endRowIndex to delRows,
					// the list read from and written back to the logger.
					delRows.add(new int[]{rowEntity.getRowIndex(),rowEntity.getEndRowIndex()});
					logger.setDelRows(delRows);
					log.info("pkid is {}, delRows rowindex is {}, endrowindex is {}",Long.valueOf(String.valueOf(pkIdObj)),rowEntity.getRowIndex(),rowEntity.getEndRowIndex());
				}
			}
		}
		if (!operationResult.isSuccess()) {
			List<IOperateInfo> operateInfos = operationResult.getAllErrorOrValidateInfo();
			for (IOperateInfo operateInfo : operateInfos) {
				ImportRowEntity rowEntity = importRowEntityIdKeyMap.get(Long.valueOf(String.valueOf(operateInfo.getPkValue())));
				if(rowEntity != null){
					log(rowEntity.getRowIndex(),operateInfo.getMessage(), logger);
				}
			}
			String msg = operationResult.getMessage();
			log.info("operationResult false msg is {}", msg);
			// Only when the failure carries no per-row info but does have a message is that
			// message copied to every row in the map.
			if (CollectionUtils.isEmpty(operateInfos) && StringUtils.isNotEmpty(msg)) {
                for (ImportRowEntity rowEntity : importRowEntityIdKeyMap.values()) {
                    log(rowEntity.getRowIndex(),operationResult.getMessage(), logger);
                }
			}
		}
    }

    private static String assembleErrorMsg(Set<String> errors){
        return StringUtils.join(errors.toArray(), ";");
    }
	
    /**
     * Appends to the row's cached log list when one exists, otherwise creates a failed entry, the
     * same pattern as DefaultImportDataLogger.
     */
    public static void log(int rowIndex,String msg,ImportLogger logger) {
		Map<Integer, List<ImportLogger.ImportLog>> logCache = logger.getLogCache();
		if (logCache.get(rowIndex) != null) {
			logCache.get(rowIndex).add(new ImportLogger.ImportLog(msg));
			logger.setLogCache(logCache);
		} else {
			logger.log(rowIndex, msg).fail();
		}
	}

}
