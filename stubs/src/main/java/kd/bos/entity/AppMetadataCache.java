// Stand-in for the platform class kd.bos.entity.AppMetadataCache: only the members this project calls.
package kd.bos.entity;

/** Applications by number; in the stand-in an application's id is its number. */
public class AppMetadataCache {
    public static AppInfo getAppInfo(String appNumber) {
        return new AppInfo(appNumber);
    }
}
