/*
 * Coordinates salary adjustment approval bills with their per-person confirmation letters. It
 * finds each letter's template by walking from confirm person to approval bill, then to adjustment
 * scheme, then to template. It fills the template's placeholders with supplied values, turns the
 * letters into PDFs or sends them to a printer, and records send, feedback and attachment state.
 * It also stores and checks salted password hashes for confirmation accounts. Persistence goes
 * through five entity services injected via setters, which must all be set before the delegating
 * methods run; approval bills themselves are read through the serviceHelper field.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjapproval.service;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.LoginUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.service.BosPrintServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.util.PasswordEncryptUtil;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.entityservice.AdjConfirmPersonService;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.entityservice.AdjConfirmPrintTemplateService;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.entityservice.AdjConfirmQueryAccountService;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.entityservice.AdjConfirmTemplateService;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.entityservice.AdjSchemeService;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums.AdjConfirmConfirmType;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums.AdjConfirmFeedbackStatus;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums.AdjConfirmSendStatus;
import kd.swc.hcdm.business.validator.bean.ValidateResult;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.CollectionUtils;

/**
 * Stateless apart from the injected entity services and the bill query helper, so one instance can
 * serve many calls as long as those collaborators are set.
 */
@HrDomainEntity
public class AdjApprovalDomainService {
    private Log log = LogFactory.getLog(AdjApprovalDomainService.class);

    /**
     * Lazily matches the shortest text between a '{' and the next '}', so "{a} and {b}" yields "a"
     * and "b" rather than one long match; group 1 is the name without braces.
     */
    private static final Pattern pattern = Pattern.compile("\\{(.*?)\\}");
    private static final String MAIN_ENTITY = "hcdm_adjapprbill";
    /**
     * Bound to the approval bill entity and used by queryAdjBillObjs and isExistAdjApprBill;
     * methods that need other entities build their own local helper instead of reusing this one.
     */
    private SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(MAIN_ENTITY);

    private AdjConfirmPersonService adjConfirmPersonService;
    private AdjConfirmPrintTemplateService adjConfirmPrintTemplateService;
    private AdjConfirmQueryAccountService adjConfirmQueryAccountService;
    private AdjConfirmTemplateService adjConfirmTemplateService;
    private AdjSchemeService adjSchemeService;

    public AdjConfirmPersonService getAdjConfirmPersonService() {
        return adjConfirmPersonService;
    }

    public void setAdjConfirmPersonService(AdjConfirmPersonService adjConfirmPersonService) {
        this.adjConfirmPersonService = adjConfirmPersonService;
    }

    public AdjConfirmPrintTemplateService getAdjConfirmPrintTemplateService() {
        return adjConfirmPrintTemplateService;
    }

    public void setAdjConfirmPrintTemplateService(AdjConfirmPrintTemplateService adjConfirmPrintTemplateService) {
        this.adjConfirmPrintTemplateService = adjConfirmPrintTemplateService;
    }

    public AdjConfirmQueryAccountService getAdjConfirmQueryAccountService() {
        return adjConfirmQueryAccountService;
    }

    public void setAdjConfirmQueryAccountService(AdjConfirmQueryAccountService adjConfirmQueryAccountService) {
        this.adjConfirmQueryAccountService = adjConfirmQueryAccountService;
    }

    public AdjConfirmTemplateService getAdjConfirmTemplateService() {
        return adjConfirmTemplateService;
    }

    public void setAdjConfirmTemplateService(AdjConfirmTemplateService adjConfirmTemplateService) {
        this.adjConfirmTemplateService = adjConfirmTemplateService;
    }

    public AdjSchemeService getAdjSchemeService() {
        return adjSchemeService;
    }

    public void setAdjSchemeService(AdjSchemeService adjSchemeService) {
        this.adjSchemeService = adjSchemeService;
    }

    /**
     * Groups adjustment file ids by approval bill id from the approval-person rows. A null or
     * empty input skips the query and returns an empty map; a file appearing twice under one bill
     * is listed twice.
     */
    public Map<Long, List<Long>> queryAdjApprovalPersonFileId(List<Long> adjApprBillIds) {
        // 如果列表为空，返回空结果
        DynamicObject[] personObjs = new DynamicObject[0];
        if (CollectionUtils.isNotEmpty(adjApprBillIds)) {
            // Local helper for the approval-person entity; it shadows the bill-bound field of the
            // same name.
            SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjapprperson");
            personObjs = serviceHelper.query("id,adjfile,adjapprbill", new QFilter[]{new QFilter("adjapprbill", "in", adjApprBillIds)});
        }
        HashMap<Long, List<Long>> result = Maps.newHashMap();
        for (DynamicObject personObj : personObjs) {
            long billId = personObj.getLong("adjapprbill");
            long fileId = personObj.getLong("adjfile.id");
            List<Long> values = result.computeIfAbsent(billId, val -> Lists.newArrayList());
            values.add(fileId);
        }
        return result;
    }

