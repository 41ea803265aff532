/*
 * Checks DecAdjGradeRankUpdateTask one input at a time: each test saves just one kind of row and
 * asserts on that row after the run. Relations are built in the old list form by oldRel and read
 * back in the new grade-to-ranks form by rel. Standards come from StdTableFixture, built with or
 * without ranks. updateStatus reads the per-type status rows the run leaves in
 * T_HCDM_SALARELUPDATE, with 1 for each row it rewrote. The one row left unchanged gets 0.
 */
package kd.swc.hcdm.business.task;

import static kd.swc.hcdm.business.Data.id;
import static kd.swc.hcdm.business.Data.obj;
import static kd.swc.hcdm.business.Data.saved;
import static kd.swc.hcdm.business.task.TaskFixture.column;
import static kd.swc.hcdm.business.task.TaskFixture.date;
import static kd.swc.hcdm.business.task.TaskFixture.dec;
import static kd.swc.hcdm.business.task.TaskFixture.jobDisabled;
import static kd.swc.hcdm.business.task.TaskFixture.one;
import static kd.swc.hcdm.business.task.TaskFixture.row;
import static kd.swc.hcdm.business.task.TaskFixture.run;
import static kd.swc.hcdm.business.task.TaskFixture.save;
import static kd.swc.hcdm.business.task.TaskFixture.scheduleDisabled;
import static kd.swc.hcdm.business.task.TaskFixture.sql;
import static kd.swc.hcdm.business.task.TaskFixture.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.swc.hcdm.business.sdkservice.StdTableFixture;

