package kd.swc.hcdm.formplugin.decadjrecord;

import static kd.swc.hcdm.formplugin.HostFixture.date;
import static kd.swc.hcdm.formplugin.HostFixture.obj;
import static kd.swc.hcdm.formplugin.HostFixture.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.host.MemoryStore;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.common.plugin.AfterInitContextArgs;
import kd.hr.impt.common.plugin.AfterQueryRefBdEventArgs;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.swc.hcdm.formplugin.HostFixture;

/** The record import, driven as the HR import framework drives its plug-in and validators. */
class DecAdjRecordHRImportTest {
    private final DecAdjRecordHRImportPlugin plugin = new DecAdjRecordHRImportPlugin();
    private final ConcurrentHashMap<String, Object> customParams = new ConcurrentHashMap<>();
    private DynamicObject item;
    private DynamicObject reason;
    private DynamicObject version;

    @BeforeEach
    void saveFile() {
        HostFixture.reset();
        DynamicObject person = save("hrpi_person", "name", "Zhang");
        DynamicObject employee = save("hrpi_employee", "empnumber", "E001", "person", person, "iscurrentversion", true);
        DynamicObject rel = save("hrpi_empposorgrel", "adminorg", save("haos_adminorghr", "name", "Dept"));
        DynamicObject file = save("hcdm_adjfileinfo", "number", "F001", "employee", employee, "person", person,
            "iscurrentversion", true, "status", "C", "datastatus", "1", "enable", "1", "empposorgrel", rel,
            "bsed", date("2020-01-01"), "bsled", date("2999-12-31"));
        file.set("boid", file.getPkValue());
        MemoryStore.save(null, new DynamicObject[] {file});
        version = save("hcdm_adjfileinfo", "number", "F001", "employee", employee, "person", person, "boid",
            file.getPkValue(), "iscurrentversion", false, "status", "C", "datastatus", "1", "enable", "1",
            "empposorgrel", rel, "bsed", date("2020-01-01"), "bsled", date("2999-12-31"));
        item = save("hsbs_standarditem", "name", "Base");
        reason = save("hsbs_salaryadjustrsn", "name", "Fix", "attributiontype", "1");
    }

    /** One bill of the sheet: the file part names the employee, one record row at the Excel row. */
    private ImportBillData bill(String empNumber, int excelRow, long recordId) {
        JSONObject data = new JSONObject();
        JSONObject employee = new JSONObject();
        employee.put("empnumber", empNumber);
        JSONObject file = new JSONObject();
        file.put("employee", employee);
        data.put("hcdm_adjfileinfo", file);
        JSONObject record = new JSONObject();
        record.put("id", recordId);
        record.put("$excelIndex", excelRow);
        record.put("standarditem", new JSONObject(Map.of("id", item.getPkValue(), "name", "Base")));
        record.put("salaryadjrsn", new JSONObject(Map.of("id", reason.getPkValue())));
        record.put("bsed", date("2024-01-01"));
        JSONArray records = new JSONArray();
        records.add(record);
        data.put("hcdm_salaryadjrecord", records);
        return new ImportBillData("sheet1", excelRow, excelRow, data);
    }

    @Test
    void validatorTagsTheBatchAndLogsTheRowsItCannotImport() {
        AfterInitContextArgs initArgs = new AfterInitContextArgs();
        plugin.afterInitContext(initArgs);
        assertEquals(5000, initArgs.getCallopStandExpense());
        BeforeInitValidatorEventArgs validatorArgs = new BeforeInitValidatorEventArgs(customParams);
        plugin.beforeInitValidator(validatorArgs);
        assertEquals(ValidatorOrderEnum.IGNORE,
            validatorArgs.getValidators().get(ValidatorEnum.DATA_RULE_PERM_VALIDATOR).setValidatorRole());

        List<ImportBillData> bills = List.of(bill("E001", 3, 101L), bill("E404", 4, 102L));
        ImportLog log = new ImportLog();
        validatorArgs.getValidators().get(ValidatorEnum.CUSTOM_VALIDATOR).validate(bills, log);

        Map<Integer, List<String>> errors = log.getRowErrors().get("sheet1");
        assertEquals(List.of("未找到可用档案，请填写档案编号。"), errors.get(4));
        // the file version of E001 is found; no salary scheme is set for it
        assertEquals(List.of("工号E001：生效日期下没有可用的薪酬体系，请确认。"), errors.get(3));
        String batchNo = bills.get(0).getData().getJSONObject("hcdm_adjfileinfo").getString("basedatajson");
        assertTrue(batchNo.startsWith("batchNo_"), batchNo);
        @SuppressWarnings("unchecked")
        Map<String, Object> baseData = (Map<String, Object>) customParams.get(batchNo);
        @SuppressWarnings("unchecked")
        Map<Integer, Object> files = (Map<Integer, Object>) baseData.get("salaryadjfile.number");
        assertEquals(version.getPkValue(), ((DynamicObject) files.get(3)).getPkValue());
        assertNull(files.get(4));
        assertEquals(Map.of(reason.getPkValue(), "1"), baseData.get("salaryadjrsn.attributiontype"));
    }

