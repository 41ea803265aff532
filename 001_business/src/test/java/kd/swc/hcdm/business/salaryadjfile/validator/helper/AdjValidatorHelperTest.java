/*
 * Tests the validator trees that AdjValidatorHelper builds for AdjFileInfo: one for saving a new
 * file, and one for the common date checks of a file part. The run helper builds a tree over a
 * ValidateContext, lets ValidatorAdapter validate it, and reduces each recorded result to "ok" or
 * its joined errors. Each expected list therefore shows, in order, which validators ran and what
 * each one reported.
 */
package kd.swc.hcdm.business.salaryadjfile.validator.helper;

import static kd.swc.hcdm.business.Data.id;
import static kd.swc.hcdm.business.Data.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.swc.hcdm.business.validator.ValidatorAdapter;
import kd.swc.hcdm.business.validator.bean.ValidateContext;
import kd.swc.hcdm.business.validator.bean.ValidatorTree;
import kd.swc.hcdm.common.entity.adjfile.AdjFileInfo;
import kd.swc.hcdm.common.enums.SalaryAdjFilePartEnum;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

class AdjValidatorHelperTest {
    private DynamicObject depemp;

    @BeforeEach
    void setUp() {
        Host.reset();
        depemp = saved("hrpi_depemp", "name", "D");
    }

    private static Date day(String date) throws Exception {
        return SWCDateTimeUtils.parseDate(date);
    }

    private static AdjFileInfo info(long id, long depempId, Date bsed, Date bsled) {
        AdjFileInfo info = new AdjFileInfo();
        info.setId(id);
        info.setDepempId(depempId);
        info.setBsed(bsed);
        info.setBsled(bsled);
        return info;
    }

    /** Runs the tree as its caller does; each validator that ran gives its messages, or "ok". */
    private static List<String> run(AdjFileInfo data, boolean save) {
        ValidateContext<AdjFileInfo> context = new ValidateContext<>(data);
        ValidatorTree tree = save ? AdjValidatorHelper.getSaveNewAdjFileValidatorTree(context)
                : AdjValidatorHelper.getAdjFileCommonDateValidatorTree(context);
        ValidatorAdapter.build(context, tree).validate();
        return context.getResults().stream().map(r -> r.isSuccess() ? "ok" : String.join("|", r.getErrorList()))
                .collect(Collectors.toList());
    }

    @Test
    void aNewFileMustNotOverlapAnotherFileOfThePerson() throws Exception {
        // A non-current audited file F1 for the same depemp covers all of 2024; its person and
        // employee supply the name and number shown in the overlap message.
        saved("hcdm_adjfileinfo", "depemp", depemp, "person", saved("hrpi_person", "name", "Zhang"), "employee",
                saved("hrpi_employee", "empnumber", "E1"), "number", "F1", "status", "C", "iscurrentversion", false, "boid", 42L,
                "bsed", day("2024-01-01"), "bsled", day("2024-12-31"));

        // A new file that starts in mid-2024 with no end overlaps F1, so the second validator
        // fails; a start in 2025 passes both validators.
        assertEquals(List.of("ok", "Zhang(E1)：已被关联到定调薪档案F1且生失效日期为2024-01-01至2024-12-31，不允许日期重复，请调整后再试。"),
                run(info(0, id(depemp), day("2024-06-01"), null), true));
        assertEquals(List.of("ok", "ok"), run(info(0, id(depemp), day("2025-01-01"), null), true));
        // A current audited file for the depemp now exists, which triggers the duplicate check
        // below.
        saved("hcdm_adjfileinfo", "depemp", depemp, "status", "C", "iscurrentversion", true);
        // With depemp 0 and an end date before the start, a single result carries both errors
        // joined by "|", and no later result is reported.
        assertEquals(List.of("“人员”值不能为空。|生效日期必须早于失效日期"), run(info(0, 0, day("2024-06-01"), day("2024-05-01")), true));
        // With a valid person and dates, the only result is the duplicate-file message.
        assertEquals(List.of("已存在相同“定调薪人员”、“薪酬管理组织”、“薪酬管理属地”、“薪酬体系”的定调薪档案，不能重复新增"),
                run(info(0, id(depemp), day("2025-01-01"), null), true));
    }

    @Test
    void aPartOfAnOpenFileMustLieWithinTheFileDates() throws Exception {
        // An audited file running from 2024-07-01; the part below is checked against these dates.
        long file = id(saved("hcdm_adjfileinfo", "status", "C", "bsed", day("2024-07-01"), "bsled", day("2999-12-31")));
        AdjFileInfo part = info(file, 0, day("2024-01-01"), day("2024-06-30"));
        part.setAdjFilePart(SalaryAdjFilePartEnum.decideSalaryInfo);

        // A decide-salary part that ends on 2024-06-30 lies before the file start, so the second
        // check fails; moving its end to 2024-07-01 passes all three checks.
        assertEquals(List.of("ok", "定薪生失效日期需在档案生失效日期内。", "ok"), run(part, false));
        part.setBsled(day("2024-07-01"));
        assertEquals(List.of("ok", "ok", "ok"), run(part, false));
        // For a file with status E, the tree yields a single failed result with an empty error
        // list.
        long abandoned = id(saved("hcdm_adjfileinfo", "status", "E"));
        assertEquals(List.of(""), run(info(abandoned, 0, null, null), false));
    }
}
