/*
 * Carries the data gathered for a delete together with the lower-level records it affects: applied
 * ranges, contrast props, contrast row data, and two maps of primary key ids to delete. Every
 * field starts null, and each getter returns the stored reference, so callers share and may modify
 * the same collections.
 */
package kd.swc.hcdm.business.salarystandard.constraint;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.sdk.swc.hcdm.common.stdtab.AppliedRangeEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastRowDataEntity;
import kd.swc.hcdm.business.salarystandard.constraint.graph.EntityData;

/**
 * 删除结果，包含下级需要删除的数据
 */
public class DeleteResult {
    /**
     * 适用范围的数据
     */
    private List<AppliedRangeEntity> applyRangeData;

    /**
     * 属性口径配置数据
     */
    private List<ContrastPropEntity> props;

    /**
     * 属性口径数据
     */
    private List<ContrastRowDataEntity> contrastData;

    @Deprecated
    private List<EntityData> allEntityData;

    /**
     * 下级波及影响的单据 entityNumber - pkIds
     */
    private Map<String, List<Long>> applyRangeDelPkIds;
    /**
     * 下级分录需要删除的主键id
     */
    private Map<Long, Set<Long>> contrastPropDelPkIds;

    public List<AppliedRangeEntity> getApplyRangeData() {
        return applyRangeData;
    }

    public void setApplyRangeData(List<AppliedRangeEntity> applyRangeData) {
        this.applyRangeData = applyRangeData;
    }

    public List<ContrastPropEntity> getProps() {
        return props;
    }

    public void setProps(List<ContrastPropEntity> props) {
        this.props = props;
    }

    public List<ContrastRowDataEntity> getContrastData() {
        return contrastData;
    }

    public void setContrastData(List<ContrastRowDataEntity> contrastData) {
        this.contrastData = contrastData;
    }

    @Deprecated
    public List<EntityData> getAllEntityData() {
        return allEntityData;
    }

    public void setAllEntityData(List<EntityData> allEntityData) {
        this.allEntityData = allEntityData;
    }

    /**
     * Keyed by entity number, each value lists primary key ids of that entity's affected records;
     * nothing here removes repeated ids from a list.
     */
    public Map<String, List<Long>> getApplyRangeDelPkIds() {
        return applyRangeDelPkIds;
    }

    public void setApplyRangeDelPkIds(Map<String, List<Long>> applyRangeDelPkIds) {
        this.applyRangeDelPkIds = applyRangeDelPkIds;
    }

    /**
     * Values are sets, so an id added twice under the same Long key is kept only once.
     */
    public Map<Long, Set<Long>> getContrastPropDelPkIds() {
        return contrastPropDelPkIds;
    }

    public void setContrastPropDelPkIds(Map<Long, Set<Long>> contrastPropDelPkIds) {
        this.contrastPropDelPkIds = contrastPropDelPkIds;
    }
}
