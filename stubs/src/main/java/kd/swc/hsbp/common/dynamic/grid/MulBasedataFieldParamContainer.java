// Stand-in for the platform class kd.swc.hsbp.common.dynamic.grid.MulBasedataFieldParamContainer: only the members this project calls.
package kd.swc.hsbp.common.dynamic.grid;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.metadata.form.control.EntryFieldAp;

/** A column holding several base-data objects of one entity. */
public class MulBasedataFieldParamContainer extends FieldParamContainer {
    private String baseEntityId;
    private String displayProp;
    private boolean openFuzzyQuery = true;

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public void setOpenFuzzyQuery(boolean openFuzzyQuery) {
        this.openFuzzyQuery = openFuzzyQuery;
    }

    @Override
    public DynamicProperty createProperty() {
        MulBasedataProp prop = new MulBasedataProp();
        prop.setName(getOrGenKey());
        return prop;
    }

    /** Adds this column's property to the entity type. */
    public void registerProp(EntityType entityType) {
        entityType.addProperty(createProperty());
    }

    @Override
    protected void fillAp(EntryFieldAp ap) {
        ap.set("fieldtype", "mulbasedatafield");
        ap.set("baseentityid", baseEntityId);
        ap.set("displayprop", displayProp);
        ap.set("openfuzzyquery", openFuzzyQuery);
    }
}
