/*
 * Application service for salary-adjustment confirmation and salary standard matching. The
 * confirmation part resolves a confirmation person to an HR person and then uses the approval
 * domain service for accounts, passwords, verification codes, confirmation text and PDF output. It
 * also writes confirm and sync status onto adjustment persons directly. The matching part turns
 * adjustment files, candidates or position assignees into MatchRequest objects and runs them
 * through one shared doMatch pipeline. Both services are injected with setters and must be set
 * before any call.
 */
package kd.swc.hcdm.business.adjapplication.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.swc.hcdm.business.salarystandard.EntityConverter;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IHcdmContrastPropExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.CandContrastPropLoadEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.ContrastPropLoadEvent;
import kd.sdk.swc.hcdm.common.Pair;
import kd.sdk.swc.hcdm.common.adj.PersonQueryParam;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.sdk.swc.hcdm.common.stdtab.SimpleMatchParam;
import kd.sdk.swc.hcdm.common.stdtab.SimpleStdRangeMatchParam;
import kd.sdk.swc.hcdm.common.stdtab.SimpleStdRangeMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.StdMatchParamWithDepEmp;
import kd.sdk.swc.hcdm.common.stdtab.StdTabNotFoundType;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.entityservice.AdjConfirmPersonService;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums.AdjConfirmFeedbackStatus;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums.AdjConfirmPasswordType;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums.AdjConfirmSendStatus;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.service.AdjApprovalDomainService;
import kd.swc.hcdm.business.adjapplication.interfaces.dto.VerifyCodeDto;
import kd.swc.hcdm.business.adjapprbill.adjconfirm.LoginVerifyCodeHelper;
import kd.swc.hcdm.business.adjapprbill.enums.SynStatusEnum;
import kd.swc.hcdm.business.matchprop.HcdmContrastPropPlugin;
import kd.swc.hcdm.business.matchprop.HcdmContrastPropPluginByDepEmp;
import kd.swc.hcdm.business.matchprop.HcdmContrastPropPluginForCand;
import kd.swc.hcdm.business.matchprop.entity.MatchStdTableForCandidateParam;
import kd.swc.hcdm.business.matchprop.entity.MatchStdTableWithAdjFileParam;
import kd.swc.hcdm.business.salarystandardscm.SalaryStandardScmHelper;
import kd.swc.hcdm.business.stdapplication.domain.stdtab.service.SalaryStdDomainService;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;
import kd.swc.hcdm.business.validator.bean.ValidateResult;
import kd.swc.hcdm.common.enums.ConfirmStatusEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 定调薪申请（调薪确认、薪酬标准匹配）应用服务：组合调薪审批领域服务与薪酬标准应用服务
 */
@HrDomainEntity
public class AdjApprovalApplicationService {

    private static final Log logger = LogFactory.getLog(AdjApprovalApplicationService.class);

    private static final String PROJECT = "swc-hcdm-business";

    /**
     * Adjustment person entity; its adjapprbill and adjfile fields are how confirmation persons
     * are linked back to adjustment rows in this class.
     */
    private static final String ENTITY_ADJAPPRPERSON = "hcdm_adjapprperson";

    private static final String ENTITY_CONFIRMPERSON = AdjConfirmPersonService.ENTITY_NUMBER;

    private static final String ENTITY_PERSON_CONTACT = "hrpi_percontact";

    private AdjApprovalDomainService adjApprovalDomainService;

    private SalaryStdApplicationService salaryStdApplicationService;

    public AdjApprovalDomainService getAdjApprovalDomainService() {
        return adjApprovalDomainService;
    }

    public void setAdjApprovalDomainService(AdjApprovalDomainService adjApprovalDomainService) {
        this.adjApprovalDomainService = adjApprovalDomainService;
    }

    public SalaryStdApplicationService getSalaryStdApplicationService() {
        return salaryStdApplicationService;
    }

    public void setSalaryStdApplicationService(SalaryStdApplicationService salaryStdApplicationService) {
        this.salaryStdApplicationService = salaryStdApplicationService;
    }

    // ------------------------------------------------------------------ 调薪确认：登录与账号

    /**
     * 调薪确认人的登录密码类型：对接了工资条时用工资条查询密码，否则用调薪确认密码；确认人不存在时为 null
     */
    public AdjConfirmPasswordType getPasswordType(Long adjConfirmPersonId) {
        // A null id or an unknown confirmation person yields null rather than a type, so callers
        // can tell a missing person apart. Otherwise the payslip docking check alone picks the
        // type.
        if (queryConfirmPersonObj(adjConfirmPersonId) == null) {
            return null;
        }
        return getAdjApprovalDomainService().checkDockingPayslip() ? AdjConfirmPasswordType.PAYSLIP
                : AdjConfirmPasswordType.ADJCONFIRM;
    }

    /**
     * 调薪确认人对应的人员是否已设置调薪确认账号
     */
    public boolean isAdjConfirmAccount(Long adjConfirmPersonId) {
        // A null id or an unresolved HR person maps to 0, which counts as having no account.
        long hrPersonId = getHrPersonId(adjConfirmPersonId);
        if (hrPersonId <= 0L) {
            return false;
        }
        // The account query is keyed by HR person id, so presence of that key is the whole test.
        return getAdjApprovalDomainService().queryAdjConfirmAccount(Lists.newArrayList(hrPersonId)).containsKey(hrPersonId);
    }

    /**
     * 调薪确认密码登录
     */
    public boolean adjConfirmQueryCountLogin(String password, Long adjConfirmPersonId) {
        long hrPersonId = getHrPersonId(adjConfirmPersonId);
        // An empty password is rejected locally without reaching the domain service.
        if (hrPersonId <= 0L || StringUtils.isEmpty(password)) {
            return false;
        }
        return getAdjApprovalDomainService().verifyPassword(password, hrPersonId);
    }

    /**
     * 工资条查询密码登录：只有对接了工资条时才可用
     */
    public boolean payslipLogin(String password, Long adjConfirmPersonId) {
        // Without payslip docking this login fails even with a correct password. With docking it
        // verifies through the same path as confirmation-password login.
        if (!getAdjApprovalDomainService().checkDockingPayslip()) {
            logger.info("payslipLogin: payslip is not docked, adjConfirmPersonId:{}", adjConfirmPersonId);
            return false;
        }
        return adjConfirmQueryCountLogin(password, adjConfirmPersonId);
    }

    public void saveAdjConfirmAccount(String password, Long hrPersonId) {
        getAdjApprovalDomainService().saveAdjConfirmAccount(password, hrPersonId);
    }

