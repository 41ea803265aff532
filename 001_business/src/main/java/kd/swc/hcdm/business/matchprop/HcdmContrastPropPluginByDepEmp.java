/*
 * Fills the contrast property values of a load event for a batch of depemp ids. The result maps
 * each depemp id to a map from property config id to the value found. loadContrastPropValue checks
 * the parameters' person type and passes the depemp ids to getContrastPropValue. That method first
 * reads each depemp's latest position record, its latest adjustment file, its depemp row, and the
 * linked job, position and standard position. It then walks the property configs, switching on
 * each config number to choose the field to read; many cases first call a tryGet or tryLoad helper
 * that queries one more entity and fills a depemp-keyed map declared in getContrastPropValue, so
 * cases that share a map share its rows.
 */
package kd.swc.hcdm.business.matchprop;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IHcdmContrastPropExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.ContrastPropLoadEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetCustomerQFilterEvent;
import kd.sdk.swc.hcdm.common.adj.PersonQueryParam;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.salarystandard.ContrastDataHelper;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 按任岗人员提取对照属性值
 * 
 */
public class HcdmContrastPropPluginByDepEmp implements IHcdmContrastPropExtPlugin {
    /**
     * Writes into the event only when the parameter list is not empty and the first parameter's
     * person type matches. Otherwise the event's prop values are not set here and the event goes
     * back as received.
     */
    @Override
    public void loadContrastPropValue(ContrastPropLoadEvent event) {
        List<PersonQueryParam> personQueryParams = event.getPersonQueryParams();
        if (!CollectionUtils.isEmpty(personQueryParams)) {
            // Only the first parameter's type is read, and the whole list is then handled as one
            // batch of that type. For example, parameters with types "2" and "1" both go down the
            // depemp path.
            String personType = personQueryParams.get(0).getPersonType();
            // 人员类型为2时按任岗人员提取属性
            if (StringUtils.equals(personType, "2")) {
                // Takes the depemp id of every parameter in list order. Duplicates are kept here
                // and collapse later, when the ids become map keys.
                List<Long> depempIds = event.getPersonQueryParams().stream().map(PersonQueryParam::getDepEmpId).collect(Collectors.toList());
                // The returned map replaces the event's prop values as a whole. It is keyed first
                // by depemp id, then by config id.
                Map<Long, Map<Long, Object>> result = getContrastPropValue(event.getPropCfgList(), depempIds, event.isVersion());
                event.setPropValues(result);
            }
        }
    }

    /**
     * Adds no extra query condition; the event is left as received.
     */
    public void onGetCustomerQFilter(OnGetCustomerQFilterEvent onGetCustomerQFilterEvent) {

    }

