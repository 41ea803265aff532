/*
 * Changes employee numbers across hcdm records from a batch of {oriNumber, newNumber} pairs held
 * in param's "data" list. modifyPersonNumber fills in defaults, validates, runs the extension
 * point, then updates three entities inside one transaction. Each changed record gets a detail
 * row, and each run a summary row, in hcdm_dataupdatelog. The param map is shared state:
 * validation writes its failure reason into it, each entity update records its row count under
 * dealInfo, and the whole map is stored as the summary row's remark and returned as data. Errors
 * are not thrown to the caller; they become success=false with a message capped at 500 characters.
 */
package kd.swc.hcdm.business.person;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.swc.hcdm.business.extpoint.person.IHCDMPersonExtService;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

public class HCDMPersonServiceHelper {
    private static final Log LOG = LogFactory.getLog(HCDMPersonServiceHelper.class);

    /**
     * 成功标识
     */
    private static final String KEY_SUCCESS = "success";

    /**
     * 消息标识
     */
    private static final String KEY_MSG = "message";

    /**
     * 返回对象
     */
    private static final String KEY_DATA = "data";


    /**
     * Upper bound on pairs per call: 10000 passes validation and 10001 is rejected.
     */
    private static final int BATCH_SIZE_MAX = 10000;

    /**
     * 返回值中业务处理统计内容
     */
    private static final String KEY_DEALINFO = "dealInfo";

    private static final String ENTITY_DATAUPDATELOG = "hcdm_dataupdatelog";

    /**
     * 操作名称 员工编号修改
     */
    private static final String MAINOP = "modifyPersonNumber";
    private static final String CHILDOP = "hcdm";

    /**
     * Description: 修改员工编号
     *
     * @param param data:[{oriNumber:"原编号",newNumber:"新编号"}]
     * @return {success:true/false,message:"失败说明",data:param}
     */
    public Map<String, Object> modifyPersonNumber(Map<String, Object> param) {
        LOG.info("call...HCDMPersonServiceHelper.modifyPersonNumber...begin...{}", SerializationUtils.toJsonString(param));
        Map<String, Object> result = new HashMap<>(2);
        // A caller-supplied dealInfo is kept. The default LinkedHashMap keeps per-entity counts in
        // processing order.
        if (!param.containsKey(KEY_DEALINFO)) {
            param.put(KEY_DEALINFO, new LinkedHashMap<>(16));
        }
        if (!param.containsKey("batchnum")) {
            // Every log row written by this call shares this batch number, which links the summary
            // row to its detail rows.
            param.put("batchnum", SWCDateTimeUtils.format(new Date(), "yyyyMMddHHmmssSSSS"));
        }
        try {
            // On failure validateParam has already stored its reason under "message" in param, and
            // that text becomes the exception message.
            if (!validateParam(param)) {
                throw new RuntimeException(String.valueOf(param.get(KEY_MSG)));
            }
            // 先处理扩展点实现类中的业务更新
            this.dealModifyPersonNumberExt(param);
            this.dealModifyPersonNumberHCDM(param);
            result.put(KEY_SUCCESS, Boolean.TRUE);
            result.put(KEY_DATA, param);
            // Written inside the try, so if saving the success log throws, the result is switched
            // to success=false and a failure log is written as well.
            this.generateSuccessLog(param);
        } catch (Exception ex) {
            LOG.error("call...HCDMPersonServiceHelper.modifyPersonNumber...runerror...", ex);
            result.put(KEY_SUCCESS, Boolean.FALSE);
            String msg = ex.getMessage();
            // Keeps at most 497 characters and appends "...", e.g. a 600-character message becomes
            // 500 characters.
            if (msg != null && msg.length() >= 497) {
                msg = msg.substring(0, 497) + "...";
            }
            result.put(KEY_MSG, msg);
            this.generateFailLog(param, msg);
        }
        LOG.info("call...HCDMPersonServiceHelper.modifyPersonNumber...end...{}", SerializationUtils.toJsonString(param));
        return result;
    }

    /**
     * Description: 生成失败日志
     *
     * @param param [{oriNumber:"原编号",newNumber:"新编号"}]
     */
    private void generateFailLog(Map<String, Object> param, String msg) {
        SWCDataServiceHelper logHelper = new SWCDataServiceHelper(ENTITY_DATAUPDATELOG);
        DynamicObject logDy = logHelper.generateEmptyDynamicObject();
        logDy.set("batchnum", param.get("batchnum"));
        logDy.set("mainop", MAINOP);
        logDy.set("childop", CHILDOP);
        logDy.set("updatestatus", "F");
        logDy.set("logdatatype", "T");
        logDy.set("errormsg", msg);
        logDy.set("remark", SerializationUtils.toJsonString(param));
        logHelper.saveOne(logDy);
    }


