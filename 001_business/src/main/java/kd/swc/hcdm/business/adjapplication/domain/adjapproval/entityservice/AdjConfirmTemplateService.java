/*
 * Supplies the variable parameters that an adjustment-confirmation message template can use, and
 * reads template rows from hcdm_adjconfirmtpl. A static block runs once per class load and fills
 * an ordered list of field paths and a map from path to multilingual caption. createVarParamMap
 * walks the list and turns it into an ordered path-to-caption map, using hcdm_adjapprperson
 * metadata for any path without a caption. The two query methods read template rows by id through
 * a helper bound to hcdm_adjconfirmtpl and key the results by id. The static collections are
 * shared by all instances and are only read after initialization.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjapproval.entityservice;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.base.utils.msg.MultiLangEnumBridge;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 调薪确认通知单消息模板Service
 */
@HrDomainEntity
public class AdjConfirmTemplateService {

    /**
     * Public so other code can refer to the template entity; it is also the entity the helper
     * below queries.
     */
    public static final String ENTITY_NUMBER = "hcdm_adjconfirmtpl";

    /**
     * All template queries in this class go through this helper, so they only see
     * hcdm_adjconfirmtpl rows.
     */
    private SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(ENTITY_NUMBER);

    /**
     * Path-to-caption lookup consulted before entity metadata; the initial capacity of 2 is only a
     * sizing hint, and the map grows to hold all 37 entries.
     */
    private static Map<String, MultiLangEnumBridge> varParamCaptionMapping = new HashMap<>(2);

    /**
     * Defines which parameters are offered and in what order, and createVarParamMap keeps that
     * order. The capacity of 6 is only a starting size; the list ends up holding 37 paths.
     */
    private static List<String> varParamList = Lists.newArrayListWithCapacity(6);

