/*
 * Checks salary schemes on save and submit in three passes that share maps keyed by scheme number.
 * The first pass collects each entity that has no error yet, rejects those without salary
 * structures or with missing country fields, and records the standard rows of the rest. The second
 * pass compares each row's item with the items its standard holds, queried in one batch for all
 * standards. The third pass queries existing schemes of the same organisations and reports
 * structures that overlap in both date range and structure. Messages from the second and third
 * passes go only to entities collected in the first.
 */
package kd.swc.hcdm.opplugin.validator.scheme;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.swc.hcdm.business.country.CountryHelper;
import kd.swc.hcdm.business.salarystandard.SalaryStdItemHelper;
import kd.swc.hcdm.common.enums.HCDMErrInfoEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCListUtils;

/**
 * 薪酬体系保存提交校验
 */
public class SalaryStdScmSubmitAndSaveValidator extends AbstractValidator {
    /**
     * 薪酬体系table
     */
    private static final String HCDM_STDSCM = "hcdm_stdscm";

    /**
     * 薪酬结构table
     */
    private static final String HCDM_SALARYSTRUCTURE = "hcdm_salaystructure";

    /**
     * 薪酬管理组织 字段
     */
    private static final String CREATE_ORG = "createorg";

    /**
     * 开始日期 字段
     */
    private static final String BSED = "bsed";

    /**
     * 截止日期 字段
     */
    private static final String BSLED = "bsled";

    private static final Log LOGGER = LogFactory.getLog(SalaryStdScmSubmitAndSaveValidator.class);

    /**
     * Set once in the static block from a parsed constant; if parsing fails, the error is logged
     * and the field stays null.
     */
    private static Date defaultDate;

    static {
        try {
            defaultDate = SWCDateTimeUtils.parseDate("2999-12-31");
        } catch (ParseException e) {
            LOGGER.error("时间转换出错：{}", e.getMessage());
        }
    }
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // 编号对应实体信息
        Map<String, ExtendedDataEntity> scmEntityMap = new HashMap<>(dataEntities.length);
        // 编号对应薪酬标准Id
        Map<String, List<Long>> scmStdIdMap = new HashMap<>(16);
        // 所有薪酬标准Id
        Set<Long> salaryStdIdSet = new HashSet<>(16);
        // 编号对应薪酬体系名称
        Map<String, String> scmNameMap = new HashMap<>(16);
        // 编号对应表格数据
        Map<String, List<Map<String, Object>>> scmStdObjectMap = new HashMap<>(16);
        // 组织对应薪酬结构
        Map<Long, List<Long>> orgStructureIdsMap = new HashMap<>(16);

        // Overwritten for each collected entity, so after the loop it holds the last collected
        // number, or null if none was collected; the existing-scheme query below filters on this
        // value.
        String number = null;