    /**
     * 重置调薪确认人的密码；人员还没有账号时直接以新密码开户
     */
    public ValidateResult resetPassword(String password, Long adjConfirmPersonId) {
        long hrPersonId = getHrPersonId(adjConfirmPersonId);
        if (hrPersonId <= 0L) {
            ValidateResult result = new ValidateResult(ErrorLevel.Error);
            result.addErrorMsg(ResManager.loadKDString("调薪确认人员不存在。", "AdjApprovalApplicationService_0", PROJECT));
            return result;
        }
        // isAdjConfirmAccount resolves the HR person again. A person without an account gets one
        // created with the new password and an Info-level result, so reset also serves as
        // first-time setup.
        if (!isAdjConfirmAccount(adjConfirmPersonId)) {
            getAdjApprovalDomainService().saveAdjConfirmAccount(password, hrPersonId);
            return new ValidateResult(ErrorLevel.Info);
        }
        return getAdjApprovalDomainService().resetPassword(password, hrPersonId);
    }

    /**
     * 登录日志所需的用户信息：userId（人员关联的用户）、orgId（申请单组织）、personId
     */
    public Map<String, Object> queryLogUserInfo(Long adjConfirmPersonId) {
        // Keys are added only when found: an unknown confirmation person gives an empty map, and a
        // missing user or bill leaves userId or orgId absent.
        Map<String, Object> userInfo = new HashMap<>(4);
        DynamicObject confirmPerson = queryConfirmPersonObj(adjConfirmPersonId);
        if (confirmPerson == null) {
            return userInfo;
        }
        long hrPersonId = confirmPerson.getLong("person.id");
        userInfo.put("personId", hrPersonId);
        DynamicObject hrPerson = new SWCDataServiceHelper("hrpi_person").queryOne("id,user", hrPersonId);
        // userId is present only when the HR person links a user; sendSMSVerifyCodeByTpl refuses
        // to send without it.
        if (hrPerson != null && hrPerson.getDynamicObject("user") != null) {
            userInfo.put("userId", hrPerson.getLong("user.id"));
        }
        long billId = confirmPerson.getLong("adjapprovalbill");
        // A bill id of 0 skips the bill query, leaving orgId absent.
        if (billId > 0L) {
            Map<Long, DynamicObject> bills = getAdjApprovalDomainService().queryAdjBillObjs("id,org", Lists.newArrayList(billId));
            DynamicObject bill = bills.get(billId);
            if (bill != null) {
                userInfo.put("orgId", bill.getLong("org.id"));
            }
        }
        return userInfo;
    }

    // ------------------------------------------------------------------ 调薪确认：验证码

    public VerifyCodeDto generateRandomImageCode() {
        return LoginVerifyCodeHelper.getVerifyCodeImageUrl();
    }

    public VerifyCodeDto queryLastImageCode() {
        // true selects the cached image code, false the cached SMS code.
        return LoginVerifyCodeHelper.getCacheRandCode(true);
    }

    public VerifyCodeDto queryLastSMS() {
        return LoginVerifyCodeHelper.getCacheRandCode(false);
    }

    /**
     * 手机号是否为调薪确认人本人的手机号
     */
    public boolean isUserPhoneLegal(String phone, Long adjConfirmPersonId) {
        // A blank phone fails early. Both sides are trimmed before comparing, and a person without
        // a contact record never matches.
        if (StringUtils.isBlank(phone)) {
            return false;
        }
        DynamicObject contact = queryPersonContact(getHrPersonId(adjConfirmPersonId));
        return contact != null && StringUtils.equals(StringUtils.trim(phone), StringUtils.trim(contact.getString("phone")));
    }

    /**
     * 生成短信验证码并按消息模板发送给调薪确认人
     */
    public boolean sendSMSVerifyCodeByTpl(String phone, Long adjConfirmPersonId) {
        // The phone must belong to the confirmation person before any code is generated.
        if (!isUserPhoneLegal(phone, adjConfirmPersonId)) {
            return false;
        }
        // The code is generated before the user lookup, so a person without a linked user still
        // gets a code produced even though nothing is sent.
        VerifyCodeDto verifyCodeDto = LoginVerifyCodeHelper.getVerifyCodeSms(adjConfirmPersonId, phone);
        Map<String, Object> userInfo = queryLogUserInfo(adjConfirmPersonId);
        Object userId = userInfo.get("userId");
        if (userId == null) {
            logger.info("sendSMSVerifyCodeByTpl: no user for adjConfirmPersonId:{}", adjConfirmPersonId);
            return false;
        }
        MessageInfo message = new MessageInfo();
        message.setTitle(ResManager.loadKDString("调薪确认验证码", "AdjApprovalApplicationService_1", PROJECT));
        message.setContent(verifyCodeDto.getMessage());
        message.setEntityNumber(ENTITY_CONFIRMPERSON);
        message.setBizDataId(adjConfirmPersonId);
        // Sent as SMS under the adjconfirm_verifycode template scene, with the DTO's prepared
        // message as content and the confirmation person as business data.
        message.setType("sms");
        message.setTplScene("adjconfirm_verifycode");
        message.setUserIds(Lists.newArrayList((Long) userId));
        message.setSendTime(new Date());
        message.setTag(ResManager.loadKDString("验证码", "AdjApprovalApplicationService_2", PROJECT));
        long msgId = MessageCenterServiceHelper.sendMessage(message);
        // A positive message id from the message center counts as success.
        return msgId > 0L;
    }

    /**
     * 校验手机号、图形验证码与短信验证码
     */
    public ValidateResult validateUserPhone(String phone, String imgCode, String smsCode, Long adjConfirmPersonId) {
        ValidateResult result = new ValidateResult(ErrorLevel.Error);
        // Only a blank phone returns early. The image, phone and SMS checks all run, so one result
        // can carry several messages at once.
        if (StringUtils.isBlank(phone)) {
            result.addErrorMsg(ResManager.loadKDString("电话号码不能为空", "AdjApprovalApplicationService_3", PROJECT));
            return result;
        }
        VerifyCodeDto imgDto = queryLastImageCode();
        if (imgDto == null || !StringUtils.equals(imgDto.getCode(), imgCode)) {
            result.addErrorMsg(ResManager.loadKDString("随机验证码错误，请重新输入", "AdjApprovalApplicationService_4", PROJECT));
        }
        if (!isUserPhoneLegal(phone, adjConfirmPersonId)) {
            result.addErrorMsg(ResManager.loadKDString("手机号不为当前用户手机号，请重新输入", "AdjApprovalApplicationService_5", PROJECT));
        }
        VerifyCodeDto smsDto = queryLastSMS();
        // The SMS code passes only when it matches and was issued for this confirmation person and
        // the same trimmed phone. A code sent to another person or number fails.
        boolean smsOk = smsDto != null && StringUtils.equals(smsDto.getCode(), smsCode)
                && Objects.equals(smsDto.getPersonId(), adjConfirmPersonId)
                && StringUtils.equals(StringUtils.trim(smsDto.getPhone()), StringUtils.trim(phone));
        if (!smsOk) {
            result.addErrorMsg(ResManager.loadKDString("短信验证码错误或已失效，请重新获取", "AdjApprovalApplicationService_6", PROJECT));
        }
        return result;
    }

    // ------------------------------------------------------------------ 调薪确认：确认函

