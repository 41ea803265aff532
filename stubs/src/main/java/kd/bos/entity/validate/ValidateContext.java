// Stand-in for the platform class kd.bos.entity.validate.ValidateContext: only the members this project calls.
package kd.bos.entity.validate;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

/** What the validators of one operation share: the entity and the results so far. */
public class ValidateContext {

    private final String entityKey;
    private final ValidateResultCollection validateResults = new ValidateResultCollection();

    public ValidateContext(String entityKey) {
        this.entityKey = entityKey;
    }

    /** The metadata of the operation's entity. */
    public MainEntityType getBillEntityType() {
        return EntityMetadataCache.getDataEntityType(entityKey);
    }

    public ValidateResultCollection getValidateResults() {
        return validateResults;
    }
}
