/*
 * Decides which flex containers a preview page shows or hides for each preview style: list, second
 * list and chart preview. Two static tables map each style to the container keys to show and the
 * keys to hide. initPrivewPage asks an extension point for the default style and for styles to
 * suppress. It then hides the default style's hide list together with the containers of the
 * suppressed styles. setVisibleByHiddenExt switches to a style by hiding that style's hide list
 * and then showing its display list, minus any keys the extension hides.
 */
package kd.swc.hcdm.business.salarystandard;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.form.IFormView;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetPreviewStyleEvent;
import kd.sdk.swc.hcdm.common.stdtab.PreviewStyleEnum;
import kd.swc.hcdm.business.calculate.DefaultStdTableExtPlugin;
import kd.swc.hcdm.common.entity.salarystandard.PreviewStyleEntity;

public class ContrastGridQueryViewHelper {


    // 根据不同模式展示的效果设置弹性容器
    public static Map<PreviewStyleEnum, List<String>> displayFlexMap = new HashMap<>(PreviewStyleEnum.values().length);
    /**
     * Both tables are public, mutable and shared by every caller. For each style, the hide list
     * names containers that belong to the other styles, so no key appears in both lists of the
     * same style.
     */
    public static Map<PreviewStyleEnum, List<String>> hideFlexMap = new HashMap<>(PreviewStyleEnum.values().length);

    static {
        displayFlexMap.put(PreviewStyleEnum.LIST, Lists.newArrayList("vectorapclick", "previewap", "vectorap2", "contrastgridflex1", "displaytype1"));
        displayFlexMap.put(PreviewStyleEnum.LISTSECOND, Lists.newArrayList("vectorapclick2", "vectorap", "previewap", "contrastgridflex1", "displaytype2"));
        displayFlexMap.put(PreviewStyleEnum.PREVIEW, Lists.newArrayList("previewapclick", "vectorap", "vectorap2","previewchartflex"));

        hideFlexMap.put(PreviewStyleEnum.LIST, Lists.newArrayList("previewapclick", "vectorap", "vectorapclick2", "previewchartflex", "displaytype2"));
        hideFlexMap.put(PreviewStyleEnum.LISTSECOND, Lists.newArrayList("vectorap2", "vectorapclick", "previewapclick", "previewchartflex", "displaytype1"));
        hideFlexMap.put(PreviewStyleEnum.PREVIEW, Lists.newArrayList("vectorapclick", "vectorapclick2", "previewap", "contrastgridflex1"));
    }

    /**
     * 获取展示效果配置
     *
     * @param view  IFormView
     * @param index 入口标识
     * @return PreviewStyleEntity
     */
    public static PreviewStyleEntity getPreviewStyleWithExt(IFormView view, String index) {
        PreviewStyleEntity previewStyleEntity = new PreviewStyleEntity();
        OnGetPreviewStyleEvent evt = new OnGetPreviewStyleEvent(view);
        evt.setIndex(index);

        // 创建默认的HRPlugInProxy
        HRPluginProxy<IStdTableExtPlugin> proxy = HRPlugInProxyFactory.create(new DefaultStdTableExtPlugin(),
                IStdTableExtPlugin.class, "kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin#onGetPreviewStyle", null);
        // 按需调用
        proxy.<Object>callReplaceIfPresent((plugin) -> {
            // The plugin fills the event in place. The lambda's null return value is never used.
            plugin.onGetPreviewStyle(evt);
            return null;
        });
        // Only the default style and the set of styles to hide are copied out of the event; the
        // index only travels into the event as input.
        previewStyleEntity.setDefaultPrivewStyle(evt.getDefaultPrivewStyle());
        previewStyleEntity.setNeedHiddenPrivewStyleSet(evt.getNeedHiddenPrivewStyleSet());
        return previewStyleEntity;
    }

    /**
     * 获得需要隐藏的弹性容器集合
     *
     * @param privewStyleWithExt 展示效果配置
     * @return Set<String> 隐藏的弹性容器id
     */
    public static Set<String> getHiddenFlexs(PreviewStyleEntity privewStyleWithExt) {
        // Null styles are skipped, and each remaining style adds its getVectorapList keys. The
        // result is a fresh mutable set, so initPrivewPage can add the default hide list to it.
        Set<PreviewStyleEnum> hiddenPrivewStyleSet = privewStyleWithExt.getNeedHiddenPrivewStyleSet();
        Set<String> hiddenFlexsSet = Sets.newHashSetWithExpectedSize(16);
        hiddenPrivewStyleSet.stream().filter(Objects::nonNull)
                .map(PreviewStyleEnum::getVectorapList).forEach(hiddenFlexsSet::addAll);
        return hiddenFlexsSet;
    }

    /**
     * 初始化展示效果容器
     *
     * @param view  IFormView
     * @param index 入口标识
     * @return PreviewStyleEntity
     */
    public static PreviewStyleEntity initPrivewPage(IFormView view, String index) {
        // 获得预览效果配置
        PreviewStyleEntity privewStyleWithExt = ContrastGridQueryViewHelper.getPreviewStyleWithExt(view, index);
        // 获得默认展示效果
        PreviewStyleEnum defaultPrivewStyle = privewStyleWithExt.getDefaultPrivewStyle();
        // 默认隐藏的弹性容器
        List<String> flexStrings = ContrastGridQueryViewHelper.hideFlexMap.get(defaultPrivewStyle);
        // 隐藏扩展点配置的弹性容器
        Set<String> hiddenFlexsSet = getHiddenFlexs(privewStyleWithExt);
        // 默认隐藏 + 扩展点设置隐藏的弹性容器
        hiddenFlexsSet.addAll(flexStrings);
        // Because the two sources are merged into one set first, a key named by both is hidden
        // once. Nothing is made visible here.
        hiddenFlexsSet.forEach(str -> view.setVisible(Boolean.FALSE, str));
        return privewStyleWithExt;
    }

    /**
     * 根据扩展点配置显示效果
     *
     * @param view                    IFormView
     * @param hiddenFlexsSet          扩展点隐藏的弹性容器名称的集合
     * @param defaultPrivewStyleEnums 展示效果
     */
    public static void setVisibleByHiddenExt(IFormView view, Set<String> hiddenFlexsSet, PreviewStyleEnum defaultPrivewStyleEnums) {
        // The shared hide list is only read, never changed.
        List<String> hideList = hideFlexMap.get(defaultPrivewStyleEnums);
        // 复制一份，避免修改共享的静态配置
        List<String> displayList = Lists.newArrayList(displayFlexMap.get(defaultPrivewStyleEnums));
        if (!hiddenFlexsSet.isEmpty()) {
            // displayList 中移除哪些子界面需要隐藏的弹性容器名称
            displayList.removeIf(hiddenFlexsSet::contains);
        }
        // Hiding runs before showing, so any key that is in both lists would end up visible.
        hideList.forEach(str -> view.setVisible(Boolean.FALSE, str));
        displayList.forEach(str -> view.setVisible(Boolean.TRUE, str));
    }
}
