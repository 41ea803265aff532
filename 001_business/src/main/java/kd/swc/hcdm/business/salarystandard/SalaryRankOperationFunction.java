/*
 * Holds static transformations over salary rank lists and a reflective dispatcher that chooses one
 * by name. When the class loads, the static block indexes its public methods by name into
 * functionMap. invokeFunction takes a method name from a SalaryRankOperationKey, looks it up there
 * and calls it with the rank list. The transformations either hand back the input list or its
 * minimum rank as is, or build new lists of cloned ranks chosen through GradeRankHelper. When a
 * clone or a call fails, the error is logged and the list built so far, or an empty list, is
 * returned.
 */
package kd.swc.hcdm.business.salarystandard;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;
import kd.swc.hcdm.common.enums.SalaryRankExtLabelEnum;
import kd.swc.hcdm.common.enums.SalaryRankOperationKey;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections.CollectionUtils;

/**
 * RankOperation多种方法扩展类
 */
public class SalaryRankOperationFunction {

    private static final Log logger = LogFactory.getLog(SalaryRankOperationFunction.class);
    /**
     * Methods are keyed by name alone. getMethods also returns public methods inherited from
     * Object, and overloads would replace one another, so each function meant for dispatch needs a
     * unique name.
     */
    private static Map<String, Method> functionMap = new HashMap<>(16);

    static {
        Method[] functions = SalaryRankOperationFunction.class.getMethods();
        for (Method function : functions) {
            functionMap.put(function.getName(), function);
        }
    }

    /**
     * 直接引用原集合，不做数据复制
     * 
     * @param originalRankList 原档次数据
     * @return List<SalaryRankEntity> 操作后记录
     */
    public static List<SalaryRankEntity> referenceAll(List<SalaryRankEntity> originalRankList) {
        return originalRankList;
    }

    /**
     * 将原等级集合按集合顺序所有下限数字的排序最小的等级迁移到新集合，不做数据复制
     * 
     * @param originalRankList 原档次数据
     * @return List<SalaryRankEntity> 操作后记录
     */
    public static List<SalaryRankEntity> putSmallestToNewList(List<SalaryRankEntity> originalRankList) {
        // An empty input is returned as the same list object, not a new one; the other methods
        // with this check behave the same way.
        if (originalRankList.isEmpty()) {
            return originalRankList;
        }
        List<SalaryRankEntity> tempRankList = new ArrayList<>(1);
        // The rank object is shared with the input list, so changes to it show up in both.
        tempRankList.add(GradeRankHelper.getMinStandardRank(originalRankList));
        return tempRankList;
    }

    /**
     * 将原等级集合所有下限数字的排序最小的等级放入新集合,并进行数据复制
     * 
     * @param originalRankList 原档次数据
     * @return List<SalaryRankEntity> 操作后记录
     */
    public static List<SalaryRankEntity> copySmallestToNewList(List<SalaryRankEntity> originalRankList) {
        if (originalRankList.isEmpty()) {
            return originalRankList;
        }
        List<SalaryRankEntity> tempRankList = new ArrayList<>(1);
        SalaryRankEntity minStandardRank = GradeRankHelper.getMinStandardRank(originalRankList);
        try {
            if (minStandardRank != null) {
                // cloneBean creates a new instance and copies the properties over, which detaches
                // the result from the input list's object; a null minimum gives an empty result.
                SalaryRankEntity dest = (SalaryRankEntity)BeanUtils.cloneBean(minStandardRank);
                tempRankList.add(dest);
            }
        } catch (Exception e) {
            // A failed clone is only logged, and the caller receives an empty list.
            logger.error("bean clone error");
        }
        return tempRankList;
    }

