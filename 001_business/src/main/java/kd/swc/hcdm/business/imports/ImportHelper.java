/*
 * Resolves the text typed into the cells of an imported sheet to base-data records, one template
 * column at a time. For each column it finds the entity and display field that the column's field
 * refers to. It collects the distinct non-empty cell texts, and runs one query with an "in" filter
 * on that display field. The filter can be narrowed by a permission handler's filters and, where
 * the entity has such a property, to current versions. Results are returned per field name and
 * keyed by display text: loadBaseData keeps every record that matches a text, while
 * loadBaseDataWithPermission keeps only one.
 */
package kd.swc.hcdm.business.imports;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.xml.rpc.holders.StringHolder;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.imports.perm.IPermissionHandler;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCListUtils;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 导入导出帮助类
 *
 */
public class ImportHelper {
    /**
     * Column key checked in loadBaseData: such a column is read as ';'-separated values and looked
     * up in hbjm_joblevelscmhr, whatever the model property's type.
     */
    public static final String JOB_LEVEL_SCM_HEAD = "hbjm_joblevelscmhr&mulbasedatafield&1";
    /**
     * Same as the job level key, but the column is looked up in hbjm_jobgradescmhr.
     */
    public static final String JOB_GRADE_SCM_HEAD = "hbjm_jobgradescmhr&mulbasedatafield&1";

