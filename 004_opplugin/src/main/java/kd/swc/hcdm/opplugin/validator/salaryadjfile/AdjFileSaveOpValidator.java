/*
 * Checks salary adjustment file entities before they are saved. validate first makes sure
 * unnumbered entities have a usable code rule. It then runs the batch queries once: stored status
 * by id, latest disable record by boid, existing files by depemp id, and standard scheme ids by
 * salary structure. doValidate walks the entities in order with these maps. For each entity it
 * checks status and enable flag, the effective date, the scheme-to-structure match and any
 * overlapping file for the same depemp. A shared set marks entities that failed the status, date
 * or overlap checks, so the later checks skip them.
 */
package kd.swc.hcdm.opplugin.validator.salaryadjfile;

import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.salaryadjfile.SalaryAdjFileHelper;
import kd.swc.hcdm.business.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCBaseUtils;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

/**
 * 定调薪档案保存操作校验器
 */
public class AdjFileSaveOpValidator extends SWCDataBaseValidator {
    /**
     * Provides getMaxDisableDate, which is looked up once per validator instance.
     */
    private AdjFileApplicationService adjFileApplicationService = DomainFactory.getInstance(AdjFileApplicationService.class);
    private static final Log LOGGER = LogFactory.getLog(AdjFileSaveOpValidator.class);
    /**
     * Maps a depemp id to the first entity in a run that passed every check. A later entity with
     * the same depemp id is then reported as a repeat of that first one. The map lives on the
     * instance, so its entries persist across validate calls on the same object.
     */
    private Map<Long, DynamicObject> dempMap = new ConcurrentHashMap<>(16);

    /**
     * Returning false leaves the bill number out of the error message text; each message here
     * embeds the file number itself.
     */
    public boolean isAddBillNoForContent() {
        return false;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        // 校验存在可用的编码规则
        validateExistsCodeRule(dataEntities);

        // 取boid
        List<Long> boIdSet = Arrays.stream(dataEntities).map(o -> o.getDataEntity().getLong("boid")).filter(o -> o > 0).collect(Collectors.toList());
        // New entities have id 0 and are filtered out here, so they get no stored status and skip
        // the status check in doValidate.
        List<Long> idSet = Arrays.stream(dataEntities).map(o -> o.getDataEntity().getLong("id")).filter(o -> o > 0).collect(Collectors.toList());


        // Sets drop duplicate ids, so each depemp or salary structure is queried only once even
        // when several entities share it.
        Set<Long> depempIdSet = Arrays.stream(dataEntities).map(o -> o.getDataEntity().getLong("depemp.id")).filter(o -> o > 0).collect(Collectors.toSet());
        Set<Long> salaystructureIds = Arrays.stream(dataEntities).map(dy -> dy.getDataEntity().getLong("salaystructure.id")).filter(dy -> dy > 0).collect(Collectors.toSet());

        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        // Only ids and statuses are loaded; this map tells already-persisted files apart from new
        // ones.
        DynamicObject[] datas = serviceHelper.query("id, status", new QFilter[]{new QFilter("id", "in", idSet)});
        Map<Long, String> dataMap = Arrays.stream(datas).collect(Collectors.toMap(o -> o.getLong("id"), o -> o.getString("status")));

        String messageTpl = ResManager.loadKDString("档案编号（%1$s）：档案基本信息生效日期需在失效日期之后（%2$s）。",
                "AdjFileSaveOpValidator_0", "swc-hcdm-opplugin");
        String cannotModifyTpl = ResManager.loadKDString("档案编号：%s 只有定调薪档案状态为暂存、已审核才能进行操作。",
                "AdjFileSaveOpValidator_1", "swc-hcdm-opplugin");

        // 获取各档案的最大失效记录
        Map<Long, DynamicObject> maxDisableDynMap = adjFileApplicationService.getMaxDisableDate("hcdm_adjfileinfo", boIdSet);

        // Status codes allowed for an existing file; any other stored status blocks the save.
        List<String> statusList = new ArrayList<>(10);
        statusList.add("A");
        statusList.add("C");

        // Loads every stored file for the batch's depemp ids, with the fields the overlap check
        // and the repeat message read.
        DynamicObject[] salaryAdjFiles = SalaryAdjFileServiceHelper.queryFileDataByDepempId(
                "boid,person.name,employee.empnumber,number,depemp.id,bsed,bsled,status,datastatus,iscurrentversion," +
                        "biznumber", depempIdSet);
        // Groups the stored files per depemp, so each entity compares only against files of its
        // own employment.
        Map<Long, List<DynamicObject>> map = Arrays.stream(salaryAdjFiles).collect(Collectors.groupingBy(e -> e.getLong("depemp.id")));
        // Sized to the batch, because each entity is added at most once.
        Set<ExtendedDataEntity> set = Sets.newHashSetWithExpectedSize(dataEntities.length);
        //判断薪酬体系
        Map<Long, Set<Long>> structureIdsAndStdscmIds = SalaryAdjFileHelper.getStdscmIdsBySalaryStructureIdsNoPerm(Sets
                .newHashSet(salaystructureIds));
        // The templates are loaded once here and passed in, instead of being reloaded for each
        // entity.
        doValidate(dataEntities, dataMap, messageTpl, cannotModifyTpl, maxDisableDynMap, statusList, salaryAdjFiles,
                map, set, structureIdsAndStdscmIds);
    }

