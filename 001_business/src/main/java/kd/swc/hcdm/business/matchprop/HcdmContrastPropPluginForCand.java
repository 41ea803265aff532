/*
 * Builds the candidate side of the contrast-property extension point: for each candidate's main
 * record, it reads one field per requested property and returns a map from candidate ID to
 * property config ID to value. Most properties are read from the first row of the candsetsalperson
 * entry; one property is read from the record itself. The public hook only forwards the event to
 * the private builder and then writes the built map back onto the same event, so the event carries
 * both the input and the output. The builder walks the property configs in list order and, for
 * each one, all candidates, dispatching on the config number. Numbers that are unknown, or listed
 * as skipped, add nothing. When the event says the data is versioned, the raw map is passed
 * through ContrastDataHelper.convertToVersion before it is returned.
 */
package kd.swc.hcdm.business.matchprop;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.util.CollectionUtils;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IHcdmContrastPropForCandExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.CandContrastPropLoadEvent;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.swc.hcdm.business.salarystandard.ContrastDataHelper;

public class HcdmContrastPropPluginForCand implements IHcdmContrastPropForCandExtPlugin{
    /**
     * Entry point called with the event. The built map replaces the event's prop values, including
     * the case where the builder simply hands back the values the event already held.
     */
    @Override
    public void loadContrastPropValueForCand(CandContrastPropLoadEvent candContrastPropLoadEvent)  {
        // Keyed by candidate ID. Each value maps a config ID to the value read for that candidate.
        Map<Long, Map<Long, Object>> result = getContrastPropValueFromParams(candContrastPropLoadEvent);

        // Callers read the outcome from the event, since the hook returns nothing.
        candContrastPropLoadEvent.setPropValues(result);
    }