    /**
     * 在线确认：更新确认人反馈状态，并将对应调薪人员置为已确认、待同步
     */
    public void onLineConfirmAgree(Long adjConfirmPersonId) {
        // The domain update runs first; if the confirmation person cannot be read afterwards, the
        // adjustment persons are left unchanged.
        getAdjApprovalDomainService().onLineConfirmAgree(adjConfirmPersonId);
        DynamicObject confirmPerson = queryConfirmPersonObj(adjConfirmPersonId);
        if (confirmPerson == null) {
            return;
        }
        SWCDataServiceHelper personHelper = new SWCDataServiceHelper(ENTITY_ADJAPPRPERSON);
        // Rows are matched by bill and adjustment file, so every row of that file on the bill
        // becomes confirmed and pending sync.
        DynamicObject[] adjPersons = personHelper.query("id,confirmstatus,synstatus", new QFilter[]{
                new QFilter("adjapprbill", "=", confirmPerson.getLong("adjapprovalbill")),
                new QFilter("adjfile.id", "=", confirmPerson.getLong("adjfile.id"))});
        for (DynamicObject adjPerson : adjPersons) {
            adjPerson.set("confirmstatus", ConfirmStatusEnum.HAS_CONFIRM.getCode());
            adjPerson.set("synstatus", SynStatusEnum.TO_SYNC.getCode());
        }
        if (adjPersons.length > 0) {
            personHelper.update(adjPersons);
        }
    }

    public void onLineConfirmRefuse(Long adjConfirmPersonId) {
        getAdjApprovalDomainService().onLineConfirmRefuse(adjConfirmPersonId);
    }

    public Map<Long, DynamicObject> queryConfirmPerson(List<Long> adjConfirmPersonIds) {
        DynamicObject[] persons = getAdjApprovalDomainService().queryConfirmPerson(adjConfirmPersonIds);
        // Repeated ids keep the first object.
        return Arrays.stream(persons).collect(Collectors.toMap(obj -> obj.getLong("id"), Function.identity(), (o1, o2) -> o1));
    }

    /**
     * 调薪确认人的人员、档案信息；确认人不存在时为 null
     */
    public Map<Long, DynamicObject> queryAdjFileInfo(Long adjConfirmPersonId) {
        DynamicObject confirmPerson = queryConfirmPersonObj(adjConfirmPersonId);
        if (confirmPerson == null) {
            // Null rather than an empty map when the confirmation person does not exist.
            return null;
        }
        Map<Long, DynamicObject> result = new HashMap<>(1);
        result.put(adjConfirmPersonId, confirmPerson);
        return result;
    }

    /**
     * 确认通知内容：确认模板、确认函 html 文本与反馈状态
     */
    public Map<Long, Map<String, Object>> queryAdjConfirmNotify(Long adjConfirmPersonId) {
        Map<Long, Map<String, Object>> result = new HashMap<>(1);
        DynamicObject confirmPerson = queryConfirmPersonObj(adjConfirmPersonId);
        if (confirmPerson == null) {
            return result;
        }
        List<Long> ids = Lists.newArrayList(adjConfirmPersonId);
        Map<Long, DynamicObject> templates = getAdjApprovalDomainService().queryAdjConfirmTemplate(ids);
        Map<Long, String> texts = generateConfirmText(ids);
        Map<String, Object> content = new HashMap<>(4);
        content.put("adjConfirmTemplate", templates.get(adjConfirmPersonId));
        // Missing confirmation text becomes an empty string, while a missing template is stored as
        // null.
        content.put("htmlText", texts.getOrDefault(adjConfirmPersonId, ""));
        content.put("confirmstatus", confirmPerson.getString("confirmstatus"));
        result.put(adjConfirmPersonId, content);
        return result;
    }

    /**
     * 调薪确认预览页所需参数：姓名、工号、公司、部门、职位、性别、电话、邮箱、确认函内容、反馈状态
     */
    public Map<Long, Map<String, Object>> queryAdjConfirmPreviewParam(List<Long> adjConfirmPersonIds) {
        Map<Long, Map<String, Object>> result = new HashMap<>(adjConfirmPersonIds.size());
        DynamicObject[] confirmPersons = getAdjApprovalDomainService().queryConfirmPerson(adjConfirmPersonIds);
        // No confirmation persons found gives an empty map before any text is generated.
        if (confirmPersons.length == 0) {
            return result;
        }
        Map<Long, String> texts = generateConfirmText(adjConfirmPersonIds);
        Set<Long> fileIds = Arrays.stream(confirmPersons).map(obj -> obj.getLong("adjfile.id")).collect(Collectors.toSet());
        Map<Long, DynamicObject> fileMap = Arrays.stream(new SWCDataServiceHelper("hcdm_adjfileinfo").query(
                        "id,person,employee,empposorgrel,empposorgrel.company,empposorgrel.adminorg,empposorgrel.job",
                        new QFilter[]{new QFilter("id", "in", fileIds)}))
                .collect(Collectors.toMap(obj -> obj.getLong("id"), Function.identity(), (o1, o2) -> o1));
        for (DynamicObject confirmPerson : confirmPersons) {
            long id = confirmPerson.getLong("id");
            long hrPersonId = confirmPerson.getLong("person.id");
            DynamicObject adjFile = fileMap.get(confirmPerson.getLong("adjfile.id"));
            // Contact and HR person are queried once per confirmation person inside the loop.
            DynamicObject contact = queryPersonContact(hrPersonId);
            DynamicObject hrPerson = hrPersonId > 0L
                    ? new SWCDataServiceHelper("hrpi_person").queryOne("id,name,number,gender", hrPersonId) : null;
            Map<String, Object> param = new HashMap<>(16);
            param.put("personname", hrPerson == null ? confirmPerson.getString("person.name") : hrPerson.getString("name"));
            // empnumber on the confirmation person wins over the HR person's number. The name
            // falls back to person.name when the HR person cannot be loaded.
            param.put("personnumber", StringUtils.isNotBlank(confirmPerson.getString("empnumber"))
                    ? confirmPerson.getString("empnumber") : (hrPerson == null ? null : hrPerson.getString("number")));
            param.put("gender", hrPerson == null ? null : hrPerson.getString("gender.number"));
            param.put("company", adjFile == null ? null : adjFile.getString("empposorgrel.company.name"));
            param.put("depempadminorg", adjFile == null ? null : adjFile.getString("empposorgrel.adminorg.name"));
            param.put("job", adjFile == null ? null : adjFile.getString("empposorgrel.job.name"));
            param.put("phone", contact == null ? null : contact.getString("phone"));
            param.put("peremail", contact == null ? null : contact.getString("peremail"));
            param.put("confirmtext", texts.get(id));
            param.put("feedbackstatus", confirmPerson.getString("confirmstatus"));
            result.put(id, param);
        }
        return result;
    }

