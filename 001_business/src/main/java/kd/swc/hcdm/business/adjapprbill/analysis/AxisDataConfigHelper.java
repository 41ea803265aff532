/*
 * Reads axis data configurations by adjustment decision scheme and the newest matching decision
 * configuration. queryAxisDataByCfgIds runs the list query, groups rows by scheme id and then keys
 * each group by its axis value, giving a scheme-to-axis-to-config lookup.
 * getAxisBizitemCategoryMap turns rows from those queries into an axis-to-category-id map.
 */
package kd.swc.hcdm.business.adjapprbill.analysis;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 坐标轴配置方案辅助类
 */
public class AxisDataConfigHelper {

    /**
     * 根据配置方案id查询该配置方案下的所有坐标轴配置信息
     * @param cfgId 配置方案id
     * @return 坐标轴配置信息
     */
    public static DynamicObject[] queryAxisDataByCfgId(Long cfgId) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_axisdataconfig");
        // Filters on the referenced scheme id, so only axis configs belonging to that one scheme
        // are returned.
        QFilter qFilter = new QFilter("adjsalauxdcsncfg.id", "=", cfgId);
        return serviceHelper.query("id,axis,bizitemcategory,bizitem.name,entryentity.seq,entryentity.index,entryentity.value,adjsalauxdcsncfg,name", new QFilter[]{qFilter});
    }

    /**
     * 根据配置方案ids查询该配置方案下的所有坐标轴配置信息
     * @param cfgId 配置方案ids
     * @return 坐标轴配置信息
     */
    public static DynamicObject[] queryAxisDataByCfgId(List<Long> cfgId) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_axisdataconfig");
        // Same field list as the single-id query, matched with in against all given scheme ids.
        QFilter qFilter = new QFilter("adjsalauxdcsncfg.id", "in", cfgId);
        return serviceHelper.query("id,axis,bizitemcategory,bizitem.name,entryentity.seq,entryentity.index,entryentity.value,adjsalauxdcsncfg,name", new QFilter[]{qFilter});
    }

    /**
     * 根据配置方案ids查询坐标轴配置信息，按{配置方案id: {坐标轴: 坐标轴配置}}返回
     * @param cfgId 配置方案ids
     * @return 按配置方案分组的坐标轴配置
     */
    public static Map<Long, Map<String, DynamicObject>> queryAxisDataByCfgIds(List<Long> cfgId) {
        DynamicObject[] query = queryAxisDataByCfgId(cfgId);
        // Groups rows by their scheme id; a scheme with no axis rows simply gets no entry in the
        // result.
        Map<Long, List<DynamicObject>> collect = Arrays.stream(query).collect(Collectors.groupingBy(o -> o.getLong("adjsalauxdcsncfg.id")));
        // Sized to the number of schemes found, so the map need not grow while being filled.
        Map<Long, Map<String, DynamicObject>> result = Maps.newHashMapWithExpectedSize(collect.size());

        for (Map.Entry<Long, List<DynamicObject>> entry : collect.entrySet()) {
            List<DynamicObject> value = entry.getValue();
            // toMap has no merge function here, so two rows of one scheme with the same axis make
            // it throw IllegalStateException.
            Map<String, DynamicObject> map = value.stream().collect(Collectors.toMap(o -> o.getString("axis"), Function.identity()));
            result.put(entry.getKey(), map);
        }
        return result;
    }

    /**
     * 查询最新创建的已启用九宫格调薪决策配置
     * @param orgFilter 组织过滤
     * @return 调薪决策配置
     */
    public static DynamicObject queryNineGridAdjDecisionCfg(QFilter orgFilter) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjdecisioncfg");
        QFilter qFilter = new QFilter("enable", "=", "1");
        qFilter.and(new QFilter("status", "=", "C"));
        qFilter.and(new QFilter("charttype", "=", "1"));
        // A null orgFilter leaves the query without any organisation restriction.
        if (orgFilter != null){
            qFilter.and(orgFilter);
        }
        // Sorting by createtime descending makes queryOne return the most recently created match.
        return serviceHelper.queryOne("id,number,name", new QFilter[]{qFilter}, "createtime desc");
    }

    /**
     * 返回坐标轴和业务项目分类id的映射
     */
    public static Map<String, String> getAxisBizitemCategoryMap(DynamicObject[] axisData){
        // Like the grouping above, duplicate axis values in the array make toMap throw
        // IllegalStateException.
        return Arrays.stream(axisData).collect(Collectors.toMap(o -> o.getString("axis"), o -> o.getString("bizitemcategory.id")));
    }
}