    /**
     * Failures are reported through addFatalErrorMessage. The status and date checks run for every
     * entity; the structure and overlap checks run only for entities not yet in set.
     */
    private void doValidate(ExtendedDataEntity[] dataEntities, Map<Long, String> dataMap, String messageTpl, String cannotModifyTpl, Map<Long, DynamicObject> maxDisableDynMap, List<String> statusList, DynamicObject[] salaryAdjFiles, Map<Long, List<DynamicObject>> map, Set<ExtendedDataEntity> set, Map<Long, Set<Long>> structureIdsAndStdscmIds) {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            String status = dataMap.get(dy.getLong("id"));
            // 获取档案编号
            String number = dy.getString("number");
            String enable = dy.getString("enable");
            // 已存在的档案只有状态为暂存、已审核且已启用时才能操作
            if (StringUtils.isNotBlank(status) && (!statusList.contains(status) || !"1".equals(enable))) {
                // Fires only for stored files, since new ones have no status. For example, a
                // stored status "C" with enable "0" fails.
                this.addFatalErrorMessage(dataEntity, String.format(Locale.ROOT, cannotModifyTpl, number));
                set.add(dataEntity);
            }

            // 校验开始生效日期是否大于原记录的失效日期
            long boId = dy.getLong("boid");
            DynamicObject maxDisableDyn = maxDisableDynMap.get(boId);
            Date bsed = dy.getDate("bsed");
            if (maxDisableDyn != null) {
                Date disableDate = maxDisableDyn.getDate("bsed");
                // before is strict, so an effective date equal to the disable record's bsed
                // passes.
                if (bsed.before(disableDate)) {
                    String message = String.format(messageTpl, number, SWCDateTimeUtils.formatDate(disableDate));
                    this.addFatalErrorMessage(dataEntity, message);
                    set.add(dataEntity);
                }
            }
            // Entities that failed the status or date check skip the structure and overlap checks.
            if (!set.contains(dataEntity)) {
                long salaystructureId = dy.getLong("salaystructure.id");
                Set<Long> stdscmIds = structureIdsAndStdscmIds.get(salaystructureId);
                // The variables come from the operation option; the API caller sets
                // isfromapiservice to the string "true".
                Map<String, String> variablesMap = getOption().getVariables();
                boolean checkStdScm = true;
                String isFromApiService = variablesMap.get("isfromapiservice");
                // 开放平台API 不校验薪酬体系
                if ("true".equals(isFromApiService)){
                    checkStdScm = false;
                }
                // Fails when the structure has no scheme ids or lacks this entity's stdscm.id. For
                // example, with structure 10 mapped to {3, 4}, stdscm 5 fails.
                if (checkStdScm && (CollectionUtils.isEmpty(stdscmIds) || !stdscmIds.contains(dy.getLong("stdscm.id")))) {
                    String msg = ResManager.loadKDString("工号{0}：{1}的基本信息，薪酬体系不属于【{2}】，请调整。", "AdjFileSaveOpValidator_3", "swc-hcdm-opplugin");
                    String salayStructureError = MessageFormat.format(msg, dy.getString("employee.empnumber"), dy.getString("person.name"), dy.getString("salaystructure.name"));
                    this.addFatalErrorMessage(dataEntity, salayStructureError);
                }

                if (!set.contains(dataEntity)) {
                    long depempId = dy.getLong("depemp.id");
                    List<DynamicObject> list = map.get(depempId);
                    // Tests the whole query result, not this depemp's list. With no stored files
                    // at all, only duplicates inside the current batch are checked.
                    if (ArrayUtils.isEmpty(salaryAdjFiles)) {
                        // 如果之前没有档案，直接保存
                        if (null == dempMap.get(depempId)) {
                            // The first entity for a depemp is remembered; a later one gets the
                            // repeat error naming this entity's number and dates.
                            dempMap.put(depempId, dy);
                        } else {
                            setRepeatErrMsg(dempMap.get(depempId), dataEntity);
                            set.add(dataEntity);
                        }
                    } else {
                        if (!CollectionUtils.isEmpty(list)) {
                            for (DynamicObject dynamicObject : list) {
                                // A version of the same business object never counts as an overlap
                                // with itself.
                                if (dy.getLong("boid") == dynamicObject.getLong("boid")) {
                                    continue;
                                }
                                // Covers an entity that is itself the business object, whose id
                                // equals the boid of its stored versions.
                                if (dy.getLong("id") == dynamicObject.getLong("boid")) {
                                    continue;
                                }
                                // Only the first overlapping file is reported; break avoids
                                // repeated messages for one entity.
                                if (isCover(dy, dynamicObject, dataEntity, set)) {
                                    setRepeatErrMsg(dynamicObject, dataEntity);
                                    set.add(dataEntity);
                                    break;
                                }
                            }
                        }
                        // Even with no overlap against stored files, two entities for the same
                        // depemp in one batch still clash.
                        if (!set.contains(dataEntity)) {
                            if (null == dempMap.get(depempId)) {
                                dempMap.put(depempId, dy);
                            } else {
                                setRepeatErrMsg(dempMap.get(depempId), dataEntity);
                                set.add(dataEntity);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Unused parameters aside, returns whether the two date ranges overlap. Records with two
     * different non-blank biznumbers are never treated as overlapping.
     */
    private boolean isCover(DynamicObject dy, DynamicObject dynamicObject, ExtendedDataEntity dataEntity, Set<ExtendedDataEntity> set) {
        String oldBizNumber = dynamicObject.getString("biznumber");
        String newBizNumber = dy.getString("biznumber");
        if (!StringUtils.isBlank(oldBizNumber)
                && !StringUtils.isBlank(newBizNumber)
                && !oldBizNumber.equals(newBizNumber)) {
            return false;
        }

        Date oldBsed = dynamicObject.getDate("bsed");
        Date maxLoseEffectDate = SWCBaseUtils.getMaxLoseEffectDate();
        // A missing end date on the stored file means it is open-ended, so it is given the maximum
        // lose-effect date.
        Date oldBsled = dynamicObject.getDate("bsled") == null ? maxLoseEffectDate : dynamicObject.getDate("bsled");

        Date newBsed = dy.getDate("bsed");
        Date newBsled = dy.getDate("bsled");

        // The new end date is passed unchanged. Only the stored file's null end is replaced.
        return SWCDateTimeUtils.isDateRangeOverlap(newBsed, newBsled, oldBsed, oldBsled);
    }

    /**
     * Reports the stored or earlier entity the current one clashes with, showing its name,
     * employee number, file number and yyyy-MM-dd range.
     */
    private void setRepeatErrMsg(DynamicObject dynamicObject, ExtendedDataEntity dataEntity) {
        String repeatErrorMsg = ResManager.loadKDString("{0}({1})：已被关联到定调薪档案 {2}且生失效日期为{3}至{4}，不允许日期重复，请调整后再试。",
                "AdjFileSaveOpValidator_2", "swc-hcdm-opplugin");
        Date oldBsed = dynamicObject.getDate("bsed");
        Date maxLoseEffectDate = SWCBaseUtils.getMaxLoseEffectDate();
        Date oldBsled = dynamicObject.getDate("bsled") == null ? maxLoseEffectDate : dynamicObject.getDate("bsled");
        String msg = MessageFormat.format(repeatErrorMsg, dynamicObject.getString("person.name"),
                dynamicObject.getString("employee.empnumber"), dynamicObject.getString("number"),
                SWCDateTimeUtils.format(oldBsed, "yyyy-MM-dd"),
                SWCDateTimeUtils.format(oldBsled, "yyyy-MM-dd"));
        this.addFatalErrorMessage(dataEntity, msg);
    }


    /**
     * 校验导入数据已选编码规则存在可用编码
     * @param sourceValueArray 待校验单据值
     */
    private void validateExistsCodeRule(ExtendedDataEntity[] sourceValueArray){
        // 定调薪档案无可用的编码规则，请检查“编码规则配置”。
        String errorMsg = ResManager.loadKDString("定调薪档案无可用的编码规则，请检查“编码规则配置”。"
                ,"AdjFileSaveOpValidator_5","swc-hcdm-opplugin");
        // Only entities without a number need a rule; each one is checked separately because the
        // rule can depend on the entity's data.
        for (ExtendedDataEntity entity : sourceValueArray) {
            DynamicObject dy = entity.getDataEntity();
            // 若有值则可继续
            if (!SWCStringUtils.isEmpty(dy.getString("number"))) {
                continue;
            }
            // 调编码服务获取编码规则
            CodeRuleInfo codeRuleInfo = CodeRuleServiceHelper.getCodeRule("hcdm_adjfileinfo", dy,
                    null);
            // Unlike the other checks, this one uses addErrorMessage rather than the fatal
            // variant.
            if (SWCObjectUtils.isEmpty(codeRuleInfo)) {
                this.addErrorMessage(entity,errorMsg);
            }
        }
    }
}
