// Stand-in for the platform class kd.bos.metadata.form.Style: only the members this project calls.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class Style {
    private Margin margin;
    private Padding padding;

    public Margin getMargin() {
        return margin;
    }

    public void setMargin(Margin margin) {
        this.margin = margin;
    }

    public Padding getPadding() {
        return padding;
    }

    public void setPadding(Padding padding) {
        this.padding = padding;
    }

    Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        if (margin != null) {
            map.put("margin", new String[] {margin.getTop(), margin.getRight(), margin.getBottom(), margin.getLeft()});
        }
        if (padding != null) {
            map.put("padding", new String[] {padding.getTop(), padding.getRight(), padding.getBottom(), padding.getLeft()});
        }
        return map;
    }
}
