/*
 * Resolves contrast-property values for the records in hcdm_adjfileinfo and builds the per-config
 * QFilter lists used when these properties are picked, exported or imported. loadContrastPropValue
 * loads the file rows and follows their depemp and empposorgrel references to job, position and
 * standard-position rows. It then switches on each config number and reads one field from the
 * matching record. Records keyed by person or employee are fetched by tryGet helpers into maps
 * owned by the caller, so a later config can reuse a map an earlier config filled.
 * onGetCustomerQFilter sends all three scenes to the same filter builder.
 */
package kd.swc.hcdm.business.matchprop;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IHcdmContrastPropExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.ContrastPropLoadEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetCustomerQFilterEvent;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.swc.hcdm.business.salarystandard.AppliedRangeHelper;
import kd.swc.hcdm.business.salarystandard.ContrastDataHelper;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * Has no fields. Every intermediate map is a local of getContrastPropValue, so nothing is carried
 * from one event to the next.
 */
public class HcdmContrastPropPlugin implements IHcdmContrastPropExtPlugin {

    @Override
    public void loadContrastPropValue(ContrastPropLoadEvent event) {
        // The outer key of the result is the file id and the inner key is the config id. Each
        // inner value is usually a Long, but config 1190_S stores a List of Long.
        Map<Long, Map<Long, Object>> result = this.getContrastPropValue(event.getPropCfgList(),
                event.getAdjFileIdList(), event.isVersion());
        event.setPropValues(result);
    }

    /**
     * Picks a filter builder by scene. Any scene other than the three listed leaves
     * getCustomerQFilter unchanged. The scene must be non-null, because a Java switch on a null
     * String throws NullPointerException.
     */
    public void onGetCustomerQFilter(OnGetCustomerQFilterEvent event) {
        String scene = event.getScene();
        switch (scene) {
            // All three scenes build the same filters, so a value that passes in the F7 picker
            // also passes in the template and in import validation.
            case "beforeF7Select":
                this.prepareQFilterForBeforeF7(event);
                break;
            case "downloadTemplate":
                this.prepareQFilterForBeforeDownloadTpl(event);
                break;
            case "importValidate":
                this.prepareQFilterForBeforeImportValidate(event);
                break;
            default:
                break;
        }
    }