    /**
     * Description: 生成成功日志
     *
     * @param param [{oriNumber:"原编号",newNumber:"新编号"}]
     */
    private void generateSuccessLog(Map<String, Object> param) {
        SWCDataServiceHelper logHelper = new SWCDataServiceHelper(ENTITY_DATAUPDATELOG);
        DynamicObject logDy = logHelper.generateEmptyDynamicObject();
        logDy.set("batchnum", param.get("batchnum"));
        logDy.set("mainop", MAINOP);
        logDy.set("childop", CHILDOP);
        logDy.set("updatestatus", "S");
        logDy.set("logdatatype", "T");
        logDy.set("remark", SerializationUtils.toJsonString(param));
        logHelper.saveOne(logDy);
    }

    /**
     * Description: 处理编号批量修改-hcdm
     *
     * @param param [{oriNumber:"原编号",newNumber:"新编号"}]
     */
    private void dealModifyPersonNumberHCDM(Map<String, Object> param) {
        // All three entity updates and their detail logs share this transaction and are committed
        // only after the last one succeeds.
        TXHandle txHandle = TX.required();
        try {
            // The unchecked cast requires "data" to be a list of maps. Any other shape throws,
            // which rolls back and is reported as a failure.
            List<Map<String, Object>> datas = (List<Map<String, Object>>) param.get(KEY_DATA);
            Set<String> oriNumbers = new HashSet<>(16);
            // key-原值, value 新值
            Map<String, String> numberMap = new HashMap<>(16);
            // 需要更新的数据
            for (Map<String, Object> data : datas) {
                // A missing key becomes the string "null". If oriNumber repeats, the later pair
                // wins in numberMap while oriNumbers holds the value once.
                String oriNumber = String.valueOf(data.get("oriNumber"));
                String newNumber = String.valueOf(data.get("newNumber"));
                oriNumbers.add(oriNumber);
                numberMap.put(oriNumber, newNumber);
            }

            // Plain field updates on two entities, then an entry field on candidate salary
            // applications. Each adds its own dealInfo count under "entity#field".
            this.dealModifyPersonNumberForEntityEqual(param, oriNumbers, numberMap, "hcdm_adjapprperson", "number");
            this.dealModifyPersonNumberForEntityEqual(param, oriNumbers, numberMap, "hcdm_decadjrelperson", "empnumber");
            this.dealModifyPersonNumberForEntityRel(param, oriNumbers, numberMap, "hcdm_singlecandsetsalappl", "employeeno", "candsetsalperson");

            txHandle.commit();
        } catch (Exception ex) {
            LOG.error("BizDataSaveHelper...dealModifyPersonNumberSWC...runerror...", ex);
            // Marks the rollback and rethrows the wrapped cause, so modifyPersonNumber's catch
            // reports the failure. The finally block closes the handle on both paths.
            txHandle.markRollback();
            throw new RuntimeException(ex);
        } finally {
            txHandle.close();
        }
    }

    /**
     * Description: 校验参数
     *
     * @param param [{oriNumber:"原编号",newNumber:"新编号"}]
     * @return 校验是否通过
     */
    private boolean validateParam(Map<String, Object> param) {
        List<Map<String, Object>> datas = (List<Map<String, Object>>) param.get(KEY_DATA);
        if (datas == null) {
            LOG.info("call...dealModifyPersonNumber...end...datas is null");
            param.put(KEY_SUCCESS, Boolean.FALSE);
            param.put(KEY_MSG, "data is null");
            return false;
        }
        LOG.info("call...dealModifyPersonNumber...end...datas.size={}...", datas.size());
        if (datas.size() > BATCH_SIZE_MAX) {
            param.put(KEY_SUCCESS, Boolean.FALSE);
            param.put(KEY_MSG, "data size over 10000");
            return false;
        }
        // The full payload is logged only for small batches of 30 rows or fewer, which keeps log
        // lines bounded.
        if (datas.size() <= 30) {
            LOG.info("call...dealModifyPersonNumber...end...param={}...", SerializationUtils.toJsonString(param));
        }
        return true;
    }


