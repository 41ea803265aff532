// Stand-in for the platform class kd.bos.servicehelper.user.UserConfigServiceHelper: only the members this project calls.
package kd.bos.servicehelper.user;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Per-user settings, kept in memory. */
public class UserConfigServiceHelper {
    private static final Map<String, String> SETTINGS = new ConcurrentHashMap<>();

    public static String getSetting(long userId, String key) {
        return SETTINGS.get(userId + "|" + key);
    }

    public static void setSetting(long userId, String key, String value) {
        if (value == null) {
            SETTINGS.remove(userId + "|" + key);
        } else {
            SETTINGS.put(userId + "|" + key, value);
        }
    }
}
