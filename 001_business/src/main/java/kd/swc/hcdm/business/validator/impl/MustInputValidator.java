/*
 * Abstract Validator base whose helper turns a list of missing field names into one error message
 * on a given result.
 */
package kd.swc.hcdm.business.validator.impl;

import java.util.List;
import java.util.StringJoiner;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hcdm.business.validator.bean.ValidateContext;
import kd.swc.hcdm.business.validator.bean.ValidateResult;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 必录校验基类
 */
public abstract class MustInputValidator<T> extends Validator<T> {
    public MustInputValidator(ValidateContext<T> context, ErrorLevel level) {
        super(context, level);
    }

    @Override
    protected abstract ValidateResult doValidate();

    protected void mergeMustInputErr(List<String> mustInputFieldNames, ValidateResult result) {
        if (CollectionUtils.isEmpty(mustInputFieldNames)) {
            return;
        }
        // The message is the localized prefix with a colon, names joined by '、', and a closing
        // '。': [Name, "", Grade] gives prefix：Name、Grade。
        String        notAsRequiredContent = ResManager.loadKDString("有内容未按要求填写", "SalaryStandardVeriHelper_17", "swc-hcdm-business", new Object[0]).concat("：");
        StringJoiner  sj   = new StringJoiner("、", notAsRequiredContent, "。");
        boolean flag = false;
        for (String fieldName : mustInputFieldNames) {
            if (SWCStringUtils.isNotEmpty(fieldName)) {
                sj.add(fieldName);
                flag = true;
            }
        }
        // If every name is empty, nothing is added and the result keeps its success state.
        if (flag) {
            result.addErrorMsg(sj.toString());
        }
    }


}
