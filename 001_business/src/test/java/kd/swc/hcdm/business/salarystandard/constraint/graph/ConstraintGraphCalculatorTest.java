/*
 * Tests ConstraintGraphCalculator.calcConstraint over an in-memory graph. setUp saves org,
 * department type, job and grade nodes, and each test adds edges that name handler classes and
 * seeds the related records. Each call passes one EntityData per node, with chosen ids for the
 * source and none for the queried node. It also passes the queried node id, true and null. The
 * returned filter is then run against the store to list the rows it allows. Several tests reuse
 * one calculator for a second call, to show that an earlier call does not narrow the later result.
 */
package kd.swc.hcdm.business.salarystandard.constraint.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.business.Data;

class ConstraintGraphCalculatorTest {

    /**
     * Package prefix joined to a handler's simple name to form an edge's constraintservice value.
     */
    private static final String HANDLERS = "kd.swc.hcdm.business.salarystandard.constraint.graph.handler.";

    private long org;
    private long depType;
    private long job;
    private long grade;

    @BeforeEach
    void setUp() {
        Host.reset();
        org = node("org", "haos_adminorghr");
        depType = node("deptype", "haos_departmenttype");
        job = node("job", "hbjm_jobhr");
        grade = node("grade", "hbjm_jobgradehr");
    }

    private static long id(String entity, Object... keyValues) {
        return Data.id(Data.saved(entity, keyValues));
    }

    private static long node(String name, String entity) {
        return id("hcdm_constraintnode", "name", name, "nodetype", "1", "entitynumber", entity);
    }

    /**
     * Type "3" in both directions, with the service class set as both the edge name and its
     * constraintservice.
     */
    private static void complexEdge(long source, long target, String service) {
        id("hcdm_constraintedge", "name", service, "sourcenode", source, "targetnode", target,
                "constrainttypes2t", "3", "constrainttypet2s", "3", "constraintservice", service);
    }

    /**
     * Ids go into a mutable list, and calling with no ids leaves it empty, which is how every call
     * here marks the queried node.
     */
    private static EntityData data(long nodeId, String entity, Long... ids) {
        EntityData data = new EntityData();
        data.setNodeId(nodeId);
        data.setEntityNumber(entity);
        data.setPkIds(new ArrayList<>(List.of(ids)));
        return data;
    }

