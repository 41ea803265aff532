package kd.swc.hcdm.opplugin.validator.coefficient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.bos.host.SqlStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;

class CoefficientTabUnAuditValidatorTest {

    private static DynamicObject table(String name) {
        DynamicObject tab = new DynamicObject(MemoryStore.type("hcdm_coefficienttab"));
        tab.set("name", name);
        return MemoryStore.save(null, new DynamicObject[]{tab})[0];
    }

    @Test
    void unauditIsRefusedOnlyForTablesThatCoefficientsReference() {
        Host.reset();
        DynamicObject used = table("Used");
        DynamicObject free = table("Free");
        SqlStore.execute("insert into t_hcdm_coefficient (fid, fcoefficienttabid) values (?, ?)",
                new Object[]{1L, used.getPkValue()});

        OperationResult result = OperationServiceHelper.executeOperate("unaudit", "hcdm_coefficienttab",
                new DynamicObject[]{used, free}, null);

        assertFalse(result.isSuccess());
        assertEquals(List.of(free.getPkValue()), result.getSuccessPkIds());
        List<String> messages = result.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getMessage)
                .collect(Collectors.toList());
        assertEquals(List.of("【薪酬标准系数表-Used】已关联系数，无法反审核。"), messages);
    }
}
