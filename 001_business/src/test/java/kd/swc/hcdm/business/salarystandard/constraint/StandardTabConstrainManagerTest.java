/*
 * Tests StandardTabConstrainManager against an in-memory store that setUp seeds with constraint
 * nodes and a complex edge handled by DepTypeToAdminOrgHandler. It also saves two orgs and two
 * department types, paired one to one by current org-department rows, and three contrast props.
 * The tests compute deletions after a prop is removed, after values are removed from one row and
 * after the country changes, and they validate row values. Results are checked as per-config sets
 * of ids to delete and as per-row value lists.
 */
package kd.swc.hcdm.business.salarystandard.constraint;

import static kd.swc.hcdm.business.Data.id;
import static kd.swc.hcdm.business.Data.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastRowDataEntity;

/**
 * A graph of country, admin org and department type, the last two constraining each other through
 * the org-department rows (o1: t1, o2: t2); the standard's props are department type (config 42),
 * org (41) and one outside the graph (43), so that the department type (the earlier prop) constrains
 * the org.
 */
class StandardTabConstrainManagerTest {

    /**
     * Each id is saved both as a node config's id and as the matching prop's config id.
     */
    private static final long ORG = 41L;
    private static final long DEPTYPE = 42L;
    private static final long OTHER = 43L;

    /**
     * Record ids assigned in setUp and used when building rows and checking expectations.
     */
    private long o1;
    private long o2;
    private long t1;
    private long t2;
    private long countryNode;
    private long orgNode;
    /**
     * The order department type, org, other fixes the position of each value list in a row, so
     * row(0, [t1], [o1, o2], [7]) gives t1 to department type and 7 to the third prop.
     */
    private final List<ContrastPropEntity> props = new ArrayList<>();

    @BeforeEach
    void setUp() {
        Host.reset();
        // The country node has no contrast prop config and only gains an edge in the country test.
        countryNode = save("hcdm_constraintnode", "name", "国家", "nodetype", "1", "entitynumber", "bd_country");
        orgNode = node("组织", "haos_adminorghr", ORG);
        long typeNode = node("部门类型", "haos_departmenttype", DEPTYPE);
        // Type "3" in both directions, with a handler class, makes the org and department type
        // nodes restrict each other.
        save("hcdm_constraintedge", "name", "deptype", "sourcenode", orgNode, "targetnode", typeNode, "constrainttypes2t", "3",
                "constrainttypet2s", "3", "constraintservice",
                "kd.swc.hcdm.business.salarystandard.constraint.graph.handler.DepTypeToAdminOrgHandler");
        t1 = save("haos_departmenttype", "name", "T1");
        t2 = save("haos_departmenttype", "name", "T2");
        o1 = save("haos_adminorghr", "name", "O1");
        o2 = save("haos_adminorghr", "name", "O2");
        // Current rows pair o1 with t1 and o2 with t2, which decides which orgs each type allows.
        save("haos_adminorgdepartment", "adminorg", o1, "departmenttype", t1, "iscurrentversion", true);
        save("haos_adminorgdepartment", "adminorg", o2, "departmenttype", t2, "iscurrentversion", true);
        props.add(prop(DEPTYPE, "haos_departmenttype"));
        props.add(prop(ORG, "haos_adminorghr"));
        props.add(prop(OTHER, "hbjm_jobhr"));
    }

    private static long save(String entity, Object... keyValues) {
        return id(saved(entity, keyValues));
    }

    /**
     * The config record is saved first with a fixed id so that the node can reference it by that
     * id.
     */
    private static long node(String name, String entity, long configId) {
        DynamicObject conf = new DynamicObject(MemoryStore.type("hcdm_contrastpropconf"));
        conf.set("id", configId);
        MemoryStore.save(null, new DynamicObject[]{conf});
        return save("hcdm_constraintnode", "name", name, "nodetype", "1", "entitynumber", entity, "contrastpropcfg", conf);
    }

    private static ContrastPropEntity prop(long configId, String entity) {
        ContrastPropConfigEntity config = new ContrastPropConfigEntity();
        config.setId(configId);
        config.setObjectTypeIId(entity);
        ContrastPropEntity prop = new ContrastPropEntity();
        prop.setPropConfigId(configId);
        prop.setPropConfigEntity(config);
        return prop;
    }

    @SafeVarargs
    private static ContrastRowDataEntity row(int index, List<Long>... values) {
        // The index goes into the first and last constructor arguments, and the other two stay
        // null. The value lists are copied into an ArrayList, which unlike Arrays.asList can
        // change size.
        return new ContrastRowDataEntity(index, new ArrayList<>(Arrays.asList(values)), null, null, index);
    }

