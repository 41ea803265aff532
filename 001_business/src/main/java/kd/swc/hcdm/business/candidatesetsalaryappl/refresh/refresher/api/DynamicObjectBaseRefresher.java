/*
 * Specializes the template refresher for sources that are DynamicObjects. It gathers the distinct
 * relation ids of all targets, hands them to the subclass query and reads source values by field
 * name.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl.refresh.refresher.api;

import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;

import org.apache.commons.lang3.StringUtils;

/**
 *  通用的刷新器的基础实现类
 *  源头数据是DynamicObject
 */

public abstract class DynamicObjectBaseRefresher extends CandSetSalApplyBaseRefresher<DynamicObject>  {

    private static final Log LOGGER = LogFactory.getLog(DynamicObjectBaseRefresher.class);

    /**
     *  查询关联数据
     * @return key：源头数据的id，value：源头数据
     */
    @Override
    protected Map<Long, DynamicObject> querySourceData(List<DynamicObject> targetDyns) {
        // 获取被刷新数据查询对应源头数据的id
        Set<Long> relIds = collectRelIds(targetDyns);
        // Returning null makes the base refresh treat the source map as empty, so every target
        // takes the sourceDataIsNull path.
        if (CollectionUtils.isEmpty(relIds)) {
            LOGGER.info("CandSetSalApplyEduExpRefresher querySourceData relIds is null");
            return null;
        }
        return doQuerySourceData(relIds);
    }

    /**
     *  查询关联数据（ps:子类必须实现）
     * @param relIds 查询源头数据的id
     * @return key：源头数据的id，value：源头数据
     */
    protected abstract Map<Long, DynamicObject> doQuerySourceData(Set<Long> relIds);


    /**
     *  获取被刷新数据查询对应源头数据的Id
     * @param targetDyns 被刷新数据
     * @return 查询源头数据的Id
     */
    protected Set<Long> collectRelIds(List<DynamicObject> targetDyns) {
        // The set removes duplicates, so several targets that point to the same source add only
        // one id to the query.
        Set<Long> relIds = Sets.newHashSetWithExpectedSize(targetDyns.size());
        for (DynamicObject targetDyn : targetDyns) {
            relIds.add(getRelId(targetDyn));
        }
        return relIds;
    }


    /**
     *  根据字段编码从源头数据获取当前字段的值
     * @param sourceData 源头数据
     * @param sourceFieldCode 来源数据的字段编码
     * @param property 被刷新数据的字段属性
     */
    @Override
    protected Object getFromSourceData(DynamicObject sourceData, String sourceFieldCode, DynamicProperty property) {
        // id字段则直接返回sourceData
        if (StringUtils.equals(sourceFieldCode, "id")) {
            // The mapping code "id" stands for the source object itself, so a target field can be
            // set to the whole referenced object instead of one of its fields.
            return sourceData;
        }
        return sourceData.get(sourceFieldCode);
    }

}
