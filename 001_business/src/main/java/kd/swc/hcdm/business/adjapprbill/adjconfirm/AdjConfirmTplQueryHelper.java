/*
 * Queries salary-adjustment confirmation templates from hcdm_adjconfirmtpl, always limited to
 * records with enable 1 and status C, with caller filters added on top; the result is returned as
 * a list.
 */
package kd.swc.hcdm.business.adjapprbill.adjconfirm;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.QueryEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 调薪确认模板查询
 */
public class AdjConfirmTplQueryHelper {
    private static final String HCDM_ADJCONFIRMTPL = "hcdm_adjconfirmtpl";

    /**
     * 查询调薪确认模板
     * @param adjConfirmTplFields  要查询的字段
     * @param qFilters  查询条件
     * @param orderBys  排序
     * @return 调薪确认模板列表
     */
    public List<DynamicObject> getAdjConfirmTplInfos(List<String> adjConfirmTplFields, QFilter[] qFilters,String orderBys) {
        String selectProperties;
        // A null or empty field list falls back to id, number and name.
        if (CollectionUtils.isEmpty(adjConfirmTplFields)) {
            selectProperties = "id,number,name";
        } else {
            selectProperties = String.join(",", adjConfirmTplFields);
        }
       HRBaseServiceHelper  helper = new HRBaseServiceHelper(HCDM_ADJCONFIRMTPL);
       // 必须过滤启用状态与已生效
        QFilter  qFilter = new QFilter("enable", "=", "1");
        // Caller filters are AND-ed onto the fixed enable and status conditions, so they can
        // narrow the result but never widen it.
        qFilter.and(new QFilter("status", "=", "C"));
        if (qFilters != null) {
            for (QFilter filter : qFilters) {
                qFilter.and(filter);
            }
        }
       QFilter[] qFilterArray = new QFilter[]{qFilter};
       DynamicObject[] queryAdjConfirmArray = helper.query(selectProperties, qFilterArray, orderBys);
        // Arrays.asList returns a fixed-size list backed by the query array.
        return Arrays.asList(queryAdjConfirmArray);
    }

    private QueryEntityType getQueryEntityType() {
        return (QueryEntityType) (Object) EntityMetadataCache.getDataEntityType(HCDM_ADJCONFIRMTPL);
    }

}
