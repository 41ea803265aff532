package kd.swc.hcdm.common.entity.adjapprbill;

import java.util.List;
import java.util.Map;

import kd.sdk.swc.hcdm.common.Pair;

/**
 * 按金额匹配到的薪等薪档位置：用薪档的项目为 薪等 -> [(薪档, 位置)]，不用薪档的为 [(薪等, 位置)]；以 JSON 存库
 */
public class AmountStdRangeEntity {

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
