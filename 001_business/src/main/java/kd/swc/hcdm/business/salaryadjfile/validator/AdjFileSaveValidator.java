/*
 * Runs the basic save checks on a salary adjustment file. A person must be set, the start date
 * must come before the end date, and no other file may share the four key fields that
 * SalaryAdjFileServiceHelper.isExistAdjFile checks. Missing dates are filled in place with wide
 * defaults before the order check. Every check runs, and each failure adds its own message.
 */
package kd.swc.hcdm.business.salaryadjfile.validator;

import java.text.ParseException;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hcdm.business.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hcdm.business.validator.bean.ValidateContext;
import kd.swc.hcdm.business.validator.bean.ValidateResult;
import kd.swc.hcdm.business.validator.impl.LegalValidator;
import kd.swc.hcdm.common.entity.adjfile.AdjFileInfo;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

public class AdjFileSaveValidator extends LegalValidator<AdjFileInfo> {
    private static Log logger = LogFactory.getLog(AdjFileSaveValidator.class);

    public AdjFileSaveValidator(ValidateContext<AdjFileInfo> context, ErrorLevel level) {
        super(context, level);
    }

    @Override
    protected ValidateResult doValidate() {
        ValidateResult result = new ValidateResult(this.getLevel());
        ValidateContext<AdjFileInfo> context = this.getContext();
        AdjFileInfo data = context.getData();
        //设置默认的生失效范围
        setIfNull(data);
        Date bsed = data.getBsed();
        Date bsled = data.getBsled();
        // A depemp id of 0 means no person is set.
        if (0 == data.getDepempId()) {
            result.addErrorMsg(ResManager.loadKDString("“人员”值不能为空。", "AdjFileSaveValidator_2",
                "swc-hcdm-business", new Object[0]));
        }
        // After the defaults are applied, a record with neither date is compared over the range
        // 1900-01-01 to 2999-12-31.
        boolean dayBefore = SWCDateTimeUtils.dayBefore(bsed, bsled);
        if (!dayBefore) {
            result.addErrorMsg(ResManager.loadKDString("生效日期必须早于失效日期", "AdjFileSaveValidator_1",
                "swc-hcdm-business", new Object[0]));
        }
        // 判断是否已存在 4要素
        boolean isExist = SalaryAdjFileServiceHelper.isExistAdjFile(data);
        // This check runs even when earlier checks failed, so one result can carry up to three
        // messages.
        if (isExist) {
            result.addErrorMsg(ResManager.loadKDString(
                "已存在相同“定调薪人员”、“薪酬管理组织”、“薪酬管理属地”、“薪酬体系”的定调薪档案，不能重复新增",
                "AdjFileSaveValidator_0", "swc-hcdm-business", new Object[0]));
        }
        return result;
    }

    /**
     * Uses the same defaults as AdjFileDateValidator and replaces only null fields. If parsing
     * fails, the field stays null and a log entry is written.
     */
    private void setIfNull(AdjFileInfo data){
    	Date bsed = data.getBsed();
    	Date bsled = data.getBsled();
    	 if(bsed == null){
           
                try {
					bsed = SWCDateTimeUtils.parseDate("1900-01-01");
					data.setBsed(bsed);
				} catch (ParseException e) {
					logger.error("setBsedError: {}", e.getMessage());
				}
            
        }
        if(bsled == null){
            
				try {
					bsled = SWCDateTimeUtils.parseDate("2999-12-31");
					data.setBsled(bsled);
				} catch (ParseException e) {
					logger.error("setBsledError:{}", e.getMessage());
				}
           
        }
    }
}
