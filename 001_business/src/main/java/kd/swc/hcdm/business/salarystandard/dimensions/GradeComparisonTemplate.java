/*
 * Grade-level comparison: sources are the ids of the given standard entries and targets are the
 * passed id set, so removedData yields entry ids absent from that set, and warningMessage returns
 * a localized prompt about deleting grades.
 */
package kd.swc.hcdm.business.salarystandard.dimensions;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.swc.hcdm.business.vo.salarystandard.SalaryStandardEntryEntity;

/**
 * 薪等排比模板
 */
public class GradeComparisonTemplate implements ComparisonTemplate<Long> {

    private final Collection<Long> sources;
    private final Collection<Long> targets;

    public GradeComparisonTemplate(List<SalaryStandardEntryEntity> transformData, Set<Long> entityIds){
        // Collected as a set, so duplicate entry ids count once.
        this.sources = transformData.stream()
                .map(SalaryStandardEntryEntity::getId)
                .collect(Collectors.toSet());
        // Held by reference, not copied.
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
        return ResManager.loadKDString("删除薪等，将同步删除对应标准表及对照关系的数据，确认继续？", "RankComparisonTemplate_2", "swc-hcdm-business", new Object[0]);
    }
}
