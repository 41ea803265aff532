// Stand-in for the platform class kd.swc.hsbp.common.dynamic.grid.EntryParamContainer: only the members this project calls.
package kd.swc.hsbp.common.dynamic.grid;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.Features;
import kd.bos.entity.Tips;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.swc.hsbp.common.dynamic.FieldIdGenerationParam;

/**
 * The build parameters of one column (or column group) of a dynamic entry grid. The column's key
 * is the one set, else the one its id-generation parameter makes.
 */
public abstract class EntryParamContainer {
    private String key;
    private String name;
    private String lock;
    private String width;
    private String textAlign;
    private String backColor;
    private boolean hidden;
    private EntityMetadata entityMetadata;
    private Features features;
    private Tips tips;
    private FieldIdGenerationParam fieldIdGenerationParam;
    private final List<EntryParamContainer> children = new ArrayList<>();
    private EntryParamContainer parent;

    public void setKey(String key) {
        this.key = key;
    }

    /** The key set, else the one the id-generation parameter makes (kept from then on). */
    public String getOrGenKey() {
        if (key == null && fieldIdGenerationParam != null) {
            key = fieldIdGenerationParam.generateFieldId();
        }
        return key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public EntityMetadata getEntityMetadata() {
        return entityMetadata;
    }

    public void setEntityMetadata(EntityMetadata entityMetadata) {
        this.entityMetadata = entityMetadata;
    }

    public Features getFeatures() {
        return features;
    }

    public void setFeatures(Features features) {
        this.features = features;
    }

    public void setTips(Tips tips) {
        this.tips = tips;
    }

    public void setFieldIdGenerationParam(FieldIdGenerationParam fieldIdGenerationParam) {
        this.fieldIdGenerationParam = fieldIdGenerationParam;
    }

    public List<EntryParamContainer> getChildren() {
        return children;
    }

    public EntryParamContainer getParent() {
        return parent;
    }

    void setParent(EntryParamContainer parent) {
        this.parent = parent;
    }

    /** The grid column metadata of this container and, for a group, of its children. */
    public EntryFieldAp createEntryFieldAp() {
        EntryFieldAp ap = new EntryFieldAp();
        ap.setKey(getOrGenKey());
        if (name != null) {
            ap.setName(new LocaleString(name));
        }
        ap.setLock(lock);
        if (width != null) {
            ap.setWidth(new LocaleString(width));
        }
        ap.set("type", getClass().getSimpleName());
        ap.set("textalign", textAlign);
        ap.set("backcolor", backColor);
        ap.set("hidden", hidden);
        if (tips != null && tips.getContent() != null) {
            ap.set("tips", tips.getContent().getLocaleValue());
        }
        fillAp(ap);
        for (EntryParamContainer child : children) {
            ap.getItems().add(child.createEntryFieldAp());
        }
        return ap;
    }

    /** Subclasses add their own design properties. */
    protected void fillAp(EntryFieldAp ap) {
    }
}
