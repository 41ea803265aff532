/*
 * Builds sidebar panel layouts for salary adjustment file versions and fills them with forms. A
 * builder creates a top-level FlexPanelAp whose child panels are keyed panelKey plus a zero-based
 * index, and stores a list of record ids under cacheKey in the shared ISWCAppCache.
 * showEntryHisPage later reads that list and opens one read-only form per id in the child with the
 * same index. If the list is absent or empty, it shows an empty-page form in the container keyed
 * panelKey + "empty" instead.
 */
package kd.swc.hcdm.business.salaryadjfile.sidebar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;

/**
 * Has only static helpers, and the private constructor blocks instantiation.
 */
public class FileSidebarService {

    private FileSidebarService() {

    }

    /**
     * <pre>
     * 	 查询历史档案ID拼装FlexPanelAp
     * 	 1、按过滤条件查询，查出后缓存ID，未查出则清空缓存
     * 	 2、每条数据对应一个二级面板，放在一级面板中
     * </pre>
     * 
     * @param qFilters
     * @param appCache
     * @param cacheKey
     * @param pageKey
     * @param panelKey
     * @return
     */
    public static FlexPanelAp createFlexpanelAp(QFilter[] qFilters, ISWCAppCache appCache, final String cacheKey,
        final String pageKey, final String panelKey) {
        // 初始化要返回的一级面板
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey(panelKey);
        // 查询该档案下所有历史ID
        SWCDataServiceHelper helper = new SWCDataServiceHelper(pageKey);
        String selectProperties = "id,datastatus,bsed,createtime,modifytime";
        // Rows are sorted by newest effective date first, with ties broken by latest modify time,
        // so child 0 and pkList entry 0 both refer to the most recent record.
        DynamicObjectCollection objects = helper.queryColl(selectProperties, qFilters, "bsed desc,modifytime desc");
        if (objects.size() > 0) {
            List<Object> pkList = new ArrayList<>(10);
            // The index starts at -1 and is incremented before use, so the first child gets suffix
            // 0. For example, panelKey "p" with three rows gives the children p0, p1 and p2.
            int index = -1;
            for (DynamicObject dynamicObject : objects) {
                // 初始化要返回的二级面板
                index++;
                FlexPanelAp flexPanel = new FlexPanelAp();
                flexPanel.setWidth(new LocaleString("100%"));
                // 建立二级面板key与三级面板关系
                flexPanel.setKey(panelKey + index);
                // 返回panel添加二级面板
                flexPanelAp.getItems().add(flexPanel);
                // Ids are added in the same order as the children, and showEntryHisPage relies on
                // this to pair id i with panel panelKey+i.
                pkList.add(dynamicObject.getLong("id"));
            }
            // Replaces any list previously cached under this key.
            appCache.put(cacheKey, pkList);
        } else {
            // 无数据时清空缓存
            clearCacheByClosePage(appCache, cacheKey);

        }
        // The panel is returned even when the query found nothing, with its key set but no
        // children.
        return flexPanelAp;
    }

    /**
     * 按版本数量拼装FlexPanelAp，不查询历史数据
     * @param allDateVersion
     * @param appCache
     * @param cacheKey
     * @param pageKey
     * @param panelKey
     * @return
     */
    public static FlexPanelAp createFlexpanelApNoHis(List<Map<Date, List<DynamicObject>>> allDateVersion,ISWCAppCache appCache, final String cacheKey,
        final String pageKey, final String panelKey) {
        // 初始化要返回的一级面板
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey(panelKey);
        // A null or empty version list returns the bare top-level panel and removes the cached
        // ids.
        if(CollectionUtils.isEmpty(allDateVersion)){
            clearCacheByClosePage(appCache, cacheKey);
            return flexPanelAp;
        }
            List<Object> pkList = new ArrayList<>(10);
            // Creates one child per version map, and only the count of maps is used, not their
            // contents.
            for (int i = 0; i < allDateVersion.size(); i++) {
                // 初始化要返回的二级面板
                FlexPanelAp flexPanel = new FlexPanelAp();
                flexPanel.setWidth(new LocaleString("100%"));
                // 建立二级面板key与三级面板关系
                flexPanel.setKey(panelKey + i);
                // Each child gets a Style holding a freshly created Margin.
                Style style = new Style();  
                Margin margin = new Margin();  
                style.setMargin(margin);  
                flexPanel.setStyle(style); 

                // 返回panel添加二级面板
                flexPanelAp.getItems().add(flexPanel);
            }
            // 缓存空的pkList
            appCache.put(cacheKey, pkList);
       
        return flexPanelAp;
    }

    /**
     * <pre>
     * 	 显示历史档案
     * 	 1、若有ID则逐个打开表单，若无ID则显示空界面（展示无数据）
     * </pre>
     * @param formView
     * @param appCache
     * @param cacheKey
     * @param fileId
     * @param panelKey
     */
    public static void showEntryHisPage(IFormView formView, ISWCAppCache appCache, final String cacheKey, String fileId,
            final String panelKey) {
        // The cached value is read back as a plain List, and its entries are passed on as primary
        // keys without any type checks.
        @SuppressWarnings("unchecked")
        List<?> cachePkList = (List<?>) appCache.get(cacheKey, List.class);
        // 从缓存获取历史档案的ID，逐个打开
        if (null != cachePkList && cachePkList.size() > 0) {
            int size = cachePkList.size();
            for (int i = 0; i < size; i++) {
                BaseShowParameter formShowParameter = new BaseShowParameter();
                // cacheKey also serves as the form id, so the key that holds the id list must name
                // the form to open.
                formShowParameter.setFormId(cacheKey);
                // 额外添加属性：目标面板KEY
                formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
                // Targets the child panel that the builder created for the same index.
                formShowParameter.getOpenStyle().setTargetKey(panelKey + i);
                formShowParameter.setPkId(cachePkList.get(i));
                formShowParameter.setStatus(OperationStatus.VIEW);
                // 自定义参数：用于区分并进行逻辑判断
                formShowParameter.setCustomParam("fromPage", "fromHisAction");
                formShowParameter.setCustomParam("isOnlyView", "true");
                formShowParameter.setCustomParam("key_custom_param_fileid", fileId);
                formView.showForm(formShowParameter);
            }
            // Hides the empty-page container so that only the filled panel shows.
            formView.setVisible(Boolean.FALSE, new String[] {panelKey + "empty"});
            formView.setVisible(Boolean.TRUE, new String[] {panelKey});
            // 若缓存中这里的KEY没有值，则打开空的界面
        } else {
            // The empty form goes into the container named panelKey + "empty", which must exist in
            // the view.
            showEmptyPage(panelKey + "empty", formView);
            formView.setVisible(Boolean.FALSE, new String[] {panelKey});
            formView.setVisible(Boolean.TRUE, new String[] {panelKey + "empty"});
        }

    }

    /**
     * 依据缓存key清空缓存
     * @param appCache
     * @param cacheKey
     */
    public static void clearCacheByClosePage(ISWCAppCache appCache, final String cacheKey) {
        // Both builders call this when there is nothing to show.
        appCache.remove(cacheKey);

    }

    /**
     * 在指定面板中加载空界面
     * @param panelKey
     * @param view
     */
    public static void showEmptyPage(String panelKey, IFormView view) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("hcdm_emptypage");
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey(panelKey);
        view.showForm(formShowParameter);
    }

}
