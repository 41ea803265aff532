// Stand-in for the platform class kd.bos.entity.property.SubEntryProp: only the members this project calls.
package kd.bos.entity.property;

/** An entry nested in an entry row. */
public class SubEntryProp extends EntryProp {
}
