/*
 * Stores a grade and rank id range in one of two shapes: a per-grade map of (start, end) pairs or
 * a flat list of pairs. The no-argument constructor and setters let it be built field by field.
 */
package kd.swc.hcdm.common.entity.adjapprbill;

import java.util.List;
import java.util.Map;

import kd.sdk.swc.hcdm.common.Pair;

/**
 * 薪等薪档范围：用薪档的项目为 薪等 -> [(起始薪档, 结束薪档)]，不用薪档的为 [(起始薪等, 结束薪等)]（id）；以 JSON 存库
 */
public class AmountStdRangeEntity {

    /**
     * A grade can carry several pairs. For example, grade 7 -> [(101, 103), (105, 106)] gives two
     * separate spans under one grade.
     */
    private Map<Long, List<Pair<Long, Long>>> positionInfo;

    private List<Pair<Long, Long>> positionInfoOfNotUseRank;

    public AmountStdRangeEntity() {
    }

    public AmountStdRangeEntity(Map<Long, List<Pair<Long, Long>>> positionInfo, List<Pair<Long, Long>> positionInfoOfNotUseRank) {
        this.positionInfo = positionInfo;
        this.positionInfoOfNotUseRank = positionInfoOfNotUseRank;
    }

    public Map<Long, List<Pair<Long, Long>>> getPositionInfo() {
        return positionInfo;
    }

    public void setPositionInfo(Map<Long, List<Pair<Long, Long>>> positionInfo) {
        this.positionInfo = positionInfo;
    }

    public List<Pair<Long, Long>> getPositionInfoOfNotUseRank() {
        return positionInfoOfNotUseRank;
    }

    public void setPositionInfoOfNotUseRank(List<Pair<Long, Long>> positionInfoOfNotUseRank) {
        this.positionInfoOfNotUseRank = positionInfoOfNotUseRank;
    }
}
