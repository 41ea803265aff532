package kd.swc.hcdm.business.salaryadjfile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.host.Host;

class AdjFileStatusUpdateHelperTest {
    private static final DBRoute HCDM = DBRoute.of("hcdm");

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    private static void row(long id, String current, String status, String enable, String dataStatus, long sourceVid) {
        DB.execute(HCDM, "insert into t_hcdm_adjfileinfo (fid, fiscurrentversion, fstatus, fenable, fdatastatus, fsourcevid)"
                + " values (?, ?, ?, ?, ?, ?)", new Object[] {id, current, status, enable, dataStatus, sourceVid});
    }

    private static String state(long id) {
        return DB.query(HCDM, "select fstatus, fenable, fdatastatus from t_hcdm_adjfileinfo where fid = ?", new Object[] {id},
                rs -> rs.next() ? rs.getString(1) + rs.getString(2) + rs.getString(3) : null);
    }

    @Test
    void currentFilesTakeTheStatusOfTheVersionTheyComeFrom() {
        row(11, "0", "C", "1", "1", 0);
        row(1, "1", "C", "0", "1", 11);
        row(21, "0", "C", "1", "1", 0);
        row(2, "1", "D", "0", "0", 21);
        row(31, "0", "C", "0", "0", 0);
        row(3, "1", "C", "0", "1", 31);
        row(41, "0", "C", "1", "2", 0);
        row(4, "1", "C", "1", "2", 41);

        AdjFileStatusUpdateHelper.updateAdjfileStatus();

        assertEquals("C11", state(1));
        assertEquals("C11", state(2));
        assertEquals("D00", state(3));
        assertEquals("C12", state(4));
    }
}
