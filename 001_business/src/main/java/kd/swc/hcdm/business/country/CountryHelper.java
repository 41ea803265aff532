/*
 * Keeps a form's country basedata field consistent with its optional area type field and with
 * other fields that reference a country. The form plugin calls these static methods from its own
 * events. afterBindDataForCountry and propertyChangedForCountry set whether the country field is
 * enabled, mandatory and visible. A country or area type change may open an OK/Cancel confirm.
 * confirmCallBackForCountry then either restores the old value or clears the dependent fields that
 * the CountryPolicy clear policies name. beforeF7SelectForCountry limits F7 choices to records
 * whose country matches. The remaining public methods validate mandatory fields and build ordered
 * error text. The class holds no state of its own; everything is read from and written to the
 * plugin's view model.
 */
package kd.swc.hcdm.business.country;

import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hcdm.common.enums.HCDMErrInfoEnum;
import kd.swc.hsbp.business.area.AreaHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 国家的工具类
 */
public class CountryHelper {

    /**
     * Every member is static, so the private constructor stops the class from being instantiated.
     */
    private CountryHelper() {
    }

    /**
     * 注册 国家外健的F7事件 (基础资料字段)
     *
     * @param plugin          插件
     * @param baseDataFields  国家F7的基础资料字段集合
     */
    public static void registerListenerForBaseData(AbstractFormPlugin plugin,
        Collection<String> baseDataFields) {
        // Returns at once when there are no field keys or when the plugin implements neither F7
        // listener interface. Inside the loop, a listener is added only when the plugin is a
        // BeforeF7SelectListener.
        if (CollectionUtils.isEmpty(baseDataFields) || !(plugin instanceof BeforeF7SelectListener
            || plugin instanceof AfterF7SelectListener)) {
            return;
        }

        for (String baseDataField : baseDataFields) {
            // The control for each key must be a BasedataEdit or the cast throws. A key that the
            // view returns no control for is skipped.
            BasedataEdit basedataEdit = (BasedataEdit) plugin.getView().getControl(baseDataField);
            if (basedataEdit != null && plugin instanceof BeforeF7SelectListener) {
                basedataEdit.addBeforeF7SelectListener((BeforeF7SelectListener) plugin);
            }
        }
    }

    /**
     * 在单据界面afterBindData时刻 根据表单地域类型设置国家是否必录、可用
     * @param plugin  插件
     */
    public static void afterBindDataForCountry(AbstractFormPlugin plugin) {
        // A null plugin or view is ignored, so callers can invoke this without checking first.
        if (plugin == null || plugin.getView() == null) {
            return;
        }

        // 0 判断当前插件的实体是不是要处理的实体
        String entityId = plugin.getView().getEntityId();
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityId);
        DataEntityPropertyCollection properties = dataEntityType.getProperties();
        // Entities that lack either the areatype or the country property are left alone, so any
        // document plugin can call this method unconditionally.
        if (!properties.containsKey("areatype") || !properties.containsKey("country")) {
            return;
        }

