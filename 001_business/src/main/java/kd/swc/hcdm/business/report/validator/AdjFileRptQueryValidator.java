/*
 * Checks a report query's conditions before it runs: the salary management organization, the
 * display scheme and both ends of the effective base date range must be filled. The label of each
 * missing condition is collected. If any is missing, one error at the level given to the
 * constructor lists them all, so a query with both org and scheme missing gets 请选择薪酬管理组织、显示方案。
 */
package kd.swc.hcdm.business.report.validator;

import java.util.Locale;
import java.util.StringJoiner;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.validate.ErrorLevel;
import kd.swc.hcdm.business.validator.bean.ValidateContext;
import kd.swc.hcdm.business.validator.bean.ValidateResult;
import kd.swc.hcdm.business.validator.impl.MustInputValidator;
import kd.swc.hcdm.common.entity.report.AdjFileReportEntity;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.lang.StringUtils;

public class AdjFileRptQueryValidator extends MustInputValidator<AdjFileReportEntity> {

    public AdjFileRptQueryValidator(ValidateContext<AdjFileReportEntity> context, ErrorLevel level) {
        super(context, level);
    }

    @Override
    protected ValidateResult doValidate() {
        ValidateContext<AdjFileReportEntity> context = this.getContext();
        AdjFileReportEntity data = context.getData();
        ValidateResult result = new ValidateResult(this.getLevel());
        StringJoiner errorMsg = new StringJoiner("、");
        if(StringUtils.isEmpty(data.getOrg())){
            errorMsg.add(ResManager.loadKDString("薪酬管理组织", "AdjFileRptQueryValidator_1", "swc-hcdm-business", new Object[0]));
        }
        if(StringUtils.isEmpty(data.getScheme())) {
            errorMsg.add(ResManager.loadKDString("显示方案", "AdjFileRptQueryValidator_2", "swc-hcdm-business", new Object[0]));
        }
        // Either date missing adds the date label once, not one label per date.
        if(StringUtils.isEmpty(data.getStartDate()) || StringUtils.isEmpty(data.getEndDate())) {
            errorMsg.add(ResManager.loadKDString("有效基准日期", "AdjFileRptQueryValidator_3", "swc-hcdm-business", new Object[0]));
        }

        // With no missing condition the joiner yields an empty string and the result carries no
        // error message.
        String msg = errorMsg.toString();
        if(SWCStringUtils.isNotEmpty(msg)){
            String selectMsg = ResManager.loadKDString("请选择%1$s。", "AdjFileRptQueryValidator_5", "swc-hcdm-business", new Object[0]);
            // Locale.ROOT keeps the formatting independent of the server locale; %1$s takes the
            // joined labels.
            result.addErrorMsg(String.format(Locale.ROOT, selectMsg, msg));
        }
        return result;
    }
}