    /**
     * 按确认模板与调薪人员数据生成确认函文本
     */
    private Map<Long, String> generateConfirmText(List<Long> adjConfirmPersonIds) {
        // For each confirmation person, the distinct template parameter names pick values from
        // that person's adjustment rows. Persons without data are skipped, and persons with no
        // parameter names get an empty value list. The domain service turns the resulting id to
        // rows to entry-maps structure into text.
        Map<Long, List<String>> paramNameMap = getAdjApprovalDomainService().queryAdjConfirmTemplateParamNames(adjConfirmPersonIds);
        Map<Long, DynamicObject> confirmPersonData = getAdjApprovalDomainService().queryAdjConfirmPersonData(adjConfirmPersonIds);
        Map<Long, List<List<Map<String, String>>>> paramValueMap = new HashMap<>(adjConfirmPersonIds.size());
        for (Long confirmPersonId : adjConfirmPersonIds) {
            DynamicObject confirmPerson = confirmPersonData.get(confirmPersonId);
            if (confirmPerson == null) {
                continue;
            }
            List<String> paramNames = paramNameMap.getOrDefault(confirmPersonId, Collections.emptyList()).stream()
                    .distinct().collect(Collectors.toList());
            List<List<Map<String, String>>> values = new ArrayList<>(1);
            if (!paramNames.isEmpty()) {
                // Adjustment rows are selected by the confirmation person's bill and HR person.
                DynamicObject[] adjPersons = getAdjApprovalDomainService().queryAdjConfirmTemplateParamValue(
                        Lists.newArrayList("id"), Sets.newHashSet(confirmPerson.getLong("adjapprovalbill")),
                        Sets.newHashSet(confirmPerson.getLong("person.id")));
                for (DynamicObject adjPerson : adjPersons) {
                    values.add(buildParamValues(adjPerson, paramNames));
                }
            }
            paramValueMap.put(confirmPersonId, values);
        }
        return getAdjApprovalDomainService().generateAdjConfirmTextWithParam(paramValueMap);
    }

