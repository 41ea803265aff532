// Stand-in for the platform class kd.bos.form.plugin.impt.ImportContext: only the members this project calls.
package kd.bos.form.plugin.impt;

/** The running import's context, handed through to import operations. */
public class ImportContext {
}
