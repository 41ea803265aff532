/*
 * Fails validation when the stored status of the salary adjustment file, looked up by its id,
 * equals "E".
 */
package kd.swc.hcdm.business.salaryadjfile.validator;

import kd.bos.entity.validate.ErrorLevel;
import kd.swc.hcdm.business.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hcdm.business.validator.bean.ValidateContext;
import kd.swc.hcdm.business.validator.bean.ValidateResult;
import kd.swc.hcdm.business.validator.impl.LegalValidator;
import kd.swc.hcdm.common.entity.adjfile.AdjFileInfo;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 
 * 定调薪档案状态校验  
 */
public class  AdjFileStatusValidator extends LegalValidator<AdjFileInfo> {
    public AdjFileStatusValidator(ValidateContext<AdjFileInfo> context, ErrorLevel level) {
        super(context, level);
    }

    @Override
    protected ValidateResult doValidate() {
        ValidateResult result = new ValidateResult(this.getLevel());
        ValidateContext<AdjFileInfo> context = this.getContext();
        AdjFileInfo data = context.getData();
        long fileId = data.getId();
        // The long id is converted to its decimal string form for the lookup.
        String adjFileStatu = SalaryAdjFileServiceHelper.getAdjFileStatuByFileId(fileId + "");
        // 状态为E时校验不通过
        if (SWCStringUtils.equals(adjFileStatu, "E")) {
            setErrorInfo(result);
        }
        return result;
    }

    /**
     * Marks the result as failed without adding a message, and being protected lets a subclass
     * override what a failure records.
     */
    protected void setErrorInfo(ValidateResult result) {
        result.failed();
    }
}
