// Stand-in for the platform class kd.bos.metadata.entity.commonfield.TextField: only the members this project calls.
package kd.bos.metadata.entity.commonfield;

/** The design-time metadata of a text field. */
public class TextField {
}
