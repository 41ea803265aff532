/*
 * Loads contrast-property configuration records with status "C" from hcdm_contrastpropconf and
 * turns them into entities or lookup maps. queryContrastConfig is the shared load behind the
 * entity list, the id-keyed map and the entity-object-to-id map. getContrastConfigMap runs its own
 * narrower query, limited to enabled records among the requested ids and to a fixed field list.
 * Every call goes to the data service again, because nothing is cached here.
 */
package kd.swc.hcdm.business.salarystandard;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class ContrastConfigHelper {

    /**
     * 查询所有属性配置
     *
     * @return
     */
    public static DynamicObject[] queryContrastConfig() {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_contrastpropconf");
        QFilter queryFilter = new QFilter("status", "=", "C");
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{queryFilter});
    }

    /**
     * 获取所有可用的属性比较状态
     *
     * @return
     */
    public static List<ContrastPropConfigEntity> getAllContrastConfig() {
        DynamicObject[] dynamicObjects = queryContrastConfig();
        ArrayList<ContrastPropConfigEntity> cfgList = Lists.newArrayList();
        for (DynamicObject object : dynamicObjects) {
            ContrastPropConfigEntity cfg = EntityConverter.dynamicObjToContrastPropConfigEntity(object);
            cfgList.add(cfg);
        }
        return cfgList;
    }

    /**
     * If two entities share an id, the later one in the list replaces the earlier one, so
     * duplicates never make toMap fail.
     */
    public static Map<Long, ContrastPropConfigEntity> getAllContrastConfigMap() {
        List<ContrastPropConfigEntity> configEntityList = getAllContrastConfig();
        return configEntityList.stream().collect(Collectors.toMap(
                ContrastPropConfigEntity::getId, Function.identity(), (o1, o2) -> o2));
    }

    /**
     * 获取属性配置标识到属性主键的映射
     *
     * @return
     */
    public static Map<String, Long> getCfgEntityIdMap() {
        DynamicObject[] contrastConfigDyObjs = queryContrastConfig();

        Map<String, Long> resultMap = Maps.newHashMapWithExpectedSize(contrastConfigDyObjs.length);
        for (DynamicObject dynamicObject : contrastConfigDyObjs) {
            // putIfAbsent keeps the first record's id when several configs point at the same
            // entity object. This is the opposite of the last-wins rule in
            // getAllContrastConfigMap.
            resultMap.putIfAbsent(dynamicObject.getString("entityobject.id"),
                    dynamicObject.getLong("id"));
        }
        return resultMap;
    }

    public static Map<Long, ContrastPropConfigEntity> getContrastConfigMap(Set<Long> confIdSet) {

        // The map is sized for the requested ids. Ids that are disabled, not in status C or not
        // found get no key, so callers must expect missing entries.
        Map<Long, ContrastPropConfigEntity> dataMap = Maps.newHashMapWithExpectedSize(confIdSet.size());

        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_contrastpropconf");
        QFilter queryFilter = new QFilter("status", "=", "C");
        queryFilter.and("enable", "=", "1");
        queryFilter.and("id", "in", confIdSet);

        // Only these fields are loaded on this path, so the converter receives objects limited to
        // them, unlike the objects from queryContrastConfig.
        String fields = "id,name,number,entityobject.number,category,queryfields,width";

        DynamicObjectCollection objs = helper.queryOriginalCollection(fields, new QFilter[]{queryFilter});
        for (DynamicObject obj : objs) {
            long id = obj.getLong("id");
            ContrastPropConfigEntity cfg = EntityConverter.dynamicObjToContrastPropConfigEntity(obj);
            dataMap.put(id, cfg);
        }
        return dataMap;
    }

}