    /**
     * Query order matters. Position records come first, because their depemp ids drive the
     * adjustment file and depemp queries, and their job, position and standard position ids drive
     * those three lookups. Only after all of that does the config loop read from the filled maps.
     * Every id passed in gets an inner map in the result, even when nothing is found for it.
     */
    private Map<Long, Map<Long, Object>> getContrastPropValue(List<ContrastPropConfigEntity> propCfg, List<Long> depEmpIdsParam, boolean isVersion){
        // Sized from the parameter count. Duplicate ids need fewer entries, which only leaves
        // spare capacity.
        Map<Long, Map<Long, Object>> resultMap = Maps.newHashMapWithExpectedSize(depEmpIdsParam.size());
        // Seeding an empty inner map for each id lets every case below call
        // resultMap.get(depempId).putIfAbsent without a null check. A duplicated id shares one
        // inner map, so its values are filled once.
        depEmpIdsParam.forEach(depEmpId -> resultMap.computeIfAbsent(depEmpId, key -> Maps.newHashMap()));

        // 缓存任岗人员ID集合
        Set<Long> depempIds = Sets.newHashSetWithExpectedSize(depEmpIdsParam.size());

        // 缓存任职记录里的人员ID集合
        Set<Long> personIds = Sets.newHashSetWithExpectedSize(depEmpIdsParam.size());

        // 缓存任职记录里的员工ID集合
        Set<Long> employeeIds = Sets.newHashSetWithExpectedSize(depEmpIdsParam.size());

        // 缓存任职记录的ID集合
        Set<Long> empposorgrelIds = Sets.newHashSetWithExpectedSize(depEmpIdsParam.size());

        // 任职记录的职位ID集合
        Set<Long> jobIds = Sets.newHashSetWithExpectedSize(depEmpIdsParam.size());

        // 任职记录的岗位ID集合
        Set<Long> positionIds = Sets.newHashSetWithExpectedSize(depEmpIdsParam.size());

        // 任职记录的标准岗位ID集合
        Set<Long> stdPositionIds = Sets.newHashSetWithExpectedSize(depEmpIdsParam.size());

        // 缓存任职记录的公司对应的行政组织ID集合
        Set<Long> companyAdminOrgIds = Sets.newHashSetWithExpectedSize(depEmpIdsParam.size());

        // 缓存任岗人员的部门对应的行政组织ID集合
        Set<Long> departmentAdminOrgIds = Sets.newHashSetWithExpectedSize(depEmpIdsParam.size());

        // 缓存任岗人员对应的职位
        Map<Long, DynamicObject> depempIdToJobMap = Maps.newHashMapWithExpectedSize(depEmpIdsParam.size());

        // 缓存任岗人员对应的岗位
        Map<Long, DynamicObject> depempIdToPositionMap = Maps.newHashMapWithExpectedSize(depEmpIdsParam.size());

        // 缓存任岗人员对应的标准岗位
        Map<Long, DynamicObject> depempIdToStdPositionMap = Maps.newHashMapWithExpectedSize(depEmpIdsParam.size());
        // One service instance serves both the latest position record lookup and the latest
        // adjustment file lookup that follow.
        AdjFileApplicationService adjFileApplicationService = DomainFactory.getInstance(AdjFileApplicationService.class);

        // 找到对应的任职经历，按任岗人员ID集合
        Map<Long, DynamicObject> depempIdToEmpPosOrgRelMap = adjFileApplicationService.queryLatestEmpPosOrgRelByDepEmpId(Sets.newHashSet(depEmpIdsParam));
        // depempIds, personIds, employeeIds and empposorgrelIds are filled only from depemp ids
        // that have a latest position record. A depemp without one drops out of the adjustment
        // file, depemp, job and helper queries, so its inner result map stays empty for every
        // config.
        for (Map.Entry<Long, DynamicObject> entry : depempIdToEmpPosOrgRelMap.entrySet()) {
            DynamicObject empPosOrgRelObj = entry.getValue();
            // The depempIds set, not the parameter list, is passed to the adjustment file and
            // depemp queries below. That ties both of them to the ids that have a position record.
            depempIds.add(entry.getKey());
            // personIds and employeeIds come from the position records. The helpers later match
            // rows against each depemp row's own person or employee id, so only ids present in
            // both are found.
            personIds.add(empPosOrgRelObj.getLong("person.id"));
            employeeIds.add(empPosOrgRelObj.getLong("employee.id"));
            empposorgrelIds.add(empPosOrgRelObj.getLong("id"));
        }

        // 任岗人员对应的最新调薪档案
        Map<Long, DynamicObject> depEmpIdToAdjFileMap = adjFileApplicationService.queryLatestFileByDepempId("id,depemp,depcytype,country", depempIds);

        // 任岗人员，缓存人员的组织信息
        SWCDataServiceHelper depempService = new SWCDataServiceHelper("hrpi_depemp");
        // The adjustment file lookup just above and this depemp query both take depempIds. The
        // depemp rows serve the admin org and org team cases, and each row's person and employee
        // ids are what the tryGet helpers match on.
        DynamicObject[] depempObjArr = depempService.query("id,employee,otclassify,orgteam,adminorg,person", new QFilter[]{
                new QFilter("id", "in", depempIds)});
        // Keys rows by id. If two rows share an id, the merge function keeps the later one instead
        // of throwing, as toMap would by default. Every id-keyed map below is built the same way.
        Map<Long, DynamicObject> depempMap = Arrays.stream(depempObjArr).collect(Collectors.toMap(object -> object.getLong("id"),
                Function.identity(), (o1, o2) -> o2));

        // Gathers the job, position and standard position ids of each found record for the three
        // batch queries below. A record without one of these links still adds whatever getLong
        // returned, and the later > 0 checks keep that value out of the per-depemp maps.
        for (Long depEmpId : depempIds) {
            DynamicObject empPosOrgRelObj = depempIdToEmpPosOrgRelMap.get(depEmpId);
            if (empPosOrgRelObj != null) {
                jobIds.add(empPosOrgRelObj.getLong("job.id"));
                positionIds.add(empPosOrgRelObj.getLong("position.id"));
                stdPositionIds.add(empPosOrgRelObj.getLong("stdposition.id"));
            }
        }
        // 查询职位、岗位、标准岗位信息
        SWCDataServiceHelper jobService = new SWCDataServiceHelper("hbjm_jobhr");
        // Each entity is read in one query for all ids at once rather than once per depemp. The
        // job rows also carry jobscm, jobseq, jobfamily and jobclass, which the job-based cases
        // read.
        DynamicObject[] jobObjArr = jobService.query("id,number,name,jobscm,jobseq,jobfamily,jobclass", new QFilter[]{
                new QFilter("id", "in", jobIds)});
        Map<Long, DynamicObject> jobMap = Arrays.stream(jobObjArr).collect(Collectors.toMap(object -> object.getLong("id"),
                Function.identity(), (o1, o2) -> o2));

        SWCDataServiceHelper positionService = new SWCDataServiceHelper("hbpm_positionhr");
        // Position rows read only jobscm beyond id, number and name. Their only use is as the
        // second choice in case 1000_S.
        DynamicObject[] positionObjArr = positionService.query("id,number,name,jobscm", new QFilter[]{
                new QFilter("id", "in", positionIds)});
        Map<Long, DynamicObject> positionMap = Arrays.stream(positionObjArr).collect(Collectors.toMap(object -> object.getLong("id"),
                Function.identity(), (o1, o2) -> o2));

        SWCDataServiceHelper stpositionService = new SWCDataServiceHelper("hbpm_stposition");
        // Standard position rows likewise read only jobscm. They serve only as the last choice in
        // case 1000_S.
        DynamicObject[] stpositionObjArr = stpositionService.query("id,number,name,jobscm", new QFilter[]{
                new QFilter("id", "in", stdPositionIds)});
        Map<Long, DynamicObject> stpositionMap = Arrays.stream(stpositionObjArr).collect(Collectors.toMap(object -> object.getLong("id"),
                Function.identity(), (o1, o2) -> o2));

        // Walks the original id list, in parameter order. It fills the department and company
        // admin org id sets and the per-depemp job, position and standard position maps that the
        // job cases read.
        for (Long depEmpId : depEmpIdsParam) {
            DynamicObject empPosOrgRelObj = depempIdToEmpPosOrgRelMap.get(depEmpId);
            DynamicObject depempObj = depempMap.get(depEmpId);
            if (depempObj != null) {
                // Department admin org ids feed both tryGetAdminOrgDepartment and
                // tryGetDepartment.
                departmentAdminOrgIds.add(depempObj.getLong("adminorg.id"));
            }
            if (empPosOrgRelObj != null) {
                // The record's company id is the admin org id that tryGetAdminOrgCompany later
                // matches against the company rows.
                companyAdminOrgIds.add(empPosOrgRelObj.getLong("company.id"));
                long jobId = empPosOrgRelObj.getLong("job.id");
                long positionId = empPosOrgRelObj.getLong("position.id");
                long stdpositionId = empPosOrgRelObj.getLong("stdposition.id");
                // An id of zero or less means no link and is skipped. A positive id the job query
                // did not return is skipped too, so that depemp gets no job entry and the job
                // cases store nothing for it.
                if (jobId > 0) {
                    DynamicObject dynamicObject = jobMap.get(jobId);
                    if (dynamicObject != null) {
                        // putIfAbsent keeps the first job stored for a depemp, so a duplicated
                        // parameter id does not replace it.
                        depempIdToJobMap.putIfAbsent(depEmpId, dynamicObject);
                    }
                }
                if (positionId > 0) {
                    DynamicObject dynamicObject = positionMap.get(positionId);
                    if (dynamicObject != null) {
                        depempIdToPositionMap.putIfAbsent(depEmpId, dynamicObject);
                    }
                }
                if (stdpositionId > 0) {
                    DynamicObject dynamicObject = stpositionMap.get(stdpositionId);
                    if (dynamicObject != null) {
                        depempIdToStdPositionMap.putIfAbsent(depEmpId, dynamicObject);
                    }
                }
            }
        }

        // 缓存任岗人员的职级职等信息
        Map<Long, DynamicObject> depempIdToEmpjobrelMap = Maps.newHashMapWithExpectedSize(depEmpIdsParam.size());

        // 缓存任岗人员部门的组织信息
        Map<Long, DynamicObject> depempIdToDepartmentMap = Maps.newHashMapWithExpectedSize(depEmpIdsParam.size());

        // 缓存任岗人员的用工关系
        Map<Long, DynamicObject> depempIdToEmpentrelMap = Maps.newHashMapWithExpectedSize(depEmpIdsParam.size());

        // 缓存任岗人员的国籍信息
        Map<Long, DynamicObject> depempIdToPernontspropMap = Maps.newHashMapWithExpectedSize(depEmpIdsParam.size());

        // 缓存任岗人员的宗教信仰信息
        Map<Long, DynamicObject> depempIdToPerregionMap = Maps.newHashMapWithExpectedSize(depEmpIdsParam.size());

        // 缓存任岗人员的最高学历教育经历
        Map<Long, DynamicObject> depempIdToPereduexpMap = Maps.newHashMapWithExpectedSize(depEmpIdsParam.size());

        // 缓存任岗人员的毕业院校
        Map<Long, DynamicObject> depempIdToCollegeMap = Maps.newHashMapWithExpectedSize(depEmpIdsParam.size());

        // 缓存任岗人员的职业资格
        Map<Long, DynamicObject> depempIdToPerocpqualMap = Maps.newHashMapWithExpectedSize(depEmpIdsParam.size());

        // 缓存任岗人员的执业资格
        Map<Long, DynamicObject> depempIdToPerpractqualMap = Maps.newHashMapWithExpectedSize(depEmpIdsParam.size());

        // 缓存任岗人员的最高职称
        Map<Long, DynamicObject> depempIdToPerprotitleMap = Maps.newHashMapWithExpectedSize(depEmpIdsParam.size());

        // 缓存任岗人员的职称类别
        Map<Long, DynamicObject> depempIdToProtitletypeMap = Maps.newHashMapWithExpectedSize(depEmpIdsParam.size());

        // 缓存任岗人员的工作地
        Map<Long, DynamicObject> depempIdToWorkplaceMap = Maps.newHashMapWithExpectedSize(depEmpIdsParam.size());

        // Each config is handled on its own, chosen by its number. A number without a case is
        // skipped and leaves no entry. Every write uses putIfAbsent, so if two configs share an
        // id, the first value stored for a depemp stays.
        for (ContrastPropConfigEntity cfg : propCfg) {
            switch (cfg.getNumber()) {
                // Stores the jobscm id from the first source whose jobscm id is positive, checking
                // job, then position, then standard position. For example, job jobscm 0 and
                // position jobscm 55 store 55, and the standard position is never checked. If all
                // three are zero or missing, nothing is stored.
                case "1000_S": {
                    for (Long depempId : depEmpIdsParam) {
                        DynamicObject job = depempIdToJobMap.get(depempId);
                        DynamicObject positionObj = depempIdToPositionMap.get(depempId);
                        DynamicObject stdpositionObj = depempIdToStdPositionMap.get(depempId);
                        if (job != null && job.getLong("jobscm.id") > 0) {
                            resultMap.get(depempId).putIfAbsent(cfg.getId(), job.getLong("jobscm.id"));
                        } else if (positionObj != null && positionObj.getLong("jobscm.id") > 0) {
                            resultMap.get(depempId).putIfAbsent(cfg.getId(), positionObj.getLong("jobscm.id"));
                        } else if (stdpositionObj != null && stdpositionObj.getLong("jobscm.id") > 0) {
                            resultMap.get(depempId).putIfAbsent(cfg.getId(), stdpositionObj.getLong("jobscm.id"));
                        }
                    }
                    break;
                }
                // Reads jobseq from the cached job only. There is no fallback to position, and a
                // jobseq of zero or less stores nothing.
                case "1010_S": {
                    for (Long depempId : depEmpIdsParam) {
                        DynamicObject job = depempIdToJobMap.get(depempId);
                        if (job != null && job.getLong("jobseq.id") > 0) {
                            resultMap.get(depempId).putIfAbsent(cfg.getId(), job.getLong("jobseq.id"));
                        }
                    }
                    break;
                }
                // Same pattern for jobfamily: it is read from the cached job, and only a positive
                // id is stored.
                case "1020_S": {
                    for (Long depempId : depEmpIdsParam) {
                        DynamicObject job = depempIdToJobMap.get(depempId);
                        if (job != null && job.getLong("jobfamily.id") > 0) {
                            resultMap.get(depempId).putIfAbsent(cfg.getId(), job.getLong("jobfamily.id"));
                        }
                    }
                    break;
                }
                // Same pattern for jobclass. The loop variable fileId holds a depemp id from the
                // same parameter list as the other cases.
                case "1030_S": {
                    for (Long fileId : depEmpIdsParam) {
                        DynamicObject job = depempIdToJobMap.get(fileId);
                        if (job != null && job.getLong("jobclass.id") > 0) {
                            resultMap.get(fileId).putIfAbsent(cfg.getId(), job.getLong("jobclass.id"));
                        }
                    }
                    break;
                }
                // Stores the job's own id whenever a job was cached. The cache only ever holds
                // jobs looked up by a positive id.
                case "1040_S": {
                    for (Long depempId : depEmpIdsParam) {
                        DynamicObject job = depempIdToJobMap.get(depempId);
                        if (job != null) {
                            resultMap.get(depempId).putIfAbsent(cfg.getId(), job.getLong("id"));
                        }
                    }
                    break;
                }
                // Reads the admin org id straight from the depemp row, without a further query,
                // and stores it only when it is positive.
                case "1070_S": {
                    for (Long depempId : depEmpIdsParam) {
                        DynamicObject depemp = depempMap.get(depempId);
                        if (depemp != null && depemp.getLong("adminorg.id") > 0) {
                            resultMap.get(depempId).putIfAbsent(cfg.getId(), depemp.getLong("adminorg.id"));
                        }
                    }
                    break;
                }
                // The first of 1050_S and 1060_S to run performs the query. The other finds the
                // shared map already filled and reuses it, unless the first query matched nothing.
                case "1050_S": {
                    // 查询所有任岗人员的职级职等信息
                    tryLoadEmpjobrel(depempMap, employeeIds, depempIdToEmpjobrelMap);

                    // 属性提取-职级
                    for (Long depempId : depEmpIdsParam) {
                        DynamicObject empjobrel = depempIdToEmpjobrelMap.get(depempId);
                        if (empjobrel != null && empjobrel.getLong("joblevel.id") > 0) {
                            resultMap.get(depempId).putIfAbsent(cfg.getId(), empjobrel.getLong("joblevel.id"));
                        }
                    }
                    break;
                }
                // Shares the job relation rows loaded for 1050_S, reading the jobgrade id instead
                // of the joblevel id.
                case "1060_S": {
                    // 查询所有任岗人员的职级职等信息
                    tryLoadEmpjobrel(depempMap, employeeIds, depempIdToEmpjobrelMap);

                    // 属性提取-职等
                    for (Long depempId : depEmpIdsParam) {
                        DynamicObject empjobrel = depempIdToEmpjobrelMap.get(depempId);
                        if (empjobrel != null && empjobrel.getLong("jobgrade.id") > 0) {
                            resultMap.get(depempId).putIfAbsent(cfg.getId(), empjobrel.getLong("jobgrade.id"));
                        }
                    }
                    break;
                }
                // Reads the org team id from the depemp row and stores it only when it is
                // positive.
                case "1080_S": {
                    for (Long depempId : depEmpIdsParam) {
                        DynamicObject depemp = depempMap.get(depempId);
                        if (depemp != null && depemp.getLong("orgteam.id") > 0) {
                            resultMap.get(depempId).putIfAbsent(cfg.getId(), depemp.getLong("orgteam.id"));
                        }
                    }
                    break;
                }
                // The company map is local to this case, and tryGetAdminOrgCompany has no
                // empty-map check, so it queries every time this case runs. The industrytype id is
                // stored without a > 0 check.
                case "1100_S": {
                    // 缓存任岗人员所在公司的属性
                    Map<Long, DynamicObject> depempIdToAdminorgcompanyMap = Maps.newHashMapWithExpectedSize(depEmpIdsParam.size());

                    // 查询所有的岗位公司的属性
                    tryGetAdminOrgCompany(depempIdToEmpPosOrgRelMap, companyAdminOrgIds, depempIdToAdminorgcompanyMap);

                    // 属性提取-公司对应的行业类型
                    for (Long depempId : depEmpIdsParam) {
                        DynamicObject dynamicObject = depempIdToAdminorgcompanyMap.get(depempId);
                        if (dynamicObject != null) {
                            resultMap.get(depempId).putIfAbsent(cfg.getId(), dynamicObject.getLong("industrytype.id"));
                        }
                    }
                    break;
                }
                // Same shape as the company case. The map is local, a query runs on every call,
                // and the departmenttype id is stored as read.
                case "1110_S": {
                    // 缓存任岗人员所在部门的属性
                    Map<Long, DynamicObject> depempIdToAdminorgdepartmentMap = Maps.newHashMapWithExpectedSize(depEmpIdsParam.size());

                    // 查询所有部门的属性
                    tryGetAdminOrgDepartment(depempMap, departmentAdminOrgIds, depempIdToAdminorgdepartmentMap);

                    // 属性提取-部门类型
                    for (Long depempId : depEmpIdsParam) {
                         DynamicObject dynamicObject = depempIdToAdminorgdepartmentMap.get(depempId);
                        if (dynamicObject != null) {
                            resultMap.get(depempId).putIfAbsent(cfg.getId(), dynamicObject.getLong("departmenttype.id"));
                        }
                    }
                    break;
                }
                // depempIdToDepartmentMap is declared before the loop and tryGetDepartment checks
                // whether it is empty, so repeated configs with this number query only once while
                // a match exists.
                case "1120_S": {
                    // 查询部门的所属城市
                    tryGetDepartment(depempMap, departmentAdminOrgIds, depempIdToDepartmentMap);

                    // 属性提取-部门所属城市
                    for (Long depempId : depEmpIdsParam) {
                        DynamicObject dynamicObject = depempIdToDepartmentMap.get(depempId);
                        if (dynamicObject != null) {
                            resultMap.get(depempId).putIfAbsent(cfg.getId(), dynamicObject.getLong("city.id"));
                        }
                    }
                    break;
                }
                // Reads the position id straight from the position record, not from the position
                // map. It is therefore stored even when the position query found no row. Cases
                // 1135_S and 1270_S read the record the same way.
                case "1130_S": {
                    // 属性提取-岗位
                    for (Long depempId : depEmpIdsParam) {
                        DynamicObject dynamicObject = depempIdToEmpPosOrgRelMap.get(depempId);
                        if (dynamicObject != null) {
                            resultMap.get(depempId).putIfAbsent(cfg.getId(), dynamicObject.getLong("position.id"));
                        }
                    }
                    break;
                }
                // The standard position id is stored as read, without the > 0 filter that the
                // job-based cases apply.
                case "1135_S": {
                    // 属性提取-标准岗位
                    for (Long depempId : depEmpIdsParam) {
                        DynamicObject dynamicObject = depempIdToEmpPosOrgRelMap.get(depempId);
                        if (dynamicObject != null) {
                            resultMap.get(depempId).putIfAbsent(cfg.getId(), dynamicObject.getLong("stdposition.id"));
                        }
                    }
                    break;
                }
                // Labor relation rows are shared with 1150_S. The first of the two to run performs
                // the query.
                case "1140_S": {
                    // 查询用工关系
                    tryGetEmpentrel(depempMap, employeeIds, depempIdToEmpentrelMap);

                    // 属性提取-用工关系类型
                    for (Long depempId : depEmpIdsParam) {
                        DynamicObject dynamicObject = depempIdToEmpentrelMap.get(depempId);
                        if (dynamicObject != null) {
                            resultMap.get(depempId).putIfAbsent(cfg.getId(), dynamicObject.getLong("laborreltype.id"));
                        }
                    }
                    break;
                }
                // Reuses the labor relation rows loaded for 1140_S and stores their laborrelstatus
                // id.
                case "1150_S": {
                    // 查询用工关系
                    tryGetEmpentrel(depempMap, employeeIds, depempIdToEmpentrelMap);

                    // 属性提取-用工关系状态
                    for (Long depempId : depEmpIdsParam) {
                        DynamicObject dynamicObject = depempIdToEmpentrelMap.get(depempId);
                        if (dynamicObject != null) {
                            resultMap.get(depempId).putIfAbsent(cfg.getId(), dynamicObject.getLong("laborrelstatus.id"));
                        }
                    }
                    break;
                }
                // Nationality rows are matched per person. A depemp whose person has no row stores
                // nothing.
                case "1160_S": {
                    // 查询人员国籍信息
                    tryGetPernontsprop(depempMap, personIds, depempIdToPernontspropMap);

                    // 属性提取-国籍地区
                    for (Long depempId : depEmpIdsParam) {
                        DynamicObject dynamicObject = depempIdToPernontspropMap.get(depempId);
                        if (dynamicObject != null) {
                            resultMap.get(depempId).putIfAbsent(cfg.getId(), dynamicObject.getLong("nationality.id"));
                        }
                    }
                    break;
                }
                // Same person-keyed lookup, reading the religion id.
                case "1170_S": {
                    // 查询人员宗教信仰信息
                    tryGetPerregion(depempMap, personIds, depempIdToPerregionMap);

                    // 属性提取-宗教信仰
                    for (Long depempId : depEmpIdsParam) {
                        DynamicObject dynamicObject = depempIdToPerregionMap.get(depempId);
                        if (dynamicObject != null) {
                            resultMap.get(depempId).putIfAbsent(cfg.getId(), dynamicObject.getLong("religion.id"));
                        }
                    }
                    break;
                }
                // The education rows are shared with 1190_S and are restricted to the rows flagged
                // by the ishighestdegree filter in tryGetPereduexp.
                case "1180_S": {
                    // 查询人员最高学历的教育经历
                    tryGetPereduexp(depempMap, personIds, depempIdToPereduexpMap);

                    // 属性提取-学历
                    for (Long depempId : depEmpIdsParam) {
                        DynamicObject dynamicObject = depempIdToPereduexpMap.get(depempId);
                        if (dynamicObject != null) {
                            resultMap.get(depempId).putIfAbsent(cfg.getId(), dynamicObject.getLong("education.id"));
                        }
                    }
                    break;
                }
                // Order matters. tryGetCollege takes its graduate school ids from the education
                // map, so tryGetPereduexp must run first. Without it, the college map would stay
                // empty and nothing would be stored.
                case "1190_S": {
                    // 查询人员最高学历的教育经历
                    tryGetPereduexp(depempMap, personIds, depempIdToPereduexpMap);

                    // 查询毕业学校
                    tryGetCollege(depempIdToPereduexpMap, depempIdToCollegeMap);

                    // 属性提取-院校特征
                    for (Long depempId : depEmpIdsParam) {
                        DynamicObject dynamicObject = depempIdToCollegeMap.get(depempId);
                        if (dynamicObject != null) {
                            // The value stored is a List of the fbasedataid_id of each
                            // collegecharact row, not a single Long. For example, a college with
                            // characteristic rows 7 and 9 stores [7, 9]; an empty collection
                            // stores an empty list.
                            DynamicObjectCollection collection = dynamicObject.getDynamicObjectCollection("collegecharact");
                            if (collection != null) {
                                resultMap.get(depempId).putIfAbsent(cfg.getId(), collection.stream().map(object ->
                                        object.getLong("fbasedataid_id")).collect(Collectors.toList()));
                            }
                        }
                    }
                    break;
                }
                // Qualification rows are shared with 1210_S, which reads qualevel from the same
                // rows.
                case "1200_S": {
                    // 查询职业资格
                    tryGetPerocpqual(depempMap, personIds, depempIdToPerocpqualMap);

                    // 属性提取-职业资格
                    for (Long depempId : depEmpIdsParam) {
                        DynamicObject dynamicObject = depempIdToPerocpqualMap.get(depempId);
                        if (dynamicObject != null) {
                            resultMap.get(depempId).putIfAbsent(cfg.getId(), dynamicObject.getLong("qualification.id"));
                        }
                    }
                    break;
                }
                // Reuses the qualification rows from 1200_S and stores their qualevel id.
                case "1210_S": {
                    // 查询职业资格
                    tryGetPerocpqual(depempMap, personIds, depempIdToPerocpqualMap);

                    // 属性提取-职业资格等级
                    for (Long depempId : depEmpIdsParam) {
                        DynamicObject dynamicObject = depempIdToPerocpqualMap.get(depempId);
                        if (dynamicObject != null) {
                            resultMap.get(depempId).putIfAbsent(cfg.getId(), dynamicObject.getLong("qualevel.id"));
                        }
                    }
                    break;
                }
                // Same shape as 1200_S, but reading a different entity; 1230_S shares these rows.
                case "1220_S": {
                    // 查询执业资格
                    tryGetPerpractqual(depempMap, personIds, depempIdToPerpractqualMap);

                    // 属性提取-执业资格
                    for (Long depempId : depEmpIdsParam) {
                        DynamicObject dynamicObject = depempIdToPerpractqualMap.get(depempId);
                        if (dynamicObject != null) {
                            resultMap.get(depempId).putIfAbsent(cfg.getId(), dynamicObject.getLong("qualification.id"));
                        }
                    }
                    break;
                }
                // Reuses the rows from 1220_S and stores their qualevel id.
                case "1230_S": {
                    // 查询执业资格
                    tryGetPerpractqual(depempMap, personIds, depempIdToPerpractqualMap);

                    // 属性提取-执业资格等级
                    for (Long depempId : depEmpIdsParam) {
                        DynamicObject dynamicObject = depempIdToPerpractqualMap.get(depempId);
                        if (dynamicObject != null) {
                            resultMap.get(depempId).putIfAbsent(cfg.getId(), dynamicObject.getLong("qualevel.id"));
                        }
                    }
                    break;
                }
                // Title rows are shared by 1240_S, 1250_S and 1260_S. tryGetPerprotitle keeps only
                // the rows that pass its ishigh filter.
                case "1240_S": {
                    // 最高职称信息
                    tryGetPerprotitle(depempMap, personIds, depempIdToPerprotitleMap);

                    // 属性提取-职称
                    for (Long depempId : depEmpIdsParam) {
                        DynamicObject dynamicObject = depempIdToPerprotitleMap.get(depempId);
                        if (dynamicObject != null) {
                            resultMap.get(depempId).putIfAbsent(cfg.getId(), dynamicObject.getLong("professional.id"));
                        }
                    }
                    break;
                }
                // Reuses the title rows and stores their prolevel id.
                case "1250_S": {
                    // 最高职称信息
                    tryGetPerprotitle(depempMap, personIds, depempIdToPerprotitleMap);

                    // 属性提取-职称等级
                    for (Long depempId : depEmpIdsParam) {
                        DynamicObject dynamicObject = depempIdToPerprotitleMap.get(depempId);
                        if (dynamicObject != null) {
                            resultMap.get(depempId).putIfAbsent(cfg.getId(), dynamicObject.getLong("prolevel.id"));
                        }
                    }
                    break;
                }
                // Order matters. tryGetProtitletype reads the professional ids from the title map,
                // so tryGetPerprotitle has to fill that map first.
                case "1260_S": {
                    // 最高职称信息
                    tryGetPerprotitle(depempMap, personIds, depempIdToPerprotitleMap);

                    // 查询职称上的职称类别
                    tryGetProtitletype(depempIdToPerprotitleMap, depempIdToProtitletypeMap);

                    // 属性提取-职称类别
                    for (Long depempId : depEmpIdsParam) {
                        DynamicObject dynamicObject = depempIdToProtitletypeMap.get(depempId);
                        if (dynamicObject != null) {
                            resultMap.get(depempId).putIfAbsent(cfg.getId(), dynamicObject.getLong("protitletype.id"));
                        }
                    }
                    break;
                }
                // Reads the postype id directly from the position record, without a > 0 check.
                case "1270_S": {
                    // 属性提取-任职岗位性质
                    for (Long depempId : depEmpIdsParam) {
                        DynamicObject dynamicObject = depempIdToEmpPosOrgRelMap.get(depempId);
                        if (dynamicObject != null) {
                            resultMap.get(depempId).putIfAbsent(cfg.getId(), dynamicObject.getLong("postype.id"));
                        }
                    }
                    break;
                }
                // Reads from the latest adjustment file, which was fetched by depempIds. A depemp
                // without a file stores nothing.
                case "1280_S": {
                    for (Long depempId : depEmpIdsParam) {
                        DynamicObject adjFileObj = depEmpIdToAdjFileMap.get(depempId);
                        if (adjFileObj != null) {
                            resultMap.get(depempId).putIfAbsent(cfg.getId(), adjFileObj.getLong("depcytype.id"));
                        }
                    }
                    break;
                }
                // Reads the country id from the same adjustment file rows as 1280_S.
                case "1290_S": {
                    // 属性提取-所属国家地区
                    for (Long depempId : depEmpIdsParam) {
                        DynamicObject adjFileObj = depEmpIdToAdjFileMap.get(depempId);
                        if (adjFileObj != null) {
                            resultMap.get(depempId).putIfAbsent(cfg.getId(), adjFileObj.getLong("country.id"));
                        }
                    }
                    break;
                }
                // The workplace comes from the position record's workplace id rather than from the
                // depemp row.
                case "1300_S": {
                    //查询工作地信息
                    tryGetWorkplace(depempIdToEmpPosOrgRelMap, depempIdToWorkplaceMap);

                    // 属性提取-工作地所在城市
                    for (Long depempId : depEmpIdsParam) {
                        DynamicObject dynamicObject = depempIdToWorkplaceMap.get(depempId);
                        if (dynamicObject != null) {
                            resultMap.get(depempId).putIfAbsent(cfg.getId(), dynamicObject.getLong("city.id"));
                        }
                    }
                    break;
                }
            }
        }
        // When versioned data is requested, the whole map, together with the config list, goes
        // through ContrastDataHelper.convertToVersion, and its return value replaces resultMap as
        // the result.
        if (isVersion) {
            return ContrastDataHelper.convertToVersion(propCfg, resultMap);
        } else {
            return resultMap;
        }
    }

