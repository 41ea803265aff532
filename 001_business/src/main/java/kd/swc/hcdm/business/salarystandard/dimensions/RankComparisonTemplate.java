/*
 * Rank-level comparison: sources are the ids of the given standard entries minus those in
 * preRankIds, and targets are the passed id set, so removedData yields the remaining entry ids
 * absent from targets, with a localized warning about deleting ranks.
 */
package kd.swc.hcdm.business.salarystandard.dimensions;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.swc.hcdm.business.vo.salarystandard.SalaryStandardEntryEntity;

/**
 * 薪档排比模板
 */
public class RankComparisonTemplate implements ComparisonTemplate<Long> {

    private final Collection<Long> sources;
    private final Collection<Long> targets;

    public RankComparisonTemplate(List<SalaryStandardEntryEntity> transformData, Set<Long> entityIds, Set<Long> preRankIds){
            this.sources = transformData.stream()
                    .map(SalaryStandardEntryEntity::getId)
                    .filter(id -> !preRankIds.contains(id))
                    .collect(Collectors.toSet());
            this.targets = entityIds;
    }


    @Override
    public Collection<Long> getSources() {
        return this.sources;
    }

    @Override
    public Collection<Long> getTargets() {
        return this.targets;
    }

    @Override
    public String warningMessage() {
        return ResManager.loadKDString("删除薪档，将同步删除对应标准表及对照关系的数据，确认继续？", "RankComparisonTemplate_1", "swc-hcdm-business", new Object[0]);
    }
}
