/*
 * Holds the query's property values as a map from property config id to a list of Long values,
 * stored by reference.
 */
package kd.swc.hcdm.common.entity.salarystandard;

import java.util.List;
import java.util.Map;

/**
 * 对照表的查询条件：对照属性配置id -> 取值
 */
public class ContrastDataQueryParam {

    private Map<Long, List<Long>> propValues;

    public Map<Long, List<Long>> getPropValues() {
        return propValues;
    }

    public void setPropValues(Map<Long, List<Long>> propValues) {
        this.propValues = propValues;
    }
}
