/*
 * Runs only for the deleteappl operation and checks that the salary application linked to each
 * record may be deleted. The application ids from all records are loaded in one query of
 * hcdm_singlecandsetsalappl that reads id, billstatus and billno, and the rows are indexed by id.
 * The entry rows of each record are then walked, and an error naming the row's candidate is added
 * when the application is missing or its billstatus is not A.
 */
package kd.swc.hcdm.opplugin.validator.activity;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.common.enums.HCDMErrInfoEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 描述：删除候选人定薪申请单校验器
 */
public class CandSetSalActDeleteValidator extends AbstractValidator {
    public CandSetSalActDeleteValidator() {
    }

    public void validate() {
        final String operateKey = this.getOperateKey();
        // With any other operation key, no record is checked.
        if ("deleteappl".equals(operateKey)) {
            ArrayList<ExtendedDataEntity> extendedDataEntities = Lists.newArrayList(this.getDataEntities());
            // When the same key appears twice, the merge function keeps the first id.
            Map<ExtendedDataEntity, Long> dataEntityAndCandSetSalApplIdMap = extendedDataEntities.stream().collect(Collectors.toMap((dataEntity) -> {
                return dataEntity;
            }, (dataEntity) -> {
                return dataEntity.getDataEntity().getLong("candsetsalapplid");
            }, (oldVal, newVal) -> {
                return oldVal;
            }));
            SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_singlecandsetsalappl");
            // All ids go into a single in-filter, so one query serves the whole batch.
            QFilter filter = new QFilter("id", "in", dataEntityAndCandSetSalApplIdMap.values());
            DynamicObjectCollection singleCandSetSalApplDys = helper.queryOriginalCollection("id,billstatus,billno", filter.toArray());
            Map<Long, DynamicObject> singleCandSetSalApplIdAndDyMap = (Map) singleCandSetSalApplDys.stream().collect(Collectors.toMap((singleCandSetSalApplDy) -> {
                return singleCandSetSalApplDy.getLong("id");
            }, (singleCandSetSalApplDy) -> {
                return singleCandSetSalApplDy;
            }, (oldVal, newVal) -> {
                return oldVal;
            }));

            for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
                DynamicObject dataEntity = extendedDataEntity.getDataEntity();
                String activityBaseNumber = dataEntity.getString("activitybase.number");
                DynamicObjectCollection entryEntity = dataEntity.getDynamicObjectCollection("entryentity");

                for (DynamicObject entry : entryEntity) {
                    // The id belongs to the record, not to the entry, so every row checks the same
                    // application and a failing application gives one error per candidate row; a
                    // record with no entry rows gets no error.
                    Long singleCandSetSalApplId = dataEntityAndCandSetSalApplIdMap.get(extendedDataEntity);
                    DynamicObject singleCandSetSalApplDy = singleCandSetSalApplIdAndDyMap.get(singleCandSetSalApplId);
                    String candidateName = entry.getString("candidate.name");
                    String candidateNumber = entry.getString("candidate.number");
                    if (singleCandSetSalApplDy == null) {
                        this.addErrorMessage(extendedDataEntity, HCDMErrInfoEnum.CANDIDATE_SET_SALARY_APPL_NOT_EXISTS.getMsg(new Object[]{candidateName, candidateNumber, activityBaseNumber}));
                    } else {
                        // Only bill status A allows deletion, and the error quotes the
                        // application's billno.
                        if (!"A".equals(singleCandSetSalApplDy.getString("billstatus"))) {
                            this.addErrorMessage(extendedDataEntity, HCDMErrInfoEnum.CANDIDATE_SET_SALARY_APPL_DEL_TIPS.getMsg(new Object[]{candidateName, candidateNumber, singleCandSetSalApplDy.getString("billno")}));
                        }
                    }
                }
            }
        }
    }
}
