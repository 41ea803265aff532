/*
 * Applies common checks to salary adjustment files. A first pass gathers person ids and position
 * relation ids for two batch lookups through SalaryAdjFileServiceHelper.getAbandonIds. A second
 * pass checks each file for an abandoned person, an abandoned position relation, and an effective
 * date earlier than the salary structure's first effective date. The abandoned-person case is
 * added as a plain error, and the other two are added as fatal errors.
 */
package kd.swc.hcdm.opplugin.validator.salaryadjfile;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.swc.hcdm.business.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/**
 * 档案通用校验,各种情况下的校验
 */
public class AdjFileCommonValidator extends AbstractValidator {

    @Override
    public boolean isAddBillNoForContent() {
        String operationKey = this.getOperateKey();
        // The bill number is added to messages for every operation except "save" and
        // "saveafteraudit".
        if (!"save".equals(operationKey) && !"saveafteraudit".equals(operationKey)) {
            return true;
        }
        return false;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();

        // 校验人员档案是否已经被废弃
        ArrayList<Long> personIdList = new ArrayList<>();
        // The set keeps each position relation id once even when several files share it.
        Set<Long> empposgrelIds = new HashSet<>(16);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            personIdList.add(dataEntity.getDataEntity().getLong("person.id"));
            empposgrelIds.add(dataEntity.getDataEntity().getLong("empposorgrel.id"));
        }
        Set<Long> abandonPersonIds = SalaryAdjFileServiceHelper.getAbandonIds("hrpi_person", personIdList);
        // Placeholders {0} to {3} take the file number, person name, person number and operation
        // name, in that order.
        String msg = ResManager.loadKDString("档案编号（{0}）: {1}（{2}）的入职已被撤销，不允许{3}档案。",
                "AdjFileCommonValidator_0", "swc-hcdm-opplugin", new Object[]{});
        String opName = getOperationName();

        Set<Long> abandonEmpposgrelIds = SalaryAdjFileServiceHelper.getAbandonIds("hrpi_empposorgrel", empposgrelIds);
        String errorMsg = ResManager.loadKDString("档案关联岗位的人员任职已废弃，请调整。", "AdjFileCommonValidator_1",
                "swc-hcdm-opplugin", new Object[]{});

        // 生效日期早于薪酬体系的最早生效日期时，校验不通过。
        String firstBsedMsg = ResManager.loadKDString("生效日期需晚于薪酬体系的最早生效日期（{0}），请调整。",
                "AdjFileCommonValidator_2", "swc-hcdm-opplugin", new Object[]{});

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject fileDy = dataEntity.getDataEntity();
            Long personId = fileDy.getLong("person.id");
            Long empposgrelId = fileDy.getLong("empposorgrel.id");
            // 入职已撤销的人员不允许进入薪酬定调薪档案
            if (abandonPersonIds.contains(personId)) {
                // This is the only case raised with addErrorMessage rather than
                // addFatalErrorMessage.
                this.addErrorMessage(dataEntity,
                        MessageFormat.format(msg, fileDy.getString("number"), fileDy.getString("person.name"),
                                fileDy.getString("person.number"), opName));
            }
            // 档案关联的任职记录被废弃
            if (abandonEmpposgrelIds.contains(empposgrelId)) {
                this.addFatalErrorMessage(dataEntity, errorMsg);
            }

            Date fileBsed = fileDy.getDate("bsed");
            Date scmFirstBsed = fileDy.getDate("stdscm.firstbsed");
            // The date check runs only when both dates are present, and it reports the structure's
            // first effective date as yyyy-MM-dd.
            if (fileBsed != null && scmFirstBsed != null && SWCDateTimeUtils.dayBefore(fileBsed, scmFirstBsed)) {
                this.addFatalErrorMessage(dataEntity,
                        MessageFormat.format(firstBsedMsg, SWCDateTimeUtils.format(scmFirstBsed, "yyyy-MM-dd")));
            }
        }
    }
}
