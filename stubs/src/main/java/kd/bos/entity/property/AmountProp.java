// Stand-in for the platform class kd.bos.entity.property.AmountProp: only the members this project calls.
package kd.bos.entity.property;

/** An amount field. */
public class AmountProp extends DecimalProp {
}
