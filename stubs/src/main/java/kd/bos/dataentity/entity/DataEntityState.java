// Stand-in for the platform class kd.bos.dataentity.entity.DataEntityState: only the members this project calls.
package kd.bos.dataentity.entity;

import java.io.Serializable;

/** Whether a data object came from (or was written to) the store. */
public class DataEntityState implements Serializable {
    private boolean fromDatabase;

    public boolean getFromDatabase() {
        return fromDatabase;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }
}