    /**
     * Description: 批量更新单据体中的字段值
     *
     * @return 更新的数据
     */
    private DynamicObject[] dealModifyPersonNumberForEntityRel(Map<String, Object> param, Set<String> oriNumbers, Map<String, String> numberMap, String entityNumber, String propertyName, String entryName) {
        SWCDataServiceHelper logHelper = new SWCDataServiceHelper(ENTITY_DATAUPDATELOG);
        List<DynamicObject> logDys = new ArrayList<>(10);
        // Filters on the entry path, e.g. "candsetsalperson.employeeno", so a header is loaded
        // when any of its entries matches.
        QFilter qFilter = new QFilter(entryName + "." + propertyName, "in", oriNumbers);
        SWCDataServiceHelper empHelper = new SWCDataServiceHelper(entityNumber);
        DynamicObject[] dataDys = empHelper.query(propertyName, new QFilter[]{qFilter});
        for (DynamicObject empDy : dataDys) {
            // 数据单据体
            DynamicObjectCollection ents = empDy.getDynamicObjectCollection(entryName);
            for (DynamicObject ent : ents) {
                String oriVal = ent.getString(propertyName);
                String newVal = numberMap.get(oriVal);
                // Entries whose value is not being renamed are left unchanged and get no log row.
                // Their header is still saved with the rest.
                if (newVal == null) {
                    continue;
                }
                ent.set(propertyName, newVal);
                DynamicObject logDy = logHelper.generateEmptyDynamicObject();
                logDy.set("batchnum", param.get("batchnum"));
                logDy.set("mainop", MAINOP);
                logDy.set("childop", CHILDOP);
                logDy.set("entityNumber", entityNumber);
                logDy.set("field", propertyName);
                logDy.set("updatestatus", "S");
                logDy.set("logdatatype", "D");
                logDy.set("dataid", ent.get("id"));
                logDy.set("orivalue", oriVal);
                logDy.set("newvalue", newVal);
                logDys.add(logDy);
            }
        }
        empHelper.update(dataDys);
        logHelper.save(logDys.toArray(new DynamicObject[0]));
        Map<String, Object> resultMap = (Map<String, Object>) param.get(KEY_DEALINFO);
        // Counts headers, not changed entries: two applications holding three matched entries
        // record 2.
        resultMap.put(entityNumber + "#" + propertyName, dataDys.length);
        return dataDys;
    }

    /**
     * Description: 批量更新字段值
     *
     * @return 更新的数据
     */
    private DynamicObject[] dealModifyPersonNumberForEntityEqual(Map<String, Object> param, Set<String> oriNumbers, Map<String, String> numberMap, String entityNumber, String propertyName) {
        SWCDataServiceHelper logHelper = new SWCDataServiceHelper(ENTITY_DATAUPDATELOG);
        List<DynamicObject> logDys = new ArrayList<>(10);
        QFilter qFilter = new QFilter(propertyName, "in", oriNumbers);
        SWCDataServiceHelper empHelper = new SWCDataServiceHelper(entityNumber);
        DynamicObject[] dataDys = empHelper.query(propertyName, new QFilter[]{qFilter});
        for (DynamicObject empDy : dataDys) {
            String oriVal = empDy.getString(propertyName);
            // Every row returned matched the "in" filter on oriNumbers, so the lookup finds the
            // new number for each row.
            String newVal = numberMap.get(empDy.get(propertyName));
            // 设置新编号
            empDy.set(propertyName, newVal);
            DynamicObject logDy = logHelper.generateEmptyDynamicObject();
            logDy.set("batchnum", param.get("batchnum"));
            logDy.set("mainop", MAINOP);
            logDy.set("childop", CHILDOP);
            logDy.set("entityNumber", entityNumber);
            logDy.set("field", propertyName);
            logDy.set("updatestatus", "S");
            logDy.set("logdatatype", "D");
            logDy.set("dataid", empDy.get("id"));
            logDy.set("orivalue", oriVal);
            logDy.set("newvalue", newVal);
            logDys.add(logDy);
        }
        // The entity update and the log save both run inside the transaction opened by
        // dealModifyPersonNumberHCDM.
        empHelper.update(dataDys);
        logHelper.save(logDys.toArray(new DynamicObject[0]));
        Map<String, Object> resultMap = (Map<String, Object>) param.get(KEY_DEALINFO);
        resultMap.put(entityNumber + "#" + propertyName, dataDys.length);
        return dataDys;
    }

    /**
     * Description: 员工编号修改扩展点
     * [{oriNumber:"原编号",newNumber:"新编号"}]
     **/
    private void dealModifyPersonNumberExt(Map<String, Object> param) {

        // The default implementation has an empty body, so this step changes nothing unless the
        // proxy supplies a replacement for the named extension point.
        IHCDMPersonExtService hcdmPersonExtService = new HCDMPersonExtService();

        HRPluginProxy<IHCDMPersonExtService> hrPluginProxy = HRPlugInProxyFactory.create(hcdmPersonExtService, IHCDMPersonExtService.class,
                "kd.sdk.swc.hcdm.business.extpoint.person.IPersonExtService#modifyPersonNumber", null);
        hrPluginProxy.callReplaceIfPresent(
                service -> {
                    // 更新
                    service.modifyPersonNumber(param);
                    return null;
                }
        );
    }

}
