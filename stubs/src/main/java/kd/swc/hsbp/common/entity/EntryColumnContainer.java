// Stand-in for the platform class kd.swc.hsbp.common.entity.EntryColumnContainer: only the members this project calls.
package kd.swc.hsbp.common.entity;

import java.util.ArrayList;
import java.util.List;

/** One column of an entry grid as read from a view (with child columns for a column group). */
public class EntryColumnContainer {
    private final String key;
    private final String caption;
    private final List<EntryColumnContainer> children = new ArrayList<>();

    public EntryColumnContainer(String key, String caption) {
        this.key = key;
        this.caption = caption;
    }

    public String getKey() {
        return key;
    }

    public String getCaption() {
        return caption;
    }

    public List<EntryColumnContainer> getChildren() {
        return children;
    }
}
