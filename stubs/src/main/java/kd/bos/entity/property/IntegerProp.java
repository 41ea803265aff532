// Stand-in for the platform class kd.bos.entity.property.IntegerProp: only the members this project calls.
package kd.bos.entity.property;

/** An integer field. */
public class IntegerProp extends FieldProp {
}