    /**
     * 根据调薪申请单id获取到调薪方案上配置的确认模板id
     * @param adjApprovalBillIds 调薪申请单id
     * @return 调薪单id->模板id
     */
    public Map <Long, Long> queryTemplateIdByAdjApprovalBillIds(Set <Long> adjApprovalBillIds) {
        HashSet <Long> adjScmIds = Sets.newHashSet();

        // pair: 调薪申请单id —> 确认模板id
        Map <Long, Long> resultMap = Maps.newHashMapWithExpectedSize(adjApprovalBillIds.size());

        // Three batched steps (bills, then their schemes, then the template id on each scheme)
        // replace a query per bill. Every given id is expected to resolve to a loaded bill whose
        // scheme is also found, since both lookups below are dereferenced without a null check.
        Map <Long, DynamicObject> billObjMap = queryAdjBillObjs("id,salaryadjscm", Lists.newArrayList(adjApprovalBillIds));
        // 收集方案
        billObjMap.forEach((key, value) -> adjScmIds.add(value.getLong("salaryadjscm.id")));
        Map <Long, DynamicObject> adjScmObjMap = this.queryAdjSchema("id,adjconfirmtpl", adjScmIds);

        // 调薪申请单id -> 调薪确认模板id
        for (Long adjApprovalBillId : adjApprovalBillIds) {
            DynamicObject billObj = billObjMap.get(adjApprovalBillId);
            Long tplId = adjScmObjMap.get(billObj.getLong("salaryadjscm.id")).getLong("adjconfirmtpl.id");
            resultMap.put(adjApprovalBillId, tplId);
        }

        return resultMap;
    }

    /**
     * Status counting and keyword filtering are done entirely by the confirm-person service; the
     * outer key is the approval bill id as passed in.
     */
    public Map <Long, Map <String, Integer>> countAdjConfirmStatistic(List <Long> adjApprovalBillIds, String keyword) {
        return adjConfirmPersonService.countPersonWithAllStatus(adjApprovalBillIds, keyword);
    }

    public Map <Long, List<Map <String, Object>>> getAdjConfirmAttachment(List <Long> adjConfirmPersonIds) {
        return this.adjConfirmPersonService.queryAttachmentFile(adjConfirmPersonIds);
    }

    /**
     * 生成调薪确认函PDF
     *
     * @param adjConfirmPersonIds 调薪确认人Id
     * @return 返回打印文件对象
     */
    public PrtAttach doGenerateAdjConfirmPDF(List <Long> adjConfirmPersonIds) {
        // Builds a single print task over all given confirm persons using the default print
        // template of the confirm-person form; the export type value matches the one setTaskInfo
        // uses.
        PrintWork work = new PrintWork();
        work.setPrintLang(RequestContext.get().getLang().toString());

        work.setExpType("1");
        PrintTask task = new PrintTask();
        work.add(task);
        task.setFormId("hcdm_adjconfirmperson");
        task.setTplId(this.adjConfirmPrintTemplateService.getTemplateId("hcdm_adjconfirmperson"));
        task.setPrintType("billForm");

        // setPkIds takes a List of Object, so the Long ids are copied into a new list because
        // generics do not allow passing List of Long directly.
        List<Object> objects = Lists.newArrayListWithExpectedSize(adjConfirmPersonIds.size());
        objects.addAll(adjConfirmPersonIds);
        task.setPkIds(objects);

        return BosPrintServiceHelper.execPrint(work);
    }

    /**
     * Unlike doGenerateAdjConfirmPDF, the template and the person ids come from parameterMap, and
     * the whole map travels to the print job as an extension parameter.
     */
    public PrtAttach doGenerateAdjConfirmPDFForOnePage(Map<String, Object> parameterMap) {
        PrintWork work = setTaskInfo(parameterMap);
        return BosPrintServiceHelper.execPrint(work);
    }