    /**
     * 解析基础资料
     * @param colKeyIndexMap 模版列下标与字段对应关系
     * @param dataRow 用户提交数据
     * @param model  实体模型
     * @return 字段-显示值-基础资料 map
     */
    public static Map<String, Map<String, List<DynamicObject>>> loadBaseData(Map<Integer, String> colKeyIndexMap,
                                                                             List<Map<Integer, String>> dataRow, IDataModel model,
                                                                             Map<String, IPermissionHandler> customQueryMethod,
                                                                             Map<String, String> queryFieldMap) {
        // Field name to (display text to matching records); a column that yields nothing to look
        // up gets an empty inner map.
        Map<String, Map<String, List<DynamicObject>>> map = new HashMap<>();
        // Pieces of 80 or more characters that setValues keeps out of the "in" filter; the set is
        // shared by all columns and cleared at the start of each one.
        Set<String> longValues = new HashSet<>();
        for (Map.Entry<Integer, String> entry : colKeyIndexMap.entrySet()) {
            longValues.clear();
            int colIndex = entry.getKey();
            String propName = entry.getValue();
            DynamicProperty property = (DynamicProperty) model.getProperty(propName);
            String baseEntityId = null;
            // A holder rather than a plain String, so the value can be reassigned while the
            // groupingBy lambda below still captures an effectively final reference; the display
            // field defaults to "name".
            StringHolder displayProp = new StringHolder("name");
            Set<String> values = new HashSet<>();
            if (property instanceof BasedataProp || property instanceof MulBasedataProp) {
                if (property instanceof BasedataProp) {
                    BasedataProp basedataProp = (BasedataProp) property;
                    baseEntityId = basedataProp.getBaseEntityId();
                    displayProp.value = basedataProp.getDisplayProp();
                    // A single base-data cell is taken whole, with no splitting on ';' and no
                    // length check.
                    dataRow.stream().filter(map1 -> StringUtils.isNotEmpty(map1.get(colIndex))).forEach(map1 -> values.add(map1.get(colIndex)));
                }
                if (property instanceof MulBasedataProp) {
                    MulBasedataProp basedataProp = (MulBasedataProp) property;
                    // 多基础资料特殊处理
                    setValues(dataRow, longValues, colIndex, values);
                    baseEntityId = basedataProp.getBaseEntityId();
                    // A null display prop keeps the "name" default, so the empty-check below does
                    // not skip the column.
                    if (null != basedataProp.getDisplayProp()) {
                        displayProp.value = basedataProp.getDisplayProp();
                    }
                }
            }

            // queryFieldMap may be null; a non-blank entry overrides whatever display field the
            // property supplied.
            String queryField = queryFieldMap == null ? null : queryFieldMap.get(propName);
            if(StringUtils.isNotBlank(queryField)) {
                displayProp.value = queryField;
            }

            // 职级方案特殊处理
            if (JOB_LEVEL_SCM_HEAD.equals(propName)) {
                baseEntityId = "hbjm_joblevelscmhr";
                 // If a multi base-data column with this key was already read above, the sets
                 // absorb the repeated values.
                 setValues(dataRow, longValues, colIndex, values);
            }
            // 职等方案特殊处理
            else if (JOB_GRADE_SCM_HEAD.equals(propName)) {
                baseEntityId = "hbjm_jobgradescmhr";
                 setValues(dataRow, longValues, colIndex, values);
            }

            // A non-base-data column has no entity id and ends here, so every such column still
            // gets an empty map.
            if (StringUtils.isEmpty(baseEntityId) || StringUtils.isEmpty(displayProp.value) || (values.isEmpty() && longValues.isEmpty())) {
                map.put(propName, Maps.newHashMap());
                continue;
            }
            DynamicObject[] objects = null;
            // When a column holds only long values, no query runs, objects stays null and no entry
            // is added for the field.
            if (!values.isEmpty()) {
                ArrayList<QFilter> allFilter = Lists.newArrayList();
                allFilter.add(new QFilter(displayProp.value, "in", values));
                MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(baseEntityId);
                // The version filter is added only when the entity declares iscurrentversion.
                if(dataEntityType.getProperty("iscurrentversion") != null) {
                    allFilter.add(new QFilter("iscurrentversion", "=", Boolean.TRUE));
                }
                // customQueryMethod must be non-null, unlike queryFieldMap, and the handler's
                // filter array must be non-null because its length is read.
                IPermissionHandler function = customQueryMethod.get(propName);
                if (function != null) {
                    QFilter[] permissionFilter = function.getPermissionFilter();
                    if (permissionFilter.length > 0) {
                        allFilter.addAll(Lists.newArrayList(permissionFilter));
                    }
                }

                SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(baseEntityId);
                String props = "id," + displayProp.value;
                // Job level and job grade records also fetch their scheme, so callers can tell
                // apart records of different schemes that share a display text.
                if ("hbjm_joblevelhr".equals(baseEntityId)) {
                    props = props + ",joblevelscm,joblevelscm.id";
                } else if ("hbjm_jobgradehr".equals(baseEntityId)) {
                    props = props + ",jobgradescm,jobgradescm.id";
                }
                objects = serviceHelper.query(props, allFilter.toArray(new QFilter[0]));
            }
            if (objects != null) {
                // groupingBy keeps every record per text: two records displayed as "A" give "A" ->
                // [r1, r2], and texts with no match get no key.
                Map<String, List<DynamicObject>> dbData = Arrays.stream(objects)
                        .collect(Collectors.groupingBy(object -> object.getString(displayProp.value)));
                // putIfAbsent keeps an entry that another column mapped to the same field already
                // stored, whereas the empty-map branch above uses put and overwrites.
                map.putIfAbsent(propName, dbData);
            }
        }
        return map;
    }

    /**
     * Splits each non-empty cell on ';' and sorts each piece by length: "A;B" adds A and B to
     * values, and an empty piece between two separators is kept as "".
     */
    private static void setValues(List<Map<Integer, String>> dataRow, Set<String> longValues, int colIndex, Set<String> values) {
        for (Map<Integer, String> colMap : dataRow) {
            String colString = colMap.get(colIndex);
            if (StringUtils.isNotEmpty(colString)) {
                String[] strings = colString.split(";");
                for (String string : strings) {
                    // 过长的值单独收集，不参与in查询
                    if (string.length() < 80) {
                        values.add(string);
                    } else {
                        longValues.add(string);
                    }
                }
            }
        }
    }