    @Test
    void referencedBaseDataIsDeduplicatedByName() {
        DynamicObject[] grades = {save("hcdm_salarygradeentrytodb", "name", "G1"),
            save("hcdm_salarygradeentrytodb", "name", "G1"), save("hcdm_salarygradeentrytodb", "name", "G2")};
        AfterQueryRefBdEventArgs args = new AfterQueryRefBdEventArgs("hcdm_salarygradeentrytodb", grades);
        plugin.afterQueryRefBd(args);
        assertEquals(List.of("G1", "G2"), Arrays.stream(args.getDatas()).map(o -> o.getString("name")).sorted()
            .collect(Collectors.toList()));

        DynamicObject[] employees = {save("hrpi_employee", "empnumber", "E9"), save("hrpi_employee", "empnumber", "E9")};
        AfterQueryRefBdEventArgs employeeArgs = new AfterQueryRefBdEventArgs("hrpi_employee", employees);
        plugin.afterQueryRefBd(employeeArgs);
        assertEquals(1, employeeArgs.getDatas().length);

        DynamicObject[] others = {save("bd_currency", "name", "C"), save("bd_currency", "name", "C")};
        AfterQueryRefBdEventArgs otherArgs = new AfterQueryRefBdEventArgs("bd_currency", others);
        plugin.afterQueryRefBd(otherArgs);
        assertEquals(2, otherArgs.getDatas().length);
    }

    @Test
    void beforeTheSaveEveryEntityGoesToTheImportSaveAndAnUnvalidatedBatchStops() {
        ImportBillData bill = bill("E001", 3, 101L);
        bill.getData().getJSONObject("hcdm_adjfileinfo").put("basedatajson", "batchNo_1");
        DynamicObject record = new DynamicObject(MemoryStore.type("hcdm_salaryadjrecord"));
        record.set("id", 101L);
        DynamicObjectCollection records = new DynamicObjectCollection(record.getDynamicObjectType(), null);
        records.add(record);
        HashMap<String, Object> packed = new HashMap<>();
        packed.put("hcdm_salaryadjrecord", records);
        BeforeCallOperationEventArgs args = new BeforeCallOperationEventArgs(customParams, new ArrayList<>(List.of(bill)),
            new Object[] {packed});

        KDBizException stop = assertThrows(KDBizException.class, () -> plugin.beforeCallOperation(args));
        assertEquals("填充基础资料数据获取concurrentHashMap为空！", stop.getMessage());
        assertEquals(Map.of("hcdm_adjfileinfo", "hr_decadjrecordimportsave", "hcdm_decadjrelperson",
            "hr_decadjrecordimportsave", "hcdm_salaryadjrecord", "hr_decadjrecordimportsave"), args.getSubmitOPs());
    }

