/*
 * Checks salary adjustment application bills before the operation runs. Nothing is checked when
 * the option variable formsave equals "formsave". Bills are split by the attribution type of their
 * adjustment reason. Both the decision type and the adjustment type get the draft check and the
 * empty-bill check, and only the adjustment type also gets the submit-button check in
 * validateAdjEntity. Bills whose reason has neither type pass unchecked, and the draft and empty
 * checks skip the delete operation.
 */
package kd.swc.hcdm.opplugin.validator.salaryadjfile;

import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ErrorLevel;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.swc.hcdm.business.adjapprbill.enums.SubmitType;
import kd.swc.hcdm.common.utils.HCDMCollectionUtil;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 调薪申请单保存校验
 */
public class AdjApprSaveValidator extends SWCDataBaseValidator {
    private static final String NOT_CHOOSE_ADJSCM = "0";
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (dataEntities == null || dataEntities.length < 1) {
            return;
        }
        // The variable is read with null as its default, so callers that never set it are
        // validated normally.
        String formSaveFlag = getOption().getVariableValue("formsave", null);

        if("formsave".equals(formSaveFlag)) {
            return;
        }

        // The type decides which scheme kind the person check names in its message.
        List<ExtendedDataEntity> decDataEntities = Arrays.stream(dataEntities).filter(item -> AdjAttributionType.DECATTRTYPE.getCode().equals(item.getDataEntity()
                .getString("salaryadjrsn.attributiontype"))).collect(Collectors.toList());
        List<ExtendedDataEntity> adjDataEntities = Arrays.stream(dataEntities).filter(item -> AdjAttributionType.ADJATTRTYPE.getCode().equals(item.getDataEntity()
                .getString("salaryadjrsn.attributiontype"))).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(decDataEntities)) {
            checkBillStatus(decDataEntities);
            checkHasPerson(decDataEntities,AdjAttributionType.DECATTRTYPE);
        }
        if (CollectionUtils.isNotEmpty(adjDataEntities)) {
            checkBillStatus(adjDataEntities);
            checkHasPerson(adjDataEntities,AdjAttributionType.ADJATTRTYPE);
            validateAdjEntity(adjDataEntities.toArray(new ExtendedDataEntity[0]));
        }
    }

    /**
     * 调薪申请单提交方式校验
     * 1)未选择定调薪方案，则按审批流触发审批，需点击提交按钮
     * 2)定调薪方案中申请审批配置为启用审批流，则需点击提交按钮触发审批流，点击提交并生效时提示
     * 3)未启用审批流，需点击提交并生效按钮；点击提交时提示
     */
    private void validateAdjEntity(ExtendedDataEntity[] dataEntities) {
        // Bills are grouped first, so each operation key only looks at the groups it rejects.
        Map<String, List<ExtendedDataEntity>> submitTypeDataEntityMaps = Maps.newHashMapWithExpectedSize(3);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            groupExtendedDataEntityBySubmitType(submitTypeDataEntityMaps, dataEntity);
        }
        // On submit, bills whose scheme has no approval workflow are rejected, because they must
        // use submit-and-effect.
        if (StringUtils.equals(this.getOperateKey(), "submit")) {
            List<ExtendedDataEntity> submitEffectDys = submitTypeDataEntityMaps.get(SubmitType.SUBMIT_EFFECT.getCode());
            if (!CollectionUtils.isEmpty(submitEffectDys)) {
                for (ExtendedDataEntity dataEntity : submitEffectDys) {
                    String needSubmitEffectMessage = ResManager.loadKDString("定调薪方案中申请单审批配置未启用审批流，则需点击提交并生效按钮进行审批。"
                            , "AdjApprSaveValidator_1", "swc-hcdm-opplugin");
                    this.addMessage(dataEntity, needSubmitEffectMessage, ErrorLevel.Error);
                }
            }
        }
        // On the submit-and-effect operation, bills whose scheme uses an approval workflow are
        // rejected, and so are bills with no scheme at all, since both must go through submit. Any
        // other operation key adds no message here.
        if (StringUtils.equals(this.getOperateKey(), "donothing_submiteffect")) {
            List<ExtendedDataEntity> needSubmitDys = submitTypeDataEntityMaps.get(SubmitType.SUBMIT.getCode());
            if (!CollectionUtils.isEmpty(needSubmitDys)) {
                for (ExtendedDataEntity dataEntity : needSubmitDys) {
                    String needSubmitMessage = ResManager.loadKDString("定调薪方案中申请单审批配置为启用审批流，则需点击提交按钮触发审批流。"
                            , "AdjApprSaveValidator_2", "swc-hcdm-opplugin");
                    this.addMessage(dataEntity, needSubmitMessage, ErrorLevel.Error);
                }
            }
            List<ExtendedDataEntity> submitDys = submitTypeDataEntityMaps.get(NOT_CHOOSE_ADJSCM);
            if (!CollectionUtils.isEmpty(submitDys)) {
                for (ExtendedDataEntity dataEntity : submitDys) {
                    String needSubmitMessage = ResManager.loadKDString("未选择定调薪方案，则按审批流触发审批，需点击提交按钮。"
                            , "AdjApprSaveValidator_3", "swc-hcdm-opplugin");
                    this.addMessage(dataEntity, needSubmitMessage, ErrorLevel.Error);
                }
            }
        }
    }
    /**
     * Sorts one bill into a group. A bill without salaryadjscm goes under NOT_CHOOSE_ADJSCM, a
     * scheme with isapprwf true goes under the SUBMIT code, and any other scheme goes under the
     * SUBMIT_EFFECT code. Example: a bill whose scheme has isapprwf false lands in the
     * SUBMIT_EFFECT group and is rejected on submit.
     */
    private void groupExtendedDataEntityBySubmitType(Map<String, List<ExtendedDataEntity>> submitTypeDataEntityMaps
            , ExtendedDataEntity dataEntity) {
        DynamicObject adjScmDyObj = dataEntity.getDataEntity().getDynamicObject("salaryadjscm");
        if (null == adjScmDyObj) {
            HCDMCollectionUtil.putListIntoMap(submitTypeDataEntityMaps, NOT_CHOOSE_ADJSCM, dataEntity);
        } else if (adjScmDyObj.getBoolean("isapprwf")) {
            HCDMCollectionUtil.putListIntoMap(submitTypeDataEntityMaps, SubmitType.SUBMIT.getCode(),dataEntity);
        } else {
            HCDMCollectionUtil.putListIntoMap(submitTypeDataEntityMaps, SubmitType.SUBMIT_EFFECT.getCode(),dataEntity);
        }
    }

    /**
     * 校验单据中是否有人员：总人数为0时提示【单据名称】中无{定调薪方案/调薪方案}人员，删除操作除外。
     * @param decDataEntities 待校验的单据
     * @param adjAttributionType 方案归属类型
     */
    private void checkHasPerson(List<ExtendedDataEntity> decDataEntities, AdjAttributionType adjAttributionType) {
        String operateKey = this.getOperateKey();
        for (ExtendedDataEntity extendedDataEntity : decDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            // Only a count of exactly zero counts as empty, and the message names both the bill
            // and the scheme kind passed in.
            int totalPerson = extendedDataEntity.getDataEntity().getInt("totalperson");
            if (totalPerson == 0 && !"delete".equals(operateKey)) {
                String noPersonMessage  = ResManager.loadKDString("【{0}】中无{1}人员。"
                        , "AdjApprSaveValidator_4", "swc-hcdm-opplugin");
                // A blank billname falls back to a generic bill-name label, so the message still
                // has something to show.
                String billName = StringUtils.isEmpty(dataEntity.getString("billname")) ? ResManager.loadKDString("单据名称"
                        , "AdjApprSaveValidator_6", "swc-hcdm-opplugin") : dataEntity.getString("billname");
                String format = MessageFormat.format(noPersonMessage, billName, adjAttributionType.getDisplayName());
                addFatalErrorMessage(extendedDataEntity, format);
            }
        }
    }

    /**
     * A draft bill blocks every operation except delete, and the message inserts the name of the
     * current operation.
     */
    private void checkBillStatus(List<ExtendedDataEntity> decDataEntities) {
        String operationName = getOperationName();
        String operateKey = getOperateKey();
        for (ExtendedDataEntity extendedDataEntity : decDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            boolean isDraft = dataEntity.getBoolean("isdraft");
            if (isDraft && !"delete".equals(operateKey)) {
                // Locale.ROOT keeps the %1$s formatting independent of the server locale.
                String errorMessage = String.format(Locale.ROOT,
                        ResManager.loadKDString("草稿状态不允许%1$s。",
                                "AdjApprSaveValidator_5", "swc-hcdm-opplugin"), operationName);
                addFatalErrorMessage(extendedDataEntity, errorMessage);
            }
        }
    }
}
