// Stand-in for the platform class kd.bos.entity.validate.ValidateContext: only the members this project calls.
package kd.bos.entity.validate;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

/** What the validators of one operation share: the entity, the operation key, the option and the results so far. */
public class ValidateContext {

    private final String entityKey;
    private final String operateKey;
    private final OperateOption option;
    private final ValidateResultCollection validateResults = new ValidateResultCollection();

    public ValidateContext(String entityKey, String operateKey, OperateOption option) {
        this.entityKey = entityKey;
        this.operateKey = operateKey;
        this.option = option;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }

    /** The metadata of the operation's entity. */
    public MainEntityType getBillEntityType() {
        return EntityMetadataCache.getDataEntityType(entityKey);
    }

    public ValidateResultCollection getValidateResults() {
        return validateResults;
    }
}
