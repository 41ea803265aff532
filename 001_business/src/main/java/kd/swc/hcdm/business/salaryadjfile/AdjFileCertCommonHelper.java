/*
 * Decides which people hold a person licence for salary adjustment file records, and asks the
 * shared certificate helper to check, claim or release those licences. Callers can start from file
 * ids, person ids or person index ids. File ids resolve to person ids, and person ids resolve to
 * index ids. calPersonCertByIndexId then claims licences for people with a current effective file
 * and releases them for the rest. The other methods check licence counts or availability and turn
 * the helper's result maps into success and fail sets or a message to show.
 */
package kd.swc.hcdm.business.salaryadjfile;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCCertCommonHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.ListUtils;

/**
 * <p>
 * 定调薪档案 人员许可辅助类
 * </p>
 *
 */
public class AdjFileCertCommonHelper {

    private static final Log LOGGER = LogFactory.getLog(AdjFileCertCommonHelper.class);

    /**
     * This identifier pair is passed to every certificate helper call in this class.
     */
    private static final String APP_ID = "0VO5EV13=I9W";
    private static final String FORM_ID = "hcdm_adjfileinfo";

    public static Map<String, Object> verifyCertForApply(List<Long> personIndexIds) {
        return SWCCertCommonHelper.verifyCertForApply(APP_ID, FORM_ID, personIndexIds);
    }

    /**
     * Collects the distinct person index ids from the given persons and checks them in one call.
     * If the check passes, every id goes to successList. Otherwise the ids returned under datas go
     * to failList and the rest go to successList. For example, ids {1,2,3} with datas [2] give
     * success {1,3} and fail {2}.
     */
    public static Map<String, Object> verifyCert(List<DynamicObject> persons) {
        Set<Long> successList = new HashSet<>(16);
        Set<Long> failList = new HashSet<>(16);
        Set<Long> requireList = new HashSet<>(16);
        for (DynamicObject person : persons) {
            requireList.add(person.getLong("personindexid"));
        }
        LOGGER.info("AdjFileCertCommonHelper requireList: {}", requireList);
        Map<String, Object> resultUsable = verifyCertForApply(new ArrayList<>(requireList));
        // The result key must be present, since unboxing a missing value throws.
        boolean result = (Boolean) resultUsable.get("result");
        if (result) {
            successList.addAll(requireList);
        } else {
            List<Object> noCerts = (List<Object>) resultUsable.get("datas");
            failList.addAll((List)noCerts);
            // removeAll returns a new list of the required ids that are not in noCerts, and leaves
            // requireList unchanged.
            List<Long> hsaDetail = ListUtils.removeAll(requireList,(List)noCerts);
            successList.addAll(hsaDetail);
        }
        Map<String, Object> resultMap = new HashMap<>(2);
        resultMap.put("successList", successList);
        resultMap.put("failList", failList);
        LOGGER.info("AdjFileCertCommonHelper resultUsable: {}", JSON.toJSONString(resultUsable));
        // The helper's result must contain a msg map, because its message entry is read directly.
        Map<String, String> checkCountMap = (Map<String, String>) resultUsable.get("msg");
        resultMap.put("message", checkCountMap.get("message"));
        resultMap.put("msg", resultUsable.get("msg"));
        return resultMap;
    }

    /**
     * 判断当前的档案记录是否需要占用人员许可
     * status C -- 生效数据
     * @param file
     * @return
     */
    public static boolean isRequireCert(DynamicObject file) {
        // Only status C counts as effective, and every other status returns false.
        return SWCStringUtils.equals(file.getString("status"),"C");
    }

