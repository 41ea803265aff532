/*
 * Read-only queries over records, files, bills and organisation persons, grouped by file ID or
 * organisation-person ID. Every query method returns an empty map or array at once when its input
 * set is empty, and otherwise runs one or two queries. The status constants supply the filters:
 * IN_TRANSIT_BILL_STATUS marks unfinished bills, and VALIDATE_DATA_STATUS limits the records read
 * by getInvalidAdjRecordByDepEmpId. matchEmployee, with its helper later, picks an employee for a
 * business date from organisation-person rows carrying startdate, enddate and employee.id, such as
 * those queryEmployeeFromHrpi returns.
 */
package kd.swc.hcdm.business.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

import org.apache.commons.collections.CollectionUtils;

/**
 * 定调薪通用业务查询
 */
public class CommonHcdmBizHelper {

    /**
     * 有效的数据状态：已失效、生效中、待生效
     */
    public static final String[] VALIDATE_DATA_STATUS = new String[] {"0", "1", "2"};

    /**
     * 有效的档案状态：已审核、已失效
     */
    public static final String[] VALIDATE_STATUS = new String[] {"C", "D"};

    /**
     * 未完成的单据状态：暂存、已提交、审核中、待重新提交
     */
    public static final String[] IN_TRANSIT_BILL_STATUS = new String[] {"A", "B", "D", "G"};

    /**
     * 初始化未完成的状态：初始化中、校验完成
     */
    private static final String[] INIT_UNDONE_STATUS = new String[] {"0", "1"};

    private CommonHcdmBizHelper() {
    }

    /**
     * 档案下正在进行中（未落库完成）的初始化定调薪记录，键为档案ID
     */
    public static Map<Long, List<DynamicObject>> getInvalidAdjRecordByAdjFileId(Set<Long> adjFileIds) {
        if (CollectionUtils.isEmpty(adjFileIds)) {
            return Maps.newHashMap();
        }
        // Only records whose initstatus is still 0 or 1 are fetched, from every batch; callers
        // decide which batch matters.
        DynamicObject[] records = new SWCDataServiceHelper("hcdm_salaryadjrecord").query(
            "id,salaryadjfile.id,standarditem.id,initstatus,initbatch,bsed,bsled",
            new QFilter[] {new QFilter("salaryadjfile.id", "in", adjFileIds), new QFilter("initstatus", "in", INIT_UNDONE_STATUS)});
        // Files with no such record have no key in the map.
        return Arrays.stream(records).collect(Collectors.groupingBy(record -> record.getLong("salaryadjfile.id")));
    }

    /**
     * 在业务日期所在任职期间内的组织人员对应的员工；没有覆盖业务日期的任职时取开始日期不晚于业务日期的最近一条
     */
    public static DynamicObject matchEmployee(Date bizDate, List<DynamicObject> depEmps, Map<Long, DynamicObject> idToEmployeeMap) {
        // Gives null for no rows or a null map, and also when the chosen row's employee is not in
        // idToEmployeeMap.
        if (CollectionUtils.isEmpty(depEmps) || idToEmployeeMap == null) {
            return null;
        }
        DynamicObject matched = null;
        DynamicObject latestBefore = null;
        for (DynamicObject depEmp : depEmps) {
            Date startDate = depEmp.getDate("startdate");
            Date endDate = depEmp.getDate("enddate");
            // Without a business date every row competes on start date alone and the latest start
            // wins.
            if (bizDate == null) {
                latestBefore = later(latestBefore, depEmp);
                continue;
            }
            // A row covers bizDate when it starts on or before it and ends on or after it, with
            // null dates open. Example: for bizDate 1 June, row A from 1 Jan to 31 Mar and row B
            // from 1 Apr with no end, only B matches.
            if ((startDate == null || !startDate.after(bizDate)) && (endDate == null || !endDate.before(bizDate))) {
                matched = later(matched, depEmp);
            } else if (startDate != null && !startDate.after(bizDate)) {
                // Rows that started before bizDate but have already ended are kept as a fallback,
                // and rows starting after bizDate are ignored. In the example without row B, A is
                // returned through latestBefore.
                latestBefore = later(latestBefore, depEmp);
            }
        }
        // A covering row always beats a fallback, even one with a later start.
        DynamicObject depEmp = matched != null ? matched : latestBefore;
        return depEmp == null ? null : idToEmployeeMap.get(depEmp.getLong("employee.id"));
    }