    @Test
    void removingAPropPrunesTheOrgsTheRemainingDepartmentTypeNoLongerAllows() {
        ContrastRowDataEntity row = row(0, List.of(t1), List.of(o1, o2), List.of(7L));
        ContrastRowDataEntity withoutThatProp = row(1, List.of(t1), List.of(o1, o2), List.of());

        // The third prop is removed. Row 0 keeps t1, which allows only o1, so o2 has to go.
        DeleteResult result = new StandardTabConstrainManager().calcDeleteByRemovedContrastProp(1L, List.of(), props,
                List.of(row, withoutThatProp), List.of(OTHER));

        assertEquals(Map.of(ORG, Set.of(o2)), result.getContrastPropDelPkIds());
        assertEquals(List.of(List.of(), List.of(o2), List.of()), result.getContrastData().get(0).getStdContrastArrValue());
        // Row 1 has the same type and orgs but no value for the removed prop, and its returned
        // copy shows nothing to delete.
        assertEquals(List.of(List.of(), List.of(), List.of()), result.getContrastData().get(1).getStdContrastArrValue());
        // The passed row still holds both orgs, so the changes are made in the returned copies.
        assertEquals(List.of(o1, o2), row.getStdContrastArrValue().get(1));
    }

    @Test
    void removedDepartmentTypeTakesItsOrgsAlongInThatRowOnly() {
        List<ContrastRowDataEntity> rows = List.of(row(0, List.of(t1), List.of(o1)), row(3, List.of(t1, t2), List.of(o1, o2)));
        StandardTabConstrainManager manager = new StandardTabConstrainManager();

        // The last argument 3 matches the second row by its index value. Removing t2 leaves t1 in
        // that row, and t1 allows only o1, so o2 is deleted too and only that row is returned.
        DeleteResult result = manager.calcDeleteByRemovedContrastData(1L, List.of(), props.subList(0, 2), rows, List.of(t2), DEPTYPE, 3);

        assertEquals(Map.of(DEPTYPE, Set.of(t2), ORG, Set.of(o2)), result.getContrastPropDelPkIds());
        assertEquals(1, result.getContrastData().size());
        // The index 1 is a valid list position, yet no row carries the index value 1 (the rows use
        // 0 and 3), so the call throws.
        KDBizException e = assertThrows(KDBizException.class, () -> manager.calcDeleteByRemovedContrastData(1L, List.of(),
                props.subList(0, 2), rows, List.of(t2), DEPTYPE, 1));
        assertEquals("rowIndex 1 not found in rowset", e.getMessage());
    }

    @Test
    void validationReportsEachRowsOrgsTheDepartmentTypeRules() {
        // Row 0 pairs t1 with o1, which agrees. Row 1 pairs t2 with o1 and o2, but t2 allows only
        // o2.
        List<List<ConstraintValidateResult>> results = new StandardTabConstrainManager().validateForContrastData(1L, List.of(),
                props, List.of(row(0, List.of(t1), List.of(o1), List.of()), row(1, List.of(t2), List.of(o1, o2), List.of())));

        assertEquals(List.of(), results.get(0));
        ConstraintValidateResult notMatched = results.get(1).get(0);
        assertEquals(1, results.get(1).size());
        assertEquals(ORG, notMatched.getPropConfigId());
        assertEquals("haos_adminorghr", notMatched.getValidateEntity());
        assertEquals(List.of(o1), notMatched.getNotMatchPkIds());
        // The reason given is the name saved for the department type node in setUp.
        assertEquals(List.of("部门类型"), notMatched.getRelationNodeName());
    }

    @Test
    void newCountryDropsTheOrgsOfOtherCountriesWithTheCountryAsTheReason() {
        // A simple edge from country to org that goes through the org's country property.
        save("hcdm_constraintedge", "name", "country", "sourcenode", countryNode, "targetnode", orgNode, "constrainttypet2s", "1",
                "refprop", "country");
        // o1 is given country 86 and o2 country 1.
        for (long[] orgCountry : new long[][]{{o1, 86L}, {o2, 1L}}) {
            DynamicObject org = MemoryStore.find("haos_adminorghr", orgCountry[0]);
            DynamicObject country = new DynamicObject(MemoryStore.type("bd_country"));
            country.set("id", orgCountry[1]);
            org.set("country", MemoryStore.save(null, new DynamicObject[]{country})[0]);
            MemoryStore.save(null, new DynamicObject[]{org});
        }
        List<ContrastPropEntity> orgOnly = List.of(props.get(1));
        List<ContrastRowDataEntity> rows = List.of(row(0, List.of(o1, o2)));
        StandardTabConstrainManager manager = new StandardTabConstrainManager();

        // Moving the standard to country 86 deletes o2, the org in the other country.
        assertEquals(Map.of(ORG, Set.of(o2)), manager.calcDeleteByUpdateCountry(86L, List.of(), orgOnly, rows).getContrastPropDelPkIds());
        // The first argument here is 1L, which is o2's country, so o1 is the org reported.
        ConstraintValidateResult notMatched = manager.validateForContrastData(1L, List.of(), orgOnly, rows).get(0).get(0);
        assertEquals(List.of(o1), notMatched.getNotMatchPkIds());
        assertEquals(List.of("国家/地区"), notMatched.getRelationNodeName());
    }
}
