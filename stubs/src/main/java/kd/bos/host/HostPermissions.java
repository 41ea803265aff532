// Part of the stand-in host: what the current user may do. By default every permission; a run may take some away.
package kd.bos.host;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public final class HostPermissions {
    private static Set<Long> permOrgIds;
    private static Set<String> permItems;

    private HostPermissions() {
    }

    /** Gives the user every permission again. */
    public static synchronized void grantAll() {
        permOrgIds = null;
        permItems = null;
    }

    /**
     * Keeps only these permissions: the organisations the user may work in, and the permission items
     * (as "entity/permItem") the user holds. A null argument leaves that part unrestricted.
     */
    public static synchronized void restrict(Set<Long> orgIds, Set<String> entityPermItems) {
        permOrgIds = orgIds == null ? null : new HashSet<>(orgIds);
        permItems = entityPermItems == null ? null : new HashSet<>(entityPermItems);
    }

    public static synchronized boolean holdsAll() {
        return permOrgIds == null && permItems == null;
    }

    public static synchronized boolean allOrgs() {
        return permOrgIds == null;
    }

    public static synchronized List<Long> orgIds() {
        return permOrgIds == null ? allIds("bos_org") : new ArrayList<>(permOrgIds);
    }

    public static synchronized boolean hasItem(String entity, String permItem) {
        return permItems == null || permItems.contains(entity + "/" + permItem);
    }

    /** Ids of every stored object of an entity. */
    public static List<Long> allIds(String entity) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject obj : new SWCDataServiceHelper(entity).query("id", new QFilter[0])) {
            ids.add(obj.getLong("id"));
        }
        return ids;
    }
}