    /**
     * 计算对标属性并返回结果
     * @param candContrastPropLoadEvent 计算对标属性时，插件需要的入参信息：
     *                             · candidateToDysMap：key为候选人ID，value是候选人的主记录 dy，
     *                             · version 是否是带版本的，即是否是发版后的数据
     *                             · propCfg 传递需要计算的属性列表
     * @return 计算后的结果，key为候选人ID，value为对标属性ID到属性值的映射
     */
    private Map<Long, Map<Long, Object>> getContrastPropValueFromParams(CandContrastPropLoadEvent candContrastPropLoadEvent) {
        // Keys are candidate IDs. A value may be null, in which case that candidate keeps an empty
        // inner map.
        Map<Long, DynamicObject> candidateToDysMap = candContrastPropLoadEvent.getCandidateToDysMap();
        // Read here but used only at the end, to choose between the versioned and the raw shape of
        // the result.
        boolean isVersion = candContrastPropLoadEvent.isVersion();
        // Iterated without a null check, so it must be non-null whenever candidates are present.
        // Its order sets the order in which properties are written.
        List<ContrastPropConfigEntity> propCfg = candContrastPropLoadEvent.getPropCfg();
        // With no candidates nothing is computed and the event's current prop values are returned
        // unchanged, so the public hook sets them back to themselves.
        if (CollectionUtils.isEmpty(candidateToDysMap)) {
            return candContrastPropLoadEvent.getPropValues();
        }
        // 默认一个主记录，对应64个对标属性
        Map<Long, Map<Long, Object>> resultMap = Maps.newHashMapWithExpectedSize(candidateToDysMap.size());
        // Seeds an empty inner map for every candidate before any case runs. Every
        // resultMap.get(candidateId) below therefore returns a map, never null. A candidate whose
        // record is null, or has no usable field, still appears with an empty map. The 64 is only
        // a sizing hint.
        candidateToDysMap.keySet().forEach( aLong ->
                resultMap.computeIfAbsent(aLong, key -> Maps.newHashMapWithExpectedSize(64)));

        // The outer loop is per property config and the inner loop per candidate, so each handled
        // config scans all candidates once.
        for(ContrastPropConfigEntity cfg : propCfg) {
            // Dispatches on the config number string. Each handled number maps to one field path,
            // and the config ID, not the number, becomes the key in the inner map.
            switch (cfg.getNumber()) {
                // Every case that reads candsetsalperson uses only row 0, so that entry must hold
                // at least one row for any non-null record. putIfAbsent keeps the first value when
                // two configs share an ID: for example, config A (id 7, number 1000_S) followed by
                // B (id 7, number 1050_S) leaves 7 mapped to the jobscm value.
                case "1000_S": {
                    for(Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
                        Long candidateId = entry.getKey();
                        DynamicObject candSetSalaryApplDy = entry.getValue();
                        // Null main records are skipped here and in every case below.
                        if(Objects.nonNull(candSetSalaryApplDy)) {
                            DynamicObjectCollection  personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
                            // With jobscm.id = 1234 and a config ID of 99, the candidate's inner
                            // map gains 99 -> 1234, boxed as a Long.
                            long jobScmId = personEntryDys.get(0).getLong("jobscm.id");
                            // 属性不为空，就key加上
                            if (jobScmId > 0) {
                                //如果有默认的，就为默认的属性
                                resultMap.get(candidateId).putIfAbsent(cfg.getId(),jobScmId);
                            }
                        }
                    }
                    // Each case ends with break. Without it the next case would also run, though
                    // putIfAbsent would still keep whichever value was stored first under the
                    // config ID.
                    break;
                }
                // Same pattern as above, but the sequence is read through its boid sub-field
                // rather than id.
                case "1010_S": {
                    for(Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
                        Long candidateId = entry.getKey();
                        DynamicObject candSetSalaryApplDy = entry.getValue();
                        if(Objects.nonNull(candSetSalaryApplDy)) {
                            DynamicObjectCollection  personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
                            long jobSeqId = personEntryDys.get(0).getLong("jobseq.boid");
                            // 属性不为空，就key加上
                            if (jobSeqId > 0) {
                                //如果有默认的，就为默认的属性
                                resultMap.get(candidateId).putIfAbsent(cfg.getId(),jobSeqId);
                            }
                        }
                    }
                    break;
                }
                // The family is also read through boid.
                case "1020_S": {
                    for(Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
                        Long candidateId = entry.getKey();
                        DynamicObject candSetSalaryApplDy = entry.getValue();
                        if(Objects.nonNull(candSetSalaryApplDy)) {
                            DynamicObjectCollection  personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
                            long jobFamilyId = personEntryDys.get(0).getLong("jobfamily.boid");
                            // 属性不为空，就key加上
                            if (jobFamilyId > 0) {
                                //如果有默认的，就为默认的属性
                                resultMap.get(candidateId).putIfAbsent(cfg.getId(),jobFamilyId);
                            }
                        }
                    }
                    break;
                }
                // The class is read through boid.
                case "1030_S": {
                    for(Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
                        Long candidateId = entry.getKey();
                        DynamicObject candSetSalaryApplDy = entry.getValue();
                        if(Objects.nonNull(candSetSalaryApplDy)) {
                            DynamicObjectCollection  personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
                            long jobClassBoId = personEntryDys.get(0).getLong("jobclass.boid");
                            // 属性不为空，就key加上
                            if (jobClassBoId > 0) {
                                //如果有默认的，就为默认的属性
                                resultMap.get(candidateId).putIfAbsent(cfg.getId(),jobClassBoId);
                            }
                        }
                    }
                    break;
                }
                // The job is read through boid.
                case "1040_S": {
                    for(Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
                        Long candidateId = entry.getKey();
                        DynamicObject candSetSalaryApplDy = entry.getValue();
                        if(Objects.nonNull(candSetSalaryApplDy)) {
                            DynamicObjectCollection  personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
                            long jobId = personEntryDys.get(0).getLong("job.boid");
                            // 属性不为空，就key加上
                            if (jobId > 0) {
                                //如果有默认的，就为默认的属性
                                resultMap.get(candidateId).putIfAbsent(cfg.getId(),jobId);
                            }
                        }
                    }
                    break;
                }
                // Reads department.boid. The variable is named orgId, but the value comes from the
                // department field of the person row.
                case "1070_S": {
                    for(Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
                        Long candidateId = entry.getKey();
                        DynamicObject candSetSalaryApplDy = entry.getValue();
                        if(Objects.nonNull(candSetSalaryApplDy)) {
                            DynamicObjectCollection  personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
                            long orgId = personEntryDys.get(0).getLong("department.boid");
                            // 属性不为空，就key加上
                            if (orgId > 0) {
                                //如果有默认的，就为默认的属性
                                resultMap.get(candidateId).putIfAbsent(cfg.getId(),orgId);
                            }
                        }
                    }
                    break;
                }

                // This case and 1060_S read .id rather than .boid, so the stored value is the
                // referenced object's plain id.
                case "1050_S": {
                    for(Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
                        Long candidateId = entry.getKey();
                        DynamicObject candSetSalaryApplDy = entry.getValue();
                        if(Objects.nonNull(candSetSalaryApplDy)) {
                            DynamicObjectCollection  personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
                            long jobLevelId = personEntryDys.get(0).getLong("joblevel.id");
                            // 属性不为空，就key加上
                            if (jobLevelId > 0) {
                                //如果有默认的，就为默认的属性
                                resultMap.get(candidateId).putIfAbsent(cfg.getId(),jobLevelId);
                            }
                        }
                    }
                    break;
                }
                case "1060_S": {
                    for(Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
                        Long candidateId = entry.getKey();
                        DynamicObject candSetSalaryApplDy = entry.getValue();
                        if(Objects.nonNull(candSetSalaryApplDy)) {
                            DynamicObjectCollection  personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
                            long jobGradeId = personEntryDys.get(0).getLong("jobgrade.id");
                            // 属性不为空，就key加上
                            if (jobGradeId > 0) {
                                //如果有默认的，就为默认的属性
                                resultMap.get(candidateId).putIfAbsent(cfg.getId(),jobGradeId);
                            }
                        }
                    }
                    break;
                }

                // Industry type, department type and department city below all come from the
                // person row via .id.
                case "1100_S": {
                    for(Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
                        Long candidateId = entry.getKey();
                        DynamicObject candSetSalaryApplDy = entry.getValue();
                        if(Objects.nonNull(candSetSalaryApplDy)) {
                            DynamicObjectCollection  personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
                            long industryTypeId = personEntryDys.get(0).getLong("industrytype.id");
                            // 属性不为空，就key加上
                            if (industryTypeId > 0) {
                                //如果有默认的，就为默认的属性
                                resultMap.get(candidateId).putIfAbsent(cfg.getId(),industryTypeId);
                            }
                        }
                    }
                    break;
                }
                case "1110_S": {
                    for(Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
                        Long candidateId = entry.getKey();
                        DynamicObject candSetSalaryApplDy = entry.getValue();
                        if(Objects.nonNull(candSetSalaryApplDy)) {
                            DynamicObjectCollection  personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
                            long depTypeId = personEntryDys.get(0).getLong("departmenttype.id");
                            // 属性不为空，就key加上
                            if (depTypeId > 0) {
                                //如果有默认的，就为默认的属性
                                resultMap.get(candidateId).putIfAbsent(cfg.getId(),depTypeId);
                            }
                        }
                    }
                    break;
                }
                // Reads the department's city. Compare 1300_S, which reads the city of
                // baselocation instead.
                case "1120_S": {
                    for(Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
                        Long candidateId = entry.getKey();
                        DynamicObject candSetSalaryApplDy = entry.getValue();
                        if(Objects.nonNull(candSetSalaryApplDy)) {
                            DynamicObjectCollection  personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
                            long cityId = personEntryDys.get(0).getLong("departmentcity.id");
                            // 属性不为空，就key加上
                            if (cityId > 0) {
                                //如果有默认的，就为默认的属性
                                resultMap.get(candidateId).putIfAbsent(cfg.getId(),cityId);
                            }
                        }
                    }
                    break;
                }
                // Position and standard position, below, both use boid.
                case "1130_S": {
                    for(Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
                        Long candidateId = entry.getKey();
                        DynamicObject candSetSalaryApplDy = entry.getValue();
                        if(Objects.nonNull(candSetSalaryApplDy)) {
                            DynamicObjectCollection  personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
                            long positionId = personEntryDys.get(0).getLong("position.boid");
                            // 属性不为空，就key加上
                            if (positionId > 0) {
                                //如果有默认的，就为默认的属性
                                resultMap.get(candidateId).putIfAbsent(cfg.getId(), positionId);
                            }
                        }
                    }
                    break;
                }

                case "1135_S": {
                    for(Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
                        Long candidateId = entry.getKey();
                        DynamicObject candSetSalaryApplDy = entry.getValue();
                        if(Objects.nonNull(candSetSalaryApplDy)) {
                            DynamicObjectCollection  personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
                            long stdPositionId = personEntryDys.get(0).getLong("stdposition.boid");
                            // 属性不为空，就key加上
                            if (stdPositionId > 0) {
                                //如果有默认的，就为默认的属性
                                resultMap.get(candidateId).putIfAbsent(cfg.getId(), stdPositionId);
                            }
                        }
                    }
                    break;
                }

                // Labor relation type and, in the next case, labor relation status are read via
                // id.
                case "1140_S": {
                    for(Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
                        Long candidateId = entry.getKey();
                        DynamicObject candSetSalaryApplDy = entry.getValue();
                        if(Objects.nonNull(candSetSalaryApplDy)) {
                            DynamicObjectCollection  personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
                            long laborRelTypeId = personEntryDys.get(0).getLong("laborreltype.id");
                            // 属性不为空，就key加上
                            if (laborRelTypeId > 0) {
                                //如果有默认的，就为默认的属性
                                resultMap.get(candidateId).putIfAbsent(cfg.getId(), laborRelTypeId);
                            }
                        }
                    }
                    break;
                }

                case "1150_S": {
                    for(Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
                        Long candidateId = entry.getKey();
                        DynamicObject candSetSalaryApplDy = entry.getValue();
                        if(Objects.nonNull(candSetSalaryApplDy)) {
                            DynamicObjectCollection  personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
                            long laborRelStatusId = personEntryDys.get(0).getLong("laborrelstatus.id");
                            // 属性不为空，就key加上
                            if (laborRelStatusId > 0) {
                                //如果有默认的，就为默认的属性
                                resultMap.get(candidateId).putIfAbsent(cfg.getId(), laborRelStatusId);
                            }
                        }
                    }
                    break;
                }

                // Nationality, and education in the next case, are read via id from the person
                // row.
                case "1160_S": {
                    for(Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
                        Long candidateId = entry.getKey();
                        DynamicObject candSetSalaryApplDy = entry.getValue();
                        if(Objects.nonNull(candSetSalaryApplDy)) {
                            DynamicObjectCollection  personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
                            long nationalityId = personEntryDys.get(0).getLong("nationality.id");
                            // 属性不为空，就key加上
                            if (nationalityId > 0) {
                                //如果有默认的，就为默认的属性
                                resultMap.get(candidateId).putIfAbsent(cfg.getId(), nationalityId);
                            }
                        }
                    }
                    break;
                }

                case "1180_S": {
                    for(Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
                        Long candidateId = entry.getKey();
                        DynamicObject candSetSalaryApplDy = entry.getValue();
                        if(Objects.nonNull(candSetSalaryApplDy)) {
                            DynamicObjectCollection  personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
                            long educationId = personEntryDys.get(0).getLong("education.id");
                            // 属性不为空，就key加上
                            if (educationId > 0) {
                                //如果有默认的，就为默认的属性
                                resultMap.get(candidateId).putIfAbsent(cfg.getId(), educationId);
                            }
                        }
                    }
                    break;
                }
                // The only multi-valued property. schooltype is itself a collection on the person
                // row, so the stored value is a List of Long rather than a single long.
                case "1190_S": {
                    for(Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
                        Long candidateId = entry.getKey();
                        DynamicObject candSetSalaryApplDy = entry.getValue();
                        if(Objects.nonNull(candSetSalaryApplDy)) {
                            DynamicObjectCollection  personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
                            DynamicObjectCollection schoolTypes = personEntryDys.get(0).getDynamicObjectCollection("schooltype");
                            // Stored only when the collection has entries. There is no > 0 filter
                            // here, so each element's fbasedataid_id is kept as read, in
                            // collection order. For example, two school type rows with ids 11 and
                            // 12 store [11, 12] under the config ID.
                            if (!CollectionUtils.isEmpty(schoolTypes)) {
                                resultMap.get(candidateId).putIfAbsent(cfg.getId(), schoolTypes.stream().map(object -> object.getLong("fbasedataid_id")).collect(Collectors.toList()));
                            }
                        }
                    }
                    break;
                }
                // The occupational qualification here and its level in the next case are read via
                // id.
                case "1200_S": {
                    for(Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
                        Long candidateId = entry.getKey();
                        DynamicObject candSetSalaryApplDy = entry.getValue();
                        if(Objects.nonNull(candSetSalaryApplDy)) {
                            DynamicObjectCollection  personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
                            long ocpQualId = personEntryDys.get(0).getLong("ocpqual.id");
                            // 属性不为空，就key加上
                            if (ocpQualId > 0) {
                                //如果有默认的，就为默认的属性
                                resultMap.get(candidateId).putIfAbsent(cfg.getId(), ocpQualId);
                            }
                        }
                    }
                    break;
                }
                case "1210_S": {
                    for(Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
                        Long candidateId = entry.getKey();
                        DynamicObject candSetSalaryApplDy = entry.getValue();
                        if(Objects.nonNull(candSetSalaryApplDy)) {
                            DynamicObjectCollection  personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
                            long pocpQualLevelId = personEntryDys.get(0).getLong("pocpquallevel.id");
                            // 属性不为空，就key加上
                            if (pocpQualLevelId> 0) {
                                //如果有默认的，就为默认的属性
                                resultMap.get(candidateId).putIfAbsent(cfg.getId(), pocpQualLevelId);
                            }
                        }
                    }
                    break;
                }

                // Position type, and depcytype in the next case, are read via id.
                case "1270_S": {
                    for(Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
                        Long candidateId = entry.getKey();
                        DynamicObject candSetSalaryApplDy = entry.getValue();
                        if(Objects.nonNull(candSetSalaryApplDy)) {
                            DynamicObjectCollection  personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
                            long posTypeId = personEntryDys.get(0).getLong("postype.id");
                            // 属性不为空，就key加上
                            if (posTypeId> 0) {
                                //如果有默认的，就为默认的属性
                                resultMap.get(candidateId).putIfAbsent(cfg.getId(), posTypeId);
                            }
                        }
                    }
                    break;
                }

                case "1280_S": {
                    for(Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
                        Long candidateId = entry.getKey();
                        DynamicObject candSetSalaryApplDy = entry.getValue();
                        if(Objects.nonNull(candSetSalaryApplDy)) {
                            DynamicObjectCollection  personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
                            long depcyTypeId = personEntryDys.get(0).getLong("depcytype.id");
                            // 属性不为空，就key加上
                            if (depcyTypeId> 0) {
                                //如果有默认的，就为默认的属性
                                resultMap.get(candidateId).putIfAbsent(cfg.getId(), depcyTypeId);
                            }
                        }
                    }
                    break;
                }
                // Unlike the other cases, country is read from the main record itself. This case
                // therefore does not depend on the candsetsalperson entry having rows.
                case "1290_S":{
                    for(Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
                        Long candidateId = entry.getKey();
                        DynamicObject candSetSalaryApplDy = entry.getValue();
                        if(Objects.nonNull(candSetSalaryApplDy)) {
                            long countryId = candSetSalaryApplDy.getLong("country.id");
                            // 属性不为空，就key加上
                            if (countryId > 0) {
                                //如果有默认的，就为默认的属性
                                resultMap.get(candidateId).putIfAbsent(cfg.getId(), countryId);
                            }
                        }
                    }
                    break;
                }
                // Reads a two-level path, the city of the person row's baselocation. A result of 0
                // or less leaves the key absent for that candidate.
                case "1300_S": {
                    for(Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
                        Long candidateId = entry.getKey();
                        DynamicObject candSetSalaryApplDy = entry.getValue();
                        if(Objects.nonNull(candSetSalaryApplDy)) {
                            DynamicObjectCollection  personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
                            long cityId = personEntryDys.get(0).getLong("baselocation.city.id");
                            // 属性不为空，就key加上
                            if (cityId> 0) {
                                //如果有默认的，就为默认的属性
                                resultMap.get(candidateId).putIfAbsent(cfg.getId(), cityId);
                            }
                        }
                    }
                    break;
                }

                // 以下属性暂不从候选人数据中取值
                case "1080_S":
                // These numbers share the default branch, so configs with them produce no entry
                // for any candidate.
                case "1170_S":
                case "1220_S":
                case "1230_S":
                case "1240_S":
                case "1250_S":
                case "1260_S":
                // Any number not listed above is ignored the same way, without error.
                default:
                    break;
            }
        }

        // 支持版本化
        if (isVersion) {
            // In versioned mode, the raw map built above is handed to ContrastDataHelper together
            // with the same config list. Its return value replaces the raw map as the result.
            return ContrastDataHelper.convertToVersion(propCfg, resultMap);
        } else {
            // Non-versioned callers receive the raw map, which holds an inner map for every
            // candidate key, even empty ones.
            return resultMap;
        }
    }
}
