// Stand-in for the platform class kd.bos.entity.plugin.AbstractOperationServicePlugIn: only the members this project calls.
package kd.bos.entity.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.InitOperationArgs;
import kd.bos.entity.plugin.args.ReturnOperationArgs;
import kd.bos.entity.plugin.args.RollbackOperationArgs;

/**
 * Base of an operation plug-in. The operation host (kd.bos.host.OperationRunner) creates one per
 * run, sets its option and result, and calls the events in the platform's order.
 */
public abstract class AbstractOperationServicePlugIn {

    protected OperateOption operateOption;
    protected OperationResult operationResult;

    public OperateOption getOption() {
        return operateOption;
    }

    public void setOption(OperateOption option) {
        this.operateOption = option;
    }

    public OperationResult getOperationResult() {
        return operationResult;
    }

    public void setOperationResult(OperationResult operationResult) {
        this.operationResult = operationResult;
    }

    public void initialize(InitOperationArgs args) {
    }

    public void onPreparePropertys(PreparePropertysEventArgs args) {
    }

    public void onAddValidators(AddValidatorsEventArgs args) {
    }

    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
    }

    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
    }

    public void endOperationTransaction(EndOperationTransactionArgs args) {
    }

    public void rollbackOperation(RollbackOperationArgs args) {
    }

    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
    }

    public void onReturnOperation(ReturnOperationArgs args) {
    }
}