        // An entity is collected only if the context holds no message for it yet; an error on one
        // entity does not skip the others in the batch.
        for (ExtendedDataEntity dataEntity : dataEntities) {
            // 如果单据校验出错,就不用再校验了
            if (validateContext.getValidateResults().getAllErrorInfo().stream()
                    .noneMatch(info -> info.getDataEntityIndex() == dataEntity.getDataEntityIndex())) {
                number = dataEntity.getDataEntity().getString("number");
                String name = dataEntity.getDataEntity().getString("name");
                scmNameMap.put(number, name);

                Long createOrg = dataEntity.getDataEntity().getLong("createorg.id");
                // Rows of the multi-basedata collection carry the referenced structure id in
                // fbasedataid_id; the cast throws if the property holds another type.
                MulBasedataDynamicObjectCollection salaryStructure = (MulBasedataDynamicObjectCollection) dataEntity.getDataEntity().get("salaystructure");
                List<Long> salaryStructureIds = salaryStructure.stream().map(old -> old.getLong("fbasedataid_id")).collect(Collectors.toList());

                // An empty structure list is an error, but the country check still runs, so both
                // messages can land on one entity.
                if (SWCListUtils.isEmpty(salaryStructureIds)) {
                    addErrorMessage(dataEntity, HCDMErrInfoEnum.COMMON_MUST_INPUT_VALUE.getMsg(ResManager.loadKDString(
                            "薪酬结构", "AdjFileSaveOpValidator_4", "swc-hcdm-opplugin")));
                }

                StringJoiner errMandatoryField;
                // 校验国家相关必填字段
                if ((errMandatoryField = CountryHelper.validate(dataEntity.getDataEntity())).length() > 0) {
                    addErrorMessage(dataEntity, HCDMErrInfoEnum.COMMON_MUST_INPUT_VALUE.getMsg(errMandatoryField.toString()));
                }

                // Rejected entities leave here, before their org and rows are recorded, so later
                // passes never see them; the country check is run a second time for this test.
                if (SWCListUtils.isEmpty(salaryStructureIds) || CountryHelper.validate(dataEntity.getDataEntity()).length() > 0) {
                    continue;
                }

                // One entry per org, so a later entity with the same org replaces the earlier
                // list; only the key set is read below.
                orgStructureIdsMap.put(createOrg, salaryStructureIds);

                DynamicObjectCollection collection = dataEntity.getDataEntity().getDynamicObjectCollection("entryentity");
                List<Map<String, Object>> mapList = new ArrayList<>(10);
                for (DynamicObject dynamicObject : collection) {

                    // Each row's structure must be among the header's structures; a row failing
                    // this is still recorded, so the item check also runs on it.
                    if (!new HashSet<>(salaryStructureIds).contains(dynamicObject.getLong("salstructurent.id"))) {
                        addErrorMessage(dataEntity, HCDMErrInfoEnum.COMMON_MUST_INPUT_VALUE.getMsg(ResManager.loadKDString(
                                "薪酬结构", "AdjFileSaveOpValidator_4", "swc-hcdm-opplugin")));
                    }

                    long stdId = dynamicObject.getLong("salarystandard.id");
                    String stdName = dynamicObject.getString("salarystandard.name");
                    Map<String, Object> map = new HashMap<>(16);
                    map.put("stdId",stdId);
                    map.put("stdName",stdName);
                    if (dynamicObject.containsProperty("coefficienttabent")) {
                        map.put("stdName",stdName);
                    }
                    // Without a standarditem property the row has no itemId, so the item check
                    // below compares against null.
                    if (dynamicObject.containsProperty("standarditem")) {
                        map.put("itemId",dynamicObject.getLong("standarditem.id"));
                        map.put("itemName", dynamicObject.getString("standarditem.name"));
                    }
                    mapList.add(map);
                    salaryStdIdSet.add(stdId);
                    // Appends the standard id to this scheme's list, creating the list on first
                    // use.
                    List<Long> list = scmStdIdMap.get(number);
                    if (null != list && !list.isEmpty()) {
                        list.add(stdId);
                        scmStdIdMap.put(number, list);
                    } else {
                        list = new ArrayList<>();
                        list.add(stdId);
                        scmStdIdMap.put(number, list);
                    }
                }
                // Both maps are keyed by number, so two entities with the same number keep only
                // the later one's rows and entity.
                scmStdObjectMap.put(number,mapList);
                scmEntityMap.put(number, dataEntity);
            }
        }
        //查询标准中薪酬项目信息
        Map<Long,List<SalaryStdItemEntity>> salaryStdItemMap = SalaryStdItemHelper.queryItemEntities(salaryStdIdSet);
        //处理结果信息
        Map<String, Set<String>> itemErrorMap = new HashMap<>(16);
        // For each recorded row, looks up the items of its standard. A standard with no items in
        // the result skips the check, and a row whose item is among them passes. Example: standard
        // 7 holds items {11, 12}; a row with item 13 yields one message naming the scheme number,
        // scheme name, standard name and item name.
        for (Map.Entry<String, List<Map<String, Object>>> entry : scmStdObjectMap.entrySet()) {
            for (Map<String, Object> ent : entry.getValue()) {
                List<SalaryStdItemEntity> itemEntities = salaryStdItemMap.get(ent.get("stdId"));
                if (SWCListUtils.isEmpty(itemEntities)) {
                    continue;
                }
                Set<Long> itemIds = itemEntities.stream().map(SalaryStdItemEntity::getSalaryItemId).collect(Collectors.toSet());
                if (itemIds == null || itemIds.contains(ent.get("itemId"))) {
                    continue;
                }
                String pattern = ResManager.loadKDString("%1$s：%2$s的%3$s中不存在%4$s，请核实后再添加。",
                        "SalaryStdScmSubmitAndSaveValidator_3", "swc-hcdm-opplugin");
                String content = String.format(pattern, entry.getKey(), scmNameMap.get(entry.getKey()), ent.get("stdName"), ent.get("itemName"));
                // Messages are kept in a set per scheme, so identical messages from duplicate rows
                // are added once.
                itemErrorMap.computeIfAbsent(entry.getKey(), k -> new HashSet<>()).add(content);
            }
        }
        // Each item error is added only to the entity whose row caused it.
        if (!itemErrorMap.isEmpty()) {
            // 遍历实体与错误信息，向实体上占位
            for (Iterator<Map.Entry<String, ExtendedDataEntity>> iterator = scmEntityMap.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<String, ExtendedDataEntity> scmEntityEntry = iterator.next();
                ExtendedDataEntity scmEntity = scmEntityEntry.getValue();
                for (String error : itemErrorMap.getOrDefault(scmEntityEntry.getKey(), new HashSet<>())) {
                    this.addFatalErrorMessage(scmEntity, error);
                }
            }
        }
        //薪酬结构校验
        SWCDataServiceHelper service = new SWCDataServiceHelper(HCDM_STDSCM);
        // Searches existing schemes whose org is one of the collected orgs, whose status is A, B
        // or C, whose datastatus is not -2, and whose number differs from the value left in
        // number.
        QFilter qFilter = new QFilter(CREATE_ORG, "in", orgStructureIdsMap.keySet());
        qFilter.and(new QFilter("status", "=", "A")
                .or(new QFilter("status", "=", "B"))
                .or(new QFilter("status", "=", "C"))
        );
        qFilter.and(new QFilter("number", "!=", number));
        qFilter.and(new QFilter("datastatus", "not in", new String[]{"-2"}));
        DynamicObject[] stdScms = service.query("number,name,createorg,salaystructure,bsed,bsled", new QFilter[]{qFilter});
        // With no such schemes, the structure check is skipped and validation ends here.
        if (stdScms.length <= 0) {
            return;
        }

