/*
 * Tests updateAdjfileStatus, which brings the status, enable and datastatus of each current
 * adjustment file in line with the version named by its sourcevid. The file helper stores that
 * source version first and links the current file to it. state reads the three fields back from
 * MemoryStore after the update.
 */
package kd.swc.hcdm.business.salaryadjfile;

import static kd.swc.hcdm.business.Data.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;

class AdjFileStatusUpdateHelperTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    /** A current file in the store, with the version it comes from. */
    private static DynamicObject file(String status, String enable, String dataStatus, String srcStatus, String srcEnable,
            String srcDataStatus) {
        DynamicObject source = saved("hcdm_adjfileinfo", "iscurrentversion", false, "status", srcStatus, "enable", srcEnable,
                "datastatus", srcDataStatus);
        return saved("hcdm_adjfileinfo", "iscurrentversion", true, "status", status, "enable", enable, "datastatus", dataStatus,
                "sourcevid", source.getPkValue());
    }

    /**
     * Concatenates the three fields, so C11 means status C, enable 1 and datastatus 1.
     */
    private static String state(DynamicObject file) {
        DynamicObject stored = MemoryStore.find("hcdm_adjfileinfo", file.getPkValue());
        return stored.getString("status") + stored.getString("enable") + stored.getString("datastatus");
    }

    @Test
    void currentFilesTakeTheStatusOfTheVersionTheyComeFrom() {
        DynamicObject audited = file("C", "0", "1", "C", "1", "1");
        // An ended file whose source is C11 comes back as C11.
        DynamicObject ended = file("D", "0", "0", "C", "1", "1");
        // A source with enable 0 and datastatus 0 leaves the file at D00, with status D rather
        // than the source's C.
        DynamicObject disabled = file("C", "0", "1", "C", "0", "0");
        // A source with datastatus 2 is carried over as C12.
        DynamicObject future = file("C", "1", "2", "C", "1", "2");

        AdjFileStatusUpdateHelper.updateAdjfileStatus();

        assertEquals("C11", state(audited));
        assertEquals("C11", state(ended));
        assertEquals("D00", state(disabled));
        assertEquals("C12", state(future));
    }
}
