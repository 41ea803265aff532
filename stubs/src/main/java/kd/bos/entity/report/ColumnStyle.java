// Stand-in for the platform class kd.bos.entity.report.ColumnStyle: only the members this project calls.
package kd.bos.entity.report;

public class ColumnStyle {
    private String textAlign;

    public String getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }
}
