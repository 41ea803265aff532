/*
 * Sets the department type on person entries from the admin organization of their department,
 * using the department's boid as the key. doQuerySourceData asks the haos admin org query service
 * about all those orgs as of the current time. It reads each org's department type id and wraps it
 * as a haos_departmenttype object, and the field map then reads that object's id.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl.refresh.refresher;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hcdm.business.candidatesetsalaryappl.refresh.CandSetSalApplyRefreshHelper;
import kd.swc.hcdm.business.candidatesetsalaryappl.refresh.entity.RefreshResult;
import kd.swc.hcdm.business.candidatesetsalaryappl.refresh.refresher.api.DynamicObjectBaseRefresher;
import kd.swc.hsbp.common.util.SWCMServiceUtils;

import org.apache.commons.collections4.MapUtils;

public class PersonEntryAdminOrgRefresher extends DynamicObjectBaseRefresher {

    private static final Log LOGGER = LogFactory.getLog(PersonEntryAdminOrgRefresher.class);

    @Override
    protected Long getRelId(DynamicObject personDy) {
        return personDy.getLong("department.boid");
    }

    @Override
    protected Map<String, String> getFieldRelMap() {
        // A new one-entry map on each call: the target departmenttype takes the id of the wrapped
        // department type object.
        Map<String, String> relMap = Maps.newHashMapWithExpectedSize(2);
        relMap.put("departmenttype", "id");
        return relMap;
    }

    @Override
    protected Map<Long, DynamicObject> doQuerySourceData(Set<Long> orgIds) {
        // Logs and returns null for a null or empty id set, without calling the service.
        if (CollectionUtils.isEmpty(orgIds)) {
            LOGGER.info("CandSetSalApplyOnbrdRefresher querySourceData orgIds is null");
            return null;
        }
        // The answer is a map from org id as text to that org's attributes; the cast is unchecked.
        Map<String, Map<String, Object>> result = (Map<String, Map<String, Object>>) SWCMServiceUtils.invokeHRMPService("haos", "IHAOSBatchAdminOrgInfoQueryService", "adminOrgInfoQuery", new Object[]{Lists.newArrayList(orgIds), new Date()});
        if (CollectionUtils.isEmpty(result)) {
            return null;
        }

        Map<Long, DynamicObject> sourceDataMap = Maps.newHashMapWithExpectedSize(orgIds.size());
        // Example: org 100 is looked up under "100", and a departmenttype of 7 stores a
        // haos_departmenttype object for id 7 under key 100. Orgs missing from the answer, or with
        // a null or zero type, are left out.
        for (Long orgId : orgIds) {
            Map<String, Object> objectMap = result.get(Long.toString(orgId));
            if (CollectionUtils.isEmpty(objectMap)) {
                continue;
            }
            Long departmentTypeId = MapUtils.getLong(objectMap, "departmenttype");
            if (departmentTypeId == null || departmentTypeId == 0) {
                continue;
            }
            DynamicObject departmentTypeDyn = CandSetSalApplyRefreshHelper.transToDynmicObj(departmentTypeId,
                    "haos_departmenttype");
            sourceDataMap.put(orgId, departmentTypeDyn);
        }
        return sourceDataMap;
    }

    @Override
    protected boolean sourceDataIsNull(DynamicObject targetDyn, RefreshResult refreshResult) {
        return true;
    }
}
