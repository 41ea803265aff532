// Stand-in for the platform class kd.bos.entity.plugin.args.ReturnOperationArgs: only the members this project calls.
package kd.bos.entity.plugin.args;

import kd.bos.entity.operate.result.OperationResult;

/** The result an operation is about to return; plug-ins may still change it. */
public class ReturnOperationArgs {

    private final OperationResult operationResult;

    public ReturnOperationArgs(OperationResult operationResult) {
        this.operationResult = operationResult;
    }

    public OperationResult getOperationResult() {
        return operationResult;
    }
}
