/*
 * Checks that the order validator accepts a fixed-type standard whose minimum amounts rise along
 * both ranks and grades, and refuses it when one cell drops below the one before it. Each test
 * converts the stored fixture into entry data, edits minimums through set, then checks the result
 * of validate.
 */
package kd.swc.hcdm.business.salarystandard.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.validate.ErrorLevel;
import kd.bos.host.Host;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;
import kd.swc.hcdm.business.salarystandard.EntityConverter;
import kd.swc.hcdm.business.sdkservice.StdTableFixture;
import kd.swc.hcdm.business.validator.bean.ValidateContext;
import kd.swc.hcdm.business.validator.bean.ValidateResult;

class StdDesignerOrderValidatorTest {

    private SalaryStandardEntryData data;

    @BeforeEach
    void setUp() {
        Host.reset();
        data = EntityConverter.fetchEntityFromModel(new StdTableFixture().std);
    }

    /**
     * Finds the single cell with both identities, throwing if there is none, and sets its minimum;
     * a null amount clears it.
     */
    private void set(long grade, long rank, String amount) {
        SalaryStdDataEntity cell = data.getStdDataEntities().stream()
                .filter(d -> d.getGradeIdentity() == grade && d.getRankIdentity() == rank).findFirst().orElseThrow();
        cell.setMin(amount == null ? null : new BigDecimal(amount));
    }

    private ValidateResult validate() {
        // A new validator per call, so each result covers the data only as it stands at that call;
        // validate must run before getResult.
        StdDesignerOrderValidator validator = new StdDesignerOrderValidator(new ValidateContext<>(data), ErrorLevel.Error);
        validator.validate();
        return validator.getResult();
    }

    @Test
    void amountsRisingWithGradeAndRankPass() {
        assertTrue(validate().isSuccess());
    }

    @Test
    void rankOrGradeBelowTheOneBeforeItIsRefused() {
        set(11L, 22L, "90");
        // G1/R2 is now 90, below G1/R1's 100, so the single expected message is the one about rank
        // order.
        assertEquals(List.of("同一定调薪项目及薪等，薪档对应金额根据薪档顺序递增或递减。"), validate().getErrorList());

        set(11L, 22L, "110");
        set(12L, 21L, "50");
        // G1/R2 is back at 110; G2/R1 at 50 now falls below G1/R1's 100, leaving only the message
        // about grade order.
        assertEquals(List.of("同一定调薪项目及薪等，薪档对应金额根据薪等顺序递增或递减。"), validate().getErrorList());
    }

    @Test
    void negativeAmountsAndBroadbandTablesAreNotChecked() {
        set(11L, 22L, "-1");
        // -1 at G1/R2 is below G1/R1's 100 yet passes, so negative amounts are left out of the
        // check.
        assertTrue(validate().isSuccess());

        set(11L, 22L, "90");
        // 90 stays below 100 here, so passing shows that the broadband type alone skips the check.
        data.getStdBaseEntity().setType(SalaryStandardTypeEnum.BROADBAND);
        assertTrue(validate().isSuccess());
    }
}
