package kd.swc.hcdm.formplugin.decadjrecord;

import static kd.swc.hcdm.formplugin.HostFixture.date;
import static kd.swc.hcdm.formplugin.HostFixture.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
}