    @Test
    void aRowThatPassesIsFilledFromItsFileVersionAndStandardAndSlicesTheFileRecordsBeforeTheSave() {
        // a standard (business object 900) with one grade whose contrast row fits everyone, set in scheme 800 of the file
        DynamicObject frequency = save("hsbs_calfrequency", "name", "Month");
        DynamicObject std = obj("hcdm_salarystandard", "boid", 900L, "iscurrentversion", false, "enable", "1",
            "datastatus", "1", "bsed", date("2020-01-01"), "isusesalaryrank", true, "frequency", frequency);
        addRow(std, "salarystditem", "salaryitem", item);
        DynamicObject g1 = addRow(std, "salarygrade", "gradeidentity", 11L, "gradename", "G1", "gradeindex", 1);
        DynamicObject r1 = addRow(std, "salaryrank", "rankidentity", 21L, "rankindex", 1, "rankisuserset", true);
        addRow(std, "contrastsumdata", "graderankrange", "{\"gradeNum\":1,\"rankNum\":1,\"rangeCode\":\"0-0\"}");
        DynamicObject scm = obj("hcdm_stdscm", "boid", 800L, "iscurrentversion", false, "enable", "1", "datastatus", "1",
            "bsed", date("2020-01-01"));
        addRow(scm, "entryentity", "standarditem", item, "salarystandard", 900L, "ismatchgraderank", "1");
        version.set("stdscm", 800L);
        MemoryStore.save(null, new DynamicObject[] {std, scm, version});
        DynamicObject grade = save("hcdm_salarygradeentrytodb", "id", g1.getPkValue(), "name", "G1");
        DynamicObject cny = save("bd_currency", "id", 1L, "number", "CNY", "issystem", "1", "enable", "1", "amtprecision", 2);
        long fileBoid = version.getLong("boid");
        DynamicObject old = save("hcdm_salaryadjrecord", "salaryadjfile", fileBoid, "standarditem", item, "bsed",
            date("2023-01-01"), "bsled", date("2999-12-31"), "iscurrentversion", true, "datastatus", "1", "enable", "1",
            "status", "C");

        ImportBillData bill = bill("E001", 3, 101L);
        bill.getData().getJSONArray("hcdm_salaryadjrecord").getJSONObject(0).put("grade", new JSONObject(Map.of("name", "G1")));
        BeforeInitValidatorEventArgs validatorArgs = new BeforeInitValidatorEventArgs(customParams);
        plugin.beforeInitValidator(validatorArgs);
        ImportLog log = new ImportLog();
        validatorArgs.getValidators().get(ValidatorEnum.CUSTOM_VALIDATOR).validate(List.of(bill), log);
        assertEquals(Map.of(), log.getRowErrors());

        DynamicObject record = obj("hcdm_salaryadjrecord", "id", 101L, "standarditem", item, "salaryadjrsn", reason,
            "bsed", date("2024-01-01"), "amount", new BigDecimal("12.345"));
        DynamicObjectCollection records = new DynamicObjectCollection(record.getDynamicObjectType(), null);
        records.add(record);
        HashMap<String, Object> packed = new HashMap<>();
        packed.put("hcdm_salaryadjrecord", records);
        plugin.beforeCallOperation(new BeforeCallOperationEventArgs(customParams, new ArrayList<>(List.of(bill)),
            new Object[] {packed}));

        DynamicObject person = ((DynamicObjectCollection) packed.get("hcdm_decadjrelperson")).get(0);
        assertEquals(List.of(fileBoid, version.getPkValue(), std.getPkValue(), frequency.getPkValue(), grade.getPkValue(),
            "{" + g1.getPkValue() + ":[" + r1.getPkValue() + "]}", new BigDecimal("12.35"), cny.getPkValue(),
            person.getPkValue(), "C", "1"), List.of(record.getLong("salaryadjfile.id"), record.getLong("salaryadjfilevid.id"),
            record.getLong("salarystd.id"), record.getLong("frequency.id"), record.getLong("grade.id"),
            record.getString("salargrel"), record.getBigDecimal("amount"), record.getLong("currency.id"),
            record.getLong("relpersonid"), record.getString("status"), record.getString("datastatus")));
        assertEquals(List.of("Zhang", "E001", "Dept", scm.getPkValue()), List.of(person.getString("personname"),
            person.getString("empnumber"), person.getString("adminorg.name"), person.getLong("stdscm")));
        // the file's earlier record now ends the day before the imported one begins
        assertEquals(date("2023-12-31"), MemoryStore.find("hcdm_salaryadjrecord", old.getPkValue()).getDate("bsled"));
    }

    private static DynamicObject addRow(DynamicObject parent, String entry, Object... kv) {
        DynamicObject row = parent.getDynamicObjectCollection(entry).addNew();
        for (int i = 0; i < kv.length; i += 2) {
            row.set((String) kv[i], kv[i + 1]);
        }
        return row;
    }
}