        // Any value other than "2", including null or empty, leads setCountryVisibleAndMustInput
        // to disable and hide the country field and clear its value.
        String areaType = plugin.getView().getModel().getDataEntity(true)
                .getString("areatype");
        setCountryVisibleAndMustInput(plugin, areaType);
    }

    /**
     * PropertyChanged事件处理 国家相关的处理（国家外键改变、地域类型改变）
     * 1、国家外键改变时，清理外键关联的基础资料数据
     * 2、地域类型改变时，如果是指定改通用，需要清理外键关联的基础资料数据；否则不用清理
     *
     * @param plugin  插件
     * @param countryPolicy  国家处理逻辑配置策略
     */
    public static void propertyChangedForCountry(AbstractFormPlugin plugin,
            PropertyChangedArgs args, CountryPolicy countryPolicy) {
        // Handles only changes to properties that are keys of the policy's message map. Only the
        // first ChangeData is read. countryPolicy is dereferenced without a null check, so callers
        // must pass one.
        if (args == null || ArrayUtils.isEmpty(args.getChangeSet()) || args.getChangeSet()[0] == null
            || !countryPolicy.getMsgMap().containsKey(args.getProperty().getName())) {
            return;
        }

        // 0 变更的实例集合
        ChangeData[] changeSet = args.getChangeSet();
        IDataModel model = plugin.getView().getModel();
        DynamicObject dataEntity = model.getDataEntity(true);
        DataEntityPropertyCollection properties = dataEntity.getDynamicObjectType().getProperties();

        // 1 变更的字段key
        String fieldKey = args.getProperty().getName();

        // 2 表单地域类型变更
        if ("areatype".equals(fieldKey)) {
            // 2.1 地域类型之前的数据
            String oldAreaType = (String) args.getChangeSet()[0].getOldValue();
            String newAreaType = (String) args.getChangeSet()[0].getNewValue();
            // Only the change from "2" to "1" checks and clears references. Any other change, for
            // example "1" to "2", only resets the country field's enabled, mandatory and visible
            // state.
            if ("2".equals(oldAreaType) && "1".equals(newAreaType)) {
                // 2.2 指定改通用时，各业务属地引用该地域编码的业务场景检查
                StringJoiner errMsgs;
                // errMsgs is assigned only when the policy asks for confirmation, because of
                // short-circuit evaluation. A non-empty result opens a confirm with callback id
                // "areatype" and the old area type as its custom value. The return leaves every
                // further change to confirmCallBackForCountry.
                if (countryPolicy.isDelAfterConfirm() && (errMsgs = checkRefFieldChanged(plugin, true)).length() > 0) {
                    plugin.getView().showConfirm(countryPolicy.getMsg(fieldKey).getMsg(), errMsgs.toString(),
                            MessageBoxOptions.OKCancel, null, new ConfirmCallBackListener("areatype"),
                            null, oldAreaType);
                    return;
                }
                // The country field state is applied before clearing because that step nulls the
                // country. needClearFieldRefCountry then reads country id 0, so every referenced
                // basedata with a non-zero country counts as changed.
                setCountryVisibleAndMustInput(plugin, (String) args.getChangeSet()[0].getNewValue());

                needClearFieldRefCountry(plugin, countryPolicy.getClearPolicies());
                return;
            }
            // 2.4 地域类型为通用，国家不用录入 否则-- 国家必录
            setCountryVisibleAndMustInput(plugin, (String) args.getChangeSet()[0].getNewValue());
            return;
        }

        // 3 表单国家基础资料外键变更清理国家外键引用字段
        if ("country".equals(fieldKey)) {
            // The new country counts as empty when it is null or its primary key equals Long 0.
            DynamicObject countryDy = (DynamicObject) changeSet[0].getNewValue();
            boolean countryIsEmpty = countryDy == null || Long.valueOf(0).equals(countryDy.getPkValue());

            // 3.1 国家为空且地域类型为通用国家数据不用处理
            if (countryIsEmpty && properties.containsKey("areatype") &&
                    "1".equals(dataEntity.getString("areatype"))){
                return;
            }

            // 3.2 清空国家外键引用字段
            clearInfoIfCountryChanged(plugin, changeSet[0], fieldKey, countryPolicy);
        }
    }

    /**
     * confirmCallBackForCountry 确认事件处理 国家相关的确认处理
     * 1、取消时，回滚到改变之前的值
     * 2、确认时，清理外键关联的基础资料数据
     * @param plugin  插件
     * @param event   事件
     * @param countryPolicy  国家处理逻辑配置策略
     */
    public static void confirmCallBackForCountry(AbstractFormPlugin plugin, MessageBoxClosedEvent event,
                                                 CountryPolicy countryPolicy) {
        // Returns without action, not even a rollback on Cancel, when the policy is null, has no
        // clear policies, or does not know the callback id.
        if (countryPolicy == null || CollectionUtils.isEmpty(countryPolicy.getClearPolicies())
            || !countryPolicy.getMsgMap().containsKey(event.getCallBackId())){
            return;
        }
        // 2.2 确认后若选cancel则回滚到改变之前
        if (MessageBoxResult.Cancel.equals(event.getResult())) {
            Object oldVal = null;
            // For "areatype" the custom value is the old area type string. For "country" it is the
            // old id as text, and "0", which clearInfoIfCountryChanged sends when there was no old
            // country, becomes null. For example "0" gives null and "123" gives 123L.
            if ("areatype".equals(event.getCallBackId())) {
                oldVal = event.getCustomVaule();
            } else if (!SWCStringUtils.isEmpty(event.getCustomVaule())) {
                long countryId = Long.parseLong(event.getCustomVaule());
                oldVal = countryId == 0L ? null : countryId;
            }

            IDataModel model = plugin.getView().getModel();
            // The old value is written inside a beginInit/endInit bracket, the same pattern this
            // class uses for other programmatic writes. updateView then pushes the restored value
            // to the client.
            model.beginInit();
            model.setValue(event.getCallBackId(), oldVal);
            model.endInit();

            plugin.getView().updateView(event.getCallBackId());

            return;
        }
        // On OK, the area type already holds its new value. The country field state is applied
        // before clearing, in the same order as the path without a confirm.
        if ("areatype".equals(event.getCallBackId())) {
            String areaType = plugin.getView().getModel().getDataEntity(true)
                    .getString("areatype");
            setCountryVisibleAndMustInput(plugin, areaType);
        }
        needClearFieldRefCountry(plugin, countryPolicy.getClearPolicies());
    }

    /**
     * beforeF7SelectForCountry F7对话框弹出前事件 设置国家引用字段的F7过滤条件
     * @param plugin  插件
     * @param args    事件参数
     */
    public static void beforeF7SelectForCountry(AbstractFormPlugin plugin, BeforeF7SelectEvent args,
            Collection<String> fieldKeysRefCountry) {
        // Acts only on basedata or multi-basedata properties that are listed among the
        // country-referencing field keys.
        if (plugin == null ||  args ==null || CollectionUtils.isEmpty(fieldKeysRefCountry)
                || !fieldKeysRefCountry.contains(args.getProperty().getName()) || (!(args.getProperty() instanceof MulBasedataProp) && !(args.getProperty() instanceof BasedataProp))){
            return;
        }

        // 1 校验并添加国家F7过滤条件
        boolean isInvalid = checkInvalidAndSetFilter(plugin, args.getProperty(), null, args.getCustomQFilters(), true);
        if (isInvalid) {
            //1.1 不合法时取消F7对话框弹出
            args.setCancel(true);
        }
    }

    /**
     * 有效性校验、设置国家引用字段的F7过滤条件
     * 1、通用地域检查
     * 2、非通用地域检查
     * @param plugin          插件
     * @param currIMetadata   当前国家引用字段的参数实例
     * @param entityName      当前国家引用字段子集所属的实体标识
     * @param customQFilters  单据引用国家基础资料的字段对应的过滤条件
     */
    public static boolean checkInvalidAndSetFilter(AbstractFormPlugin plugin, IMetadata currIMetadata,
                                             String entityName, List<QFilter> customQFilters,boolean needShowError) {
        // The entity type loaded from entityName is used when no metadata is passed. Unlike the
        // DynamicObject overload, missing arguments return false here, so the F7 still opens.
        Object oCurrIMetadata = currIMetadata != null ? currIMetadata : EntityMetadataCache.getDataEntityType(entityName);
        if (plugin == null || oCurrIMetadata == null || customQFilters == null){
            // 1 参数校验
            return false;
        }

        DynamicObject dataEntity = plugin.getView().getModel().getDataEntity(true);
        // 2 通用、指定地域的有效性检查
        if (checkInvalidAndSetFilter(dataEntity, (IMetadata) oCurrIMetadata, null, customQFilters)) {
            if (needShowError) {
                // 2.1 地域类型未录入时提示地域类型不存在，否则提示国家不存在
                DataEntityPropertyCollection properties = dataEntity.getDynamicObjectType().getProperties();
                // An empty area type shows the message that the area type does not exist. Any
                // other invalid case shows the message that the country does not exist.
                HCDMErrInfoEnum hcdmErrInfoEnum = properties.containsKey("areatype") && SWCStringUtils.isEmpty(dataEntity.getString("areatype")) ?
                        HCDMErrInfoEnum.COMMON_AREA_TYPE_NOT_EXISTS : HCDMErrInfoEnum.COMMON_COUNTRY_NOT_EXISTS ;
                plugin.getView().showTipNotification(hcdmErrInfoEnum.getMsg());
            }
            return true;
        }

        return false;
    }

    /**
     * 通用、指定地域的有效性检查、设置国家引用字段的F7过滤条件
     * 1、通用地域检查
     * 2、非通用地域检查
     * @param dataEntity       表单对象
     * @param currIMetadata    当前国家引用字段的参数实例
     * @param entityName       当前国家引用字段子集所属的实体标识
     * @param customQFilters   单据引用国家基础资料的字段对应的过滤条件
     * @return boolean          不合法-true;合法-false;
     */
    public static boolean checkInvalidAndSetFilter(DynamicObject dataEntity, IMetadata currIMetadata,
                                                   String entityName,
                                                   List<QFilter> customQFilters) {
        // Missing arguments count as invalid and return true.
        Object oCurrIMetadata = currIMetadata != null ? currIMetadata : EntityMetadataCache.getDataEntityType(entityName);
        if (dataEntity == null || oCurrIMetadata == null || customQFilters == null){
            // 1 参数校验
            return true;
        }

        // 2 表单字段校验
        DataEntityPropertyCollection properties = dataEntity.getDynamicObjectType().getProperties();
        boolean containAreaType = properties.containsKey("areatype");
        // getLong on "country.id" yields 0 when no country is selected. Elsewhere in this class 0
        // stands for "no country".
        long countryId = dataEntity.getLong("country.id");

        // 2.2 存在时通用、指定地域的有效性检查
        if ((containAreaType && !AreaHelper.checkArea(dataEntity)) ||
                // 2.3 不存在时国家必须录入
                (!containAreaType && countryId == 0L)){
            return true;
        }

        // 2.4 获取国家的过滤条件
        boolean isGeneral = containAreaType && "1".equals(dataEntity.getString("areatype"));
        countryId = isGeneral ? 0L : countryId;
        QFilter countryFilter = getCountryFilter((IMetadata) oCurrIMetadata, countryId);
        if (countryFilter != null) {
            customQFilters.add(countryFilter);
        }
        return false;
    }

    /**
     * 根据不同字段类型获取该字段的属性集合
     * @param currIMetadata  字段
     * @param countryId     国家ID
     * @return               国家过滤条件
     */
    private static QFilter getCountryFilter(IMetadata currIMetadata, long countryId) {
        // For basedata properties, the referenced type's properties are inspected. For an entity
        // type, its own properties are used. Other metadata adds no filter.
        DataEntityPropertyCollection properties = null;
        if (currIMetadata instanceof MulBasedataProp) {
            properties = ((MulBasedataProp) currIMetadata).getComplexType().getProperties();
        } else if(currIMetadata instanceof BasedataProp) {
            properties = ((BasedataProp) currIMetadata).getComplexType().getProperties();
        } else if (currIMetadata instanceof MainEntityType) {
            properties = ((MainEntityType) currIMetadata).getProperties();
        } else {
            // 其他类型不设置过滤条件
            return null;
        }

        return getCountryFilter(countryId, properties);
    }

    /**
     * 国家过滤条件的新封装 外键字段基本类型为BasedataProp
     * @param properties        国家引用字段属性
     * @param countryId         国家主键
     * @return                  国家过滤条件
     */
    private static QFilter getCountryFilter(long countryId, DataEntityPropertyCollection properties) {
        // A target type that has its own area type also accepts country 0. The HashSet collapses
        // duplicates, so the general case {0,0} becomes {0}.
        Collection<Long> countryIds = properties.containsKey("areatype") ?
                Sets.newHashSet(0L, countryId) : Collections.singletonList(countryId);
        return new QFilter("country.id", "in", countryIds);
    }

    /**
     * 根据表单地域类型设置国家是否必录、可用
     * @param plugin      插件
     * @param areaType    当前表单地域类型字段内容
     */
    private static void setCountryVisibleAndMustInput(AbstractFormPlugin plugin, String areaType) {
        // 2.1 地域类型为通用，国家不用录入
        boolean isAssign = "2".equals(areaType);
        // setFieldMustInput also sets visibility to the same flag, so the country is hidden
        // whenever it is not mandatory.
        setFieldMustInput(plugin, isAssign, "country");
        plugin.getView().setEnable(isAssign,"country");

        // 地域类型为通用，清空国家
        if (!isAssign) {
            // The clearing write uses the same init bracket, and updateView refreshes the cleared
            // field on the client.
            IDataModel model = plugin.getView().getModel();
            model.beginInit();
            model.setValue("country", null);
            model.endInit();

            plugin.getView().updateView("country");
        }
    }

    /**
     * 国家的类型发生变化时清理引用国家最小公共行的属性值
     * @param plugin              插件
     * @param clearPolicies        逻辑处理策略
     */
    private static void needClearFieldRefCountry(AbstractFormPlugin plugin,
        List<CountryPolicy.ClearPolicy> clearPolicies) {
        // With no clear policies there is nothing to do. Note that confirmCallBackForCountry has
        // already returned earlier in that case.
        boolean unNeedCheck = CollectionUtils.isEmpty(clearPolicies);
        if (unNeedCheck){
            // 1 配置检查
            return;
        }

        // 0 初始化参数
        CountryRefInfo countryRefInfo = null;
        IFormView formView = plugin.getView();
        IDataModel model = formView.getModel();
        DynamicObject dataEntity = model.getDataEntity(true);
        // The country id is read once, after any area type handling, so every policy compares
        // against the same current country.
        long countryId = dataEntity.getLong("country.id");

        for (CountryPolicy.ClearPolicy clearPolicy : clearPolicies) {
            // 2 自定义操作交由插件处理
            if (clearPolicy.isDoCustom()) {
                invokeCustomOp(plugin, clearPolicy);
                continue;
            }

            countryRefInfo = (countryRefInfo != null ? countryRefInfo :
                    CountryRefInfo.getCountryRefInfo(dataEntity.getDataEntityType().getProperties()));
            if (countryRefInfo == null) {
                // 没有引用国家的字段信息时不处理
                return;
            }

            // 3 默认操作
            String needClearFieldKey = clearPolicy.getFieldKey();

            // 3.1 单据头中对应字段处理
            if (countryRefInfo.getProperties().containsKey(needClearFieldKey)) {
                // A header field is written with no row indexes and the value null, which goes
                // through model.setValue(key, null).
                setValueAndUpdate(plugin, clearPolicy, null, null, null, dataEntity, countryId);
                continue;
            }


            // 3.2 单据体对应字段处理：第一种情况entity.field格式 entity为父子分录
            if (countryRefInfo.getFieldAndEntityNameMap().get(needClearFieldKey) != null) {
                DynamicObjectCollection entryEntity = model.getEntryEntity(
                        countryRefInfo.getFieldAndEntityNameMap().get(needClearFieldKey));
                if (!CollectionUtils.isEmpty(entryEntity) && clearPolicy.getClearPolicyEnum()
                        == CountryPolicy.ClearDataPolicyEnum.COMMON_DELETE_ENTITY_REFERENCE) {
                    boolean doneSuccessfully = clearEntity(entryEntity, clearPolicy, countryId);
                    if (doneSuccessfully) {
                        formView.updateView(countryRefInfo.getFieldAndEntityNameMap().get(needClearFieldKey));
                    }
                    continue;
                }

                // Every other case clears the field row by row, passing the row index as seq. An
                // empty entry loops zero times.
                for (int i = 0; i < entryEntity.size(); i++) {
                    setValueAndUpdate(plugin, clearPolicy, null, i, null, entryEntity.get(i), countryId);
                }
                continue;
            }

            // 3.3 单据体对应字段处理：第二种情况entity.sub.field格式 entity为父分录，sub是子分录
            if (countryRefInfo.getFieldAndSubEntityNameTable().rowKeySet().contains(needClearFieldKey)) {
                // Rows map each field key to parent entry and sub-entry pairs. Under the delete
                // policy each non-empty sub-entry is emptied outright, without a country check.
                // Otherwise each sub-row is cleared at the (seq, subSeq) position.
                Map<String, String> entityAndSubEntityName =
                        countryRefInfo.getFieldAndSubEntityNameTable().rowMap().get(needClearFieldKey);

                for (Map.Entry<String, String> entityAndSubEntityNameEntry : entityAndSubEntityName.entrySet()) {
                    DynamicObjectCollection entryEntity = model.getEntryEntity(entityAndSubEntityNameEntry.getKey());
                    for (int seq = 0; seq < entryEntity.size(); seq++) {
                        DynamicObjectCollection subEntryEntity = entryEntity.get(seq).
                            getDynamicObjectCollection(entityAndSubEntityNameEntry.getValue());
                        if (!subEntryEntity.isEmpty() && clearPolicy.getClearPolicyEnum()
                                == CountryPolicy.ClearDataPolicyEnum.COMMON_DELETE_ENTITY_REFERENCE) {
                            subEntryEntity.clear();
                            formView.updateView(entityAndSubEntityNameEntry.getValue());
                            continue;
                        }

                        for (int subSeq = 0; subSeq < subEntryEntity.size(); subSeq++) {
                            setValueAndUpdate(plugin, clearPolicy, null, seq, subSeq, subEntryEntity.get(subSeq), countryId);
                        }
                    }
                }
            }
        }
    }

    /**
     * 清理实体对应的数据,如子表
     * @param entryEntity       待清理数据所属实体
     * @param clearPolicy       逻辑策略
     */
    private static boolean clearEntity(DynamicObjectCollection entryEntity, CountryPolicy.ClearPolicy clearPolicy,
                                       long changedCountryId) {
        // Removes through the iterator every element whose basedata has a non-zero country that
        // differs from changedCountryId. For example, with elements of country 5 and 7 and changed
        // id 5, only the 7 element is removed and the result is true.
        boolean doneSuccessfully = false;
        // 1.1.1 清理对应的数据
        Iterator<DynamicObject> iterator = entryEntity.iterator();

        while (iterator.hasNext()) {
            // A null policy means the collection belongs to a multi-basedata field, whose elements
            // keep the basedata under "fbasedataid".
            String fieldName = clearPolicy == null ? "fbasedataid" : clearPolicy.getFieldKey();
            DynamicObject baseDy = iterator.next().getDynamicObject(fieldName);
            if (isCountryChanged(baseDy, changedCountryId, false)) {
                doneSuccessfully = true;
                iterator.remove();
            }
        }
        return doneSuccessfully;
    }

    /**
     * 调用定制操作处理逻辑
     * @param plugin         插件
     * @param clearPolicy    逻辑处理策略
     */
    private static void invokeCustomOp(AbstractFormPlugin plugin,
            CountryPolicy.ClearPolicy clearPolicy) {
        // Plugins that do not implement CountryRefChanged are silently skipped.
        if (plugin instanceof CountryRefChanged) {
            CountryRefChanged countryRefChanged = (CountryRefChanged) plugin;
            countryRefChanged.clearCountryRefData();
        }
    }

    /**
     * 给指定的字段设置值并更新视图
     *
     * @param plugin         插件
     * @param clearPolicy    逻辑处理策略
     * @param val            要给指定的字段设置的值
     * @param seq            表单行索引
     * @param subSeq         子单据体行索引
     * @param dataEntry      单据体实体
     */
    private static void setValueAndUpdate(AbstractFormPlugin plugin,
                                          CountryPolicy.ClearPolicy clearPolicy,
                                          Object val, Integer seq,
                                          Integer subSeq, DynamicObject dataEntry, long changedCountryId) {
        IDataEntityProperty iDataEntityProperty = dataEntry.getDataEntityType().getProperties().get(clearPolicy.getFieldKey());
        boolean needNotClear;
        // The field counts as empty when a basedata id is 0, when a multi-basedata collection is
        // empty, or when the raw value is null.
        boolean isEmpty =  (iDataEntityProperty instanceof BasedataProp && dataEntry.getLong(clearPolicy.getFieldKey() +".id") == 0) ||
                (iDataEntityProperty instanceof MulBasedataProp && CollectionUtils.isEmpty(dataEntry.getDynamicObjectCollection(clearPolicy.getFieldKey()))) ||
                dataEntry.get(clearPolicy.getFieldKey()) == null;
        if (iDataEntityProperty instanceof BasedataProp) {
            DynamicObject baseDataDy = dataEntry.getDynamicObject(clearPolicy.getFieldKey());
            // A single basedata field is written only when it is filled and its country differs.
            // val stays null, so the field is cleared.
            needNotClear = isEmpty || !isCountryChanged(baseDataDy, changedCountryId, false);
        } else if(iDataEntityProperty instanceof MulBasedataProp) {
            DynamicObjectCollection mulDyColl = dataEntry.getDynamicObjectCollection(clearPolicy.getFieldKey());
            // For multi-basedata, clearEntity prunes mismatched items from the field's own
            // collection. That pruned collection becomes the value written back. When nothing was
            // removed, nothing is written.
            needNotClear = isEmpty || !clearEntity(mulDyColl, null, changedCountryId);
            val = needNotClear ? val : mulDyColl;
        } else {
            //不是基础资料字段不清理
            needNotClear = true;
        }
        if (needNotClear) {
            return;
        }
        IFormView formView = plugin.getView();
        IDataModel model = formView.getModel();

        // isNeedLock decides whether the write happens inside the init bracket. The view refresh
        // below always runs.
        if (clearPolicy.isNeedLock()) {
            model.beginInit();
        }
        // The row indexes pick the setValue overload for header, entry or sub-entry. seq null with
        // subSeq set matches no branch, and callers never pass it.
        if (seq != null && subSeq != null) {
            model.setValue(clearPolicy.getFieldKey(), val, seq, subSeq);
        } else if (seq != null && subSeq == null){
            model.setValue(clearPolicy.getFieldKey(), val, seq);
        } else if (seq == null && subSeq == null) {
            model.setValue(clearPolicy.getFieldKey(), val);
        }

        if (clearPolicy.isNeedLock()) {
            model.endInit();
        }
        if (seq != null && subSeq != null) {
            formView.updateView(clearPolicy.getFieldKey(), seq, subSeq);
        } else if (seq != null && subSeq == null){
            formView.updateView(clearPolicy.getFieldKey(), seq);
        } else if (seq == null && subSeq == null) {
            formView.updateView(clearPolicy.getFieldKey());
        }
    }

    /**
     * 设置字段是否必填
     * @param plugin      插件
     * @param mustInput   是否必填
     * @param keys        要设置必填的字段key
     */
    private static void setFieldMustInput(AbstractFormPlugin plugin, boolean mustInput,
        String... keys) {
        for (String key : keys) {
            // Each key's control must be a FieldEdit. Mandatory and visible are set to the same
            // flag.
            FieldEdit fieldEdit = (FieldEdit) plugin.getControl(key);
            fieldEdit.setMustInput(mustInput);
            fieldEdit.setVisible(key, mustInput);
        }
    }

    /**
     * 获取表单数据的属性集合
     * @param plugin      插件
     * @return            表单数据的属性集合
     */
    private static DataEntityPropertyCollection getProperties(AbstractFormPlugin plugin) {
        // Returns the property collection of the current data entity shown in the plugin's view.
        IDataModel model = plugin.getView().getModel();
        return model.getDataEntity(true).getDynamicObjectType().getProperties();
    }

    /**
     * 国家有变化时清理对应的数据
     * @param plugin          插件
     * @param changeData      国家字段实例
     * @param fieldKey        字段key
     * @param countryPolicy   逻辑处理策略
     */
    private static void clearInfoIfCountryChanged(AbstractFormPlugin plugin,
            ChangeData changeData, String fieldKey, CountryPolicy countryPolicy) {
        // 国家外键：增加、修改、删除任何一种情况都需要给出清理提示
        DynamicObject oldCountryDyObj = (DynamicObject) changeData.getOldValue();
        DynamicObject newCountryDyObj = (DynamicObject) changeData.getNewValue();

        // 国家未变化时不处理
        if (oldCountryDyObj != null && oldCountryDyObj.getLong("id") != 0L
            && newCountryDyObj != null
            && newCountryDyObj.getLong("id") == oldCountryDyObj.getLong("id")) {
            return;
        }

        // 变更前后国家都为空时不处理
        if ((oldCountryDyObj == null || oldCountryDyObj.getLong("id") == 0L)
                && (newCountryDyObj == null || newCountryDyObj.getLong("id") == 0L)) {
            return;
        }

        StringJoiner errMsgs;
        if (countryPolicy.isDelAfterConfirm() && (errMsgs = checkRefFieldChanged(plugin, false)).length() > 0) {
            // 2.5 国家变更,各业务属地引用该地域编码的业务场景检测
            // 各业务属地引用该地域编码的业务场景改变提示确认窗口
            String oldCountryId = oldCountryDyObj == null ? "0" : oldCountryDyObj.getString("id");
            plugin.getView().showConfirm(countryPolicy.getMsg(fieldKey).getMsg(), errMsgs.toString(),
                    MessageBoxOptions.OKCancel, null,
                    new ConfirmCallBackListener("country"), null, oldCountryId);
            return;
        }

        // Without confirmation, clearing runs at once against the newly selected country.
        needClearFieldRefCountry(plugin, countryPolicy.getClearPolicies());
    }

    /**
     * 各业务属地引用该地域编码的业务场景检查(有影响点或者影响点未处理)
     * @param plugin      插件
     * @param isGeneral   true是通用,false是指定
     * @return            影响到的业务场景信息
     */
    private static StringJoiner checkRefFieldChanged(AbstractFormPlugin plugin, boolean isGeneral) {
        if (plugin instanceof CountryRefChanged) {
            CountryRefChanged countryRefChanged = (CountryRefChanged) plugin;
            // The plugin reports affected references. isGeneral is true only for the area type
            // change from "2" to "1".
            return countryRefChanged.getChangedInfoOfRefField(isGeneral);
        }

        // An empty joiner has length 0, so callers show no confirm and go straight to clearing.
        return new StringJoiner("\n");
    }


    /**
     * 1、通用地域必录校验
     * 2、非通用地域必录校验
     * @param dataEntity    表单对象
     * @return              返回校验信息
     */
    public static StringJoiner validate(DynamicObject dataEntity) {
        // Collects display names of missing mandatory fields, joined by the stop-sign message. A
        // null entity yields an empty joiner.
        StringJoiner errMandatoryField = new StringJoiner(HCDMErrInfoEnum.COMMON_STOP_SIGN.getMsg());
        if (dataEntity == null) {
            return errMandatoryField;
        }

        DataEntityPropertyCollection properties =
                dataEntity.getDynamicObjectType().getProperties();
        IDataEntityProperty areaProp = properties.get("areatype");
        IDataEntityProperty countryProp = properties.get("country");

        String areaType = null;
        if (areaProp != null) {
            areaType = dataEntity.getString("areatype");
            if (SWCStringUtils.isEmpty(areaType)) {
                errMandatoryField.add(areaProp.getDisplayName().getLocaleValue());
            }
        }

        if (countryProp != null) {
            long countryId = dataEntity.getLong("country.id");
            // The country is mandatory when there is no area type field or the area type is "2".
            // For example, an empty area type reports only the area type, because areaType is not
            // "2" and so the country is not also reported.
            if ((areaProp == null || "2".equals(areaType)) && countryId == 0L) {
                errMandatoryField.add(countryProp.getDisplayName().getLocaleValue());
            }
        }

        return errMandatoryField;
    }


    /**
     * 是否发生国家变更
     * @param baseDataDy        要校验的基础资料实例
     * @param countryId         国家ID
     * @param refChanged        true引用字段值发生变更,false输入和引用字段变更
     */
    public static boolean isCountryChanged(DynamicObject baseDataDy, long countryId, boolean refChanged) {
        // Returns false for a missing or zero-id basedata, or for one whose type has no country
        // property.
        if (baseDataDy == null || baseDataDy.getLong("id") == 0L
                || !baseDataDy.getDataEntityType().getProperties().containsKey("country")) {
            return false;
        }

        // When the basedata has an area type: a filled area type together with refChanged counts
        // as changed whatever its country. Area type "1" never counts as changed.
        if (baseDataDy.getDataEntityType().getProperties().containsKey("areatype")) {
            String areaType = baseDataDy.getString("areatype");
            // 引用字段变更且地域类型已录入时视为国家变更
            if (!SWCStringUtils.isEmpty(areaType) && refChanged) {
                return true;
            // 通用地域不影响国家变更发送清理提示
            } else if ("1".equals(areaType)) {
                return false;
            }
        }

        // 基础资料国家存在，且引用变更或与国家ID不相等时返回true
        long countryIdOfBaseProp;
        // Otherwise the basedata counts as changed when its own country is non-zero and either
        // refChanged is set or that country differs. For example, base 7 against 5 gives true,
        // base 5 against 5 gives false, and base 0 always gives false.
        return (countryIdOfBaseProp = baseDataDy.getLong("country.id")) != 0L && (refChanged || countryIdOfBaseProp != countryId);
    }

    /**
     * 在当前请求线程中将指定pageId的view返回
     * @param pageId    子单据页面ID
     */
    public static IFormView getSubPageView(String pageId) {
        SessionManager sm = SessionManager.getCurrent();
        // Marks the current session as the request thread before looking up the view by page id.
        // The current SessionManager must exist.
        sm.setRequestThread(true);
        return sm.getView(pageId);
    }


    /**
     * 接口中获取枚举并有序的LINKEDHASHMAP
     */
    public static Map<HCDMErrInfoEnum, StringJoiner> getSortLinkedMap(Collection<HCDMErrInfoEnum> hcdmErrInfoEnums) {
        // An empty or null input gives an empty map.
        if (CollectionUtils.isEmpty(hcdmErrInfoEnums)) {
            return new LinkedHashMap<>(0);
        }
        // 按枚举顺序构建错误信息
        return hcdmErrInfoEnums.stream().collect(Collectors.toMap(key -> key, val -> new StringJoiner(HCDMErrInfoEnum.COMMON_STOP_SIGN.getMsg()),
                (oldVal, newVal) -> oldVal, LinkedHashMap::new));
    }

    /**
     * 设置有序的错误信息并返回是否存在错误信息(会设置错误信息)
     */
    public static boolean setErrMsgMap(long countryIdInMainTable, Map<HCDMErrInfoEnum, StringJoiner> errMsgMap,
                                       DynamicObject baseDataDy, boolean refChanged,
                                       HCDMErrInfoEnum hcdmErrInfoEnum) {
        // Null arguments report no error.
        if (errMsgMap == null || baseDataDy == null || hcdmErrInfoEnum == null) {
            return false;
        }
        // 基础资料和主表国家不匹配报错
        boolean countryChanged = isCountryChanged(baseDataDy, countryIdInMainTable, refChanged);
        if (countryChanged) {
            // computeIfAbsent creates a joiner when the map lacks this enum, then appends the
            // basedata's name to it.
            errMsgMap.computeIfAbsent(hcdmErrInfoEnum, key -> new StringJoiner(HCDMErrInfoEnum.COMMON_STOP_SIGN.getMsg()))
                    .add(baseDataDy.getString("name"));
            return true;
        }
        return false;
    }

    /**
     * 根据错误集合获取错误信息
     */
    public static StringJoiner getErrMsg(Map<HCDMErrInfoEnum, StringJoiner> errMsgMap) {
        // Emits one line per enum with a non-empty joiner, formatted from the enum's message and
        // the joined names, in map order. errMsgMap must not be null.
        StringJoiner errMsgSj = new StringJoiner("\n");
        errMsgMap.forEach((key, val) -> {
            if (val == null || val.length() <= 0) {
                return;
            }
            errMsgSj.add(HCDMErrInfoEnum.COMMON_COUNTRY_CHANGED_MODEL.getMsg(key.getMsg(), val.toString()));
        });
        return errMsgSj;
    }
}
