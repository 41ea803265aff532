/*
 * Tests AdjApprovalApplicationService, taken from DomainFactory. getContrastPropValue reads
 * property values for adjustment files from the file's depemp, its employee-position-org relation
 * and its own fields. It returns them either as plain ids or as the effective versions of history
 * base data. batchMatchStdTableForCandidate matches a candidate's set-salary bill against a
 * standard table built by StdTableFixture. Each test resets Host first.
 */
package kd.swc.hcdm.business.matchprop;

import static kd.swc.hcdm.business.Data.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.business.matchprop.entity.MatchStdTableForCandidateParam;
import kd.swc.hcdm.business.sdkservice.StdTableFixture;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;

class HcdmContrastPropPluginTest {

    /**
     * An instance field, so under JUnit each test gets its service before setUp resets Host.
     */
    private final AdjApprovalApplicationService service = DomainFactory.getInstance(AdjApprovalApplicationService.class);

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    /**
     * Only id and number are set: the number picks the source and the id keys the value.
     */
    private static ContrastPropConfigEntity cfg(long id, String number) {
        ContrastPropConfigEntity cfg = new ContrastPropConfigEntity();
        cfg.setId(id);
        cfg.setNumber(number);
        return cfg;
    }

    @Test
    void adjustmentFileValuesComeFromItsDepEmpAndPositionRecord() {
        DynamicObject job = saved("hbjm_jobhr", "jobscm", 61L);
        DynamicObject position = saved("hbpm_positionhr", "name", "P");
        DynamicObject depemp = saved("hrpi_depemp", "adminorg", 501L, "iscurrentversion", true);
        // The relation holds no depemp; the file points at the relation directly through
        // empposorgrel.
        DynamicObject rel = saved("hrpi_empposorgrel", "job", job.getPkValue(), "position", position.getPkValue(),
                "datastatus", "1");
        DynamicObject file = saved("hcdm_adjfileinfo", "depemp", depemp.getPkValue(), "empposorgrel", rel.getPkValue(),
                "country", 86L);
        long fileId = (Long) file.getPkValue();

        // The last argument, false, asks for plain values. The unknown file id 4242 is passed
        // alongside the real file.
        Map<Long, Map<Long, Object>> values = service.getContrastPropValue(List.of(cfg(1L, "1070_S"), cfg(2L, "1000_S"),
                cfg(3L, "1130_S"), cfg(4L, "1290_S"), cfg(5L, "1050_S")), List.of(fileId, 4242L), false);

        // 1070_S gives the depemp's adminorg 501, 1000_S the job's jobscm 61, 1130_S the position
        // id and 1290_S the file's country 86. 1050_S yields no entry at all.
        assertEquals(Map.of(1L, 501L, 2L, 61L, 3L, position.getPkValue(), 4L, 86L), values.get(fileId));
        // An unknown file id still maps to an empty map.
        assertEquals(Map.of(), values.get(4242L));
    }

    @Test
    void versionValuesTakeTheEffectiveVersionOfAHistoryBasedata() {
        // Saved through saveTimeVersion, so the position gets a boid separate from its version id.
        DynamicObject position = new DynamicObject(MemoryStore.type("hbpm_positionhr"));
        position.set("name", "P");
        position.set("bsed", new Date(0L));
        BaseDataHisHelper.saveTimeVersion(new DynamicObject[]{position}, false, null);
        // The relation refers to the position by boid.
        DynamicObject rel = saved("hrpi_empposorgrel", "position", position.getLong("boid"), "datastatus", "1");
        DynamicObject depemp = saved("hrpi_depemp", "iscurrentversion", true);
        DynamicObject file = saved("hcdm_adjfileinfo", "depemp", depemp.getPkValue(), "empposorgrel", rel.getPkValue());
        ContrastPropConfigEntity cfg = cfg(3L, "1130_S");
        // objectTypeIId names the history entity the value belongs to.
        cfg.setObjectTypeIId("hbpm_positionhr");

        // With true, the boid is resolved to the version in effect, and that version's id is
        // returned instead of the boid.
        Map<Long, Map<Long, Object>> values = service.getContrastPropValue(List.of(cfg), List.of((Long) file.getPkValue()), true);

        assertEquals(Map.of(3L, position.getLong("id")), values.get((Long) file.getPkValue()));
    }

    @Test
    void candidateValuesComeFromItsSetSalaryRecordAndMatchTheTable() {
        StdTableFixture fx = new StdTableFixture();
        DynamicObject scm = fx.scheme();
        // The first person on the candidate bill has a department known only by the boid orgB.
        DynamicObject bill = new DynamicObject(MemoryStore.type("hcdm_candsetsalappl"));
        DynamicObject department = new DynamicObject(MemoryStore.type("haos_adminorghr"));
        department.set("boid", fx.orgB);
        bill.getDynamicObjectCollection("candsetsalperson").addNew().set("department", department);
        MatchStdTableForCandidateParam param = new MatchStdTableForCandidateParam();
        param.setCandidateId(71L);
        param.setStdItemId(fx.itemId());
        param.setStdScmId((Long) scm.getPkValue());
        param.setSalaryStructureId(700L);
        param.setBsed(new Date());
        param.setCandidateBillObj(bill);

        // Results are keyed by candidate id and then by standard item id.
        SalaryStdMatchResultNew result = service.batchMatchStdTableForCandidate(List.of(param)).get(71L).get(fx.itemId());

        // The department boid becomes the person property value for the fixture's config. It falls
        // in grade 2, whose range spans ranks 1 and 2.
        assertEquals(Map.of(fx.confId(), fx.orgB), result.getPersonPropValue());
        assertEquals(Map.of(fx.gradeId(2), List.of(fx.rankId(1), fx.rankId(2))), result.getRangeData());
        assertEquals(fx.gradeId(2), result.getGradeId());
    }
}
