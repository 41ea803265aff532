/*
 * Checks, before a candidate salary application is created, that each record's activity allows it.
 * Application ids from all records are gathered into a set and resolved in one call to
 * CandidateSetSalApplyHelper. Each record then goes through three checks in order and stops at its
 * first fatal error: an existing application whose bill status is neither F nor E while the
 * activity status is 10, then an activity status of 20, 30 or 40, then iscandsetsal being false.
 */
package kd.swc.hcdm.opplugin.validator.activity;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.swc.hcdm.business.candidatesetsalaryappl.CandidateSetSalApplyHelper;

/**
 * 描述：创建候选人定薪申请单
 */
public class CandidateActValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();
        // Because this is a set, records that share an application id need only one lookup.
        Set<Long> candSetSalApplIds = Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity).map(dy -> dy.getLong("candsetsalapplid")).collect(Collectors.toSet());
        Map<Long, DynamicObject> candSetSalApplDyMap = CandidateSetSalApplyHelper.getCandSetSalApplDysById(candSetSalApplIds);

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            long candSetSalApplId = dynamicObject.getLong("candsetsalapplid");
            String activityStatus = dynamicObject.getString("activitybase.activitystatus");

            // 找到对应的候选人定薪申请单
            DynamicObject candSetSalApplDy = candSetSalApplDyMap.get(candSetSalApplId);
            // A record moves on to the status checks when no application is found, when its bill
            // status is F or E, or when the activity status is not 10.
            if (Objects.nonNull(candSetSalApplDy)) {
                String billStatus = candSetSalApplDy.getString("billstatus");
                // For example, bill status B with activity status 10 is rejected here, while bill
                // status F with activity status 10 passes to the later checks.
                if (!"F".equals(billStatus) && !"E".equals(billStatus) && "10".equals(activityStatus)) {
                    String msg = ResManager.loadKDString("{0}：已存在定薪申请单，无法再次创建候选人定薪申请单。", "CandidateActValidator_5",
                            "swc-hcdm-opplugin", new Object[]{dynamicObject.getString("activitybase.number")});
                    addFatalErrorMessage(dataEntity, msg);
                    continue;
                }
            }

            // The outer test limits the switch to the three listed values, so the default branch
            // is never taken and msg is never null when it is added.
            if ("20".equals(activityStatus) || "30".equals(activityStatus) || "40".equals(activityStatus)) {
                String msg = null;
                switch (activityStatus) {
                    case "20":
                        msg = ResManager.loadKDString("{0}：候选人定薪协作待结束，无法创建候选人定薪申请单。", "CandidateActValidator_1",
                                "swc-hcdm-opplugin", new Object[]{dynamicObject.getString("activitybase.number")});
                        break;
                    case "30":
                        msg = ResManager.loadKDString("{0}：候选人定薪协作已结束，无法创建候选人定薪申请单。", "CandidateActValidator_2",
                                "swc-hcdm-opplugin", new Object[]{dynamicObject.getString("activitybase.number")});
                        break;
                    case "40":
                        msg = ResManager.loadKDString("{0}：候选人定薪协作已经作废，无法创建候选人定薪申请单。", "CandidateActValidator_3",
                                "swc-hcdm-opplugin", new Object[]{dynamicObject.getString("activitybase.number")});
                        break;

                    default:
                        break;
                }
                // The continue skips the iscandsetsal check, so a record gets at most one status
                // message.
                addFatalErrorMessage(dataEntity, msg);
                continue;
            }
            boolean iscandsetsal = dynamicObject.getBoolean("iscandsetsal");
            // Only records that passed the application check and whose status is none of 20, 30 or
            // 40 reach this check, and its error does not stop the loop for later records.
            if (!iscandsetsal) {
                String msg = ResManager.loadKDString("{0}：只有是候选人定薪协作活动才能创建候选人定薪申请单。",
                        "CandidateActValidator_4", "swc-hcdm-opplugin", new Object[]{dynamicObject.getString("activitybase.number")});
                addFatalErrorMessage(dataEntity, msg);
            }
        }
    }
}
