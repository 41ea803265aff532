// Stand-in for the platform interface kd.bos.dataentity.metadata.ICollectionProperty: only the members this project calls.
package kd.bos.dataentity.metadata;

/** A property whose value is a collection of rows (an entry or a multi-base-data field). */
public interface ICollectionProperty extends IDataEntityProperty {
}