    static {
        // Header fields come first, then position-system fields, then the entryentity detail
        // fields; moving an add here moves the parameter in the returned map.
        varParamList.add("person.number");//工号
        varParamList.add("person.name");//姓名
        varParamList.add("adjfile.org.name");//薪酬管理组织
        varParamList.add("adjfile.country.name");//薪酬管理属地
        varParamList.add("depcytype.name");//属地员工类别

        varParamList.add("adjfile.number");//档案编号

        //岗位体系字段
        varParamList.add("company");//公司
        varParamList.add("adjfile.empposorgrel.adminorg");//部门
        varParamList.add("assoadminorg.name");//挂靠行政组织

        varParamList.add("position");//岗位
        varParamList.add("jobscm");//职位体系方案
        varParamList.add("jobseq");//职位序列
        varParamList.add("jobfamily");//职位族
        varParamList.add("jobclass");//职位类
        varParamList.add("job");//职位

        varParamList.add("laborreltype");//用工关系类型
        varParamList.add("laborrelstatus");//用工关系状态

        //明细字段
        varParamList.add("entryentity.pregrade.name");//上一次薪等

        varParamList.add("entryentity.prerank.name");//上一次薪档
        varParamList.add("entryentity.presalary");//上一次薪酬
        varParamList.add("entryentity.presalarypercent");//上一次薪酬比率
        varParamList.add("entryentity.presalaryseeprate");//上一次薪酬渗透率

        varParamList.add("entryentity.standarditem.name");//定调薪项目

        varParamList.add("entryentity.calctype");//调薪方式
        varParamList.add("entryentity.currency.name");//币别
        varParamList.add("entryentity.suggestminrange");//建议最小调幅（%）

        varParamList.add("entryentity.suggestmaxrange");//建议最大调幅（%）
        varParamList.add("entryentity.suggestminamount");//建议最小调幅（金额）
        varParamList.add("entryentity.suggestmaxamount");//建议最大调幅（金额）
        varParamList.add("entryentity.actualrange");//实际调幅（%）
        varParamList.add("entryentity.actualamount");//实际调幅（金额）

        varParamList.add("entryentity.amount");//金额
        varParamList.add("entryentity.amountstdrange");//薪等薪档区间
        varParamList.add("entryentity.salarypercent");//薪酬比率
        varParamList.add("entryentity.salaryseeprate");//薪酬渗透率
        varParamList.add("entryentity.reason");//调薪原因
        varParamList.add("entryentity.salbsed");//生效日期

        // Every path added to varParamList above has an entry here, so with the current lists the
        // metadata fallback in createVarParamMap is never reached. A new path without an entry
        // falls back to its metadata display name or is dropped. Each bridge carries the default
        // Chinese text, a resource key and the resource project used to localize it.
        varParamCaptionMapping.put("person.number", new MultiLangEnumBridge("工号", "EntryParamContainerHelper_1", "swc-hcdm-business"));
        varParamCaptionMapping.put("person.name", new MultiLangEnumBridge("姓名", "EntryParamContainerHelper_2", "swc-hcdm-business"));
        varParamCaptionMapping.put("adjfile.org.name", new MultiLangEnumBridge("薪酬管理组织", "EntryParamContainerHelper_3", "swc-hcdm-business"));
        varParamCaptionMapping.put("adjfile.country.name", new MultiLangEnumBridge("薪酬管理属地", "EntryParamContainerHelper_4", "swc-hcdm-business"));
        varParamCaptionMapping.put("depcytype.name", new MultiLangEnumBridge("属地员工类别", "EntryParamContainerHelper_5", "swc-hcdm-business"));

        varParamCaptionMapping.put("company", new MultiLangEnumBridge("公司", "EntryParamContainerHelper_7", "swc-hcdm-business"));
        varParamCaptionMapping.put("adjfile.empposorgrel.adminorg", new MultiLangEnumBridge("部门", "EntryParamContainerHelper_8", "swc-hcdm-business"));
        varParamCaptionMapping.put("position", new MultiLangEnumBridge("岗位", "EntryParamContainerHelper_10", "swc-hcdm-business"));
        varParamCaptionMapping.put("job", new MultiLangEnumBridge("职位", "EntryParamContainerHelper_39", "swc-hcdm-business"));
        varParamCaptionMapping.put("entryentity.standarditem.name", new MultiLangEnumBridge("定调薪项目", "EntryParamContainerHelper_19", "swc-hcdm-business"));
        varParamCaptionMapping.put("entryentity.currency.name", new MultiLangEnumBridge("币别", "EntryParamContainerHelper_30", "swc-hcdm-business"));
        varParamCaptionMapping.put("laborreltype", new MultiLangEnumBridge("用工关系类型", "EntryParamContainerHelper_15", "swc-hcdm-business"));
        varParamCaptionMapping.put("laborrelstatus", new MultiLangEnumBridge("用工关系状态", "EntryParamContainerHelper_16", "swc-hcdm-business"));
        varParamCaptionMapping.put("assoadminorg.name", new MultiLangEnumBridge("挂靠行政组织", "EntryParamContainerHelper_9", "swc-hcdm-business"));
        varParamCaptionMapping.put("jobscm", new MultiLangEnumBridge("职位体系方案", "EntryParamContainerHelper_11", "swc-hcdm-business"));
        varParamCaptionMapping.put("jobseq", new MultiLangEnumBridge("职位序列", "EntryParamContainerHelper_12", "swc-hcdm-business"));
        varParamCaptionMapping.put("jobfamily", new MultiLangEnumBridge("职位族", "EntryParamContainerHelper_13", "swc-hcdm-business"));
        varParamCaptionMapping.put("jobclass", new MultiLangEnumBridge("职位类", "EntryParamContainerHelper_14", "swc-hcdm-business"));
        varParamCaptionMapping.put("adjfile.number", new MultiLangEnumBridge("档案编号", "EntryParamContainerHelper_6", "swc-hcdm-business"));
        // Some captions use AdjConfirmTemplateService_ resource keys and others use
        // EntryParamContainerHelper_ keys; the resource key, not the map key, selects the
        // translated text that loadKDString returns.
        varParamCaptionMapping.put("entryentity.suggestminrange", new MultiLangEnumBridge("建议最小调幅（%）", "AdjConfirmTemplateService_0", "swc-hcdm-business"));
        varParamCaptionMapping.put("entryentity.suggestmaxrange", new MultiLangEnumBridge("建议最大调幅（%）", "AdjConfirmTemplateService_1", "swc-hcdm-business"));
        varParamCaptionMapping.put("entryentity.suggestminamount", new MultiLangEnumBridge("建议最小调幅（金额）", "AdjConfirmTemplateService_9", "swc-hcdm-business"));
        varParamCaptionMapping.put("entryentity.suggestmaxamount", new MultiLangEnumBridge("建议最大调幅（金额）", "AdjConfirmTemplateService_10", "swc-hcdm-business"));
        varParamCaptionMapping.put("entryentity.calctype", new MultiLangEnumBridge("调薪方式", "EntryParamContainerHelper_29", "swc-hcdm-business"));
        varParamCaptionMapping.put("entryentity.amount", new MultiLangEnumBridge("金额", "EntryParamContainerHelper_37", "swc-hcdm-business"));
        varParamCaptionMapping.put("entryentity.actualrange", new MultiLangEnumBridge("实际调幅（%）", "EntryParamContainerHelper_35", "swc-hcdm-business"));
        varParamCaptionMapping.put("entryentity.actualamount", new MultiLangEnumBridge("实际调幅（金额）", "EntryParamContainerHelper_36", "swc-hcdm-business"));

        varParamCaptionMapping.put("entryentity.pregrade.name", new MultiLangEnumBridge("上一次薪等", "AdjConfirmTemplateService_2", "swc-hcdm-business"));
        varParamCaptionMapping.put("entryentity.prerank.name", new MultiLangEnumBridge("上一次薪档", "AdjConfirmTemplateService_3", "swc-hcdm-business"));

        varParamCaptionMapping.put("entryentity.amountstdrange", new MultiLangEnumBridge("薪等薪档区间", "AdjConfirmTemplateService_4", "swc-hcdm-business"));
        varParamCaptionMapping.put("entryentity.presalarypercent", new MultiLangEnumBridge("上一次薪酬比率", "AdjConfirmTemplateService_6", "swc-hcdm-business"));
        varParamCaptionMapping.put("entryentity.presalaryseeprate", new MultiLangEnumBridge("上一次薪酬渗透率", "AdjConfirmTemplateService_7", "swc-hcdm-business"));
        varParamCaptionMapping.put("entryentity.presalary", new MultiLangEnumBridge("上一次薪酬", "AdjConfirmTemplateService_12", "swc-hcdm-business"));
        varParamCaptionMapping.put("entryentity.salarypercent", new MultiLangEnumBridge("薪酬比率", "AdjConfirmTemplateService_11", "swc-hcdm-business"));
        varParamCaptionMapping.put("entryentity.salaryseeprate", new MultiLangEnumBridge("薪酬渗透率", "AdjConfirmTemplateService_13", "swc-hcdm-business"));

        varParamCaptionMapping.put("entryentity.reason", new MultiLangEnumBridge("调薪原因", "AdjConfirmTemplateService_8", "swc-hcdm-business"));

        varParamCaptionMapping.put("entryentity.salbsed", new MultiLangEnumBridge("生效日期", "AdjConfirmTemplateService_14", "swc-hcdm-business"));

    }

