// Stand-in for the platform enum kd.swc.hsbp.common.enums.DataTypeEnum: only the members this project calls.
package kd.swc.hsbp.common.enums;

/** Data types of salary items, by the id of their preset base data. */
public enum DataTypeEnum {
    AMOUNT(1050L);

    private final long dbId;

    DataTypeEnum(long dbId) {
        this.dbId = dbId;
    }

    public long getDbId() {
        return dbId;
    }
}
