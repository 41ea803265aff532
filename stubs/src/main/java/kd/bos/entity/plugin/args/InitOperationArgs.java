// Stand-in for the platform class kd.bos.entity.plugin.args.InitOperationArgs: only the members this project calls.
package kd.bos.entity.plugin.args;

/** What an operation plug-in is set up with (the project reads nothing from it). */
public class InitOperationArgs {
}
