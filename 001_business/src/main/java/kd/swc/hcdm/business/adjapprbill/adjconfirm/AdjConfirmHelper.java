/*
 * Static utilities for the salary-adjustment confirmation pages: choosing a PC or mobile form from
 * the request source, checking bracket balance in template text, inserting {variable}
 * placeholders, testing password complexity, writing operation logs and reading the current user's
 * default printer. The addLog overload that takes a person id resolves user and org ids through
 * queryBossUserInfo and then delegates to the map-based addLog. queryBossUserInfo caches those ids
 * in the form's page cache, so repeated logs on one page query the service only once.
 */
package kd.swc.hcdm.business.adjapprbill.adjconfirm;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.log.api.AppLogInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hsbp.common.cache.SWCPageCache;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

public class AdjConfirmHelper {
    private static Log log = LogFactory.getLog(AdjConfirmHelper.class);
    /**
     * Service instance resolved once when the class loads and shared by all calls.
     */
    private static AdjApprovalApplicationService adjApprovalApplicationService = DomainFactory.getInstance(AdjApprovalApplicationService.class);
    private static final String APP_CACHE_KEY = "ADJCONFIRM_TOKEN";
    /**
     * Accepts 8 to 20 characters. The lookaheads reject any string drawn from only one or two of
     * the classes uppercase, lowercase, digit and symbol (non-word character or underscore), so at
     * least three classes are required. For example, Abcdefg1 passes, while abcdefg1 and ABCD1234
     * fail.
     */
    private static final String REGEX = "^(?![a-zA-Z]+$)(?![A-Z0-9]+$)(?![A-Z\\W_]+$)(?![a-z0-9]+$)(?![a-z\\W_]+$)(?![0-9\\W_]+$)[a-zA-Z0-9\\W_]{8,20}$";
    private static final String PRINT_FORM = "hcdm_adjconfirmperson";

    /**
     * @param modelType            请求来源
     * @return modeltype=mobile返回mobileFormId, 其余返回pcFormId
     */
    public static String formShowFormIdBySource(String modelType, String pcFormId, String mobileFromId) {
        if (isPcSource(modelType)) {
            return pcFormId;
        }
        return mobileFromId;
    }

    /**
     * modeltype !=mobile 为pc端
     *
     * @param modelType 请求来源
     */
    public static boolean isPcSource(String modelType) {
        // Only the value mobile, in any letter case, selects mobile; null, empty or any other
        // source counts as PC.
        if (!StringUtils.equalsIgnoreCase(modelType, "mobile")) {
            //认为是pc端
            return true;
        } else {
            //认为是移动端
            return false;
        }
    }

    /**
     * Checks that square and curly brackets in the template are balanced and correctly nested; all
     * other characters, including parentheses, are ignored. For example, {a[b]} passes, while {[}]
     * fails on the mismatch, } fails on an empty stack and { fails because the stack is not empty
     * at the end. An empty string passes.
     */
    public static boolean checkAdjConfirmTplContent(String tplContent) {
        //把括号做成映射关系
        Map<Character, Character> bracket = new HashMap<>();
        bracket.put(']', '[');
        bracket.put('}', '{');
        // 借用栈的数据结构 先进后出的特点 加入栈再出栈
        Stack stack = new Stack();
        for (int i = 0; i < tplContent.length(); i++) {
            Character temp = tplContent.charAt(i);
            // Opening brackets are the map's values and closing brackets its keys, so value is
            // non-null only for a closing bracket.
            Character value = bracket.get(temp);

            if (bracket.containsValue(temp)) {
                stack.push(temp);
            } else if (value != null) {

                if (stack.isEmpty()) {
                    return false;
                }

                if (!stack.peek().equals(value)) {
                    return false;
                }

                stack.pop();
            }
        }

        return stack.isEmpty();

    }

    /**
     * 插入变量
     */
    public static void setArgToContent(IFormView formView, String variateName, String key) {
        // Wraps the variable name in braces, so name becomes {name}, and asks the client to run
        // insertText on the control identified by key.
        String newContent = String.format(Locale.ROOT, "{%s}", variateName);
        IClientViewProxy proxy = formView.getService(IClientViewProxy.class);
        proxy.invokeControlMethod(key, "insertText", new Object[]{newContent});
    }

    /**
     * 校验复杂度
     *
     * @param password 密码
     */
    public static boolean checkPassword(String password) {
        // 创建 Pattern 对象
        Pattern pat = Pattern.compile(REGEX);
        // 现在创建 matcher 对象
        Matcher mat = pat.matcher(password);
        // matches requires the whole password to fit the pattern, so the length limits are
        // enforced; the pattern is compiled on every call.
        return mat.matches();
    }

