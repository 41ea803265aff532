// Stand-in for the platform class kd.bos.base.AbstractBasePlugIn: only the members this project calls.
package kd.bos.base;

import kd.bos.form.plugin.AbstractFormPlugin;

/** Base of base-data form plug-ins; the form events come from {@link AbstractFormPlugin}. */
public class AbstractBasePlugIn extends AbstractFormPlugin {
}
