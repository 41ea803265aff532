/*
 * Marks each validated chunk of import rows with a fresh batch number and caches that chunk's base
 * data under it. For each bill it collects the employee numbers and the salary-adjustment file
 * numbers into sets, so duplicates are looked up once. It writes the batch number into
 * hcdm_adjfileinfo.basedatajson and calls DecAdjRecordHRImportHelper.dataValidate with both sets,
 * the rows and an empty map. Finally it stores that map in customParams under the batch number,
 * where the import plugin later reads it.
 */
package kd.swc.hcdm.formplugin.decadjrecord;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.core.validate.AbstractValidateHandler;
import kd.swc.hcdm.business.decadjrecord.DecAdjRecordHRImportHelper;

import org.apache.commons.lang3.ObjectUtils;

public class DecAdjRecordHRImportValidator extends AbstractValidateHandler {
    private static final Log log = LogFactory.getLog(DecAdjRecordHRImportValidator.class);

    /**
     * Shared map that receives one entry for each validate call, keyed by batch number, holding
     * that call's base data map.
     */
    ConcurrentHashMap<String, Object> customParams;

    public DecAdjRecordHRImportValidator(ConcurrentHashMap<String, Object> customParams) {
        this.customParams = customParams;
    }

    @Override
    public ValidatorOrderEnum setValidatorRole() {
        return null;
    }

    /**
     * 为本批数据打上批次号，校验后将基础资料数据按批次号缓存到customParams
     */
    @Override
    public void validate(List<ImportBillData> list, ImportLog importLog) {
        // 唯一批次号
        String batchNo = "batchNo_" + System.currentTimeMillis() + "_" + UUID.randomUUID();
        // The timestamp plus a random UUID keep keys from separate validate calls on the same map
        // apart.
        log.info("batchNo:{},validate size:{}", batchNo,list.size());
        // 基础资料数据
        Map<String, Object> baseDataMap = new HashMap<>(16);

        /**
         * 员工 档案
         */
        Set<String> Employee = new HashSet<>(10);
        Set<String> AdjFileInfo = new HashSet<>(10);

        int totalNum = 0;
        for (ImportBillData billData : list){
            JSONObject jsonObject = billData.getData();
            JSONObject jsonFile = jsonObject.getJSONObject("hcdm_adjfileinfo");

            // Every bill is expected to carry hcdm_adjfileinfo.employee; the set keeps each
            // empnumber once, for example two rows for the same employee give one entry.
            Employee.add(jsonFile.getJSONObject("employee").getString("empnumber"));

            JSONArray jsonRecord = jsonObject.getJSONArray("hcdm_salaryadjrecord");
            for (Object obj : jsonRecord){
                JSONObject recObj = (JSONObject) obj;
                // Records without a salaryadjfile are still counted but add no file number.
                if(ObjectUtils.isNotEmpty(recObj.get("salaryadjfile"))){
                    AdjFileInfo.add(((JSONObject)recObj.get("salaryadjfile")).getString("number"));
                }
                totalNum += 1;
            }
            // This key is what DecAdjRecordHRImportPlugin groups rows by before saving, and the
            // key under which baseDataMap is cached below.
            jsonFile.put("basedatajson", batchNo);
        }

        // 数据校验
        long startTime = System.currentTimeMillis();
        DecAdjRecordHRImportHelper.dataValidate(Employee,importLog, AdjFileInfo, list,baseDataMap);
        log.info("DecAdjRecordHRImportHelper.dataValidate use time:{}", System.currentTimeMillis() - startTime);
        // 存在filedName相同的缓存 会被后覆盖
        customParams.put(batchNo,baseDataMap);
    }

    // getter and setter
    public ConcurrentHashMap<String, Object> getCustomParams() {
        return customParams;
    }

    /**
     * Replacing the map changes where later validate calls store their base data.
     */
    public void setCustomParams(ConcurrentHashMap<String, Object> customParams) {
        this.customParams = customParams;
    }
}
