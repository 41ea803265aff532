/*
 * Tests the save of business data records (hcdm_bizdata) against the value lists of their business
 * items. setUp stores one person and one admin org, and every record built by bizData points to
 * both and carries the same data date. Text items keep a listed value as a reference to the
 * matching value-list row. Numeric interval items keep the value itself, range-checked and
 * rounded. Refused rows stay out of the store and add messages to the result. One test also runs
 * the save as an import, through an option flag.
 */
package kd.swc.hcdm.opplugin.adjapprbill.analysis;

import static kd.swc.hcdm.opplugin.Fixture.messages;
import static kd.swc.hcdm.opplugin.Fixture.obj;
import static kd.swc.hcdm.opplugin.Fixture.save;
import static kd.swc.hcdm.opplugin.Fixture.saved;
import static kd.swc.hcdm.opplugin.adjapprbill.analysis.AnalysisFixture.run;
import static kd.swc.hcdm.opplugin.adjapprbill.analysis.AnalysisFixture.withValues;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BizDataSaveOpTest {
    /**
     * Shared by every bizData row; setUp rebuilds both after the store reset, so each test gets
     * fresh primary keys.
     */
    private DynamicObject person;
    private DynamicObject org;

    @BeforeEach
    void setUp() {
        Host.reset();
        person = saved("hrpi_person", "number", "P001", "name", "Li");
        org = saved("haos_adminorghr", "name", "Sales");
    }

    private static Date date(int year, int month, int day) {
        // Uses the start of the day in the system zone, so start and end dates of employment
        // versions compare as whole days against the data date.
        return Date.from(LocalDate.of(year, month, day).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** An item of the data type (1 text, 2 number) whose value list holds the given values. */
    private static DynamicObject item(String name, int dataType, boolean interval, String... values) {
        // Items are saved before use, so a data row can reference a stored item; scale "1" matches
        // the one-decimal rounding asserted in the second test.
        return save(withValues(obj("hcdm_bizitem", "name", name, "datatype", dataType, "isinterval", interval,
                "scale", "1"), values));
    }

    private DynamicObject bizData(DynamicObject item, String value) {
        return obj("hcdm_bizdata", "bizitem", item, "value", value, "person", person, "adminorg", org,
                "bizdatatime", date(2024, 6, 1));
    }

    @Test
    void savesListedValueWithTheEmployeeOfItsDateAndRefusesValueOutOfRange() {
        DynamicObject oldEmployee = saved("hrpi_employee", "empnumber", "E-OLD");
        DynamicObject employee = saved("hrpi_employee", "empnumber", "E-NEW");
        // Both employment versions are flagged current, but the old one ends before the data date,
        // so the save must choose by date range and link E-NEW.
        saved("hrpi_depemp", "person", person, "adminorg", org, "employee", oldEmployee, "iscurrentversion", true,
                "startdate", date(2020, 1, 1), "enddate", date(2023, 12, 31));
        saved("hrpi_depemp", "person", person, "adminorg", org, "employee", employee, "iscurrentversion", true,
                "startdate", date(2024, 1, 1));
        DynamicObject grade = item("Grade", 1, false, "A", "B");
        DynamicObject score = item("Score", 2, true, "1-10");
        DynamicObject listed = bizData(grade, "B");
        // "20" lies outside the single interval 1-10 of the Score item.
        DynamicObject outOfRange = bizData(score, "20");

        OperationResult result = run("save", "hcdm_bizdata", null, listed, outOfRange);

        // One refused row makes the whole result unsuccessful even though the other row is stored.
        assertFalse(result.isSuccess());
        assertEquals(Collections.singletonList(listed.getPkValue()), result.getSuccessPkIds());
        DynamicObject stored = MemoryStore.find("hcdm_bizdata", listed.getPkValue());
        assertEquals(employee.getPkValue(), stored.getDynamicObject("employee").getPkValue());
        // The listed text value is stored as a reference to its value-list row, and the plain
        // value field is left as an empty string.
        assertEquals("B", stored.getDynamicObject("bizitement").getString("value"));
        assertEquals("", stored.getString("value"));
        assertEquals(1, MemoryStore.select("hcdm_bizdata", null).size());
        // Outside import, the message is prefixed with the person's name and, in full-width
        // brackets, their number.
        assertEquals(List.of("Li（P001）：业务数据不在【Score】的值列表区间范围内。"), messages(result));
    }

    @Test
    void roundsIntervalValuesAndRefusesEmptyValuesAndMalformedImportedNumbers() {
        DynamicObject grade = item("Grade", 1, false, "A");
        DynamicObject score = item("Score", 2, true, "1-10");
        // 5.66 lies inside 1-10 and is rounded to the item's scale of 1, giving "5.7".
        DynamicObject rounded = bizData(score, "5.66");
        DynamicObject malformed = bizData(score, "abc");
        DynamicObject empty = bizData(grade, "");
        OperateOption option = OperateOption.create();
        // Marks the save as an import; the three messages asserted below carry no person prefix,
        // unlike the message in the first test.
        option.setVariableValue("importtag_of_datasource", "true");

        OperationResult result = run("save", "hcdm_bizdata", option, rounded, malformed, empty);

        assertEquals(Collections.singletonList(rounded.getPkValue()), result.getSuccessPkIds());
        assertEquals("5.7", MemoryStore.find("hcdm_bizdata", rounded.getPkValue()).getString("value"));
        // Three messages come from two refused rows, the malformed number and the empty text
        // value, in the order asserted.
        assertEquals(List.of("类型错误，请确保数据是数字类型", "值格式错误", "值不能为空"), messages(result));
        // The save writes isValueNull back into the caller's option after meeting an empty value,
        // so callers can read it after the call.
        assertEquals("true", option.getVariableValue("isValueNull"));
    }
}
