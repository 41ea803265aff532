/*
 * Looks up values from the hcdm_coefficient entity and returns a map from each found coefficient
 * id to its coefficientvalue. It keeps no state and makes at most one query per call.
 */
package kd.swc.hcdm.business.stdapplication.domain.stdscm.entityservice;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * Description:
 * Service of salary coefficient entity
 */
@HrDomainEntity
public class CoefficientService {

    public Map<Long, BigDecimal> queryCoefficientValueByIds(Collection<Long> coefficientIds) {
        // A null or empty collection returns a new empty map and skips the query.
        if (coefficientIds == null || coefficientIds.isEmpty()) {
            return new HashMap<>();
        }

        // Copying into a set removes duplicates before the in filter and the map sizing: ids [5,
        // 5, 7] become {5, 7}.
        Set<Long> ids = new HashSet<>(coefficientIds);

        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_coefficient");
        Map<Long, BigDecimal> coefficientIdAndValue = Maps.newHashMapWithExpectedSize(ids.size());
        DynamicObject[] dyObjs = helper.query("id, coefficientvalue", new QFilter("id", "in", ids).toArray());

        // Ids that match no row never become keys, so callers see null from get for them.
        for (DynamicObject dyObj : dyObjs) {
            coefficientIdAndValue.put(dyObj.getLong("id"), dyObj.getBigDecimal("coefficientvalue"));
        }

        return coefficientIdAndValue;
    }
}
