/*
 * Runs a template refresh that copies field values from looked-up source data onto the target rows
 * of a candidate salary application and records which fields changed. refresh() asks the subclass
 * for a target-to-source field map and for the source data of all targets in one batch. It then
 * runs refreshFields and afterRefreshFields on each target in list order. A target without source
 * data goes through sourceDataIsNull, which decides whether its fields are cleared or left alone.
 * Each field is written only when compare() reports a change, and any exception aborts the whole
 * batch as a KDBizException.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl.refresh.refresher.api;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hcdm.business.candidatesetsalaryappl.refresh.FieldCompareHelper;
import kd.swc.hcdm.business.candidatesetsalaryappl.refresh.entity.FieldChangeInfo;
import kd.swc.hcdm.business.candidatesetsalaryappl.refresh.entity.RefreshResult;

import org.apache.commons.lang3.StringUtils;

/**
 *  候选人定薪异动申请基本刷新器定义
 */
public abstract class CandSetSalApplyBaseRefresher<T> implements ICandSetSalApplyRefresher {

    private static final Log LOGGER = LogFactory.getLog(CandSetSalApplyBaseRefresher.class);

    /**
     *  默认不只刷新最后变化数据
     */
    @Override
    public boolean isOnlyRefreshLastChangedData() {
        // Subclasses override this to return true.
        return false;
    }

    /**
     *  刷新数据的入口
     *
     * @param targetDyns 当前单据待刷新的数据
     */
    @Override
    public Map<Long, RefreshResult> refresh(List<DynamicObject> targetDyns) {
        LOGGER.info("CandSetSalApplyBaseRefresher refresh start...{}", getClass().getName());
        // 当没有要刷新的对象时，直接返回
        if (CollectionUtils.isEmpty(targetDyns)) {
            // A null or empty list gives null rather than an empty map, so callers must check for
            // null.
            return null;
        }
        // The linked map keeps results in the input order of targetDyns; two targets with the same
        // id leave only the later result.
        Map<Long, RefreshResult> resultMap = Maps.newLinkedHashMapWithExpectedSize(targetDyns.size());

        // Changes already set on earlier targets stay on those objects when a later target throws,
        // because nothing here rolls them back.
        try {
            // 获取当前刷新器的被刷新字段和刷新字段的映射关系，key：被刷新字段的字段名，value：刷新字段的字段名
            Map<String, String> fieldRelMap = getFieldRelMap();
            // With no field mapping, no field is written, but each target still gets a result.
            if (CollectionUtils.isEmpty(fieldRelMap)) {
                fieldRelMap = Maps.newHashMapWithExpectedSize(0);
                LOGGER.info("CandSetSalApplyBaseRefresher refresh fieldRelMap is null...");
            }
            // 查询关联数据
            Map<Long, T> sourceDataMap = querySourceData(targetDyns);
            // A null source map is treated as empty, so every target finds no source data and goes
            // through sourceDataIsNull.
            if (sourceDataMap == null) {
                LOGGER.info("CandSetSalApplyBaseRefresher refresh sourceDataMap is null...");
                sourceDataMap = Maps.newHashMapWithExpectedSize(0);
            }

            // 循环给字段赋值
            for (DynamicObject targetDyn : targetDyns) {
                // The post-processing hook runs after the fields of this target are written, so it
                // sees the final change list in the result.
                RefreshResult result = refreshFields(targetDyn, getSourceData(sourceDataMap, targetDyn), fieldRelMap);
                // 刷新后置处理的扩展点
                afterRefreshFields(targetDyn, result);
                resultMap.put(targetDyn.getLong("id"), result);
            }
        } catch (Exception e) {
            LOGGER.error("CandSetSalApplyBaseRefresher refresh error:", e);
            // 抛出业务异常，中断当前操作
            throw new KDBizException("refresh error:" + e);
        }
        LOGGER.info("CandSetSalApplyBaseRefresher refresh end...{}", getClass().getName());
        return resultMap;
    }

    /**
     * 刷新字段后置处理的扩展点
     */
    protected void afterRefreshFields(DynamicObject targetDyn, RefreshResult result) {
        // 如果职员定薪数据发生了变化，则将主表标记为草稿
        while (StringUtils.equals(targetDyn.getDataEntityType().getName(), "candsetsalperson")
            && result != null && result.isChange()) {
            // The while with an unconditional break runs at most once and acts as an if: only rows
            // of entity candsetsalperson whose result reports a change mark their parent
            // application as draft.
            DynamicObject apply = (DynamicObject) targetDyn.getParent();
            apply.set("isdraft", Boolean.TRUE);
            // 退出循环
            break;
        }
    }

    /**
     *  获取被刷新字段和刷新字段的映射
     * @return key：被刷新字段的字段名，value：刷新字段的字段名
     */
    protected abstract Map<String, String> getFieldRelMap();

    /**
     *  查询关联数据
     * @return key：源头数据的id，value：源头数据
     */
    protected abstract Map<Long, T> querySourceData(List<DynamicObject> targetDyns);

    /**
     *  获取关联数据
     * @param sourceDataMap 查询的关联属性和关联数据的映射关系
     * @param targetDyn 被刷新的数据，主要用于确定被映射主对象的id
     */
    protected T getSourceData(Map<Long, T> sourceDataMap, DynamicObject targetDyn) {
        // A missing key or a null relation id gives null, which sends the target down the clearing
        // path in refreshFields.
        return sourceDataMap.get(getRelId(targetDyn));
    }

    /**
     *  获取被刷新对象关联的其他数据的主单Id
     * @return 被刷新对象关联的其他数据的主单Id
     */
    protected abstract Long getRelId(DynamicObject targetDyn);