    /**
     * Reads two optional keys from parameterMap: printTemplateId (blank falls back to the form's
     * default template) and adjConfirmTplAndPersonMap (template id to confirm-person ids,
     * flattened into the task's primary keys).
     */
    private PrintWork setTaskInfo(Map<String, Object> parameterMap) {
        String printTemplateId = (String) parameterMap.get("printTemplateId");
        // 创建一个工单
        PrintWork work = new PrintWork();
        // 指定打印语言
        work.setPrintLang(RequestContext.get().getLang().toString());
        // PDF文件输出
        work.setExpType("1");
        // 创建打印任务
        PrintTask task = new PrintTask();
        work.add(task);

        // 批量定制打印
        Map<String, Object> map = new HashMap<>(1);
        // The full parameter map is handed to the print run under the key "parameterMap", so
        // anything the caller puts there is visible to the print customisation.
        map.put("parameterMap", parameterMap);
        work.setExtParam(map);

        if(SWCStringUtils.isEmpty(printTemplateId)) {
            printTemplateId = this.adjConfirmPrintTemplateService.getTemplateId("hcdm_adjconfirmperson");
        }
        task.setFormId("hcdm_adjconfirmperson");
        task.setTplId(printTemplateId);
        task.setPrintType("billForm");

        // 按模板过滤数据
        Object adjConfirmTplAndPersonMapObj = parameterMap.get("adjConfirmTplAndPersonMap");
        List<Long> adjConfirmPersonIds = new ArrayList<>(16);
        // Without the grouping map the task is given an empty key list; with it, ids are
        // concatenated in the map's iteration order and a person listed under two templates
        // appears twice.
        if(adjConfirmTplAndPersonMapObj != null) {
            // Unchecked raw cast; the stored value must really be a map from Long to List of Long,
            // or a ClassCastException surfaces later when entries are read.
            Map<Long, List<Long>> adjConfirmTplAndPersonMap = (Map)adjConfirmTplAndPersonMapObj;
            for(Map.Entry<Long, List<Long>> entry : adjConfirmTplAndPersonMap.entrySet()) {
                adjConfirmPersonIds.addAll(entry.getValue());
            }
        }
        List<Object> objects = Lists.newArrayListWithExpectedSize(adjConfirmPersonIds.size());
        objects.addAll(adjConfirmPersonIds);
        task.setPkIds(objects);
        return work;
    }



    /**
     * Same task setup as doGenerateAdjConfirmPDF, but the result is sent straight to the printer
     * identified by printerId instead of being returned as an attachment.
     */
    public void printAdjConfirmPDF(List <Long> adjConfirmPersonIds, String printerId) {
        PrintWork work = new PrintWork();
        work.setPrintLang(RequestContext.get().getLang().toString());

        work.setExpType("1");
        PrintTask task = new PrintTask();
        work.add(task);
        task.setFormId("hcdm_adjconfirmperson");
        task.setTplId(this.adjConfirmPrintTemplateService.getTemplateId("hcdm_adjconfirmperson"));
        task.setPrintType("billForm");

        List<Object> objects = Lists.newArrayListWithExpectedSize(adjConfirmPersonIds.size());
        objects.addAll(adjConfirmPersonIds);
        task.setPkIds(objects);
        // 打印
        BosPrintServiceHelper.doPrintDirect(printerId, work);
    }

    public void printAdjConfirmPDFForOnePage(Map<String, Object> parameterMap) {
        PrintWork work = setTaskInfo(parameterMap);
        // The printer id travels inside the same parameter map as the template and person
        // grouping.
        String printerId = (String) parameterMap.get("printerId");
        BosPrintServiceHelper.doPrintDirect(printerId, work);
    }

    /**
     * Returns, per confirm-person id, the placeholder names in that person's template, in textual
     * order and with repeats kept. A person whose template was not found gets an empty list,
     * because the empty content yields no matches.
     */
    public Map <Long, List <String>> queryAdjConfirmTemplateParamNames(List <Long> adjConfirmPersonIds) {
        Map <Long, DynamicObject> adjConfirmTemplateDyObjMap = this.queryAdjConfirmTemplate(adjConfirmPersonIds);

        Map <Long, List <String>> templateParamNames = Maps.newLinkedHashMapWithExpectedSize(16);
        for(Map.Entry<Long, DynamicObject> entry : adjConfirmTemplateDyObjMap.entrySet()) {
            DynamicObject adjConfirmTemplateDyObj = entry.getValue();
            String content = adjConfirmTemplateDyObj == null ? "" : adjConfirmTemplateDyObj.getString("content");
            templateParamNames.put(entry.getKey(), this.collectAdjConfirmTemplateParamNames(content));
        }
        return templateParamNames;
    }

    /**
     * Same extraction as queryAdjConfirmTemplateParamNames but keyed by template id, for callers
     * that already grouped persons by template.
     */
    public Map <Long, List <String>> queryAdjConfirmTemplateContentById(Set<Long> adjConfirmTplIdSet) {
        Map <Long, DynamicObject> adjConfirmTemplateDyObjMap = this.queryAdjConfirmTemplateById(adjConfirmTplIdSet);

        Map <Long, List <String>> templateParamNames = Maps.newLinkedHashMapWithExpectedSize(16);
        for(Map.Entry<Long, DynamicObject> entry : adjConfirmTemplateDyObjMap.entrySet()) {
            DynamicObject adjConfirmTemplateDyObj = entry.getValue();
            String content = adjConfirmTemplateDyObj == null ? "" : adjConfirmTemplateDyObj.getString("content");
            templateParamNames.put(entry.getKey(), this.collectAdjConfirmTemplateParamNames(content));
        }
        return templateParamNames;
    }


    private Map <Long, DynamicObject> queryAdjConfirmTemplateById(Set <Long> adjConfirmTplIdSet) {
        return adjConfirmTemplateService.queryAdjConfirmTemplate(adjConfirmTplIdSet);
    }

