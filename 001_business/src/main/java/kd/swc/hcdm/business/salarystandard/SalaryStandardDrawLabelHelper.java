/*
 * Builds and draws groups of labels for salary standard items and contrast props. The build
 * methods turn item or prop lists into StdLabelBuildParam lists with fixed colors, heights and
 * radius, plus the shared margin and padding. drawLabel turns such a list into label controls
 * inside a new flex panel and sends that panel to the view as the metadata of the named control.
 * Items can be filtered to those that take part in rank calculation or in pay calculation.
 */
package kd.swc.hcdm.business.salarystandard;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.IFormView;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.swc.hcdm.common.entity.salarystandard.StdLabelBuildParam;
import kd.swc.hcdm.common.enums.LabelStyle;
import kd.swc.hsbp.common.control.SWCFlexPanelAp;
import kd.swc.hsbp.common.control.SWCLabelAp;

/**
 * 绘制分组标签
 *
 */
public class SalaryStandardDrawLabelHelper {

    private static final String FLEX_ITEM = "flexItem";
    private static final String FLEX_USE_RANK = "flexUseRank";
    private static final String FLEX_USE_COUNT = "flexUseCount";
    private static final String FLEX_CONTRAST_PROP = "flexContrastProp";

    /**
     * Both heights are "20px"; they differ only in which build methods use them.
     */
    private static final LocaleString HEIGHT_LARGE = new LocaleString("20px");
    private static final LocaleString HEIGHT_SMALL = new LocaleString("20px");
    /**
     * Radius for the labels built from items; contrast prop labels use LBL_RADIUS instead.
     */
    private static final String NONE_RADIUS = "0pxs";
    private static final String LBL_RADIUS = "9px";


    private static final String THEME_COLOR = "themeColor";
    private static final String LABEL_BALCK_COLOR = "#000000";
    private static final String LABEL_BACK_COLOR = "#ffffff";

    private static final int DEF_FONTSIZE = 12;

    /**
     * The same Margin and Padding objects are passed to every StdLabelBuildParam built in this
     * class.
     */
    private static final Margin margin = new Margin();
    private static final Padding padding = new Padding();
    static {
        margin.setRight("12px");
        margin.setTop("5px");
        margin.setBottom("5px");

        padding.setTop("1px");
        padding.setRight("8px");
        padding.setBottom("1px");
        padding.setLeft("8px");
    }

    /**
     * 绘制一组二维空间上的label，无序
     * @param view 视图
     * @param flexKey flexpanel的值
     * @param labelParmList 参数
     */
    public static void drawLabel(IFormView view,String flexKey,List<StdLabelBuildParam> labelParmList){
        // A new panel is built on each call, and only the labels in labelParmList are added to it.
        FlexPanelAp flex = new SWCFlexPanelAp.Builder(flexKey).build();
        for (StdLabelBuildParam labelParm : labelParmList) {
            Margin margin = labelParm.getMargin();
            // A missing margin or padding becomes an empty one, whose sides are then passed to the
            // builder unchanged.
            if(margin==null){
                margin = new Margin();
            }
            Padding padding = labelParm.getPadding();
            if(padding==null){
                padding = new Padding();
            }
            // Font size is always DEF_FONTSIZE (12), and every other appearance value comes from
            // the param. getLabelStyle must not return null.
            LabelAp label = ((SWCLabelAp.Builder) ((SWCLabelAp.Builder) new SWCLabelAp.Builder(labelParm.getLabelKey())
                    .setForeColor(labelParm.getForeColor())
                    .setBackColor(labelParm.getBackColor())
                    .setFontSize(DEF_FONTSIZE)
                    .setRadius(labelParm.getRadius())
                    .setLabelStyle(labelParm.getLabelStyle().getValue())
                    .setName(labelParm.getLabelShowName())
                    .setHeight(labelParm.getHeight())
                    .setMargin(margin.getTop(), margin.getRight(), margin.getBottom(), margin.getLeft()))
                    .setPadding(padding.getTop(), padding.getRight(), padding.getBottom(), padding.getLeft()))
                    .build();
            // Labels are added in the order of labelParmList.
            flex.getItems().add(label);
        }
        // The panel built here becomes the new metadata of the control named flexKey in the view.
        view.updateControlMetadata(flexKey, flex.createControl());
    }


