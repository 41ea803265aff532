/*
 * Supplies comparators for sorting salary standard data. Contrast data is ordered by row and sub
 * index, or by a given prop order. Ranks are ordered by label index and then rank index. Standard
 * data entries are ordered by the rank or grade they refer to. Each comparator returns the
 * difference of two int indexes, so smaller indexes sort first.
 */
package kd.swc.hcdm.business.salarystandard;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import kd.sdk.swc.hcdm.common.stdtab.ContrastDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;

/**
 * 薪酬标准相关对象排序
 */
public class SalaryStandardComparator {

    /**
     * 对照数据按行号和子序号比较
     */
    static class ContrastDataComparator implements Comparator<ContrastDataEntity> {
        @Override
        public int compare(ContrastDataEntity o1, ContrastDataEntity o2) {
            int o1RowIndex = o1.getRowIndex();
            int o2RowIndex = o2.getRowIndex();
            int o1SubIndex = o1.getSubIndex();
            int o2SubIndex = o2.getSubIndex();
            // Row index decides first and sub index breaks ties, so (row 1, sub 3) sorts before
            // (row 2, sub 0).
            if (o1RowIndex != o2RowIndex) {
                return o1RowIndex - o2RowIndex;
            } else {
                return o1SubIndex - o2SubIndex;
            }
        }
    }

    /**
     * 标准差异数据比较
     */
    static class ContrastDataWithPropComparator implements Comparator<ContrastDataEntity>{

        /**
         * Sets the order of prop config ids; an entry's position in this list is its primary sort
         * key.
         */
        private List<Long> props;

        public ContrastDataWithPropComparator(List<Long> props) {
            this.props = props;
        }

        @Override
        public int compare(ContrastDataEntity o1, ContrastDataEntity o2){
            // indexOf gives -1 for an id not in props, so such entries sort ahead of all listed
            // ones. Among themselves they compare by sub index. Example: props [30, 10] puts conf
            // 30 (index 0) before conf 10 (index 1).
            int o1Index = props.indexOf(o1.getContrastPropConfId());
            int o2Index = props.indexOf(o2.getContrastPropConfId());
            int sum = o1Index - o2Index;
            if(o1Index == o2Index){
                int o1SubIndex = o1.getSubIndex();
                int o2SubIndex = o2.getSubIndex();
                sum = o1SubIndex - o2SubIndex;
            }
            return sum;
        }
    }

    /**
     * 级别和薪档比较
     */
    static class RankComparator implements Comparator<SalaryRankEntity>  {

        @Override
        public int compare(SalaryRankEntity o1, SalaryRankEntity o2) {
            // Orders by the index of the rank label, then by rank index within the same label.
            int sum = o1.getRankLabel().getIndex() - o2.getRankLabel().getIndex();
            if(sum == 0){
                sum = o1.getRankIndex() - o2.getRankIndex();
            }
            return sum;
        }
    }

    /**
     * 带级别的标准明细数据比较
     */
    static class StdDataComparatorWithRankIdx implements Comparator<SalaryStdDataEntity>  {

        private Map<Long, SalaryRankEntity> rankMap;

        public StdDataComparatorWithRankIdx(Map<Long, SalaryRankEntity> rankMap) {
            this.rankMap = rankMap;
        }

        @Override
        public int compare(SalaryStdDataEntity o1, SalaryStdDataEntity o2) {
            // Both identities must map to an entry in rankMap. The resulting order matches
            // RankComparator for the looked-up ranks.
            SalaryRankEntity o1Rank = rankMap.get(o1.getRankIdentity());
            SalaryRankEntity o2Rank = rankMap.get(o2.getRankIdentity());

            int sum = o1Rank.getRankLabel().getIndex() - o2Rank.getRankLabel().getIndex();
            if(sum == 0){
                sum = o1Rank.getRankIndex() - o2Rank.getRankIndex();
            }
            return sum;
        }
    }

    /**
     * 带薪等的标准明细数据比较
     */
    static class StdDataComparatorWithGradeIdx implements Comparator<SalaryStdDataEntity>  {

        private Map<Long, SalaryGradeEntity> gradeMap;

        public StdDataComparatorWithGradeIdx(Map<Long, SalaryGradeEntity> gradeMap) {
            this.gradeMap = gradeMap;
        }

        @Override
        public int compare(SalaryStdDataEntity o1, SalaryStdDataEntity o2) {
            SalaryGradeEntity o1Grade = gradeMap.get(o1.getGradeIdentity());
            SalaryGradeEntity o2Grade = gradeMap.get(o2.getGradeIdentity());
            // When either grade is missing from gradeMap, the pair compares as equal.
            if(o1Grade != null && o2Grade != null){
               return o1Grade.getGradeIndex() - o2Grade.getGradeIndex();
            }
            return 0;
        }
    }
}
