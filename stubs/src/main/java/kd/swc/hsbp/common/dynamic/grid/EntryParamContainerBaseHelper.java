// Stand-in for the platform class kd.swc.hsbp.common.dynamic.grid.EntryParamContainerBaseHelper: only the members this project calls.
package kd.swc.hsbp.common.dynamic.grid;

import java.util.List;

import kd.bos.entity.EntryType;
import kd.bos.entity.Features;
import kd.bos.entity.Tips;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.control.EntryAp;
import kd.swc.hsbp.common.dynamic.FieldIdGenerationParam;

/** Builds dynamic entry grids from column containers: the grid metadata and the entry's properties. */
public class EntryParamContainerBaseHelper {
    private EntryParamContainerBaseHelper() {
    }

    public static EntryAp createEntryAp(String key) {
        EntryAp entryAp = new EntryAp();
        entryAp.setKey(key);
        return entryAp;
    }

    /** A grid (key "entryentity") with one column per top-level container, groups holding their children. */
    public static EntryAp createControlAp(List<EntryParamContainer> containers) {
        return createControlAp(createEntryAp("entryentity"), containers);
    }

    public static EntryAp createControlAp(EntryAp entryAp, List<EntryParamContainer> containers) {
        for (EntryParamContainer container : containers) {
            if (container.getParent() == null) {
                entryAp.getItems().add(container.createEntryFieldAp());
            }
        }
        return entryAp;
    }

    public static GroupParamContainer createGroupParamContainer(String key, String name, boolean hidden) {
        GroupParamContainer group = new GroupParamContainer();
        group.setKey(key);
        group.setName(name);
        group.setHidden(hidden);
        return group;
    }

    /** Puts the child under the parent (at the top level when the parent is null) and in the list. */
    public static void addChild(List<EntryParamContainer> all, EntryParamContainer parent, EntryParamContainer child) {
        if (parent != null) {
            parent.getChildren().add(child);
            child.setParent(parent);
        }
        all.add(child);
    }

    /** Features of a new field: importable and exportable as given. */
    public static Features createInitFeature(boolean enable) {
        Features features = new Features();
        features.setImportable(enable);
        features.setExportable(enable);
        return features;
    }

    /** Adds a property to the entry type for every data column among the containers. */
    public static void registProp(List<EntryParamContainer> containers, EntryType entryType) {
        for (EntryParamContainer container : containers) {
            if (container instanceof FieldParamContainer) {
                entryType.addProperty(((FieldParamContainer) container).createProperty());
            }
        }
    }

    public static void setBaseFieldValue(DecimalFieldParamContainer container, FieldIdGenerationParam idGenParam,
        String name, String lock, String backColor, String width, boolean hidden, String textAlign,
        EntityMetadata entityMetadata, Tips tips, Features features) {
        container.setFieldIdGenerationParam(idGenParam);
        container.setName(name);
        container.setLock(lock);
        container.setBackColor(backColor);
        container.setWidth(width);
        container.setHidden(hidden);
        container.setTextAlign(textAlign);
        container.setEntityMetadata(entityMetadata);
        container.setTips(tips);
        container.setFeatures(features);
    }
}
