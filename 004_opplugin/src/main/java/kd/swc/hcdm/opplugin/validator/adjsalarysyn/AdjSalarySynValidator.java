/*
 * Guards re-pushing a sync batch to payroll. For the donothing_syndata operation, a batch is
 * blocked while its sync status is "0", or when the status is "1" with no failures; all other
 * batches pass. Other operation keys are not checked.
 */
package kd.swc.hcdm.opplugin.validator.adjsalarysyn;

import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ErrorLevel;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

import org.apache.commons.lang3.StringUtils;

public class AdjSalarySynValidator extends SWCDataBaseValidator {
    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (dataEntities == null || dataEntities.length < 1) {
            return;
        }
        String operateKey = this.getOperateKey();
        if (StringUtils.equals(operateKey, "donothing_syndata")) {
            checkStatus(dataEntities);
        }
    }

    /**
     * Blocked batches get a fatal message with their batch number; batches that pass are collected
     * by id in the returned map.
     */
    private Map<Long, ExtendedDataEntity> checkStatus(ExtendedDataEntity[] dataEntities) {
        String message = ResManager.loadKDString("{0}: 只有同步状态为“同步完成”且详情页内存在同步失败的数据才允许再次推送算薪！", "AdjSalarySynValidator_0",
                "swc-hcdm-opplugin", new Object[0]);

        Map<Long, ExtendedDataEntity> dataMap = Maps.newHashMapWithExpectedSize(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            // 禁用情况1：正在同步中
            String synStatus = dynamicObject.getString("synstatus");
            boolean syncIng = SWCStringUtils.equals(synStatus, "0");

            // 禁用情况2：同步完成并且失败数为0
            int failNum = dynamicObject.getInt("failnum");
            // For example, status "1" with failnum 3 passes, while status "1" with failnum 0 is
            // blocked; a negative count is treated like 0.
            boolean allSuccess = SWCStringUtils.equals(synStatus, "1") && failNum <= 0;

            if (syncIng || allSuccess) {
                String msg = MessageFormat.format(message, dynamicObject.getString("batchnumber"));
                addMessage(dataEntity, msg, ErrorLevel.FatalError);
                continue;
            }
            dataMap.put(dataEntity.getDataEntity().getLong("id"), dataEntity);
        }
        return dataMap;
    }
}
