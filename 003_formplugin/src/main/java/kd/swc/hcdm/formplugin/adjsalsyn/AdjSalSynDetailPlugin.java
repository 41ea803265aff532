/*
 * Shows one salary adjustment sync record in detail, adding a text field at run time for each
 * basis field set up in the record's sync scheme. loadCustomControlMetas queries the record named
 * by the pkid parameter. It stores in the static headMap each key, basisfield_ plus the field
 * number, mapped to the business item property id and field name. getEntityType then registers an
 * unsaved text property for each key so the model can hold values. beforeBindData fills those
 * values from the record's fieldmappingvalue JSON and adds only the fields that have one.
 * afterBindData copies the organisation and reason onto the form and appends a detail row, while
 * beforeDoOperation cancels operations when the sync parameter is missing or equals "3".
 */
package kd.swc.hcdm.formplugin.adjsalsyn;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Container;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.swc.hcdm.business.salaryadjsync.AdjSalarySynHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.common.control.SWCFlexPanelAp;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCListUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

public class AdjSalSynDetailPlugin extends AbstractBasePlugIn {
    private static Log logger = LogFactory.getLog(AdjSalSynDetailPlugin.class);

    /**
     * 字段组件前缀
     */
    private static final String FIELD_PREFIX = "basisfield_";

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        IDataModel iDataModel = this.getModel();
        DynamicObject hcdmAdjsalSyn = iDataModel.getDataEntity();
        // 定调薪集成业务项
        DynamicObject adjSalarySynSet = (DynamicObject) hcdmAdjsalSyn.get("adjsalarysynset");
        // 业务项目
        DynamicObject bizItem = (DynamicObject) hcdmAdjsalSyn.get("bizitem");
        // 薪资标准项目
        DynamicObject salaryStdItem = (DynamicObject) hcdmAdjsalSyn.get("salarystditem");
        // 薪酬调整档案
        DynamicObject adjFile = (DynamicObject) hcdmAdjsalSyn.get("adjfile");
        // 生效日期
        Date bsed = hcdmAdjsalSyn.getDate("bsed");
        // 频率
        DynamicObject frequency = hcdmAdjsalSyn.getDynamicObject("frequency");
        // 币别
        DynamicObject currency = hcdmAdjsalSyn.getDynamicObject("currency");
        // 最终金额
        BigDecimal amount = hcdmAdjsalSyn.getBigDecimal("amount");