    /**
     * Runs only while the target map is empty. It collects the workplace id of every position
     * record, queries them in one batch, and maps each depemp to its workplace row when the id is
     * positive and found. If nothing matches, the map stays empty and a later call queries again.
     */
    private void tryGetWorkplace(Map<Long,DynamicObject> depempIdToEmpPosOrgRelMap, Map<Long,DynamicObject> depempIdToWorkplaceMap) {
        if (depempIdToWorkplaceMap.isEmpty()) {
            Set<Long> workplaceIds;

            // 查询所有的工作地信息
            workplaceIds = depempIdToEmpPosOrgRelMap.values().stream().map(object -> object.getLong("workplace.id")).collect(Collectors.toSet());
            DynamicObject[] workplaceObjArr = new SWCDataServiceHelper("hbss_workplace").query("id,city", new QFilter[]{
                    new QFilter("id", "in", workplaceIds)});
            Map<Long, DynamicObject> workplaceMap = Arrays.stream(workplaceObjArr).collect(Collectors.toMap(object -> object.getLong("id"),
                    Function.identity(), (o1, o2) -> o2));
            for (Map.Entry<Long, DynamicObject> entry : depempIdToEmpPosOrgRelMap.entrySet()) {
                long workplaceId = entry.getValue().getLong("workplace.id");
                if (workplaceId > 0) {
                    DynamicObject dynamicObject = workplaceMap.get(workplaceId);
                    if (dynamicObject != null) {
                        depempIdToWorkplaceMap.putIfAbsent(entry.getKey(), dynamicObject);
                    }
                }
            }
        }
    }