    /**
     *  刷新字段
     * @param targetDyn 目标数据（ps:待刷新的字段所属对象）
     * @param sourceData 源头数据
     * @param fieldRelMap key：被刷新字段的字段名，value：刷新字段的字段名
     */
    protected RefreshResult refreshFields(DynamicObject targetDyn, T sourceData, Map<String, String> fieldRelMap) {
        long targetId = targetDyn.getLong("id");
        // 初始化刷新结果对象
        RefreshResult result = new RefreshResult(targetId);
        // When this stays false, values come from the source data; when it is true, every mapped
        // field takes the clear default instead.
        boolean isClear = false;
        // 如果源头数据为空，则进行清空行为的处理，即给配置的字段赋清空默认值
        if (sourceData == null) {
            LOGGER.info("CandSetSalApplyBaseRefresher refresh sourceData is null, targetId={}", targetId);
            // 进行清空行为处理
            isClear = sourceDataIsNull(targetDyn, result);
            // These early returns leave the result without a change list, because setChangeInfos
            // is only reached below.
            if (!isClear || !result.isSuccess()) {
                // 中断执行
                // 1、isClear = false：无需清空，不处理
                // 2、result.isSuccess = false：清空行为处理失败，提前结束
                return result;
            }
        }

        // 存储变化字段的日志信息
        List<FieldChangeInfo> changeInfos = Lists.newArrayListWithCapacity(10);
        // The list is attached before the loop and filled in place, so the result holds every
        // change added afterwards.
        result.setChangeInfos(changeInfos);

        for (Map.Entry<String, String> relEntry : fieldRelMap.entrySet()) {
            String targetFieldCode = relEntry.getKey();
            String sourceFieldCode = relEntry.getValue();
            DynamicObjectType dynamicObjectType = targetDyn.getDynamicObjectType();
            // The type of the target field decides the comparison strategy in compare() and is
            // passed to the value loaders.
            DynamicProperty property = dynamicObjectType.getProperty(targetFieldCode);
            // 取出原始值
            Object oldVal = targetDyn.get(targetFieldCode);
            // 取出新值
            Object newVal;
            // With the base getClearDefaultVal, newVal is null here. For example, an old value of
            // null and a new value of null make compare return null and nothing is written, while
            // a non-null old value is compared against null.
            if (isClear) {
                // 加载清空行为的默认值
                newVal = getClearDefaultVal(sourceFieldCode, property);
            } else {
                // 加载源头数据指定字段的新值
                newVal = getFromSourceData(sourceData, sourceFieldCode, property);
            }

            // Only fields the comparison reports as changed are set, so unchanged values on the
            // target are never touched.
            FieldChangeInfo changeInfo = compare(oldVal, newVal, property);
            if (changeInfo != null && changeInfo.isChange()) {
                // 重新赋值
                targetDyn.set(targetFieldCode, newVal);
                changeInfos.add(changeInfo);
            }
        }

        return result;
    }

    /**
     *  获取清空行为的默认值（ps:子类需根据源头数据的类型进行对应的重写）
     * @param sourceFieldCode 源头数据的字段
     * @param property 目标字段的属性
     * @return 清空行为的默认值
     */
    protected Object getClearDefaultVal(String sourceFieldCode, DynamicProperty property) {
        // Clearing assigns null to every mapped field unless a subclass returns a typed default.
        return null;
    }

    /**
     *  比较新旧值，返回字段变化信息；新旧值都为空时返回null
     * @param oldVal 原始值
     * @param newVal 新值
     * @param property 字段属性（目标数据对应字段的字段属性）
     */
    protected FieldChangeInfo compare(Object oldVal, Object newVal, DynamicProperty property) {
        // When both values are null there is nothing to compare, and the caller skips the field.
        if (oldVal == null && newVal == null) {
            return null;
        }
        // The alias and the localized display name identify the field in the change log.
        String fieldCode = property.getAlias();
        String fieldName = property.getDisplayName().getLocaleValue();
        FieldChangeInfo changeInfo = new FieldChangeInfo(fieldCode, fieldName);
        // 根据字段的数据类型，采用对应的方式进行比较
        if (property instanceof BasedataProp) {
            FieldCompareHelper.compareBasedataProp(oldVal, newVal, changeInfo);
        } else if (property instanceof DateTimeProp || property instanceof TimeProp) {
            // 日期或者时间格式单独比较
            FieldCompareHelper.compareTimeProp(oldVal, newVal, changeInfo);
        } else if (property instanceof MulBasedataProp) {
            FieldCompareHelper.compareMulBasedataProp(oldVal, newVal, changeInfo);
        } else if (property instanceof IntegerProp) {
            FieldCompareHelper.compareIntegerProp(oldVal, newVal, changeInfo);
        } else if (property instanceof DecimalProp) {
            FieldCompareHelper.compareDecimalProp(oldVal, newVal, changeInfo);
        } else {
            // 其他数据类型的字段统一比较
            FieldCompareHelper.compareCommon(oldVal, newVal, changeInfo);
        }

        return changeInfo;
    }

    /**
     *  根据字段编码从源头数据获取当前字段的值
     * @param sourceData 源头数据
     * @param sourceFieldCode 来源数据的字段编码
     * @param property 被刷新数据的字段属性
     */
    protected abstract Object getFromSourceData(T sourceData, String sourceFieldCode, DynamicProperty property);

    /**
     * 源头数据为空时的处理
     * @param targetDyn 被刷新的数据
     * @param result 刷新结果
     * @return true：源头数据为空,但当前单据仍然需要刷新(比如清空行为的处理) false：源头数据为空,当前单据不需要刷新
     */
    protected abstract boolean sourceDataIsNull(DynamicObject targetDyn, RefreshResult result);

}
