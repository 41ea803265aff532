// Stand-in for the platform class kd.swc.hsbp.formplugin.imports.ImportProcessPlugin: only the members this project calls.
package kd.swc.hsbp.formplugin.imports;

import kd.bos.form.plugin.AbstractFormPlugin;

/** Form plug-in base of the import progress dialog. */
public class ImportProcessPlugin extends AbstractFormPlugin {
}
