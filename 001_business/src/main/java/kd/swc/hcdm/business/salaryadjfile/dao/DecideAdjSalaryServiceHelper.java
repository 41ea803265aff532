/*
 * Loads current, enabled, valid-status salary adjustment records, either by salary adjustment file
 * or by related-person dimensions. The file path is one filtered query on hcdm_salaryadjrecord.
 * The dimension path first finds related persons matching all four dimension sets. It then loads
 * the records whose relpersonid belongs to those persons, groups them by person, and re-keys each
 * group by a string joined from that person's employee number, org ID, country ID and scheme
 * number. Both record queries apply the same data-status, enable and iscurrentversion "0" filters.
 */
package kd.swc.hcdm.business.salaryadjfile.dao;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.business.adjapprbill.enums.YesOrNoEnum;
import kd.swc.hcdm.business.helper.CommonHcdmBizHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class DecideAdjSalaryServiceHelper {

    /**
     * Each returned record must match the file, status, enable and version filters together.
     */
    public static DynamicObject[] queryInitInfoBySalaryAdjFile(Set<Long> salaryFileIds) {
        SWCDataServiceHelper salHelper = new SWCDataServiceHelper("hcdm_salaryadjrecord");
        QFilter fileFilter = new QFilter("salaryadjfile.id", QCP.in, salaryFileIds);
        QFilter dataStatusFilter = new QFilter("datastatus", QCP.in, CommonHcdmBizHelper.VALIDATE_DATA_STATUS);
        QFilter enableFilter = new QFilter("enable", QCP.equals, YesOrNoEnum.YES.getCode());
        // 数据版本
        QFilter voFilter = new QFilter("iscurrentversion", QCP.equals, "0");

        return salHelper.query("id,salaryadjfile.number,datasource,salaryadjfile.id,standarditem,standarditem.id,standarditem.name,bsed,bsled",
                new QFilter[]{fileFilter, dataStatusFilter, enableFilter, voFilter});
    }

    public static Map<String, List<DynamicObject>> queryInitInfoByDimensionNumber(Set<String> empnumbers,
                                                                                  Set<Long> orgIds,
                                                                                  Set<Long> countryIds,
                                                                                  Set<String> stdscmIds) {
        SWCDataServiceHelper relPersonHelper = new SWCDataServiceHelper("hcdm_decadjrelperson");
        QFilter empnumberFilter = new QFilter("empnumber", QCP.in, empnumbers);
        QFilter orgFilter = new QFilter("org.id", QCP.in, orgIds);
        QFilter countryFilter = new QFilter("country.id", QCP.in, countryIds);
        // The stdscmIds values are compared against stdscm.number, not against an ID field.
        QFilter stdscmFilter = new QFilter("stdscm.number", QCP.in, stdscmIds);

        DynamicObject[] relPersons = relPersonHelper.query("stdscm.number,country.id,org.id,empnumber,id",
                new QFilter[]{empnumberFilter, orgFilter, countryFilter, stdscmFilter});

        if (ArrayUtils.isEmpty(relPersons)) {
            // Returns null, not an empty map, when no related person matches; when persons match
            // but no records do, an empty map is returned.
            return null;
        }
        // Collectors.toMap throws IllegalStateException if two rows share an id.
        Map<Long, DynamicObject> relPersonMap = Arrays.stream(relPersons)
                .collect(Collectors.toMap(object -> object.getLong("id"), e -> e));

        Map<String, List<DynamicObject>> result = Maps.newHashMapWithExpectedSize(relPersonMap.size());

        SWCDataServiceHelper salHelper = new SWCDataServiceHelper("hcdm_salaryadjrecord");
        QFilter relpersonidFilter = new QFilter("relpersonid", QCP.in, relPersonMap.keySet());

        QFilter dataStatusFilter = new QFilter("datastatus", QCP.in, CommonHcdmBizHelper.VALIDATE_DATA_STATUS);
        QFilter enableFilter = new QFilter("enable", QCP.equals, YesOrNoEnum.YES.getCode());
        // 数据版本
        QFilter voFilter = new QFilter("iscurrentversion", QCP.equals, "0");

        DynamicObject[] dys = salHelper.query("id,datasource,relpersonid,standarditem,standarditem.id,standarditem.name,bsed,bsled",
                new QFilter[]{relpersonidFilter, dataStatusFilter, enableFilter, voFilter});


        // groupingBy leaves out persons without records, so they produce no key in the result.
        Map<Long, List<DynamicObject>> listMap = Arrays.stream(dys)
                .collect(Collectors.groupingBy(e -> e.getLong("relpersonid")));


        for (Map.Entry<Long, List<DynamicObject>> entry : listMap.entrySet()) {
            Long key = entry.getKey();
            List<DynamicObject> value = entry.getValue();
            DynamicObject relPerson = relPersonMap.get(key);

            // The four values are appended with no separator. For example, empnumber "E01", org
            // 100, country 86 and scheme "S1" give "E0110086S1", so callers must build lookup keys
            // the same way.
            StringBuilder bu = new StringBuilder();
            String empnumber = relPerson.getString("empnumber");
            bu.append(empnumber);
            long orgId = relPerson.getLong("org.id");
            bu.append(orgId);
            long countryId = relPerson.getLong("country.id");
            bu.append(countryId);
            String stdscmNumber = relPerson.getString("stdscm.number");
            bu.append(stdscmNumber);

            // Persons that yield the same key share one list, with their records appended in turn.
            List<DynamicObject> list = result.computeIfAbsent(bu.toString(), k -> Lists.newArrayListWithExpectedSize(16));
            list.addAll(value);
        }


        return result;
    }
}
