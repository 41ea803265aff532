/*
 * Checks the delete operation on business item categories, business items and adjustment decision
 * configs. Each test saves base data into the in-memory store and links some of it through axis
 * configs, business data, item value rows or an approval scheme's nine-grid. It then deletes
 * referenced and unreferenced objects together in one call. The assertions read success ids and
 * messages from the operation result and look in MemoryStore for the rows that survived. Only axis
 * configs and approval schemes block a delete in these cases; deleting a config also removes its
 * own axis rows.
 */
package kd.swc.hcdm.opplugin.adjapprbill.analysis;

import static kd.swc.hcdm.opplugin.Fixture.messages;
import static kd.swc.hcdm.opplugin.Fixture.saved;
import static kd.swc.hcdm.opplugin.adjapprbill.analysis.AnalysisFixture.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Deleting business items, item categories and decision configs, checked for references by BaseDataRefCheckerOp. */
class BaseDataRefCheckerOpTest {

    @BeforeEach
    void setUp() {
        // Clears the store before each test so the primary keys and rows of one test never reach
        // the next.
        Host.reset();
    }

    /** An axis config of the decision config, on the item and category, in the data store. */
    private static DynamicObject axis(DynamicObject item, DynamicObject category, DynamicObject config) {
        // The axis row ties item and category to a decision config; the refusal message names that
        // config's number, not the axis row itself.
        return saved("hcdm_axisdataconfig", "bizitem", item, "bizitemcategory", category, "adjsalauxdcsncfg", config);
    }

    @Test
    void refusesDeletingCategoryAnAxisUsesNamingItsDecisionConfigAndIgnoresBusinessData() {
        DynamicObject used = saved("hcdm_bizitemcategory", "number", "CAT-1");
        DynamicObject onlyInData = saved("hcdm_bizitemcategory", "number", "CAT-2");
        axis(saved("hcdm_bizitem", "number", "IT-1"), used, saved("hcdm_adjdecisioncfg", "number", "CFG-1"));
        // CAT-2 is used only by business data, which the checker must not count, so CAT-2 is
        // expected to be deleted.
        saved("hcdm_bizdata", "bizitemcategory", onlyInData);

        // Both categories go in one call, so refusing CAT-1 must not stop CAT-2 from being
        // deleted.
        OperationResult result = run("delete", "hcdm_bizitemcategory", null, used, onlyInData);

        assertEquals(List.of(onlyInData.getPkValue()), result.getSuccessPkIds());
        assertNotNull(MemoryStore.find("hcdm_bizitemcategory", used.getPkValue()));
        assertNull(MemoryStore.find("hcdm_bizitemcategory", onlyInData.getPkValue()));
        // The message is prefixed with the deleted object's number and ends with the number of the
        // referencing decision config.
        assertEquals(List.of("CAT-1：存在引用不能被删除：[调薪决策配置]的字段[业务项目类别]引用了此资料数据，编码为 [CFG-1]。"),
                messages(result));
    }

    @Test
    void deletingItemIgnoresItsValueReferencesButNotAnAxis() {
        DynamicObject onAxis = saved("hcdm_bizitem", "number", "IT-1");
        DynamicObject onlyValues = saved("hcdm_bizitem", "number", "IT-2");
        axis(onAxis, saved("hcdm_bizitemcategory", "number", "CAT-1"), saved("hcdm_adjdecisioncfg", "number", "CFG-1"));
        // IT-2 is referenced only by a value row (hcdm_bizitementtobd), which must not block its
        // delete.
        saved("hcdm_bizitementtobd", "bizitem", onlyValues);

        OperationResult result = run("delete", "hcdm_bizitem", null, onAxis, onlyValues);

        assertEquals(List.of(onlyValues.getPkValue()), result.getSuccessPkIds());
        assertEquals(List.of("IT-1：存在引用不能被删除：[调薪决策配置]的字段[业务项目]引用了此资料数据，编码为 [CFG-1]。"),
                messages(result));
    }

    @Test
    void deletingDecisionConfigDeletesItsAxisConfigsAndRefusesOneAnApprovalSchemeUses() {
        DynamicObject item = saved("hcdm_bizitem", "number", "IT-1");
        DynamicObject category = saved("hcdm_bizitemcategory", "number", "CAT-1");
        DynamicObject config = saved("hcdm_adjdecisioncfg", "number", "CFG-1");
        DynamicObject onScheme = saved("hcdm_adjdecisioncfg", "number", "CFG-2");
        DynamicObject kept = axis(item, category, onScheme);
        // Two axis rows point at CFG-1, so deleting CFG-1 must remove both of them and leave only
        // the row on CFG-2.
        axis(item, category, config);
        axis(item, category, config);
        DynamicObject scheme = saved("hcdm_adjapprovescm", "number", "SCM-1", "status", "C");
        // The nine-grid row is added after the first save, so the scheme is saved again to store
        // that row.
        scheme.getDynamicObjectCollection("ninegrid").addNew().set("adjdecisioncfg", onScheme);
        SaveServiceHelper.save(new DynamicObject[]{scheme});

        OperationResult result = run("delete", "hcdm_adjdecisioncfg", null, onScheme, config);

        assertEquals(List.of(config.getPkValue()), result.getSuccessPkIds());
        assertNull(MemoryStore.find("hcdm_adjdecisioncfg", config.getPkValue()));
        // Only the axis row of the refused CFG-2 remains, which shows axis rows are removed only
        // with a config that is actually deleted.
        assertEquals(List.of(kept.getPkValue()),
                MemoryStore.select("hcdm_axisdataconfig", null).stream().map(DynamicObject::getPkValue).toList());
        assertEquals(List.of("CFG-2：存在引用不能被删除：[调薪审批方案]的字段[调薪决策配置]引用了此资料数据，编码为 [SCM-1]。"),
                messages(result));
    }
}
