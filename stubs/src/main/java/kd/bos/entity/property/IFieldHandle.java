// Stand-in for the platform interface kd.bos.entity.property.IFieldHandle: only the members this project calls.
package kd.bos.entity.property;

/** Marks a property that is a field of a form (not an entry). */
public interface IFieldHandle {
}
