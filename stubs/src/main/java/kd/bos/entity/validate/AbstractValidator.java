// Stand-in for the platform class kd.bos.entity.validate.AbstractValidator: only the members this project calls.
package kd.bos.entity.validate;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;

/**
 * Base of an operation validator. The operation host sets the data entities, the operation key
 * and the option, calls {@link #initializeConfiguration()} and then {@link #validate()};
 * the messages added here land in {@link #getValidateResult()}.
 */
public abstract class AbstractValidator {

    protected ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];
    protected ValidateContext validateContext;

    private String operateKey;
    private String operationName;
    private OperateOption option;
    private final ValidateResult validateResult = new ValidateResult();

    public abstract void validate();

    /** Called once before {@link #validate()}, after the host has set the validator up. */
    public void initializeConfiguration() {
    }

    /** Whether messages start with the bill number of their data entity. */
    public boolean isAddBillNoForContent() {
        return true;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities == null ? new ExtendedDataEntity[0] : dataEntities;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperationName() {
        return operationName == null ? operateKey : operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public ValidateContext getValidateContext() {
        return validateContext;
    }

    public void setValidateContext(ValidateContext validateContext) {
        this.validateContext = validateContext;
    }

    public ValidateResult getValidateResult() {
        return validateResult;
    }

    public void addMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.Error);
    }

    public void addMessage(ExtendedDataEntity dataEntity, String message, ErrorLevel level) {
        OperateErrorInfo info = new OperateErrorInfo(getClass().getName(), level,
                dataEntity == null ? null : dataEntity.getBillPkId());
        String billNo = dataEntity == null ? null : dataEntity.getBillNo();
        info.setMessage(isAddBillNoForContent() && billNo != null ? billNo + "：" + message : message);
        if (dataEntity != null) {
            info.setDataEntityIndex(dataEntity.getDataEntityIndex());
        }
        validateResult.addErrorInfo(info);
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.Error);
    }

    public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.FatalError);
    }
}
