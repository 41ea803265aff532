/*
 * Runs two static queries through SWCDataServiceHelper. The first finds bills of hcdm_adjapprbill
 * that still point at a given salary adjustment scheme and are not in status C or E. The second
 * loads hcdm_adjapprovescm rows by id and keys them by boid. The methods share no state and can be
 * called in any order.
 */
package kd.swc.hcdm.business.adjapprscm;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;

/**
 * 方案帮助类
 */
public class AdjApprscmHelper {

    /**
     * 通过调薪方案查询正在引用该方案的在途调薪申请单，未提交的、审批中的、审批驳回的调薪方案单据
     * @param adjScmId     调薪方案id
     * @return              在途调薪申请单
     */
    public static DynamicObjectCollection queryOnWayAdjBillByAdjScmId(Long adjScmId){
        SWCDataServiceHelper dataServiceHelper = new SWCDataServiceHelper("hcdm_adjapprbill");
        QFilter adjScmIdFilter = new QFilter("salaryadjscm","=",adjScmId);
        // Both status conditions are joined with and, so a bill is dropped when its billstatus is
        // C or E. Every other status code passes.
        QFilter statusFilter = new QFilter("billstatus","!=","C");
        statusFilter.and(new QFilter("billstatus","!=","E"));
        QFilter[] qFilters = {adjScmIdFilter,statusFilter};
        // Only id and billno are loaded. Callers that need other fields must widen this select
        // list.
        return dataServiceHelper.queryOriginalCollection("id,billno",qFilters);
    }

    /***
     * 查询调薪方案信息，按boid分组
     */
	public static Map<Long, DynamicObject> queryAdjApprScmByIds(Set<Long> sourceVids) {
		SWCDataServiceHelper scmapprServiceHelper = new SWCDataServiceHelper("hcdm_adjapprovescm");
		 // 构造过滤条件
        QFilter qFilterChecep = new QFilter("id", "in", sourceVids);
        QFilter[] filters = {qFilterChecep};
        // 构造要查询的字段信息
        String selectProperties = SWCHisBaseDataHelper.getSelectProperties("hcdm_adjapprovescm");
        DynamicObject[] adjApprScmObjs = scmapprServiceHelper.query(selectProperties, filters);
        // Rows are looked up by id but keyed by boid. When several rows share a boid, the merge
        // function keeps x, so the row returned first wins and the others are dropped.
        return Arrays.stream(adjApprScmObjs).collect(Collectors.toMap(
        		object -> object.getLong("boid"),object ->object,
                (x, y) -> x));
	}
}
