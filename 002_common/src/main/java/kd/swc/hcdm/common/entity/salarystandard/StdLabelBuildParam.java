/*
 * Immutable bundle of everything needed to draw one label control: key, displayed text, target
 * flex panel, style, corner radius, colours, size and spacing. The single constructor sets every
 * value and the getters read them back. Nothing is validated, so null values pass straight through
 * to whatever builds the label.
 */
package kd.swc.hcdm.common.entity.salarystandard;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.swc.hcdm.common.enums.LabelStyle;

/**
 * 绘制标签的参数
 */
public class StdLabelBuildParam {

    private String labelKey;

    private String labelShowName;

    /**
     * Key of the flex panel that will hold the label.
     */
    private String flexKey;

    private LabelStyle labelStyle;

    /**
     * Radius and the two colours are kept as raw strings and passed on unchanged.
     */
    private String radius;

    private String foreColor;

    private String backColor;

    /**
     * Width and height are LocaleString rather than String, so a size value can vary by locale.
     */
    private LocaleString width;

    private LocaleString height;

    private Margin margin;

    private Padding padding;

    /**
     * Arguments are positional. radius, foreColor and backColor are adjacent Strings, so swapping
     * two of them still compiles.
     */
    public StdLabelBuildParam(String labelKey, String labelShowName, String flexKey, LabelStyle labelStyle, String radius, String foreColor, String backColor, LocaleString width, LocaleString height, Margin margin, Padding padding) {
        this.labelKey = labelKey;
        this.labelShowName = labelShowName;
        this.flexKey = flexKey;
        this.labelStyle = labelStyle;
        this.radius = radius;
        this.foreColor = foreColor;
        this.backColor = backColor;
        this.width = width;
        this.height = height;
        this.margin = margin;
        this.padding = padding;
    }

    public String getLabelKey() {
        return labelKey;
    }

    public String getLabelShowName() {
        return labelShowName;
    }

    public String getFlexKey() {
        return flexKey;
    }

    public LabelStyle getLabelStyle() {
        return labelStyle;
    }

    public String getRadius() {
        return radius;
    }

    public String getForeColor() {
        return foreColor;
    }

    public String getBackColor() {
        return backColor;
    }

    public LocaleString getWidth() {
        return width;
    }

    public LocaleString getHeight() {
        return height;
    }

    public Margin getMargin() {
        return margin;
    }

    public Padding getPadding() {
        return padding;
    }
}