    /**
     * 将原等级集合所有下限数字的排序最小的等级、中间值等级、最大值等级放入新集合，并进行数据复制
     * 
     * @param originalRankList 原档次数据
     * @return List<SalaryRankEntity> 操作后记录
     */
    public static List<SalaryRankEntity>
        copySmallestMiddleAndLargestToNewList(List<SalaryRankEntity> originalRankList) {
        if (originalRankList.isEmpty()) {
            return originalRankList;
        }
        List<SalaryRankEntity> specialRankEntities = GradeRankHelper.fetchSpecialRankByIdentity(originalRankList,
            Collections.singletonList(SalaryStandardConstants.S_RANK_MEDIANVALUE));
        // Without a median-value rank nothing is produced, and the empty list returned is
        // immutable.
        if (CollectionUtils.isEmpty(specialRankEntities)) {
            return Collections.emptyList();
        }
        List<SalaryRankEntity> tempRankList = new ArrayList<>(3);
        SalaryRankEntity originalMinRank = GradeRankHelper.getMinStandardRank(originalRankList);
        SalaryRankEntity originalMaxRank = GradeRankHelper.getMaxStandardRank(originalRankList);
        SalaryRankEntity originalMedianValueRank = specialRankEntities.get(0);
        try {
            SalaryRankEntity minRank = (SalaryRankEntity)BeanUtils.cloneBean(originalMinRank);
            SalaryRankEntity maxRank = (SalaryRankEntity)BeanUtils.cloneBean(originalMaxRank);
            SalaryRankEntity medianValueRank = (SalaryRankEntity)BeanUtils.cloneBean(originalMedianValueRank);
            // The min and max clones get localized labels, while the median clone keeps its own
            // name. All adds come after the clones and renames, so any exception leaves the result
            // empty rather than partial. The order is min, median, max.
            minRank.setRankName(SalaryRankExtLabelEnum.MIN.getI18nName().loadKDString());
            maxRank.setRankName(SalaryRankExtLabelEnum.MAX.getI18nName().loadKDString());
            tempRankList.add(minRank);
            tempRankList.add(medianValueRank);
            tempRankList.add(maxRank);
        } catch (Exception e) {
            logger.error("bean clone error");
        }
        return tempRankList;
    }

    /**
     * 将原等级集合所有下限数字的排序最小的等级放入新集合,并进行数据复制，同时将是否用户设置标识重置为0
     * 
     * @param originalRankList 原档次数据
     * @return List<SalaryRankEntity> 操作后记录
     */
    public static List<SalaryRankEntity> copySmallestAndResetFlagToNewList(List<SalaryRankEntity> originalRankList) {
        List<SalaryRankEntity> entities = copySmallestToNewList(originalRankList);
        if (!entities.isEmpty()) {
            // Only the clone is reset, since copySmallestToNewList copies the rank; an empty input
            // passes through unchanged.
            entities.get(0).setRankIsUserSet(0);
        }
        return entities;
    }

    /**
     * 将原等级集合的标准等级及中间值等级放入新集合，并进行数据复制
     * 
     * @param originalRankList 原档次数据
     * @return List<SalaryRankEntity> 操作后记录
     */
    public static List<SalaryRankEntity> copyStandardAndMiddleToNewList(List<SalaryRankEntity> originalRankList) {
        if (originalRankList.isEmpty()) {
            return originalRankList;
        }
        List<SalaryRankEntity> targetRanks = GradeRankHelper.fetchStandardAndSpecialRank(originalRankList,
            Collections.singletonList(SalaryStandardConstants.S_RANK_MEDIANVALUE));
        List<SalaryRankEntity> tempRankList = new ArrayList<>(targetRanks.size());
        try {
            for (SalaryRankEntity rank : targetRanks) {
                // If one clone fails, the ranks cloned before it stay in the result and the rest
                // are dropped.
                tempRankList.add((SalaryRankEntity)BeanUtils.cloneBean(rank));
            }
        } catch (Exception e) {
            logger.error("bean clone error");
        }
        return tempRankList;
    }

    /**
     * 根据key的方法名执行对应的方法
     * 
     * @param data 原档次数据
     * @param operationKey 操作类型，提供方法名
     * @return List<SalaryRankEntity> 操作后记录
     */
    public static List<SalaryRankEntity> invokeFunction(List<SalaryRankEntity> data,
        SalaryRankOperationKey operationKey) {
        // A null key, an unknown function name or a failed call each give an immutable empty list.
        if (operationKey == null) {
            return Collections.emptyList();
        }
        String functionName = operationKey.getFunctionName();
        Method method = functionMap.get(functionName);
        try {
            if (method != null) {
                // Method.invoke ignores the receiver for static methods, so passing the Class
                // object works. The cast is unchecked, so the named method must return a list of
                // ranks.
                return (List<SalaryRankEntity>)method.invoke(SalaryRankOperationFunction.class, data);
            }
        } catch (Exception e) {
            logger.error("method invoke error");
        }
        return Collections.emptyList();
    }
}
