/*
 * Static helpers that build QFilter conditions. One folds a list with a single operator; the other
 * turns per-scheme sequence ranges into an OR of range conditions.
 */
package kd.swc.hcdm.business.salarystandard.constraint.graph;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.LogicOperate;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.common.entity.Pair;

public class ContrastConstraintHelper {


    /**
     * 组合成一个查询条件
     */
    public static QFilter combineQFilter(List<QFilter> qFilters, LogicOperate logicOperate) {
        // An empty list gives null and a single element is returned as is. Longer lists fold left,
        // e.g. [a, b, c] with AND gives a.and(b).and(c). Any operator other than AND is treated as
        // OR.
        if (qFilters.size() == 0) {
            return null;
        }
        if (qFilters.size() == 1) {
            return qFilters.get(0);
        }

        QFilter start = qFilters.get(0);
        for (int i = 1; i < qFilters.size(); i++) {
            if (logicOperate == LogicOperate.AND) {
                start = start.and(qFilters.get(i));
            } else { //default OR
                start = start.or(qFilters.get(i));
            }
        }
        return start;
    }

    public static QFilter createQFilterByScmSeqForGradeLevel(Map<Long, Pair<Integer, Integer>> gradeScmMinMaxSeq, boolean forGrade) {
        ArrayList<QFilter> qFilters = Lists.newArrayListWithExpectedSize(gradeScmMinMaxSeq.size());
        // Example with forGrade true and the entry 10 -> (2, 5): jobgradescm.id = 10 and
        // jobgradeseq from 2 to 5 inclusive. An empty map gives null.
        String finalScmIdName = forGrade ? "jobgradescm.id" : "joblevelscm.id";
        String finalSeqName = forGrade ? "jobgradeseq" : "joblevelseq";
        gradeScmMinMaxSeq.forEach((key, value) -> {
            qFilters.add(new QFilter(finalScmIdName, "=", key)
                    .and(new QFilter(finalSeqName, ">=", value.getFirst()))
                    .and(new QFilter(finalSeqName, "<=", value.getSecond())));
        });

        return combineQFilter(qFilters, LogicOperate.OR);
    }


}