        // 是否发送单据
        String isSend = hcdmAdjsalSyn.getString("issend");
        // 备注
        String remark = hcdmAdjsalSyn.getString("remark");
        // Salary structure name read from the adjustment file and shown in the detail row's
        // salarytype column.
        String salaryType = adjFile.getString("salaystructure.name");
        // 薪酬行政组织
        DynamicObject adminOrg = hcdmAdjsalSyn.getDynamicObject("depemp.adminorg");
        // The admin organisation and the adjustment reason are read through reference paths and
        // copied into the form's own fields. Each field is refreshed in the view so the copied
        // value is displayed.
        hcdmAdjsalSyn.set("adminorg", adminOrg);
        this.getView().updateView("adminorg");
        // 薪酬调整原因
        DynamicObject salaryAdjRsn = hcdmAdjsalSyn.getDynamicObject("salaryadjrecord.salaryadjrsn");
        hcdmAdjsalSyn.set("salaryadjustrsn", salaryAdjRsn);
        this.getView().updateView("salaryadjustrsn");
        // 明细分录显示设值
        // 格式化数据
        if (currency != null) {
            // 按照币别精度配置展示同步的定薪调薪金额金额
            amount = AdjSalarySynHelper.formatByCurrency(currency.getInt("amtprecision"), amount);
        }
        this.setAdjSalSynDetailEntryInfo(adjSalarySynSet, bizItem, salaryStdItem, bsed, frequency, currency, amount, isSend, remark, salaryType);
    }

    /**
     * 业务项字段属性表头MAP
     */
    private static volatile Map<String, String[]> headMap = Maps.newHashMapWithExpectedSize(16);

    @Override
    public void loadCustomControlMetas(final LoadCustomControlMetasArgs args) {
        super.loadCustomControlMetas(args);
        FormShowParameter formShowParam = (FormShowParameter)args.getSource();
        // pkid must be a Long custom parameter naming the hcdm_adjsalsyn record.
        Long pkId = (Long)formShowParam.getCustomParam("pkid");
        Map<String, String[]> schemeHeadMap = Maps.newHashMapWithExpectedSize(16);

        SWCDataServiceHelper adjSalSynHelper = new SWCDataServiceHelper("hcdm_adjsalsyn");
        // Loads only the scheme reference and, for each field entry, its field and business item
        // property references.
        DynamicObject dynamicObject =
            adjSalSynHelper.queryOne(
                "adjsalarysynset,adjsalarysynset.salaryadjfield,adjsalarysynset.fieldentry.salaryadjfield,adjsalarysynset.fieldentry.bizitemprop",
                pkId);
        if (SWCObjectUtils.isEmpty(dynamicObject)) {
            // With no record found, the map is cleared and no dynamic controls are added to the
            // metadata.
            headMap = schemeHeadMap;
            return;
        }
        // 获取定调薪集成方案
        DynamicObject adjSalarySynSetDy = dynamicObject.getDynamicObject("adjsalarysynset");
        // 判空
        if (!SWCObjectUtils.isEmpty(adjSalarySynSetDy)) {
            // 获取基础字段
            DynamicObjectCollection fieldEntry = adjSalarySynSetDy.getDynamicObjectCollection("fieldentry");
            if (fieldEntry != null && !fieldEntry.isEmpty()) {
                for (DynamicObject field : fieldEntry) {
                    // Entries that share a field number overwrite each other, so each key appears
                    // only once.
                    schemeHeadMap.put(FIELD_PREFIX + field.getString("salaryadjfield.number"),
                        new String[] {field.getString("bizitemprop.id"), field.getString("salaryadjfield.name")});
                }
            }
        }
        Map<String, Object> basisFieldHeadApMapHead = new HashMap<>();
        headMap = schemeHeadMap;

        // 动态列
        FlexPanelAp headPanelAp = createDynamicBasisFieldAp(schemeHeadMap);

        // The item with id valuepanelap carries the built field controls as its items, merging
        // them into the form's designed panel of that key.
        basisFieldHeadApMapHead.put("id", "valuepanelap");
        basisFieldHeadApMapHead.put("items", headPanelAp.createControl().get("items"));
        args.getItems().add(basisFieldHeadApMapHead);

    }

    /**
     * Builds one field control, keyed by id and labelled with name, over a plain text field.
     */
    private FieldAp createDynamicBasisFieldAp(String id, String name) {
        FieldAp fieldAp = new FieldAp();
        fieldAp.setKey(id);
        fieldAp.setName(new LocaleString(name));
        fieldAp.setFireUpdEvt(true);
        // Locked in the new, edit, view, submit and audit states, so these fields only display
        // values.
        fieldAp.setLock("new,edit,view,submit,audit");

        TextField textField = new TextField();

        fieldAp.setField(textField);
        return fieldAp;
    }

    @Override
    public void getEntityType(GetEntityTypeEventArgs args) {
        super.getEntityType(args);
        MainEntityType oldMainType = args.getOriginalEntityType();
        MainEntityType newMainType = null;
        try {
            // The original type is cloned rather than changed, so the extra properties are added
            // only to the type handed back for this form.
            newMainType = (MainEntityType)oldMainType.clone();
        } catch (CloneNotSupportedException exp) {
            logger.error("AdjSalSynDetailPlugin getEntityType clone failed", exp);
            // A failed clone is logged and rethrown, so the form does not open without its dynamic
            // properties.
            throw new KDException(exp, new ErrorCode("LoadCustomControlMetasSample", exp.getMessage()),
                new Object[0]);
        }

        // The properties must exist before binding, since beforeBindData sets model values under
        // the same keys.
        registDynamicProps(newMainType);

        args.setNewEntityType(newMainType);
    }

    @Override
    public void onGetControl(OnGetControlArgs args) {
        super.onGetControl(args);
        String key = args.getKey();
        // Only logs the requested control key.
        logger.info("onGetControl key\uff1a{}", key);
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        logger.info("AdjSalSynDetailPlugin beforeBindData\uff1a{}", headMap);

        // This second build runs with a model, so unlike the metadata pass it fills values and
        // keeps only the fields that have data.
        FlexPanelAp headPanelAp = createDynamicBasisFieldAp(headMap);
        Container basisFieldPanel = (Container)this.getView().getControl("valuepanelap");
        // The built controls are appended to the existing valuepanelap container, then indexed so
        // the view resolves them by key.
        basisFieldPanel.getItems().addAll(((Container)headPanelAp.buildRuntimeControl()).getItems());

        this.getView().createControlIndex(basisFieldPanel.getItems());
    }

    /**
     * 定调薪数据集成未启用时不允许操作,并提示
     *
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // 定调薪数据同步启用状态
        Object obj = SWCSalaryParameterServiceHelper.getSalaryParam("adjsalsyn", "enablerange");
        // A missing parameter or the value "3" shows the notice and cancels the operation,
        // whatever its key.
        if (obj == null || SWCStringUtils.equals("3", obj.toString())) {
            this.getView().showErrorNotification(
                ResManager.loadKDString("薪酬基础服务-参数配置中的【定调薪数据集成】为“不启用”，不可操作当前页面，请退出。",
                    "AdjSalSyn_0", "swc-hcdm-formplugin",
                    new Object[0]));
            args.setCancel(true);
        }

    }

    /**
     * 创建动态生成的基础字段属性InputAp
     *
     * @param headMap 动态属性值
     */
    private FlexPanelAp createDynamicBasisFieldAp(Map<String, String[]> headMap) {
        // Without a model, every field is added. With a model, a field is added only when its
        // property id has a non-empty source value, which is then set into the model; the
        // remaining fields are hidden. Example: entries basisfield_A to {101, Grade} and
        // basisfield_B to {102, Level}, with source values {101: P5}. basisfield_A is set to P5
        // and added, basisfield_B is hidden, and labelap stays visible.
        FlexPanelAp headPanelAp = new SWCFlexPanelAp.Builder("basisFieldHeadAp").build();
        Map<String, Object> propValueMap = this.getPropValueMap();
        // Stays true when no field receives a value, including an empty map or no model, which
        // hides the labelap title.
        boolean iaAllNotData = true;
        for (Map.Entry<String, String[]> entry : headMap.entrySet()) {
            // 动态字段构造
            FieldAp fieldAp = createDynamicBasisFieldAp(entry.getKey(), entry.getValue()[1]);
            if (null == this.getModel()) {
                headPanelAp.getItems().add(fieldAp);
            } else {
                // 模型中源值处理
                logger.info("AdjSalSynDetailPlugin createDynamicBasisFieldAp");
                if (!SWCObjectUtils.isEmpty(propValueMap.get(entry.getValue()[0]))) {
                    logger.info("AdjSalSynDetailPlugin createDynamicBasisFieldAp Value \uff1a{}",
                        propValueMap.get(entry.getValue()[0]));
                    this.getModel().setValue(entry.getKey(), propValueMap.get(entry.getValue()[0]));
                    headPanelAp.getItems().add(fieldAp);
                    iaAllNotData = false;
                } else {
                    // Fields without a source value are hidden and refreshed rather than shown
                    // empty.
                    this.getView().setVisible(Boolean.FALSE, new String[] {entry.getKey()});
                    this.getView().updateView(entry.getKey());
                }
            }
        }
        // 控制默认业务项属性标题是否显示
        if (null != this.getView() && iaAllNotData) {
            this.getView().setVisible(Boolean.FALSE, new String[] {"labelap"});
        }

        return headPanelAp;
    }

    /**
     * 处理源值来源
     */
    private Map<String, Object> getPropValueMap() {
        // Stays empty unless a model exists and fieldmappingvalue holds JSON with a non-empty
        // propdatalist.
        Map<String, Object> propValueMap = Maps.newHashMapWithExpectedSize(16);
        if (this.getModel() != null) {
            // 取出源值
            String fieldMappingValue = this.getModel().getDataEntity().getString("fieldmappingvalue");
            logger.info("AdjSalSynDetailPlugin.createDynamicBasisFieldAp 内容：{}", fieldMappingValue);
            if (!SWCStringUtils.isEmpty(fieldMappingValue)) {
                // Expected shape is an object whose propdatalist is a list of objects, each with
                // bizitempropid and propvalue.
                HashMap<String, Object> extraValue = SerializationUtils.fromJsonString(fieldMappingValue, HashMap.class);
                if (!SWCObjectUtils.isEmpty(extraValue)) {
                    List<Map<String, Object>> propValues = (List<Map<String, Object>>)extraValue.get("propdatalist");
                    if (!SWCListUtils.isEmpty(propValues)) {
                        for (Map<String, Object> propValue : propValues) {
                            // Ids are stored as strings so they match the string property ids kept
                            // in headMap; a repeated id keeps its last value.
                            propValueMap.put(String.valueOf(propValue.get("bizitempropid")), propValue.get("propvalue"));
                        }
                    }
                }
            }
        }
        return propValueMap;

    }

    /**
     * 设置默认行属性页面字段
     *
     * @param newMainType
     */
    private void registDynamicProps(MainEntityType newMainType) {
        // Adds one text property per headMap key; an empty headMap adds none.
        for (Map.Entry<String, String[]> entry : headMap.entrySet()) {
            TextProp textProp = new TextProp();
            textProp.setName(entry.getKey());
            // dbIgnore keeps these values out of storage, so they only hold values for display.
            textProp.setDbIgnore(true);
            textProp.setAlias("");
            newMainType.registerSimpleProperty(textProp);
        }
    }

    /**
     * 明细详情设置
     *
     * @param adjSalarySynSet 定调薪集成业务项
     * @param bizItem 业务项目
     * @param salaryStdItem 薪资标准项目
     * @param bsed 生效日期
     * @param frequency 频率
     * @param currency 币别
     * @param amount 最终数额
     * @param isSend 是否发送单据
     */
    private void setAdjSalSynDetailEntryInfo(DynamicObject adjSalarySynSet, DynamicObject bizItem,
                                             DynamicObject salaryStdItem, Date bsed, DynamicObject frequency,
                                             DynamicObject currency, BigDecimal amount, String isSend, String remark,
                                             String salaryType) {
        // 获取业务项目名称
        String bizItemName = null == bizItem ? null : bizItem.getString("name");
        // 获取业务项目编码
        String bizItemNumber = null == bizItem ? null : bizItem.getString("number");
        // 获取薪资标准项目编码
        String salaryStdItemNumber = null == salaryStdItem ? null : salaryStdItem.getString("number");
        // 获取薪资标准项目名称
        String salaryStdItemName = null == salaryStdItem ? null : salaryStdItem.getString("name");
        // 获取频率名称
        String frequencyName = null == frequency ? null : frequency.getString("name");
        // Each call appends a new row to entryentity. A null business item, standard item or
        // frequency leaves that row's matching name and number columns null.
        DynamicObjectCollection synDetailEntry =
            this.getModel().getDataEntity().getDynamicObjectCollection("entryentity");
        // 设置值，第一行明细
        DynamicObject synDetailEntryObj = synDetailEntry.addNew();
        synDetailEntryObj.set("bizdatatmplnumber", bizItemNumber);
        synDetailEntryObj.set("bizdatatmplname", bizItemName);
        synDetailEntryObj.set("salarystditemnumber", salaryStdItemNumber);
        synDetailEntryObj.set("salarystditemname", salaryStdItemName);
        synDetailEntryObj.set("frequency_view", frequencyName);
        synDetailEntryObj.set("currency_view", currency);
        // When a currency exists, afterBindData has already rounded this amount to the currency's
        // precision.
        synDetailEntryObj.set("FINALAMOUNT", amount);
        // 转化日期格式
        synDetailEntryObj.set("effectivedate", SWCDateTimeUtils.format(bsed, "yyyy-MM-dd"));
        synDetailEntryObj.set("salarytype", salaryType);
        // 是否发送
        synDetailEntryObj.set("issendentry", isSend);
        // 备注
        synDetailEntryObj.set("remarkentry", remark);
        // 更新分录
        this.getModel().updateEntryCache(synDetailEntry);
        this.getView().updateView("entryentity");
    }

}
