/*
 * Generates spreadsheet-style letter codes, each wrapped in the given prefix and suffix, for count
 * consecutive indexes starting at start (0-based, so start 0 gives "A").
 */
package kd.swc.hcdm.business.policy.salarystandard;

import java.util.ArrayList;
import java.util.List;

public class CharUpperPreDataPolicy implements IPreDataPolicy {
    @Override
    public List<String> createPreData(int start, int count, String prefix, String suffix) {
        List<String> colCodeList = new ArrayList<>(count);
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            stringBuilder.append(prefix).append(getKey(start + i)).append(suffix);
            colCodeList.add(stringBuilder.toString());
            stringBuilder.setLength(0);
        }
        return colCodeList;
    }

    /**
     * A-Z AA-ZZ AAA-ZZZ
     */
    private String getKey(int index) {
        int lettersCount = 'Z' - 'A' + 1;
        String key = "";
        char letter = 'A';
        // loop counts how many full alphabets precede the index, and the recursion on loop-1
        // builds the leading letters, e.g. 25 gives "Z", 26 gives loop 1 and getKey(0)="A" plus
        // 'A' for "AA", and 52 gives "B" plus "A" for "BA".
        int loop = index / lettersCount;
        if (loop > 0) {
            key += getKey(loop - 1);
        }
        letter = (char) (letter + (index % lettersCount));
        key += letter;
        return key;
    }
}
