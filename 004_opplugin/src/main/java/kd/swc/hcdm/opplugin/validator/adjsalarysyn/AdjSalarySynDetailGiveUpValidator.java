/*
 * Rejects the give-up-sync operation on sync detail rows whose status is not the failed code, and
 * moves each failed row to the abandoned code in place. Row numbers for the messages come from a
 * JSON map of record id to row index, passed in the option variable pkIdRowIndexString, so the
 * caller must supply that variable.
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

public class AdjSalarySynDetailGiveUpValidator extends SWCDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (dataEntities == null || dataEntities.length < 1) {
            return;
        }

        String message = ResManager.loadKDString("第{0}行{1}（{2}）：只有状态为“失败”的数据才可放弃同步。",
                "AdjSalarySynDetailGiveUpValidator_0", "swc-hcdm-opplugin", new Object[0]);
        String detailRowIndexString = this.getOption().getVariables().get("pkIdRowIndexString");
        // Keys are record ids as strings, so the lookup below converts the long id with
        // String.valueOf; a stored index of 0 is reported as row 1.
        Map<String, Integer> detailRowIndexMap = SalaryStandardSerializationUtils.fromJsonString(detailRowIndexString, Map.class);

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();

            String status = dynamicObject.getString("status");
            if (!SynStatusEnum.FAILED.getCode()
                    .equals(status)) {
                String personName = dynamicObject.getString("person.name");
                String personNumber = dynamicObject.getString("employee.empnumber");

                Long pkId = dynamicObject.getLong("id");
                Integer integer = detailRowIndexMap.get(String.valueOf(pkId));

                String msg = MessageFormat.format(message, integer + 1, personName, personNumber);

                addMessage(dataEntity, msg, ErrorLevel.FatalError);
                continue;
            }

            // Only rows that passed the status check reach here, and the new status is set on the
            // same entity object the operation works on.
            dynamicObject.set("status", SynStatusEnum.ABANDON.getCode());
        }
    }
}
