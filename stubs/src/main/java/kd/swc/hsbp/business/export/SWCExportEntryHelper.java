// Stand-in for the platform class kd.swc.hsbp.business.export.SWCExportEntryHelper: only the members this project calls.
package kd.swc.hsbp.business.export;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.form.IFormView;
import kd.swc.hsbp.common.entity.EntryColumnContainer;
import kd.swc.hsbp.common.entity.EntryColumnWrapper;

/** Columns of an entry grid for its import template: column maps carry "key", "caption" and "children". */
public class SWCExportEntryHelper {
    /** The entry's columns as shown at run time: one map per field of the entry's row type. */
    public static List<Map<String, Object>> readRuntimeEntryColumn(IFormView view, String entryKey) {
        List<Map<String, Object>> columns = new ArrayList<>();
        for (IDataEntityProperty prop : view.getModel().getEntryEntity(entryKey).getDynamicObjectType().getProperties()) {
            Map<String, Object> column = new HashMap<>();
            LocaleString name = prop.getDisplayName();
            column.put("key", prop.getName());
            column.put("caption", name == null ? prop.getName() : name.toString());
            columns.add(column);
        }
        return columns;
    }

    public static EntryColumnWrapper readEntryColumnInfo(IFormView view, String entryKey) {
        return new EntryColumnWrapper(getEntryColumnContainers(readRuntimeEntryColumn(view, entryKey), new HashSet<>()));
    }

    /** Fields that are not imported: the row's own id and sequence and any nested collection. */
    public static Set<String> getIgnoreColumnByFeatures(DataEntityPropertyCollection properties, boolean forImport) {
        Set<String> ignore = new HashSet<>();
        for (IDataEntityProperty prop : properties) {
            if ("id".equals(prop.getName()) || "seq".equals(prop.getName()) || prop instanceof ICollectionProperty) {
                ignore.add(prop.getName());
            }
        }
        return ignore;
    }

    @SuppressWarnings("unchecked")
    public static List<EntryColumnContainer> getEntryColumnContainers(List<Map<String, Object>> columns,
            Set<String> ignore) {
        List<EntryColumnContainer> containers = new ArrayList<>();
        for (Map<String, Object> column : columns) {
            String key = (String) column.get("key");
            if (ignore.contains(key)) {
                continue;
            }
            EntryColumnContainer container = new EntryColumnContainer(key, (String) column.get("caption"));
            Object children = column.get("children");
            if (children instanceof List) {
                container.getChildren().addAll(getEntryColumnContainers((List<Map<String, Object>>) children, ignore));
            }
            containers.add(container);
        }
        return containers;
    }

    public static void removeIgnoreColumn(List<EntryColumnContainer> containers, Set<String> ignore) {
        containers.removeIf(c -> ignore.contains(c.getKey()));
        containers.forEach(c -> removeIgnoreColumn(c.getChildren(), ignore));
    }

    /** Leaf column key -> caption, in column order. */
    public static Map<String, String> getEntryFieldCaptions(List<EntryColumnContainer> containers) {
        Map<String, String> captions = new LinkedHashMap<>();
        for (EntryColumnContainer leaf : leaves(containers, new ArrayList<>())) {
            captions.put(leaf.getKey(), leaf.getCaption());
        }
        return captions;
    }

    /** Header rows of the template: the key row, the entity row and one caption row per column level. */
    public static int calcSheetHeadHeight(List<EntryColumnContainer> containers) {
        return 2 + depth(containers);
    }

    static int depth(List<EntryColumnContainer> containers) {
        int depth = 0;
        for (EntryColumnContainer c : containers) {
            depth = Math.max(depth, 1 + depth(c.getChildren()));
        }
        return depth;
    }

    static List<EntryColumnContainer> leaves(List<EntryColumnContainer> containers, List<EntryColumnContainer> out) {
        for (EntryColumnContainer c : containers) {
            if (c.getChildren().isEmpty()) {
                out.add(c);
            } else {
                leaves(c.getChildren(), out);
            }
        }
        return out;
    }
}