    /**
     * Works like loadBaseData, but columns that are not base data get no entry at all. Single
     * base-data queries also select every property of the referenced type. Multi base-data cells
     * are split on ';' with no length limit, and one record is kept per display text.
     * permissionHandlerMap must be non-null.
     */
    public static Map<String, Map<String, DynamicObject>> loadBaseDataWithPermission(Map<Integer, String> colKeyIndexMap,
                                                                                    List<Map<Integer, String>> dataRow, IDataModel model,
                                                                                    Map<String, IPermissionHandler> permissionHandlerMap) {
        Map<String, Map<String, DynamicObject>> map = new HashMap<>();
        for (Map.Entry<Integer, String> entry : colKeyIndexMap.entrySet()) {
            int colIndex = entry.getKey();
            String propName = entry.getValue();
            DynamicProperty property = (DynamicProperty) model.getProperty(propName);
            boolean isBasedata = property instanceof BasedataProp;
            boolean isMulBasedata = property instanceof MulBasedataProp;
            if (!isBasedata && !isMulBasedata) {
                continue;
            }
            String baseEntityId = null;
            // No default here; a multi base-data property with no display prop leaves this empty
            // and the column gets an empty map.
            StringHolder displayProp = new StringHolder();
            Set<String> values = new HashSet<>();
            Set<String> refProperties = new HashSet<>();
            if (property instanceof BasedataProp) {
                BasedataProp basedataProp = (BasedataProp) property;
                baseEntityId = basedataProp.getBaseEntityId();
                displayProp.value = basedataProp.getDispProp().getName();
                // Names of all properties of the referenced type, added to the select list so the
                // returned records carry them.
                DataEntityPropertyCollection properties = basedataProp.getDynamicComplexPropertyType().getProperties();
                for (IDataEntityProperty dataEntityProperty : properties) {
                    refProperties.add(dataEntityProperty.getName());
                }
                dataRow.stream().filter(map1 -> StringUtils.isNotEmpty(map1.get(colIndex))).forEach(map1 -> values.add(map1.get(colIndex)));
            }
            //多基础
            if (property instanceof MulBasedataProp) {
                MulBasedataProp basedataProp = (MulBasedataProp) property;
                // Every ';'-separated piece joins the "in" values, however long.
                dataRow.stream().filter(map1 -> StringUtils.isNotEmpty(map1.get(colIndex))).forEach(map1 -> values.addAll(Arrays.asList(map1.get(colIndex).split(";"))));
                baseEntityId = basedataProp.getBaseEntityId();
                displayProp.value = basedataProp.getDisplayProp();

            }
            if (StringUtils.isEmpty(baseEntityId) || StringUtils.isEmpty(displayProp.value) || values.isEmpty()) {
                map.put(propName, Maps.newHashMap());
                continue;
            }
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(baseEntityId);
            QFilter valueFilter = new QFilter(displayProp.value, "in", values);
            QFilter[] allFilter = {valueFilter};
            IPermissionHandler permissionHandler = permissionHandlerMap.get(propName);
            if (permissionHandler != null) {
                QFilter[] permissionFilter = permissionHandler.getPermissionFilter();
                // Permission filters come first and the value filter last; ArrayUtils.addAll
                // treats a null first array as empty.
                allFilter = ArrayUtils.addAll(permissionFilter, allFilter);
            }
            if (dataEntityType.getProperty("iscurrentversion") != null) {
                allFilter = ArrayUtils.addAll(allFilter, new QFilter[]{new QFilter("iscurrentversion", "=", true)});
            }
            SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(baseEntityId);
            String refProperty = SWCListUtils.join(refProperties, ",");
            // The joined list has no trailing comma, so a comma is added before the display field
            // when refProperties is non-empty.
            DynamicObject[] objects = serviceHelper.query("id," + (refProperties.isEmpty() ? "" : refProperty + ",") + displayProp.value, allFilter);
            // Of records sharing a display value, the first found is kept.
            Map<String, DynamicObject> dbData = Arrays.stream(objects).collect(Collectors.toMap(object -> object.getString(displayProp.value), Function.identity(), (first, second) -> first));
            // As in loadBaseData, an entry already stored for this field name by another column is
            // kept.
            map.putIfAbsent(propName, dbData);
        }
        return map;
    }
}
