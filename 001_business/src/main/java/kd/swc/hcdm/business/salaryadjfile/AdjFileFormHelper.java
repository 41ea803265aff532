/*
 * Builds display values for salary-adjustment records, keyed by record ID. One method asks the
 * salary standard application service, in one batch call, whether each record's item uses rank
 * bands in its standard. The other loads the affected-person rows in one query and joins their
 * school-type names. Both return an empty map for null or empty input, and records that lack the
 * needed references get no entry.
 */
package kd.swc.hcdm.business.salaryadjfile;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.collections.CollectionUtils;

/**
 * 定调薪档案页面的展示数据
 */
public class AdjFileFormHelper {

    private AdjFileFormHelper() {
    }

    /**
     * 定调薪记录的薪酬项目在其薪酬标准中是否启用薪档，键为记录ID；没有标准或项目的记录不在结果中
     */
    public static Map<Long, Boolean> itemUseRankFlag(List<DynamicObject> records) {
        Map<Long, Boolean> result = Maps.newHashMapWithExpectedSize(records == null ? 0 : records.size());
        if (CollectionUtils.isEmpty(records)) {
            return result;
        }
        // Groups item IDs by standard ID so the service is called once for all records; an item ID
        // appears twice in a list if two records share it.
        Map<Long, List<Long>> stdItemMap = Maps.newHashMapWithExpectedSize(records.size());
        for (DynamicObject record : records) {
            long stdId = record.getLong("salarystd.id");
            long itemId = record.getLong("standarditem.id");
            // A zero or negative ID means the reference is unset, so such records never reach the
            // service or the result.
            if (stdId > 0 && itemId > 0) {
                stdItemMap.computeIfAbsent(stdId, key -> Lists.newArrayList()).add(itemId);
            }
        }
        if (stdItemMap.isEmpty()) {
            return result;
        }
        SalaryStdApplicationService salaryStdApplicationService = DomainFactory.getInstance(SalaryStdApplicationService.class);
        Map<Long, Map<Long, Boolean>> useRankFlag = salaryStdApplicationService.getSalaryItemUseRankFlag(stdItemMap);
        for (DynamicObject record : records) {
            long stdId = record.getLong("salarystd.id");
            long itemId = record.getLong("standarditem.id");
            if (stdId <= 0 || itemId <= 0) {
                continue;
            }
            // A null answer, a missing standard or a missing item all give false instead of
            // leaving the record out, so every record with both IDs gets an entry.
            Map<Long, Boolean> itemFlag = useRankFlag == null ? null : useRankFlag.get(stdId);
            result.put(record.getLong("id"), itemFlag != null && Boolean.TRUE.equals(itemFlag.get(itemId)));
        }
        return result;
    }

    /**
     * 定调薪记录影响人员的学校类别名称（多个以、连接），键为记录ID
     */
    public static Map<Long, String> getSchoolType(List<DynamicObject> records) {
        Map<Long, String> result = Maps.newHashMapWithExpectedSize(records == null ? 0 : records.size());
        if (CollectionUtils.isEmpty(records)) {
            return result;
        }
        // Zero means no affected person; distinct IDs keep the lookup to one IN filter.
        Set<Long> personIds = records.stream().map(record -> record.getLong("relpersonid")).filter(id -> id != 0L)
            .collect(Collectors.toSet());
        if (personIds.isEmpty()) {
            return result;
        }
        // If two loaded rows share an ID, the first is kept instead of throwing on the duplicate
        // key.
        Map<Long, DynamicObject> personMap = Arrays.stream(new SWCDataServiceHelper("hcdm_decadjrelperson")
                .loadDynamicObjectArray(new QFilter[] {new QFilter("id", "in", personIds)}))
            .collect(Collectors.toMap(person -> person.getLong("id"), Function.identity(), (p1, p2) -> p1));
        for (DynamicObject record : records) {
            DynamicObject person = personMap.get(record.getLong("relpersonid"));
            // Records whose person was not loaded, or whose person has no school type, get no
            // entry.
            if (person == null) {
                continue;
            }
            DynamicObjectCollection schoolTypes = person.getDynamicObjectCollection("schooltype");
            if (CollectionUtils.isEmpty(schoolTypes)) {
                continue;
            }
            // Each entry of the multi-select collection points at a base-data row, and entries
            // without one are skipped; types named A and B give "A、B".
            String names = schoolTypes.stream().map(type -> type.getDynamicObject("fbasedataid"))
                .filter(type -> type != null).map(type -> type.getString("name")).collect(Collectors.joining("、"));
            result.put(record.getLong("id"), names);
        }
        return result;
    }
}
