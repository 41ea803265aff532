/*
 * Applies to adjustment approval bills. On submit and on submit-and-effect, it rejects a bill
 * whose name is already used by another stored bill. It runs one query per entity. A stored bill
 * counts as a conflict only when its id differs from the entity's own primary key, so resubmitting
 * a bill does not clash with itself.
 */
package kd.swc.hcdm.opplugin.validator.salaryadjfile;

import java.util.Locale;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

/**
 * 定调薪申请单-通用校验器
 */
public class DecAdjCommonValidator extends SWCDataBaseValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (dataEntities == null || dataEntities.length < 1) {
            return;
        }

        // 获取操作标识
        String operateKey = this.getOperateKey();
        // Any other operation key leaves the method without queries.
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjapprbill");
        // 提交、提交并生效时校验单据名称不能重复
        if ("submit".equals(operateKey)
                || "donothing_submiteffect".equals(operateKey)) {
            for (ExtendedDataEntity dataEntity : dataEntities) {
                // 单据名称
                String billName = dataEntity.getDataEntity().getString("billname");
                // A null name is still used as the filter value; its error gets its own message
                // below.
                QFilter qFilter = new QFilter("billname", "=", billName);
                DynamicObject[] adjApprBillArray = serviceHelper.query(new QFilter[]{qFilter});
                boolean flag = false;
                if (adjApprBillArray.length > 0) {
                    for (DynamicObject adjApprBillDyObj : adjApprBillArray) {
                        // For example, with entity key 5 and stored bills 5 and 7, bill 7 sets the
                        // flag, while bill 5 alone would not.
                        if (adjApprBillDyObj.getLong("id") != (Long)dataEntity.getBillPkId()) {
                            flag = true;
                        }
                    }
                }
                if (flag) {
                    String billNoRepeat = ResManager.loadKDString("“单据名称” 值 “%1$s” 已存在，请输入其他值。",
                            "DecAdjCommonValidator_1", "swc-hcdm-opplugin");
                    if (Objects.isNull(billName)) {
                        billName = ResManager.loadKDString("“单据名称” 空值已存在，请输入其他值。",
                                "DecAdjCommonValidator_2", "swc-hcdm-opplugin");
                        this.addErrorMessage(dataEntity, billName);
                    } else {
                        this.addErrorMessage(dataEntity, String.format(Locale.ROOT, billNoRepeat, billName));
                    }

                }
            }
        }
    }
}
