/*
 * Checks the push-to-payroll operation on sync detail rows. Only rows whose status is the failed
 * or to-sync code may be pushed, and every other row gets a fatal message naming its row, person
 * name and employee number. Other operation keys pass without checks. As with give-up, row numbers
 * come from the pkIdRowIndexString option variable, a JSON map of record id to row index.
 */
package kd.swc.hcdm.opplugin.validator.adjsalarysyn;

import java.text.MessageFormat;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ErrorLevel;
import kd.swc.hcdm.business.SalaryStandardSerializationUtils;
import kd.swc.hcdm.business.adjapprbill.enums.SynStatusEnum;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

import org.apache.commons.lang3.StringUtils;

public class AdjSalarySynDetailValidator extends SWCDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (dataEntities == null || dataEntities.length < 1) {
            return;
        }

        String operateKey = this.getOperateKey();
        // The option variable and message are read only inside this branch, so other operations
        // never need pkIdRowIndexString.
        if (StringUtils.equals(operateKey, "donothing_syndata")) {
            // 推送算薪
            String detailRowIndexString = this.getOption().getVariables().get("pkIdRowIndexString");
            Map<String, Integer> detailRowIndexMap = SalaryStandardSerializationUtils.fromJsonString(detailRowIndexString, Map.class);
            String message = ResManager.loadKDString("第{0}行{1}（{2}）：只有状态为“同步失败”或者“未同步”的数据才可进行推送算薪。",
                    "AdjSalarySynDetailValidator_1", "swc-hcdm-opplugin", new Object[0]);
            for (ExtendedDataEntity dataEntity : dataEntities) {
                DynamicObject dynamicObject = dataEntity.getDataEntity();

                // 状态有效性校验
                String status = dynamicObject.getString("status");
                // For example, a row in failed status passes, and so does one not yet synced; any
                // other code, such as abandoned, is rejected.
                boolean detailStatus = SynStatusEnum.FAILED.getCode()
                        .equals(status)
                        || SynStatusEnum.TO_SYNC.getCode()
                        .equals(status);

                if (!detailStatus) {
                    String personName = dynamicObject.getString("person.name");
                    String personNumber = dynamicObject.getString("employee.empnumber");

                    Long pkId = dynamicObject.getLong("id");
                    Integer integer = detailRowIndexMap.get(String.valueOf(pkId));
                    // The map index is shown plus one, so an index of 4 appears as row 5.
                    String msg = MessageFormat.format(message, integer + 1, personName, personNumber);

                    addMessage(dataEntity, msg, ErrorLevel.FatalError);
                    continue;
                }
            }
        }
    }
}
