// Stand-in for the platform class kd.bos.entity.property.TextProp: only the members this project calls.
package kd.bos.entity.property;

/** A text field of the default length, 255. */
public class TextProp extends FieldProp {
    public int getMaxLenth() {
        return 255;
    }
}
