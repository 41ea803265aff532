/*
 * Checks tasks that clear ranks tied to standard items without ranks, using StdTableFixture
 * standards built with and without ranks. Approval entries keep or lose rank and prerank depending
 * on the standard each value belongs to and on the bill's reason. Salary records lose their rank
 * in all versions that share a boid. Entries or records whose standard uses ranks keep theirs.
 */
package kd.swc.hcdm.business.task;

import static kd.swc.hcdm.business.Data.obj;
import static kd.swc.hcdm.business.Data.saved;
import static kd.swc.hcdm.business.task.TaskFixture.jobDisabled;
import static kd.swc.hcdm.business.task.TaskFixture.row;
import static kd.swc.hcdm.business.task.TaskFixture.run;
import static kd.swc.hcdm.business.task.TaskFixture.save;
import static kd.swc.hcdm.business.task.TaskFixture.scheduleDisabled;
import static kd.swc.hcdm.business.task.TaskFixture.set;
import static kd.swc.hcdm.business.task.TaskFixture.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.swc.hcdm.business.sdkservice.StdTableFixture;

/** Tasks that clear ranks where the standard item does not use ranks. */
class RankTasksTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    /**
     * Each entry uses one fixture for both standards, with rank set to that table's rank 1 and
     * prerank to its rank 2. The bill is passed by its key value.
     */
    private static DynamicObject person(DynamicObject bill, StdTableFixture std) {
        DynamicObject person = obj("hcdm_adjapprperson", "adjapprbill", bill.getPkValue());
        row(person, "entryentity", "salarystd", std.std, "presalarystd", std.std, "standarditem", std.item,
                "rank", std.rankId(1), "prerank", std.rankId(2));
        return save(person);
    }

    private static List<Long> ranks(DynamicObject person) {
        DynamicObject entry = stored(person).getDynamicObjectCollection("entryentity").get(0);
        // A cleared rank is asserted as 0L through rank.id and prerank.id, in that order.
        return List.of(entry.getLong("rank.id"), entry.getLong("prerank.id"));
    }

    @Test
    void approvalEntriesLoseRanksAndAdjustmentsAlsoPreRanks() {
        StdTableFixture noRank = new StdTableFixture(false);
        StdTableFixture withRank = new StdTableFixture(true);
        // The two bills differ only in the reason's attributiontype, 2 or 1. With the no-rank
        // standard, the 2 bill is expected to lose rank and prerank, while the 1 bill loses only
        // rank and keeps prerank at rank 2.
        DynamicObject adjBill = saved("hcdm_adjapprbill", "salaryadjrsn", saved("hcdm_salaryadjrsn", "attributiontype", "2"));
        DynamicObject decBill = saved("hcdm_adjapprbill", "salaryadjrsn", saved("hcdm_salaryadjrsn", "attributiontype", "1"));
        DynamicObject adj = person(adjBill, noRank);
        DynamicObject dec = person(decBill, noRank);
        // The ranked entry sits on the same bill as adj, so keeping both ranks depends on its
        // standard, not on the bill.
        DynamicObject ranked = person(adjBill, withRank);

        run(new DecAdjApprRankUpdateTask());

        assertEquals(List.of(0L, 0L), ranks(adj));
        assertEquals(List.of(0L, noRank.rankId(2)), ranks(dec));
        assertEquals(List.of(withRank.rankId(1), withRank.rankId(2)), ranks(ranked));
        assertTrue(jobDisabled() && scheduleDisabled());
    }

    @Test
    void adjustmentPreRanksFollowThePreAdjustmentStandard() {
        StdTableFixture withRank = new StdTableFixture(true);
        StdTableFixture noRank = new StdTableFixture(false);
        // The no-rank standard's first item row is pointed at the ranked fixture's item, so both
        // standards contain the same item. Only the standard then decides whether a rank stays.
        noRank.std.getDynamicObjectCollection("salarystditem").get(0).set("salaryitem", withRank.item);
        save(noRank.std);
        DynamicObject adjBill = saved("hcdm_adjapprbill", "salaryadjrsn", saved("hcdm_salaryadjrsn", "attributiontype", "2"));
        DynamicObject person = obj("hcdm_adjapprperson", "adjapprbill", adjBill.getPkValue());
        // The two entries swap which fixture is the current standard and which is the
        // pre-adjustment one. Entry 1 is expected to keep rank and lose prerank, and entry 2 the
        // reverse, so each rank follows its own standard.
        row(person, "entryentity", "salarystd", withRank.std, "presalarystd", noRank.std, "standarditem", withRank.item,
                "rank", withRank.rankId(1), "prerank", noRank.rankId(2));
        row(person, "entryentity", "salarystd", noRank.std, "presalarystd", withRank.std, "standarditem", withRank.item,
                "rank", noRank.rankId(1), "prerank", withRank.rankId(2));
        save(person);

        run(new DecAdjApprRankUpdateTask());

        List<DynamicObject> entries = stored(person).getDynamicObjectCollection("entryentity");
        assertEquals(List.of(withRank.rankId(1), 0L), List.of(entries.get(0).getLong("rank.id"), entries.get(0).getLong("prerank.id")));
        assertEquals(List.of(0L, withRank.rankId(2)), List.of(entries.get(1).getLong("rank.id"), entries.get(1).getLong("prerank.id")));
    }

    @Test
    void recordsOfAnItemWithoutRanksLoseTheRankInEveryVersion() {
        StdTableFixture noRank = new StdTableFixture(false);
        StdTableFixture withRank = new StdTableFixture(true);
        DynamicObject current = saved("hcdm_salaryadjrecord", "iscurrentversion", true, "salarystd", noRank.std,
                "standarditem", noRank.item, "rank", noRank.rankId(1));
        // boid is set to the record's own key only after the first save, because the key is known
        // only then. The second save stores it.
        save(set(current, "boid", current.getPkValue()));
        // The older version shares current's boid with iscurrentversion false and holds rank 2. It
        // is expected to be cleared too, though it is not the current version.
        DynamicObject older = saved("hcdm_salaryadjrecord", "iscurrentversion", false, "boid", current.getPkValue(),
                "salarystd", noRank.std, "standarditem", noRank.item, "rank", noRank.rankId(2));
        DynamicObject ranked = saved("hcdm_salaryadjrecord", "iscurrentversion", true, "salarystd", withRank.std,
                "standarditem", withRank.item, "rank", withRank.rankId(1));
        save(set(ranked, "boid", ranked.getPkValue()));

        run(new DecAdjRankUpdateTask());

        assertEquals(0L, stored(current).getLong("rank.id"));
        assertEquals(0L, stored(older).getLong("rank.id"));
        assertEquals(withRank.rankId(1), stored(ranked).getLong("rank.id"));
        // Unlike the other tests, this one expects the schedule disabled while the job is still
        // enabled.
        assertTrue(scheduleDisabled());
        assertFalse(jobDisabled());
    }
}
