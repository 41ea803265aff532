/*
 * Turns an operation key into the list of interval columns for a salary standard item, and also
 * lets extension plugins supply that list. At class load every method declared here is stored by
 * name, so invokeFunction can reflectively call whichever static operation the key names. Each
 * operation takes the original column list and returns an empty list, that same list, or newly
 * built columns. getDefaultIntervalPropEntities gets the key from IntervalPropOperationKeyMapping
 * and runs it, while the two instance methods pass their inputs to plugins through an event and
 * return only a list a plugin sets, or null.
 */
package kd.swc.hcdm.business.salarystandard;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetIntervalPropEvent;
import kd.sdk.swc.hcdm.common.stdtab.IntervalPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.swc.hcdm.business.calculate.DefaultStdTableExtPlugin;
import kd.swc.hcdm.common.enums.IntervalPropOperationKey;
import kd.swc.hcdm.common.enums.SalaryStdGridFieldSeqEnum;

/**
 * 区间列操作函数公共类<br>
 * 区间列操作函数方法签名需满足：参数为 List<IntervalPropEntity>，返回值为 List<IntervalPropEntity>
 */
public class IntervalPropOperationFunction {
    private static final Log logger = LogFactory.getLog(IntervalPropOperationFunction.class);
    
    /**区间列操作函数名称 与 函数映射关系*/
    private static Map<String, Method> functionMap = new HashMap<>(8);
    
    /**
     * Built per instance with DefaultStdTableExtPlugin as the default, so only instances, such as
     * the one from getInstance, reach the onGetIntervalProp extension point.
     */
    private HRPluginProxy<IStdTableExtPlugin> proxy = HRPlugInProxyFactory.create(new DefaultStdTableExtPlugin(),
            IStdTableExtPlugin.class, "kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin#onGetIntervalProp", null);
    
    private static IntervalPropOperationFunction instance;
    
    static {
        // getDeclaredMethods returns every method declared here, helpers included, so the map
        // holds more than the operations; names must stay unique, since a second method with the
        // same name would overwrite the first in an unspecified order.
        Method[] functions = IntervalPropOperationFunction.class.getDeclaredMethods();
        for(Method function : functions) {
            functionMap.put(function.getName(), function);
        }
    }
    
    public static IntervalPropOperationFunction getInstance() {
        // The first call creates the shared instance and later calls return the same one.
        if(instance == null) {
            instance = new IntervalPropOperationFunction();
        }
        return instance;
    }
    
    /**
     * <p>
     * 区间列操作：不需要区间列
     * </p>
     * 
     * @param originalPropList
     *            区间列属性对象列表
     * @return 空列表
     */
    public static List<IntervalPropEntity> returnEmpty(List<IntervalPropEntity> originalPropList) {
        // Collections.emptyList is immutable, so callers cannot add columns to this result.
        return Collections.emptyList();
    }
    
    
    /**
     * <p>
     * 区间列操作：引用区间列
     * </p>
     * 
     * @param originalPropList
     *            区间列属性对象列表
     * @return 需要区间列的区间列属性对象列表
     */
    public static List<IntervalPropEntity> referenceAll(List<IntervalPropEntity> originalPropList) {
        // Returns the very list passed in, not a copy, so changes to the result also change the
        // caller's list.
        return originalPropList;
    }
    
    
    /**
     * <p>
     * 区间列操作：新建区间列：薪资数量
     * </p>
     * 
     * @param originalPropList
     *            区间列属性对象列表
     * @return 需要区间列的区间列属性对象列表
     */
    public static List<IntervalPropEntity> createSalaryCountToNewList(List<IntervalPropEntity> originalPropList) {
        // Both name arguments get the same localized text of SALARY_COUNT_SEQ, and its code ties
        // the column to that grid sequence; the input list is ignored.
        IntervalPropEntity salaryCount = new IntervalPropEntity(0L, SalaryStdGridFieldSeqEnum.SALARY_COUNT_SEQ.getI18nName().loadKDString(),
                SalaryStdGridFieldSeqEnum.SALARY_COUNT_SEQ.getI18nName().loadKDString(), SalaryStdGridFieldSeqEnum.SALARY_COUNT_SEQ.getCode());
        List<IntervalPropEntity> result = new ArrayList<>();
        result.add(salaryCount);
        return result;
    }
    
    
    /**
     * <p>
     * 区间列操作: 新建区间列 最小值
     * </p>
     * 
     * @param originalPropList
     *            区间列属性对象列表
     * @return 需要区间列的区间列属性对象列表
     */
    public static List<IntervalPropEntity> createSmallestToNewList(List<IntervalPropEntity> originalPropList) {
        IntervalPropEntity min = new IntervalPropEntity(0L, SalaryStdGridFieldSeqEnum.MIN_SEQ.getI18nName().loadKDString(),
                SalaryStdGridFieldSeqEnum.MIN_SEQ.getI18nName().loadKDString(), SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode());
        // A fresh ArrayList is returned so callers can add to it, which
        // createSalaryCountAndSmallestToNewList relies on.
        List<IntervalPropEntity> result = new ArrayList<>();
        result.add(min);
        return result;
    }
    
    
    /**
     * <p>
     * 区间列操作: 新建区间列 薪资数量 和 锁定的最小值
     * </p>
     * 
     * @param originalPropList
     *            区间列属性对象列表
     * @return 需要区间列的区间列属性对象列表
     */
    public static List<IntervalPropEntity> createSalaryCountAndSmallestToNewList(List<IntervalPropEntity> originalPropList) {
        // Reuses the two single-column builders: the mutable salary count list receives the
        // minimum column second, giving exactly two columns, salary count then locked minimum.
        List<IntervalPropEntity> result = createSalaryCountToNewList(originalPropList);
        IntervalPropEntity min = createSmallestToNewList(originalPropList).get(0);
        min.setNeedLock(1);
        // Only the display name of the minimum column is replaced with the localized label; its
        // other names keep the MIN_SEQ text.
        min.setIntervalPropDisplayName(ResManager.loadKDString("值", "IntervalPropOperationFunction_0", "swc-hcdm-business", new Object[0]));
        result.add(min);
        return result;
    }
    
    
    /**
     * 函数映射 调用
     * 
     * @param originalPropList
     * @param operationKey 操作函数键，为空时返回空列表
     */
    public static List<IntervalPropEntity> invokeFunction(List<IntervalPropEntity> originalPropList, IntervalPropOperationKey operationKey) {
        if(operationKey == null) {
            return Collections.emptyList();
        }
        // Lookup is by method name, so the key's name must match a static method here that takes
        // one List argument.
        String functionName = operationKey.getName();
        Method method = functionMap.get(functionName);
        try {
            @SuppressWarnings("unchecked")
            List<IntervalPropEntity> result = (List<IntervalPropEntity>)method.invoke(IntervalPropOperationFunction.class, originalPropList);
            return result;
        } catch (Exception e) {
            // Failures are logged with the exception message only, then fall through to the empty
            // list.
            logger.error("{} 实例化失败,message is {}", IntervalPropOperationFunction.class.getName(), e.getMessage());
        }
        return Collections.emptyList();
    }


