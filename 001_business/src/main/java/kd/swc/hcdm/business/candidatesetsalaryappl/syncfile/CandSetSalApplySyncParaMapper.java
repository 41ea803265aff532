/*
 * Builds the nested parameter map that the salary and benefits interface expects from one
 * application bill and one candidate person record. The top level holds bill and person
 * identifiers, mostly as boid values for position, department, admin org and employment record. A
 * separate person map holds the same kinds of data as plain id values, plus grade, job, education
 * and date fields. If the person has salary-setting rows under persetsalrec, a decadj_data list is
 * added with one map per row, and each of those maps points to that one shared person map. Without
 * such rows the result has no decadj_data and the person map is dropped.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl.syncfile;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class CandSetSalApplySyncParaMapper {

    /**
     * 组装薪酬福利接口需要的参数
     */
    public static Map<String, Object> transformToMap(DynamicObject applyDyn, DynamicObject personDyn) {
        // A linked map keeps keys in the order they are put. The expected size only sets the
        // starting capacity, so more than 16 entries still fit.
        Map<String, Object> data = Maps.newLinkedHashMapWithExpectedSize(16);
        // 申请单id
        long applyId = applyDyn.getLong("id");
        // The uuid is the literal prefix "3&" joined to the bill id; for example, id 1001 gives
        // "3&1001".
        data.put("uuid", "3&" + applyId);
        data.put("operationcode", "C");
        data.put("datasource", "3");
        // 唯一编码
        data.put("uniquecode", personDyn.getString("id"));
        // 业务id
        data.put("bussinessid", applyId);
        // 业务编码
        data.put("billno", applyDyn.getString("billno"));
        // org and country are read with getLong, so they go in as boxed long values, while most
        // other fields put whatever get returns as is.
        data.put("org", applyDyn.getLong("org.id"));
        data.put("country", applyDyn.getLong("country.id"));
        // Values read through a dotted path such as depcytype.id come from the referenced record
        // of that property.
        data.put("depcytype", personDyn.get("depcytype.id"));
        // stdscm takes the business id (boid) of the scheme version, while stdscmvid takes that
        // version's own id.
        data.put("stdscm", personDyn.get("stdscmvid.boid"));
        data.put("stdscmvid", personDyn.get("stdscmvid.id"));
        // 关联人员财务组织
        data.put("assoadminorg", personDyn.get("adminorg.boid"));
        data.put("empgroup", personDyn.get("empgroup.id"));
        data.put("salaystructure", personDyn.get("salarystructure.id"));
        // 任职经历ID
        data.put("depemp", personDyn.get("depemp.boid"));
        // 员工ID
        data.put("employee", personDyn.get("depemp.employee.id"));
        // 定调薪档案
        data.put("adjfileinfo", personDyn.get("salaryadjfile.id"));
        // 岗位
        data.put("position", personDyn.get("position.boid"));
        // 行政组织
        data.put("adminorg", personDyn.get("department.boid"));
        // 是否第三方代发
        data.put("escrowstaff", personDyn.get("escrowstaff"));
        // offer code
        data.put("offercode", personDyn.get("offercode"));
        // 生效日期
        data.put("bsed", personDyn.get("setsalaryeffdt"));
        // iscover is set here and again inside the person map, so both levels carry it.
        data.put("iscover", Boolean.TRUE);

        // 关联人员信息
        Map<String, Object> personParaMap = Maps.newLinkedHashMapWithExpectedSize(50);
        // The person map is built before the rows are checked, but it only reaches the result when
        // at least one salary row exists.
        personParaMap.put("iscover", true);
        // 任职记录ID
        personParaMap.put("depemp", personDyn.get("depemp.id"));
        // 职位
        personParaMap.put("position", personDyn.get("position.id"));
        // 行政组织
        personParaMap.put("adminorg", personDyn.get("department.id"));
        // 组织信息
        personParaMap.put("org", applyDyn.get("org.id"));
        //国家/地区
        personParaMap.put("country", applyDyn.getLong("country.id"));
        //人员组
        personParaMap.put("empgroup", personDyn.get("empgroup.id"));
        // The person map uses id where the top level uses boid for the same fields: depemp,
        // position, department and admin org.
        personParaMap.put("depcytype", personDyn.get("depcytype.id"));
        // 关联人员财务组织
        personParaMap.put("assoadminorg", personDyn.get("adminorg.id"));
        // 薪资结构
        personParaMap.put("salaystructure", personDyn.get("salarystructure.id"));
        // Here stdscm is the version id, unlike the top-level stdscm, which is the boid.
        personParaMap.put("stdscm", personDyn.get("stdscmvid.id"));
        // 职级
        personParaMap.put("joblevel", personDyn.get("joblevel.id"));
        // 职等
        personParaMap.put("jobgrade", personDyn.get("jobgrade.id"));
        // 标准岗位
        personParaMap.put("stdposition", personDyn.get("stdposition.id"));
        // 标准职位
        personParaMap.put("job", personDyn.get("job.id"));
        // 岗位体系
        personParaMap.put("jobscm", personDyn.get("jobscm.id"));
        // 岗位序列方案
        personParaMap.put("jobseq", personDyn.get("jobseq.id"));
        // 岗位子序列
        personParaMap.put("jobfamily", personDyn.get("jobfamily.id"));
        //岗位类型
        personParaMap.put("postype", personDyn.get("postype.id"));
        // 劳动关系类型
        personParaMap.put("laborreltype", personDyn.get("laborreltype.id"));
        // 劳动关系的状态
        personParaMap.put("laborrelstatus", personDyn.get("laborrelstatus.id"));

        // 国籍
        personParaMap.put("nationality", personDyn.get("nationality.id"));
        //最高学历
        personParaMap.put("diploma", personDyn.get("education.id"));
        // 职业资格
        personParaMap.put("ocpqual", personDyn.get("ocpqual.id"));
        //职称等级
        personParaMap.put("pocpquallevel", personDyn.get("pocpquallevel.id"));

        // 任职经历的公司
        personParaMap.put("company", personDyn.get("company.id"));
        // 工作地点
        personParaMap.put("contrworkloc", personDyn.get("agreedlocation.id"));
        // 部门类别
        personParaMap.put("departmenttype", personDyn.get("departmenttype.id"));
        //入聘日期
        personParaMap.put("entrydate", personDyn.get("entrydate"));
        //转正日期
        personParaMap.put("realregulardate", personDyn.get("realregulardate"));
        // 职业分类
        personParaMap.put("jobclass", personDyn.get("jobclass.id"));
        // 工作城市
        personParaMap.put("workplace", personDyn.get("baselocation.city.id"));
        // 行政区划
        personParaMap.put("admindivision", personDyn.get("departmentcity.id"));
        // This single value is only a fallback. It is overwritten just below when the multi-select
        // collection has entries.
        personParaMap.put("schooltype", personDyn.get("schooltype.id"));
        // 行业类型
        personParaMap.put("industrytype", personDyn.get("industrytype.id"));
        // 学校类别为多选基础资料时，以id列表覆盖
        DynamicObjectCollection schoolTypeCol = personDyn.getDynamicObjectCollection("schooltype");
        // When the collection is null or empty, the schooltype value read above is kept.
        if (schoolTypeCol != null && schoolTypeCol.size() > 0) {
            // Each selected row gives its fbasedataid_id; for example, two selections with ids 5
            // and 7 give the list [5, 7].
            List<Long> schoolTypeIds = schoolTypeCol.stream().map(obj -> obj.getLong("fbasedataid_id")).collect(Collectors.toList());
            personParaMap.put("schooltype", schoolTypeIds);
        }

        // 人员姓名
        personParaMap.put("personname", personDyn.get("depemp.person.name"));
        // 工号
        personParaMap.put("empnumber", personDyn.get("depemp.person.number"));

        // 定薪明细数据
        DynamicObjectCollection itemDyns = personDyn.getDynamicObjectCollection("persetsalrec");
        // With no salary rows, the method returns without a decadj_data key.
        if (itemDyns == null || itemDyns.size() == 0) {
            return data;
        }

        // 配置分录列表
        List<Map<String, Object>> itemParaList = Lists.newArrayListWithExpectedSize(itemDyns.size());
        // The list is put into data while still empty. Rows added in the loop appear in the result
        // because the same list object is shared.
        data.put("decadj_data", itemParaList);
        // 调薪原因
        long salaryAdjRsn = applyDyn.getLong("salaryadjrsn.id");
        // The adjustment reason is read once from the bill, and every row gets the same value.
        for (DynamicObject itemDyn : itemDyns) {
            Map<String, Object> itemParaMap = Maps.newLinkedHashMapWithExpectedSize(50);
            // Each row map is added to the list before it is filled, which works because the list
            // holds the reference.
            itemParaList.add(itemParaMap);

            // 调薪原因
            itemParaMap.put("salaryadjrsn", salaryAdjRsn);
            // 标准薪酬项目
            itemParaMap.put("standarditem", itemDyn.get("standarditem.id"));
            // 频率
            itemParaMap.put("frequency", itemDyn.get("frequency.id"));
            // 薪等
            itemParaMap.put("grade", itemDyn.get("grade.id"));
            // 薪档
            itemParaMap.put("rank", itemDyn.get("rank.id"));
            // 币种
            itemParaMap.put("currency", itemDyn.get("currency.id"));
            // 金额
            itemParaMap.put("amount", itemDyn.get("amount"));
            // 超标准类型
            itemParaMap.put("overstandardtype", itemDyn.get("overstandardtype"));
            // 领取比例
            itemParaMap.put("salarypercent", itemDyn.get("salarypercent"));
            itemParaMap.put("salaryseeprate", itemDyn.get("salaryseeprate"));
            // 备注
            itemParaMap.put("remark", itemDyn.getString("remark"));
            itemParaMap.put("issend", itemDyn.get("issend"));
            // 薪酬标准
            itemParaMap.put("salarystd", itemDyn.get("salarystd.id"));
            // 绩效系数
            itemParaMap.put("coefficient", itemDyn.get("coefficient.id"));
            // 生效日期
            itemParaMap.put("bsed", itemDyn.get("itembsed"));
            // 失效日期
            itemParaMap.put("bsled", itemDyn.get("itembsled"));
            // 定薪规则
            itemParaMap.put("salargrel", itemDyn.get("salarel"));

            // Base location and the probation fields come from the person, not the row, so every
            // row repeats the same values.
            itemParaMap.put("baselocation", personDyn.get("baselocation.id"));
            // 是否试用期
            itemParaMap.put("isprobation", personDyn.get("isprobation"));

            // 试用期
            itemParaMap.put("probationtime", personDyn.get("probationtime"));

            itemParaMap.put("perprobationtime", personDyn.get("perprobationtime"));

            // Rows carry datasource "2", while the top-level map uses "3".
            itemParaMap.put("datasource", "2");
            // 业务信息
            itemParaMap.put("bussinessid", applyId);
            itemParaMap.put("needpush", "1");

            // All rows point to the one personParaMap instance, so a change made through any row
            // shows up in every row.
            itemParaMap.put("relperson_data", personParaMap);
        }

        return data;
    }

}
