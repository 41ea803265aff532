/*
 * Rejects a salary adjustment file whose effective range overlaps that of another file with the
 * same depemp id. doValidate loads every file row for that depemp id and skips rows that share the
 * data's boid. It compares date ranges with SWCDateTimeUtils.isDateRangeOverlap, and the first
 * overlap adds one localized message naming the person, employee number, file number and stored
 * dates.
 */
package kd.swc.hcdm.business.salaryadjfile.validator;

import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hcdm.business.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hcdm.business.validator.bean.ValidateContext;
import kd.swc.hcdm.business.validator.bean.ValidateResult;
import kd.swc.hcdm.business.validator.impl.LegalValidator;
import kd.swc.hcdm.common.entity.adjfile.AdjFileInfo;
import kd.swc.hsbp.common.util.SWCBaseUtils;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/**
 * 档案日期重复校验
 *
 */
public class AdjFileRepeatValidator extends LegalValidator<AdjFileInfo> {
    private static Log logger = LogFactory.getLog(AdjFileRepeatValidator.class);

    public AdjFileRepeatValidator(ValidateContext<AdjFileInfo> context, ErrorLevel level) {
        super(context, level);
    }

    @Override
    protected ValidateResult doValidate() {
        ValidateResult result = new ValidateResult(this.getLevel());
        ValidateContext<AdjFileInfo> context = this.getContext();
        AdjFileInfo data = context.getData();
        // A depemp id of 0 is treated as no person, so the check passes without running a query.
        if (0 == data.getDepempId()) {
            return result;
        }
        // Loads only the fields needed for the comparison and for the error message.
        DynamicObject[] dys = SalaryAdjFileServiceHelper
            .queryFileDataByDepempId("boid,person.name,employee.empnumber,number,bsed,bsled,status,iscurrentversion,datastatus", Sets.newHashSet(new Long[] {data.getDepempId()}));
        // If no file exists for this person, there is nothing to conflict with.
        if(ArrayUtils.isEmpty(dys)) {
            return result;
        }
        boolean isOverLap = false;
        for(DynamicObject dy : dys) {
            // 如果是当前档案,则跳过
            if(dy.getLong("boid") == data.getBoId()) {
                // Rows with the same boid belong to the file being validated, whatever their
                // version, so the file never conflicts with itself.
                continue;
            }
            Date maxLoseEffectDate = SWCBaseUtils.getMaxLoseEffectDate();
            // A null stored end date is compared as the maximum end date from SWCBaseUtils, which
            // makes that file open-ended.
            Date oldBsled = dy.getDate("bsled") == null ? maxLoseEffectDate : dy.getDate("bsled");
            Date oldBsed = dy.getDate("bsed");
            Date newBsed = data.getBsed();
            Date newBsled = data.getBsled();
            // The new range comes from the data as it stands, so any defaults for its dates must
            // be set before this validator runs.
            isOverLap = SWCDateTimeUtils.isDateRangeOverlap(newBsed, newBsled, oldBsed, oldBsled);
            if(isOverLap) {
                //人员(工号)：已被关联到定调薪档案编号且生失效日期为YYYY-MM-DD到YYYY-MM-DD，不允许日期重复，请调整后再试
                String msg = MessageFormat.format(
                    ResManager.loadKDString("{0}({1})：已被关联到定调薪档案{2}且生失效日期为{3}至{4}，不允许日期重复，请调整后再试。", "AdjFileRepeatValidator_0",
                        "swc-hcdm-business", new Object[0]),
                    dy.getString("person.name"), dy.getString("employee.empnumber"),
                    dy.getString("number"),
                    SWCDateTimeUtils.format(dy.getDate("bsed"), "yyyy-MM-dd"),
                    SWCDateTimeUtils.format(dy.getDate("bsled"), "yyyy-MM-dd"));
                // The message shows the stored bsled as read, not the substituted maximum.
                result.addErrorMsg(msg);
                // Stops at the first conflict, so a result carries at most one message.
                break;
            }
        }
        return result;
    }


}
