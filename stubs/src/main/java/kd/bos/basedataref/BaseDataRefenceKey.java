// Stand-in for the platform class kd.bos.basedataref.BaseDataRefenceKey: only the members this project calls.
package kd.bos.basedataref;

/** Where a reference was found: the referencing entity, the table (entity or entry alias) and column (field alias). */
public class BaseDataRefenceKey {
    private final String refEntityKey;
    private final String refTable;
    private final String refCol;
    private final String refDBRouteKey;

    public BaseDataRefenceKey(String refEntityKey, String refTable, String refCol, String refDBRouteKey) {
        this.refEntityKey = refEntityKey;
        this.refTable = refTable;
        this.refCol = refCol;
        this.refDBRouteKey = refDBRouteKey;
    }

    public String getRefEntityKey() {
        return refEntityKey;
    }

    public String getRefTable() {
        return refTable;
    }

    public String getRefCol() {
        return refCol;
    }

    public String getRefDBRouteKey() {
        return refDBRouteKey;
    }
}