    /**
     * Needs the title map already filled, because the professional ids come from its rows. Each
     * depemp whose title's professional id is positive and found gets that protitle row, which
     * carries the protitletype read by case 1260_S.
     */
    private void tryGetProtitletype(Map<Long,DynamicObject> fileIdToPerprotitleMap, Map<Long,DynamicObject> fileIdToProtitletypeMap) {
        if (fileIdToProtitletypeMap.isEmpty()) {
            Set<Long> protitleIds;
            protitleIds = fileIdToPerprotitleMap.values().stream().map(object -> object.getLong("professional.id")).collect(Collectors.toSet());
            DynamicObject[] protitleObjArr = new SWCDataServiceHelper("hbss_protitle").query("id,protitletype", new QFilter[]{
                    new QFilter("id", "in", protitleIds)});
            Map<Long, DynamicObject> protitleMap = Arrays.stream(protitleObjArr).collect(Collectors.toMap(object -> object.getLong("id"),
                    Function.identity(), (o1, o2) -> o2));
            for (Map.Entry<Long, DynamicObject> entry : fileIdToPerprotitleMap.entrySet()) {
                long protitleId = entry.getValue().getLong("professional.id");
                if (protitleId > 0) {
                    DynamicObject dynamicObject = protitleMap.get(protitleId);
                    if (dynamicObject != null) {
                        fileIdToProtitletypeMap.putIfAbsent(entry.getKey(), dynamicObject);
                    }
                }
            }
        }
    }

