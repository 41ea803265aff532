/*
 * Exercises the sync set entity's save, submit and enable operations against an in-memory host.
 * The tests check the strategy the stored set defaults to, and the rule that one creating org may
 * hold only one set per country, or one general set when area type "1" has no country. Each test
 * starts from Host.reset, so the org and country made in setUp are the only data besides what the
 * test saves. Every operation goes through op, which wraps one object and a fresh option.
 */
package kd.swc.hcdm.opplugin.adjsalarysyn;

import static kd.swc.hcdm.opplugin.Fixture.obj;
import static kd.swc.hcdm.opplugin.Fixture.saved;
import static kd.swc.hcdm.opplugin.adjsalarysyn.SynFixture.SET;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Host;
import kd.bos.servicehelper.operation.OperationServiceHelper;

class AdjSalarySynSetOpTest {
    private DynamicObject org;
    private DynamicObject china;

    @BeforeEach
    void setUp() {
        // Clears stored state before each test, so counts such as the single stored set hold
        // whatever order the tests run in.
        Host.reset();
        org = saved("bos_org", "name", "Org A");
        china = saved("bd_country", "name", "China");
    }

    private static OperationResult op(String key, DynamicObject set) {
        // Runs the named operation on exactly one object with default options; the result carries
        // both the validation messages and the primary keys that succeeded.
        return OperationServiceHelper.executeOperate(key, SET, new DynamicObject[] {set}, OperateOption.create());
    }

    @Test
    void saveStoresSetWithDefaultStrategyAndRefusesSecondEnabledSetOfOrgAndCountry() {
        OperationResult first = op("save", obj(SET, "createorg", org, "country", china, "areatype", "2", "enable", "1"));
        assertTrue(first.isSuccess(), first.getMessage());
        // Reads the set back by its first successful primary key, because only the stored object
        // shows fields the operation filled in, such as the sync strategy.
        DynamicObject stored = SynFixture.load(SET, first.getSuccessPkIds().get(0));
        assertEquals("1", stored.getString("syncstrategy"));
        assertEquals(china.getPkValue(), stored.getLong("country.id"));

        OperationResult second = op("submit", obj(SET, "createorg", org, "country", china, "areatype", "2", "enable", "1"));
        assertFalse(second.isSuccess());
        assertEquals(List.of("创建组织“Org A”下适用国家/地区“China”的定调薪数据同步配置已存在。"), SynFixture.errors(second));
        // The refused submit must have written nothing, so exactly one set is still stored.
        assertEquals(1, SynFixture.all(SET).length);
        // saving the stored set again does not clash with itself
        assertTrue(op("enable", stored).isSuccess());
    }

    @Test
    void countryRulesOfTheSet() {
        OperationResult noCountry = op("save", obj(SET, "createorg", org, "country", null, "areatype", "2"));
        assertEquals(List.of("请填写“国家/地区”。"), SynFixture.errors(noCountry));

        DynamicObject korea = saved("bd_country", "name", "Korea");
        // The stored set is disabled, yet a new enabled set for the same org and country is still
        // refused, so enable status does not exempt a set from the clash.
        saved(SET, "createorg", org, "country", korea, "areatype", "2", "enable", "0");
        assertEquals(List.of("创建组织“Org A”下适用国家/地区“Korea”的定调薪数据同步配置已存在。"),
                SynFixture.errors(op("save", obj(SET, "createorg", org, "country", korea, "areatype", "2", "enable", "1"))),
                "a disabled set of the same org and country: the base-data control check refuses");
        // With area type "1" and no country, the clash message shows a fixed label where the
        // country name would go.
        saved(SET, "createorg", org, "areatype", "1", "enable", "0");
        assertEquals(List.of("创建组织“Org A”下适用国家/地区“非法人国家/地区员工”的定调薪数据同步配置已存在。"),
                SynFixture.errors(op("save", obj(SET, "createorg", org, "areatype", "1", "enable", "1"))));
        saved(SET, "createorg", org, "areatype", "1", "enable", "1");
        OperationResult againGeneral = op("save", obj(SET, "createorg", org, "areatype", "1"));
        // Once an enabled general set exists, a further general set gets a different message that
        // names no country.
        assertEquals(List.of("创建组织“Org A”下非法人国家/地区员工的定调薪数据同步配置已存在。"), SynFixture.errors(againGeneral));
        assertTrue(op("save", obj(SET, "createorg", org, "country", china, "areatype", "2")).isSuccess(),
                "a set for a country does not clash with the general one");
    }
}
