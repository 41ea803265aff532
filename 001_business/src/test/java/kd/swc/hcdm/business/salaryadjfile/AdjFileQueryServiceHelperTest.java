/*
 * Tests queryAdjFileBoByEmp. It takes a parameter map of employee ids, optional statuses and a
 * property list, and returns a success flag with the matching adjustment files as maps. setUp
 * stores three files for E1: a current audited one, a non-current audited one and a current one
 * with status A. It stores one current audited file for E2.
 */
package kd.swc.hcdm.business.salaryadjfile;

import static kd.swc.hcdm.business.Data.id;
import static kd.swc.hcdm.business.Data.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;

class AdjFileQueryServiceHelperTest {
    private DynamicObject zhang;

    @BeforeEach
    void setUp() {
        Host.reset();
        zhang = saved("hrpi_employee", "empnumber", "E1");
        saved("hcdm_adjfileinfo", "employee", zhang, "number", "F1", "status", "C", "iscurrentversion", true);
        saved("hcdm_adjfileinfo", "employee", zhang, "number", "F1-V", "status", "C", "iscurrentversion", false);
        saved("hcdm_adjfileinfo", "employee", zhang, "number", "F2", "status", "A", "iscurrentversion", true);
        saved("hcdm_adjfileinfo", "employee", saved("hrpi_employee", "empnumber", "E2"), "number", "F3", "status", "C",
                "iscurrentversion", true);
    }

    /**
     * Builds a mutable map from alternating key and value arguments.
     */
    private static Map<String, Object> param(Object... keyValues) {
        Map<String, Object> param = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            param.put((String) keyValues[i], keyValues[i + 1]);
        }
        return param;
    }

    @Test
    void theCurrentAuditedFilesOfTheEmployeesComeBackAsMaps() {
        // Ids given as strings are accepted. With no statuses given, only the current C file F1
        // comes back, and its map adds employee_id beside the selected properties.
        Map<String, Object> result = AdjFileQueryServiceHelper.queryAdjFileBoByEmp(param("employees",
                new ArrayList<>(List.of(String.valueOf(id(zhang)))), "selectProperties", "number, status"));

        assertEquals(true, result.get("success"));
        assertEquals(List.of(Map.of("number", "F1", "status", "C", "employee_id", id(zhang))), result.get("data"));
        // Listing statuses A and C also admits F2, giving two current files; the non-current F1-V
        // stays out.
        List<?> any = (List<?>) AdjFileQueryServiceHelper.queryAdjFileBoByEmp(param("employees", new ArrayList<>(List.of(id(zhang))),
                "status", List.of("A", "C"), "selectProperties", "number")).get("data");
        assertEquals(2, any.size());
    }

    @Test
    void missingOrBadEmployeesAreAParameterError() {
        // A missing employees key and a non-numeric id both produce the same parameter-error map.
        assertEquals(Map.of("success", false, "message", "参数错误。"), AdjFileQueryServiceHelper.queryAdjFileBoByEmp(param()));
        assertEquals(Map.of("success", false, "message", "参数错误。"),
                AdjFileQueryServiceHelper.queryAdjFileBoByEmp(param("employees", new ArrayList<>(List.of("x")))));
    }
}