    /**
     * Example: content "Dear {name}, raise {amount}" gives ["name", "amount"]; with "{a{b}" the
     * lazy pattern starts at the first '{' and stops at the first '}', giving "a{b".
     */
    private List <String> collectAdjConfirmTemplateParamNames(String content) {
        List <String> paramNames = Lists.newArrayList();
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            paramNames.add(matcher.group(1));
        }
        return paramNames;
    }

    /**
     * 生成调薪确认函
     *
     * @param templateParamValue 模板变量及其变量值
     * @return 调薪确认人ID, 调薪确认函内容
     */
    public Map <Long, String> generateAdjConfirmTextWithParam(Map <Long, List <List <Map <String, String>>>> templateParamValue) {
        // Persons are matched to templates through queryAdjConfirmTemplate, so a person that
        // method does not return is absent from the result. A person whose template is missing
        // gets letter text built from empty content.
        Set <Long> adjConfirmPersonIdSet = templateParamValue.keySet();
        Map <Long, DynamicObject> adjConfirmTemplateDyObjMap = this.queryAdjConfirmTemplate(new ArrayList <>(adjConfirmPersonIdSet));
        Map <Long, String> adjConfirmContent = Maps.newHashMapWithExpectedSize(adjConfirmTemplateDyObjMap.size());
        for(Map.Entry<Long, DynamicObject> entry : adjConfirmTemplateDyObjMap.entrySet()) {
            Long adjPersonId = entry.getKey();
            DynamicObject adjConfirmTemplateDyObj = entry.getValue();
            String templateContent = adjConfirmTemplateDyObj == null ? "" : adjConfirmTemplateDyObj.getString("content");
            adjConfirmContent.put(adjPersonId, this.generateAdjConfirmText(templateContent, templateParamValue.get(adjPersonId)));
        }
        return adjConfirmContent;
    }

    /**
     * 生成调薪确认函(按模板)
     *  @param templateParamValue 模板变量及其变量值
     * @param adjConfirmTplAndPersonMap 调薪确认人按模板过滤分组
     * @return 调薪确认人ID, 调薪确认函内容
     */
    public Map <Long, String> generateAdjConfirmTextWithParamByTpl(Map <Long, List <List <Map <String, String>>>> templateParamValue,
                                                          Map<Long, List<Long>> adjConfirmTplAndPersonMap) {

        // Each template is loaded once for all persons grouped under it. A person listed under
        // several templates keeps the text of whichever group is visited last, since later puts
        // overwrite earlier ones.
        Map <Long, DynamicObject> adjConfirmTemplateDyObjMap = this.queryAdjConfirmTemplateById(adjConfirmTplAndPersonMap.keySet());
        Map <Long, String> adjConfirmContent = Maps.newHashMapWithExpectedSize(adjConfirmTemplateDyObjMap.size());
        // 根据模板生成确认函
        for(Map.Entry<Long, List<Long>> entry : adjConfirmTplAndPersonMap.entrySet()) {
            List<Long> adjConfirmPersonIdList = entry.getValue();
            // A template key mapped to a null list is skipped, so those persons get no entry at
            // all.
            if(adjConfirmPersonIdList != null) {
                Long adjConfirmTplId = entry.getKey();

                for(Long adjConfirmPersonId : adjConfirmPersonIdList) {
                    DynamicObject adjConfirmTplDy = adjConfirmTemplateDyObjMap.get(adjConfirmTplId);
                    String templateContent = adjConfirmTplDy == null ? "" : adjConfirmTplDy.getString("content");
                    adjConfirmContent.put(adjConfirmPersonId, this.generateAdjConfirmText(templateContent, templateParamValue.get(adjConfirmPersonId)));
                }
            }

        }
        return adjConfirmContent;
    }

    /**
     * 根据模板变量生成调薪确认函
     *
     * @param templateContent 模板内容, 带有变量占位符
     * @param params 变量值
     * @return 调薪确认函文本
     */
    private String generateAdjConfirmText(String templateContent, List <List <Map <String, String>>> params) {
        // With null or empty params the template is returned untouched, placeholders included.
        // Otherwise bracketed loop segments are expanded first, because splitLoopParam keys each
        // segment by the original text between '[' and ']'. If single placeholders were filled
        // first, that text would change and the "[segment]" replacement would no longer match.
        if (CollectionUtils.isNotEmpty(params)) {
            log.info("模板参数变量值:{}", JSONObject.toJSONString(params));
            Map <String, String> fparams = this.splitLoopParam(templateContent, params);
            for (Map.Entry <String, String> fparam : fparams.entrySet()) {
                String paramKey = fparam.getKey();
                String paramValue = fparam.getValue();
                templateContent = templateContent.replace("[" + paramKey + "]", paramValue);
            }
            // Outside loop segments only the first row's first group of values is used. In the
            // example under splitLoopParam, a "{name}" outside brackets takes its value from that
            // first group alone.
            List <Map <String, String>> paramEnt = params.get(0);
            for (Map <String, String> paramMap : paramEnt) {
                for (Map.Entry <String, String> param : paramMap.entrySet()) {
                    String paramKey = param.getKey();
                    String paramValue = param.getValue();
                    // Blank values become "" so no placeholder text is left in the letter; inside
                    // loop segments only null values become "" and others are inserted as given.
                    templateContent = templateContent.replace("{" + paramKey + "}", StringUtils.isBlank(paramValue) ? "" : paramValue);
                }
            }
        }
        return templateContent;
    }

    /**
     * Collects each bracketed segment and repeats it once per value map across all rows, joining
     * the copies with "<br/>". Example: for "Items:[{item} x{qty}] end" and rows [[{item=A,
     * qty=1}], [{item=B, qty=2}]], the key "{item} x{qty}" maps to "A x1<br/>B x2<br/>".
     */
    private Map <String, String> splitLoopParam(String templateContent, List <List <Map <String, String>>> params) {
        Map <String, String> templateValueMap = Maps.newHashMapWithExpectedSize(16);
        while (templateContent.indexOf('[') >= 0) {
            // Each pass cuts the text after the next '[', so the loop ends once no '[' remains.
            // With "[a[b]" it records segment "a[b" and then "b".
            templateContent = templateContent.substring(templateContent.indexOf('[') + 1);
            // A '[' with no later ']' or an empty "[]" (']' at position 0) adds no entry, so that
            // bracket text is left unreplaced in the letter.
            if (templateContent.indexOf(']') > 0) {
                String segment = templateContent.substring(0, templateContent.indexOf(']'));
                StringBuilder temp = new StringBuilder();
                for (List <Map <String, String>> paramEnt : params) {
                    for (Map <String, String> paramMap : paramEnt) {
                        String wayTemp = segment;
                        for (Map.Entry <String, String> param : paramMap.entrySet()) {
                            String paramKey = param.getKey();
                            String paramValue = param.getValue();
                            wayTemp = wayTemp.replace("{" + paramKey + "}", paramValue == null ? "" : paramValue);
                        }
                        temp.append(wayTemp).append("<br/>");
                    }
                }
                templateValueMap.put(segment, temp.toString());
            }
        }
        return templateValueMap;
    }

    /** 调薪确认函替换所用的值从调薪单中取值 */
    public DynamicObject[] queryAdjConfirmTemplateParamValue(List <String> properties, Set <Long> adjApprovalBillIdSet, Set<Long> personIdSet) {
        // The caller's properties are appended after a fixed field list. Rows must match both
        // filters: the approval bill is in the bill set and the person is in the person set.
        String selectProperties = String.join(",", properties);
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjapprperson");
        return serviceHelper.query("adjapprbill, adjfile.id, adjfile.empposorgrel.id," +
                "adjfile.depemp.id, entryentity.calctype," +
                "entryentity.pregrade, entryentity.prerank," +
                "entryentity.grade, entryentity.rank, entryentity.salargrel, entryentity.salarystd," +
                "entryentity.currency, entryentity.suggestminrange, entryentity.suggestmaxrange, entryentity.suggestminamount, entryentity.standarditem," +
                "entryentity.suggestmaxamount, entryentity.precurrency,entryentity.standarditem,entryentity.pregrade," +
                "entryentity.salarypercent,entryentity.salaryseeprate,entryentity.reason," +
                "entryentity.reason,adjfile.empposorgrel,adjfile.empposorgrel.adminorg," +
                selectProperties, new QFilter[]{new QFilter("adjapprbill", "in", adjApprovalBillIdSet),
                new QFilter("person.id", "in", personIdSet)});
    }

    /** 根据调薪确认人ID生成消息提醒文本 */
    public String generateNotifyMsg(long adjConfirmPersonId) {
        return null;
    }

    /** 修改调薪确认人状态为已发送 */
    public void markAsSendConfirm(List <Long> adjConfirmPersonIds, Map <Long, Date> personExpiryDateMap, boolean isFromRepeatSend) {
        // Only the send status enum value is chosen here; how the expiry dates and the resend flag
        // are applied is up to the confirm-person service.
        adjConfirmPersonService.updateSendStatus(adjConfirmPersonIds, AdjConfirmSendStatus.HAS_SENT, personExpiryDateMap, isFromRepeatSend);
    }

    /**
     * 保存调薪确认单附件
     */
    public void updateAdjConfirmAttachment(Map <Long, List <Map <String, Object>>> attachments) {
        // New attachments are listed before the stored ones. The caller's lists are extended in
        // place, so the map passed in holds the merged lists after this call. Each key is expected
        // to have an entry in the stored result.
        Map <Long, List <Map <String, Object>>> oldAttachment = adjConfirmPersonService.queryAttachmentFile(Lists.newArrayList(attachments.keySet()));
        for (Map.Entry <Long, List <Map <String, Object>>> entry : attachments.entrySet()) {
            entry.getValue().addAll(oldAttachment.get(entry.getKey()));
        }
        adjConfirmPersonService.updateAdjConfirmAttachment(attachments);
    }

    /**
     * 根据调薪确认人ID，更新调薪确认单的反馈状态为“已确认”,确认方式为“线下”
     */
    public void markAsOffLineConfirm(List <Long> adjConfirmPersonIds) {
        // The feedback status and the offline confirm type are written together in one service
        // call.
        adjConfirmPersonService.updateFeedbackStatus(adjConfirmPersonIds, AdjConfirmFeedbackStatus.CONFIRMED, AdjConfirmConfirmType.OFF_LINE);
    }

    public boolean checkDockingPayslip() {
        return false;
    }

    public boolean verifyPassword(String password, long hrPersonId) {
        // The salt is derived from the person id, so the same password hashes differently for
        // different persons. saveAdjConfirmAccount uses the same salt and hash routine, which is
        // what lets a stored hash be reproduced here.
        String passwordByDb = adjConfirmQueryAccountService.queryAccountPassword(hrPersonId);
        String salt = LoginUtils.getCorrectUserIDSalt(String.valueOf(hrPersonId));
        String encryptePassword = PasswordEncryptUtil.getEncryptePasswordWithSalt(password, salt);
        // A missing account (null stored hash) fails the check. A login record is written only on
        // a successful match.
        if (passwordByDb != null && passwordByDb.equals(encryptePassword)) {
            adjConfirmQueryAccountService.insertLoginRecord(hrPersonId);
            return true;
        } else {
            return false;
        }
    }


    public Map <Long, DynamicObject> queryAdjConfirmAccount(List <Long> hrPersonIds) {
        return adjConfirmQueryAccountService.queryAdjConfirmAccount(hrPersonIds);
    }

    public ValidateResult resetPassword(String password, long hrPersonId) {
        return adjConfirmQueryAccountService.updateNewPassword(hrPersonId, password);
    }

    public void saveAdjConfirmAccount(String password, long hrPersonId) {
        // A new account object is built from the entity's metadata, and only the person id and the
        // salted hash are set on it; the plain password is not stored.
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType("hcdm_adjconfirmaccount");
        String salt = LoginUtils.getCorrectUserIDSalt(String.valueOf(hrPersonId));
        String encryptePassword = PasswordEncryptUtil.getEncryptePasswordWithSalt(password, salt);
        DynamicObject adjConfirmAccount = new DynamicObject(entityType);
        adjConfirmAccount.set("personid", hrPersonId);
        adjConfirmAccount.set("password", encryptePassword);
        adjConfirmQueryAccountService.saveAdjConfirmAccount(adjConfirmAccount);
    }

    /**
     * 接受调薪确认
     */
    public void onLineConfirmAgree(long adjConfirmPersonId) {
        adjConfirmPersonService.userConfirm(adjConfirmPersonId);
    }

    /**
     * 拒绝调薪确认
     */
    public void onLineConfirmRefuse(long adjConfirmPersonId) {
        adjConfirmPersonService.userConfirmRefuse(adjConfirmPersonId);
    }

    public Map <Long, Long> queryAdjFileByConfirmPerson(List <Long> adjConfirmPersonIds) {
        return adjConfirmPersonService.queryAdjFileId(adjConfirmPersonIds);
    }

    /**
     * 调薪确认反馈状态
     */
    public Map <Long, AdjConfirmFeedbackStatus> queryAdjConfirmFeedbackStatus(List <Long> adjConfirmPersonIds) {
        return adjConfirmPersonService.queryFeedbackStatus(adjConfirmPersonIds);
    }

    public Map <Long, AdjConfirmSendStatus> queryAdjConfirmSendStatus(List <Long> adjConfirmPersonIds) {
        return adjConfirmPersonService.querySendStatus(adjConfirmPersonIds);
    }

    // 判断调薪确认人状态是否为未发送、以及反馈状态是否是未确认
    public List <Long> queryNeedSendConfirmPerson(List <Long> adjConfirmPersonIds) {
        // Both status maps are loaded in bulk for the whole id list before filtering, instead of
        // one query per person.
        Map <Long, AdjConfirmSendStatus> sendStatus = adjConfirmPersonService.querySendStatus(adjConfirmPersonIds);
        Map <Long, AdjConfirmFeedbackStatus> feedbackStatusMap = adjConfirmPersonService.queryFeedbackStatus(adjConfirmPersonIds);
        // Keeps the input order and any duplicate ids. An id missing from either status map gets
        // null, fails the equality checks and is left out.
        return adjConfirmPersonIds.stream()
                .filter(aLong -> feedbackStatusMap.get(aLong) == AdjConfirmFeedbackStatus.NOT_CONFIRM
                        && sendStatus.get(aLong) == AdjConfirmSendStatus.NOT_SENT)
                .collect(Collectors.toList());
    }

    public Map <Long, Long> queryAdjApprovalBillIds(List <Long> adjConfirmPersonIds) {
        return adjConfirmPersonService.queryAdjApprovalBillIds(adjConfirmPersonIds);
    }

    public Map <Long, DynamicObject> queryAdjConfirmPersonData(List <Long> adjConfirmPersonIds) {
        // hcdm_adjconfirmperson
        String selectProperties = "id, adjapprovalbill, person.id, adjfile.id";
        DynamicObject[] datas = this.adjConfirmPersonService.queryPersonById(selectProperties, adjConfirmPersonIds);
        // Collectors.toMap throws IllegalStateException if the same id appears in two returned
        // rows.
        return Arrays.stream(datas).collect(Collectors.toMap(object -> object.getLong("id"), Function.identity()));
    }


    public Map <Long, String> queryMsgTemplateNumbers(Collection <Long> adjConfirmTemplateIds) {
        return adjConfirmTemplateService.queryMsgTemplateNumber(adjConfirmTemplateIds);
    }

    public void updateAdjConfirmPersonAttachment(Map <Long, List <Map <String, Object>>> personAttachments) {
        adjConfirmPersonService.updateAdjConfirmAttachment(personAttachments);
    }

    /**
     * Resolves each confirm person to its template in three batched queries: bills by id, schemes
     * by id, templates by id. A person maps to null when its template id is not among the loaded
     * templates. Each bill and scheme reached is expected to be loaded, since both are
     * dereferenced directly.
     */
    public Map <Long, DynamicObject> queryAdjConfirmTemplate(List <Long> adjConfirmPersonIds) {
        Map <Long, Long> adjApprovalBills = this.queryAdjApprovalBillIds(adjConfirmPersonIds);
        // 调薪申请单
        Set <Long> adjApprovalBillIds = Sets.newHashSet();
        // 调薪方案
        Set <Long> adjScmIds = Sets.newHashSet();
        // 调薪单确认模板
        Set <Long> templateIdSet = Sets.newHashSet();

        // 收集申请单
        adjApprovalBills.forEach((key, value) -> adjApprovalBillIds.add(value));

        // 查询调薪申请单, 收集方案id
        Map <Long, DynamicObject> billObjMap = this.queryAdjBillObjs("id,salaryadjscm", Lists.newArrayList(adjApprovalBillIds));
        billObjMap.forEach((key, value) -> adjScmIds.add(value.getLong("salaryadjscm.id")));

        // 查询方案,收集模板id
        Map <Long, DynamicObject> adjTplObjMap = this.queryAdjSchema("id,adjconfirmtpl", adjScmIds);
        // Persons sharing a template cause one fetch, because template ids are gathered into a
        // set.
        adjTplObjMap.values().forEach(object -> templateIdSet.add(object.getLong("adjconfirmtpl.id")));

        // 模板
        Map<Long, DynamicObject> adjConfirmTemplateDyObjs = adjConfirmTemplateService.queryAdjConfirmTemplate(templateIdSet);

        // 结果:  key: 调薪确认人id  value: 模板
        Map <Long, DynamicObject> adjConfirmTemplates = Maps.newHashMapWithExpectedSize(adjApprovalBills.size());
        // 匹配模板
        for (Map.Entry<Long, Long> adjApprovalBill : adjApprovalBills.entrySet()) {
            Long adjConfirmPersonId = adjApprovalBill.getKey();

            // 申请单id
            Long billId = adjApprovalBills.get(adjConfirmPersonId);

            // 方案id
            long scmId = billObjMap.get(billId).getLong("salaryadjscm.id");

            // 模板
            DynamicObject scmObj = adjTplObjMap.get(scmId);
            DynamicObject tplObj = adjConfirmTemplateDyObjs.get(scmObj.getLong("adjconfirmtpl.id"));
            adjConfirmTemplates.put(adjConfirmPersonId, tplObj);
        }
        return adjConfirmTemplates;
    }

    public Map<String, String> getVarParamMap() {
        return adjConfirmTemplateService.createVarParamMap();
    }

    public void insertAdjConfirmPerson(DynamicObject[] adjConfirmPersonObjs) {
        adjConfirmPersonService.insertAdjConfirmPerson(adjConfirmPersonObjs);
    }

    public Map <Long, Long> queryHrPersonId(List <Long> adjConfirmPersonIds) {
        return adjConfirmPersonService.queryHrPersonId(adjConfirmPersonIds);
    }

    public DynamicObject[] queryAdjConfirmPersonOfTotal(long adjApprovalBillId, String keyword) {
        return adjConfirmPersonService.queryAllPerson(adjApprovalBillId, keyword);
    }

    public DynamicObject[] queryAdjConfirmPersonOfNotSent(long adjApprovalBillId, String keyword) {
        return adjConfirmPersonService.queryPersonOfNotSent(adjApprovalBillId, keyword);
    }

    public DynamicObject[] queryAdjConfirmPersonOfOfflineConfirm(long adjApprovalBillId, String keyword) {
        return adjConfirmPersonService.queryPersonOfOffLineConfirmed(adjApprovalBillId, keyword);
    }

    public DynamicObject[] queryAdjConfirmPersonOfHasSent(long adjApprovalBillId, String keyword) {
        return adjConfirmPersonService.queryPersonOfHasSent(adjApprovalBillId, keyword);
    }

    public DynamicObject[] queryConfirmPerson(List <Long> adjConfirmPersonIds) {
        return adjConfirmPersonService.queryPersonById(null, adjConfirmPersonIds);
    }

    /**
     * A null or empty id list returns an immutable empty map without querying. Blank
     * selectProperties loads full bill objects; otherwise only the listed fields are fetched. The
     * result is keyed by bill id.
     */
    public Map <Long, DynamicObject> queryAdjBillObjs(String selectProperties, List <Long> adjBillIds) {
        if (CollectionUtils.isEmpty(adjBillIds)) {
            return Collections.emptyMap();
        }
        DynamicObject[] result;
        if (StringUtils.isEmpty(selectProperties)) {
            result = this.serviceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", adjBillIds)});
        } else {
            result = this.serviceHelper.query(selectProperties, new QFilter[]{new QFilter("id", "in", adjBillIds)});
        }

        return Arrays.stream(result).collect(Collectors.toMap(object -> object.getLong("id"), Function.identity()));
    }

    /**
     * @return 有变动的数据
     */
    @Deprecated
    public List < DynamicObject > calcAndSaveApprovalBillForRate(Collection < DynamicObject > billEntities) {
        // Only bills added to hasChangedSet are written back, in one update against the approval
        // bill entity, and the same list is returned.
        List < DynamicObject> hasChangedSet = Lists.newArrayList();
        for (DynamicObject billEntity : billEntities) {
            List < DynamicObject> changedEntry = null;
            if (!CollectionUtils.isEmpty(changedEntry)) {
                hasChangedSet.add(billEntity);
            }
        }
        if (CollectionUtils.isNotEmpty(hasChangedSet)) {
            new SWCDataServiceHelper("hcdm_adjapprbill")
                    .update(hasChangedSet.toArray(new DynamicObject[0]));
        }
        return hasChangedSet;
    }

    public DynamicObject queryAdjConfirmPersonById(long adjConfirmPersonId) {
        return adjConfirmPersonService.queryAdjConfirmPersonById(adjConfirmPersonId);
    }

    /**
     * Scheme rows are re-keyed by id; Collectors.toMap rejects duplicate ids with
     * IllegalStateException.
     */
    public Map <Long, DynamicObject> queryAdjSchema(String selectProperties, Collection <Long> schemaIds) {
        DynamicObject[] dynamicObjects = adjSchemeService.queryAdjSchemaByIds(selectProperties, schemaIds);
        return Arrays.stream(dynamicObjects).collect(Collectors.toMap(object -> object.getLong("id"), Function.identity()));
    }

    /** 从调薪申请单中，筛选出启用了确认的 */
    public List<Long> getEnableConfirmBill(List <Long> adjApprovalBillIds) {
        if (CollectionUtils.isEmpty(adjApprovalBillIds)) {
            return Collections.emptyList();
        }

        // Returns the subset of given bills whose scheme is set and has confirmation enabled. The
        // order follows the map's key iteration, not the input list.
        Map<Long, DynamicObject> billObjMap = this.queryAdjBillObjs("id,salaryadjscm", adjApprovalBillIds);
        Iterator <Map.Entry<Long, DynamicObject>> it = billObjMap.entrySet().iterator();
        // Entries are removed through the iterator, since removing from the map while iterating
        // its entry set would throw ConcurrentModificationException.
        while (it.hasNext()) {
            Map.Entry <Long, DynamicObject> next = it.next();
            DynamicObject value = next.getValue();
            // 删除方案为空，或者未启用确认的申请单
            if (value.getLong("salaryadjscm.id") == 0 || ! value.getBoolean("salaryadjscm.enableconfirm")) {
                it.remove();
            }
        }
        return Lists.newArrayList(billObjMap.keySet());
    }

    public DynamicObject[] getAdjFieldCfgWithPerm(Long createOrgId, String attributionType) {
        return adjSchemeService.getAdjFieldCfgWithPerm(createOrgId, attributionType);
    }

    public DynamicObject getAdjFieldCfgById(Long pkId) {
        return adjSchemeService.getAdjFieldCfgById(pkId);
    }

    public Boolean isExistAdjApprBill(Set <Long> adjApprovalBillIds) {
        // Null or empty input returns FALSE without querying. Otherwise the result is true when at
        // least one given bill has a billstatus among the four listed codes.
        if (null != adjApprovalBillIds && !adjApprovalBillIds.isEmpty()) {
            QFilter qFilter = new QFilter("id", "in", adjApprovalBillIds);
            List <String> billStatus = Arrays.asList("A", "B", "G", "D");
            qFilter.and("billstatus", "in", billStatus);
            return this.serviceHelper.isExists(qFilter);
        }
        return Boolean.FALSE;
    }

    //查询调薪明细 可见字段
    public DynamicObject[] getAdjDetailFields(String attributionType) {
        // Field visibility rules for the given attribution type come entirely from the scheme
        // service.
        return adjSchemeService.queryAdjDetailField(attributionType);
    }
}
