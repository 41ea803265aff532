// Stand-in for the platform class kd.bos.entity.plugin.args.InitOperationArgs: only the members this project calls.
package kd.bos.entity.plugin.args;

/** The entity and operation key an operation plug-in is set up for. */
public class InitOperationArgs {

    private final String entityKey;
    private final String operationKey;

    public InitOperationArgs(String entityKey, String operationKey) {
        this.entityKey = entityKey;
        this.operationKey = operationKey;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public String getOperationKey() {
        return operationKey;
    }
}