    /** The ids of the entity's rows that the constraint lets through. */
    private static List<Object> allowed(String entity, ConstraintResult result) {
        // Applies the result's filter to the store and returns the matching primary keys in the
        // order select returns them.
        return MemoryStore.select(entity, new QFilter[]{result.getConstraintFilter()}).stream()
                .map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    @Test
    void adminOrgAndDepartmentTypeConstrainEachOtherThroughTheOrgDepartmentRows() {
        complexEdge(org, depType, HANDLERS + "DepTypeToAdminOrgHandler");
        long t1 = id("haos_departmenttype", "name", "T1");
        long t2 = id("haos_departmenttype", "name", "T2");
        long o1 = id("haos_adminorghr", "name", "O1");
        long o2 = id("haos_adminorghr", "name", "O2");
        id("haos_adminorgdepartment", "adminorg", o1, "departmenttype", t1, "iscurrentversion", true);
        id("haos_adminorgdepartment", "adminorg", o2, "departmenttype", t2, "iscurrentversion", true);
        ConstraintGraphCalculator calculator = new ConstraintGraphCalculator();

        // o1 has only t1, so only t1 is allowed, and the org node is reported as the node that
        // constrained the result.
        ConstraintResult types = calculator.calcConstraint(List.of(data(org, "haos_adminorghr", o1),
                data(depType, "haos_departmenttype")), depType, true, null);
        assertEquals(List.of(t1), allowed("haos_departmenttype", types));
        assertEquals(List.of(org), types.getRelationNodeIds());

        // The reverse direction gives t2 only o2.
        ConstraintResult orgs = calculator.calcConstraint(List.of(data(depType, "haos_departmenttype", t2),
                data(org, "haos_adminorghr")), org, true, null);
        assertEquals(List.of(o2), allowed("haos_adminorghr", orgs));
    }

    @Test
    void departmentTypeMetBeforeThroughAnOrgStillAllowsAllItsOrgs() {
        complexEdge(org, depType, HANDLERS + "DepTypeToAdminOrgHandler");
        long t1 = id("haos_departmenttype", "name", "T1");
        long o1 = id("haos_adminorghr", "name", "O1");
        long o2 = id("haos_adminorghr", "name", "O2");
        id("haos_adminorgdepartment", "adminorg", o1, "departmenttype", t1, "iscurrentversion", true);
        id("haos_adminorgdepartment", "adminorg", o2, "departmenttype", t1, "iscurrentversion", true);
        ConstraintGraphCalculator calculator = new ConstraintGraphCalculator();
        // This first call on the same calculator reaches the department type through o1 before the
        // org query below.
        calculator.calcConstraint(List.of(data(org, "haos_adminorghr", o1), data(depType, "haos_departmenttype")), depType, true, null);

        ConstraintResult orgs = calculator.calcConstraint(List.of(data(depType, "haos_departmenttype", t1),
                data(org, "haos_adminorghr")), org, true, null);
        // t1 is paired with both orgs, so both are allowed despite the earlier call from o1.
        assertEquals(List.of(o1, o2), allowed("haos_adminorghr", orgs));
    }

    @Test
    void jobLimitsGradesToItsRangeAndGradesLimitJobsCoveringThem() {
        complexEdge(job, grade, HANDLERS + "JobToJobGradeHandler");
        DynamicObject[] gradeObjs = new DynamicObject[4];
        long[] grades = new long[4];
        for (int i = 0; i < grades.length; i++) {
            // Four grades in scheme 81 with sequences 1 to 4.
            grades[i] = id("hbjm_jobgradehr", "jobgradescm", 81L, "jobgradeseq", i + 1);
            gradeObjs[i] = MemoryStore.find("hbjm_jobgradehr", grades[i]);
        }
        // The wide job spans grades[1] to grades[2] (sequences 2 to 3), and the other job spans
        // sequences 1 to 2.
        long wide = id("hbjm_jobhr", "lowjobgrade", gradeObjs[1], "highjobgrade", gradeObjs[2], "iscurrentversion", true);
        id("hbjm_jobhr", "lowjobgrade", gradeObjs[0], "highjobgrade", gradeObjs[1], "iscurrentversion", true);
        ConstraintGraphCalculator calculator = new ConstraintGraphCalculator();

        ConstraintResult gradeResult = calculator.calcConstraint(List.of(data(job, "hbjm_jobhr", wide),
                data(grade, "hbjm_jobgradehr")), grade, true, null);
        assertEquals(List.of(grades[1], grades[2]), allowed("hbjm_jobgradehr", gradeResult));

        ConstraintResult jobResult = calculator.calcConstraint(List.of(data(grade, "hbjm_jobgradehr", grades[2]),
                data(job, "hbjm_jobhr")), job, true, null);
        // Sequence 3 lies only inside the wide job's range, so the other job, which ends at
        // sequence 2, is excluded.
        assertEquals(List.of(wide), allowed("hbjm_jobhr", jobResult));
    }

    @Test
    void gradeMetBeforeThroughAJobStillAllowsEveryJobCoveringIt() {
        complexEdge(job, grade, HANDLERS + "JobToJobGradeHandler");
        DynamicObject low = MemoryStore.find("hbjm_jobgradehr", id("hbjm_jobgradehr", "jobgradescm", 81L, "jobgradeseq", 1));
        DynamicObject high = MemoryStore.find("hbjm_jobgradehr", id("hbjm_jobgradehr", "jobgradescm", 81L, "jobgradeseq", 2));
        // Both jobs have the same range, so both cover the high grade.
        long first = id("hbjm_jobhr", "lowjobgrade", low, "highjobgrade", high, "iscurrentversion", true);
        long second = id("hbjm_jobhr", "lowjobgrade", low, "highjobgrade", high, "iscurrentversion", true);
        ConstraintGraphCalculator calculator = new ConstraintGraphCalculator();
        // This call reaches the grade through the first job before the job query below.
        calculator.calcConstraint(List.of(data(job, "hbjm_jobhr", first), data(grade, "hbjm_jobgradehr")), grade, true, null);

        ConstraintResult jobs = calculator.calcConstraint(List.of(data(grade, "hbjm_jobgradehr", (Long) high.getPkValue()),
                data(job, "hbjm_jobhr")), job, true, null);
        assertEquals(List.of(first, second), allowed("hbjm_jobhr", jobs));
    }

    @Test
    void groupExpressionWithASpacedSubGroupCombinesTheFiltersOfTheNodes() {
        long country = node("country", "bd_country");
        long industry = node("industry", "hbss_industrytype");
        id("hcdm_constraintedge", "name", "country", "sourcenode", country, "targetnode", org, "constrainttypet2s", "1", "refprop", "country");
        complexEdge(org, depType, HANDLERS + "DepTypeToAdminOrgHandler");
        complexEdge(org, industry, HANDLERS + "IndustryCategoryToAdminOrgHandler");
        DynamicObject orgNode = MemoryStore.find("hcdm_constraintnode", org);
        // The placeholders match the names given to node(), not the edge names, which here are the
        // service class names. The sub-group follows a comma and a space.
        orgNode.set("constraintgroupexp", "(and, ${country}, (or, ${deptype}, ${industry}))");
        MemoryStore.save(null, new DynamicObject[]{orgNode});
        DynamicObject here = Data.saved("bd_country", "name", "here");
        DynamicObject there = Data.saved("bd_country", "name", "there");
        // byType and byIndustry are in "here", abroad is in "there", and the fourth org is in
        // "here" but has neither a type nor an industry.
        long byType = id("haos_adminorghr", "country", here);
        long byIndustry = id("haos_adminorghr", "country", here);
        long abroad = id("haos_adminorghr", "country", there);
        id("haos_adminorghr", "country", here);
        long t1 = id("haos_departmenttype", "name", "T1");
        long i1 = id("hbss_industrytype", "name", "I1");
        id("haos_adminorgdepartment", "adminorg", byType, "departmenttype", t1, "iscurrentversion", true);
        id("haos_adminorgdepartment", "adminorg", abroad, "departmenttype", t1, "iscurrentversion", true);
        id("haos_adminorgcompany", "adminorg", byIndustry, "industrytype", i1, "iscurrentversion", true);
        ConstraintGraphCalculator calculator = new ConstraintGraphCalculator();

        ConstraintResult orgs = calculator.calcConstraint(List.of(data(country, "bd_country", (Long) here.getPkValue()),
                data(depType, "haos_departmenttype", t1), data(industry, "hbss_industrytype", i1), data(org, "haos_adminorghr")), org, true, null);
        // abroad fails the country part, and the unnamed org fails the "or" part, which leaves the
        // two orgs that pass both.
        assertEquals(List.of(byType, byIndustry), allowed("haos_adminorghr", orgs));
    }

    @Test
    void standardPositionAllowsItsOrgsWithTheirSubOrgsWhereItSaysSo() {
        long stPosition = node("stposition", "hbpm_stposition");
        complexEdge(stPosition, org, HANDLERS + "StPositionToAdminOrgHandler");
        // The long numbers put "01!02" under "01" and "04!05" under "04".
        long withSubs = id("haos_adminorghr", "structlongnumber", "01");
        long sub = id("haos_adminorghr", "structlongnumber", "01!02", "parentorg", withSubs);
        id("haos_adminorghr", "structlongnumber", "03");
        long alone = id("haos_adminorghr", "structlongnumber", "04");
        id("haos_adminorghr", "structlongnumber", "04!05");
        DynamicObject position = new DynamicObject(MemoryStore.type("hbpm_stposition"));
        DynamicObject row = position.getDynamicObjectCollection("entryentity").addNew();
        row.set("adminorg", withSubs);
        row.set("iscontainssub", true);
        row = position.getDynamicObjectCollection("entryentity").addNew();
        row.set("adminorg", alone);
        row.set("iscontainssub", false);
        long positionId = (Long) MemoryStore.save(null, new DynamicObject[]{position})[0].getPkValue();
        ConstraintGraphCalculator calculator = new ConstraintGraphCalculator();

        ConstraintResult orgs = calculator.calcConstraint(List.of(data(stPosition, "hbpm_stposition", positionId),
                data(org, "haos_adminorghr")), org, true, null);
        // withSubs brings in its sub-org, while "04!05" stays out because alone's row excludes
        // sub-orgs and "03" is never listed.
        assertEquals(List.of(withSubs, sub, alone), allowed("haos_adminorghr", orgs));

        // Querying from the sub-org finds the position through its parent's row, which includes
        // sub-orgs.
        ConstraintResult positions = calculator.calcConstraint(List.of(data(org, "haos_adminorghr", sub),
                data(stPosition, "hbpm_stposition")), stPosition, true, null);
        assertEquals(List.of(positionId), allowed("hbpm_stposition", positions));
    }

    @Test
    void edgeServiceThatIsNoHandlerIsRefused() {
        // java.lang.Object is used as the edge service, a class that is no handler.
        complexEdge(org, depType, "java.lang.Object");
        ConstraintGraphCalculator calculator = new ConstraintGraphCalculator();

        KDBizException e = assertThrows(KDBizException.class, () -> calculator.calcConstraint(
                List.of(data(org, "haos_adminorghr", 1L), data(depType, "haos_departmenttype")), depType, true, null));
        assertTrue(e.getMessage().contains("java.lang.Object"), e.getMessage());
    }
}
