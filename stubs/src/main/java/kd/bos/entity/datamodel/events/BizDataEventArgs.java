// Stand-in for the platform class kd.bos.entity.datamodel.events.BizDataEventArgs: only the members this project calls.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

/** New data is being made for a form; a plug-in may hand in its own data entity. */
public class BizDataEventArgs extends EventObject {
    private Object dataEntity;

    public BizDataEventArgs(Object source) {
        super(source);
    }

    public Object getDataEntity() {
        return dataEntity;
    }

    public void setDataEntity(Object dataEntity) {
        this.dataEntity = dataEntity;
    }
}
