// Stand-in for the platform class kd.swc.hsbp.business.servicehelper.SWCCertCommonHelper: only the members this project calls.
package kd.swc.hsbp.business.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;

/**
 * Person-licence checks, answered as a licence server that always refuses: no person holds or
 * gets a licence, every count check is forbidden and every update is refused. Nothing changes that.
 */
public class SWCCertCommonHelper {
    private static final List<Long> REFUSED = new CopyOnWriteArrayList<>();

    /** The person index ids whose licence the callers asked to occupy and were refused, since the last clear. */
    public static List<Long> refusedPersons() {
        return new ArrayList<>(REFUSED);
    }

    public static void clear() {
        REFUSED.clear();
    }

    private static String refusal() {
        return ResManager.loadKDString("当前应用没有可用的人员许可，请联系管理员购买或分配许可。", "SWCCertCommonHelper_0",
                "swc-hsbp-business");
    }

    private static Map<String, Object> msg() {
        Map<String, Object> msg = new HashMap<>();
        msg.put("message", refusal());
        return msg;
    }

    /** result false; "datas" lists every asked person as without a licence. */
    public static Map<String, Object> verifyCertForApply(String appId, String formId, List<Long> personIndexIds) {
        Map<String, Object> result = new HashMap<>();
        result.put("result", Boolean.FALSE);
        result.put("datas", personIndexIds == null ? new ArrayList<Long>() : new ArrayList<>(personIndexIds));
        result.put("msg", msg());
        return result;
    }

    public static Map<String, Object> verifyCert(String appId, String formId, List<Long> personIndexIds) {
        Map<String, Object> result = new HashMap<>();
        result.put("isforbidden", Boolean.TRUE);
        result.put("msg", msg());
        return result;
    }

    public static Map<String, String> verifyCertCount(String appId, String formId) {
        Map<String, String> result = new HashMap<>();
        result.put("infoType", HRCertPromptInfoTypeEnum.FORBIDDEN.getName());
        result.put("message", refusal());
        result.put("showMessage", "true");
        return result;
    }

    /** Occupying licences is refused: none is granted; the persons asked for are kept (see refusedPersons). */
    public static Map<String, Object> updateCert(String appId, String formId, List<Long> personIndexIds) {
        if (personIndexIds != null) {
            REFUSED.addAll(personIndexIds);
        }
        Map<String, Object> result = new HashMap<>();
        result.put("success", Boolean.FALSE);
        result.put("failList", personIndexIds == null ? new ArrayList<Long>() : new ArrayList<>(personIndexIds));
        result.put("msg", msg());
        return result;
    }

    /** Nobody holds a licence, so there is nothing to release. */
    public static Map<String, Object> releaseCert(String appId, String formId, List<Long> personIndexIds) {
        Map<String, Object> result = new HashMap<>();
        result.put("success", Boolean.TRUE);
        return result;
    }
}
