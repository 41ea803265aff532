/*
 * Holds the match outcome in one of two shapes, chosen by itemUseRank: positionInfo maps a grade
 * id to a list of id pairs, while positionInfoOfNotUseRank is a flat list of id pairs. Both start
 * null, and the setters keep the given collections by reference.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.util.List;
import java.util.Map;

import kd.sdk.swc.hcdm.common.Pair;

/**
 * 按金额匹配薪等薪档的结果：金额所在的位置，用薪档的项目为 薪等 -> [(下侧薪档, 上侧薪档)]，不用薪档的为 [(下侧薪等, 上侧薪等)]（id）
 */
public class SalaryCountAmountMatchResult {

    private String unionId;

    /**
     * Primitive, so it reads false until set.
     */
    private boolean itemUseRank;

    private Map<Long, List<Pair<Long, Long>>> positionInfo;

    private List<Pair<Long, Long>> positionInfoOfNotUseRank;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public boolean isItemUseRank() {
        return itemUseRank;
    }

    public void setItemUseRank(boolean itemUseRank) {
        this.itemUseRank = itemUseRank;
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
