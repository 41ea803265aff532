package kd.swc.hcdm.opplugin.salaryadjfile;

import static kd.swc.hcdm.opplugin.Fixture.obj;
import static kd.swc.hcdm.opplugin.Fixture.save;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;

/** Input for the adjustment file jobs: files with their person, job relation, scheme and records. */
public final class AdjFileFixture {
    public static final String FILE = "hcdm_adjfileinfo";
    public static final String RECORD = "hcdm_salaryadjrecord";

    private AdjFileFixture() {
    }

    /**
     * Parses to midnight in the JVM's default time zone; bad text becomes an
     * IllegalArgumentException carrying the text.
     */
    public static Date date(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
    }

    /**
     * A new file (not stored) for a new person (licence index 9001) with a job relation and an
     * assignment, on a scheme that starts 2024-01-01 and holds the file's pay structure and the
     * standard item "基本工资".
     */
    public static DynamicObject file(String status, String bsed) {
        DynamicObject person = obj("hrpi_person");
        person.set("name", "张三");
        person.set("number", "P001");
        person.set("personindexid", 9001L);
        person.set("iscurrentversion", Boolean.TRUE);
        save(person);
        DynamicObject relation = save(obj("hrpi_empposorgrel"));
        DynamicObject structure = obj("hsbs_salarystructure");
        structure.set("name", "S1");
        save(structure);
        DynamicObject item = obj("hsbs_standarditem");
        item.set("name", "基本工资");
        save(item);
        DynamicObject scheme = obj("hcdm_stdscm");
        scheme.set("name", "体系一");
        scheme.set("firstbsed", date("2024-01-01"));
        scheme.set("iscurrentversion", Boolean.TRUE);
        // The scheme's structures are a multi-basedata field: each row needs the referenced object
        // and its id, and rows use the collection's own entry type.
        MulBasedataDynamicObjectCollection structures = new MulBasedataDynamicObjectCollection(
                MemoryStore.type("hcdm_stdscm").entryType("salaystructure"), scheme);
        DynamicObject structureRow = new DynamicObject(structures.getDynamicObjectType());
        structureRow.set("fbasedataid", structure);
        structureRow.set("fbasedataid_id", structure.getPkValue());
        structures.add(structureRow);
        scheme.set("salaystructure", structures);
        // The scheme entry pairs the structure with the standard item; record() takes the item
        // from this first row.
        DynamicObject schemeRow = new DynamicObject(MemoryStore.type("hcdm_stdscm").entryType("entryentity"));
        schemeRow.set("salstructurent", structure);
        schemeRow.set("standarditem", item);
        scheme.getDynamicObjectCollection("entryentity").add(schemeRow);
        save(scheme);
        DynamicObject employee = obj("hrpi_employee");
        employee.set("empnumber", "E001");
        // Returned unsaved; callers store it themselves or run an operation on it.
        DynamicObject file = obj(FILE);
        file.set("number", "");
        file.set("person", person);
        file.set("employee", save(employee));
        file.set("empposorgrel", relation);
        file.set("depemp", save(obj("hrpi_depemp")));
        file.set("salaystructure", structure);
        file.set("stdscm", scheme);
        file.set("bsed", date(bsed));
        // A far end date, so the file stays valid past any date the tests use.
        file.set("bsled", date("2999-12-31"));
        file.set("status", status);
        file.set("enable", "1");
        return file;
    }

    /** A file stored through the history model (a version and its current row); gives the current row. */
    public static DynamicObject currentFile(String status, String number) {
        DynamicObject file = file(status, "2024-03-01");
        file.set("number", number);
        // The load relies on saveTimeVersion having set boid on the passed file; the current row
        // is stored under that id.
        BaseDataHisHelper.saveTimeVersion(new DynamicObject[]{file}, false, null);
        return MemoryStore.load(FILE, new Object[]{file.getLong("boid")}).get(0);
    }

    /** An effective record of the file's standard item from bsed, stored through the history model; gives its current row. */
    public static DynamicObject record(DynamicObject currentFile, String bsed, String amount) {
        DynamicObject record = obj(RECORD);
        record.set("salaryadjfile", currentFile);
        // Taken from the scheme's first entry, the one file() adds, so the record is on the file's
        // standard item.
        record.set("standarditem", currentFile.getDynamicObject("stdscm").getDynamicObjectCollection("entryentity").get(0)
                .getDynamicObject("standarditem"));
        record.set("bsed", date(bsed));
        record.set("bsled", date("2999-12-31"));
        record.set("amount", new java.math.BigDecimal(amount));
        record.set("status", "C");
        record.set("enable", "1");
        BaseDataHisHelper.saveTimeVersion(new DynamicObject[]{record}, false, null);
        return MemoryStore.load(RECORD, new Object[]{record.getLong("boid")}).get(0);
    }

    /** Runs an operation on the objects, with the option variables given as name, value pairs. */
    public static OperationResult run(String entity, String key, DynamicObject[] objects, String... variables) {
        OperateOption option = OperateOption.create();
        // A trailing name without a value is ignored.
        for (int i = 0; i + 1 < variables.length; i += 2) {
            option.setVariableValue(variables[i], variables[i + 1]);
        }
        return OperationServiceHelper.executeOperate(key, entity, objects, option);
    }

    public static OperationResult run(String key, DynamicObject file, String... variables) {
        return run(FILE, key, new DynamicObject[]{file}, variables);
    }

    /** The error messages of the result's validation, one a line. */
    public static String errors(OperationResult result) {
        // Only the validation errors, joined by newlines.
        return result.getValidateResult().getAllErrorInfo().stream().map(OperateErrorInfo::getMessage)
                .collect(Collectors.joining("\n"));
    }

    /** Copies of the stored objects of the entity that match the filters. */
    public static List<DynamicObject> rows(String entity, QFilter... filters) {
        // Ordered by id, so indexes stay stable between calls.
        return MemoryStore.load(entity, filters, "id", -1);
    }

    public static QFilter eq(String property, Object value) {
        return new QFilter(property, "=", value);
    }
}
