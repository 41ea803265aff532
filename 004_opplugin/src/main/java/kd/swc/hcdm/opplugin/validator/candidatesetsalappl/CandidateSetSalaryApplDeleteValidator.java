/*
 * Blocks deletion of candidate salary applications whose bill status is not "A", reporting one
 * error per candidate person row with the candidate's name and number. Other operation keys pass
 * unchecked.
 */
package kd.swc.hcdm.opplugin.validator.candidatesetsalappl;

import com.google.common.collect.Lists;

import java.util.ArrayList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.swc.hcdm.common.enums.HCDMErrInfoEnum;

public class CandidateSetSalaryApplDeleteValidator extends AbstractValidator {
    @Override
    public void validate() {
        String operateKey = getOperateKey();
        if ("delete".equals(operateKey)) {
            // 非暂存状态的单据按人员逐条报错
            ArrayList<ExtendedDataEntity> extendedDataEntities = Lists.newArrayList(this.getDataEntities());
            for (ExtendedDataEntity dataEntity : extendedDataEntities) {
                DynamicObject billDataDy = dataEntity.getDataEntity();
                // Bills in status "A" may be deleted; for the others, a bill with three person
                // rows gets three messages, and one with no person rows gets none.
                if (!"A".equals(billDataDy.getString("billstatus"))) {
                    DynamicObjectCollection candSetSalPersonCollDys = billDataDy.getDynamicObjectCollection("candsetsalperson");
                    for (DynamicObject candSetSalPersonCollDy : candSetSalPersonCollDys) {
                        addErrorMessage(dataEntity, HCDMErrInfoEnum.CANDIDATE_SET_SALARY_APPL_DEL_IN_LIST.getMsg(candSetSalPersonCollDy.getString("candidate.name"),
                                candSetSalPersonCollDy.getString("candidate.number")));
                    }
                }
            }
        }
    }
}