    /**
     * 准备QFilter（单据体F7引用对比项时）
     *
     * @param event OnGetCustomerQFilterEvent
     */
    private void prepareQFilterForBeforeF7(OnGetCustomerQFilterEvent event) {
        // Configs are handled one at a time because each config can point at a different entity.
        // Metadata is therefore looked up again for every config.
        for (ContrastPropConfigEntity configEntity : event.getPropCfgList()) {
            // 1、获取该对比项对应的实体元数据
            String entityName = configEntity.getObjectTypeIId();
            // Each filter below is added only when the entity declares the field. This keeps
            // conditions on absent fields out of the filter list.
            MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entityName);
            // 2、判断是否有“enable”、“status”、“iscurrentversion”、“initstatus” 属性，如果有，过滤值为“数据正常1”、“数据状态C”、“是当前1”、“初始化状态（没有则过滤空格）”
            Map<String, IDataEntityProperty> allFields = mainEntityType.getAllFields();
            // The list is handed to the event as it stands. Its order follows the checks below.
            ArrayList<QFilter> qFilters = Lists.newArrayList();

            if (allFields.containsKey("enable")) {
                qFilters.add(new QFilter("enable", "=", "1"));
            }
            if (allFields.containsKey("status")) {
                qFilters.add(new QFilter("status", "=", "C"));
            }
            if (allFields.containsKey("iscurrentversion")) {
                qFilters.add(new QFilter("iscurrentversion", "=", "1"));
            }
            // Reads the property object instead of calling containsKey, because the isDbIgnore
            // flag is also needed. A property that reports isDbIgnore gets no initstatus
            // condition.
            IDataEntityProperty initStatusProp = allFields.get("initstatus");
            if (initStatusProp != null && !initStatusProp.isDbIgnore()) {
                // The allowed set holds the value "2" and a single space. A field holding only a
                // space still matches.
                qFilters.add(new QFilter("initstatus", "in", new String[] {"2", " "}));
            }
            // 对比项<职等>过滤职等模型
            if (configEntity.getId().equals(1050L)) {
                // The id set returned by queryGradeOrLevelIds becomes an IN condition on
                // joblevelscm. An empty set adds a condition that lists no ids, rather than being
                // skipped.
                Set<Long> levelscmhrIds = AppliedRangeHelper.queryGradeOrLevelIds("hbjm_joblevelscmhr");
                qFilters.add(new QFilter("joblevelscm", "in", levelscmhrIds));
            }
            // 对比项<职级>过滤职级模型
            if (configEntity.getId().equals(1060L)) {
                Set<Long> gradescmhrIds = AppliedRangeHelper.queryGradeOrLevelIds("hbjm_jobgradescmhr");
                qFilters.add(new QFilter("jobgradescm", "in", gradescmhrIds));
            }
            // 对比项1130排除创建方式为3的数据
            if (configEntity.getId().equals(1130L)) {
                // Keeps only rows whose createmode differs from "3". The other conditions for this
                // entity, such as enable or status, are still added when the fields exist.
                qFilters.add(new QFilter("createmode", "!=" , "3"));
            }

            // 3、设置F7弹窗过滤项
            if (!qFilters.isEmpty()) {
                // Configs that ended with no conditions get no entry at all. If two configs in the
                // list share an id, put lets the later list replace the earlier one.
                event.getCustomerQFilter().put(configEntity.getId(), qFilters);
            }
        }
    }

    /**
     * 准备QFilter（下载模板时）
     *
     * @param event OnGetCustomerQFilterEvent
     */
    private void prepareQFilterForBeforeDownloadTpl(OnGetCustomerQFilterEvent event) {
        // Delegates unchanged, so template downloads are filtered exactly as the F7 picker is.
        this.prepareQFilterForBeforeF7(event);
    }

    /**
     * 准备QFilter（导入时）
     *
     * @param event OnGetCustomerQFilterEvent
     */
    private void prepareQFilterForBeforeImportValidate(OnGetCustomerQFilterEvent event) {
        // Delegates unchanged, so import validation uses the same filters as the F7 picker and the
        // template download.
        this.prepareQFilterForBeforeF7(event);
    }

    /**
     * fileIds must be non-null, since its size is read at once. Every id in fileIds appears in the
     * result, even when no file row, related record or config yields a value; in that case its
     * inner map is empty. Values come from chains of batched IN queries, one query per related
     * entity, never one per file.
     */
    private Map<Long, Map<Long, Object>> getContrastPropValue(List<ContrastPropConfigEntity> propCfg, List<Long> fileIds, boolean isVersion) {
        // 结果集
        Map<Long, Map<Long, Object>> resultMap = Maps.newHashMapWithExpectedSize(fileIds.size());
        // Pre-seeds an inner map for every id. This is what lets the switch below call
        // resultMap.get(fileId).putIfAbsent without a null check. Duplicate ids in fileIds
        // collapse into one key.
        fileIds.forEach(aLong -> resultMap.computeIfAbsent(aLong, id -> Maps.newHashMap()));

        // 调薪档案
        Map<Long, DynamicObject> fileMap = Maps.newHashMapWithExpectedSize(fileIds.size());
        // The four id sets are taken from the file rows and become IN filters for the follow-up
        // queries. Being sets, they send each shared person or employee only once.
        Set<Long> depempIds = Sets.newHashSetWithExpectedSize(fileIds.size());
        Set<Long> personIds = Sets.newHashSetWithExpectedSize(fileIds.size());
        Set<Long> employeeIds = Sets.newHashSetWithExpectedSize(fileIds.size());
        Set<Long> empposorgrelIds = Sets.newHashSetWithExpectedSize(fileIds.size());

        // 职位
        Set<Long> jobIds = Sets.newHashSetWithExpectedSize(fileIds.size());
        // 岗位
        Set<Long> positionIds = Sets.newHashSetWithExpectedSize(fileIds.size());
        // 标准岗位
        Set<Long> stdPositionIds = Sets.newHashSetWithExpectedSize(fileIds.size());


        // Company org ids come from empposorgrel.company and department org ids from
        // depemp.adminorg. Both are filled in the second pass and used only by configs 1100_S,
        // 1110_S and 1120_S.
        Set<Long> companyAdminOrgIds = Sets.newHashSetWithExpectedSize(fileIds.size());
        Set<Long> departmentAdminOrgIds = Sets.newHashSetWithExpectedSize(fileIds.size());

        //调薪档案id映射任职岗位关系表
        Map<Long, DynamicObject> fileIdToDepempMap = Maps.newHashMapWithExpectedSize(fileIds.size());
        //调薪档案id映射任职记录
        Map<Long, DynamicObject> fileIdToEmpposorgrelMap = Maps.newHashMapWithExpectedSize(fileIds.size());
        // 调薪档案ID映射职位
        Map<Long, DynamicObject> fileIdToJobMap = Maps.newHashMapWithExpectedSize(fileIds.size());
        // 调薪档案ID映射岗位
        Map<Long, DynamicObject> fileIdToPositionMap = Maps.newHashMapWithExpectedSize(fileIds.size());
        // 调薪档案ID映射标准岗位
        Map<Long, DynamicObject> fileIdToStdPositionMap = Maps.newHashMapWithExpectedSize(fileIds.size());

        //调薪档案
        SWCDataServiceHelper fileService = new SWCDataServiceHelper("hcdm_adjfileinfo");
        // Loaded without a field list. Cases 1280_S and 1290_S read depcytype and country from
        // these rows, and no other query fetches those fields. fileMap keys are always a subset of
        // fileIds because the filter is an id IN fileIds.
        DynamicObject[] fileObjArr = fileService.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", fileIds)});
        for (DynamicObject fileObj : fileObjArr) {
            long fileId = fileObj.getLong("id");
            fileMap.put(fileId, fileObj);
            depempIds.add(fileObj.getLong("depemp.id"));
            personIds.add(fileObj.getLong("person.id"));
            employeeIds.add(fileObj.getLong("employee.id"));
            empposorgrelIds.add(fileObj.getLong("empposorgrel.id"));
        }


        // 调薪档案任职岗位
        SWCDataServiceHelper depempService = new SWCDataServiceHelper("hrpi_depemp");
        // Adds BaseDataHisHelper.getHisCurrFilter(), as the person- and employee-keyed lookups
        // below also do. Of the selected columns, only adminorg and orgteam are read later.
        DynamicObject[] depempObjArr = depempService
            .query("id,employee,otclassify,orgteam,adminorg", new QFilter[]{BaseDataHisHelper.getHisCurrFilter(),
                new QFilter("id", "in", depempIds)});

        // The merge function keeps the later row when two rows share an id. Collectors.toMap with
        // no merge function would throw IllegalStateException on a duplicate key.
        Map<Long, DynamicObject> depempMap =
            Arrays.stream(depempObjArr).collect(Collectors.toMap(o -> o.getLong("id"), Function.identity(), (o1, o2) -> o2));

        //任职记录
        SWCDataServiceHelper empposorgrelService = new SWCDataServiceHelper("hrpi_empposorgrel");
        // This query filters on datastatus not equal to -1 instead of using the history filter.
        // Its columns cover every empposorgrel field read later: job, position, stdposition,
        // company, postype and workplace.
        DynamicObject[] empposorgrelObjArr = empposorgrelService.query(
            "id,job,postype,adminorg,position,employee,workplace,stdposition,company",
            new QFilter[]{new QFilter("id", "in", empposorgrelIds), new QFilter("datastatus", "!=", "-1")});
        Map<Long, DynamicObject> empposorgrelMap = Arrays.stream(empposorgrelObjArr)
            .collect(Collectors.toMap(object -> object.getLong("id"), Function.identity(), (o1, o2) -> o2));

        // First pass, which only gathers job, position and standard-position ids. It covers just
        // the files whose empposorgrel row was found, so the three queries below look up nothing
        // for files without one.
        if (!fileMap.isEmpty()) {
            for (Entry<Long, DynamicObject> entry : fileMap.entrySet()) {
                // An id that is not positive is treated as no reference. The same check guards
                // depemp below.
                long empposorgrelId = entry.getValue().getLong("empposorgrel.id");
                if (empposorgrelId > 0) {
                    DynamicObject empposorgrelObj = empposorgrelMap.get(empposorgrelId);
                    if (empposorgrelObj != null) {
                        jobIds.add(empposorgrelObj.getLong("job.id"));
                        positionIds.add(empposorgrelObj.getLong("position.id"));
                        stdPositionIds.add(empposorgrelObj.getLong("stdposition.id"));
                    }
                }
            }
        }

        // The job columns include jobscm, jobseq, jobfamily and jobclass, which are the fields
        // cases 1000_S to 1030_S read.
        SWCDataServiceHelper jobService = new SWCDataServiceHelper("hbjm_jobhr");
        DynamicObject[] jobObjArr = jobService.query("id,number,name,jobscm,jobseq,jobfamily,jobclass", new QFilter[]{new QFilter("id", "in", jobIds)});
        Map<Long, DynamicObject> jobMap = Arrays.stream(jobObjArr)
                .collect(Collectors.toMap(object -> object.getLong("id"), Function.identity(), (o1, o2) -> o2));

        SWCDataServiceHelper positionService = new SWCDataServiceHelper("hbpm_positionhr");
        // Position and standard position select the same columns. Only jobscm is used, as a
        // fallback in case 1000_S.
        DynamicObject[] positionObjArr = positionService.query("id,number,name,jobscm", new QFilter[]{new QFilter("id", "in", positionIds)});
        Map<Long, DynamicObject> positionMap = Arrays.stream(positionObjArr)
                .collect(Collectors.toMap(object -> object.getLong("id"), Function.identity(), (o1, o2) -> o2));

        SWCDataServiceHelper stpositionService = new SWCDataServiceHelper("hbpm_stposition");
        DynamicObject[] stpositionObjArr = stpositionService.query("id,number,name,jobscm", new QFilter[]{new QFilter("id", "in", stdPositionIds)});
        Map<Long, DynamicObject> stpositionMap = Arrays.stream(stpositionObjArr)
                .collect(Collectors.toMap(object -> object.getLong("id"), Function.identity(), (o1, o2) -> o2));


        // Second pass, which links each file id to its related rows. It must run after the job,
        // position and standard-position maps are built, because it reads them.
        if (!fileMap.isEmpty()) {
            for (Entry<Long, DynamicObject> entry : fileMap.entrySet()) {
                long depempId = entry.getValue().getLong("depemp.id");
                long empposorgrelId = entry.getValue().getLong("empposorgrel.id");

                if (depempId > 0) {
                    DynamicObject depempObj = depempMap.get(depempId);
                    if (depempObj != null) {
                        // Each file key is visited once in this loop, so putIfAbsent here behaves
                        // like put.
                        fileIdToDepempMap.putIfAbsent(entry.getKey(), depempObj);
                        // A department org id is collected only when the depemp row exists. A file
                        // with a depemp reference that the history filter dropped contributes
                        // nothing to 1110_S or 1120_S.
                        departmentAdminOrgIds.add(depempObj.getLong("adminorg.id"));
                    }
                }
                if (empposorgrelId > 0) {
                    DynamicObject empposorgrelObj = empposorgrelMap.get(empposorgrelId);
                    if (empposorgrelObj != null) {
                        fileIdToEmpposorgrelMap.putIfAbsent(entry.getKey(), empposorgrelObj);
                        // The company id is added with no positive check, so the set may carry a
                        // zero or negative id. tryGetAdminOrgCompany later skips such ids per
                        // file.
                        companyAdminOrgIds.add(empposorgrelObj.getLong("company.id"));
                        long jobId = empposorgrelObj.getLong("job.id");
                        long positionId = empposorgrelObj.getLong("position.id");
                        long stdpositionId = empposorgrelObj.getLong("stdposition.id");
                        if (jobId > 0) {
                            DynamicObject jobObj = jobMap.get(jobId);
                            if (jobObj != null) {
                                // Looks up the same row again that was just checked into jobObj,
                                // so a non-null value is what gets stored.
                                fileIdToJobMap.putIfAbsent(entry.getKey(), jobMap.get(jobId));
                            }
                        }
                        if (positionId > 0) {
                            DynamicObject positionObj = positionMap.get(positionId);
                            if (positionObj != null) {
                                fileIdToPositionMap.putIfAbsent(entry.getKey(), positionObj);
                            }
                        }
                        if (stdpositionId > 0) {
                            DynamicObject stpositionObj = stpositionMap.get(stdpositionId);
                            if (stpositionObj != null) {
                                fileIdToStdPositionMap.putIfAbsent(entry.getKey(), stpositionObj);
                            }
                        }
                    }
                }
            }
        }


        //职等职级信息
        Map<Long, DynamicObject> fileIdToEmpjobrelMap = Maps.newHashMapWithExpectedSize(fileIds.size());
        //组织
        Map<Long, DynamicObject> fileIdToDepartmentMap = Maps.newHashMapWithExpectedSize(fileIds.size());
        //劳动关系
        Map<Long, DynamicObject> fileIdToEmpentrelMap = Maps.newHashMapWithExpectedSize(fileIds.size());
        //人员国籍
        Map<Long, DynamicObject> fileIdToPernontspropMap = Maps.newHashMapWithExpectedSize(fileIds.size());
        //人员地区信息
        Map<Long, DynamicObject> fileIdToPerregionMap = Maps.newHashMapWithExpectedSize(fileIds.size());
        //个人学历信息
        Map<Long, DynamicObject> fileIdToPereduexpMap = Maps.newHashMapWithExpectedSize(fileIds.size());
        //毕业院校
        Map<Long, DynamicObject> fileIdToCollegeMap = Maps.newHashMapWithExpectedSize(fileIds.size());
        //行政职务经历
        Map<Long, DynamicObject> fileIdToPerocpqualMap = Maps.newHashMapWithExpectedSize(fileIds.size());
        // 从业资格信息
        Map<Long, DynamicObject> fileIdToPerpractqualMap = Maps.newHashMapWithExpectedSize(fileIds.size());
        // 个人职称信息
        Map<Long, DynamicObject> fileIdToPerprotitleMap = Maps.newHashMapWithExpectedSize(fileIds.size());
        // 职称
        Map<Long, DynamicObject> fileIdToProtitletypeMap = Maps.newHashMapWithExpectedSize(fileIds.size());
        // 工作地
        Map<Long, DynamicObject> fileIdToWorkplaceMap = Maps.newHashMapWithExpectedSize(fileIds.size());

        //处理值
        for (ContrastPropConfigEntity cfg : propCfg) {
            // Dispatches on the config number string. Each case writes at most one value per file
            // with putIfAbsent. When two configs carry the same id, the first config's value is
            // kept.
            switch (cfg.getNumber()) {
                // Fallback order is job, then position, then standard position, and the first
                // positive jobscm id wins. For example, if the job's jobscm is 0 and the
                // position's is 12, the file gets 12 and the standard position is never read.
                case "1000_S":
                    //职务体系
                    for (Long fileId : fileIds) {
                        DynamicObject job = fileIdToJobMap.get(fileId);
                        if (job != null && job.getLong("jobscm.id") > 0) {
                            resultMap.get(fileId).putIfAbsent(cfg.getId(), job.getLong("jobscm.id"));
                            // Skips the fallbacks once the job supplied a value. Without it,
                            // putIfAbsent would still keep the job value, but the extra lookups
                            // would run needlessly.
                            continue;
                        }
                        DynamicObject positionObj = fileIdToPositionMap.get(fileId);
                        DynamicObject stdpositionObj = fileIdToStdPositionMap.get(fileId);
                        if (positionObj != null && positionObj.getLong("jobscm.id") > 0) {
                            resultMap.get(fileId).putIfAbsent(cfg.getId(), positionObj.getLong("jobscm.id"));
                            continue;
                        }
                        // Last fallback. If none of the three rows carries a positive jobscm, the
                        // file gets no entry for this config.
                        if (stdpositionObj != null && stdpositionObj.getLong("jobscm.id") > 0) {
                            resultMap.get(fileId).putIfAbsent(cfg.getId(), stdpositionObj.getLong("jobscm.id"));
                        }
                    }
                    break;
                case "1010_S":
                    //职务序列
                    for (Long fileId : fileIds) {
                        // Cases 1010_S to 1030_S have no fallback. They read only the job row and
                        // skip ids that are not positive.
                        DynamicObject job = fileIdToJobMap.get(fileId);
                        if (job != null && job.getLong("jobseq.id") > 0) {
                            resultMap.get(fileId).putIfAbsent(cfg.getId(), job.getLong("jobseq.id"));
                        }
                    }
                    break;
                case "1020_S":
                    //职务族
                    for (Long fileId : fileIds) {
                        DynamicObject job = fileIdToJobMap.get(fileId);
                        if (job != null && job.getLong("jobfamily.id") > 0) {
                            resultMap.get(fileId).putIfAbsent(cfg.getId(), job.getLong("jobfamily.id"));
                        }
                    }
                    break;
                case "1030_S":
                    //职务类别
                    for (Long fileId : fileIds) {
                        DynamicObject job = fileIdToJobMap.get(fileId);
                        if (job != null && job.getLong("jobclass.id") > 0) {
                            resultMap.get(fileId).putIfAbsent(cfg.getId(), job.getLong("jobclass.id"));
                        }
                    }
                    break;
                case "1040_S":
                    //职位
                    for (Long fileId : fileIds) {
                        DynamicObject job = fileIdToJobMap.get(fileId);
                        // Stores the job row's own id whenever a job row matched. No further field
                        // is checked.
                        if (job != null) {
                            resultMap.get(fileId).putIfAbsent(cfg.getId(), job.getLong("id"));
                        }
                    }
                    break;
                case "1070_S":
                    //行政组织
                    for (Long fileId : fileIds) {
                        // Reads the department org straight from the depemp row. No extra query is
                        // needed because depemp was loaded up front.
                        DynamicObject depemp = fileIdToDepempMap.get(fileId);
                        if (depemp != null && depemp.getLong("adminorg.id") > 0) {
                            resultMap.get(fileId).putIfAbsent(cfg.getId(), depemp.getLong("adminorg.id"));
                        }
                    }
                    break;
                case "1050_S":
                    //职等标准
                    tryLoadEmpjobrel(fileMap, employeeIds, fileIdToEmpjobrelMap);
                    for (Long fileId : fileIds) {
                        DynamicObject empjobrel = fileIdToEmpjobrelMap.get(fileId);
                        if (empjobrel != null && empjobrel.getLong("joblevel.id") > 0) {
                            resultMap.get(fileId).putIfAbsent(cfg.getId(), empjobrel.getLong("joblevel.id"));
                        }
                    }
                    break;
                case "1060_S":
                    //职级标准
                    tryLoadEmpjobrel(fileMap, employeeIds, fileIdToEmpjobrelMap);
                    for (Long fileId : fileIds) {
                        DynamicObject empjobrel = fileIdToEmpjobrelMap.get(fileId);
                        if (empjobrel != null && empjobrel.getLong("jobgrade.id") > 0) {
                            resultMap.get(fileId).putIfAbsent(cfg.getId(), empjobrel.getLong("jobgrade.id"));
                        }
                    }
                    break;
                case "1080_S":
                    //编制
                    for (Long fileId : fileIds) {
                        DynamicObject depemp = fileIdToDepempMap.get(fileId);
                        if (depemp != null && depemp.getLong("orgteam.id") > 0) {
                            resultMap.get(fileId).putIfAbsent(cfg.getId(), depemp.getLong("orgteam.id"));
                        }
                    }
                    break;
                case "1100_S":
                    //组织行业
                    Map<Long, DynamicObject> fileIdToAdminorgcompanyMap = Maps.newHashMapWithExpectedSize(fileIds.size());
                    tryGetAdminOrgCompany(fileIdToEmpposorgrelMap, companyAdminOrgIds, fileIdToAdminorgcompanyMap);
                    for (Long fileId : fileIds) {
                        DynamicObject adminorgcompanyObj = fileIdToAdminorgcompanyMap.get(fileId);
                        if (adminorgcompanyObj != null) {
                            resultMap.get(fileId).putIfAbsent(cfg.getId(),
                                    adminorgcompanyObj.getLong("industrytype.id"));
                        }
                    }
                    break;
                case "1110_S":
                    //组织编制类型
                    Map<Long, DynamicObject> fileIdToAdminorgdepartmentMap = Maps.newHashMapWithExpectedSize(fileIds.size());
                    tryGetAdminOrgDepartment(fileIdToDepempMap, departmentAdminOrgIds, fileIdToAdminorgdepartmentMap);
                    for (Long fileId : fileIds) {
                        DynamicObject adminorgdepartmentObj = fileIdToAdminorgdepartmentMap.get(fileId);
                        if (adminorgdepartmentObj != null) {
                            resultMap.get(fileId).putIfAbsent(cfg.getId(),
                                    adminorgdepartmentObj.getLong("departmenttype.id"));
                        }
                    }
                    break;
                case "1120_S":
                    //城市
                    tryGetDepartment(fileIdToDepempMap, departmentAdminOrgIds, fileIdToDepartmentMap);
                    for (Long fileId : fileIds) {
                        DynamicObject departmentObj = fileIdToDepartmentMap.get(fileId);
                        if (departmentObj != null) {
                            resultMap.get(fileId).putIfAbsent(cfg.getId(),
                                    departmentObj.getLong("city.id"));
                        }
                    }
                    break;
                case "1130_S":
                    //岗位
                    for (Long fileId : fileIds) {
                        // Stores position.id straight from empposorgrel, with no positive check
                        // and no lookup in positionMap. A file whose position row failed to load
                        // still gets a value here.
                        DynamicObject empposorgrelObj = fileIdToEmpposorgrelMap.get(fileId);
                        if (empposorgrelObj != null) {
                            resultMap.get(fileId).putIfAbsent(cfg.getId(),
                                    empposorgrelObj.getLong("position.id"));
                        }
                    }
                    break;
                case "1135_S":
                    //标准岗位
                    for (Long fileId : fileIds) {
                        DynamicObject empposorgrelObj = fileIdToEmpposorgrelMap.get(fileId);
                        if (empposorgrelObj != null) {
                            resultMap.get(fileId).putIfAbsent(cfg.getId(),
                                    empposorgrelObj.getLong("stdposition.id"));
                        }
                    }
                    break;
                case "1140_S":
                    //劳动关系
                    tryGetEmpentrel(fileMap, employeeIds, fileIdToEmpentrelMap);
                    for (Long fileId : fileIds) {
                        DynamicObject empentrelObj = fileIdToEmpentrelMap.get(fileId);
                        if (empentrelObj != null) {
                            resultMap.get(fileId).putIfAbsent(cfg.getId(),
                                    empentrelObj.getLong("laborreltype.id"));
                        }
                    }
                    break;
                case "1150_S":
                    //劳动关系状态
                    tryGetEmpentrel(fileMap, employeeIds, fileIdToEmpentrelMap);
                    for (Long fileId : fileIds) {
                        DynamicObject empentrelObj = fileIdToEmpentrelMap.get(fileId);
                        if (empentrelObj != null) {
                            resultMap.get(fileId).putIfAbsent(cfg.getId(),
                                    empentrelObj.getLong("laborrelstatus.id"));
                        }
                    }
                    break;
                case "1160_S":
                    //国籍
                    tryGetPernontsprop(fileMap, personIds, fileIdToPernontspropMap);
                    for (Long fileId : fileIds) {
                        DynamicObject pernontspropObj = fileIdToPernontspropMap.get(fileId);
                        if (pernontspropObj != null) {
                            resultMap.get(fileId).putIfAbsent(cfg.getId(),
                                    pernontspropObj.getLong("nationality.id"));
                        }
                    }
                    break;
                case "1170_S":
                    //宗教
                    tryGetPerregion(fileMap, personIds, fileIdToPerregionMap);
                    for (Long fileId : fileIds) {
                        DynamicObject perregionObj = fileIdToPerregionMap.get(fileId);
                        if (perregionObj != null) {
                            resultMap.get(fileId).putIfAbsent(cfg.getId(),
                                    perregionObj.getLong("religion.id"));
                        }
                    }
                    break;
                case "1180_S":
                    //学历
                    tryGetPereduexp(fileMap, personIds, fileIdToPereduexpMap);
                    for (Long fileId : fileIds) {
                        DynamicObject pereduexpObj = fileIdToPereduexpMap.get(fileId);
                        if (pereduexpObj != null) {
                            resultMap.get(fileId).putIfAbsent(cfg.getId(),
                                    pereduexpObj.getLong("education.id"));
                        }
                    }
                    break;
                case "1190_S":
                    // 毕业院校特征
                    tryGetPereduexp(fileMap, personIds, fileIdToPereduexpMap);
                    tryGetCollege(fileIdToPereduexpMap, fileIdToCollegeMap);
                    for (Long fileId : fileIds) {
                        DynamicObject collegeObj = fileIdToCollegeMap.get(fileId);
                        if (collegeObj != null) {
                            // collegecharact is a collection property, so the stored value is a
                            // List of its fbasedataid_id values. An empty collection still stores
                            // an empty list.
                            DynamicObjectCollection collection = collegeObj.getDynamicObjectCollection("collegecharact");
                            if (collection != null) {
                                resultMap.get(fileId).putIfAbsent(cfg.getId(),
                                        collection.stream().map(object -> object.getLong("fbasedataid_id")).collect(Collectors.toList()));
                            }
                        }
                    }
                    break;
                case "1200_S":
                    //行政等级
                    tryGetPerocpqual(fileMap, personIds, fileIdToPerocpqualMap);
                    for (Long fileId : fileIds) {
                        DynamicObject perocpqualObj = fileIdToPerocpqualMap.get(fileId);
                        if (perocpqualObj != null) {
                            resultMap.get(fileId).putIfAbsent(cfg.getId(),
                                    perocpqualObj.getLong("qualification.id"));
                        }
                    }
                    break;
                case "1210_S":
                    //行政级别
                    tryGetPerocpqual(fileMap, personIds, fileIdToPerocpqualMap);
                    for (Long fileId : fileIds) {
                        DynamicObject perocpqualObj = fileIdToPerocpqualMap.get(fileId);
                        if (perocpqualObj != null) {
                            resultMap.get(fileId).putIfAbsent(cfg.getId(),
                                    perocpqualObj.getLong("qualevel.id"));
                        }
                    }
                    break;
                case "1220_S":
                    //从业资格
                    tryGetPerpractqual(fileMap, personIds, fileIdToPerpractqualMap);
                    for (Long fileId : fileIds) {
                        DynamicObject perpractqualObj = fileIdToPerpractqualMap.get(fileId);
                        if (perpractqualObj != null) {
                            resultMap.get(fileId).putIfAbsent(cfg.getId(),
                                    perpractqualObj.getLong("qualification.id"));
                        }
                    }
                    break;
                case "1230_S":
                    //从业资格等级
                    tryGetPerpractqual(fileMap, personIds, fileIdToPerpractqualMap);
                    for (Long fileId : fileIds) {
                        DynamicObject perpractqualObj = fileIdToPerpractqualMap.get(fileId);
                        if (perpractqualObj != null) {
                            resultMap.get(fileId).putIfAbsent(cfg.getId(),
                                    perpractqualObj.getLong("qualevel.id"));
                        }
                    }
                    break;
                case "1240_S":
                    //职称专业
                    tryGetPerprotitle(fileMap, personIds, fileIdToPerprotitleMap);
                    for (Long fileId : fileIds) {
                        DynamicObject perprotitleObj = fileIdToPerprotitleMap.get(fileId);
                        if (perprotitleObj != null) {
                            resultMap.get(fileId).putIfAbsent(cfg.getId(),
                                    perprotitleObj.getLong("professional.id"));
                        }
                    }
                    break;
                case "1250_S":
                    //职称等级
                    tryGetPerprotitle(fileMap, personIds, fileIdToPerprotitleMap);
                    for (Long fileId : fileIds) {
                        DynamicObject perprotitleObj = fileIdToPerprotitleMap.get(fileId);
                        if (perprotitleObj != null) {
                            resultMap.get(fileId).putIfAbsent(cfg.getId(),
                                    perprotitleObj.getLong("prolevel.id"));
                        }
                    }
                    break;
                case "1260_S":
                    //职称类型
                    tryGetPerprotitle(fileMap, personIds, fileIdToPerprotitleMap);
                    // Must run after tryGetPerprotitle, because it reads professional ids from
                    // that map. Its own map then keeps the protitle rows for reuse.
                    tryGetProtitletype(fileIdToPerprotitleMap, fileIdToProtitletypeMap);
                    for (Long fileId : fileIds) {
                        DynamicObject protitletypObj = fileIdToProtitletypeMap.get(fileId);
                        if (protitletypObj != null) {
                            resultMap.get(fileId).putIfAbsent(cfg.getId(),
                                    protitletypObj.getLong("protitletype.id"));
                        }
                    }
                    break;
                case "1270_S":
                    //任职类型
                    for (Long fileId : fileIds) {
                        DynamicObject empposorgrelObj = fileIdToEmpposorgrelMap.get(fileId);
                        if (empposorgrelObj != null) {
                            resultMap.get(fileId).putIfAbsent(cfg.getId(),
                                    empposorgrelObj.getLong("postype.id"));
                        }
                    }
                    break;
                case "1280_S":
                    //外派类型
                    for (Entry<Long, DynamicObject> entry : fileMap.entrySet()) {
                        resultMap.get(entry.getKey()).putIfAbsent(cfg.getId(),
                                entry.getValue().getLong("depcytype.id"));
                    }
                    break;
                case "1290_S":
                    //外派国家
                    for (Entry<Long, DynamicObject> entry : fileMap.entrySet()) {
                        resultMap.get(entry.getKey()).putIfAbsent(cfg.getId(),
                            entry.getValue().getLong("country.id"));
                    }
                    break;
                case "1300_S":
                    //工作城市
                    tryGetWorkplace(fileIdToEmpposorgrelMap, fileIdToWorkplaceMap);
                    for (Long fileId : fileIds) {
                        DynamicObject workplaceIObj = fileIdToWorkplaceMap.get(fileId);
                        if (workplaceIObj != null) {
                            resultMap.get(fileId).putIfAbsent(cfg.getId(),
                                    workplaceIObj.getLong("city.id"));
                        }
                    }
                    break;
                    // Unlisted numbers fall through. Those configs leave no entry in any inner
                    // map.
                    default:
                    // 对比项暂不支持
            }
        }


        // When the event asks for versions, ContrastDataHelper.convertToVersion rewrites the map
        // using the config list. Otherwise the raw id map is returned.
        if (isVersion) {
            return ContrastDataHelper.convertToVersion(propCfg, resultMap);
        }
        return resultMap;
    }

    /**
     * Queries only while the target map is empty. Emptiness is the only sign of an earlier load,
     * so a load that matched nothing is repeated on the next call.
     */
    private void tryGetWorkplace(Map<Long, DynamicObject> fileIdToEmpposorgrelMap,
                                 Map<Long, DynamicObject> fileIdToWorkplaceMap) {
        if (fileIdToWorkplaceMap.isEmpty()) {
            // Gathers workplace ids from every empposorgrel row, so files that share a workplace
            // are served by one query.
            Set<Long> workplaceIds = fileIdToEmpposorgrelMap.values().stream().map(object -> object.getLong("workplace.id")).collect(Collectors.toSet());
            SWCDataServiceHelper workplaceService = new SWCDataServiceHelper("hbss_workplace");
            DynamicObject[] workplaceObjArr = workplaceService.query("id,city", new QFilter[]{new QFilter("id", "in", workplaceIds)});
            Map<Long, DynamicObject> workplaceMap = Arrays.stream(workplaceObjArr)
                    .collect(Collectors.toMap(object -> object.getLong("id"), Function.identity(), (o1, o2) -> o2));
            for (Entry<Long, DynamicObject> entry : fileIdToEmpposorgrelMap.entrySet()) {
                long workplaceId = entry.getValue().getLong("workplace.id");
                DynamicObject workplaceObj = workplaceMap.get(workplaceId);
                if (workplaceObj != null) {
                    fileIdToWorkplaceMap.putIfAbsent(entry.getKey(), workplaceObj);
                }
            }
        }
    }

    /**
     * professional.id from the perprotitle row is used as the hbss_protitle id. The stored row
     * carries protitletype.
     */
    private void tryGetProtitletype(Map<Long, DynamicObject> fileIdToPerprotitleMap,
                                    Map<Long, DynamicObject> fileIdToProtitletypeMap) {
        if (fileIdToProtitletypeMap.isEmpty()) {
            // Collected as a set, so a title shared by several people is requested once.
            Set<Long> protitleIds = fileIdToPerprotitleMap.values().stream().map(object -> object.getLong("professional.id")).collect(Collectors.toSet());
            SWCDataServiceHelper protitleService = new SWCDataServiceHelper("hbss_protitle");
            DynamicObject[] protitleObjArr = protitleService.query("id,protitletype", new QFilter[]{new QFilter("id", "in", protitleIds)});
            Map<Long, DynamicObject> protitleMap = Arrays.stream(protitleObjArr)
                    .collect(Collectors.toMap(object -> object.getLong("id"), Function.identity(), (o1, o2) -> o2));
            for (Entry<Long, DynamicObject> entry : fileIdToPerprotitleMap.entrySet()) {
                long protitleId = entry.getValue().getLong("professional.id");
                DynamicObject protitleObj = protitleMap.get(protitleId);
                if (protitleObj != null) {
                    fileIdToProtitletypeMap.putIfAbsent(entry.getKey(), protitleObj);
                }
            }
        }
    }

    /**
     * Rows are keyed by person.id. If a person has several rows with ishigh set, the merge keeps
     * the last one returned.
     */
    private void tryGetPerprotitle(Map<Long, DynamicObject> fileMap, Set<Long> personIds,
                                   Map<Long, DynamicObject> fileIdToPerprotitleMap) {
        if (fileIdToPerprotitleMap.isEmpty()) {
            SWCDataServiceHelper perprotitleService = new SWCDataServiceHelper("hrpi_perprotitle");
            DynamicObject[] perprotitleObjArr = perprotitleService.query("id,professional,prolevel,person", new QFilter[]{
                    BaseDataHisHelper.getHisCurrFilter(),
                    new QFilter("person.id", "in", personIds),
                    // 是否高职
                    new QFilter("ishigh", "=", Boolean.TRUE),
            });
            Map<Long, DynamicObject> perprotitleMap = Arrays.stream(perprotitleObjArr)
                    .collect(Collectors.toMap(object -> object.getLong("person.id"), Function.identity(), (o1, o2) -> o2));
            // Maps back to file ids through each file's person. Files whose person has no matching
            // row get no entry.
            for (Entry<Long, DynamicObject> entry : fileMap.entrySet()) {
                long personId = entry.getValue().getLong("person.id");
                DynamicObject perprotitleObj = perprotitleMap.get(personId);
                if (perprotitleObj != null) {
                    fileIdToPerprotitleMap.putIfAbsent(entry.getKey(), perprotitleObj);
                }
            }
        }
    }

    /**
     * Follows the same lazy pattern as tryGetPerprotitle, but without the ishigh condition. The
     * last row per person wins.
     */
    private void tryGetPerpractqual(Map<Long, DynamicObject> fileMap, Set<Long> personIds,
                                    Map<Long, DynamicObject> fileIdToPerpractqualMap) {
        if (fileIdToPerpractqualMap.isEmpty()) {
            SWCDataServiceHelper PerpractqualService = new SWCDataServiceHelper("hrpi_perpractqual");
            DynamicObject[] PerpractqualObjArr = PerpractqualService
                    .query("id,qualevel,qualification,person", new QFilter[]{
                            BaseDataHisHelper.getHisCurrFilter(),
                            new QFilter("person.id", "in", personIds)});
            Map<Long, DynamicObject> perpractqualMap = Arrays.stream(PerpractqualObjArr)
                    .collect(Collectors.toMap(object -> object.getLong("person.id"), Function.identity(), (o1, o2) -> o2));
            for (Entry<Long, DynamicObject> entry : fileMap.entrySet()) {
                long personId = entry.getValue().getLong("person.id");
                DynamicObject perpractqualObject = perpractqualMap.get(personId);
                if (perpractqualObject != null) {
                    fileIdToPerpractqualMap.putIfAbsent(entry.getKey(), perpractqualObject);
                }
            }
        }
    }

    /**
     * Same lazy pattern, reading hrpi_perocpqual. The last row per person wins when several match.
     */
    private void tryGetPerocpqual(Map<Long, DynamicObject> fileMap, Set<Long> personIds,
                                  Map<Long, DynamicObject> fileIdToPerocpqualMap) {
        if (fileIdToPerocpqualMap.isEmpty()) {
            SWCDataServiceHelper PerocpqualService = new SWCDataServiceHelper("hrpi_perocpqual");
            DynamicObject[] perocpqualObjArr = PerocpqualService
                    .query("id,qualevel,qualification,person", new QFilter[]{
                            BaseDataHisHelper.getHisCurrFilter(),
                            new QFilter("person.id", "in", personIds)});
            Map<Long, DynamicObject> perocpqualMap = Arrays.stream(perocpqualObjArr)
                    .collect(Collectors.toMap(object -> object.getLong("person.id"), Function.identity(), (o1, o2) -> o2));
            for (Entry<Long, DynamicObject> entry : fileMap.entrySet()) {
                long personId = entry.getValue().getLong("person.id");
                DynamicObject perocpqualObject = perocpqualMap.get(personId);
                if (perocpqualObject != null) {
                    fileIdToPerocpqualMap.putIfAbsent(entry.getKey(), perocpqualObject);
                }
            }
        }
    }

    /**
     * Depends on the pereduexp map being loaded already. An empty pereduexp map leads to a query
     * with no ids and no college rows.
     */
    private void tryGetCollege(Map<Long, DynamicObject> fileIdToPereduexpMap,
                               Map<Long, DynamicObject> fileIdToCollegeMap) {
        if (fileIdToCollegeMap.isEmpty()) {
            Set<Long> collegeIds = fileIdToPereduexpMap.values().stream().map(object -> object.getLong("graduateschool.id")).collect(Collectors.toSet());
            SWCDataServiceHelper collegeService = new SWCDataServiceHelper("hbss_college");
            DynamicObject[] collegeObjArr = collegeService.query("id,collegecharact", new QFilter[]{new QFilter("id", "in", collegeIds)});
            Map<Long, DynamicObject> collegeMap = Arrays.stream(collegeObjArr)
                    .collect(Collectors.toMap(object -> object.getLong("id"), Function.identity(), (o1, o2) -> o2));
            for (Entry<Long, DynamicObject> entry : fileIdToPereduexpMap.entrySet()) {
                long graduateschoolId = entry.getValue().getLong("graduateschool.id");
                DynamicObject collegeObject = collegeMap.get(graduateschoolId);
                if (collegeObject != null) {
                    fileIdToCollegeMap.putIfAbsent(entry.getKey(), collegeObject);
                }
            }
        }
    }

    /**
     * Adds a condition that ishighestdegree equals the character '1'. If several rows still match
     * for one person, the last row returned is kept.
     */
    private void tryGetPereduexp(Map<Long, DynamicObject> fileMap, Set<Long> personIds,
                                 Map<Long, DynamicObject> fileIdToPereduexpMap) {
        if (fileIdToPereduexpMap.isEmpty()) {
            SWCDataServiceHelper PereduexpService = new SWCDataServiceHelper("hrpi_pereduexp");
            DynamicObject[] pereduexpObjArr = PereduexpService
                    .query("id,education,edunature,graduateschool,ishighestdegree,person", new QFilter[]{
                            BaseDataHisHelper.getHisCurrFilter(),
                            new QFilter("person.id", "in", personIds),
                            new QFilter("ishighestdegree", "=", '1')});
            Map<Long, DynamicObject> pereduexpMap = Arrays.stream(pereduexpObjArr)
                    .collect(Collectors.toMap(object -> object.getLong("person.id"), Function.identity(), (o1, o2) -> o2));
            for (Entry<Long, DynamicObject> entry : fileMap.entrySet()) {
                long personId = entry.getValue().getLong("person.id");
                DynamicObject pereduexp = pereduexpMap.get(personId);
                if (pereduexp != null) {
                    fileIdToPereduexpMap.putIfAbsent(entry.getKey(), pereduexp);
                }
            }
        }
    }

    /**
     * Loads region rows per person for 1170_S. It follows the same empty-check and last-row-wins
     * rules as the other person lookups.
     */
    private void tryGetPerregion(Map<Long, DynamicObject> fileMap, Set<Long> personIds,
                                 Map<Long, DynamicObject> fileIdToPerregionMap) {
        if (fileIdToPerregionMap.isEmpty()) {
            SWCDataServiceHelper PerregionService = new SWCDataServiceHelper("hrpi_perregion");
            DynamicObject[] perregionObjArr = PerregionService
                    .query("id,religion,person", new QFilter[]{
                            BaseDataHisHelper.getHisCurrFilter(),
                            new QFilter("person.id", "in", personIds)});
            Map<Long, DynamicObject> perregionMap = Arrays.stream(perregionObjArr)
                    .collect(Collectors.toMap(object -> object.getLong("person.id"), Function.identity(), (o1, o2) -> o2));
            for (Entry<Long, DynamicObject> entry : fileMap.entrySet()) {
                long personId = entry.getValue().getLong("person.id");
                DynamicObject perregion = perregionMap.get(personId);
                if (perregion != null) {
                    fileIdToPerregionMap.putIfAbsent(entry.getKey(), perregion);
                }
            }
        }
    }

    /**
     * Loads hrpi_pernontsprop per person for 1160_S. It uses the same history filter and merge
     * rule as the other person lookups.
     */
    private void tryGetPernontsprop(Map<Long, DynamicObject> fileMap, Set<Long> personIds,
                                    Map<Long, DynamicObject> fileIdToPernontspropMap) {
        if (fileIdToPernontspropMap.isEmpty()) {
            SWCDataServiceHelper PernontspropService = new SWCDataServiceHelper("hrpi_pernontsprop");
            DynamicObject[] pernontspropObjArr = PernontspropService
                    .query("id,nationality,person", new QFilter[]{
                            BaseDataHisHelper.getHisCurrFilter(),
                            new QFilter("person.id", "in", personIds)});
            Map<Long, DynamicObject> pernontspropMap = Arrays.stream(pernontspropObjArr)
                    .collect(Collectors.toMap(object -> object.getLong("person.id"), Function.identity(), (o1, o2) -> o2));
            for (Entry<Long, DynamicObject> entry : fileMap.entrySet()) {
                long personId = entry.getValue().getLong("person.id");
                DynamicObject pernontsprop = pernontspropMap.get(personId);
                if (pernontsprop != null) {
                    fileIdToPernontspropMap.putIfAbsent(entry.getKey(), pernontsprop);
                }
            }
        }
    }

    /**
     * Keyed by employee rather than person. Files that share an employee therefore share one
     * empentrel row.
     */
    private void tryGetEmpentrel(Map<Long, DynamicObject> fileMap, Set<Long> employeeIds,
                                 Map<Long, DynamicObject> fileIdToEmpentrelMap) {
        if (fileIdToEmpentrelMap.isEmpty()) {
            SWCDataServiceHelper empentrelService = new SWCDataServiceHelper("hrpi_empentrel");
            DynamicObject[] empentrelObjArr = empentrelService
                    .query("id,laborreltype,laborrelstatus,employee", new QFilter[]{
                            BaseDataHisHelper.getHisCurrFilter(),
                            new QFilter("employee.id", "in", employeeIds)});
            Map<Long, DynamicObject> empentrelMap = Arrays.stream(empentrelObjArr)
                    .collect(Collectors.toMap(object -> object.getLong("employee.id"), Function.identity(), (o1, o2) -> o2));
            for (Entry<Long, DynamicObject> entry : fileMap.entrySet()) {
                long employeeId = entry.getValue().getLong("employee.id");
                DynamicObject empentrel = empentrelMap.get(employeeId);
                if (empentrel != null) {
                    fileIdToEmpentrelMap.putIfAbsent(entry.getKey(), empentrel);
                }
            }
        }
    }

    /**
     * 城市
     * @param fileIdToDepempMap   处理任职地关系表
     * @param departmentAdminOrgIds  处理任职地组织ID
     * @param fileIdToDepartmentMap  结果map
     */
    private void tryGetDepartment(Map<Long, DynamicObject> fileIdToDepempMap,
                                  Set<Long> departmentAdminOrgIds, Map<Long, DynamicObject> fileIdToDepartmentMap) {
        // Lazy like the other tryGet helpers. It queries haos_adminorghr by the department org ids
        // gathered from depemp.
        if (fileIdToDepartmentMap.isEmpty()) {
            SWCDataServiceHelper departmentService = new SWCDataServiceHelper("haos_adminorghr");
            DynamicObject[] departmentObjArr = departmentService.query("id,name,number,city", new QFilter[]{
                    new QFilter("id", "in", departmentAdminOrgIds)});
            Map<Long, DynamicObject> departmentMap =
                    Arrays.stream(departmentObjArr).collect(Collectors.toMap(o -> o.getLong("id"), Function.identity(), (o1, o2) -> o2));
            for (Entry<Long, DynamicObject> entry : fileIdToDepempMap.entrySet()) {
                long adminorgId = entry.getValue().getLong("adminorg.id");
                // Skips ids that are not positive, before looking up the map. Files without a
                // department org get no city.
                if (adminorgId > 0) {
                    DynamicObject dynamicObject = departmentMap.get(adminorgId);
                    if (dynamicObject != null) {
                        fileIdToDepartmentMap.putIfAbsent(entry.getKey(), dynamicObject);
                    }
                }
            }
        }
    }

    /**
     * 组织编制类型
     */
    private void tryGetAdminOrgDepartment(Map<Long, DynamicObject> fileIdToDepempMap,
                                          Set<Long> departmentAdminOrgIds,
                                          Map<Long, DynamicObject> fileIdToAdminorgdepartmentMap) {
        // Unlike the tryGet helpers, this one always queries. The caller passes a new map on every
        // 1110_S pass.
        SWCDataServiceHelper adminorgdepartmentService = new SWCDataServiceHelper("haos_adminorgdepartment");
        DynamicObject[] adminorgdepartmentObjArr = adminorgdepartmentService.query("id,adminorg,departmenttype",
                new QFilter[]{BaseDataHisHelper.getHisCurrFilter(),
                        new QFilter("adminorg.id", "in", departmentAdminOrgIds)});
        Map<Long, DynamicObject> adminorgdepartmentMap = Arrays.stream(adminorgdepartmentObjArr)
                .collect(Collectors.toMap(object -> object.getLong("adminorg.id"), Function.identity(), (o1, o2) -> o2));
        for (Entry<Long, DynamicObject> entry : fileIdToDepempMap.entrySet()) {
            long departmentAdminOrgId = entry.getValue().getLong("adminorg.id");
            if (departmentAdminOrgId > 0) {
                DynamicObject dynamicObject = adminorgdepartmentMap.get(departmentAdminOrgId);
                if (dynamicObject != null) {
                    // Uses put, not putIfAbsent. Each key is visited once per call, so either
                    // gives the same result.
                    fileIdToAdminorgdepartmentMap.put(entry.getKey(), dynamicObject);
                }
            }
        }
    }

    private void tryGetAdminOrgCompany(Map<Long, DynamicObject> fileIdToEmpposorgrelMap, Set<Long> adminOrgIds,
                                       Map<Long, DynamicObject> fileIdToAdminorgcompanyMap) {
        // Always queries, with no emptiness guard. Rows are keyed by adminorg.id and matched
        // against each empposorgrel's company id.
        SWCDataServiceHelper adminorgcompanyService = new SWCDataServiceHelper("haos_adminorgcompany");
        DynamicObject[] adminorgcompanyObjArr = adminorgcompanyService.query("id,industrytype,adminorg",
                new QFilter[]{BaseDataHisHelper.getHisCurrFilter(),
                        new QFilter("adminorg.id", "in", adminOrgIds)});
        Map<Long, DynamicObject> adminorgcompanyMap = Arrays.stream(adminorgcompanyObjArr)
                .collect(Collectors.toMap(object -> object.getLong("adminorg.id"), Function.identity(), (o1, o2) -> o2));
        for (Entry<Long, DynamicObject> entry : fileIdToEmpposorgrelMap.entrySet()) {
            long companyAdminOrgId = entry.getValue().getLong("company.id");
            if (companyAdminOrgId > 0) {
                DynamicObject dynamicObject = adminorgcompanyMap.get(companyAdminOrgId);
                if (dynamicObject != null) {
                    fileIdToAdminorgcompanyMap.put(entry.getKey(), dynamicObject);
                }
            }
        }
    }

    /**
     * Adds a businessstatus equal to "1" condition on top of the history filter. 1050_S and 1060_S
     * both read joblevel and jobgrade from the rows kept here.
     */
    private void tryLoadEmpjobrel(Map<Long, DynamicObject> fileMap, Set<Long> employeeIds,
                                  Map<Long, DynamicObject> fileIdToEmpjobrelMap) {
        if (fileIdToEmpjobrelMap.isEmpty()) {
            SWCDataServiceHelper empjobrelService = new SWCDataServiceHelper("hrpi_empjobrel");
            DynamicObject[] empjobrelObjArr = empjobrelService.query("id,joblevel,jobgrade,employee",
                new QFilter[] {BaseDataHisHelper.getHisCurrFilter(),
                    new QFilter("employee.id", "in", employeeIds),new QFilter("businessstatus", "=", "1")});
            Map<Long, DynamicObject> empjobrelMap =
                    Arrays.stream(empjobrelObjArr).collect(Collectors.toMap(o -> o.getLong("employee.id"), Function.identity(), (o1, o2) -> o2));
            for (Entry<Long, DynamicObject> entry : fileMap.entrySet()) {
                long employeeId = entry.getValue().getLong("employee.id");
                // Files whose employee id is not positive are skipped. They get no job level or
                // job grade value.
                if (employeeId > 0) {
                    DynamicObject dynamicObject = empjobrelMap.get(employeeId);
                    if (dynamicObject != null) {
                        fileIdToEmpjobrelMap.putIfAbsent(entry.getKey(), dynamicObject);
                    }
                }
            }
        }
    }
}