        // 查询出的已存在的薪酬体系list
        List<DynamicObject> stdScmsList = Arrays.asList(stdScms);
        Map<String, Set<String>> structureErrorMap = new HashMap<>(16);
        // Runs over every entity of the batch, not only collected ones; conflicts of uncollected
        // entities are never reported, since reporting walks scmEntityMap.
        for (ExtendedDataEntity dataEntity : dataEntities) {
            // 一个管理组织有多个薪酬标准
            List<Set<Long>> salaryStructureIdsList = Lists.newArrayListWithExpectedSize(10);
            // 判断时间段
            for (DynamicObject stdScm : stdScmsList) {
                // Skips schemes with the entity's own number and schemes of another org; the rest
                // count only if their date range overlaps the entity's.
                if (stdScm.get("number").equals(dataEntity.getDataEntity().get("number"))) {
                    continue;
                }
                if (stdScm.getLong("createorg.id") != dataEntity.getDataEntity().getLong("createorg.id")) {
                    continue;
                }
                if (checkDate(stdScm, dataEntity)) {
                    MulBasedataDynamicObjectCollection salaryStructure = (MulBasedataDynamicObjectCollection) stdScm.get("salaystructure");
                    Set<Long> salaryStructureIdsPage = salaryStructure.stream().map(old -> old.getLong("fbasedataid_id")).collect(Collectors.toSet());
                    // 根据管理组织，获取已存在的该时间段内的该组织的薪酬结构
                    salaryStructureIdsList.add(salaryStructureIdsPage);
                }
            }

            // 去掉重复的薪酬结构
            Set<Long> salaryStructureIds = getSalaryStructureIds(salaryStructureIdsList);
            // Loads the names of all structures in the union so conflicts can be reported by name;
            // one query runs per entity.
            SWCDataServiceHelper structureService = new SWCDataServiceHelper(HCDM_SALARYSTRUCTURE);
            QFilter structureQFilter = new QFilter("id", "in", salaryStructureIds);
            DynamicObject[] candiDatEntObj = structureService.query("id,name", new QFilter[]{structureQFilter});

            Map<Long, String> salaryStructureMap = Arrays.stream(candiDatEntObj).collect(Collectors.toMap(object -> object.getLong("id"), object -> object.getString("name")));

            // 添加重合的薪酬结构
            MulBasedataDynamicObjectCollection salaryStructure = (MulBasedataDynamicObjectCollection) dataEntity.getDataEntity().get("salaystructure");
            Set<Long> salaryStructureIdsPage = salaryStructure.stream().map(old -> old.getLong("fbasedataid_id")).collect(Collectors.toSet());
            // Keeps only the structures the entity shares with overlapping schemes. Example:
            // overlapping schemes hold {1, 2} and {2, 3} and the entity holds {3, 4}; the union
            // {1, 2, 3} narrows to {3}, giving one conflict named after structure 3.
            salaryStructureIds.retainAll(salaryStructureIdsPage);
            if (salaryStructureIds.size() > 0) {
                for (Long salaryStructureId : salaryStructureIds) {
                    // Keyed by number, so entities sharing a number merge their conflicts; an id
                    // missing from the name map adds null.
                    structureErrorMap.computeIfAbsent(dataEntity.getDataEntity().getString("number"), k -> new HashSet<>())
                            .add(salaryStructureMap.get(salaryStructureId));
                }
            }
        }

