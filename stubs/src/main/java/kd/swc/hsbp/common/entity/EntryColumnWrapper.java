// Stand-in for the platform class kd.swc.hsbp.common.entity.EntryColumnWrapper: only the members this project calls.
package kd.swc.hsbp.common.entity;

import java.util.List;

/** The columns of an entry grid. */
public class EntryColumnWrapper {
    private final List<EntryColumnContainer> containers;

    public EntryColumnWrapper(List<EntryColumnContainer> containers) {
        this.containers = containers;
    }

    public List<EntryColumnContainer> getContainers() {
        return containers;
    }
}
