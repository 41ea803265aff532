// Stand-in for the platform class kd.bos.entity.property.TextProp: only the members this project calls.
package kd.bos.entity.property;

/** A text field. */
public class TextProp extends FieldProp {
    private int maxLenth = 255;

    public int getMaxLenth() {
        return maxLenth;
    }

    public void setMaxLenth(int maxLenth) {
        this.maxLenth = maxLenth;
    }
}