/** DecAdjGradeRankUpdateTask and the six repair steps it runs; each step's input alone, through the task. */
class GradeRankUpdateTasksTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    /**
     * Reads a relation as a map from grade id to rank ids; for example {"g":[]} gives g mapped to
     * an empty list. The cast means a non-String field fails here.
     */
    private static Map<Long, List<Long>> rel(Object json) {
        return JSON.parseObject((String) json, new TypeReference<Map<Long, List<Long>>>() {});
    }

    /** The old list form of a grade-rank relation: grade i of the table with ranks j... */
    private static String oldRel(StdTableFixture std, int grade, int... ranks) {
        // The builder starts with "[" (length 1), so a comma goes before every pair but the first.
        // oldRel(std, 1, 1, 2) gives two objects for grade 1 with ranks 1 and 2, and no ranks
        // gives "[]".
        StringBuilder json = new StringBuilder("[");
        for (int rank : ranks) {
            json.append(json.length() > 1 ? "," : "").append("{\"gradeEntity\":{\"id\":").append(std.gradeId(grade))
                    .append("},\"rankEntity\":{\"id\":").append(std.rankId(rank)).append("}}");
        }
        return json.append(']').toString();
    }

    /**
     * Rows are ordered by FDATAID, so with several rows of one type the expected list follows data
     * ids rather than insertion order.
     */
    private static List<Object> updateStatus(String type) {
        return column("select FUPDATESTATUS from T_HCDM_SALARELUPDATE where FTYPE = ? order by FDATAID", type);
    }

    @Test
    void entryRelationsKeepRanksOnlyWhereTheirOwnItemUsesRanks() {
        StdTableFixture noRank = new StdTableFixture(false);
        StdTableFixture withRank = new StdTableFixture(true);
        DynamicObject person = obj("hcdm_adjapprperson");
        // Both entries sit in the same collection but use different fixtures. After the run the
        // no-rank entry keeps grade 1 with an empty rank list, and the ranked entry keeps both of
        // its ranks.
        row(person, "entryentity", "salargrel", oldRel(noRank, 1, 1), "standarditem", noRank.item, "salarystd", noRank.std);
        row(person, "entryentity", "salargrel", oldRel(withRank, 1, 1, 2), "standarditem", withRank.item, "salarystd", withRank.std);
        save(person);

        run(new DecAdjGradeRankUpdateTask());

        List<DynamicObject> entries = stored(person).getDynamicObjectCollection("entryentity");
        assertEquals(Map.of(noRank.gradeId(1), List.of()), rel(entries.get(0).get("salargrel")));
        assertEquals(Map.of(withRank.gradeId(1), List.of(withRank.rankId(1), withRank.rankId(2))), rel(entries.get(1).get("salargrel")));
        // Two status rows, one for each entry, both 1, under the type t_hcdm_adjapprperent_a.
        assertEquals(List.of("1", "1"), updateStatus("t_hcdm_adjapprperent_a"));
        assertTrue(jobDisabled() && scheduleDisabled());
    }

    @Test
    void amountRangeIsMatchedInTheStandardsCurrencyAndWrittenToEntryAndRecord() {
        // The standard's currency is 2 while the entry amount 20 is in currency 1. The only rate,
        // 7.5 from currency 1 to 2, takes effect on 2020-01-01, before the bill's rate date.
        StdTableFixture std = new StdTableFixture(false, "currency", 2L);
        DynamicObject table = saved("bd_exratetable", "name", "T");
        saved("bd_exrate", "exctable", table, "orgcur", 1L, "cur", 2L, "excval", dec("7.5"), "effectdate", date("2020-01-01"));
        DynamicObject bill = saved("hcdm_adjapprbill", "exctable", table, "exchangeratedate", date("2024-01-01"));
        DynamicObject person = obj("hcdm_adjapprperson", "adjapprbill", bill, "adjfile", 30L);
        row(person, "entryentity", "standarditem", std.item, "salarystd", std.std, "currency", 1L, "amount", dec("20"));
        save(person);
        // The record matches the approval row only through bussinessid as the bill id,
        // salaryadjfile 30, standard and item, and it is expected to receive the same range and
        // grade as the entry.
        DynamicObject record = saved("hcdm_salaryadjrecord", "bussinessid", id(bill), "salaryadjfile", 30L, "salarystd", std.std,
                "standarditem", std.item);

        run(new DecAdjGradeRankUpdateTask());

        // The expected range has an empty positionInfo and one key/value pair from grade 1 to
        // grade 2. Comparing through JSON.parse ignores key order and spacing.
        String range = "{\"positionInfo\":{},\"positionInfoOfNotUseRank\":[{\"key\":" + std.gradeId(1) + ",\"value\":" + std.gradeId(2) + "}]}";
        DynamicObject entry = stored(person).getDynamicObjectCollection("entryentity").get(0);
        assertEquals(JSON.parse(range), JSON.parse(entry.getString("amountstdrange")));
        assertEquals(std.gradeId(1), entry.getLong("grade"));
        assertEquals(JSON.parse(range), JSON.parse(stored(record).getString("amountstdrange")));
        assertEquals(std.gradeId(1), stored(record).getLong("grade.id"));
        assertEquals(List.of("1"), updateStatus("t_hcdm_adjapprperent"));
    }

    @Test
    void candidateRecordRelationsAreGroupedByGrade() {
        StdTableFixture std = new StdTableFixture(true);
        DynamicObject appl = obj("hcdm_candsetsalappl");
        // row returns the row it adds, so the inner call adds a person row and the outer call adds
        // a persetsalrec row under it. rec is that inner row.
        DynamicObject rec = row(row(appl, "candsetsalperson"), "persetsalrec", "salarel", oldRel(std, 2, 1, 2),
                "standarditem", std.item, "salarystd", std.std);
        save(appl);

        run(new DecAdjGradeRankUpdateTask());

        // rec is taken again from the reloaded bill, because the earlier reference holds the
        // object from before the run.
        rec = stored(appl).getDynamicObjectCollection("candsetsalperson").get(0).getDynamicObjectCollection("persetsalrec").get(0);
        // The old form with grade 2 and ranks 1 and 2 becomes a map with one key, grade 2, and
        // both ranks in the list.
        assertEquals(Map.of(std.gradeId(2), List.of(std.rankId(1), std.rankId(2))), rel(rec.get("salarel")));
        assertEquals(List.of("1"), updateStatus("t_hcdm_persetsalrec"));
    }

    @Test
    void billRecordRelationIsTakenFromItsApprovalEntry() {
        StdTableFixture std = new StdTableFixture(true);
        DynamicObject person = obj("hcdm_adjapprperson", "adjapprbill", 20L, "adjfile", 30L);
        // The entry already holds the new form with grade 1 and no ranks, while the record below
        // holds the old form for grade 2 and rank 1. The record is expected to end with the
        // entry's grade-1 relation, not a conversion of its own.
        row(person, "entryentity", "salarystd", std.std, "standarditem", std.item, "salargrel", "{\"" + std.gradeId(1) + "\":[]}");
        save(person);
        // bussinessid 20 and salaryadjfile 30 equal the person's adjapprbill and adjfile, and
        // datasource is 3.
        DynamicObject record = saved("hcdm_salaryadjrecord", "datasource", "3", "salaryadjfile", 30L, "salarystd", std.std,
                "bussinessid", 20L, "standarditem", std.item, "salargrel", oldRel(std, 2, 1));

        run(new DecAdjGradeRankUpdateTask());

        assertEquals(Map.of(std.gradeId(1), List.of()), rel(stored(record).getString("salargrel")));
        assertEquals(List.of("1"), updateStatus("t_hcdm_salaryadjrecord"));
    }

    @Test
    void billRecordWithoutItsApprovalEntryKeepsItsRelation() {
        StdTableFixture std = new StdTableFixture(true);
        String relation = "{\"" + std.gradeId(1) + "\":[]}";
        // No approval person with bill 20 and file 30 exists, so there is no entry to copy from.
        DynamicObject record = saved("hcdm_salaryadjrecord", "datasource", "3", "salaryadjfile", 30L, "salarystd", std.std,
                "bussinessid", 20L, "standarditem", std.item, "salargrel", relation);

        run(new DecAdjGradeRankUpdateTask());

        // Exact string equality, so any rewrite of the value, even a reformatted one, fails the
        // test; its status row is expected to be 0.
        assertEquals(relation, stored(record).getString("salargrel"));
        assertEquals(List.of("0"), updateStatus("t_hcdm_salaryadjrecord"));
    }

    @Test
    void schemeVersionComesFromTheAdjustmentFileForPersonAndRelatedPerson() {
        // The file is saved with id 30 and points to a scheme whose sourcevid is 777. The person
        // reaches the file through adjfile, and the related person reaches it only through a
        // record with relpersonid, bussinessid 20 and salaryadjfile 30.
        saved("hcdm_adjfileinfo", "id", 30L, "stdscm", saved("hcdm_stdscm", "sourcevid", 777L));
        DynamicObject person = saved("hcdm_adjapprperson", "adjapprbill", 20L, "adjfile", 30L);
        DynamicObject relPerson = saved("hcdm_decadjrelperson");
        saved("hcdm_salaryadjrecord", "relpersonid", id(relPerson), "bussinessid", 20L, "salaryadjfile", 30L);

        run(new DecAdjGradeRankUpdateTask());

        // The person's stdscm is read as a plain long, while the related person's is read through
        // stdscm.id.
        assertEquals(777L, stored(person).getLong("stdscm"));
        assertEquals(777L, stored(relPerson).getLong("stdscm.id"));
        assertEquals(List.of("1"), updateStatus("t_hcdm_adjapprper"));
    }

    @Test
    void candidateIsEscrowStaffWhenAdminOrgAndDepartmentAreDifferentOrgs() {
        // org and sameOrgVersion are separate rows that share boid 1, while otherOrg has boid 2.
        // The expected false, true means the orgs are compared by boid, not by row id.
        DynamicObject org = saved("haos_adminorghr", "boid", 1L);
        DynamicObject sameOrgVersion = saved("haos_adminorghr", "boid", 1L);
        DynamicObject otherOrg = saved("haos_adminorghr", "boid", 2L);
        DynamicObject appl = obj("hcdm_candsetsalappl");
        row(appl, "candsetsalperson", "adminorg", org, "department", sameOrgVersion);
        row(appl, "candsetsalperson", "adminorg", org, "department", otherOrg);
        save(appl);

        run(new DecAdjGradeRankUpdateTask());

        assertEquals(List.of(false, true), stored(appl).getDynamicObjectCollection("candsetsalperson").stream()
                .map(person -> person.getBoolean("escrowstaff")).collect(Collectors.toList()));
        // This status type is a step name rather than a table name, with one row per person.
        assertEquals(List.of("1", "1"), updateStatus("CandEscrowStaffUpdate"));
    }
}