    /**
     * 一个调薪人员每条分录生成一组变量值；人员字段在每组里重复
     */
    private List<Map<String, String>> buildParamValues(DynamicObject adjPerson, List<String> paramNames) {
        List<Map<String, String>> rows = new ArrayList<>(4);
        DynamicObjectCollection entries = adjPerson.getDynamicObjectCollection("entryentity");
        // A person without entries still yields one row, with entry fields blank, so person-level
        // parameters are not lost. Example: three entries give three maps, each repeating the
        // person fields.
        List<DynamicObject> entryList = entries.isEmpty() ? Collections.singletonList(null) : entries;
        for (DynamicObject entry : entryList) {
            Map<String, String> row = new LinkedHashMap<>(paramNames.size());
            for (String paramName : paramNames) {
                Object value;
                // Names prefixed with "entryentity." are read from the entry with the prefix
                // removed, e.g. "entryentity.x" reads x.
                if (paramName.startsWith("entryentity.")) {
                    value = entry == null ? null : entry.get(paramName.substring("entryentity.".length()));
                } else {
                    value = adjPerson.get(paramName);
                }
                row.put(paramName, formatValue(value));
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * Null gives "", referenced objects give their name, and dates give yyyy-MM-dd. Decimals drop
     * trailing zeros in plain notation, e.g. 5000.00 gives "5000" rather than "5E+3". Anything
     * else goes through String.valueOf.
     */
    private static String formatValue(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getString("name");
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format((Date) value);
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        return String.valueOf(value);
    }

    /**
     * Preview and download both generate the PDF through the same domain call and return the same
     * URL list.
     */
    public List<String> previewAdjConfirmPDF(List<Long> adjConfirmPersonIds) {
        return toFileUrls(getAdjApprovalDomainService().doGenerateAdjConfirmPDF(adjConfirmPersonIds));
    }

    public List<String> downloadAdjConfirmPDF(List<Long> adjConfirmPersonIds) {
        return toFileUrls(getAdjApprovalDomainService().doGenerateAdjConfirmPDF(adjConfirmPersonIds));
    }

    public void doPrintAdjConfirmPDF(List<Long> adjConfirmPersonIds, String printerId) {
        getAdjApprovalDomainService().printAdjConfirmPDF(adjConfirmPersonIds, printerId);
    }

    private static List<String> toFileUrls(PrtAttach prtAttach) {
        List<String> urls = new ArrayList<>(2);
        // A null attachment or null details give an empty list; blank file paths are skipped and
        // the rest become full attachment URLs.
        if (prtAttach == null || prtAttach.getAttachDetail() == null) {
            return urls;
        }
        for (PrtAttach.AttachDetail detail : prtAttach.getAttachDetail()) {
            if (StringUtils.isNotBlank(detail.getFilePath())) {
                urls.add(UrlService.getAttachmentFullUrl(detail.getFilePath()));
            }
        }
        return urls;
    }

    /**
     * 为启用了确认的申请单生成调薪确认人（每个调薪人员一条，已存在的不重复生成）
     */
    public void createAdjConfirmPerson(List<Long> adjApprBillIds) {
        // Only bills with confirmation enabled get confirmation persons.
        List<Long> enableConfirmBills = getAdjApprovalDomainService().getEnableConfirmBill(adjApprBillIds);
        if (CollectionUtils.isEmpty(enableConfirmBills)) {
            return;
        }
        DynamicObject[] adjPersons = new SWCDataServiceHelper(ENTITY_ADJAPPRPERSON).query(
                "id,adjapprbill,adjfile,person,employee,number,name",
                new QFilter[]{new QFilter("adjapprbill", "in", enableConfirmBills)});
        SWCDataServiceHelper confirmHelper = new SWCDataServiceHelper(ENTITY_CONFIRMPERSON);
        // Existing rows are keyed bill id, underscore, file id, e.g. "1001_2002". existKeys.add
        // also blocks repeats within this batch, so each bill and file pair yields at most one
        // confirmation person.
        Set<String> existKeys = Arrays.stream(confirmHelper.query("id,adjapprovalbill,adjfile",
                        new QFilter[]{new QFilter("adjapprovalbill", "in", enableConfirmBills)}))
                .map(obj -> obj.getLong("adjapprovalbill") + "_" + obj.getLong("adjfile.id"))
                .collect(Collectors.toSet());
        List<DynamicObject> newConfirmPersons = new ArrayList<>(adjPersons.length);
        for (DynamicObject adjPerson : adjPersons) {
            String key = adjPerson.getLong("adjapprbill") + "_" + adjPerson.getLong("adjfile.id");
            if (!existKeys.add(key)) {
                continue;
            }
            DynamicObject confirmPerson = confirmHelper.generateEmptyDynamicObject();
            confirmPerson.set("adjapprovalbill", adjPerson.getLong("adjapprbill"));
            confirmPerson.set("adjfile", adjPerson.get("adjfile"));
            confirmPerson.set("person", adjPerson.get("person"));
            confirmPerson.set("employee", adjPerson.get("employee"));
            confirmPerson.set("empnumber", adjPerson.getString("number"));
            // New confirmation persons start not confirmed, not sent, with a send count of 0.
            confirmPerson.set("confirmstatus", AdjConfirmFeedbackStatus.NOT_CONFIRM.getCode());
            confirmPerson.set("issend", AdjConfirmSendStatus.NOT_SENT.getCode());
            confirmPerson.set("sendnum", 0);
            newConfirmPersons.add(confirmPerson);
        }
        if (!newConfirmPersons.isEmpty()) {
            getAdjApprovalDomainService().insertAdjConfirmPerson(newConfirmPersons.toArray(new DynamicObject[0]));
        }
    }

    /**
     * 更新申请单（或指定）调薪人员的确认状态与同步状态
     */
    public void updateAdjApprPerStatus(ConfirmStatusEnum confirmStatus, SynStatusEnum synStatus, List<Long> adjApprBillIds,
            List<Long> adjApprPersonIds) {
        // Both filters apply together when given. With neither list given the method returns, so
        // an unfiltered query over all adjustment persons never runs.
        List<QFilter> filters = new ArrayList<>(2);
        if (CollectionUtils.isNotEmpty(adjApprBillIds)) {
            filters.add(new QFilter("adjapprbill", "in", adjApprBillIds));
        }
        if (CollectionUtils.isNotEmpty(adjApprPersonIds)) {
            filters.add(new QFilter("id", "in", adjApprPersonIds));
        }
        if (filters.isEmpty()) {
            return;
        }
        SWCDataServiceHelper personHelper = new SWCDataServiceHelper(ENTITY_ADJAPPRPERSON);
        DynamicObject[] persons = personHelper.query("id,confirmstatus,synstatus", filters.toArray(new QFilter[0]));
        for (DynamicObject person : persons) {
            // A null status leaves that field unchanged, so either status can be updated alone.
            if (confirmStatus != null) {
                person.set("confirmstatus", confirmStatus.getCode());
            }
            if (synStatus != null) {
                person.set("synstatus", synStatus.getCode());
            }
        }
        if (persons.length > 0) {
            personHelper.update(persons);
        }
    }

    /**
     * 定调薪字段配置中引入时必填的明细字段
     */
    public Set<String> getAdjFdOfImportMustInput(Long adjFieldCfgId) {
        DynamicObject fieldCfg = getAdjApprovalDomainService().getAdjFieldCfgById(adjFieldCfgId);
        // Null when the configuration is missing, an empty set when no entry is mandatory.
        if (fieldCfg == null) {
            return null;
        }
        Set<String> result = Sets.newLinkedHashSet();
        for (DynamicObject entry : fieldCfg.getDynamicObjectCollection("entryentity")) {
            if (entry.getBoolean("ismustinput")) {
                String field = entry.getString("adjdetailfield.number");
                if (StringUtils.isNotBlank(field)) {
                    result.add(field);
                }
            }
        }
        return result;
    }

    private DynamicObject queryConfirmPersonObj(Long adjConfirmPersonId) {
        return adjConfirmPersonId == null ? null : getAdjApprovalDomainService().queryAdjConfirmPersonById(adjConfirmPersonId);
    }

    private long getHrPersonId(Long adjConfirmPersonId) {
        if (adjConfirmPersonId == null) {
            return 0L;
        }
        // The domain service returns a map keyed by confirmation person id; a missing entry maps
        // to 0.
        Long hrPersonId = getAdjApprovalDomainService().queryHrPersonId(Lists.newArrayList(adjConfirmPersonId)).get(adjConfirmPersonId);
        return hrPersonId == null ? 0L : hrPersonId;
    }

    private DynamicObject queryPersonContact(long hrPersonId) {
        if (hrPersonId <= 0L) {
            return null;
        }
        // When several contact records exist, only the first returned is used.
        DynamicObject[] contacts = new SWCDataServiceHelper(ENTITY_PERSON_CONTACT).query("id,person,phone,peremail",
                new QFilter[]{new QFilter("person.id", "=", hrPersonId)});
        return contacts.length == 0 ? null : contacts[0];
    }

    // ------------------------------------------------------------------ 对比属性取值

    /**
     * 按定调薪档案取对比属性值（标准插件，客户扩展可替换）
     *
     * @return 档案id -> 对比属性id -> 属性值
     */
    public Map<Long, Map<Long, Object>> getContrastPropValue(List<ContrastPropConfigEntity> propConfigEntities,
            List<Long> adjFileIds, boolean isVersion) {
        // Null configurations are dropped. The standard plugin is wrapped in an extension proxy,
        // and the event is filled in place by whichever plugin the proxy invokes. A null value map
        // becomes an empty map.
        ContrastPropLoadEvent event = new ContrastPropLoadEvent();
        event.setPropCfgList(propConfigEntities.stream().filter(Objects::nonNull).collect(Collectors.toList()));
        event.setAdjFileIdList(adjFileIds);
        event.setVersion(isVersion);
        HRPluginProxy<IHcdmContrastPropExtPlugin> proxy = HRPlugInProxyFactory.create(new HcdmContrastPropPlugin(),
                IHcdmContrastPropExtPlugin.class,
                "kd.sdk.swc.hcdm.business.extpoint.salarystd.IHcdmContrastPropExtPlugin#loadContrastPropValue", null);
        proxy.callReplaceIfPresent(plugin -> {
            plugin.loadContrastPropValue(event);
            return null;
        });
        return event.getPropValues() == null ? new HashMap<>(0) : event.getPropValues();
    }

    /**
     * Each assignee id becomes one PersonQueryParam. Unlike the file variant, the standard plugin
     * is called directly with no extension proxy, and configurations are passed unfiltered.
     */
    private Map<Long, Map<Long, Object>> getContrastPropValueByDepEmp(List<ContrastPropConfigEntity> propConfigEntities,
            List<Long> depEmpIds) {
        ContrastPropLoadEvent event = new ContrastPropLoadEvent();
        event.setPropCfgList(propConfigEntities);
        event.setVersion(false);
        List<PersonQueryParam> personQueryParams = new ArrayList<>(depEmpIds.size());
        for (Long depEmpId : depEmpIds) {
            PersonQueryParam personQueryParam = new PersonQueryParam();
            personQueryParam.setPersonType("2");
            personQueryParam.setDepEmpId(depEmpId);
            personQueryParams.add(personQueryParam);
        }
        event.setPersonQueryParams(personQueryParams);
        new HcdmContrastPropPluginByDepEmp().loadContrastPropValue(event);
        return event.getPropValues() == null ? new HashMap<>(0) : event.getPropValues();
    }

    private Map<Long, Map<Long, Object>> getContrastPropValueForCand(List<ContrastPropConfigEntity> propConfigEntities,
            Map<Long, DynamicObject> candidateToDysMap) {
        // Also called directly without the proxy; candidate values come from the bill objects
        // gathered in batchMatchStdTableForCandidate.
        CandContrastPropLoadEvent event = new CandContrastPropLoadEvent();
        event.setPropCfg(propConfigEntities);
        event.setCandidateToDysMap(candidateToDysMap);
        event.setVersion(false);
        new HcdmContrastPropPluginForCand().loadContrastPropValueForCand(event);
        return event.getPropValues() == null ? new HashMap<>(0) : event.getPropValues();
    }

    // ------------------------------------------------------------------ 薪酬标准表匹配

    /**
     * 按定调薪档案匹配薪酬标准表：档案的薪酬体系与薪酬结构 -> 项目配置的标准表 -> 对比属性匹配薪等薪档范围
     *
     * @return 档案id -> 标准项目id -> 匹配结果（找不到标准表时带原因）
     */
    public Map<Long, Map<Long, SalaryStdMatchResultNew>> batchMatchStdTable(List<MatchStdTableWithAdjFileParam> params) {
        Map<Long, Map<Long, SalaryStdMatchResultNew>> result = new HashMap<>(16);
        if (CollectionUtils.isEmpty(params)) {
            return result;
        }
        // Files are loaded once for all params; a repeated file id keeps the first object.
        Set<Long> fileIds = params.stream().map(MatchStdTableWithAdjFileParam::getAdjFileId).collect(Collectors.toSet());
        Map<Long, DynamicObject> fileMap = Arrays.stream(new SWCDataServiceHelper("hcdm_adjfileinfo").query(
                        "id,stdscm,salaystructure", new QFilter[]{new QFilter("id", "in", fileIds)}))
                .collect(Collectors.toMap(obj -> obj.getLong("id"), Function.identity(), (o1, o2) -> o1));
        // Only positive structure-system ids are queried; a version is then picked per request by
        // its own effective date.
        Set<Long> scmBoIds = fileMap.values().stream().map(obj -> obj.getLong("stdscm.id")).filter(id -> id > 0L)
                .collect(Collectors.toSet());
        Map<Long, List<DynamicObject>> scmVersions = scmBoIds.isEmpty() ? new HashMap<>(0)
                : getSalaryStdApplicationService().queryStdScmVersionObjWithBoId(scmBoIds);
        List<MatchRequest> requests = new ArrayList<>(params.size());
        for (MatchStdTableWithAdjFileParam param : params) {
            DynamicObject adjFile = fileMap.get(param.getAdjFileId());
            MatchRequest request = new MatchRequest(param.getAdjFileId(), param.getStdItemId(), param.getBsed());
            // A request whose file is missing keeps a null scmVersion and ends as NOSTDSCM_INBSED
            // in doMatch.
            if (adjFile != null) {
                request.structureId = adjFile.getLong("salaystructure.id");
                request.scmVersion = pickVersion(scmVersions.get(adjFile.getLong("stdscm.id")), request.bsed);
            }
            requests.add(request);
        }
        // Property values are requested for every file id in the input, not only those whose
        // requests reached a table.
        doMatch(requests, props -> getContrastPropValue(props, new ArrayList<>(fileIds), false));
        for (MatchRequest request : requests) {
            // Results are keyed file then item; a repeated file and item pair overwrites the
            // earlier result.
            result.computeIfAbsent(request.ownerId, key -> new HashMap<>(4)).put(request.itemId, request.result);
        }
        return result;
    }

    /**
     * 候选人按申请单上的薪酬体系版本、薪酬结构匹配薪酬标准表
     *
     * @return 候选人id -> 标准项目id -> 匹配结果
     */
    public Map<Long, Map<Long, SalaryStdMatchResultNew>> batchMatchStdTableForCandidate(List<MatchStdTableForCandidateParam> params) {
        Map<Long, Map<Long, SalaryStdMatchResultNew>> result = new HashMap<>(16);
        if (CollectionUtils.isEmpty(params)) {
            return result;
        }
        // Candidate params carry a structure-system version id directly, so no date-based pick is
        // made for it. Null or non-positive ids leave scmVersion null, giving NOSTDSCM_INBSED.
        Set<Long> scmVids = params.stream().map(MatchStdTableForCandidateParam::getStdScmId)
                .filter(id -> id != null && id > 0L).collect(Collectors.toSet());
        Map<Long, DynamicObject> scmVersionMap = scmVids.isEmpty() ? new HashMap<>(0)
                : getSalaryStdApplicationService().queryScmVersionObjWithVid(scmVids);
        Map<Long, DynamicObject> candidateToDysMap = new HashMap<>(params.size());
        List<MatchRequest> requests = new ArrayList<>(params.size());
        for (MatchStdTableForCandidateParam param : params) {
            MatchRequest request = new MatchRequest(param.getCandidateId(), param.getStdItemId(), param.getBsed());
            request.structureId = param.getSalaryStructureId() == null ? 0L : param.getSalaryStructureId();
            request.scmVersion = param.getStdScmId() == null ? null : scmVersionMap.get(param.getStdScmId());
            requests.add(request);
            // Candidates without a bill object are left out of the map handed to the property
            // plugin.
            if (param.getCandidateBillObj() != null) {
                candidateToDysMap.put(param.getCandidateId(), param.getCandidateBillObj());
            }
        }
        doMatch(requests, props -> getContrastPropValueForCand(props, candidateToDysMap));
        for (MatchRequest request : requests) {
            result.computeIfAbsent(request.ownerId, key -> new HashMap<>(4)).put(request.itemId, request.result);
        }
        return result;
    }

    /**
     * 按任岗人员匹配薪酬标准表（任岗人员最新定调薪档案的薪酬体系与薪酬结构），结果按入参顺序返回
     */
    public List<SalaryStdMatchResultNew> batchMatchStdTableWithDepEmp(List<StdMatchParamWithDepEmp> params) {
        if (CollectionUtils.isEmpty(params)) {
            return new ArrayList<>(0);
        }
        Set<Long> depEmpIds = params.stream().map(StdMatchParamWithDepEmp::getDepEmpId).filter(Objects::nonNull)
                .collect(Collectors.toSet());
        AdjFileApplicationService adjFileApplicationService = DomainFactory.getInstance(AdjFileApplicationService.class);
        Map<Long, DynamicObject> depEmpFileMap = depEmpIds.isEmpty() ? new HashMap<>(0)
                : adjFileApplicationService.queryLatestFileByDepempId("id,depemp,stdscm,salaystructure", depEmpIds);
        Set<Long> scmBoIds = Sets.newHashSet();
        for (StdMatchParamWithDepEmp param : params) {
            DynamicObject adjFile = depEmpFileMap.get(param.getDepEmpId());
            // A positive scm id on the param wins over the assignee's latest file. The same rule
            // is applied again per request below, and the structure id follows the same
            // preference.
            long scmBoId = param.getStdScmId() != null && param.getStdScmId() > 0L ? param.getStdScmId()
                    : (adjFile == null ? 0L : adjFile.getLong("stdscm.id"));
            if (scmBoId > 0L) {
                scmBoIds.add(scmBoId);
            }
        }
        Map<Long, List<DynamicObject>> scmVersions = scmBoIds.isEmpty() ? new HashMap<>(0)
                : getSalaryStdApplicationService().queryStdScmVersionObjWithBoId(scmBoIds);
        List<MatchRequest> requests = new ArrayList<>(params.size());
        for (StdMatchParamWithDepEmp param : params) {
            MatchRequest request = new MatchRequest(param.getDepEmpId(), param.getStdItemId(), param.getBsed());
            DynamicObject adjFile = depEmpFileMap.get(param.getDepEmpId());
            long scmBoId = param.getStdScmId() != null && param.getStdScmId() > 0L ? param.getStdScmId()
                    : (adjFile == null ? 0L : adjFile.getLong("stdscm.id"));
            request.structureId = param.getSalaryStructureId() != null && param.getSalaryStructureId() > 0L
                    ? param.getSalaryStructureId() : (adjFile == null ? 0L : adjFile.getLong("salaystructure.id"));
            // When no scm id resolves, the key is 0, the lookup gives null, and pickVersion
            // returns null.
            request.scmVersion = pickVersion(scmVersions.get(scmBoId), request.bsed);
            requests.add(request);
        }
        doMatch(requests, props -> getContrastPropValueByDepEmp(props, new ArrayList<>(depEmpIds)));
        List<SalaryStdMatchResultNew> results = new ArrayList<>(requests.size());
        // Requests were built in param order, so index i pairs each result with its param's
        // unionId. The list has one result per input even when matching failed.
        for (int i = 0; i < requests.size(); i++) {
            SalaryStdMatchResultNew matchResult = requests.get(i).result;
            matchResult.setUnionId(params.get(i).getUnionId());
            results.add(matchResult);
        }
        return results;
    }

    /**
     * 用已知的标准表版本与对比属性值匹配薪等薪档范围
     *
     * @return 入参唯一标识 -> 匹配结果
     */
    public Map<String, SimpleStdRangeMatchResult> matchRangeWithStdTableId(List<SimpleStdRangeMatchParam> params) {
        // Only unionId, table id and property values are passed on; each result keeps only the
        // range data, keyed by the unionId returned from the table service.
        Map<String, SimpleStdRangeMatchResult> result = new HashMap<>(16);
        if (CollectionUtils.isEmpty(params)) {
            return result;
        }
        List<SimpleMatchParam> matchParams = new ArrayList<>(params.size());
        for (SimpleStdRangeMatchParam param : params) {
            SimpleMatchParam matchParam = new SimpleMatchParam();
            matchParam.setUnionId(param.getUnionId());
            matchParam.setStdTableId(param.getStdTableId());
            matchParam.setPropValues(param.getPropValues());
            matchParams.add(matchParam);
        }
        getSalaryStdApplicationService().matchTableRange(matchParams).forEach((unionId, matchResult) -> {
            SimpleStdRangeMatchResult rangeResult = new SimpleStdRangeMatchResult();
            rangeResult.setUnionId(unionId);
            rangeResult.setRangeData(matchResult.getRangeData());
            result.put(unionId, rangeResult);
        });
        return result;
    }

    /**
     * 一次匹配请求：所属对象（档案/候选人/任岗人员）、项目、生效日期、薪酬体系版本与薪酬结构
     */
    private static final class MatchRequest {
        /**
         * ownerId is the file, candidate or assignee id depending on the caller; it is the key
         * both for property values and for the returned maps.
         */
        private final Long ownerId;
        private final Long itemId;
        private final Date bsed;
        /**
         * A structureId of 0 means any structure in findScmEntry.
         */
        private long structureId;
        private DynamicObject scmVersion;
        /**
         * doMatch sets scmEntry to the chosen system entry and clears it again when the entry has
         * no table, which removes the request from later steps. stdTableVid stays null until a
         * table version is found.
         */
        private DynamicObject scmEntry;
        private Long stdTableVid;
        private final SalaryStdMatchResultNew result = new SalaryStdMatchResultNew();

        private MatchRequest(Long ownerId, Long itemId, Date bsed) {
            this.ownerId = ownerId;
            this.itemId = itemId;
            // A missing effective date defaults to the current time.
            this.bsed = bsed == null ? new Date() : bsed;
        }
    }

    /**
     * 匹配主流程；propValueLoader 按标准表的对比属性取所属对象的属性值（所属对象id -> 属性id -> 值）
     */
    private void doMatch(List<MatchRequest> requests,
            Function<List<ContrastPropConfigEntity>, Map<Long, Map<Long, Object>>> propValueLoader) {
        // 1. 薪酬体系版本中该项目的配置
        Set<Long> stdTabBoIds = Sets.newHashSet();
        // Each check records a not-found type and stops that request: no system version gives
        // NOSTDSCM_INBSED, no matching entry gives ITEM_NOTEXIST_INSCM, and an entry without a
        // table gives ITEM_NOTSETSTD_INSCM.
        for (MatchRequest request : requests) {
            if (request.scmVersion == null) {
                request.result.setStdTableNotFoundType(StdTabNotFoundType.NOSTDSCM_INBSED);
                continue;
            }
            request.result.setStdScmVid(request.scmVersion.getLong("id"));
            request.scmEntry = findScmEntry(request.scmVersion, request.structureId, request.itemId);
            if (request.scmEntry == null) {
                request.result.setStdTableNotFoundType(StdTabNotFoundType.ITEM_NOTEXIST_INSCM);
                continue;
            }
            request.result.setIsMatchGradeRank(request.scmEntry.getString("ismatchgraderank"));
            long stdTabBoId = request.scmEntry.getLong("salarystandard.id");
            if (stdTabBoId <= 0L) {
                request.result.setStdTableNotFoundType(StdTabNotFoundType.ITEM_NOTSETSTD_INSCM);
                // Clearing scmEntry is what makes step 2 skip this request.
                request.scmEntry = null;
                continue;
            }
            stdTabBoIds.add(stdTabBoId);
        }
        // 2. 生效日期下可用的标准表版本
        Map<Long, List<DynamicObject>> stdVersions = stdTabBoIds.isEmpty() ? new HashMap<>(0)
                : getSalaryStdApplicationService().queryStdVersionObjWithBoId(stdTabBoIds);
        Set<Long> stdTableVids = Sets.newHashSet();
        for (MatchRequest request : requests) {
            if (request.scmEntry == null) {
                continue;
            }
            // STD_UNUSEABLE when no version of the entry's table covers the effective date.
            DynamicObject stdVersion = pickVersion(stdVersions.get(request.scmEntry.getLong("salarystandard.id")), request.bsed);
            if (stdVersion == null) {
                request.result.setStdTableNotFoundType(StdTabNotFoundType.STD_UNUSEABLE);
                continue;
            }
            request.stdTableVid = stdVersion.getLong("id");
            stdTableVids.add(request.stdTableVid);
        }
        // If no request reached a table version, property loading and range matching are skipped
        // entirely.
        if (stdTableVids.isEmpty()) {
            return;
        }
        // 3. 项目需在标准表中；取标准表对比属性上的人员属性值
        Map<Long, SalaryStandardEntryData> stdDataMap = loadStdData(stdTableVids);
        // Property configurations are gathered across all loaded tables, keeping the first per
        // config id, so the loader runs once for the whole batch.
        Map<Long, ContrastPropConfigEntity> allProps = new LinkedHashMap<>(16);
        stdDataMap.values().forEach(stdData -> emptyIfNull(stdData.getContrastPropEntities()).forEach(prop -> {
            if (prop.getPropConfigEntity() != null) {
                allProps.putIfAbsent(prop.getPropConfigId(), prop.getPropConfigEntity());
            }
        }));
        Map<Long, Map<Long, Object>> propValues = allProps.isEmpty() ? new HashMap<>(0)
                : propValueLoader.apply(new ArrayList<>(allProps.values()));
        for (MatchRequest request : requests) {
            if (request.stdTableVid == null) {
                continue;
            }
            SalaryStandardEntryData stdData = stdDataMap.get(request.stdTableVid);
            // A table version that did not load counts as not containing the item.
            boolean itemInStd = stdData != null && emptyIfNull(stdData.getItemEntities()).stream()
                    .anyMatch(item -> Objects.equals(item.getSalaryItemId(), request.itemId));
            if (!itemInStd) {
                request.result.setStdTableNotFoundType(StdTabNotFoundType.ITEM_NOTEXIST_INSTD);
                continue;
            }
            request.result.setStdTableVid(request.stdTableVid);
            request.result.setCoefficientVid(findCoefficientVid(request.scmEntry, request.bsed));
            // Owners without loaded values get an empty map, so each table property maps to null.
            Map<Long, Object> ownerValues = propValues.getOrDefault(request.ownerId, new HashMap<>(0));
            // Only the properties of this request's table are passed. Example: a table with
            // properties A and B gets {A: value, B: value} even if the owner has values for more
            // properties.
            Map<Long, Object> tableValues = new HashMap<>(8);
            for (ContrastPropEntity prop : emptyIfNull(stdData.getContrastPropEntities())) {
                tableValues.put(prop.getPropConfigId(), ownerValues.get(prop.getPropConfigId()));
            }
            request.result.setPersonPropValue(tableValues);
            // 4. 对比属性值匹配薪等薪档范围，按体系项目的匹配策略取薪等薪档
            Map<Long, List<Long>> rangeData = SalaryStdDomainService.matchRange(stdData, tableValues);
            request.result.setRangeData(rangeData);
            // Grade and rank are set only when some range matched and the entry's ismatchgraderank
            // is "1"; the entry's matchstrategy decides which pair is taken.
            if (MapUtils.isNotEmpty(rangeData) && StringUtils.equals("1", request.scmEntry.getString("ismatchgraderank"))) {
                Pair<Long, Long> gradeRank = getSalaryStdApplicationService().getMinOrMaxGradeAndRankIdFromRel(rangeData,
                        request.stdTableVid, request.scmEntry.getString("matchstrategy"));
                if (gradeRank != null) {
                    request.result.setGradeId(gradeRank.getKey());
                    request.result.setRankId(gradeRank.getValue());
                }
            }
        }
    }

    /**
     * 按标准表版本id加载标准表（薪等、薪档、对比属性与对比数据）
     */
    private Map<Long, SalaryStandardEntryData> loadStdData(Set<Long> stdTableVids) {
        Map<Long, SalaryStandardEntryData> result = new HashMap<>(stdTableVids.size());
        if (stdTableVids.isEmpty()) {
            return result;
        }
        // Each loaded table object is converted with its grade, rank, contrast property and
        // contrast data entries into the form matchRange reads.
        Map<Long, DynamicObject> stdObjMap = getSalaryStdApplicationService().queryStdObj(stdTableVids, "salarystddata_a");
        for (Map.Entry<Long, DynamicObject> entry : stdObjMap.entrySet()) {
            result.put(entry.getKey(), EntityConverter.fetchEntityFromModelWithEntryName(entry.getValue(),
                    "salarygrade", "salaryrank", "contrastps", "contrastsumdata"));
        }
        return result;
    }

    private static <T> List<T> emptyIfNull(List<T> list) {
        return list == null ? Collections.emptyList() : list;
    }

    /**
     * 薪酬体系版本中指定薪酬结构（未指定时不限）下的项目分录
     */
    private static DynamicObject findScmEntry(DynamicObject scmVersion, long structureId, Long itemId) {
        for (DynamicObject entry : scmVersion.getDynamicObjectCollection("entryentity")) {
            // A null item id compares as 0, so it matches only entries whose item id is 0; the
            // first matching entry in collection order wins.
            if (entry.getLong("standarditem.id") != (itemId == null ? 0L : itemId)) {
                continue;
            }
            // A structureId of 0 or less accepts an entry of any structure.
            if (structureId > 0L && entry.getLong("salstructurent.id") != structureId) {
                continue;
            }
            return entry;
        }
        return null;
    }

    /**
     * 项目配置了系数表时，取系数表中在生效日期可用的系数版本
     */
    private static Long findCoefficientVid(DynamicObject scmEntry, Date bsed) {
        // Null when no coefficient table is configured or it has no coefficients. Otherwise the
        // history versions of all its coefficients are pooled and one is picked by date.
        long coefficientTabId = scmEntry.getLong("coefficienttabent.id");
        if (coefficientTabId <= 0L) {
            return null;
        }
        DynamicObjectCollection coefficients = SalaryStandardScmHelper.queryCoefByTabId(Lists.newArrayList(coefficientTabId));
        if (coefficients.isEmpty()) {
            return null;
        }
        Set<Long> coefficientIds = SalaryStandardScmHelper.getCoefIds(coefficients);
        List<DynamicObject> versions = new ArrayList<>(SalaryStandardScmHelper.queryCoefHisInfoByIds(coefficientIds));
        DynamicObject version = pickVersion(versions, bsed);
        return version == null ? null : version.getLong("id");
    }

    /**
     * 取生效日期落在 [bsed, bsled] 内的版本（失效日期为空表示长期有效），多个时取生效日期最晚的
     */
    private static DynamicObject pickVersion(Collection<DynamicObject> versions, Date date) {
        // The target is normalised with SWCDateTimeUtils.getDayDate before comparing. A version
        // covers it when bsed is not after it and bsled is not before it, with null bounds open.
        // Example: version A from day 1 with no end and version B from day 100 to day 200. For day
        // 150 both cover and B wins; for day 250 only A covers.
        if (versions == null || date == null) {
            return null;
        }
        date = SWCDateTimeUtils.getDayDate(date);
        DynamicObject picked = null;
        for (DynamicObject version : versions) {
            Date bsed = version.getDate("bsed");
            Date bsled = version.getDate("bsled");
            boolean covered = (bsed == null || !bsed.after(date)) && (bsled == null || !bsled.before(date));
            // A version with a null bsed wins only when nothing has been picked yet. A later
            // non-null start replaces a null-start pick, and equal starts keep the first.
            if (covered && (picked == null || (bsed != null && (picked.getDate("bsed") == null
                    || bsed.after(picked.getDate("bsed")))))) {
                picked = version;
            }
        }
        return picked;
    }
}