    /**
     * Reads title rows for the collected person ids through the current-history filter from
     * BaseDataHisHelper plus ishigh = true. Rows are keyed by person id, so if a person has
     * several, the last one returned wins. Each depemp row is then linked through its own person
     * id.
     */
    private void tryGetPerprotitle(Map<Long,DynamicObject> depempMap, Set<Long> personIds, Map<Long,DynamicObject> depempIdToPerprotitleMap) {
        if (depempIdToPerprotitleMap.isEmpty()) {
            DynamicObject[] perprotitleObjArr;
            perprotitleObjArr = new SWCDataServiceHelper("hrpi_perprotitle").query("id,professional,prolevel,person", new QFilter[]{
                    BaseDataHisHelper.getHisCurrFilter(), new QFilter("person.id", "in", personIds), new QFilter("ishigh", "=", Boolean.TRUE)});
            Map<Long, DynamicObject> perprotitleMap = Arrays.stream(perprotitleObjArr).collect(Collectors.toMap(object -> object.getLong("person.id"),
                    Function.identity(), (o1, o2) -> o2));
            // Iterates the depemp rows, not the parameter list, so only depemp ids that have a
            // depemp row can receive a title.
            for (Map.Entry<Long, DynamicObject> entry : depempMap.entrySet()) {
                long personId = entry.getValue().getLong("person.id");
                if (personId > 0) {
                    DynamicObject dynamicObject = perprotitleMap.get(personId);
                    if (dynamicObject != null) {
                        depempIdToPerprotitleMap.putIfAbsent(entry.getKey(), dynamicObject);
                    }
                }
            }
        }
    }

