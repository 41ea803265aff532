/*
 * Handles candidate salary-setting applications stored in hcdm_candsetsalappl: loading them,
 * confirming candidate onboarding against them, building submit prompts, and linking candidate
 * entries to existing salary adjustment files. confirmEntryToAppl sets matching entries to
 * synchstatus "30" and records their depemp. It saves the changed applications and returns the ids
 * of those that isSyncFile accepts. matchAndSetExistFile keys each entry by depemp, org, country
 * and standard ids, then fetches files grouped by that key through AdjFileInfoServiceHelper. It
 * narrows them with matchFile to files whose bsed–bsled range covers the entry's effective date.
 * It then either records a message or writes the matched file onto the entry.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hcdm.business.candidatesetsalaryappl.refresh.CandSetSalApplyRefreshHelper;
import kd.swc.hcdm.business.salaryadjfile.AdjFileInfoServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

import org.apache.commons.lang3.StringUtils;

public class CandidateSetSalApplyService {

    private static final Log LOGGER = LogFactory.getLog(CandidateSetSalApplyService.class);

    /**
     * 根据id获取申请单数据
     */
    public static DynamicObject[] queryApplById(Set<Long> applyIds) {

        // A null or empty id set returns null rather than an empty array, so callers must check
        // for null.
        if (CollectionUtils.isEmpty(applyIds)) {

            return null;

        }

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_candsetsalappl");

        QFilter filter = new QFilter("id", "in", applyIds);
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{filter});

    }

    public static QFilter getSyncFileFilter(){
        // Selects applications ready for file sync: billstatus C, a candidate entry at synchstatus
        // 30, and syncfilestatus on that entry not equal to "1". This matches isSyncFile plus the
        // extra syncfilestatus condition.
        QFilter filter = new QFilter("billstatus", "=", "C");
        filter.and("candsetsalperson.synchstatus","=","30");
        filter.and("candsetsalperson.syncfilestatus","!=","1");
        return filter;
    }

    /**
     * 申请单是否需要同步档案 true为需要同步
     */
    public static boolean isSyncFile(DynamicObject applyDyn,DynamicObject personDyn){
        // billNo holds the value of billstatus, not a bill number.
        String billNo = applyDyn.getString("billstatus");
        String synchStatus = personDyn.getString("synchstatus");
        // 候选人入职才需要同步
        if (StringUtils.equals(synchStatus,"30")
                // 审批通过才需要同步
                && StringUtils.equals(billNo, "C")){
            return true;
        }
        return false;
    }

    /**
     * Loads applications whose candidate entries reference any of the given onboarding bills,
     * excluding billstatus F and E. A null or empty fields string loads full objects; otherwise
     * only the listed fields are queried. An empty id set returns null.
     */
    public static DynamicObject[] queryNotConfirmEntryAppl(String fields,Set<Long> onbrdBillIds) {


        if (CollectionUtils.isEmpty(onbrdBillIds)) {

            return null;

        }

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_candsetsalappl");

        QFilter filter = new QFilter("candsetsalperson.onbrdinfo", "in", onbrdBillIds);
        Set<String> billStatusSet = Sets.newHashSet("F","E");
        QFilter defaultFilter = new QFilter("billstatus","not in",billStatusSet);

        if (StringUtils.isEmpty(fields)){
            return serviceHelper.loadDynamicObjectArray(new QFilter[]{filter,defaultFilter});
        }

        return serviceHelper.query(fields, new QFilter[]{filter,defaultFilter});

    }

    /**
     * 候选人入职确认
     * @param appls
     * @param onbrdBillAndDepIdMap 入职单id、组织人员id 的map
     * @return 需要同步档案的申请单id
     */
    public static Set<Long> confirmEntryToAppl(DynamicObject[] appls, Map<Long,Long> onbrdBillAndDepIdMap) {

        if (appls == null || appls.length == 0) {

            return null;

        }

        Set<DynamicObject> applyDynSet = Sets.newHashSetWithExpectedSize(appls.length);

        Set<Long> syncFileApplyIds = Sets.newHashSetWithExpectedSize(appls.length);

        for (DynamicObject apply : appls) {

            long applyId = apply.getLong("id");
            DynamicObjectCollection personDyns = apply.getDynamicObjectCollection("candsetsalperson");

            for (DynamicObject personDyn : personDyns) {

                long onbrdInfoId = personDyn.getLong("onbrdinfo");

                String synchStatus = personDyn.getString("synchstatus");

                Long oldDepEmpId = personDyn.getLong("depemp.id");

                // An entry is updated only when its onbrdinfo is a key in the map and it is either
                // not yet at synchstatus 30 or has no depemp (id 0). An entry already at 30 with a
                // depemp is left untouched, so repeating the confirmation does not rewrite it.
                if (onbrdBillAndDepIdMap.containsKey(onbrdInfoId)
                        && (!StringUtils.equals(synchStatus, "30") || oldDepEmpId == 0)) {

                    Long depEmpId = onbrdBillAndDepIdMap.get(onbrdInfoId);

                    // A missing or zero depemp for a matched onboarding bill throws KDBizException
                    // and aborts the whole call. Nothing has been saved yet, because the update
                    // runs only after both loops.
                    if (depEmpId == null || depEmpId == 0){

                        throw new KDBizException(String.format(Locale.ROOT,
                                ResManager.loadKDString("入职单“%s”对应的组织人不存在。",
                                        "CandidateSetSalApplyService_4","swc-hcdm-business",new Object[0]),onbrdInfoId));

                    }

                    // The status is set before isSyncFile runs so the check sees the new value.
                    // With billstatus C the application id is then collected.
                    personDyn.set("synchstatus", "30");

                    // 挑选审批通过+入职确认的单据，准备同步到档案
                    if (isSyncFile(apply, personDyn)){

                        syncFileApplyIds.add(applyId);

                    }

                    // The same application object added again for another matching entry is stored
                    // only once.
                    applyDynSet.add(apply);

                    personDyn.set("depemp", depEmpId);

                }

            }

        }

        // Only applications with at least one changed entry are written back.
        if (!CollectionUtils.isEmpty(applyDynSet)){

            new HRBaseServiceHelper("hcdm_candsetsalappl").update(applyDynSet.toArray(new DynamicObject[applyDynSet.size()]));

        }

        // Returns an empty set when applications were given but none need syncing. It returns null
        // only when appls is null or empty.
        return syncFileApplyIds;

    }

    /**
     * Returns the prompt for the first entry whose synchstatus is not 30, with that entry's name
     * filled in. It returns null when all entries are at 30, the collection is empty, or the
     * operation key has no prompt.
     */
    public static String isNeedShowEntryConfirm(String operateKey,DynamicObjectCollection personDyns){

        if (personDyns == null || personDyns.size() == 0){

            return null;

        }

        for (DynamicObject personDyn : personDyns){

            String synchStatus = personDyn.getString("synchstatus");

            if (!StringUtil.equals("30",synchStatus)){

                String msg = getEntryConfirmMsg(operateKey);

                return msg == null ? null : String.format(Locale.ROOT,msg,personDyn.getString("name"));

            }

        }

        return null;

    }

    public static String getEntryConfirmMsg(String operateKey){

        String msg = null;

        // A switch on a String throws NullPointerException when operateKey is null. Keys other
        // than submit and submiteffect leave msg null.
        switch (operateKey){

            case "submit":
                msg = ResManager.loadKDString("候选人“%s”还未确认入职是否提交候选人定薪申请单，确认继续？",
                        "CandidateSetSalApplyService_0","swc-hcdm-business",new Object[0]);
                break;

            case "submiteffect":
                msg = ResManager.loadKDString("候选人“%s”还未确认入职是否提交并生效候选人定薪申请单，确认继续？",
                        "CandidateSetSalApplyService_1","swc-hcdm-business",new Object[0]);
                break;

            default:
                break;

        }

        return msg;

    }

    /**
     * Counts hcdm_singlecandsetsalappl records among the given ids that have a candidate entry not
     * at synchstatus 30. The count feeds the batch form of the prompt.
     */
    public static int queryNotEntryNumByIds(Set<Long> applyIds){

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_singlecandsetsalappl");

        QFilter filter = new QFilter("id", "in", applyIds);

        filter.and("candsetsalperson.synchstatus","!=","30");

        return serviceHelper.count("hcdm_singlecandsetsalappl", new QFilter[]{filter});

    }

    /**
     * Batch form of the prompt with the count filled in, so a count of 3 yields "存在3条记录…". Other
     * operation keys return null.
     */
    public static String getEntryConfirmMsg(String operateKey,int count){

        String msg = null;

        switch (operateKey){

            case "submit":
                msg = String.format(Locale.ROOT,
                        ResManager.loadKDString("存在%s条记录对应的候选人还未确认入职，是否提交候选人定薪申请单，确认继续？",
                                "CandidateSetSalApplyService_2","swc-hcdm-business",new Object[0]),count);
                break;

            case "submiteffect":
                msg = String.format(Locale.ROOT,
                        ResManager.loadKDString("存在%s条记录对应的候选人还未确认入职，是否提交并生效候选人定薪申请单，确认继续？",
                                "CandidateSetSalApplyService_3","swc-hcdm-business",new Object[0]),count);
                break;

            default:
                break;

        }

        return msg;

    }

    /**
     * 匹配并设置已存在的定调薪档案
     *
     * @param apply
     * @param onlyMatchNoSet 是否仅匹配而不设置档案
     */
    public static String matchAndSetExistFile(DynamicObject apply, boolean onlyMatchNoSet) {

        if (apply == null) {

            return null;

        }

        DynamicObjectCollection personDyns = apply.getDynamicObjectCollection("candsetsalperson");

        if (CollectionUtils.isEmpty(personDyns)) {

            return null;

        }

        // Delegates to the list version and returns only the message for the first candidate
        // entry, or null when none was recorded for it.
        Map<DynamicObject, String> personDynMsgMap = matchAndSetExistFile(Lists.newArrayList(apply), onlyMatchNoSet);

        if (CollectionUtils.isEmpty(personDynMsgMap)) {

            return null;

        }

        return personDynMsgMap.get(personDyns.get(0));

    }

    /**
     * 匹配并设置已存在的定调薪档案
     *
     * @param applyDyns
     * @param onlyMatchNoSet 是否仅匹配而不设置档案
     */
    public static Map<DynamicObject, String> matchAndSetExistFile(List<DynamicObject> applyDyns, boolean onlyMatchNoSet) {

        if (CollectionUtils.isEmpty(applyDyns)) {

            return new HashMap<>(0);

        }

        //key:档案关键字、value:候选人分录
        Map<String, DynamicObject> keyPersonDynMap = Maps.newHashMapWithExpectedSize(applyDyns.size());

        // Fills keyPersonDynMap as a side effect. When two entries share one key, the later entry
        // replaces the earlier, so only the last one is matched or changed.
        Map<String, List<DynamicObject>> adjFileInfoGroupByKeyword = clearFileAndQueryFilesByKey(applyDyns, keyPersonDynMap);

        if (CollectionUtils.isEmpty(adjFileInfoGroupByKeyword)) {

            adjFileInfoGroupByKeyword = new HashMap<>(0);

        }

        Map<DynamicObject, String> candidateMsgMap = Maps.newHashMapWithExpectedSize(applyDyns.size());

        for (Map.Entry<String, DynamicObject> entry : keyPersonDynMap.entrySet()) {

            String key = entry.getKey();

            DynamicObject personDyn = entry.getValue();

            List<DynamicObject> files = adjFileInfoGroupByKeyword.get(key);

            if (personDyn == null) {

                continue;

            }

            // When no file exists under this key, the entry's file link is cleared, even when
            // onlyMatchNoSet is true.
            if (CollectionUtils.isEmpty(files)) {

                personDyn.set("salaryadjfile", null);
                continue;

            }

            // 日期:生效日期
            Date setSalaryEffDt = personDyn.getDate("setsalaryeffdt");

            // matchFile removes non-covering files from the list it receives, so the grouped list
            // inside adjFileInfoGroupByKeyword is narrowed in place.
            List<DynamicObject> matchFiles = matchFile(files, setSalaryEffDt);

            // When no file covers the effective date, or the date is null, the entry is left
            // unchanged and gets no message.
            if (matchFiles == null || matchFiles.size() == 0) {

                continue;

            }

            // Two or more covering files make the link ambiguous. A message with the date
            // formatted as yyyy-MM-dd is recorded instead of setting a file.
            if (matchFiles.size() != 1) {

                LOGGER.info("关键字段{0}在生效日期{1}存在相同的档案", key, SWCDateTimeUtils.format(setSalaryEffDt, "yyyy-MM-dd"));

                String errorMsg = MessageFormat.format(ResManager.loadKDString("候选人在生效日期{0}匹配到多份相同业务主键的定调薪档案,无法关联档案，请联系管理员。",
                        "CandidateSetSalApplyService_5","swc-hcdm-business",new Object[0]),
                        SWCDateTimeUtils.format(setSalaryEffDt, "yyyy-MM-dd"));

                candidateMsgMap.put(personDyn, errorMsg);

                continue;

            }

            DynamicObject matchFile = matchFiles.get(0);

            String matchFileNum = matchFile.getString("number");

            String applyFileNum = personDyn.getString("salaryadjfile.number");

            // If the entry is already linked to the matched file number, there is nothing to
            // change and no message is recorded.
            if (StringUtils.equals(matchFileNum, applyFileNum)) {

                continue;

            }

            // In match-only mode the entry is not modified. Instead, a confirmation naming the
            // candidate and the file number is recorded. Otherwise the entry gets a file reference
            // built from the match's boid and number as hcdm_adjfileinfo.
            if (onlyMatchNoSet) {

                // 仅匹配，不设置档案
                String conformMsg = ResManager.loadKDString("{0}已存在定调薪档案({1})，申请单将会与之关联并在审批通过后更新档案，确定继续？",
                        "CandidateSetSalApplyService_6","swc-hcdm-business",new Object[0]);

                conformMsg = MessageFormat.format(conformMsg, personDyn.getString("candidate.name"), matchFileNum);

                candidateMsgMap.put(personDyn, conformMsg);

                continue;

            }

            // 档案已变更
            personDyn.set("salaryadjfile", CandSetSalApplyRefreshHelper.transToDynmicObj(
                    matchFile.getLong("boid"),
                    matchFileNum,
                    "hcdm_adjfileinfo"));

        }

        // The map holds only ambiguity errors and match-only confirmations. Entries that were set,
        // cleared or left unchanged have no entry in it.
        return candidateMsgMap;

    }

    /**
     * 档案生效日期范围过滤
     *
     * @param files
     * @param bsed  生效日期
     */
    public static List<DynamicObject> matchFile(List<DynamicObject> files, Date bsed) {

        // Empty files or a null date return a new empty list. Otherwise the given list is filtered
        // in place, and that same list is returned.
        if (CollectionUtils.isEmpty(files) || bsed == null) {

            return Lists.newArrayListWithExpectedSize(0);

        }

        for (Iterator<DynamicObject> iterator = files.iterator(); iterator.hasNext(); ) {

            DynamicObject file = iterator.next();

            Date adjFileBsed = file.getDate("bsed");

            Date adjFileBsled = file.getDate("bsled");

            // Both ends are inclusive: an effective date equal to a file's bsed or to its bsled
            // keeps that file.
            if (bsed.compareTo(adjFileBsed) >= 0 && bsed.compareTo(adjFileBsled) <= 0) {

                continue;

            }

            iterator.remove();

        }

        return files;

    }

    /**
     * 按档案关键字（组织人、组织、国家/地区、定调薪标准）收集候选人分录，并查询对应的档案
     *
     * @param applyDyns
     * @return 按关键字分组的档案
     */
    private static Map<String, List<DynamicObject>> clearFileAndQueryFilesByKey(List<DynamicObject> applyDyns,
                                                                                Map<String, DynamicObject> keyPersonDynMap) {

        Set<Long> depempIdSet = new HashSet<>(16);

        Set<Long> orgIdSet = new HashSet<>(16);

        Set<Long> countryIdSet = new HashSet<>(16);

        Set<Long> stdScmIdSet = new HashSet<>(16);

        for (DynamicObject applyDyn : applyDyns) {

            DynamicObjectCollection personDyns = applyDyn.getDynamicObjectCollection("candsetsalperson");

            if (personDyns == null) {

                continue;

            }

            // Org and country come from the application header and are shared by all its entries;
            // depemp and the standard id come from each entry.
            long orgId = applyDyn.getLong("org.id");

            long countryId = applyDyn.getLong("country.id");

            for (DynamicObject personDyn : personDyns) {

                long depempId = personDyn.getLong("depemp.id");

                long stdScmId = personDyn.getLong("stdscmvid.boid");

                // An entry missing any of the four ids (value 0) gets no key, so
                // matchAndSetExistFile neither clears nor sets its file.
                if (orgId != 0 && countryId != 0 && depempId != 0 && stdScmId != 0) {

                    depempIdSet.add(depempId);

                    orgIdSet.add(orgId);

                    countryIdSet.add(countryId);

                    stdScmIdSet.add(stdScmId);

                    keyPersonDynMap.put(AdjFileInfoServiceHelper.buildKey(depempId, orgId, countryId, stdScmId), personDyn);

                }

            }

        }

        // Without any complete key no query is made.
        if (CollectionUtils.isEmpty(keyPersonDynMap)) {

            return new HashMap<>(0);

        }

        // The four id sets are passed separately. The caller then reads files only under each
        // entry's own buildKey key, so files grouped under other keys are not used for that entry.
        return AdjFileInfoServiceHelper.getAdjFileInfoGroupByKeyword(depempIdSet, orgIdSet, countryIdSet, stdScmIdSet);

    }


}
