// Part of the stand-in host: the history model's event relations, rows of the SQL store linking an event to the versions it wrote.
package kd.bos.host;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.id.ID;

/**
 * T_HCDM_BUSIEVENTREL holds one row per event, entity and business object (boid);
 * T_HCDM_EVENTRELHIS one row per version (vid) written under it.
 */
public final class HisEventRelations {
    private static final DBRoute ROUTE = new DBRoute("hcdm");

    private HisEventRelations() {
    }

    /** Records that the event wrote version vid of business object boid of the entity. */
    public static void relate(Long eventId, String entity, long boid, long vid) {
        if (eventId == null || eventId == 0L) {
            return;
        }
        Long relId = DB.query(ROUTE, "select fid from t_hcdm_busieventrel where feventid = ? and fboid = ? and fsourceentity = ?",
                new Object[]{eventId, boid, entity}, rs -> rs.next() ? rs.getLong(1) : null);
        if (relId == null) {
            relId = ID.genLongId();
            DB.execute(ROUTE, "insert into t_hcdm_busieventrel (fid, feventid, fboid, fsourceentity) values (?, ?, ?, ?)",
                    new Object[]{relId, eventId, boid, entity});
        }
        DB.execute(ROUTE, "insert into t_hcdm_eventrelhis (fvid, fbusieventid) values (?, ?)", new Object[]{vid, relId});
    }
}