    /**
     * Looks up the index ids of the given persons, then hands both lists on. The person ids select
     * the file records, and the index ids are the ones claimed or released.
     */
    public static void calPersonCertByPersonId(List<Long> personIds) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hrpi_person");
        QFilter idFilter = new QFilter("id","in", personIds);
        // Limits the lookup to current history rows of the person data.
        BaseDataHisHelper.addHisCurrFilter(idFilter);
        DynamicObjectCollection persons = serviceHelper.queryOriginalCollection("personindexid", new QFilter[]{idFilter});
        List<Long> pIds = persons.stream().map(dy -> dy.getLong("personindexid")).collect(Collectors.toList());
        calPersonCertByIndexId(pIds, personIds);
    }

    /**
     * 根据档案信息ID计算人员许可
     * @param fileIds
     */
    public static void calPersonCertByFileId(List<Long> fileIds) {
        // File ids are matched on boid rather than id, and only current history rows are read.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        QFilter filter = new QFilter("boid", "in", fileIds);
        BaseDataHisHelper.addHisCurrFilter(filter);
        DynamicObject[] salaryFiles = helper.query("person.id", new QFilter[]{filter});
        List<Long> personIds = Arrays.stream(salaryFiles).map(dy -> dy.getLong("person.id")).collect(Collectors.toList());
        calPersonCertByPersonId(personIds);
    }

    /**
     * Claims licences first, then releases them for index ids with no effective file. For example,
     * index ids [10,11,12] with effective files for 10 and 12 claim [10,12] and release [11].
     */
    public static void calPersonCertByIndexId(List<Long> personIndexIds, List<Long> personIds) {
        //需要占用许可的档案记录
        DynamicObjectCollection sinSurFileDys = getNeedCertByFileType(personIds);
        //有生效档案的人员占用许可，其余人员释放许可
        Set<Long> requireCertSinSurIds = sinSurFileDys.stream().map(dy -> dy.getLong("person.personindexid")).collect(Collectors.toSet());
        SWCCertCommonHelper.updateCert(APP_ID, FORM_ID, new ArrayList<>(requireCertSinSurIds));
        List<Long> releaseDelIds = ListUtils.removeAll(personIndexIds, requireCertSinSurIds);
        SWCCertCommonHelper.releaseCert(APP_ID, FORM_ID, releaseDelIds);
    }

    /**
     * Returns one row per effective (status C), current-version file of the given persons. A
     * person with several such files appears more than once, and the caller's Set collapses the
     * repeats.
     */
    private static DynamicObjectCollection getNeedCertByFileType(List<Long> personIds) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        QFilter personFilter = new QFilter("person.id", "in", personIds);
        //生效数据才计算
        QFilter statusFilter = new QFilter("status", "=", "C");
        QFilter isVersionFilter = new QFilter("iscurrentversion", "=", Boolean.TRUE);
        QFilter[] params = new QFilter[] {personFilter, statusFilter, isVersionFilter};
        return serviceHelper.queryOriginalCollection("person.personindexid", params);
    }

    /** 校验是否超过配置个数和服务池剩余个数无法保存*/
    public static boolean verifyCertCount(IFormView view) {
        // A FORBIDDEN result shows an error and returns false, so saving stops. EXCEED and WARNING
        // results show a tip only when showMessage is "true" and still return true. Any other info
        // type passes without a message.
        Map<String, String> resultMap = SWCCertCommonHelper.verifyCertCount(APP_ID, FORM_ID);
        String infoType = resultMap.get("infoType");
        String message = resultMap.get("message");
        boolean showMessage = SWCStringUtils.equals("true",resultMap.get("showMessage"));

        IFormView mainView = view.getMainView();
        if (SWCStringUtils.equals(infoType, HRCertPromptInfoTypeEnum.FORBIDDEN.getName())) {
            mainView.showErrorNotification(message);
            view.sendFormAction(mainView);
            return false;
        } else if (SWCStringUtils.equals(infoType, HRCertPromptInfoTypeEnum.EXCEED.getName())
                || SWCStringUtils.equals(infoType, HRCertPromptInfoTypeEnum.WARNING.getName())) {
            if (showMessage) {
                mainView.showTipNotification(message);
                view.sendFormAction(mainView);
            }
        }
        return true;
    }

    /**
     * 传入档案信息来判断是否存在未发布人员信息记录
     * @param fileIds
     * @return
     */
    public static String verifyExistFile(List<Long> fileIds) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        // Unlike calPersonCertByFileId, this matches on id and applies no current-version filter.
        DynamicObjectCollection files = helper.queryOriginalCollection("person.personindexid", new QFilter[]{new QFilter("id", "in", fileIds)});
        List<Long> pids = files.stream().map(o -> o.getLong("person.personindexid")).collect(Collectors.toList());
        return verifyExistPid(pids);
    }

    /**传入人员信息ID来判断是否存在未发布人员信息记录
     *
     * @param personIds
     */
    public static String verifyExistPerson(List<Long> personIds) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hrpi_person");
        DynamicObjectCollection persons = helper.queryOriginalCollection("personindexid", new QFilter[]{new QFilter("id", "in", personIds)});
        List<Long> pids = persons.stream().map(o -> o.getLong("personindexid")).collect(Collectors.toList());
        return verifyExistPid(pids);
    }

    /**传入人员信息索引ID来判断是否存在未发布人员信息记录
     *
     * @param pids
     */
    public static String verifyExistPid(List<Long> pids) {
        // Returns null when the ids are not over the limit. Otherwise it returns the helper's
        // message text, or the exception message if the helper throws KDBizException, so a
        // business error becomes a returned string instead of propagating.
        try {
            Map<String, Object> resultMap = SWCCertCommonHelper.verifyCert(APP_ID, FORM_ID, pids);
            // The isforbidden key must be present, since unboxing a missing value throws.
            Boolean isforbidden = (Boolean) resultMap.get("isforbidden");
            if (!isforbidden) {//不超额
                return null;
            }
            Map<String, Object> msg = (Map<String, Object>) resultMap.get("msg");
            return (String) msg.get("message");
        } catch (KDBizException e) {
            return e.getMessage();
        }
    }

    /**
     * 给存在的所有档案信息数据计算人员许可
     */
    public static void initCertData() {
        // Reads all current-version files regardless of status. Persons whose files are not
        // effective are therefore included, and their licences get released during recalculation.
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        QFilter isVersionFilter = new QFilter("iscurrentversion", "=", Boolean.TRUE);
        QFilter[] params = new QFilter[] {isVersionFilter};
        DynamicObjectCollection sinSurFileDys = serviceHelper.queryOriginalCollection("person.id", params);
        // Processes 1000 file rows per batch to bound the size of each in-filter. A person whose
        // files fall in two batches is recalculated twice, with the same outcome both times.
        List<List<DynamicObject>> partition = Lists.partition(sinSurFileDys,1000);
        for(List<DynamicObject> dynamicObjects : partition){
            Set<Long> personIds = dynamicObjects.stream().map(dy -> dy.getLong("person.id")).collect(Collectors.toSet());
            calPersonCertByPersonId(new ArrayList<>(personIds));
        }
    }
}
