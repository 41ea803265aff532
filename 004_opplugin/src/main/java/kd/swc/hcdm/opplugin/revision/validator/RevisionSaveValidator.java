/*
 * Validates the rows under "revisionentry" of each data entity before save for salary-setting and
 * salary-adjustment data, and adds fatal error messages to the entity that breaks a rule. Checks
 * run in a fixed order, and the early ones end the run once any entity fails: date ranges, an
 * effective file version per row, the position relation of that version, file status and
 * reason-type rules chosen by the "type" option, and whether structure and item belong to the pay
 * scheme. The version match writes the matched version into each row and fills a shared id set,
 * and the position check reads both. The later checks only add messages: admin-org permission,
 * calculation type, unfinished bills elsewhere, and grade/rank completeness. Lookups are batched
 * across all entities first, and each entity is then checked against the fetched maps.
 */
package kd.swc.hcdm.opplugin.revision.validator;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.sdk.swc.hcdm.common.adjfile.AdjFileMatchParam;
import kd.sdk.swc.hcdm.common.adjfile.AdjfileMatchResult;
import kd.sdk.swc.hcdm.common.adjfile.AdjfileNotFoundErrorEnum;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprCreateGridHelper;
import kd.swc.hcdm.business.adjapprbill.enums.CalcType;
import kd.swc.hcdm.business.decadjrecordrevision.DecAdjRecordRevisionHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.business.util.MultiLangHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 定薪、调薪修订数据保存校验器
 */

public class RevisionSaveValidator extends AbstractValidator {

    private static final Log logger = LogFactory.getLog(RevisionSaveValidator.class);
    /**
     * Obtained once per validator instance from DomainFactory; it serves the batch version match,
     * the position-relation check, the influenced-history lookup and the previous-effective-date
     * queries used below.
     */
    private final AdjFileApplicationService adjFileApplicationService = DomainFactory.getInstance(AdjFileApplicationService.class);

