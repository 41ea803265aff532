/*
 * Builds a sidebar that shows an adjustment file's history as a row of embedded list forms, one
 * list per date version. Loading the form, changing the isshowlogicdelete field and running the
 * donothing_refresh operation all rebuild the sidebar through createAndEmbedList, passing the
 * current show-deleted flag. That method reads the page name, history flag and file id passed in
 * by the opening form, then fetches the versions grouped by date. It redraws the flexlist panel's
 * metadata, and showEntryHisPage then opens one list per version into it. When there are no
 * versions, the flexempty panel is shown in place of flexlist.
 */
package kd.swc.hcdm.formplugin.adjfile.sidebar;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.salaryadjfile.AdjFileFormHelper;
import kd.swc.hcdm.business.salaryadjfile.sidebar.FileSidebarService;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 侧边栏不带检索并排
 *
 */
public class FileSideMulListPlugin extends AbstractFormPlugin {
    private static final Log LOGGER = LogFactory.getLog(FileSideMulListPlugin.class);
    /**
     * Panel whose metadata is replaced with the version layout. Its key plus a version index also
     * names the container that each embedded list opens in.
     */
    private static final String FLEX_LIST = "flexlist";
    /**
     * Panel filled by FileSidebarService and shown in place of the lists when there is nothing to
     * display.
     */
    private static final String FLEX_EMPTY = "flexempty";
    /**
     * Form id of every embedded list; the page name is passed separately as each list's bill form
     * id.
     */
    private static final String HSBP_NOSRCH_TIMELINE_LIST = "hsbp_nosrch_timeline_list";

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Registers for item clicks on the toolbarap toolbar.
        addItemClickListeners("toolbarap");
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        switch (operateKey) {
            case "donothing_refresh":
                // Rebuilds the whole sidebar with the model's current show-deleted flag, the same
                // way as on first load.
                Boolean isShowLogicdelete = (Boolean) this.getModel().getValue("isshowlogicdelete");
                this.createAndEmbedList(isShowLogicdelete);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        Boolean isShowLogicdelete = (Boolean) this.getModel().getValue("isshowlogicdelete");
        // The lists are built only once the flag has a value; while it is null the panels stay as
        // designed.
        if (null != isShowLogicdelete) {
            this.createAndEmbedList(isShowLogicdelete);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        if (SWCStringUtils.equals("isshowlogicdelete", args.getProperty().getName())) {
            // Takes the new value from the first change set, so the lists are rebuilt with the
            // flag just set rather than by re-reading the model.
            this.createAndEmbedList((Boolean)args.getChangeSet()[0].getNewValue());
        }
    }

    /**
     * 绘制并向侧边栏中填充并排list时间轴
     */
    private void createAndEmbedList(boolean isShowLogicdelete) {
        IFormView view = this.getView();
        // All three values come from the opening form's custom parameters. The file id is held as
        // a string and parsed with Long.valueOf below, so it must be numeric.
        String pageName = (String) view.getFormShowParameter().getCustomParam("currentRelatePage");
        Object isHistoryPage = view.getFormShowParameter().getCustomParam("isHistoryPage");
        String fileId = (String) view.getFormShowParameter().getCustomParam("key_custom_param_fileid");

        // 得到这个人的所有日期对应的版本分组情况
        AdjFileApplicationService adjFileApplicationService = DomainFactory.getInstance(AdjFileApplicationService.class);
        List<Map<Date, List<DynamicObject>>> allDateVersion = adjFileApplicationService.getAllDateVersion(Long.valueOf(fileId), isShowLogicdelete, isHistoryPage);
        if (CollectionUtils.isEmpty(allDateVersion)) {
            LOGGER.info("FileSideMulListPlugin createAndEmbedList allDateVersion isEmpty");
            // 没有任何数据直接显示空页面
            this.showEmptyPage(FLEX_LIST);
            return;
        }
        // Drawing needs the page name. It is the app cache key, the page name for the panel layout
        // and the bill form id of every embedded list; without it nothing is redrawn.
        if(!SWCStringUtils.isEmpty(pageName)) {
            ISWCAppCache appCache = SWCAppCache.get(pageName);
            FlexPanelAp flexPanelAp = FileSidebarService.createFlexpanelApNoHis(allDateVersion, appCache, pageName,
                pageName, FLEX_LIST);
            if(null != flexPanelAp){
                // The new panel metadata is applied before the lists are opened into containers
                // keyed flexlist0, flexlist1 and so on.
                view.updateControlMetadata(FLEX_LIST, flexPanelAp.createControl());
            }
            this.showEntryHisPage(allDateVersion, pageName, FLEX_LIST);

        }

    }



    /**
     * 迭代在日期控件中的分录的page用每个版本显示每一条记录
     *
     * @param allDateVersion
     * @param cacheKey
     */
    public void showEntryHisPage(List<Map<Date, List<DynamicObject>>> allDateVersion, String cacheKey, String panelKey) {
        if (null != allDateVersion && allDateVersion.size() > 0) {
            // Records from every version are flattened into one list, so the school type and rank
            // flag maps are computed once and shared by all the embedded lists.
            List<DynamicObject> list = Lists.newArrayListWithExpectedSize(16);
            for (Map<Date, List<DynamicObject>> dateListMap : allDateVersion) {
                dateListMap.forEach((key, value) -> {
                    list.addAll(value);
                });
            }
            Map<Long, String> schoolTypeMap = AdjFileFormHelper.getSchoolType(list);
            Map<Long, Boolean> rankStatusMap = AdjFileFormHelper.itemUseRankFlag(list);
            for (int i = 0; i < allDateVersion.size(); i++) {
                ListShowParameter listShowParameter = new ListShowParameter();
                OpenStyle os = listShowParameter.getOpenStyle();
                os.setShowType(ShowType.InContainer);
                // Each version opens into its own container, named panelKey plus the index. With
                // three versions and panelKey flexlist, the targets are flexlist0, flexlist1 and
                // flexlist2.
                os.setTargetKey(panelKey + i);
                listShowParameter.setFormId(HSBP_NOSRCH_TIMELINE_LIST);
                listShowParameter.setBillFormId(cacheKey);
                listShowParameter.setCustomParam("schoolTypeMap", schoolTypeMap);
                listShowParameter.setCustomParam("rankStatusMap", rankStatusMap);
                listShowParameter.setCustomParam("LAST_FLEX", Boolean.FALSE);
                listShowParameter.setMultiSelect(false);
                // Only the last list gets LAST_FLEX true; in the three-version example that is
                // index 2.
                if (i == allDateVersion.size() - 1) {
                    listShowParameter.setCustomParam("LAST_FLEX", Boolean.TRUE);
                }

                // 每次循环进来的情况---就是一个时间点
                Map<Date, List<DynamicObject>> dateListMap = allDateVersion.get(i);
                // Per-version sets collect record ids, plus the positive person and file ids that
                // narrow the list filter below.
                Set<Long> ids = Sets.newHashSetWithExpectedSize(10);
                Set<Long> decadjrelpersonIds = Sets.newHashSetWithExpectedSize(10);
                Set<Long> adjFileIds = Sets.newHashSetWithExpectedSize(10);
                dateListMap.forEach((key, value) -> {
                    ids.addAll(value.stream().map(object -> object.getLong("id")).collect(Collectors.toSet()));
                    Set<Long> salaryadjFileIds =
                        value.stream().map(object -> object.getLong("salaryadjfile.id"))
                            .filter(aLong -> aLong > 0).collect(Collectors.toSet());
                    Set<Long> relPersonIds = value.stream().map(object -> object.getLong("relpersonid"))
                        .filter(aLong -> aLong > 0).collect(Collectors.toSet());
                    // 这两个字段取出来做下筛选
                    if (!CollectionUtils.isEmpty(relPersonIds)) {
                        decadjrelpersonIds.addAll(relPersonIds);
                    }
                    if (!CollectionUtils.isEmpty(salaryadjFileIds)) {
                        adjFileIds.addAll(salaryadjFileIds);
                    }
                    // bsed is set once per date key, so if one map holds several dates, the value
                    // from the last entry iterated is kept.
                    listShowParameter.setCustomParam("bsed",
                        SWCDateTimeUtils.format(key, "yyyy-MM-dd"));
                });

                // 先用id去查
                QFilter filter = new QFilter("id", "in", ids);
                // 再尝试用relpersonid和salaryadjfile 去查
                if (!CollectionUtils.isEmpty(decadjrelpersonIds)) {
                    // These filters are ANDed onto the id filter, so they narrow the result and
                    // never widen it; ids with other persons or files are dropped, while ids with
                    // none are kept. Values of zero or below were filtered out above so they never
                    // reach the in conditions.
                    filter.and(new QFilter("relpersonid", "in", decadjrelpersonIds).or("relpersonid", "=", 0L));
                }
                if (!CollectionUtils.isEmpty(adjFileIds)) {
                    filter.and(new QFilter("salaryadjfile.id", "in", adjFileIds).or("salaryadjfile.id", "=", 0L));
                }

                ListFilterParameter filterParams = listShowParameter.getListFilterParameter();
                // The combined id, person and file condition becomes the list's only filter,
                // limiting the list to this version's records.
                filterParams.setQFilters(Collections.singletonList(filter));
                this.getView().showForm(listShowParameter);

            }
            // 显示对应的列表
            this.getView().setVisible(Boolean.FALSE, new String[] {FLEX_EMPTY});
            this.getView().setVisible(Boolean.TRUE, new String[] {panelKey});
        } else {
            // createAndEmbedList returns before calling here when its data is empty, so this
            // branch serves other callers of this public method.
            LOGGER.info("FileSideMulListPlugin createAndEmbedList showEntryHisPage isEmpty");
            this.showEmptyPage(panelKey);
        }

    }

    private void showEmptyPage(String panelKey) {
        // The empty panel is filled first and then swapped in for the given panel.
        FileSidebarService.showEmptyPage(FLEX_EMPTY, this.getView());
        this.getView().setVisible(Boolean.FALSE, new String[] {panelKey});
        this.getView().setVisible(Boolean.TRUE, new String[] {FLEX_EMPTY});
    }

}
