// Stand-in for the platform class kd.swc.hsbp.common.control.SWCLabelAp: only the members this project calls.
package kd.swc.hsbp.common.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.control.LabelAp;

/** A label metadata made with a builder. */
public class SWCLabelAp extends LabelAp {
    void set(String name, Object value) {
        setProperty(name, value);
    }

    /** Builds a label: each setter records one design property and returns the builder. */
    public static class Builder {
        private final SWCLabelAp label = new SWCLabelAp();

        public Builder(String key) {
            label.setKey(key);
        }

        public Builder setName(String name) {
            label.setName(new LocaleString(name));
            return this;
        }

        public Builder setFontSize(int fontSize) {
            label.set("fontsize", fontSize);
            return this;
        }

        public Builder setForeColor(String foreColor) {
            label.set("forecolor", foreColor);
            return this;
        }

        public Builder setBackColor(String backColor) {
            label.set("backcolor", backColor);
            return this;
        }

        public Builder setHeight(LocaleString height) {
            label.set("height", height == null ? null : height.getLocaleValue());
            return this;
        }

        public Builder setLabelStyle(String labelStyle) {
            label.set("labelstyle", labelStyle);
            return this;
        }

        public Builder setRadius(String radius) {
            label.set("radius", radius);
            return this;
        }

        public Builder setClickable(boolean clickable) {
            label.set("clickable", clickable);
            return this;
        }

        public Builder setMargin(String top, String right, String bottom, String left) {
            label.set("margin", new String[] {top, right, bottom, left});
            return this;
        }

        public Builder setMarginRight(String right) {
            label.set("marginright", right);
            return this;
        }

        public Builder setPadding(String top, String right, String bottom, String left) {
            label.set("padding", new String[] {top, right, bottom, left});
            return this;
        }

        public LabelAp build() {
            return label;
        }
    }
}
