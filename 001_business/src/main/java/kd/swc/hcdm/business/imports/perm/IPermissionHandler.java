/*
 * Contract for supplying extra query filters that limit the rows an import reads.
 */
package kd.swc.hcdm.business.imports.perm;

import kd.bos.orm.query.QFilter;

/**
 * @description 导入权限过滤
 */
public interface IPermissionHandler {
	
	QFilter[] getPermissionFilter();
}
