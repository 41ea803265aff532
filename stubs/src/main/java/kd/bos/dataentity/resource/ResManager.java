// Stand-in for the platform class kd.bos.dataentity.resource.ResManager: only the members this project calls.
package kd.bos.dataentity.resource;

public class ResManager {
    /** One language only: the text as written is the text shown. */
    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
