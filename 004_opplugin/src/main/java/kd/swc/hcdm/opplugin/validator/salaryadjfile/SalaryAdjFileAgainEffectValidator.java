/*
 * Checks that expired adjustment files may be made effective again. Each file's status must be
 * "D". The new effective date, read from the option variable var_bsed, must not fall before the
 * bsed of the latest disable record with the same boid. The date is parsed once for the whole
 * batch, and a parse failure aborts the batch with a business exception.
 */
package kd.swc.hcdm.opplugin.validator.salaryadjfile;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

/**
 * 定调薪档案再次生效校验器
 */
public class SalaryAdjFileAgainEffectValidator extends SWCDataBaseValidator {
    /**
     * Used only to log the parse failure before rethrowing.
     */
    private static Log logger = LogFactory.getLog(SalaryAdjFileAgainEffectValidator.class);
    private AdjFileApplicationService adjFileApplicationService = DomainFactory.getInstance(AdjFileApplicationService.class);

    /**
     * The file number is already in formatStr, so the bill number is not prepended.
     */
    public boolean isAddBillNoForContent() {
        return false;
    }

    @Override
    public void validate() {

        String formatStr = ResManager.loadKDString("档案编号(%1$s)：%2$s", "SalaryAdjFileUnableValidator_10", "swc-hcdm-opplugin");
        String statusErrorMsg = ResManager.loadKDString("只有已失效的数据才允许生效！", "SalaryAdjFileAgainEffectValidator_0", "swc-hcdm-opplugin");

        String dateErrorMsg = ResManager.loadKDString("档案编号（%1$s）：生效日期需晚于或等于失效日期（%2$s）。", "SalaryAdjFileAgainEffectValidator_2", "swc-hcdm-opplugin");

        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // 取boid
        List<Long> boIdSet = Arrays.stream(dataEntities).map(entity -> entity.getDataEntity().getLong("boid")).filter(aLong -> aLong > 0).collect(Collectors.toList());


        // 获取各档案的最大失效记录
        Map<Long, DynamicObject> maxDisableDyMap = adjFileApplicationService.getMaxDisableDate("hcdm_adjfileinfo", boIdSet);

        Map<String, String> variables = getOption().getVariables();
        String bsedValue = variables.get("var_bsed");
        try {
            // A missing variable gives null, which fails the date check for every expired file
            // that has a disable record.
            Date newBsed = SWCStringUtils.isEmpty(bsedValue) ? null : SWCDateTimeUtils.parseDate(bsedValue);
            for (ExtendedDataEntity dataEntity: dataEntities) {
                DynamicObject dy = dataEntity.getDataEntity();
                // 获取档案编号
                String number = dy.getString("number");


                String status = dy.getString("status");
                // 只有已失效的数据才允许再次生效
                if (!SWCStringUtils.equals(status, "D")) {
                    // Files in any status other than "D" get only this message; the date check
                    // runs only in the else branch.
                    this.addFatalErrorMessage(dataEntity, String.format(formatStr, number, statusErrorMsg));
                }
                else {
                    // 校验新生效日期不早于原记录的失效日期
                    long boId = dy.getLong("boid");
                    DynamicObject maxDisableDy = maxDisableDyMap.get(boId);
                    if (maxDisableDy != null) {
                        Date disableDate = maxDisableDy.getDate("bsed");
                        // Strict before lets an equal date pass. For example, if the disable bsed
                        // is day 10, then day 10 passes and day 9 fails.
                        if (newBsed == null || newBsed.before(disableDate)) {
                            this.addFatalErrorMessage(dataEntity, String.format(dateErrorMsg, number, SWCDateTimeUtils.formatDate(disableDate)));
                        }
                    }
                }
            }
        }
        catch (ParseException e) {
            logger.error(e);
            // The ParseException becomes a KDBizException with an empty error code and the parse
            // message.
            throw new KDBizException(e, new ErrorCode("", e.getMessage()));
        }
    }
}
