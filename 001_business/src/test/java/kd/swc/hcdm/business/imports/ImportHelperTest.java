/*
 * Exercises ImportHelper's lookup of base data for sheet columns. Each column maps to a form
 * field, each row's cell values are matched against that field's display property on its base
 * entity, and results are grouped by column and then by display value. loadBaseData can apply a
 * permission filter per column and returns lists of matches; loadBaseDataWithPermission returns
 * one object per value.
 */
package kd.swc.hcdm.business.imports;

import static kd.swc.hcdm.business.Data.id;
import static kd.swc.hcdm.business.Data.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.imports.perm.IPermissionHandler;

/** Base data of imported sheet rows, found by the display values of the import form's fields. */
class ImportHelperTest {
    private final FormDataModel model = new FormDataModel();
    /**
     * Column 2 uses the job-level head key instead of a form field; it is matched by name in
     * hbjm_joblevelscmhr, as the saved S1 record shows.
     */
    private final Map<Integer, String> columns = Map.of(0, "adminorg", 1, "positions", 2, ImportHelper.JOB_LEVEL_SCM_HEAD);
    /**
     * Multi-value cells are split on ";"; the second row has no column 2, and its 80-character
     * position value matches no saved record, so it yields no key.
     */
    private final List<Map<Integer, String>> rows = List.of(Map.of(0, "Dev", 1, "P1;P2", 2, "S1"),
            Map.of(0, "Ops", 1, "P3;" + "x".repeat(80)));

    @BeforeEach
    void setUp() {
        Host.reset();
        MainEntityType form = new MainEntityType("hcdm_importform");
        BasedataProp adminorg = new BasedataProp();
        adminorg.setName("adminorg");
        adminorg.setBaseEntityId("haos_adminorghr");
        adminorg.setDisplayProp("name");
        MulBasedataProp positions = new MulBasedataProp();
        positions.setName("positions");
        positions.setBaseEntityId("hbpm_positionhr");
        positions.setDisplayProp("number");
        form.addProperty(adminorg);
        form.addProperty(positions);
        model.setDataEntityType(form);
    }

    private static Set<String> names(Map<String, List<DynamicObject>> found) {
        return found.keySet();
    }

    @Test
    void eachColumnGivesTheCurrentRecordsOfItsDisplayValues() {
        // Of the two Dev records, only the current version may be returned.
        DynamicObject dev = saved("haos_adminorghr", "name", "Dev", "iscurrentversion", true);
        saved("haos_adminorghr", "name", "Dev", "iscurrentversion", false);
        DynamicObject ops = saved("haos_adminorghr", "name", "Ops", "iscurrentversion", true, "secret", "1");
        DynamicObject p1 = saved("hbpm_positionhr", "number", "P1");
        saved("hbpm_positionhr", "number", "P1");
        saved("hbpm_positionhr", "number", "P3");
        saved("hbjm_joblevelscmhr", "name", "S1");
        // Permission filter applied to the adminorg column only, in the first lookup.
        IPermissionHandler noSecrets = () -> new QFilter[] {new QFilter("secret", "!=", "1")};

        Map<String, Map<String, List<DynamicObject>>> found = ImportHelper.loadBaseData(columns, rows, model,
                Map.of("adminorg", noSecrets), null);

        assertEquals(List.of(id(dev)), found.get("adminorg").get("Dev").stream().map(o -> o.getLong("id")).collect(Collectors.toList()));
        assertEquals(Set.of("P1", "P3"), names(found.get("positions")));
        assertEquals(Set.of("S1"), names(found.get(ImportHelper.JOB_LEVEL_SCM_HEAD)));
        // With no permission handlers Ops is found again, and of the two P1 records the first
        // saved one is returned.
        Map<String, Map<String, DynamicObject>> permitted = ImportHelper.loadBaseDataWithPermission(columns, rows, model, Map.of());
        assertEquals(id(ops), permitted.get("adminorg").get("Ops").getLong("id"));
        assertEquals(Set.of("P1", "P3"), permitted.get("positions").keySet());
        assertEquals(id(p1), permitted.get("positions").get("P1").getLong("id"));
        // A row lacking the column's cell gives an empty map for that column.
        assertEquals(Map.of(), ImportHelper.loadBaseData(Map.of(0, "adminorg"), List.of(Map.of(1, "P1")), model, Map.of(), null)
                .get("adminorg"));
    }
}
