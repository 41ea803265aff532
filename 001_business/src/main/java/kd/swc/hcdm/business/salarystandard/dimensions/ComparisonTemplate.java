/*
 * Compares a source collection against a target collection to find the source elements missing
 * from the targets, which are treated as deleted, and lets implementers supply a confirmation
 * warning for that case.
 */
package kd.swc.hcdm.business.salarystandard.dimensions;

import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import kd.bos.orm.util.CollectionUtils;

/**
 * 排比模板，维度排比比较的源和目标
 */
public interface ComparisonTemplate<T> {

    /**
     * 排比源集合
     * @return
     */
    Collection<T> getSources();

    /**
     * 排比目标集合
     * @return
     */
    Collection<T> getTargets();

    /**
     * 获取被删除的对象id
     * 根据目标集合中不存在源的id即被删除的对象
     * @return
     */
    default Set<T> removedData(){
        Collection<T> sources = getSources();
        if (CollectionUtils.isEmpty(sources)) {
            return Collections.emptySet();
        }
        // Copy into a hash set so removeAll leaves the source collection untouched; e.g. sources
        // {1,2,3} and targets {2,3,4} give {1}.
        Set<T> copySourceSet = Sets.newHashSet(sources);
        copySourceSet.removeAll(getTargets());

        return copySourceSet;
    }

    /**
     * 源和目标对象进行对比，是否存在被删除
     * @return
     */
    default boolean hasAnyDeleted(){
        return !CollectionUtils.isEmpty(this.removedData()) && !CollectionUtils.isEmpty(getSources());
    }

    /**
     * 当存在被删除时的警告提示
     * @return
     */
    default String warningMessage(){
        return null;
    };

}
