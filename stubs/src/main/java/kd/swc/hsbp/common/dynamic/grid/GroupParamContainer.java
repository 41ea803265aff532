// Stand-in for the platform class kd.swc.hsbp.common.dynamic.grid.GroupParamContainer: only the members this project calls.
package kd.swc.hsbp.common.dynamic.grid;

/** A column group: a header over its child columns. */
public class GroupParamContainer extends EntryParamContainer {
}
