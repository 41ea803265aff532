/*
 * Validates salary adjustment approval documents before they are saved. When the operation's
 * "formsave" variable is not set to "formsave", the base class's checkListData handles the whole
 * batch. Otherwise each document runs through a fixed chain of checks, and the person rows are
 * loaded once and shared by those checks. The two checks defined here gather their messages in a
 * list, remove duplicates, and add each remaining message as a fatal error on the document.
 */
package kd.swc.hcdm.opplugin.validator.salaryadjfile;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/**
 * 审批基本信息校验
 */
public class AdjApprovalSaveValidator extends DecAdjApprBaseValidator {

    @Override
    public void validate() {
        // A null or empty batch returns at once, so none of the checks run.
        ExtendedDataEntity[] dataEntities = getDataEntities();
        if (dataEntities == null || dataEntities.length < 1) {
            return;
        }
        // A null default means that a save with no "formsave" variable takes the list-data path.
        String formSaveFlag = getOption().getVariableValue("formsave", null);
        if (!"formsave".equals(formSaveFlag)) {
            checkListData();
            return;
        }
        for (ExtendedDataEntity dataEntity : dataEntities) {
            // The attribution type is read through the adjustment reason reference and passed to
            // the checks that depend on it.
            String attributionType = dataEntity.getDataEntity().getString("salaryadjrsn.attributiontype");
            validateDecAdjEntity(dataEntity, attributionType);
        }
    }

    private void validateDecAdjEntity(ExtendedDataEntity dataEntity, String attributionType) {

        // A true result from validateCountry ends validation for this document, so none of the
        // checks below run for it.
        if (validateCountry(dataEntity)) {
            return;
        }
        // The person rows are fetched once and reused by every later check, so the checks all see
        // the same snapshot.
        DynamicObject[] adjApprPersonData = getAdjApprPersonData(dataEntity.getDataEntity());
        // 校验单据是否不可提交
        checkCannotSubmit(dataEntity.getDataEntity());
        // 申请人员必录
        checkHasPerson(dataEntity, attributionType);
        // 人员存在有效的任职经历
        checkEmpposorgrelAvailable(dataEntity, adjApprPersonData);
        // 申请人员明细中相同类型的定调薪记录不重复
        checkRepeatDecAdj(dataEntity, adjApprPersonData);
        // 定调薪事项中相同项有且仅能存在一条启用的标准行项目
        checkStandardItemRepeat(dataEntity, adjApprPersonData);
        // 定调薪生效日期不能大于失效日期
        checkSalBsledDate(dataEntity, adjApprPersonData, attributionType);
        // 校验定调薪生效日期
        checkEffectiveDate(dataEntity, adjApprPersonData, attributionType);
        // 校验申请人员的汇率变更
        checkExRateChanged(dataEntity.getDataEntity(), attributionType, adjApprPersonData);
        // 校验定调薪候选人是否存在
        checkCandidateExists(dataEntity, attributionType, adjApprPersonData);
        // 申请人员明细中是否存在初始化任务
        checkInitExists(dataEntity, adjApprPersonData);
    }

    /**
     * 校验人员是否存在有效的任职经历
     */
    private void checkEmpposorgrelAvailable(ExtendedDataEntity dataEntity, DynamicObject[] adjApprPersonData) {
        List<String> errorMessageList = new ArrayList<>(adjApprPersonData.length);
        // Only positive file ids are collected, so person rows with no linked file are left out of
        // the lookup and never reported.
        List<Long> fileIds = Lists.newArrayListWithExpectedSize(adjApprPersonData.length);
        for (DynamicObject adjPersonDyObj : adjApprPersonData) {
            long fileId = adjPersonDyObj.getLong("adjfile.id");
            if (fileId > 0L) {
                fileIds.add(fileId);
            }
        }
        AdjFileApplicationService fileApplicationService =
                DomainFactory.getInstance(AdjFileApplicationService.class);
        // A single batch call returns, for each file id, whether its linked position relation is
        // still available.
        Map<Long, Boolean> checkResult = fileApplicationService.checkEmpposorgrelAvailable(fileIds);
        String messageTpl = ResManager.loadKDString("工号（%1$s）：档案关联任职已废弃，请调整档案基本信息。",
                "DecAdjApprBaseValidator_16", "swc-hcdm-opplugin", new Object[0]);
        for (DynamicObject adjPersonDyObj : adjApprPersonData) {
            String number = adjPersonDyObj.getString("number");
            long fileId = adjPersonDyObj.getLong("adjfile.id");
            // An id that is missing from the result map counts as unavailable because of the FALSE
            // default, so it is reported as well.
            if ((fileId > 0L) && (!checkResult.getOrDefault(fileId, Boolean.FALSE))) {
                errorMessageList.add(String.format(Locale.ROOT, messageTpl, number));
            }
        }
        // Two person rows with the same work number and a bad file produce identical text, and
        // that message is added only once.
        errorMessageList = errorMessageList.stream().distinct().collect(Collectors.toList());
        errorMessageList.forEach(errorMsg -> addFatalErrorMessage(dataEntity, errorMsg));
    }

    /**
     * Reports each entry whose salary end date falls strictly before its start date. If either
     * date is empty the entry is skipped, and an end equal to the start passes.
     */
    private void checkSalBsledDate(ExtendedDataEntity dataEntity, DynamicObject[] adjApprPersonData,
                                   String attributionType) {
        List<String> errorMessageList = new ArrayList<>(adjApprPersonData.length);
        for (DynamicObject adjPersonDyObj : adjApprPersonData) {
            String number = adjPersonDyObj.getString("number");
            DynamicObjectCollection adjApprPersonEntryDyObjs = adjPersonDyObj.getDynamicObjectCollection("entryentity");
            for (DynamicObject adjApprPersonEntryDyObj : adjApprPersonEntryDyObjs) {
                Date entBsed = adjApprPersonEntryDyObj.getDate("salbsed");
                Date entBsled = adjApprPersonEntryDyObj.getDate("salbsled");
                // compareTo below zero means the end date is earlier, for example an end one day
                // before the start.
                if (entBsed != null && entBsled != null && entBsled.compareTo(entBsed) < 0) {
                    String formatEntBsed = SWCDateTimeUtils.format(entBsed, "yyyy-MM-dd");
                    String formatEntBsled = SWCDateTimeUtils.format(entBsled, "yyyy-MM-dd");
                    errorMessageList.add(
                            String.format(Locale.ROOT,
                                    ResManager.loadKDString("工号（%1$s）：定调薪生效日期（%2$s）不能大于失效日期（%3$s）。",
                                            "DecAdjApprBaseValidator_15", "swc-hcdm-opplugin",
                                            new Object[0]),
                                    number, formatEntBsed, formatEntBsled));
                }
            }
        }
        // Repeated entries for the same person and the same date pair collapse into one message.
        errorMessageList = errorMessageList.stream().distinct().collect(Collectors.toList());
        errorMessageList.forEach(errorMsg -> addFatalErrorMessage(dataEntity, errorMsg));
    }
}
