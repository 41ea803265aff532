// Stand-in for the platform class kd.hr.impt.common.plugin.BeforeCallOperationEventArgs: only the members this project calls.
package kd.hr.impt.common.plugin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.hr.impt.common.dto.ImportBillData;

public class BeforeCallOperationEventArgs {
    private final ConcurrentHashMap<String, Object> customParams;
    private final List<ImportBillData> importBillDatas;
    private final Object[] dynamicObjects;
    private Map<String, String> submitOPs;

    public BeforeCallOperationEventArgs(ConcurrentHashMap<String, Object> customParams,
            List<ImportBillData> importBillDatas, Object[] dynamicObjects) {
        this.customParams = customParams;
        this.importBillDatas = importBillDatas;
        this.dynamicObjects = dynamicObjects;
    }

    public ConcurrentHashMap<String, Object> getCustomParams() {
        return customParams;
    }

    public List<ImportBillData> getImportBillDatas() {
        return importBillDatas;
    }

    public Object[] getDynamicObjects() {
        return dynamicObjects;
    }

    public Map<String, String> getSubmitOPs() {
        return submitOPs;
    }

    public void setSubmitOPs(Map<String, String> submitOPs) {
        this.submitOPs = submitOPs;
    }
}
