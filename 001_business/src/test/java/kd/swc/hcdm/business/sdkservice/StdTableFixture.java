package kd.swc.hcdm.business.sdkservice;

import static kd.swc.hcdm.business.Data.saved;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryStore;

/**
 * A salary standard version in the store: grades G1, G2 (identities 11, 12), standard ranks R1, R2
 * (21, 22), one item (identity 31) of salary item {@link #item}, minimums G1: 100, 110 and G2: 200,
 * 220; one contrast property (admin org, "1070_S") whose rows give org A the grade G1 and org B the
 * grade G2.
 */
public class StdTableFixture {
    public final DynamicObject item;
    public final DynamicObject conf;
    public final DynamicObject std;
    public final long orgA = 501L;
    public final long orgB = 502L;

    /**
     * By default the item uses the ranks.
     */
    public StdTableFixture() {
        this(true);
    }

    /** The table, its item using the ranks or not, with more values of the standard as name/value pairs. */
    public StdTableFixture(boolean itemUsesRank, Object... nameValues) {
        item = saved("hsbs_standarditem", "name", "Base");
        conf = saved("hcdm_contrastpropconf", "name", "Org", "number", "1070_S");
        DynamicObject s = new DynamicObject(MemoryStore.type("hcdm_salarystandard"));
        s.set("name", "Std");
        s.set("boid", 900L);
        // A history row, not the current one, so lookups by version id find it.
        s.set("iscurrentversion", false);
        s.set("enable", "1");
        s.set("datastatus", "1");
        // Epoch start, so any business date used by the tests falls inside the version.
        s.set("bsed", new Date(0L));
        s.set("type", "A");
        s.set("isusesalaryrank", true);
        // Maps grade identities 11, 12 and rank identities 21, 22 to sequence 1, 2. The stddata
        // keys "grade&rank" use these numbers, so "2&1" is G2/R1 = 200.
        s.set("graderankseqmap", "{\"grade\":{\"11\":1,\"12\":2},\"rank\":{\"21\":1,\"22\":2}}");
        // The pairs are set after the defaults, so a pair overrides a default field. An odd-length
        // array throws ArrayIndexOutOfBoundsException on its last name.
        for (int i = 0; i < nameValues.length; i += 2) {
            s.set((String) nameValues[i], nameValues[i + 1]);
        }
        DynamicObject it = s.getDynamicObjectCollection("salarystditem").addNew();
        it.set("itemidentity", 31L);
        it.set("salaryitem", item);
        it.set("itemisusesalaryrank", itemUsesRank);
        for (int i = 1; i <= 2; i++) {
            DynamicObject grade = s.getDynamicObjectCollection("salarygrade").addNew();
            grade.set("gradeidentity", 10L + i);
            grade.set("gradename", "G" + i);
            grade.set("gradeindex", i);
            DynamicObject rank = s.getDynamicObjectCollection("salaryrank").addNew();
            rank.set("rankidentity", 20L + i);
            rank.set("rankname", "R" + i);
            rank.set("rankindex", i);
            rank.set("rankisuserset", true);
        }
        DynamicObject ps = s.getDynamicObjectCollection("contrastps").addNew();
        ps.set("pscontrastpropconf", conf);
        ps.set("pspropindex", 1);
        // With two grades of two ranks, "0-1" covers both ranks of G1 and "2-3" both ranks of G2,
        // as the match tests expect.
        contrastRow(s, 0, orgA, "0-1");
        contrastRow(s, 1, orgB, "2-3");
        DynamicObject data = s.getDynamicObjectCollection("salarystddata_a").addNew();
        // Refers to the item by its identity 31, not by its entry id.
        data.set("salarystditemid_a", 31L);
        data.set("stddata", "{\"1&1\":{\"n\":\"100\"},\"1&2\":{\"n\":\"110\"},\"2&1\":{\"n\":\"200\"},\"2&2\":{\"n\":\"220\"}}");
        // The stored copy is kept, because the entry ids read by gradeId and rankId exist only on
        // it.
        std = MemoryStore.save(null, new DynamicObject[]{s})[0];
    }

    private void contrastRow(DynamicObject s, int index, long org, String rangeCode) {
        DynamicObject row = s.getDynamicObjectCollection("contrastsumdata").addNew();
        row.set("sumrowindex", index);
        // Keyed by the contrast config's id, so conf must already be saved, as it is above.
        row.set("standardpropvalue", "{\"" + conf.getPkValue() + "\":[" + org + "]}");
        row.set("graderankrange", "{\"gradeNum\":2,\"rankNum\":2,\"rangeCode\":\"" + rangeCode + "\"}");
    }

    /** A scheme version (business object 800) whose item row gives this table for structure 700, lowest grade and rank. */
    public DynamicObject scheme() {
        DynamicObject scm = new DynamicObject(MemoryStore.type("hcdm_stdscm"));
        scm.set("boid", 800L);
        scm.set("iscurrentversion", false);
        scm.set("enable", "1");
        scm.set("datastatus", "1");
        scm.set("bsed", new Date(0L));
        DynamicObject entry = scm.getDynamicObjectCollection("entryentity").addNew();
        entry.set("standarditem", item);
        entry.set("salstructurent", 700L);
        // 900 is the table's boid, not its version id. The table is found through its business
        // object.
        entry.set("salarystandard", 900L);
        entry.set("ismatchgraderank", "1");
        entry.set("matchstrategy", "1");
        return MemoryStore.save(null, new DynamicObject[]{scm})[0];
    }

    public long stdId() {
        return (Long) std.getPkValue();
    }

    public long itemId() {
        return (Long) item.getPkValue();
    }

    public long confId() {
        return (Long) conf.getPkValue();
    }

    /** The entry id of grade i (1-based) or rank i. */
    public long gradeId(int i) {
        // Entries keep insertion order, so index i - 1 is the i-th grade or rank added.
        return std.getDynamicObjectCollection("salarygrade").get(i - 1).getLong("id");
    }

    public long rankId(int i) {
        return std.getDynamicObjectCollection("salaryrank").get(i - 1).getLong("id");
    }
}
