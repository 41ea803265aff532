/*
 * Copies education, graduate school and major onto person entries from the candidate's education
 * records, keyed by candidate id. doQuerySourceData selects the mapped source fields plus
 * candidate.id through getTheHighestEduExp and indexes the returned records by candidate.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl.refresh.refresher;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hcdm.business.candidatesetsalaryappl.CandidateSetSalApplyHelper;
import kd.swc.hcdm.business.candidatesetsalaryappl.refresh.entity.RefreshResult;
import kd.swc.hcdm.business.candidatesetsalaryappl.refresh.refresher.api.DynamicObjectBaseRefresher;

public class PersonEntryEduExpRefresher extends DynamicObjectBaseRefresher {

    private static final Log LOGGER = LogFactory.getLog(PersonEntryEduExpRefresher.class);

    public static final Map<String, String> CANEDUEXP_MAP = Maps.newHashMapWithExpectedSize(16);

    static {
        // The target education is read from the source field educationid; the other two keep their
        // names.
        CANEDUEXP_MAP.put("education", "educationid");
        CANEDUEXP_MAP.put("graduateschool", "graduateschool");
        CANEDUEXP_MAP.put("major", "major");
    }

    @Override
    protected Long getRelId(DynamicObject dynamicObject) {
        return dynamicObject.getLong("candidate.id");
    }

    @Override
    protected Map<String, String> getFieldRelMap() {
        return CANEDUEXP_MAP;
    }

    @Override
    protected Map<Long, DynamicObject> doQuerySourceData(Set<Long> candidateIds) {
        // The select list is the map's values joined by commas in hash map order, plus
        // candidate.id, for example educationid,graduateschool,major,candidate.id. candidate.id is
        // needed to key the records below.
        DynamicObject[] eduExpDys = CandidateSetSalApplyHelper.getTheHighestEduExp(String.join(",", CANEDUEXP_MAP.values())+",candidate.id", candidateIds);
        if (eduExpDys == null || eduExpDys.length == 0) {
            LOGGER.info("CandSetSalApplyEduExpRefresher querySourceData eduExpDys is null");
            return null;
        }
        Map<Long, DynamicObject> sourceDataMap = Maps.newHashMapWithExpectedSize(eduExpDys.length);
        for (DynamicObject eduExpDyn : eduExpDys) {
            // If two records share a candidate id, the later one in the array replaces the earlier
            // one.
            sourceDataMap.put(eduExpDyn.getLong("candidate.id"), eduExpDyn);
        }
        return sourceDataMap;
    }

    @Override
    protected boolean sourceDataIsNull(DynamicObject targetDyn, RefreshResult refreshResult) {
        return true;
    }
}
