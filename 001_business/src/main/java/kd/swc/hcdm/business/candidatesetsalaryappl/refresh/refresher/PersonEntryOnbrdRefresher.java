/*
 * Refreshes a person entry from its onboarding bill, which is found by the id held in the entry's
 * onbrdinfo field. doQuerySourceData loads the bills by id in one call and indexes them by their
 * own id. The field map names the bill field that fills each entry field. Unlike the other
 * refreshers here, the missing-source hook marks the refresh as failed.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl.refresh.refresher;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hcdm.business.candidatesetsalaryappl.OnbrdBillHelper;
import kd.swc.hcdm.business.candidatesetsalaryappl.refresh.entity.RefreshResult;
import kd.swc.hcdm.business.candidatesetsalaryappl.refresh.refresher.api.DynamicObjectBaseRefresher;

public class PersonEntryOnbrdRefresher extends DynamicObjectBaseRefresher {

    private static final Log LOGGER = LogFactory.getLog(PersonEntryOnbrdRefresher.class);

    @Override
    protected Long getRelId(DynamicObject personDy) {
        return personDy.getLong("onbrdinfo");
    }

    @Override
    protected Map<String, String> getFieldRelMap() {
        // Built anew on each call. Keys are entry fields and values are bill fields, and several
        // names differ, e.g. company reads acompany and entrydate reads effectdate. Dotted values
        // such as aadminorg.city read a property of a referenced object.
        Map<String, String> relMap = Maps.newHashMapWithExpectedSize(256);
        relMap.put("recruittype", "recruittype");
        relMap.put("name", "name");
        relMap.put("company", "acompany");
        relMap.put("department", "aadminorg");
        relMap.put("job", "ajob");
        relMap.put("joblevel", "ajoblevel");
        relMap.put("jobgrade", "ajobgrade");
        relMap.put("position", "aposition");
        relMap.put("stdposition", "stdposition");
        relMap.put("jobscm", "ajobscm");
        relMap.put("jobseq", "jobseq");
        relMap.put("jobfamily", "jobfamily");
        relMap.put("laborrelstatus", "laborrelstatus");
        relMap.put("laborreltype", "laborreltype");
        relMap.put("baselocation", "baselocation");
        relMap.put("perprobationtime", "perprobationtime");
        relMap.put("probationtime", "probationtime");
        relMap.put("entrydate", "effectdate");
        relMap.put("employeeno", "employeeno");
        relMap.put("avatar", "picturefield");
        relMap.put("agreedlocation", "contractlocation");
        relMap.put("isprobation", "isprobation");
        relMap.put("realregulardate", "transdate");
        relMap.put("jobclass", "jobclass");
        relMap.put("postype", "postype");
        relMap.put("departmentcity", "aadminorg.city");
        relMap.put("nationality", "nationality");

        relMap.put("offercode", "offernumber");
        relMap.put("depworkplace", "aadminorg.workplace");
        relMap.put("laborreltypecls", "laborreltype.laborreltypecls");
        relMap.put("apositiontype", "apositiontype");
        return relMap;
    }

    @Override
    protected Map<Long, DynamicObject> doQuerySourceData(Set<Long> onbrdIds) {
        DynamicObject[] onbrdDyns = OnbrdBillHelper.getOnbrdBillByIds(onbrdIds);
        // A null or empty load is logged and turned into null instead of an empty map.
        if (onbrdDyns == null || onbrdDyns.length == 0) {
            LOGGER.info("CandSetSalApplyOnbrdRefresher querySourceData onbrdDyns is null");
            return null;
        }
        Map<Long, DynamicObject> sourceDataMap = Maps.newHashMapWithExpectedSize(onbrdDyns.length);
        for (DynamicObject onbrdDyn : onbrdDyns) {
            sourceDataMap.put(onbrdDyn.getLong("id"), onbrdDyn);
        }
        return sourceDataMap;
    }

    @Override
    protected boolean sourceDataIsNull(DynamicObject targetDyn, RefreshResult refreshResult) {
        // Marks the result failed with a localized message that no matching onboarding bill was
        // found, and returns false where the other refreshers return true. Any earlier error text
        // on this result is replaced, not appended.
        refreshResult.setSuccess(false);
        refreshResult.setErrorMsg(ResManager.loadKDString("找不到对应的入职单，无法更新信息。", "PersonEntryOnbrdRefresher_0", "swc-hcdm-business", new Object[0]));
        return false;
    }
}
