// Stand-in for the platform class kd.swc.hsbp.formplugin.imports.DynamicEntryImportStartEdit: only the members this project calls.
package kd.swc.hsbp.formplugin.imports;

import kd.bos.form.plugin.AbstractFormPlugin;

/** Form plug-in base of the "start entry import" dialog; its view is reached through getView(). */
public class DynamicEntryImportStartEdit extends AbstractFormPlugin {
}
