/*
 * Picks and instantiates the field-id generation parameter class for a dynamic grid key. The key
 * is parsed, its prefix selects a list of classes, and its grid display type code selects the
 * entry in that list.
 */
package kd.swc.hcdm.business.salarystandard;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hcdm.common.entity.salarystandard.BaseDynamicGridFieldIdGenerationParam;
import kd.swc.hcdm.common.entity.salarystandard.DynamicFieldIdGenerationParamForGroup;
import kd.swc.hcdm.common.entity.salarystandard.DynamicFieldIdGenerationParamForTabular;
import kd.swc.hcdm.common.entity.salarystandard.FixedFieldIdGenerationParam;

/**
 * 动态表格fieldid工具类
 */
public class DynamicGridFieldIdChecker {

    private static final Log logger = LogFactory.getLog(DynamicGridFieldIdChecker.class);

    /**
     * Each list is indexed by display type code minus one, so code 1 maps to position 0 and code 3
     * to position 2; position 1 holds null.
     */
    private static Map<String, List<Class>> typeMap = Maps.newHashMapWithExpectedSize(16);

    static {
        // 按显示类型+prefix，实例化对象
        typeMap.put("dgdf",
                Arrays.asList(DynamicFieldIdGenerationParamForGroup.class,null,DynamicFieldIdGenerationParamForTabular.class));
        typeMap.put("dgff",
                Arrays.asList(FixedFieldIdGenerationParam.class,null,FixedFieldIdGenerationParam.class));
    }

    public static BaseDynamicGridFieldIdGenerationParam checkGenerationParamByKey(String key) {
        BaseDynamicGridFieldIdGenerationParam param = BaseDynamicGridFieldIdGenerationParam.parseFrom(key);
        Class clazz = typeMap.get(param.getPrefix()).get(param.getGridDisplayType().getCode() - 1);
        // 因为前面都是继承BaseDynamicGridFieldIdGenerationParam
        BaseDynamicGridFieldIdGenerationParam generationParam = null;
        try {
            // The returned object is a new default-constructed instance, not the parsed param. If
            // instantiation throws, the error is logged and null is returned.
            generationParam = (BaseDynamicGridFieldIdGenerationParam) clazz.newInstance();
        } catch (Exception e) {
            logger.error("{} 实例化失败,message is {}", clazz.getName(), e.getMessage());
        }

        return generationParam;
    }

}
