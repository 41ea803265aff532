// Part of the stand-in host: replacement for hbss IHBSSService, over the employee groups (hbss_empgroup) in the ORM store.
package kd.bos.host.remote;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * An employee group is usable by an application when it is enabled ("enable" = "1") and its
 * "applicableapp" (comma-separated application numbers) is empty or names the application.
 */
class EmpGroupService implements RemoteServices.Service {
    @Override
    public Object call(String method, Object[] args) {
        if (!"getEmpgroupByAppNumber".equals(method)) {
            throw RemoteServices.noMethod("IHBSSService", method);
        }
        String appNumber = (String) args[0];
        List<Long> ids = new ArrayList<>();
        for (DynamicObject group : new SWCDataServiceHelper("hbss_empgroup").query("id,applicableapp",
                new QFilter[] {new QFilter("enable", "=", "1")})) {
            String apps = group.getString("applicableapp");
            if (apps == null || apps.trim().isEmpty() || Arrays.asList(apps.split("\\s*,\\s*")).contains(appNumber)) {
                ids.add(group.getLong("id"));
            }
        }
        return ids;
    }
}
