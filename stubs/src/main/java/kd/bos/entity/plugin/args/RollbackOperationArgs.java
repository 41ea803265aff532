// Stand-in for the platform class kd.bos.entity.plugin.args.RollbackOperationArgs: only the members this project calls.
package kd.bos.entity.plugin.args;

/** The event of an operation whose transaction failed (the project reads nothing from it). */
public class RollbackOperationArgs {
}
