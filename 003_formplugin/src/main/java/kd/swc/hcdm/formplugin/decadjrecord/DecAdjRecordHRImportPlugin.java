/*
 * Customizes an HR import so that rows validated together are later filled and saved together. It
 * installs DecAdjRecordHRImportValidator as the custom validator and replaces the data-rule
 * permission validator with one that does nothing. When reference base data is queried, it keeps
 * one record per name, or per employee number. Before the save operation it splits the rows by the
 * batch number that the validator wrote into each bill's JSON. For each batch it takes the base
 * data cached in the custom params under that batch number, fills the dynamic objects, and then
 * version-slices them.
 */
package kd.swc.hcdm.formplugin.decadjrecord;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.common.plugin.AfterInitContextArgs;
import kd.hr.impt.common.plugin.AfterQueryRefBdEventArgs;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;
import kd.hr.impt.core.validate.AbstractValidateHandler;
import kd.swc.hcdm.business.decadjrecord.DecAdjRecordHRImportHelper;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class DecAdjRecordHRImportPlugin implements HRImportPlugin {
    private static final Log log = LogFactory.getLog(DecAdjRecordHRImportPlugin.class);
    @Override
    public void afterInitContext(AfterInitContextArgs afterInitContextArgs) {
        afterInitContextArgs.setCallopStandExpense(5000);
    }
    // 默认校验修改
    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        // The validator gets the custom params map and caches each batch's base data in it, keyed
        // by batch number, for groupByBatchNo to read back.
        args.setValidator(ValidatorEnum.CUSTOM_VALIDATOR, new DecAdjRecordHRImportValidator(args.getCustomParams()));
        // The replacement handler has role IGNORE and an empty validate, so nothing is checked at
        // this stage.
        args.setValidator(ValidatorEnum.DATA_RULE_PERM_VALIDATOR,new AbstractValidateHandler() {
            @Override
            public ValidatorOrderEnum setValidatorRole() {
                return ValidatorOrderEnum.IGNORE;
            }

            @Override
            public void validate(List<ImportBillData> list, ImportLog log) {
            }
        });

    }

    @Override
    public void afterQueryRefBd(AfterQueryRefBdEventArgs queryRefBdArgs) {
        // The name check is a substring search in the comma-separated list, not an exact match.
        // The original array is read once here, and the two name sets share no entry, so at most
        // one branch runs.
        DynamicObject[] dynamicObjects = queryRefBdArgs.getDatas();
        // 去重
        if ("hcdm_rankgradeentrytodb,hcdm_salarygradeentrytodb,hsbs_calfrequency,hbjm_joblevelhr,hbjm_jobgradehr"
                .contains(queryRefBdArgs.getBaseDataName()) && ArrayUtils.isNotEmpty(dynamicObjects)) {
            // groupingBy builds a HashMap, so which duplicate survives is the first in array
            // order, but the order of the resulting array is not kept. For example, names A, A, B
            // become two objects. A null name makes groupingBy throw NullPointerException.
            Map<String, List<DynamicObject>> groupData = Arrays.stream(dynamicObjects)
                .collect(Collectors.groupingBy(obj -> obj.getString("name")));

            List<DynamicObject> dataList = new ArrayList<DynamicObject>(groupData.size());

            for (Map.Entry<String, List<DynamicObject>> submap : groupData.entrySet()) {
                dataList.add(submap.getValue().get(0));
            }

            queryRefBdArgs.setDatas(dataList.toArray(new DynamicObject[0]));
        }
        // 去重 hrpi_employee
        if (queryRefBdArgs.getBaseDataName().equals("hrpi_employee")&&ArrayUtils.isNotEmpty(dynamicObjects)) {
            // Employees are deduplicated by empnumber in the same way; a null empnumber also
            // throws.
            Map<String, List<DynamicObject>> groupData = Arrays.stream(dynamicObjects)
                    .collect(Collectors.groupingBy(obj -> obj.getString("empnumber")));

            List<DynamicObject> dataList = groupData.values().stream()
                    .filter(list -> CollectionUtils.isNotEmpty(list))
                    .map(list -> list.get(0))
                    .collect(Collectors.toList());
            queryRefBdArgs.setDatas(dataList.toArray(new DynamicObject[0]));
        }
    }

    @Override
    public void beforeCallOperation(BeforeCallOperationEventArgs args) {
        // Every entity in the import, including header, related person and record, is saved
        // through the same operation.
        args.setSubmitOPs(getSaveOp());
        groupByBatchNo(args);

    }
    /**
     * The rows must have been through DecAdjRecordHRImportValidator.validate, which sets
     * hcdm_adjfileinfo.basedatajson and caches that batch's base data under the same key.
     */
    private void groupByBatchNo(BeforeCallOperationEventArgs args) {
        // 按校验阶段写入的批次号分组，逐批填充基础资料并做版本切片
        ConcurrentHashMap<String, Object> concurrentHashMap = args.getCustomParams();
        List<ImportBillData> importBillData = args.getImportBillDatas();
        Object[] objects = args.getDynamicObjects();
        // The group key is the batch number stored in basedatajson, so there is one group for each
        // validate call that produced rows.
        Map<String, List<ImportBillData>> groupBillData = importBillData.stream()
                .collect(Collectors.groupingBy(billData1 -> (billData1.getData().getJSONObject("hcdm_adjfileinfo").getString("basedatajson"))));
        log.info("importBillData size:{},objects size:{},groupBillData size:{}",importBillData.size(),objects.length,groupBillData.size());
        // salaryAdjRecordId = batchNo
        Map<Long, String> recordIdToBatchNoMap = new HashMap<>(importBillData.size());
        // Dynamic objects are not tagged with a batch number, so each record id is mapped to its
        // batch here so that they can be matched back.
        for (Map.Entry<String, List<ImportBillData>> subMap : groupBillData.entrySet()) {
            String batchNo = subMap.getKey();
            List<ImportBillData> subList = subMap.getValue();
            for (ImportBillData billData : subList){
                JSONArray jsonRecord = billData.getData().getJSONArray("hcdm_salaryadjrecord");
                jsonRecord.stream().forEach(rec ->{
                    JSONObject record = (JSONObject) rec;
                    recordIdToBatchNoMap.put(record.getLong("id"), batchNo);
                });
            }
        }
        // 获取dynamicObj数据
        Map<String, List<Object>> groupDynamicObj = new HashMap<>(objects.length);
        // Each dynamic object is a HashMap holding a hcdm_salaryadjrecord collection. An object
        // whose record ids map to no batch is only logged, and it is neither filled nor sliced.
        for (Object obj : objects) {
            DynamicObjectCollection recordCollection = (DynamicObjectCollection) ((HashMap<?, ?>) obj).get("hcdm_salaryadjrecord");
            String batchNo = getBatchNo(recordIdToBatchNoMap, recordCollection);
            log.info("getBatchNo is:{}",batchNo);
            if(batchNo!=null) {
                List<Object> subList = groupDynamicObj.computeIfAbsent(batchNo, key -> new ArrayList<>(10));
                subList.add(obj);
            }else {
                log.info(" groupByBatchNo match batachno is null, recordCollection size is:{}",recordCollection.size());
            }
        }
        // 处理每个拆分的批次完成字段的填充
        for (Map.Entry<String, List<ImportBillData>> subMap : groupBillData.entrySet()) {
            String batchNo = subMap.getKey();
            List<ImportBillData> subList = subMap.getValue();
            List<Object> subObj = groupDynamicObj.get(batchNo);
            Map<String, Object> baseDataMap = (Map<String, Object>) concurrentHashMap.get(batchNo);
            // A blank batch number, or no cached base data for it, stops the whole import with
            // KDBizException.
            if(StringUtils.isBlank(batchNo)||ObjectUtils.isEmpty(concurrentHashMap.get(batchNo))){
                throw new KDBizException(ResManager.loadKDString("填充基础资料数据获取concurrentHashMap为空！", "DecAdjRecordHRImportHelper_17", "swc-hcdm-business", new Object[0]));
            }
            long startTime = System.currentTimeMillis();
            // Filling comes before slicing because recordVersionSlice works on the filled objects
            // and on the salaryadjrsn.attributiontype map from the same cached base data.
            DecAdjRecordHRImportHelper.packBaseDataForDynamicObject(baseDataMap, subList, subObj.toArray(new Object[0]));
            log.info("packBaseDataForDynamicObject use time:{},subObj size:{},subList size:{}",System.currentTimeMillis() - startTime,subObj.size(),subList.size());
            // 按调薪原因的归属类型做版本切片
            Map<Long, String> salaryadjrsnToType = (Map<Long, String>) baseDataMap.get("salaryadjrsn.attributiontype");

            startTime = System.currentTimeMillis();
            DecAdjRecordHRImportHelper.recordVersionSlice(salaryadjrsnToType,subObj.toArray(new Object[0]));
            log.info("recordVersionSlice use time:{},subObj size:{}",System.currentTimeMillis() - startTime,subObj.size());

        }
    }

    /**
     * Returns the batch of the first record whose id maps to a non-blank batch number. It returns
     * null for an empty collection or when no id matches.
     */
    private String getBatchNo(Map<Long, String> recordIdToBatchNoMap, DynamicObjectCollection recordCollection) {
        for (DynamicObject record : recordCollection){
            String batchNo = recordIdToBatchNoMap.get(record.getLong("id"));
            if(StringUtils.isNotBlank(batchNo)){
                return batchNo;
            }
        }
        return null;
    }

    private Map<String, String> getSaveOp() {
        Map<String, String> opMap = new HashMap<>(16);
        opMap.put("hcdm_adjfileinfo", "hr_decadjrecordimportsave");
        opMap.put("hcdm_decadjrelperson", "hr_decadjrecordimportsave");
        opMap.put("hcdm_salaryadjrecord", "hr_decadjrecordimportsave");
        return opMap;
    }


}
