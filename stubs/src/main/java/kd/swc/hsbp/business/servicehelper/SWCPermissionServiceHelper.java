// Stand-in for the platform class kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper: only the members this project calls.
package kd.swc.hsbp.business.servicehelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.host.HostPermissions;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

public class SWCPermissionServiceHelper {
    /** The entity whose rights the view's data needs: a form's entity, a list's bill form. */
    private static String entityOf(IFormView view) {
        return view.getEntityId();
    }

    public static boolean isSuperUser() {
        return HostPermissions.holdsAll();
    }

    public static HasPermOrgResult getPermOrgs(String appId, String entity) {
        return new HasPermOrgResult(HostPermissions.allOrgs(), HostPermissions.orgIds());
    }

    public static HasPermOrgResult getPermOrgs(String appId, String entity, String permItem) {
        if (!HostPermissions.hasItem(entity, permItem)) {
            return new HasPermOrgResult(false, new ArrayList<>());
        }
        return getPermOrgs(appId, entity);
    }

    public static HasPermOrgResult getPermOrgs(String orgViewType, String appId, String entity, String permItem) {
        return getPermOrgs(appId, entity, permItem);
    }

    public static AuthorizedOrgResult getAuthorizedAdminOrgs(String appId, String entity, String permItem,
            String propKey) {
        HasPermOrgResult orgs = getPermOrgs(appId, entity, permItem);
        List<Long> adminOrgs = orgs.hasAllOrgPerm() ? HostPermissions.allIds("haos_adminorghr") : orgs.getHasPermOrgs();
        return new AuthorizedOrgResult(orgs.hasAllOrgPerm(), adminOrgs);
    }

    public static boolean hasPerm(String appId, String entity, String permItem) {
        return HostPermissions.hasItem(entity, permItem);
    }

    /**
     * The userId and appId are ignored in this stub: the check uses only the host's current
     * permissions, whereas the platform checks the rights of the user whose id is passed.
     */
    public static boolean hasPerm(long userId, String appId, String entity, String permItem) {
        return HostPermissions.hasItem(entity, permItem);
    }

    /**
     * As with hasPerm, userId and appId are ignored here: the platform checks the given user's
     * rights for the permission item number, while this stub uses the current host's permissions.
     */
    public static boolean hasPermByPermItemNum(long userId, String appId, String entity, String permItemNum) {
        return HostPermissions.hasItem(entity, permItemNum);
    }

    private static Set<Long> idsByPermItem(String entity, String permItem, String dataEntity) {
        if (!HostPermissions.hasItem(entity, permItem)) {
            return new HashSet<>();
        }
        return new HashSet<>(HostPermissions.allIds(dataEntity));
    }

    public static Set<Long> getAdminOrgSetByPermItem(String appId, String entity, String permItem, String propKey) {
        return new HashSet<>(getAuthorizedAdminOrgs(appId, entity, permItem, propKey).getHasPermOrgs());
    }

    public static Set<Long> getCountrySetByPermItem(String appId, String entity, String permItem) {
        return idsByPermItem(entity, permItem, "bd_country");
    }

    public static Set<Long> getStdScmSetByPermItem(String appId, String entity, String permItem) {
        return idsByPermItem(entity, permItem, "hcdm_stdscm");
    }

    /** No data rule is configured, so there is nothing to add. */
    public static List<QFilter> getAuthorizedDataRuleQFilter(String appId, String entity, String permItem) {
        return new ArrayList<>();
    }

    /** No data rule is configured for any base-data property. */
    public static QFilter getDataRuleForBdProp(String appId, String entity, String propKey) {
        return null;
    }

    /** No base-data control is configured: every stored base data is usable by every organisation. */
    public static QFilter getBaseDataFilter(String entity, Long orgId) {
        return QFilter.isNotNull("id");
    }

    /** True when the user has lost the right to work on the view's data (and a message was shown). */
    public static boolean checkCancelDataAndFunctionRight(IFormView view, boolean showMessage) {
        if (HostPermissions.holdsAll()) {
            return false;
        }
        String entity = entityOf(view);
        boolean cancelled = !HostPermissions.hasItem(entity, "view");
        if (cancelled && showMessage) {
            view.showErrorNotification(noRightMessage());
        }
        return cancelled;
    }

    public static void checkCancelDataAndFunctionRightWithException(IFormView view, boolean showMessage) {
        if (!HostPermissions.holdsAll() && !HostPermissions.hasItem(entityOf(view), "view")) {
            throw new KDBizException(noRightMessage());
        }
    }

    private static String noRightMessage() {
        return ResManager.loadKDString("您的数据权限或功能权限已被取消，请刷新后重试。", "SWCPermissionServiceHelper_0",
                "swc-hsbp-business");
    }
}