    /**
     * Same person-keyed pattern as tryGetPerprotitle, without a flag filter. For a person with
     * several current rows, the last one returned is kept.
     */
    private void tryGetPerpractqual(Map<Long,DynamicObject> depempMap, Set<Long> personIds, Map<Long,DynamicObject> depempIdToPerpractqualMap) {
        if (depempIdToPerpractqualMap.isEmpty()) {
            DynamicObject[] PerpractqualObjArr;
            PerpractqualObjArr = new SWCDataServiceHelper("hrpi_perpractqual").query("id,qualevel,qualification,person", new QFilter[]{
                    BaseDataHisHelper.getHisCurrFilter(), new QFilter("person.id", "in", personIds)});
            Map<Long, DynamicObject> perpractqualMap = Arrays.stream(PerpractqualObjArr).collect(Collectors.toMap(object -> object.getLong("person.id"),
                    Function.identity(), (o1, o2) -> o2));
            for (Map.Entry<Long, DynamicObject> entry : depempMap.entrySet()) {
                long personId = entry.getValue().getLong("person.id");
                if (personId > 0) {
                    DynamicObject dynamicObject = perpractqualMap.get(personId);
                    if (dynamicObject != null) {
                        depempIdToPerpractqualMap.putIfAbsent(entry.getKey(), dynamicObject);
                    }
                }
            }
        }
    }

