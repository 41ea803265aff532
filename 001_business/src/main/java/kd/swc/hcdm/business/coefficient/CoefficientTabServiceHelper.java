/*
 * Queries coefficient tables (hcdm_coefficienttab) and their coefficients (hcdm_coefficient)
 * through SWCDataServiceHelper. Lookups by dimension or number keep only tables that are enabled
 * ("1") and audited ("C"), optionally narrowed by a caller's org filter. The id lookup returns
 * status and enable unfiltered so callers can check them. The single-table status check turns
 * those two fields into an empty string when the table is usable, or a localized error message
 * otherwise, and coefficient rows are grouped by their table id.
 */
package kd.swc.hcdm.business.coefficient;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

public class CoefficientTabServiceHelper {

    public static DynamicObject[] getDataByDimension(String dimension, QFilter orgFilter){
        String selectFields = "id,name";
        String orderBys = "createtime desc";
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_coefficienttab");
        QFilter queryFilter = new QFilter("dimension", QCP.equals, dimension);
        queryFilter.and("enable", QCP.equals, "1");
        queryFilter.and("status", QCP.equals, "C");

        // A null orgFilter means no org restriction; it is ANDed onto the query only when given.
        if (orgFilter != null) {
            queryFilter.and(orgFilter);
        }
        return serviceHelper.query(selectFields, new QFilter[] { queryFilter }, orderBys);
    }

    public static String getStatusErrorMsgByPkId(String tableId){
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_coefficienttab");
        // 只选择状态和启用这两个字段
        DynamicObject coeffTable = serviceHelper.queryOriginalOne("status,enable", Long.valueOf(tableId));
        String status = coeffTable.getString("status");
        String enable = coeffTable.getString("enable");
        return getErrorStatusMsg(status, enable);
    }

    /**
     * Both comparisons ignore case, so "c" also counts as audited. Success is signalled by an
     * empty string rather than null, so callers must test for emptiness.
     */
    private static String getErrorStatusMsg(String status, String enable){
        boolean isAudit = SWCStringUtils.equalsIgnoreCase(status, "C");
        boolean isEnable = SWCStringUtils.equalsIgnoreCase(enable, "1");
        if(isAudit && isEnable){
            return "";
        }
        return ResManager.loadKDString("只可对【薪酬标准系数表】数据状态为已审核且使用状态为启用的数据进行跳转。", "CoefficientTabServiceHelper_0",
                                       "swc-hcdm-business", new Object[0]);
    }

    public static DynamicObjectCollection queryCoefTabByIds(Set<Long> tableIdSet){
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_coefficienttab");
        QFilter idFilter = new QFilter("id", QCP.in, tableIdSet);
        return serviceHelper.queryOriginalCollection("id,status,enable", new QFilter[] {idFilter});
    }

    public static DynamicObjectCollection queryCoefTabByNumbers(Set<String> numbers, QFilter orgFilter){
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_coefficienttab");
        QFilter queryFilter = new QFilter("number", QCP.in, numbers);
        queryFilter.and("enable", QCP.equals, "1");
        queryFilter.and("status", QCP.equals, "C");

        if (orgFilter != null) {
            queryFilter.and(orgFilter);
        }
        // 只查询number和维度
        return serviceHelper.queryOriginalCollection("number,dimension", new QFilter[] {queryFilter});
    }

    public static Map<Long, List<DynamicObject>> queryCoefficientByTabId(Set<Long> tableIdSet){
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_coefficient");
        QFilter queryFilter = new QFilter("coefficienttab", QCP.in, tableIdSet);
        DynamicObject[] dynamicObjects =
            serviceHelper.query("id,coefficienttab,coefficienttab.id,admindivision,admindivision.id", new QFilter[]{queryFilter});
        // Returns null rather than an empty map when nothing matches, so callers must null-check.
        // Otherwise each key is a table id: three coefficients of table 10 give {10=[a,b,c]}, and
        // tables with no coefficients get no key.
        if(ArrayUtils.isNotEmpty(dynamicObjects)){
            return Arrays.asList(dynamicObjects).stream().collect(Collectors.groupingBy(o -> o.getLong("coefficienttab.id")));
        }
        return null;
    }
}
