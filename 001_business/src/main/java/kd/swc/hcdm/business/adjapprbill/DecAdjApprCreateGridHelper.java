/*
 * Static helpers for the bill's dynamic detail grid. buildKey maps a person field to its dy_ grid
 * column. combineStrings joins parts into an underscore-separated key. getApprBillEntryPropertyMap
 * indexes an entity type's properties by name.
 */
package kd.swc.hcdm.business.adjapprbill;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.swc.hcdm.common.constants.DecAdjApprConstants;

/**
 * 定调薪申请单明细（动态列）构建帮助类
 */
public class DecAdjApprCreateGridHelper {

    private static final String UNION_DELIMITER = "_";

    private DecAdjApprCreateGridHelper() {
    }

    /**
     * 明细动态列的字段标识：调薪人员字段名加前缀 dy_，例如 adjfile.id -> dy_adjfile.id
     */
    public static String buildKey(String key) {
        return DecAdjApprConstants.KEY_PREX + key;
    }

    /**
     * 以下划线拼接成唯一标识，例如 (1, 2, 2024-01-01) -> 1_2_2024-01-01；空值按 "null" 拼接
     */
    public static String combineStrings(String... values) {
        StringJoiner joiner = new StringJoiner(UNION_DELIMITER);
        for (String value : values) {
            joiner.add(String.valueOf(value));
        }
        return joiner.toString();
    }

    /**
     * 调薪人员分录的属性：属性名 -> 属性
     */
    public static Map<String, IDataEntityProperty> getApprBillEntryPropertyMap(EntityType entityType) {
        Map<String, IDataEntityProperty> propertyMap = new LinkedHashMap<>(64);
        for (IDataEntityProperty property : entityType.getProperties()) {
            // putIfAbsent keeps the first property with a given name, and the LinkedHashMap keeps
            // the entity's property order.
            propertyMap.putIfAbsent(property.getName(), property);
        }
        return propertyMap;
    }
}
