/*
 * Checks the design-step validation of a salary standard built from a fixture. Each test converts
 * the fixture's model into entry data and runs the validator tree that StdValidatorHelper builds
 * for that data through ValidatorAdapter. It then reads the results back from the shared context.
 * A complete table gives three successes, while an item that no longer uses ranks, with the cell
 * data cleared, gives an empty fatal list and one warning.
 */
package kd.swc.hcdm.business.salarystandard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.Host;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.swc.hcdm.business.sdkservice.StdTableFixture;
import kd.swc.hcdm.business.validator.ValidatorAdapter;
import kd.swc.hcdm.business.validator.bean.ValidateContext;
import kd.swc.hcdm.business.validator.bean.ValidateResult;

class StdValidatorHelperTest {

    private SalaryStandardEntryData data;

    @BeforeEach
    void setUp() {
        // The host is reset before the fixture is built, so every test gets its data from a
        // freshly reset host.
        Host.reset();
        data = EntityConverter.fetchEntityFromModel(new StdTableFixture().std, false);
    }

    private List<ValidateResult> toNext() {
        ValidateContext<SalaryStandardEntryData> context = new ValidateContext<>(data);
        // The one context goes to both the tree builder and the adapter, and the results come back
        // only through that context once validate() returns.
        ValidatorAdapter.build(context, StdValidatorHelper.getToNextValidatorTreeForDesign(context, data)).validate();
        return context.getResults();
    }

    /**
     * Each result becomes "level:errors", joined by spaces, so one string compare checks the
     * order, the levels and the messages together.
     */
    private static String summary(List<ValidateResult> results) {
        return results.stream().map(r -> r.getLevel() + ":" + r.getErrorList()).collect(Collectors.joining(" "));
    }

    @Test
    void completeTableGoesToTheNextStep() {
        List<ValidateResult> results = toNext();

        assertEquals(3, results.size());
        assertEquals(List.of(true, true, true), results.stream().map(ValidateResult::isSuccess).toList());
    }

    @Test
    void rankWithoutAnItemUsingItWarnsAndSkipsTheCellCheck() {
        // Rank use on the first item is turned off and all cell rows are removed before
        // validating.
        data.getItemEntities().get(0).setItemIsUseSalaryRank(0);
        data.getStdDataEntities().clear();

        List<ValidateResult> results = toNext();

        // Only two results come back here, against three for a complete table.
        assertEquals("FatalError:[] Warning:[使用薪档需设置应用定调薪项目。]", summary(results));
    }
}
