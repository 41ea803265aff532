// Stand-in for the platform class kd.bos.entity.property.BillStatusProp: only the members this project calls.
package kd.bos.entity.property;

/** A bill status field. */
public class BillStatusProp extends ComboProp {
}