    /*
     * 获取区间列属性，支持外部扩展（标准档级）
     */
    public List<IntervalPropEntity> getIntervalPropWithExtForStdRank(SalaryStandardBaseEntity baseEntity, SalaryStdItemEntity item, int displayOnlySalaryCount,
            List<IntervalPropEntity> intervalPropEntities) {
        
        List<IntervalPropEntity> propEntities = null;

        // The event carries the standard entity, the item, the displayOnlySalaryCount value and
        // the original list, so a plugin can base its answer on them.
        OnGetIntervalPropEvent evt = new OnGetIntervalPropEvent(baseEntity);
        evt.setStdBaseEntity(baseEntity);
        evt.setItemEntity(item);
        evt.setDisplayOnlySalaryCount(displayOnlySalaryCount);
        evt.setOriginalIntervalPropList(intervalPropEntities);

        // A plugin answers by setting the interval list on evt; the lambda's return value is
        // unused.
        proxy.callAfter(obj -> {
            obj.onGetIntervalProp(evt);
            return null;
        });

        // Returns null when no plugin set a list, which differs from an empty list a plugin may
        // set on purpose.
        if(evt.getIntervalPropList() != null) {
            propEntities = evt.getIntervalPropList();
        }
        return propEntities;
    }

    /*
     * 获取区间列属性，支持外部扩展（特殊档级）
     */
    public List<IntervalPropEntity> getIntervalPropWithExtForSpecialRank(SalaryStandardBaseEntity baseEntity, SalaryStdItemEntity item,SalaryRankEntity rankEntity,int displayOnlySalaryCount,
                                                                   List<IntervalPropEntity> intervalPropEntities) {

        List<IntervalPropEntity> propEntities = null;

        OnGetIntervalPropEvent evt = new OnGetIntervalPropEvent(baseEntity);
        evt.setStdBaseEntity(baseEntity);
        evt.setItemEntity(item);
        if (rankEntity.getRankLabel()== SalaryRankLabelEnum.SPECIAL) {

        }
        evt.setDisplayOnlySalaryCount(displayOnlySalaryCount);
        evt.setOriginalIntervalPropList(intervalPropEntities);

        proxy.callAfter(obj -> {
            obj.onGetIntervalProp(evt);
            return null;
        });

        // As in the standard-rank method, null means no plugin set a list.
        if(evt.getIntervalPropList() != null) {
            propEntities = evt.getIntervalPropList();
        }
        return propEntities;
    }
    
    /**
     * 获取不同标准表的默认区间列属性
     * @param baseEntity
     * @param item
     */
    public static List<IntervalPropEntity> getDefaultIntervalPropEntities(SalaryStandardBaseEntity baseEntity, SalaryStdItemEntity item, int displayOnlySalaryCount, List<IntervalPropEntity>  intervalPropEntities) {
        // The mapping picks the key from the standard entity, the item and displayOnlySalaryCount;
        // a null key yields an empty list from invokeFunction.
        IntervalPropOperationKey operationKey = IntervalPropOperationKeyMapping.getOperationKey(baseEntity, item,displayOnlySalaryCount);
        return invokeFunction(intervalPropEntities, operationKey);

    }
    

}
