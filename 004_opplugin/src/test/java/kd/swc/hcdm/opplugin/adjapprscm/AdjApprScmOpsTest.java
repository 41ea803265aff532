/*
 * Tests save, submit and confirmchange on adjustment approval schemes (hcdm_adjapprovescm). The
 * scheme helper builds unsaved schemes with area type "1" by default and overrides fields from
 * name/value pairs. run passes the option straight to the operation service. The tests cover the
 * nine-grid required for an adjustment decision, the approval flow config required for the
 * islittlek switch, and country and area type checks. The last test shows that confirmchange
 * depends on a flag in the option, not on the scheme.
 */
package kd.swc.hcdm.opplugin.adjapprscm;

import static kd.swc.hcdm.opplugin.Fixture.messages;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.swc.hcdm.opplugin.validator.adjapprscm.AdjApprScmHisConfirmChangeValidator;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Saving, submitting and confirming history changes of adjustment approval schemes (hcdm_adjapprovescm). */
class AdjApprScmOpsTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    /**
     * Schemes are not saved here; the operation under test stores them, and success ids refer to
     * their primary keys.
     */
    private static DynamicObject scheme(String number, Object... nameValues) {
        DynamicObject scheme = new DynamicObject(EntityMetadataCache.getDataEntityType("hcdm_adjapprovescm"));
        scheme.set("number", number);
        scheme.set("areatype", "1");
        // Arguments are read as name/value pairs, so an odd count makes the last read go past the
        // end of the array.
        for (int i = 0; i < nameValues.length; i += 2) {
            scheme.set((String) nameValues[i], nameValues[i + 1]);
        }
        return scheme;
    }

    private static OperationResult run(String operationKey, OperateOption option, DynamicObject... schemes) {
        // The option is passed on unchanged, so every caller creates one, even when it holds no
        // values.
        return OperationServiceHelper.executeOperate(operationKey, "hcdm_adjapprovescm", schemes, option);
    }

    @Test
    void submitsSchemeWithItsNineGridAndRefusesAdjustmentDecisionWithoutOne() {
        DynamicObject full = scheme("SCM-1", "isadjdecision", true);
        // A single nine-grid row is enough to pass the check that refuses SCM-2.
        full.getDynamicObjectCollection("ninegrid").addNew().set("positiontype", "1");
        DynamicObject noGrid = scheme("SCM-2", "isadjdecision", true);

        OperationResult result = run("submit", OperateOption.create(), full, noGrid);

        assertEquals(List.of(full.getPkValue()), result.getSuccessPkIds());
        assertEquals(1, MemoryStore.find("hcdm_adjapprovescm", full.getPkValue()).getDynamicObjectCollection("ninegrid").size());
        assertEquals(List.of("SCM-2：九宫格配置不能为空。"), messages(result));
    }

    @Test
    void savesLittleKSchemeOnlyWithItsApprovalFlowConfig() {
        DynamicObject configured = scheme("SCM-1", "islittlek", true);
        configured.getDynamicObjectCollection("littlekentryentity").addNew().set("title", "K");
        DynamicObject unconfigured = scheme("SCM-2", "islittlek", true);
        // With islittlek false, no approval flow rows are needed and the scheme saves.
        DynamicObject withoutLittleK = scheme("SCM-3", "islittlek", false);

        OperationResult result = run("save", OperateOption.create(), configured, unconfigured, withoutLittleK);

        assertEquals(List.of(configured.getPkValue(), withoutLittleK.getPkValue()), result.getSuccessPkIds());
        assertEquals(List.of("SCM-2：小K审批流配置不能为空。"), messages(result));
    }

    @Test
    void refusesSchemeOfAssignedAreaWithoutCountry() {
        // Area type "1" needs no country, "2" requires one, and an empty area type is refused for
        // itself before any country check.
        DynamicObject general = scheme("SCM-1", "areatype", "1", "country", null);
        DynamicObject noCountry = scheme("SCM-2", "areatype", "2", "country", null);
        DynamicObject noArea = scheme("SCM-3", "areatype", "", "country", null);

        OperationResult result = run("save", OperateOption.create(), general, noCountry, noArea);

        assertEquals(List.of(general.getPkValue()), result.getSuccessPkIds());
        assertEquals(List.of("SCM-2：请填写“国家/地区”。", "SCM-3：请填写“地域类型”。"), messages(result));
    }

    @Test
    void confirmsHistoryChangeOnlyWhenTheCallerSetTheFlag() {
        DynamicObject scheme = scheme("SCM-1");
        SaveServiceHelper.save(new DynamicObject[]{scheme});

        // Without the flag the validator refuses with a generic message that names its own class.
        OperationResult refused = run("confirmchange", OperateOption.create(), scheme);
        OperateOption confirmed = OperateOption.create();
        // Only this flag differs between the two calls on the same stored scheme.
        confirmed.setVariableValue("flagConfirmChange", "true");
        OperationResult passed = run("confirmchange", confirmed, scheme);

        assertTrue(refused.getSuccessPkIds().isEmpty());
        assertEquals(List.of("SCM-1：error in " + AdjApprScmHisConfirmChangeValidator.class.getCanonicalName()), messages(refused));
        assertEquals(List.of(scheme.getPkValue()), passed.getSuccessPkIds());
        assertNotNull(MemoryStore.find("hcdm_adjapprovescm", scheme.getPkValue()));
    }
}
