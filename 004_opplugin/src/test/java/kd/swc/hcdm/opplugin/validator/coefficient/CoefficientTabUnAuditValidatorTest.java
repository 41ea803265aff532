/*
 * Runs unaudit on two coefficient tables, one referenced by a stored coefficient, and expects only
 * the unreferenced table to succeed, with one message naming the referenced table.
 */
package kd.swc.hcdm.opplugin.validator.coefficient;

import static kd.swc.hcdm.opplugin.Fixture.messages;
import static kd.swc.hcdm.opplugin.Fixture.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Host;
import kd.bos.servicehelper.operation.OperationServiceHelper;

class CoefficientTabUnAuditValidatorTest {

    private static DynamicObject table(String name) {
        return saved("hcdm_coefficienttab", "name", name);
    }

    @Test
    void unauditIsRefusedOnlyForTablesThatCoefficientsReference() {
        // There is no @BeforeEach here, so the test resets the host itself.
        Host.reset();
        DynamicObject used = table("Used");
        DynamicObject free = table("Free");
        // Only the table "Used" is referenced, through the coefficient's coefficienttab field.
        saved("hcdm_coefficient", "coefficienttab", used);

        OperationResult result = OperationServiceHelper.executeOperate("unaudit", "hcdm_coefficienttab",
                new DynamicObject[]{used, free}, null);

        assertFalse(result.isSuccess());
        assertEquals(List.of(free.getPkValue()), result.getSuccessPkIds());
        assertEquals(List.of("【薪酬标准系数表-Used】已关联系数，无法反审核。"), messages(result));
    }
}