    public AdjConfirmTemplateService() {

    }

    /**
     * 参数map    key:参数标识   value:参数显示名称
     */
    public Map<String, String> createVarParamMap() {
        // LinkedHashMap keeps insertion order, so callers get the parameters in varParamList
        // order, with person.number first and entryentity.salbsed last.
        Map<String, String> varParamMap = new LinkedHashMap<>();
        // Metadata is fetched once before the loop and is only consulted for paths that lack a
        // fixed caption.
        DynamicObjectType entityType = EntityMetadataCache.getDataEntityType("hcdm_adjapprperson");

        for (String propertyName : varParamList) {
            // A fixed caption wins over the metadata display name, and loadKDString returns it in
            // the current language.
            MultiLangEnumBridge propertyCaptionParam = varParamCaptionMapping.get(propertyName);
            if (propertyCaptionParam != null) {
                varParamMap.put(propertyName, propertyCaptionParam.loadKDString());
            } else {
                // Fallback for paths without a caption; if the entity has no property of that
                // name, the path is left out of the result instead of being added without a
                // caption.
                DynamicProperty property = entityType.getProperty(propertyName);
                if (property != null) {
                    varParamMap.put(propertyName, property.getDisplayName().getLocaleValue());
                }
            }
        }

        return varParamMap;
    }

    /**
     * 获取通知单消息模板编码
     */
    public Map<Long, String> queryMsgTemplateNumber(Collection<Long> adjConfirmTemplateIds) {
        // Only the id and the number of the linked message template are read; ids that match no
        // row do not appear in the result.
        DynamicObject[] dataObjs = serviceHelper.query("id,msgtemplate.number",
                new QFilter[]{
                        new QFilter("id", "in", adjConfirmTemplateIds)
                });
        // Keys are the template ids, which are unique per row, so toMap meets no duplicate keys;
        // the values are message template numbers.
        return Arrays.stream(dataObjs).collect(Collectors.toMap(object -> object.getLong("id"), object -> object.getString("msgtemplate.number")));
    }

    /**
     * 查询调薪确认模板
     */
    public Map<Long, DynamicObject> queryAdjConfirmTemplate(Set<Long> adjConfirmTemplateIds) {

       // Reads the linked message template number, buttonselect and content so callers can use
       // those fields from the returned objects; other fields are not loaded.
       DynamicObject[] dataObjs = serviceHelper.query("id, msgtemplate.number, buttonselect, content",
               new QFilter[]{
                       new QFilter("id", "in", adjConfirmTemplateIds)
               });
       // Each id maps to its own row object, and missing ids are absent rather than mapped to
       // null.
       return Arrays.stream(dataObjs).collect(Collectors.toMap(object -> object.getLong("id"), Function.identity()));
    }
}
