// Stand-in for the platform class kd.bos.entity.property.TimeProp: only the members this project calls.
package kd.bos.entity.property;

/** A time-of-day field. */
public class TimeProp extends FieldProp {
}