    /**
     * 添加操作日志
     *
     * @param formView        表单视图
     * @param opName          操作名称
     * @param opDescription   操作描述
     * @param userInfoMap     用户信息map
     */
    public static void addLog(IFormView formView, String opName, String opDescription, Map<String, Object> userInfoMap) {
        AppLogInfo appLogInfo = new AppLogInfo();
        String appNumber = formView.getFormShowParameter().getAppId();
        // Falls back to a single space when the form has no app number or the app is not in the
        // metadata cache.
        String appId = " ";
        if (kd.bos.dataentity.utils.StringUtils.isNotEmpty(appNumber)) {
            AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
            if (null != appInfo) {
                appId = appInfo.getId();
            }
        }
        // A missing or blank userId or orgId is logged as 0; a non-numeric value makes parseLong
        // throw NumberFormatException.
        String userIdStr = String.valueOf(userInfoMap.get("userId") == null ? "" : userInfoMap.get("userId"));
        Long userId = Long.parseLong(StringUtils.isNotBlank(userIdStr) ? userIdStr : "0");
        String orgIdStr = String.valueOf(userInfoMap.get("orgId") == null ? "" : userInfoMap.get("orgId"));
        Long orgId = Long.parseLong(StringUtils.isNotBlank(orgIdStr) ? orgIdStr : "0");

        RequestContext requestContext = RequestContext.get();
        String client = requestContext.getClient();
        // pc or mobile
        appLogInfo.setClientType(client);
        appLogInfo.setUserID(userId);
        appLogInfo.setOrgID(orgId);
        appLogInfo.setBizAppID(appId);
        appLogInfo.setBizObjID(formView.getEntityId());
        appLogInfo.setOpName(opName);
        appLogInfo.setOpDescription(opDescription);

        LogServiceHelper.addLog(appLogInfo);

    }

    /**
     * 获取缓存的检索的人员
     *
     * @param formView          表单视图
     * @param adjConfirmPersonId  调薪确认人员id
     * @return  查询BOSS用户信息map
     */
    public static Map<String, Object> queryBossUserInfo(IFormView formView, Long adjConfirmPersonId) {
        SWCPageCache swcPageCache = new SWCPageCache(formView);
        //查询缓存有没有
        Map<String, Object> userInfoMap = swcPageCache.get(String.valueOf(adjConfirmPersonId), Map.class);
        // An empty cached map is treated as a miss, so a person with no user info is queried again
        // on every call.
        if (MapUtils.isEmpty(userInfoMap)) {
            //查数据库
            userInfoMap = adjApprovalApplicationService.queryLogUserInfo(adjConfirmPersonId);
            //放入缓存
            swcPageCache.put(String.valueOf(adjConfirmPersonId), userInfoMap);
        }

        return userInfoMap;
    }

    /**
     * 添加操作日志
     *
     * @param formView            表单视图
     * @param adjConfirmPersonId           调薪确认人员id
     * @param opName              操作名称
     * @param opDescription       操作描述
     */
    public static void addLog(IFormView formView, Long adjConfirmPersonId, String opName, String opDescription) {
        //判断缓存中有没有
        Map<String, Object> userInfoMap = queryBossUserInfo(formView,adjConfirmPersonId);
        //调用添加日志方法
        addLog(formView, opName, opDescription, userInfoMap);
    }

    //---------------------------以下为打印方法------------------------------------

    private static Map<String, Object> getPrintSetting() {
        // Settings are stored per current user under hcdm_adjconfirmperson_printsetting and parsed
        // as a JSON map; a blank setting yields an immutable empty map.
        String configKey = PRINT_FORM + '_' + "printsetting";
        long userId = RequestContext.get().getCurrUserId();
        String settingData = UserConfigServiceHelper.getSetting(userId, configKey);
        if (StringUtils.isNotBlank(settingData)) {
            return SerializationUtils.fromJsonString(settingData, Map.class);
        }
        return Collections.emptyMap();
    }

    public static Long getDefaultPrinter() {
        final Map<String, Object> printSetting = getPrintSetting();
        if (!printSetting.isEmpty()) {
            // Returns null when there is no saved setting or the setting lacks printerid;
            // otherwise the stored value is cast to Long.
            final Object printerId = printSetting.get("printerid");
            return printerId == null ? null : (Long) printerId;
        }
        return null;
    }

}
