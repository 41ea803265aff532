/*
 * Checks the column codes that each salary standard type's pre-data policy generates: SALARYCOUNT
 * names columns with letters, BROADBAND with numbers, and a null type has no policy type.
 */
package kd.swc.hcdm.business.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;

class SalaryStandardPreDataPolicyTypeTest {

    /**
     * Asks the type's policy for count codes starting at the zero-based position start, each
     * wrapped between "C_" and "_01".
     */
    private static List<String> codes(SalaryStandardTypeEnum type, int start, int count) {
        return SalaryStandardPreDataPolicyType.getPolicyTypeByStdType(type).getPreDataPolicy().createPreData(start, count, "C_", "_01");
    }

    @Test
    void salaryCountColumnsAreLettersAndBroadbandColumnsNumbersAfterStart() {
        assertEquals(List.of("C_A_01", "C_B_01", "C_C_01"), codes(SalaryStandardTypeEnum.SALARYCOUNT, 0, 3));
        assertEquals(List.of("C_1_01", "C_2_01", "C_3_01"), codes(SalaryStandardTypeEnum.BROADBAND, 0, 3));
    }

    @Test
    void lettersRunOnPastZAsBijectiveBase26() {
        // Position 25 is Z, the 26th letter, and positions 26 and 27 wrap to AA and AB.
        assertEquals(List.of("C_Z_01", "C_AA_01", "C_AB_01"), codes(SalaryStandardTypeEnum.SALARYCOUNT, 25, 3));
        // One-letter codes fill positions 0 to 25 and two-letter codes the next 676, so 701 is ZZ
        // and 702 starts three letters with AAA.
        assertEquals(List.of("C_ZZ_01", "C_AAA_01"), codes(SalaryStandardTypeEnum.SALARYCOUNT, 701, 2));
    }

    @Test
    void otherTypesHaveNoPolicy() {
        assertNull(SalaryStandardPreDataPolicyType.getPolicyTypeByStdType(null));
    }
}
