/*
 * Builds ids with no display type part by plain concatenation; for example, "dgff" and "grade"
 * give "dgff_grade", and a null prefix or name is written as "null". There is no parseFrom here.
 */
package kd.swc.hcdm.common.entity.salarystandard;

import kd.swc.hsbp.common.dynamic.FieldIdGenerationParam;

/**
 * 不分展示方式的字段标识：前缀_名称
 */
public class DynamicCommonFieldIdGenerationParam implements FieldIdGenerationParam {

    private final String prefix;

    private final String name;

    public DynamicCommonFieldIdGenerationParam(String prefix, String name) {
        this.prefix = prefix;
        this.name = name;
    }

    @Override
    public String generateFieldId() {
        return prefix + "_" + name;
    }
}
