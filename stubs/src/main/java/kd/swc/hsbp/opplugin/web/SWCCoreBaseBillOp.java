// Stand-in for the platform class kd.swc.hsbp.opplugin.web.SWCCoreBaseBillOp: only the members this project calls.
package kd.swc.hsbp.opplugin.web;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

/** The salary cloud's base operation plug-in for bills: the plain plug-in, adding nothing. */
public class SWCCoreBaseBillOp extends AbstractOperationServicePlugIn {
}