    /**
     * Keeps the row with the later startdate. A null start on the current row loses to any other
     * row, and equal starts keep the current row.
     */
    private static DynamicObject later(DynamicObject current, DynamicObject other) {
        if (current == null) {
            return other;
        }
        Date currentDate = current.getDate("startdate");
        Date otherDate = other.getDate("startdate");
        return (currentDate == null || (otherDate != null && otherDate.after(currentDate))) ? other : current;
    }

    /**
     * 员工
     */
    public static DynamicObject[] queryEmployeeByIds(Set<Long> employeeIds) {
        if (CollectionUtils.isEmpty(employeeIds)) {
            return new DynamicObject[0];
        }
        // Loads full employee objects by primary key.
        return new SWCDataServiceHelper("hrpi_employee").loadDynamicObjectArray(employeeIds.toArray());
    }

    /**
     * 按人员编号与行政组织查询组织人员（当前版本，未废弃）
     */
    public static DynamicObject[] queryEmployeeFromHrpi(Set<String> personNumbers, Set<Long> adminOrgIds) {
        // Both sets are required; if either is empty no query runs.
        if (CollectionUtils.isEmpty(personNumbers) || CollectionUtils.isEmpty(adminOrgIds)) {
            return new DynamicObject[0];
        }
        QFilter filter = new QFilter("person.number", "in", personNumbers);
        filter.and(new QFilter("adminorg.id", "in", adminOrgIds));
        // The history current-version condition joins the number and organisation conditions, and
        // a separate filter excludes rows whose datastatus is -1.
        filter.and(BaseDataHisHelper.getHisCurrFilter());
        return new SWCDataServiceHelper("hrpi_depemp").query("id,person.number,adminorg.id,employee.id,startdate,enddate",
            new QFilter[] {filter, new QFilter("datastatus", "!=", "-1")});
    }

    /**
     * 组织人员未完成的候选人定薪申请单编号，键为组织人员ID
     */
    public static Map<Long, Set<String>> getCandSetSalApplidInTransitMap(Set<Long> depEmpIds) {
        Map<Long, Set<String>> result = Maps.newHashMap();
        if (CollectionUtils.isEmpty(depEmpIds)) {
            return result;
        }
        DynamicObject[] bills = new SWCDataServiceHelper("hcdm_candsetsalappl").query("id,billno,candsetsalperson.depemp.id",
            new QFilter[] {new QFilter("candsetsalperson.depemp.id", "in", depEmpIds),
                new QFilter("billstatus", "in", IN_TRANSIT_BILL_STATUS)});
        for (DynamicObject bill : bills) {
            // The query returns one row per bill person, so a bill appears once for each of its
            // persons; persons outside the set are filtered out here.
            long depEmpId = bill.getLong("candsetsalperson.depemp.id");
            if (depEmpIds.contains(depEmpId)) {
                // Bill numbers per person are de-duplicated and kept in query order.
                result.computeIfAbsent(depEmpId, key -> Sets.newLinkedHashSet()).add(bill.getString("billno"));
            }
        }
        return result;
    }

    /**
     * 档案关联的候选人定薪申请单（指定单据状态），键为档案ID
     */
    public static Map<Long, List<DynamicObject>> getCandSetSalApplidMapByAdjFile(Set<Long> adjFileIds, Set<String> billStatus) {
        Map<Long, List<DynamicObject>> result = Maps.newHashMap();
        if (CollectionUtils.isEmpty(adjFileIds) || CollectionUtils.isEmpty(billStatus)) {
            return result;
        }
        DynamicObject[] bills = new SWCDataServiceHelper("hcdm_candsetsalappl").loadDynamicObjectArray(new QFilter[] {
            new QFilter("candsetsalperson.salaryadjfile.id", "in", adjFileIds), new QFilter("billstatus", "in", billStatus)});
        for (DynamicObject bill : bills) {
            // A bill is added once per matching file, even when several of its persons share that
            // file, because file IDs are collected into a set first.
            Set<Long> billFileIds = bill.getDynamicObjectCollection("candsetsalperson").stream()
                .map(person -> person.getLong("salaryadjfile.id")).filter(adjFileIds::contains).collect(Collectors.toSet());
            billFileIds.forEach(fileId -> result.computeIfAbsent(fileId, key -> Lists.newArrayList()).add(bill));
        }
        return result;
    }

