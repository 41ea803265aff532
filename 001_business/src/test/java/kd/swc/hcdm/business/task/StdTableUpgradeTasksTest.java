/*
 * Checks two salary-standard upgrades. StdTableDataUpgradeTask moves old cell rows into per-item
 * JSON data, and StdTableContrastDataUpgradeTask turns old contrast rows into summary rows. Both
 * tests build a standard with two grades and two ranks through standard() and seed the old tables
 * with raw SQL. After the run they expect the old table emptied and its rows copied into a backup
 * table. A last test shows that without a summary row the old contrast rows stay where they are.
 */
package kd.swc.hcdm.business.task;

import static kd.swc.hcdm.business.Data.id;
import static kd.swc.hcdm.business.Data.obj;
import static kd.swc.hcdm.business.Data.saved;
import static kd.swc.hcdm.business.task.TaskFixture.column;
import static kd.swc.hcdm.business.task.TaskFixture.jobDisabled;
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

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.stdapplication.domain.stdtab.service.SalaryStdDomainService;

/** Salary standard upgrades: old cell rows into per-item data, old contrast rows into summary rows, with backups. */
class StdTableUpgradeTasksTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    /** A standard with grades 11, 12 and ranks 21, 22 (identities), saved in the store. */
    private static DynamicObject standard(Object... nameValues) {
        DynamicObject std = obj("hcdm_salarystandard", "type", "A");
        // nameValues are set after type A and before the grade and rank rows are added, so a
        // caller can override type or pass in a collection such as contrastps.
        TaskFixture.set(std, nameValues);
        // Grade i gets identity 10 + i and rank i gets 20 + i, both with index i. So i = 1 gives
        // 11 and 21, and i = 2 gives 12 and 22.
        for (int i = 1; i <= 2; i++) {
            row(std, "salarygrade", "gradeidentity", 10L + i, "gradeindex", i);
            row(std, "salaryrank", "rankidentity", 20L + i, "rankindex", i, "rankisuserset", true);
        }
        return save(std);
    }

    @Test
    void dataUpgradeFillsSequenceMapAndMovesCellRowsIntoItemDataWithBackup() {
        DynamicObject std = standard();
        // Two cell rows for item 31: grade 11 with rank 21 and minimum 100, and grade 12 with rank
        // 22 and minimum 220.
        sql("insert into T_HCDM_SALARYSTDDATA (FENTRYID, FID, FSALARYSTDITEMID, FSALARYGRADEID, FSALARYRANKID, FMIN)"
                + " values (1, ?, 31, 11, 21, 100), (2, ?, 31, 12, 22, 220)", id(std), id(std));

        run(new StdTableDataUpgradeTask());

        DynamicObject after = stored(std);
        // Each identity maps to its index minus one: 11 to 0, 12 to 1, 21 to 0, 22 to 1. Cell keys
        // below are grade position and rank position joined by &, so row (11, 21) becomes 0&0 and
        // row (12, 22) becomes 1&1.
        assertEquals(Map.of("grade", Map.of(11L, 0, 12L, 1), "rank", Map.of(21L, 0, 22L, 1)),
                DomainFactory.getInstance(SalaryStdDomainService.class).parseGradeRankSeqMap(after.getString("graderankseqmap")));
        DynamicObject itemData = after.getDynamicObjectCollection("salarystddata_a").get(0);
        assertEquals(31L, itemData.getLong("salarystditemid_a"));
        JSONObject cells = JSON.parseObject(itemData.getString("stddata"));
        assertEquals(List.of(100, 220), List.of(cells.getJSONObject("0&0").getBigDecimal("n").intValue(),
                cells.getJSONObject("1&1").getBigDecimal("n").intValue()));
        // One summary row for item 31 is expected for the standard, even though two cell rows were
        // moved.
        assertEquals(List.of(31L), column("select FSALARYSTDITEMID from T_HCDM_STDSUMDATA where FID = ?", id(std)));
        // The old cell table is expected empty, and both entry ids 1 and 2 are expected in the
        // backup.
        assertEquals(List.of(), column("select FENTRYID from T_HCDM_SALARYSTDDATA"));
        assertEquals(List.of(1L, 2L), column("select FENTRYID from T_HCDM_SALARYSTDDATABAK order by FENTRYID"));
        assertTrue(jobDisabled() && scheduleDisabled());
    }

    @Test
    void contrastUpgradeMakesOneSummaryRowPerRowIndexWithBackup() {
        DynamicObject conf = saved("hcdm_contrastpropconf", "name", "Org");
        DynamicObject std = obj("hcdm_salarystandard");
        // The contrast entry is built on a separate standard only to get a ready collection, which
        // standard() then sets on the saved standard.
        row(std, "contrastps", "pscontrastpropconf", conf, "pspropindex", 1);
        std = standard("contrastps", std.getDynamicObjectCollection("contrastps"));
        // All three rows share row index 0. The STANDARD row carries conf's id and value 501, the
        // GRADE row has identity 2 and value 12, and the RANK row has value 22 and parent identity
        // 2, the grade row.
        sql("insert into T_HCDM_CONTRASTDATA (FENTRYID, FID, FCONTRASTIDENTITY, FCONTRASTPARENTIDENTITY, FCONTRASTPROPCONFID,"
                + " FCONTRASTPROPVALUE, FROWINDEX, FCONTRASTPROPLABEL) values (5, ?, 1, 0, ?, 501, 0, 'STANDARD'),"
                + " (6, ?, 2, 0, 0, 12, 0, 'GRADE'), (7, ?, 3, 2, 0, 22, 0, 'RANK')", id(std), id(conf), id(std), id(std));
        // The test creates the backup table with the contrast table's columns and no rows, so the
        // rows moved out can be found there after the run.
        sql("create table if not exists T_HCDM_CONTRASTDATABAK as select * from T_HCDM_CONTRASTDATA where 1 = 0");

        run(new StdTableContrastDataUpgradeTask());

        List<DynamicObject> rows = stored(std).getDynamicObjectCollection("contrastsumdata");
        // Three old rows with one row index give exactly one summary row.
        assertEquals(1, rows.size());
        // The summary maps conf's id to a list holding the STANDARD row's value 501.
        assertEquals(JSON.parse("{\"" + id(conf) + "\":[501]}"), JSON.parse(rows.get(0).getString("standardpropvalue")));
        // The grade-rank range is checked only by its rangeCode, expected to be 3-3.
        assertEquals("3-3", JSON.parseObject(rows.get(0).getString("graderankrange")).getString("rangeCode"));
        assertEquals(List.of(id(std)), column("select FID from T_HCDM_CONTRASTSUMDATA"));
        assertEquals(List.of(), column("select FENTRYID from T_HCDM_CONTRASTDATA"));
        assertEquals(List.of(5L, 6L, 7L), column("select FENTRYID from T_HCDM_CONTRASTDATABAK order by FENTRYID"));
    }

    @Test
    void contrastRowsStayWhenNoSummaryRowIsWritten() {
        DynamicObject std = standard();
        sql("insert into T_HCDM_CONTRASTDATA (FENTRYID, FID, FCONTRASTIDENTITY, FCONTRASTPARENTIDENTITY, FCONTRASTPROPCONFID,"
                + " FCONTRASTPROPVALUE, FROWINDEX, FCONTRASTPROPLABEL) values (6, ?, 2, 0, 0, 12, 0, 'GRADE'),"
                + " (7, ?, 3, 2, 0, 22, 0, 'RANK')", id(std), id(std));
        sql("create table if not exists T_HCDM_CONTRASTDATABAK as select * from T_HCDM_CONTRASTDATA where 1 = 0");

        run(new StdTableContrastDataUpgradeTask());

        // No summary row is written, and both old rows are expected to stay in the contrast table
        // rather than move to the backup.
        assertEquals(List.of(), column("select FID from T_HCDM_CONTRASTSUMDATA"));
        assertEquals(List.of(6L, 7L), column("select FENTRYID from T_HCDM_CONTRASTDATA order by FENTRYID"));
    }
}
