/*
 * Limits imported salary-adjustment file rows by admin organization. It asks
 * SWCPermissionServiceHelper for the admin-org set granted under one fixed app, entity, permission
 * item and field. It then turns that set into an "in" filter on the row's position-relationship
 * admin org.
 */
package kd.swc.hcdm.business.imports.perm;

import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;

/**
 * @description 任调单导入添加组织权限
 */
public class AdjFilePermissionHandler implements IPermissionHandler {
	
	private static final Log logger = LogFactory.getLog(AdjFilePermissionHandler.class);
	
	@Override
	public QFilter[] getPermissionFilter() {
		QFilter[] qFilters = new QFilter[0];
		
		Set<Long> adminOrgSet = SWCPermissionServiceHelper.getAdminOrgSetByPermItem(
				"0VO5EV13=I9W", "hcdm_adjfileinfo", "47150e89000000ac", "adminorg");
		
		logger.info("AdjFilePermissionHandler adminOrgSet = {}", adminOrgSet);
		// A null set leaves the empty array, so no filter is added. An empty but non-null set
		// still becomes an "in" filter.
		if (adminOrgSet != null) {
			QFilter qFilter = new QFilter("empposorgrel.adminorg", "in", adminOrgSet);
			qFilters = new QFilter[]{qFilter};
		}
		return qFilters;
	}
}
