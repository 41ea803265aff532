/*
 * Lets a salary file be deleted only while its status is "A". Any other status gets a fatal error
 * naming the file number. When just one file is being deleted, the message leaves out the number.
 */
package kd.swc.hcdm.opplugin.validator.salaryadjfile;

import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

public class AdjFileDeleteValidator extends SWCDataBaseValidator {

    @Override
    public boolean isAddBillNoForContent() {
        // Since the bill number is not added to messages, the multi-file message puts the file
        // number into its own text.
        return false;
    }

    @Override
    public void validate() {

        ExtendedDataEntity[] dataEntities = getDataEntities();

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject data = dataEntity.getDataEntity();
            String status = data.getString("status");
            String number = data.getString("number");
            if (!status.equals("A")) {
                String msg = ResManager.loadKDString("档案编号(%s) ：只能删除暂存的数据。", "AdjFileDeleteValidator_0", "swc-hcdm-opplugin",
                        new Object[]{});
                msg = String.format(Locale.ROOT, msg, number);
                // When there is a single file, the shorter message without a number replaces the
                // formatted one.
                if (dataEntities.length == 1) {
                    msg = ResManager.loadKDString("只能删除暂存的数据。", "AdjFileDeleteValidator_1", "swc-hcdm-opplugin",
                            new Object[]{});
                }
                this.addFatalErrorMessage(dataEntity, msg);
            }
        }
    }
}