    /**
     * The method returns at the first check that sets isFail, so each later check can rely on what
     * the earlier ones guarantee; for example, the date check makes sure every row has both bsed_r
     * and bsled_r before checkOnBoardOtherBills compares them.
     */
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // With no entities there is nothing to check, and none of the batch service calls below
        // run.
        if (ArrayUtils.isEmpty(dataEntities)) {
            return;
        }
        // The operation variable "type" picks the extra checks: "addnew" runs the status,
        // reason-type and effective-date checks, "revise" runs only the status check, and any
        // other value, including the empty default, runs neither; getOperateName reads the same
        // variable to word its messages.
        String type = this.getOption().getVariableValue("type", "");
        // The unwrapped entities are used to collect ids across all rows for the batched lookups
        // further down.
        List<DynamicObject> dynamicObjects = Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity).collect(Collectors.toList());
        boolean isFail = false;
        // The method call comes first in the OR so that every entity is checked and gets its own
        // messages even after an earlier one failed; with the operands swapped, the OR would
        // short-circuit and skip the rest.
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObjectCollection entryDys = dataEntity.getDataEntity().getDynamicObjectCollection("revisionentry");
            // 校验生失效期
            isFail = this.validateBsledAndBsed(dataEntity, entryDys) || isFail;

        }

        // Later checks read both dates of every row, so they run only when every row of every
        // entity has a valid range.
        if (isFail) {
            return;
        }

        // 校验定薪调薪档案生失效时间内对应的版本在是否存在
        Set<Long> salaryAdjFileVersionSet = new HashSet<>(16);
        // This call must come before the position check: it stores the matched version on each row
        // as salaryadjfilevid_r and adds its id to salaryAdjFileVersionSet, and the position check
        // reads both.
        isFail = this.checkMatchAdjfileVersion(dataEntities, salaryAdjFileVersionSet);
        if (isFail) {
            return;
        }

        // 校验定薪调薪档案版本关联的任职经历数据是否有效
        Map<Long, Boolean> checkResult = adjFileApplicationService.checkEmpposorgrelAvailable(salaryAdjFileVersionSet);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            // The result is negated because validateEmpposorgrelAvailable returns a pass flag,
            // while the other checks return a fail flag; the message template keeps a {0} slot
            // that is filled with the item name.
            isFail = !this.validateEmpposorgrelAvailable(checkResult, dataEntity,
                    ResManager.loadKDString("定调薪项目（{0}）：档案版本关联任职已废弃，请调整档案基本信息。","RevisionSaveValidator_23",
                    "swc-hcdm-opplugin")) || isFail;
        }

        if (isFail) {
            return;
        }

        // 档案boId集合
        Set<Long> salaryAdjFileBoidSet = dynamicObjects.stream().flatMap(dy -> dy.getDynamicObjectCollection("revisionentry").stream())
                .map(dy -> dy.getLong("salaryadjfile_r.boid")).collect(Collectors.toSet());
        // 档案和档案分录信息的映射
        if ("addnew".equals(type)) {
            // Files are fetched once by the boids collected from every row of every entity, and
            // the loop below shares that map.
            Map<Long, DynamicObject> adjFileMap = DecAdjRecordRevisionHelper.getAdjFilesByBoIds(salaryAdjFileBoidSet);
            // Unlike the earlier loops, each check here overwrites isFail and the loop breaks at
            // the first failing entity, so later entities get no messages from these three checks.
            // The reason-type check runs before validateEffectiveDate, which reads the reason type
            // from the first row only; that check keeps decide and adjust rows from being mixed.
            for (ExtendedDataEntity dataEntity : dataEntities) {
                // 校验定薪调薪档案是否已审核或已失效
                isFail = this.validateAdjFileStatus(adjFileMap, dataEntity, ResManager.loadKDString("新增定调薪数据时，定调薪档案必须是已审核或已失效的。",
						"RevisionSaveValidator_12", "swc-hcdm-opplugin"));
                if (isFail) {
                    break;
                }
                // 校验定调薪原因类型
                isFail = this.validateSalaryAdjRsnType(dataEntity);
                if (isFail) {
                    break;
                }
                // 校验生效日期必须大于(审核后的)上一次定调薪各薪酬项目的生效日期
                isFail = this.validateEffectiveDate(dataEntity);
                if (isFail) {
                    break;
                }
            }
            if (isFail) {
                return;
            }
        }

        // In revise mode only the status check applies, with its own message, and the loop again
        // stops at the first failing entity.
        if ("revise".equals(type)) {
            // 修订状态下检验定调薪档案是否已审核或已失效
            Map<Long, DynamicObject> adjFileMap = DecAdjRecordRevisionHelper.getAdjFilesByBoIds(salaryAdjFileBoidSet);
            for (ExtendedDataEntity dataEntity : dataEntities) {
                isFail = this.validateAdjFileStatus(adjFileMap, dataEntity,
                        ResManager.loadKDString("修正定调薪数据时，定调薪档案必须是已审核或已失效的。","RevisionSaveValidator_22", "swc-hcdm-opplugin"));
                if (isFail) {
                    break;
                }
            }

            if (isFail) {
                return;
            }
        }

        // 校验薪酬结构和标准项目是否包含在薪酬体系中
        Set<Long> stdScmVIdSet = dynamicObjects.stream().flatMap(dy -> dy.getDynamicObjectCollection("revisionentry").stream())
                .map(dy -> dy.getLong("stdscm_p.id")).collect(Collectors.toSet());
        // Scheme versions are keyed by the stdscm_p ids collected from all rows;
        // validateStandardItemAndStdScm skips a row whose id is missing from this map.
        Map<Long, DynamicObject> stdScmMap = DecAdjRecordRevisionHelper.getStdScmMapByVidSet(stdScmVIdSet);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            // As with the date check, the call comes first so that every entity reports its own
            // structure and item problems.
            isFail = this.validateStandardItemAndStdScm(dataEntity, stdScmMap) || isFail;
        }

        if (isFail) {
            return;
        }

        // 查询受影响的历史定调薪记录，人员不属于当前用户有权限的行政组织时予以提示
        Map<String, List<DynamicObject>> influencedHisData = adjFileApplicationService.getInfluencedHisDataByFileBoidAndItemId(dynamicObjects);
        // 获取当前用户有权限的行政组织
        Set<Long> adminOrgSet = SWCPermissionServiceHelper.getAdminOrgSetByPermItem("0VO5EV13=I9W", "hcdm_salaryadjrecordquery", "47156aff000000ac", "hcdm_decadjrelperson.assoadminorg");
        logger.info("RevisionSaveValidator adminOrgSet is {}", adminOrgSet);
        // History records under all keys are flattened so that person info is fetched in one call;
        // checkAdminOrg then looks up each record's relpersonid in decAdjPersonInfoMap.
        List<DynamicObject> recordDyList = influencedHisData.values().stream()
                .flatMap(Collection::stream).collect(Collectors.toList());
        logger.info("RevisionSaveValidator recordDyList id list is {}",
                recordDyList.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList()));
        Map<Long, DynamicObject> decAdjPersonInfoMap = DecAdjRecordRevisionHelper.getDecAdjPersonInfoByRecord(recordDyList);
        if (!CollectionUtils.isEmpty(decAdjPersonInfoMap)) {
            logger.info("RevisionSaveValidator decAdjPersonInfoMap key is {}", decAdjPersonInfoMap.keySet());
        }
        // Neither check sets isFail, so every entity is checked and the remaining checks still
        // run; both only add messages.
        for (ExtendedDataEntity dataEntity : dataEntities) {
            this.checkAdminOrg(adminOrgSet, decAdjPersonInfoMap, influencedHisData, dataEntity);
            this.checkCalcType(dataEntity);
        }

        // 校验其他相关业务（候选人定薪申请单、员工定调薪申请单、初始化）是否有未完成的且影响到当前人员的单据
        // 所有单据分录的人员id
        // This is the deduplicated set of person ids that is sent to all three invalid-bill
        // queries in one call each.
        Set<Long> depEmpIds = dynamicObjects.stream()
                .flatMap(dy -> dy.getDynamicObjectCollection("revisionentry").stream())
                .map(dy -> dy.getLong("depemp_p.id")).collect(Collectors.toSet());
        // checkOnBoardOtherBills looks up each of these three maps with the row's person id and
        // item id joined as text, and takes the listed bill numbers as unfinished bills.
        Map<String, List<String>> invalidAdjApprBillMap = DecAdjRecordRevisionHelper.getInvalidAdjApprBillMapByDepEmpId(depEmpIds);

        Map<String, List<String>> invalidAdjRecordMap = DecAdjRecordRevisionHelper.getInvalidAdjRecordMapByDepEmpId(depEmpIds);

        Map<String, List<String>> invalidCandSetSalApplMap = DecAdjRecordRevisionHelper.getInvalidCandSetSalApplMapByDepEmpId(depEmpIds);
        // Rank-usage flags are computed once from the rows of all entities, and
        // validateGradeAndRank later reads them for each row through
        // DecAdjRecordRevisionHelper.checkItemUseRank.
        Map<Long, Map<Long, Boolean>> itemUseRankFlag = DecAdjRecordRevisionHelper
                .getItemUseRankFlag(dynamicObjects.stream().flatMap(dy -> dy.getDynamicObjectCollection("revisionentry").stream())
                        .collect(Collectors.toList()));
        // Last check: like the previous loop it only adds messages and has no early exit.
        for (ExtendedDataEntity dataEntity : dataEntities) {
            this.checkOnBoardOtherBills(invalidAdjApprBillMap, invalidAdjRecordMap, invalidCandSetSalApplMap, dataEntity);
            this.validateGradeAndRank(dataEntity, itemUseRankFlag);
        }
    }

    /**
     * 校验定薪调薪档案生失效时间内对应的版本在是否存在
     *
     * @param dataEntities            数据包
     * @param salaryAdjFileVersionSet 匹配到的档案版本id集合
     * @return 是否校验失败
     */
    private boolean checkMatchAdjfileVersion(ExtendedDataEntity[] dataEntities, Set<Long> salaryAdjFileVersionSet) {
        // The first pass builds one match request for each row that has an effective date, and the
        // service is then called once with all of them.
        List<AdjFileMatchParam> matchFileParams = new ArrayList<>(10);

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObjectCollection entryDys = dataEntity.getDataEntity().getDynamicObjectCollection("revisionentry");
            if (CollectionUtils.isEmpty(entryDys)) {
                continue;
            }
            for (DynamicObject entry : entryDys) {
                Date entBsed = entry.getDate("bsed_r");
                // A row without an effective date gets no request, and the second pass skips it
                // the same way.
                if(entBsed == null){
                    continue;
                }
                Long adjFileId = entry.getLong("salaryadjfile_r.boid");
                Long stdItemId = entry.getLong("standarditem_r.id");
                // An open end date is replaced by SWCDateTimeUtils.getMaxBsled, so both the
                // request and the key always carry two bounds.
                Date entBsled = entry.getDate("bsled_r") == null ? SWCDateTimeUtils.getMaxBsled() : entry.getDate("bsled_r");
                AdjFileMatchParam fileMatchParam = new AdjFileMatchParam();
                fileMatchParam.setAdjFileBoId(adjFileId);
                fileMatchParam.setBsed(entBsed);
                fileMatchParam.setBsled(entBsled);

                // 档案boId、薪酬项目id、生效日期、失效日期组合唯一标识
                String unionId = DecAdjApprCreateGridHelper.combineStrings(String.valueOf(adjFileId), String.valueOf(stdItemId),
                        SWCDateTimeUtils.format(entBsed, "yyyy-MM-dd"), SWCDateTimeUtils.format(entBsled, "yyyy-MM-dd"));
                // The key is built by combineStrings from the file boid, the item id and both
                // dates as yyyy-MM-dd, so rows with the same file, item and period share one
                // result; the second pass must build the key the same way to find that result.
                fileMatchParam.setUnionId(unionId);
                matchFileParams.add(fileMatchParam);
            }
        }

        // 批量获取档案版本数据 K:组合唯一标识
        Map<String, AdjfileMatchResult> adjfileMatchResultMap = adjFileApplicationService.batchMatchEffectiveAdjfileVersion(matchFileParams);

        // The second pass walks the same rows in the same order and builds the key again, because
        // the service result is keyed only by that key.
        boolean isFail = false;
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObjectCollection entryDys = dataEntity.getDataEntity().getDynamicObjectCollection("revisionentry");
            if (CollectionUtils.isEmpty(entryDys)) {
                continue;
            }
            for (DynamicObject entry : entryDys) {
                Date entBsed = entry.getDate("bsed_r");
                if(entBsed == null){
                    continue;
                }
                Long adjFileId = entry.getLong("salaryadjfile_r.boid");
                Long stdItemId = entry.getLong("standarditem_r.id");
                Date entBsled = entry.getDate("bsled_r") == null ? SWCDateTimeUtils.getMaxBsled() : entry.getDate("bsled_r");
                // 档案boId、薪酬项目id、生效日期、失效日期组合唯一标识
                String unionId = DecAdjApprCreateGridHelper.combineStrings(String.valueOf(adjFileId), String.valueOf(stdItemId),
                        SWCDateTimeUtils.format(entBsed, "yyyy-MM-dd"), SWCDateTimeUtils.format(entBsled, "yyyy-MM-dd"));
                logger.info("RevisionSaveValidator checkMatchAdjfileVersion unionId is {}", unionId);
                AdjfileMatchResult adjfileMatchResult = adjfileMatchResultMap.get(unionId);
                // 没有匹配结果时跳过
                if (null == adjfileMatchResult) {
                    // A row with no result in the map is not reported here; its salaryadjfilevid_r
                    // is left as it was and no version id is added to the set.
                    continue;
                }
                DynamicObject adjfileVersion = adjfileMatchResult.getAdjfileVersion();
                // A result without a version counts as a failure: the default message is used, or
                // the range message when the error enum is COVER_UNABLE_FILE. The loop then
                // continues, so every failing row of every entity is reported.
                if (null == adjfileVersion) {
                    logger.info("RevisionSaveValidator checkMatchAdjfileVersion AdjfileNotFoundError is {}",
                            adjfileMatchResult.getAdjfileNotFoundErrorEnum().getLocaleName().loadKDString());
                    String errorMsg = ResManager.loadKDString("定调薪项目（{0}）：当前所选生效日期下，定调薪档案已失效，不可进行定调薪，请调整。","RevisionSaveValidator_24",
                            "swc-hcdm-opplugin", entry.getString("standarditem_r.name"));
                    if (adjfileMatchResult.getAdjfileNotFoundErrorEnum() == AdjfileNotFoundErrorEnum.COVER_UNABLE_FILE) {
                        errorMsg = ResManager.loadKDString("定调薪项目（{0}）：当前生效日期范围内，存在定调薪档案失效不可用，不可进行定调薪，请调整。","RevisionSaveValidator_25",
                                "swc-hcdm-opplugin", entry.getString("standarditem_r.name"));
                    }
                    this.addFatalErrorMessage(dataEntity, errorMsg);
                    isFail = true;
                    continue;
                }
                // 返回的定调薪档案版本
                salaryAdjFileVersionSet.add(adjfileVersion.getLong("id"));

                // 设置定调薪档案版本到单据体
                entry.set("salaryadjfilevid_r", adjfileVersion);
                logger.info("RevisionSaveValidator checkMatchAdjfileVersion adjfileVersionId is {}", adjfileVersion.getLong("id"));
            }
        }

        // Returns true if any row failed; rows that did match have still had their version set and
        // their id added.
        return isFail;
    }

    /**
     * 校验定薪调薪档案版本关联的任职经历数据是否有效
     *
     * @param checkResult 定调薪档案版本对应key-Booleanvalue，true-正常 false-异常
     * @param dataEntity  数据包
     * @param errorMsg    错误消息
     * @return 是否校验通过
     */
    private boolean validateEmpposorgrelAvailable(Map<Long, Boolean> checkResult, ExtendedDataEntity dataEntity, String errorMsg) {
        DynamicObject dynamicObject = dataEntity.getDataEntity();
        DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("revisionentry");

        boolean checkPass = true;
        for (DynamicObject entryDy : entryEntity) {
            long fileId = entryDy.getLong("salaryadjfilevid_r.id");
            String itemName = entryDy.getString("standarditem_r.name");
            // A version id missing from checkResult defaults to false and is reported, so only ids
            // that the service marks true pass; each failing row adds its own message.
            if (!checkResult.getOrDefault(fileId, Boolean.FALSE)) {
                checkPass = false;
                // 定调薪项目（{0}）：档案版本关联任职已废弃，请调整档案基本信息。
                this.addFatalErrorMessage(dataEntity, MessageFormat.format(errorMsg, itemName));
            }
        }
        return checkPass;
    }

    /**
     * Requires a calculation type on every row whose reason attribution is the adjust type; rows
     * of other types may leave calctype_r empty. The row's seq fills the %1$s slot, each such row
     * gets its own message, and nothing here ends the run.
     */
    private void checkCalcType(ExtendedDataEntity dataEntity) {
        DynamicObject dynamicObject = dataEntity.getDataEntity();
        DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("revisionentry");
        for (DynamicObject entryDy : entryEntity) {
            String adjType = entryDy.getString("salaryadjrsn_r.attributiontype");
            String calcType = entryDy.getString("calctype_r");
            int seq = entryDy.getInt("seq");
            if (AdjAttributionType.ADJATTRTYPE.getCode().equals(adjType) && Strings.isNullOrEmpty(calcType)) {
                String errorMsg = String.format(Locale.ROOT,
                        ResManager.loadKDString("请填写第%1$s行：“调薪方式”。","RevisionSaveValidator_17",
                        "swc-hcdm-opplugin"), seq);
                this.addFatalErrorMessage(dataEntity, errorMsg);
            }
        }
    }

    /**
     * Returns true when any row lacks either date or ends before it starts; equal start and end
     * dates pass, because only a negative compareTo fails. Every row is checked, so all bad rows
     * are reported at once.
     */
    private boolean validateBsledAndBsed(ExtendedDataEntity dataEntity, DynamicObjectCollection entryDys) {
        boolean fail = false;
        for (DynamicObject entryDy : entryDys) {
            Date mBsed = entryDy.getDate("bsed_r");
            Date mBsled = entryDy.getDate("bsled_r");
            if (Objects.isNull(mBsed) || Objects.isNull(mBsled)
                    || mBsled.compareTo(mBsed) < 0) {
                String msg = ResManager.loadKDString("第{0}行：请填写正确的生失效日期，且生效日期要早于失效日期。","RevisionSaveValidator_01",
                        "swc-hcdm-opplugin", entryDy.getInt("seq"));
                this.addFatalErrorMessage(dataEntity, msg);
                fail = true;
            }
        }
        return fail;
    }

    /**
     * 校验定调薪项目信息的薪绩等
     *
     * @param dataEntity      数据包
     * @param itemUseRankFlag 是否使用薪档
     */
    private void validateGradeAndRank(ExtendedDataEntity dataEntity, Map<Long, Map<Long, Boolean>> itemUseRankFlag) {
        DynamicObject dynamicObject = dataEntity.getDataEntity();
        DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("revisionentry");
        for (DynamicObject entryDy : entryEntity) {
            String adjType = entryDy.getString("salaryadjrsn_r.attributiontype");
            DynamicObject salaryStdDyObj = entryDy.getDynamicObject("salarystd_r");
            DynamicObject stdItemDyObj = entryDy.getDynamicObject("standarditem_r");
            String salaryToGradeAndRankRel = entryDy.getString("salargrel_r");
            String itemName = entryDy.getString("standarditem_r.name");
            String stdTableErrorMsg = ResManager.loadKDString("{0}未匹配到符合条件的薪酬标准表，请核实后再添加。","RevisionSaveValidator_13",
                    "swc-hcdm-opplugin", itemName);
            // 所选薪酬项目绑定了薪酬标准表，未有薪绩等关联关系
            if (stdItemDyObj != null && salaryStdDyObj != null && StringUtils.isEmpty(salaryToGradeAndRankRel)) {
                // The continue skips the grade checks for this row, so such a row reports only the
                // standard-table message.
                this.addFatalErrorMessage(dataEntity, stdTableErrorMsg);
                continue;
            }
            // A row without a salary standard has no grade or rank to check.
            if (Objects.isNull(salaryStdDyObj)) {
                continue;
            }
            int seq = entryDy.getInt("seq");
            // 是否已匹配薪绩等
            String isMatchGradeRank = entryDy.getString("ismatchgraderank");
            // 已匹配
            if (SWCStringUtils.equals("1", isMatchGradeRank)) {
                // Only rows whose ismatchgraderank is "1" get here; any other value skips the
                // grade and rank requirements.
                DynamicObject gradeDyObj = entryDy.getDynamicObject("grade_r");
                DynamicObject rankDyObj = entryDy.getDynamicObject("rank_r");
                String calcType = entryDy.getString("calctype_r");
                // isUseRank comes from the flags that validate fetched for all rows at once.
                boolean isUseRank = DecAdjRecordRevisionHelper.checkItemUseRank(entryDy, itemUseRankFlag);
                String gradeErrorMsg = String.format(Locale.ROOT,
                        ResManager.loadKDString("请填写第%1$s行：“薪等”。","RevisionSaveValidator_14",
                        "swc-hcdm-opplugin"), seq);
                String rankErrorMsg = String.format(Locale.ROOT,
                        ResManager.loadKDString("请填写第%1$s行：“薪档”。","RevisionSaveValidator_15",
                        "swc-hcdm-opplugin"), seq);
                // 定薪，调薪（调薪方式必须为调整薪绩等），以上两者均需要填写薪绩等
                if (AdjAttributionType.DECATTRTYPE.getCode().equals(adjType) ||
                        (AdjAttributionType.ADJATTRTYPE.getCode().equals(adjType)
                                && CalcType.GRADE_RANK.getCode().equals(calcType))) {
                    // Worked case: an adjust-type row with calctype GRADE_RANK, no grade and no
                    // rank, whose item uses ranks, gets both messages; the same row with a
                    // different calc type gets neither. A decide-type row always needs a grade.
                    if (gradeDyObj == null) {
                        this.addFatalErrorMessage(dataEntity, gradeErrorMsg);
                    }
                    // 该标准项目设有薪档时，要求录入“薪档”
                    if (rankDyObj == null && isUseRank) {
                        this.addFatalErrorMessage(dataEntity, rankErrorMsg);
                    }
                }
            }
        }
    }

    /**
     * Reports a row when one of its influenced history records belongs to a person whose
     * associated admin org is outside the permitted set. An empty permission set reports nothing,
     * and records with relpersonid 0, or whose person has no info in the map, are skipped.
     */
    private void checkAdminOrg(Set<Long> adminOrgSet, Map<Long, DynamicObject> decAdjPersonInfoMap,
                               Map<String, List<DynamicObject>> influencedHisData, ExtendedDataEntity dataEntity) {
        if (CollectionUtils.isEmpty(influencedHisData)) {
            return;
        }
        DynamicObject dynamicObject = dataEntity.getDataEntity();
        DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("revisionentry");
        for (DynamicObject entryDy : entryEntity) {
            long fileBoid = entryDy.getLong("salaryadjfile_r.boid");
            long itemId = entryDy.getLong("standarditem_r.id");
            // The key is the boid's decimal text followed directly by the item id, for example
            // boid 100 and item 7 give "1007"; it has to match the keys of influencedHisData for
            // the lookup to find anything.
            String key = String.valueOf(fileBoid) + itemId;

            // 受影响的历史记录，校验其人员是否属于当前用户有权限的行政组织
            List<DynamicObject> influencedHisDataList = influencedHisData.get(key);
            if (CollectionUtils.isEmpty(influencedHisDataList)) {
                continue;
            }
            logger.info("RevisionSaveValidator influencedHisDataList is not empty");
            for (DynamicObject influencedRecordData : influencedHisDataList) {
                long relPersonId = influencedRecordData.getLong("relpersonid");
                logger.info("RevisionSaveValidator checkAdminOrg relPersonId is {}", relPersonId);
                if (relPersonId == 0 || CollectionUtils.isEmpty(decAdjPersonInfoMap)) {
                    continue;
                }
                DynamicObject decAdjPersonInfo = decAdjPersonInfoMap.get(relPersonId);
                if (Objects.nonNull(decAdjPersonInfo)) {
                    logger.info("RevisionSaveValidator decAdjPersonInfo is not empty");
                    // The record's associated admin org id is tested against the org ids for which
                    // SWCPermissionServiceHelper grants the current user permission.
                    long assoAdminOrgId = decAdjPersonInfo.getLong("assoadminorg.id");
                    logger.info("RevisionSaveValidator assoAdminOrgId is {}", assoAdminOrgId);
                    logger.info("RevisionSaveValidator adminOrgSet is {}", adminOrgSet);
                    if (!CollectionUtils.isEmpty(adminOrgSet) && !adminOrgSet.contains(assoAdminOrgId)) {
                        String msg = ResManager.loadKDString("{0}（{1}）：暂无{2}行政组织的权限，不允许{3}。","RevisionSaveValidator_0",
                                "swc-hcdm-opplugin",
                                entryDy.getString("personname_p"), entryDy.getString("empnumber_p"),
                                decAdjPersonInfo.getString("assoadminorg.name"), getOperateName());
                        this.addFatalErrorMessage(dataEntity, msg);
                        // A row gets at most one message: the first record outside the permitted
                        // orgs ends the scan of that row's records.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Any type other than "addnew", including "revise" and the empty default, gives the revise
     * wording.
     */
    private String getOperateName() {
        String type = this.getOption().getVariableValue("type", "");
        if ("addnew".equals(type)) {
            return ResManager.loadKDString("新增","RevisionSaveValidator_07","swc-hcdm-opplugin");
        } else {
            return ResManager.loadKDString("修正","RevisionSaveValidator_08","swc-hcdm-opplugin");
        }
    }

    /**
     * Reports rows whose person has unfinished candidate salary applications, adjustment approval
     * bills or initialization records for the same item. A row without a reason is reported and
     * then skipped.
     */
    private void checkOnBoardOtherBills(Map<String, List<String>> invalidAdjApprBillMap,
                                        Map<String, List<String>> invalidAdjRecordMap,
                                        Map<String, List<String>> invalidCandSetSalApplMap,
                                        ExtendedDataEntity dataEntity) {
        DynamicObject dynamicObject = dataEntity.getDataEntity();
        DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("revisionentry");
        for (DynamicObject entryDy : entryEntity) {

            Date mBsed = entryDy.getDate("bsed_r");
            Date mBsled = entryDy.getDate("bsled_r");
            // 定调薪类型
            DynamicObject salaryAdjRsn = entryDy.getDynamicObject("salaryadjrsn_r");
            if (SWCObjectUtils.isEmpty(salaryAdjRsn)) {
                String msg = ResManager.loadKDString("请按要求填写“定调薪类型”。","RevisionSaveValidator_06",
                        "swc-hcdm-opplugin");
                this.addFatalErrorMessage(dataEntity, msg);
                continue;
            }
            // 本次记录和当前记录为同一条记录，不需要校验
            DynamicObject thisRecord = entryDy.getDynamicObject("thisrecord");
            // A row whose linked record has the same start and end dates is taken to be that
            // record and is skipped; the row's own dates are non-null here because validate has
            // already stopped on rows missing them.
            if (thisRecord != null && thisRecord.getDate("bsed").compareTo(mBsed) == 0
                    && thisRecord.getDate("bsled").compareTo(mBsled) == 0) {
                continue;
            }

            long depEmpId = entryDy.getLong("depemp_p.id");
            long itemId = entryDy.getLong("standarditem_r.id");
            // The same text key as the three prefetched maps: the person id followed directly by
            // the item id.
            String key = String.valueOf(depEmpId) + itemId;
            // 定薪申请单
            List<String> invalidCandSetSalApplList = CollectionUtils.isEmpty(invalidCandSetSalApplMap) ? Lists.newArrayList() : invalidCandSetSalApplMap.get(key);
            // 调薪申请单
            List<String> invalidAdjApprBillList = CollectionUtils.isEmpty(invalidAdjApprBillMap) ? Lists.newArrayList() : invalidAdjApprBillMap.get(key);
            // 初始化
            List<String> invalidAdjRecordList = CollectionUtils.isEmpty(invalidAdjRecordMap) ? Lists.newArrayList() : invalidAdjRecordMap.get(key);
            String candApprErrorMsg;
            if (!CollectionUtils.isEmpty(invalidCandSetSalApplList)) {
                candApprErrorMsg = ResManager.loadKDString("候选人定薪申请单（单据编号：{0}）","RevisionSaveValidator_02",
                        "swc-hcdm-opplugin", String.join(MultiLangHelper.getMultiLangCommaDelimiter(),
                        invalidCandSetSalApplList));
            } else {
                candApprErrorMsg = "";
            }
            String adjApprErrorMsg;
            if (!CollectionUtils.isEmpty(invalidAdjApprBillList)) {
                adjApprErrorMsg = ResManager.loadKDString("员工定调薪申请单（单据编号：{0}）","RevisionSaveValidator_03",
                        "swc-hcdm-opplugin", String.join(MultiLangHelper.getMultiLangCommaDelimiter(), invalidAdjApprBillList));
            } else {
                adjApprErrorMsg = "";
            }
            String adjRecordErrorMsg;
            if (!CollectionUtils.isEmpty(invalidAdjRecordList)) {
                // Initialization adds only a fixed label, without bill numbers.
                adjRecordErrorMsg = ResManager.loadKDString("初始化","RevisionSaveValidator_04",
                        "swc-hcdm-opplugin");
            } else {
                adjRecordErrorMsg = "";
            }

            // The parts are collected in a fixed order (candidate, adjustment bill,
            // initialization) and joined with "/"; for example, candidate bills CB1 and CB2 plus
            // an initialization record give the candidate text listing both numbers, then "/",
            // then the initialization label.
            List<String> allBillErrorMsgList = Lists.newArrayList();
            if (!Strings.isNullOrEmpty(candApprErrorMsg)) {
                allBillErrorMsgList.add(candApprErrorMsg);
            }
            if (!Strings.isNullOrEmpty(adjApprErrorMsg)) {
                allBillErrorMsgList.add(adjApprErrorMsg);
            }
            if (!Strings.isNullOrEmpty(adjRecordErrorMsg)) {
                allBillErrorMsgList.add(adjRecordErrorMsg);
            }


            // One message per row covers all three sources and takes its operation wording from
            // getOperateName.
            if (!allBillErrorMsgList.isEmpty()) {
                String msg = ResManager.loadKDString("{0}（{1}）：存在正在进行中的{2}，无法进行定调薪数据{3}。","RevisionSaveValidator_05",
                        "swc-hcdm-opplugin",
                        entryDy.getString("personname_p"), entryDy.getString("empnumber_p"),
                        String.join("/", allBillErrorMsgList), getOperateName());
                this.addFatalErrorMessage(dataEntity, msg);
            }
        }
    }

    /**
     * Returns true if a row's salary structure is not configured in its pay scheme, or if its item
     * is not listed for that structure in the scheme's entries. An entity without rows passes, and
     * rows whose scheme version was not found are skipped.
     */
    private boolean validateStandardItemAndStdScm(ExtendedDataEntity dataEntity,
                                                  Map<Long, DynamicObject> stdScmMap) {
        boolean validateDateFlag = false;
        DynamicObjectCollection entryDys = dataEntity.getDataEntity().getDynamicObjectCollection("revisionentry");
        if (CollectionUtils.isEmpty(entryDys)) {
            return validateDateFlag;
        }
        for (DynamicObject entryDy : entryDys) {
            Long stdScmVid = entryDy.getLong("stdscm_p.id");
            Long stdItemId = entryDy.getLong("standarditem_r.id");
            long salaryStructureId = entryDy.getLong("salaystructure_p.id");
            DynamicObject stdScmDy = stdScmMap.get(stdScmVid);
            if (Objects.isNull(stdScmDy)) {
                continue;
            }
            // 只能选择薪酬体系下已配置的薪酬结构
            DynamicObjectCollection salaryStructureDys = stdScmDy.getDynamicObjectCollection("salaystructure");
            // The structure check runs only when the scheme lists structures; when none are
            // listed, the item check still filters the scheme entries by the row's structure id.
            if (!CollectionUtils.isEmpty(salaryStructureDys)) {
                Set<Long> salaryStructureDyIds = salaryStructureDys.stream().map(dy -> dy.getLong("fbasedataid_id")).collect(Collectors.toSet());
                if (!salaryStructureDyIds.contains(salaryStructureId)) {
                    String msg = ResManager.loadKDString("第{0}行：{1}薪酬体系中未包含{2}，" +
                                    "导致无法匹配相关信息，请先在薪酬体系中设置。","RevisionSaveValidator_21",
                            "swc-hcdm-opplugin", entryDy.getInt("seq"), stdScmDy.getString("name"),
                            entryDy.getString("salaystructure_p.name"));
                    this.addFatalErrorMessage(dataEntity, msg);
                    validateDateFlag = true;
                    // A row that fails the structure check is not also checked for its item, so it
                    // gets one message.
                    continue;
                }
            }
            DynamicObjectCollection entryEntity = stdScmDy.getDynamicObjectCollection("entryentity");
            // Only scheme entries for this row's structure count, so an item configured under a
            // different structure of the same scheme still fails.
            Set<Long> standardItemIdSet = entryEntity.stream()
                    .filter(entry -> entry.getLong("salstructurent.id") == salaryStructureId)
                    .map(dy -> dy.getLong("standarditem.id"))
                    .collect(Collectors.toSet());
            if (!standardItemIdSet.contains(stdItemId)) {
                String msg = ResManager.loadKDString("第{0}行：{1}薪酬体系中未包含{2}，" +
                                "导致无法匹配相关信息，请先在薪酬结构和薪酬体系中设置。","RevisionSaveValidator_19",
                        "swc-hcdm-opplugin",
                        entryDy.getInt("seq"), stdScmDy.getString("name"),
                        entryDy.getString("standarditem_r.name"));
                this.addFatalErrorMessage(dataEntity, msg);
                validateDateFlag = true;
            }
        }
        return validateDateFlag;
    }

    /**
     * 以单据为粒度校验定调薪原因
     *
     * @param dataEntity 数据包
     * @return 是否校验失败
     */
    private boolean validateSalaryAdjRsnType(ExtendedDataEntity dataEntity) {
        boolean validateDateFlag = false;
        DynamicObjectCollection entryDys = dataEntity.getDataEntity().getDynamicObjectCollection("revisionentry");
        if (CollectionUtils.isEmpty(entryDys)) {
            return validateDateFlag;
        }
        // 为定薪的调薪原因行索引
        List<String> decTypeRowIndexList = Lists.newArrayListWithExpectedSize(entryDys.size());
        // 为调薪的调薪原因行索引
        List<String> adjTypeRowIndexList = Lists.newArrayListWithExpectedSize(entryDys.size());
        // Rows whose reason has neither attribution code are ignored.
        for (DynamicObject entryDy : entryDys) {
            String salaryAdjRsnType = entryDy.getString("salaryadjrsn_r.attributiontype");
            if (AdjAttributionType.DECATTRTYPE.getCode().equals(salaryAdjRsnType)) {
                decTypeRowIndexList.add(String.valueOf(entryDy.getInt("seq")));
            } else if (AdjAttributionType.ADJATTRTYPE.getCode().equals(salaryAdjRsnType)) {
                adjTypeRowIndexList.add(String.valueOf(entryDy.getInt("seq")));
            }
        }
        // Worked case: rows 1 and 3 of decide type and row 2 of adjust type give the lists [1, 3]
        // and [2], so one message names both groups; if all rows are decide type, the adjust list
        // is empty and the entity passes.
        if (CollectionUtils.isEmpty(decTypeRowIndexList) || CollectionUtils.isEmpty(adjTypeRowIndexList)) {
            // 只有同时有定薪和调薪原因行时才报错
            return validateDateFlag;
        }
        // The row numbers of each group are joined with the multi-language slight delimiter.
        String msg = ResManager.loadKDString("同一次新增需使用相同的定调薪类型（第{0}行为定薪，第{1}行为调薪）。","RevisionSaveValidator_18",
                "swc-hcdm-opplugin",
                String.join(MultiLangHelper.getMultiLangSlightDelimiter(), decTypeRowIndexList),
                String.join(MultiLangHelper.getMultiLangSlightDelimiter(), adjTypeRowIndexList));
        this.addFatalErrorMessage(dataEntity, msg);
        validateDateFlag = true;
        return validateDateFlag;
    }

    /**
     * 校验生效日期必须大于(审核后的)上一次定调薪各薪酬项目的生效日期
     *
     * @param dataEntity 数据包
     * @return 是否校验失败
     */
    private boolean validateEffectiveDate(ExtendedDataEntity dataEntity) {
        // 分录
        boolean validateDateFlag = false;
        DynamicObjectCollection entryDys = dataEntity.getDataEntity().getDynamicObjectCollection("revisionentry");
        if (CollectionUtils.isEmpty(entryDys)) {
            // 没有分录，直接退出，不再校验
            return validateDateFlag;
        }
        // 此时entryDys不会为空
        String salaryAdjRsnType = entryDys.get(0).getString("salaryadjrsn_r.attributiontype");
        // The first row's reason type decides which history query runs for all rows. The file ids
        // here are the file's id, not the boid used by the other checks.
        Set<Long> dbAdjFileIdSet = entryDys.stream().map((item) -> item.getDynamicObject("salaryadjfile_r").getLong("id"))
                .collect(Collectors.toSet());
        Map<Long, Date> maxBsedOfFile = null;
        Map<Long, Map<Long, Date>> maxBsedOfFileForAdjBill = null;
        // The decide type compares against the latest earlier effective date per file, and the
        // adjust type against the latest per file and item; any other type leaves both maps null,
        // so no row is checked.
        if (AdjAttributionType.DECATTRTYPE.getCode().equals(salaryAdjRsnType)) {
            maxBsedOfFile = this.adjFileApplicationService.getMaxBsedOfRecordForDecType(dbAdjFileIdSet);
        } else if (AdjAttributionType.ADJATTRTYPE.getCode().equals(salaryAdjRsnType)) {
            Map<Long, Set<Long>> fileItemIdMap = getFileItemMapFromEntry(entryDys);
            // <定调薪档案id，Map<标准薪酬项目，生效日期>>
            maxBsedOfFileForAdjBill = this.adjFileApplicationService.getMaxBsedOfRecordForAdjType(fileItemIdMap);
        }
        for (DynamicObject entry : entryDys) {
            // 生效日期
            Date entBsed = entry.getDate("bsed_r");
            if(entBsed == null){
                continue;
            }
            // 档案id
            Long adjFileId = entry.getLong("salaryadjfile_r.id");
            // 薪酬项目id
            Long stdItemId = entry.getLong("standarditem_r.id");
            // 工号
            String number = entry.getString("empnumber_p");

            Date maxBsed = null;
            // Each map is read only together with its own type, so one query's result is never
            // applied to rows of the other type.
            if ((maxBsedOfFile != null) && AdjAttributionType.DECATTRTYPE.getCode().equals(salaryAdjRsnType)) {
                maxBsed = maxBsedOfFile.get(adjFileId);
            }
            if ((maxBsedOfFileForAdjBill != null) && AdjAttributionType.ADJATTRTYPE.getCode().equals(salaryAdjRsnType)) {
                Map<Long, Date> adjFileToItemMaxDateEntityMap = maxBsedOfFileForAdjBill.get(adjFileId);
                if (adjFileToItemMaxDateEntityMap != null) {
                    maxBsed = adjFileToItemMaxDateEntityMap.get(stdItemId);
                }
            }
            // 上一次记录为空，那么不会进行校验，跳过该行
            if (maxBsed == null) {
                // A row passes when no earlier record exists, or when its file or item is missing
                // from the maps.
                continue;
            }
            // [生效日期] 必须大于(审核后的)上一次 [定调薪] 各 [薪酬项目] 的 [生效日期]
            Integer seq = entry.getInt("seq");
            logger.info("entry row seq={}, salaryAdjRsnType={}, adjFileId={}, stdItemId={}, entBsed={}, maxBsed={}", seq, salaryAdjRsnType, adjFileId, stdItemId,
                    entBsed, maxBsed);
            StringBuilder errorMsg = new StringBuilder();
            // Equal dates fail too, because a compareTo of 0 counts: a row dated the same day as
            // the previous record is rejected, and only a strictly later date passes.
            if (entBsed.compareTo(maxBsed) <= 0) {
                String formatEntBsed = SWCDateTimeUtils.format(entBsed, "yyyy-MM-dd");
                String formatMaxBsed = SWCDateTimeUtils.format(maxBsed, "yyyy-MM-dd");
                // MessageFormat fills in the employee number and both dates, each formatted as
                // yyyy-MM-dd.
                errorMsg.append(MessageFormat.format(ResManager.loadKDString("工号（{0}）：定调薪生效日期（{1}）必须大于上一次定调薪生效日期（{2}）。","RevisionSaveValidator_11",
                        "swc-hcdm-opplugin"), number, formatEntBsed, formatMaxBsed));
                this.addFatalErrorMessage(dataEntity, errorMsg.toString());
                validateDateFlag = true;
            }
        }
        return validateDateFlag;
    }

    /**
     * Groups item ids by file id for the adjust-type query. File ids of 0 or less are left out, a
     * file whose rows carry no positive item id still gets an entry with an empty set, and
     * duplicates collapse because the values are sets.
     */
    private static Map<Long, Set<Long>> getFileItemMapFromEntry(DynamicObjectCollection entryDys) {
        Map<Long, Set<Long>> fileToItemMap = new HashMap<>(16);
        for (DynamicObject entryDy : entryDys) {
            long fileId = entryDy.getLong("salaryadjfile_r.id");
            long itemId = entryDy.getLong("standarditem_r.id");
            if (fileId > 0) {
                final Set<Long> itemIdList = fileToItemMap.computeIfAbsent(fileId, value -> Sets.newHashSet());
                if (itemId > 0) {
                    itemIdList.add(itemId);
                }
            }
        }
        return fileToItemMap;
    }

    /**
     * 校验定薪调薪档案是否已审核或已失效
     *
     * @param adjFileMap      <档案boid，档案对象>的映射
     * @param dataEntity      验证对象数据包
     * @param errorMsg        错误提示
     * @return 是否校验失败
     */
    private boolean validateAdjFileStatus(Map<Long, DynamicObject> adjFileMap, ExtendedDataEntity dataEntity, String errorMsg) {
        boolean fail = false;
        DynamicObject dynamicObject = dataEntity.getDataEntity();
        DynamicObjectCollection entryDys = dynamicObject.getDynamicObjectCollection("revisionentry");
        for (DynamicObject entryDy : entryDys) {
            long adjFileBoid = entryDy.getLong("salaryadjfile_r.boid");
            DynamicObject adjFileDy = adjFileMap.get(adjFileBoid);
            // Only status "C" or "D" passes, and a file missing from adjFileMap is not reported.
            // The first failing row adds one message and ends the scan, so an entity gets at most
            // one status message.
            if (Objects.nonNull(adjFileDy)
                    && !"C".equals(adjFileDy.getString("status")) &&
                    !"D".equals(adjFileDy.getString("status"))) {
                // 定调薪档案必须是已审核或已失效的
                this.addFatalErrorMessage(dataEntity, errorMsg);
                fail = true;
                break;
            }
        }
        return fail;
    }

}
