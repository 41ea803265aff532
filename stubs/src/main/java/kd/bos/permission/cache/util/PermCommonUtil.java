// Stand-in for the platform class kd.bos.permission.cache.util.PermCommonUtil: only the members this project calls.
package kd.bos.permission.cache.util;

public class PermCommonUtil {
    private static boolean noPermBtnHide;

    /** The system setting "hide buttons the user has no permission for"; off unless a run turns it on. */
    public static boolean isEnableNoPermBtnHide() {
        return noPermBtnHide;
    }

    public static void setEnableNoPermBtnHide(boolean enable) {
        noPermBtnHide = enable;
    }
}
