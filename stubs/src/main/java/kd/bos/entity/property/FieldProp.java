// Stand-in for the platform class kd.bos.entity.property.FieldProp: only the members this project calls.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

/** A field holding a plain value. */
public class FieldProp extends DynamicSimpleProperty implements IFieldHandle {
}
