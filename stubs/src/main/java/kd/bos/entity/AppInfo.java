// Stand-in for the platform class kd.bos.entity.AppInfo: only the members this project calls.
package kd.bos.entity;

/** An application, known by its number. */
public class AppInfo {
    private final String id;

    public AppInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