    /**
     * Same person-keyed pattern. The first parameter is the depemp map, whatever its name says;
     * the caller passes depempMap.
     */
    private void tryGetPerocpqual(Map<Long,DynamicObject> fileMap, Set<Long> personIds, Map<Long,DynamicObject> fileIdToPerocpqualMap) {
        if (fileIdToPerocpqualMap.isEmpty()) {
            DynamicObject[] perocpqualObjArr;
            perocpqualObjArr = new SWCDataServiceHelper("hrpi_perocpqual").query("id,qualevel,qualification,person", new QFilter[]{
                    BaseDataHisHelper.getHisCurrFilter(), new QFilter("person.id", "in", personIds)});
            Map<Long, DynamicObject> perocpqualMap = Arrays.stream(perocpqualObjArr).collect(Collectors.toMap(object -> object.getLong("person.id"),
                    Function.identity(), (o1, o2) -> o2));
            // Each depemp row's person id must be positive and must appear among the queried rows
            // to get a match.
            for (Map.Entry<Long, DynamicObject> entry : fileMap.entrySet()) {
                long personId = entry.getValue().getLong("person.id");
                if (personId > 0) {
                    DynamicObject dynamicObject = perocpqualMap.get(personId);
                    if (dynamicObject != null) {
                        fileIdToPerocpqualMap.putIfAbsent(entry.getKey(), dynamicObject);
                    }
                }
            }
        }
    }

    /**
     * Depends on tryGetPereduexp having run first. Graduate school ids come from the education
     * rows, and a depemp is mapped to the college row only when its school id is positive and was
     * returned by the query.
     */
    private void tryGetCollege(Map<Long,DynamicObject> depempIdToPereduexpMap, Map<Long,DynamicObject> fileIdToCollegeMap) {
        if (fileIdToCollegeMap.isEmpty()) {
            Set<Long> collegeIds;
            collegeIds = depempIdToPereduexpMap.values().stream().map(object -> object.getLong("graduateschool.id")).collect(Collectors.toSet());
            DynamicObject[] collegeObjArr = new SWCDataServiceHelper("hbss_college").query("id,collegecharact", new QFilter[]{
                    new QFilter("id", "in", collegeIds)});
            Map<Long, DynamicObject> collegeMap = Arrays.stream(collegeObjArr).collect(Collectors.toMap(object -> object.getLong("id"),
                    Function.identity(), (o1, o2) -> o2));
            for (Map.Entry<Long, DynamicObject> entry : depempIdToPereduexpMap.entrySet()) {
                long graduateschoolId = entry.getValue().getLong("graduateschool.id");
                if (graduateschoolId > 0) {
                    DynamicObject dynamicObject = collegeMap.get(graduateschoolId);
                    if (dynamicObject != null) {
                        fileIdToCollegeMap.putIfAbsent(entry.getKey(), dynamicObject);
                    }
                }
            }
        }
    }

    /**
     * Only rows passing the ishighestdegree filter and the current-history filter are read. If a
     * person still has several, the last one returned is kept, and that single row supplies both
     * the education id and the graduate school.
     */
    private void tryGetPereduexp(Map<Long,DynamicObject> depempMap, Set<Long> personIds, Map<Long,DynamicObject> fileIdToPereduexpMap) {
        if (fileIdToPereduexpMap.isEmpty()) {
            DynamicObject[] pereduexpObjArr;
            pereduexpObjArr = new SWCDataServiceHelper("hrpi_pereduexp").query("id,education,edunature,graduateschool,ishighestdegree,person",
                    new QFilter[]{BaseDataHisHelper.getHisCurrFilter(), new QFilter("person.id", "in", personIds),
                            new QFilter("ishighestdegree", "=", Character.valueOf('1'))});
            Map<Long, DynamicObject> pereduexpMap = Arrays.stream(pereduexpObjArr).collect(Collectors.toMap(object -> object.getLong("person.id"),
                    Function.identity(), (o1, o2) -> o2));
            for (Map.Entry<Long, DynamicObject> entry : depempMap.entrySet()) {
                long personId = entry.getValue().getLong("person.id");
                if (personId > 0) {
                    DynamicObject dynamicObject = pereduexpMap.get(personId);
                    if (dynamicObject != null) {
                        fileIdToPereduexpMap.putIfAbsent(entry.getKey(), dynamicObject);
                    }
                }
            }
        }
    }

    /**
     * Same person-keyed lookup for religion rows, filled once while the target map is empty.
     */
    private void tryGetPerregion(Map<Long,DynamicObject> depempMap, Set<Long> personIds, Map<Long,DynamicObject> fileIdToPerregionMap) {
        if (fileIdToPerregionMap.isEmpty()) {
            DynamicObject[] perregionObjArr;
            perregionObjArr = new SWCDataServiceHelper("hrpi_perregion").query("id,religion,person", new QFilter[]{
                    BaseDataHisHelper.getHisCurrFilter(), new QFilter("person.id", "in", personIds)});
            Map<Long, DynamicObject> perregionMap = Arrays.stream(perregionObjArr).collect(Collectors.toMap(object -> object.getLong("person.id"),
                    Function.identity(), (o1, o2) -> o2));
            for (Map.Entry<Long, DynamicObject> entry : depempMap.entrySet()) {
                long personId = entry.getValue().getLong("person.id");
                if (personId > 0) {
                    DynamicObject dynamicObject = perregionMap.get(personId);
                    if (dynamicObject != null) {
                        fileIdToPerregionMap.putIfAbsent(entry.getKey(), dynamicObject);
                    }
                }
            }
        }
    }

    /**
     * Same person-keyed lookup for nationality rows. A person with no current row leaves the
     * depemp unmapped.
     */
    private void tryGetPernontsprop(Map<Long,DynamicObject> depempMap, Set<Long> personIds, Map<Long,DynamicObject> fileIdToPernontspropMap) {
        if (fileIdToPernontspropMap.isEmpty()) {
            DynamicObject[] pernontspropObjArr;
            pernontspropObjArr = new SWCDataServiceHelper("hrpi_pernontsprop").query("id,nationality,person", new QFilter[]{
                    BaseDataHisHelper.getHisCurrFilter(), new QFilter("person.id", "in", personIds)});
            Map<Long, DynamicObject> pernontspropMap = Arrays.stream(pernontspropObjArr).collect(Collectors.toMap(object -> object.getLong("person.id"),
                    Function.identity(), (o1, o2) -> o2));
            for (Map.Entry<Long, DynamicObject> entry : depempMap.entrySet()) {
                long personId = entry.getValue().getLong("person.id");
                if (personId > 0) {
                    DynamicObject dynamicObject = pernontspropMap.get(personId);
                    if (dynamicObject != null) {
                        fileIdToPernontspropMap.putIfAbsent(entry.getKey(), dynamicObject);
                    }
                }
            }
        }
    }