    /**
     * 组织人员已有的（未废弃的）员工定调薪申请单人员，键为组织人员ID
     */
    public static Map<Long, List<DynamicObject>> getInvalidAdjApprBillByDepEmpIdForCandApplValidation(Set<Long> depEmpIds) {
        if (CollectionUtils.isEmpty(depEmpIds)) {
            return Maps.newHashMap();
        }
        // Only statuses E and F are excluded, so any other bill status counts, not just the
        // in-transit ones.
        DynamicObject[] persons = new SWCDataServiceHelper("hcdm_adjapprperson").query(
            "id,adjapprbill.id,adjapprbill.billno,adjapprbill.billstatus,adjfile.id,adjfile.depemp.id",
            new QFilter[] {new QFilter("adjfile.depemp.id", "in", depEmpIds),
                new QFilter("adjapprbill.billstatus", "not in", new String[] {"E", "F"})});
        return Arrays.stream(persons).collect(Collectors.groupingBy(person -> person.getLong("adjfile.depemp.id")));
    }

    /**
     * 组织人员未完成的员工定调薪申请单编号，键为组织人员ID
     */
    public static Map<Long, Set<String>> getInvalidAdjBillByDepEmpId(Set<Long> depEmpIds) {
        Map<Long, Set<String>> result = Maps.newHashMap();
        if (CollectionUtils.isEmpty(depEmpIds)) {
            return result;
        }
        DynamicObject[] persons = new SWCDataServiceHelper("hcdm_adjapprperson").query(
            "id,adjapprbill.billno,adjfile.depemp.id",
            new QFilter[] {new QFilter("adjfile.depemp.id", "in", depEmpIds),
                new QFilter("adjapprbill.billstatus", "in", IN_TRANSIT_BILL_STATUS)});
        for (DynamicObject person : persons) {
            result.computeIfAbsent(person.getLong("adjfile.depemp.id"), key -> Sets.newLinkedHashSet())
                .add(person.getString("adjapprbill.billno"));
        }
        return result;
    }

    /**
     * 组织人员已有的有效定调薪记录，键为组织人员ID
     */
    public static Map<Long, List<DynamicObject>> getInvalidAdjRecordByDepEmpId(Set<Long> depEmpIds) {
        Map<Long, List<DynamicObject>> result = Maps.newHashMap();
        if (CollectionUtils.isEmpty(depEmpIds)) {
            return result;
        }
        // Records link to organisation persons only through related-person rows, so those are read
        // first to map related-person ID to organisation-person ID.
        DynamicObject[] persons = new SWCDataServiceHelper("hcdm_decadjrelperson").query("id,depemp.id",
            new QFilter[] {new QFilter("depemp.id", "in", depEmpIds)});
        if (persons.length == 0) {
            return result;
        }
        Map<Long, Long> depEmpOfPerson = Arrays.stream(persons)
            .collect(Collectors.toMap(person -> person.getLong("id"), person -> person.getLong("depemp.id"), (p1, p2) -> p1));
        // Reads only records with status C, enable 1 and a datastatus in VALIDATE_DATA_STATUS,
        // under the history version filter.
        DynamicObject[] records = new SWCDataServiceHelper("hcdm_salaryadjrecord").query(
            "id,boid,relpersonid,salaryadjfile.id,standarditem.id,bsed,bsled",
            new QFilter[] {new QFilter("relpersonid", "in", depEmpOfPerson.keySet()),
                new QFilter("status", "=", "C"), new QFilter("enable", "=", "1"),
                new QFilter("datastatus", "in", VALIDATE_DATA_STATUS), BaseDataHisHelper.getHisVerFilter()});
        Date today = SWCDateTimeUtils.getTodayDateWithoutTime();
        for (DynamicObject record : records) {
            Date bsled = record.getDate("bsled");
            // Records that ended before today are dropped. A null bsled counts as open-ended and
            // is kept, as are records starting in the future.
            if (bsled != null && bsled.before(today)) {
                continue;
            }
            Long depEmpId = depEmpOfPerson.get(record.getLong("relpersonid"));
            if (depEmpId != null) {
                result.computeIfAbsent(depEmpId, key -> Lists.newArrayList()).add(record);
            }
        }
        return result;
    }
}
