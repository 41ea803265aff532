// Stand-in for the platform class kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty: only the members this project calls.
package kd.bos.dataentity.metadata.dynamicobject;

/** A property holding a plain value. */
public class DynamicSimpleProperty extends DynamicProperty {
}