    /**
     * 构建标准项目Label所需的属性
     * @param salaryStdItemEntityList 标准项目
     * @return 返回构建好的集合
     */
    public static List<StdLabelBuildParam> buildItemLabelGenParm(List<SalaryStdItemEntity> salaryStdItemEntityList){
        // Makes one param per item, keyed by the salary item id as a string and shown with the
        // item name; no item is filtered out.
        return salaryStdItemEntityList.stream().map(entity-> new StdLabelBuildParam(
                entity.getSalaryItemId().toString(),
                entity.getItemName(),
                FLEX_ITEM,
                LabelStyle.BLOCK,NONE_RADIUS,
                "#666666",LABEL_BACK_COLOR,
                null,HEIGHT_LARGE,margin,padding)
        ).collect(Collectors.toList());
    }

    /**
     * 参与级别计算项目
     * @param salaryStdItemEntityList 标准项目的集合
     * @return 返回构建的信息
     */
    public static List<StdLabelBuildParam> buildUseRankItemLabelGenParm(List<SalaryStdItemEntity> salaryStdItemEntityList){
        // Keeps only items whose getItemIsUseSalaryRank() is above zero; zero or a negative value
        // leaves the item out.
        return salaryStdItemEntityList.stream()
                .filter(entity -> entity.getItemIsUseSalaryRank() > 0)
                .map(entity-> new StdLabelBuildParam(
                        entity.getSalaryItemId().toString(),
                        entity.getItemName(),
                        FLEX_USE_RANK,
                        LabelStyle.BLOCK,NONE_RADIUS,
                        "#666666",LABEL_BACK_COLOR,
                        null,HEIGHT_SMALL,margin,padding)
                ).collect(Collectors.toList());
    }

    /**
     * 参与计薪项目
     * @param salaryStdItemEntityList 标准项目集合
     * @return 返回项目集合
     */
    public static List<StdLabelBuildParam>buildUseCountItemLabelGenParm(List<SalaryStdItemEntity> salaryStdItemEntityList){
        // Works like the rank version, but filters on getItemIsUseSalaryCount() being above zero.
        return salaryStdItemEntityList.stream()
                .filter(entity -> entity.getItemIsUseSalaryCount() > 0)
                .map(entity-> new StdLabelBuildParam(
                        entity.getSalaryItemId().toString(),
                        entity.getItemName(),
                        FLEX_USE_COUNT,
                        LabelStyle.BLOCK,NONE_RADIUS,
                        "#666666",LABEL_BACK_COLOR,
                        null,HEIGHT_SMALL,margin,padding)
                ).collect(Collectors.toList());
    }

    /**
     * 构建对照表属性的label
     * @return 返回构建的数据
     */
    public static List<StdLabelBuildParam> buildContrastpsLabelGenParm(List<ContrastPropEntity> contrastpsEntryList){
        // Each param is keyed by the prop config id and labeled with the prop config name. It uses
        // the rounded LBL_RADIUS where item labels use NONE_RADIUS.
        return contrastpsEntryList.stream().map(entity-> new StdLabelBuildParam(
                        entity.getPropConfigId().toString(),
                        entity.getPropConfigEntity().getName(),
                        FLEX_CONTRAST_PROP,
                        LabelStyle.BLOCK,LBL_RADIUS,
                        "#666666",LABEL_BACK_COLOR,
                        null,HEIGHT_SMALL,margin,padding)
        ).collect(Collectors.toList());
    }
}