        if (!structureErrorMap.isEmpty()) {
            // 遍历实体与错误信息，向实体上占位
            for (Iterator<Map.Entry<String, ExtendedDataEntity>> iterator = scmEntityMap.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<String, ExtendedDataEntity> scmEntityEntry = iterator.next();
                ExtendedDataEntity scmEntity = scmEntityEntry.getValue();
                DynamicObject dataEntity = scmEntity.getDataEntity();
                String createOrgName = dataEntity.getString("createorg.name");
                // The pattern uses only the second and third arguments, so the number passed first
                // does not appear in the text.
                String pattern = ResManager.loadKDString("薪酬管理组织为%2$s且薪酬结构为%3$s的薪酬体系已存在，请核实后再添加。",
                        "SalaryStdScmSubmitAndSaveValidator_4", "swc-hcdm-opplugin");
                for (String error : structureErrorMap.getOrDefault(scmEntityEntry.getKey(), new HashSet<>())) {
                    // Each conflicting structure name is reported on the entity it came from.
                    String content = String.format(pattern, dataEntity.getString("number"), createOrgName, error);
                    this.addFatalErrorMessage(scmEntity, content);
                }
            }
        }
    }


    /**
     * 判断时间是否重合
     */
    private boolean checkDate(DynamicObject stdsCms, ExtendedDataEntity dataEntity) {
        // Compares the entity's start and end dates with the existing scheme's through the shared
        // overlap utility.
        if (SWCDateTimeUtils.isDateRangeOverlap(dataEntity.getDataEntity().getDate(BSED),
                dataEntity.getDataEntity().getDate(BSLED), stdsCms.getDate(BSED), stdsCms.getDate(BSLED))) {
            return true;
        }
        return false;
    }

    /**
     * 去掉重复的salaryStructureId
     */
    private Set<Long> getSalaryStructureIds(List<Set<Long>> salaryStructureIdsList) {

        // Merges the structure sets of all overlapping schemes into one new mutable set, which the
        // caller narrows in place with retainAll; an empty list gives an empty set.
        Set<Long> salaryStructureIds = Sets.newHashSetWithExpectedSize(16);
        for (Set<Long> ids : salaryStructureIdsList) {
            salaryStructureIds.addAll(ids);
        }

        return salaryStructureIds;
    }

}