    /**
     * Keyed by employee id instead of person id. The collected employee ids select the rows, and
     * each depemp row's own employee id finds its match; the last row per employee wins.
     */
    private void tryGetEmpentrel(Map<Long,DynamicObject> depempMap, Set<Long> employeeIds, Map<Long,DynamicObject> fileIdToEmpentrelMap) {
        if (fileIdToEmpentrelMap.isEmpty()) {
            DynamicObject[] empentrelObjArr;
            empentrelObjArr = new SWCDataServiceHelper("hrpi_empentrel").query("id,laborreltype,laborrelstatus,employee", new QFilter[]{
                    BaseDataHisHelper.getHisCurrFilter(), new QFilter("employee.id", "in", employeeIds)});
            Map<Long, DynamicObject> empentrelMap = Arrays.stream(empentrelObjArr).collect(Collectors.toMap(object -> object.getLong("employee.id"),
                    Function.identity(), (o1, o2) -> o2));
            for (Map.Entry<Long, DynamicObject> entry : depempMap.entrySet()) {
                long employeeId = entry.getValue().getLong("employee.id");
                if (employeeId > 0) {
                    DynamicObject dynamicObject = empentrelMap.get(employeeId);
                    if (dynamicObject != null) {
                        fileIdToEmpentrelMap.putIfAbsent(entry.getKey(), dynamicObject);
                    }
                }
            }
        }
    }

    /**
     * Queries the department admin org rows by id once while the target map is empty. Each depemp
     * is mapped through its own adminorg id, so the city read by case 1120_S belongs to the
     * depemp's department.
     */
    private void tryGetDepartment(Map<Long,DynamicObject> depempMap, Set<Long> departmentAdminOrgIds, Map<Long,DynamicObject> fileIdToDepartmentMap) {
        if (fileIdToDepartmentMap.isEmpty()) {
            DynamicObject[] departmentObjArr;
            departmentObjArr = new SWCDataServiceHelper("haos_adminorghr").query("id,name,number,city", new QFilter[]{
                    new QFilter("id", "in", departmentAdminOrgIds)});
            Map<Long, DynamicObject> departmentMap = Arrays.stream(departmentObjArr).collect(Collectors.toMap(object -> object.getLong("id"),
                    Function.identity(), (o1, o2) -> o2));
            for (Map.Entry<Long, DynamicObject> entry : depempMap.entrySet()) {
                long adminorgId = entry.getValue().getLong("adminorg.id");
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
     * Has no empty-map check and writes with put. A call always queries and overwrites existing
     * entries, which is why case 1110_S passes a new local map each time.
     */
    private void tryGetAdminOrgDepartment(Map<Long,DynamicObject> depempMap, Set<Long> departmentAdminOrgIds, Map<Long,DynamicObject> fileIdToAdminorgdepartmentMap) {
        DynamicObject[] adminorgdepartmentObjArr;
        adminorgdepartmentObjArr = new SWCDataServiceHelper("haos_adminorgdepartment").query("id,adminorg,departmenttype", new QFilter[]{
                BaseDataHisHelper.getHisCurrFilter(), new QFilter("adminorg.id", "in", departmentAdminOrgIds)});
        // Keyed by adminorg id, because the department rows point at the admin org rather than
        // sharing its id.
        Map<Long, DynamicObject> adminorgdepartmentMap = Arrays.stream(adminorgdepartmentObjArr).collect(Collectors.toMap(object -> object.getLong("adminorg.id"),
                Function.identity(), (o1, o2) -> o2));
        for (Map.Entry<Long, DynamicObject> entry : depempMap.entrySet()) {
            long departmentAdminOrgId = entry.getValue().getLong("adminorg.id");
            if (departmentAdminOrgId > 0) {
                DynamicObject dynamicObject = adminorgdepartmentMap.get(departmentAdminOrgId);
                if (dynamicObject != null) {
                    fileIdToAdminorgdepartmentMap.put(entry.getKey(), dynamicObject);
                }
            }
        }
    }

    /**
     * Same as the department variant, but matched through the position record's company id rather
     * than through the depemp row. Entries are written with put and there is no empty-map check.
     */
    private void tryGetAdminOrgCompany(Map<Long,DynamicObject> depempIdToEmpPosOrgRelMap, Set<Long> adminOrgIds, Map<Long,DynamicObject> fileIdToAdminorgcompanyMap) {
        DynamicObject[] adminorgcompanyObjArr;
        adminorgcompanyObjArr = new SWCDataServiceHelper("haos_adminorgcompany").query("id,industrytype,adminorg", new QFilter[]{
                BaseDataHisHelper.getHisCurrFilter(), new QFilter("adminorg.id", "in", adminOrgIds)});
        Map<Long, DynamicObject> adminorgcompanyMap = Arrays.stream(adminorgcompanyObjArr).collect(Collectors.toMap(object -> object.getLong("adminorg.id"),
                Function.identity(), (o1, o2) -> o2));
        for (Map.Entry<Long, DynamicObject> entry : depempIdToEmpPosOrgRelMap.entrySet()) {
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
     * Reads job relation rows for the collected employee ids, restricted by the current-history
     * filter and businessstatus = "1". One row is kept per employee, the last one returned, and
     * each depemp is linked through its depemp row's employee id.
     */
    private void tryLoadEmpjobrel(Map<Long,DynamicObject> depempMap, Set<Long> employeeIds, Map<Long,DynamicObject> fileIdToEmpjobrelMap) {
        if (fileIdToEmpjobrelMap.isEmpty()) {
            DynamicObject[] empjobrelObjArr;
            empjobrelObjArr = new SWCDataServiceHelper("hrpi_empjobrel").query("id,joblevel,jobgrade,employee",
                    new QFilter[]{BaseDataHisHelper.getHisCurrFilter(), new QFilter("employee.id", "in", employeeIds), new QFilter("businessstatus", "=", "1")});
            Map<Long, DynamicObject> empjobrelMap = Arrays.stream(empjobrelObjArr).collect(Collectors.toMap(object -> object.getLong("employee.id"),
                    Function.identity(), (o1, o2) -> o2));
            for (Map.Entry<Long, DynamicObject> entry : depempMap.entrySet()) {
                long employeeId = entry.getValue().getLong("employee.id");
                // An employee id of zero or less is skipped, so a depemp row without an employee
                // gets no job level or grade.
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
