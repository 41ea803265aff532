/*
 * Generates count codes of the form prefix + number + suffix, with numbers counting upward from
 * start.
 */
package kd.swc.hcdm.business.policy.salarystandard;

import java.util.ArrayList;
import java.util.List;

public class NumberPreDataPolicy implements IPreDataPolicy {
    @Override
    public List<String> createPreData(int start, int count, String prefix, String suffix) {
        List<String> colCodeList = new ArrayList<>(count);
        StringBuilder stringBuilder = new StringBuilder();
        int currentNumber;
        // i starts at 1, so the first number is start+1, e.g. start 0, count 3, "C_", "_01" gives
        // C_1_01, C_2_01, C_3_01.
        for (int i = 1; i <= count; i++) {
            currentNumber = start + i;
            stringBuilder.append(prefix).append(currentNumber).append(suffix);
            colCodeList.add(stringBuilder.toString());
            stringBuilder.setLength(0);
        }
        return colCodeList;
    }
}
