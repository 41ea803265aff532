// Part of the stand-in host: reads the administrative organisations (haos_adminorghr) of the ORM store for the replacements.
package kd.bos.host.remote;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

final class OrgTree {
    static final String ENTITY = "haos_adminorghr";

    private OrgTree() {
    }

    /** The version of the organisation (by id or business id) valid on the date, or null. */
    static DynamicObject find(long orgId, Date date) {
        DynamicObject[] orgs = new SWCDataServiceHelper(ENTITY).loadDynamicObjectArray(
                new QFilter[] {new QFilter("id", "=", orgId).or(new QFilter("boid", "=", orgId))});
        DynamicObject found = null;
        for (DynamicObject org : orgs) {
            Date bsed = org.getDate("bsed");
            Date bsled = org.getDate("bsled");
            boolean valid = (bsed == null || !bsed.after(date)) && (bsled == null || !bsled.before(date));
            if (valid && (found == null || org.getLong("id") == orgId)) {
                found = org;
            }
        }
        return found;
    }

    /** The organisation and its ancestors (through "parentorg"), nearest first. */
    static List<Long> selfAndAncestors(long orgId) {
        List<Long> chain = new ArrayList<>();
        Set<Long> seen = new HashSet<>();
        Long current = orgId;
        Date now = new Date();
        while (current != null && current != 0L && seen.add(current)) {
            chain.add(current);
            DynamicObject org = find(current, now);
            current = org == null ? null : org.getLong("parentorg.id");
        }
        return chain;
    }
}
