// Stand-in for the platform class kd.bos.db.DBRoute: only the members this project calls.
package kd.bos.db;

/** A named database route; in the stand-in every route leads to the one in-process database. */
public class DBRoute {
    public static final DBRoute basedata = new DBRoute("basedata");

    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute(routeKey);
    }

    @Override
    public String toString() {
        return routeKey;
    }
}
