/*
 * Answers an employee-based query for salary adjustment files and reports the outcome in a result
 * map instead of throwing. queryAdjFileBoByEmp first runs validateParam, which records a rejection
 * in the result and rewrites the employee ids in the caller's own param map. Only if no "success"
 * key was written does queryFileBoByEmpCore build the filter, choose the fields and turn each
 * hcdm_adjfileinfo record into a map. An exception thrown in the query step is caught and reported
 * as success false together with the exception's message.
 */
package kd.swc.hcdm.business.salaryadjfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.common.util.DynamicTransformUtil;

/**
 *定调薪查询Helper。
 *
 */
public class AdjFileQueryServiceHelper {

    /**
     * 日志。
     */
    private static final Log LOG = LogFactory.getLog(AdjFileQueryServiceHelper.class);
    /**
     * 定调薪档案的serviceHelper。
     */
    private static final SWCDataServiceHelper FILE_HELPER
            = new SWCDataServiceHelper("hcdm_adjfileinfo");


    /**
     * 无需返回的字段串列表。
     */
    private static final List<String> IGNOR_ELIST = Arrays.asList("enable", "simplename", "index",
            "issyspreset", "disabler", "disabledate", "boid", "iscurrentversion",
            "datastatus", "bred", "brled", "bsed", "bsled", "ismodify");

    /**
     * 按员工获取定调薪数据。
     *
     * @param param
     * {
     *   "employees":[...]，必填项。员工id。
     *   "status":[] 可以为空，为空时只查询已审核的数据。
     *   "selectProperties" 可以为空。非空时会自动补充employee.id项。
     * }
     *
     * @return
     *  result<br/>{<br/>
     *      "success": true，boolean<br/>
     *      "message": "错误信息", 当success为false时。<br/>
     *      "data": Array,当success为true时。<br/>
     *  }<br/>
     *
     *  Data Item Struct<br/>
     *  {<br/>
     *      动态对象转map的结果，字段名中的.替换为_。<br/>
     *  }<br/>
     *
     */
    public static Map<String, Object> queryAdjFileBoByEmp(Map<String, Object> param) {

        // Filled by validateParam on rejection, or below with success and data.
        Map<String, Object> result = new HashMap<>();

        try {
            //检查入参。
            validateParam(param, result);
            // validateParam writes "success" only when it rejects the input, so the key's presence
            // alone means the check failed.
            if (result.containsKey("success")) {
                return result;
            }

            //核心查询逻辑。
            List<Map<String, Object>> datas = queryFileBoByEmpCore(param);
            result.put("success", true);
            result.put("data", datas);

        } catch (Exception ex) {
            LOG.error("FileQueryServiceHelper...queryFile.error：", ex);
            result.put("success", false);
            result.put("message", ex.getMessage());
        }

        return result;
    }


    /**
     * 检查入参。
     *
     * @param param
     * 文档入参类型。
     *
     * @param result
     * 检验出了问题，返回错误结果，存放于result中。
     */
    private static void validateParam(final Map<String, Object> param
            , Map<String, Object> result) {

        // Any exception while reading the parameters, such as a ClassCastException from a status
        // or selectProperties value of the wrong type, ends as the same parameter error as a
        // missing list.
        try {
            //前端必须传递，员工的id。
            if (!(param.get("employees") instanceof List)
                    || ((List)param.get("employees")).size() == 0) {
                // A missing, non-list or empty employees value is rejected before any parsing.
                result.put("success", false);
                result.put("message"
                        , ResManager.loadKDString("参数错误。"
                                , "AdjFileQueryServiceHelper_1"
                                , "swc-hcdm-business"
                                , new Object[0]));
                return;
            }
            List employees = (List)param.get("employees");
            List<Long> employeesNew = new ArrayList<>(10);
            Iterator it = employees.iterator();
            while (it.hasNext()) {
                Object empId = it.next();
                // Each id is parsed from its string form, so "101" and 101 both become 101L; a
                // non-numeric value throws NumberFormatException and lands in the catch below.
                employeesNew.add(Long.parseLong(String.valueOf(empId)));
            }
            // Writes the parsed Long list back into the caller's map, where queryFileBoByEmpCore
            // binds it in the employee filter.
            param.put(
                    "employees"
                    , employeesNew);

            //status不需要检查。
            List<String> status =
                    (List<String>)param.get("status");

            //properties不需要检查
            String selectProps =
                    (String)param.get("selectProperties");

        } catch (Exception ex) {
            LOG.error("FileQueryServiceHelper...validateParam.error：", ex);
            result.put("success", false);
            result.put("message"
                    , ResManager.loadKDString("参数错误。"
                            , "AdjFileQueryServiceHelper_1"
                            , "swc-hcdm-business"
                            , new Object[0]));
        }
    }


    /**
     * Builds one filter from the current-version filter, the employee ids and the status list,
     * then picks the fields to read and converts each record to a map.
     */
    private static List<Map<String, Object>> queryFileBoByEmpCore(
            final Map<String, Object> param
    ) {

        //查询只需要考虑，员工、版本和状态，就可以过滤出来。
        //状态如果为空，那么就是“已审核”就行。
        QFilter fileIdFilter = BaseDataHisHelper.getHisCurrFilter();
        fileIdFilter.and("employee.id", "in"
                , param.get("employees"));
        List status =
                (param.get("status") == null
                        ? null
                        : (List)param.get("status"));
        // A missing status list means only status "C" files are read. An empty list is
        // treated the same way.
        if (status == null || status.isEmpty()) {
            status = new ArrayList<>(1);
            status.add("C");
        }
        fileIdFilter.and("status", "in", status);


        //前端可能不传id字段。
        String selectProperties =
                (param.get("selectProperties") == null
                        ? null
                        : String.valueOf(param.get("selectProperties")));
        List<String> needKeys = null;
        // With no field list, needKeys stays null and the entity's base field set is queried.
        if (selectProperties == null || "".equals(selectProperties)) {
            //未指定字段时，查询基础字段。
            selectProperties =
                    SWCHisBaseDataHelper.getSelectProperties(FILE_HELPER.getEntityName());
        } else {
            if (selectProperties.contains("employee.id")
                    == false) {
                // For example, "name, employee.number" becomes "name, employee.number,employee.id"
                // and yields the needKeys name, employee_number and employee_id; the query itself
                // still receives the string with its spaces.
                selectProperties += (","
                        + "employee.id");
            }
            //去掉空格，字段间可能带有空格。
            needKeys = Arrays.asList(
                    selectProperties.replace(" ", "").replace('.', '_').split(","));
        }

        //获取数据。
        DynamicObject[] fileDys = FILE_HELPER.query(
                selectProperties, new QFilter[]{fileIdFilter});

        //处理返回结构。
        Set<String> ignoreKey = new HashSet<>(16);
        // Copies the ignored field names into a set built afresh on each call.
        ignoreKey.addAll(IGNOR_ELIST);
        List<Map<String, Object>> fileMaps = new ArrayList<>(10);
        for (DynamicObject fileDy : fileDys) {
            // Passes the ignored keys and, when fields were named, the underscore keys, which
            // match the dot-to-underscore naming of the result maps.
            Map<String, Object> fileMap =
                DynamicTransformUtil.dynamicObjectToMap(
                        fileDy, ignoreKey, needKeys);
            fileMaps.add(fileMap);
        }

        // If the query yields no records the list is empty, and the caller still reports success.
        return fileMaps;
    }

}
