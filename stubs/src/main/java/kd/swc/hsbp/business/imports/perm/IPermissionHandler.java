// Stand-in for the platform interface kd.swc.hsbp.business.imports.perm.IPermissionHandler: only the members this project calls.
package kd.swc.hsbp.business.imports.perm;

import kd.bos.orm.query.QFilter;

/** Gives the permission filters for the base data of one imported column. */
public interface IPermissionHandler {
    QFilter[] getPermissionFilter();
}
