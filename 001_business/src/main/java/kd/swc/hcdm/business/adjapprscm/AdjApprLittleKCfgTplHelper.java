/*
 * Supplies the template variables for this card configuration: an ordered, read-only list of
 * variable keys and a map from those keys to localized display names. createVarParamMap builds a
 * new LinkedHashMap on each call and inserts the keys in the same order as varParamList. Callers
 * iterating over either one therefore see the same sequence. Display names are loaded through
 * ResManager under this module's resource project.
 */
package kd.swc.hcdm.business.adjapprscm;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

/**
 * 调薪方案小K卡模板：可用的模板变量（变量标识与显示名称）
 */
public class AdjApprLittleKCfgTplHelper {

    /**
     * Resource project passed to every loadKDString call below; each resource id is the class name
     * followed by an index from 0 to 13.
     */
    private static final String PROJECT = "swc-hcdm-business";

    /**
     * 小K卡模板变量标识，顺序即变量面板中的显示顺序
     */
    public static final List<String> varParamList = Collections.unmodifiableList(Lists.newArrayList(
            "dy_company", "dy_adminorg", "dy_position", "dy_job", "dy_joblevel", "dy_jobgrade", "dy_standarditem",
            "position", "xaxis_bizitem", "yaxis_bizitem", "avg_ratio", "avg_amount", "totalamount", "totalperson"));

    private AdjApprLittleKCfgTplHelper() {
    }

    /**
     * 参数map key:变量标识 value:变量显示名称
     */
    public static Map<String, String> createVarParamMap() {
        // A new map is returned on each call, so callers may change their copy without affecting
        // others. Insertion order preserves the display order of the list.
        Map<String, String> varParamMap = new LinkedHashMap<>(varParamList.size());
        varParamMap.put("dy_company", ResManager.loadKDString("公司", "AdjApprLittleKCfgTplHelper_0", PROJECT));
        varParamMap.put("dy_adminorg", ResManager.loadKDString("部门", "AdjApprLittleKCfgTplHelper_1", PROJECT));
        varParamMap.put("dy_position", ResManager.loadKDString("岗位", "AdjApprLittleKCfgTplHelper_2", PROJECT));
        varParamMap.put("dy_job", ResManager.loadKDString("职位", "AdjApprLittleKCfgTplHelper_3", PROJECT));
        varParamMap.put("dy_joblevel", ResManager.loadKDString("职级", "AdjApprLittleKCfgTplHelper_4", PROJECT));
        varParamMap.put("dy_jobgrade", ResManager.loadKDString("职等", "AdjApprLittleKCfgTplHelper_5", PROJECT));
        varParamMap.put("dy_standarditem", ResManager.loadKDString("定调薪项目", "AdjApprLittleKCfgTplHelper_6", PROJECT));
        varParamMap.put("position", ResManager.loadKDString("九宫格位置", "AdjApprLittleKCfgTplHelper_7", PROJECT));
        varParamMap.put("xaxis_bizitem", ResManager.loadKDString("X轴业务项目", "AdjApprLittleKCfgTplHelper_8", PROJECT));
        varParamMap.put("yaxis_bizitem", ResManager.loadKDString("Y轴业务项目", "AdjApprLittleKCfgTplHelper_9", PROJECT));
        varParamMap.put("avg_ratio", ResManager.loadKDString("平均调薪比例", "AdjApprLittleKCfgTplHelper_10", PROJECT));
        varParamMap.put("avg_amount", ResManager.loadKDString("平均调薪金额", "AdjApprLittleKCfgTplHelper_11", PROJECT));
        varParamMap.put("totalamount", ResManager.loadKDString("调薪总额", "AdjApprLittleKCfgTplHelper_12", PROJECT));
        varParamMap.put("totalperson", ResManager.loadKDString("调薪总人数", "AdjApprLittleKCfgTplHelper_13", PROJECT));
        return varParamMap;
    }
}
