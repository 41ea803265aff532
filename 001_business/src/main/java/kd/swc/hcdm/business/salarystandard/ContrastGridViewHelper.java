/*
 * Builds the dynamic grid and query panel for a salary-standard contrast view, and filters
 * contrast rows down to the values the user may see. The create methods build UI controls from the
 * same entry parameter containers that the register methods register as dynamic properties.
 * getPreviewQFilterWithExt collects extra per-config filters from an extension point.
 * filterContrastRow merges those filters with id lists from the caller, queries each property's
 * object type for visible ids, and then removes or narrows rows in place. getStandardCompareForm
 * builds the parameters that open the query view of one standard in a new tab.
 */
package kd.swc.hcdm.business.salarystandard;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IHcdmContrastPropExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetCustomerQFilterEvent;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.swc.hcdm.business.matchprop.HcdmContrastPropPlugin;
import kd.swc.hcdm.business.salarystandard.grid.EntryParamContainerHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainer;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainerBaseHelper;
import kd.swc.hsbp.common.dynamic.grid.MulBasedataFieldParamContainer;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

public class ContrastGridViewHelper {

    public static final Log logger = LogFactory.getLog(ContrastGridViewHelper.class);

    /**
     * Maps a source entity number to its query-view form id. Only hcdm_salarystandard is
     * registered, so any other entity id gives getStandardCompareForm a null form id.
     */
    private static final Map<String, String> entityQueryViewMap = new HashMap<String, String>(2);

    static {
        entityQueryViewMap.put("hcdm_salarystandard", "hcdm_salarystdqueryview");
    }

    public final static int MAX_TOTAL_ROW = 100000;
    public static final int DEFAULT_PAGE_ROWS = 5000;// 每页查询最大的行数

    /**
     * 创建表格分录
     *
     * @param entityMetadata
     * @param standardEntryData
     * @return
     */
    public static EntryAp createEntryApForGrid(EntityMetadata entityMetadata,
            SalaryStandardEntryData standardEntryData) {
        // 创建薪酬标准的主数据或者表格的的分录容器
        List<EntryParamContainer> createEntryBuildParamForTabular = EntryParamContainerHelper
                .createEntryBuildParamForTabular(entityMetadata, standardEntryData);
        // 创建比较属性的容器
        List<EntryParamContainer> entryApBuildParam = EntryParamContainerHelper
                .createMulBaseParamForContrast(entityMetadata, standardEntryData.getContrastPropEntities());
        // 添加其他分录
        entryApBuildParam.addAll(createEntryBuildParamForTabular);
        // 创建父界面的分录控件
        EntryAp entryAp = EntryParamContainerBaseHelper.createControlAp(entryApBuildParam);
        // The control was built from the contrast containers followed by the tabular ones. Row
        // sequence numbers are switched on for the grid.
        entryAp.setShowSeq(true);
        return entryAp;
    }

    /**
     * 注册属性
     *
     * @param standardEntryData
     * @param entryType
     */
    public static void registerPropertyForGrid(SalaryStandardEntryData standardEntryData, EntryType entryType) {
        // 根据结果数据，设置表格的分录容器
        List<EntryParamContainer> entryBuildParamForTabular = EntryParamContainerHelper
                .createEntryBuildParamForTabular(null, standardEntryData);
        // 增加薪酬属性的容器， 来自动生成属性
        List<EntryParamContainer> mulBaseParamForContrast = EntryParamContainerHelper
                .createMulBaseParamForContrast(null, standardEntryData.getContrastPropEntities());
        // Here the tabular containers come first and the contrast ones are appended, the reverse
        // of createEntryApForGrid. Metadata is passed as null on this path.
        entryBuildParamForTabular.addAll(mulBaseParamForContrast);

        // 注册为单据体动态属性
        EntryParamContainerBaseHelper.registProp(entryBuildParamForTabular, entryType);
    }

    /**
     * 从扩展点获取预览条件的过滤参数
     * @param propConfigEntities
     * @param mainPage
     * @return
     */
    public static Map<Long, List<QFilter>> getPreviewQFilterWithExt(List<ContrastPropConfigEntity> propConfigEntities, IFormView mainPage) {
    	// With no main page, or with a model that has no data loaded yet, an empty map is returned
    	// and no extension is asked.
    	if (mainPage == null || !mainPage.getModel().isDataLoaded()) {
    		return Collections.emptyMap();
		}
    	mainPage.getModel().getDataEntity();
    	
    	HRPluginProxy<IHcdmContrastPropExtPlugin> pluginProxy = HRPlugInProxyFactory.create(new HcdmContrastPropPlugin(), IHcdmContrastPropExtPlugin.class,
    			"kd.sdk.swc.hcdm.business.extpoint.salarystd.IHcdmContrastPropExtPlugin#onGetCustomerQFilterForStdPreview", null);
    	
    	// The event carries the property configs and the scene "stdtable_preview". Plugins write
    	// their filters into it, and the map they leave, keyed by property config id, is logged
    	// and returned unchanged.
    	OnGetCustomerQFilterEvent event = new OnGetCustomerQFilterEvent(mainPage);
		event.setPropCfgList(propConfigEntities);
		event.setScene("stdtable_preview");
		
		pluginProxy.<Object>callAfter((plugin) -> {
    		plugin.onGetCustomerQFilterForStdPreview(event);
			return null;
		});
		logger.info("onGetCustomerQFilterForStdPreview : result = {}", event.getCustomerQFilter());
    	return event.getCustomerQFilter();
    }
    
    
    /**
     * 过滤没有权限的属性行
     *
     * @param contrastRowEntities
     * @param contrastPropEntities
     * @param previewQFilterMap
     * @param commonFilterParam
     * @return
     */
    public static Set<Integer> filterContrastRow(List<ContrastRowDataEntity> contrastRowEntities,
                                                 List<ContrastPropEntity> contrastPropEntities,
                                                 Map<Long, List<QFilter>> previewQFilterMap,
                                                 Map<Long, List<Long>> commonFilterParam) {
        // When both filter sources are null or empty, no query runs and the row list is left
        // untouched.
        if (MapUtils.isEmpty(previewQFilterMap) && MapUtils.isEmpty(commonFilterParam)) {
            return Collections.emptySet();
        }
        Map<Long, Set<Long>> originalPropIdSetMap = Maps.newHashMapWithExpectedSize(contrastPropEntities.size());
        Map<Long, Set<Long>> finalPropIdSetMap = Maps.newHashMapWithExpectedSize(contrastPropEntities.size());

        // 获取属性根据配置聚合不同的数据
        for (ContrastRowDataEntity contrastRowEntity : contrastRowEntities) {
            Map<Long, List<Long>> stdPropValueMap = contrastRowEntity.getStdPropValueMap();
            for (Map.Entry<Long, List<Long>> entry : stdPropValueMap.entrySet()) {
                Set<Long> valueSet = originalPropIdSetMap.computeIfAbsent(entry.getKey(), value -> Sets.newHashSet());
                valueSet.addAll(entry.getValue());
            }
        }

        // 从属性配置角度获取数据传值数据
        Map<Long, Integer> propIndex = Maps.newHashMapWithExpectedSize(contrastPropEntities.size());
        // Each property's position in contrastPropEntities is recorded, so the matching slot of
        // every row's array value can be overwritten later.
        for (int i = 0; i < contrastPropEntities.size(); i++) {
            ContrastPropEntity prop = contrastPropEntities.get(i);
            Long propConfigId = prop.getPropConfigId();
            propIndex.put(propConfigId, i);
            ArrayList<QFilter> allFilters = Lists.newArrayList();
            // 获取预览传参
            if (previewQFilterMap != null) {
                List<QFilter> previewQFilters = previewQFilterMap.get(propConfigId);
                if (CollectionUtils.isNotEmpty(previewQFilters)) {
                    allFilters.addAll(previewQFilters);
                }
            }
            // 获取业务传参
            if (commonFilterParam != null) {
                List<Long> values = commonFilterParam.get(propConfigId);
                if (CollectionUtils.isNotEmpty(values)) {
                    // The caller's ids become an "id in" filter. It is passed together with any
                    // preview filters to one query for this property.
                    allFilters.add(new QFilter("id", "in", values));
                }
            }
            // 根据过滤条件查询最终可以被看见的值主键
            if (!allFilters.isEmpty()) {
                // Only properties with at least one filter get an entry in finalPropIdSetMap; the
                // values of all other properties are kept as they are. The query runs against the
                // object type of the property's config.
                SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(prop.getPropConfigEntity().getObjectTypeIId());
                DynamicObject[] finalResult = serviceHelper.query("id", allFilters.toArray(new QFilter[]{}));
                Set<Long> finalIdSet = Arrays.stream(finalResult)
                        .map(rowObj -> rowObj.getLong("id")).collect(Collectors.toSet());
                finalPropIdSetMap.put(propConfigId, finalIdSet);
            }
        }

        // This second pass removes rows from contrastRowEntities itself through the iterator, so
        // the caller's list changes in place. The row indexes of removed rows are collected and
        // returned.
        HashSet<Integer> unPermissionRows = Sets.newHashSetWithExpectedSize(contrastRowEntities.size());
        Iterator<ContrastRowDataEntity> iterator = contrastRowEntities.iterator();
        while (iterator.hasNext()) {
            ContrastRowDataEntity rowDataEntity = iterator.next();
            Map<Long, List<Long>> stdPropValueMap = rowDataEntity.getStdPropValueMap();
            for (Map.Entry<Long, List<Long>> entry : stdPropValueMap.entrySet()) {
                Set<Long> permissionPropIdSet = finalPropIdSetMap.get(entry.getKey());
                // Empty value lists and unfiltered properties are skipped. For example, a row
                // holding values [1,2,3] for a property whose visible set is {2,5} keeps [2]. With
                // a visible set of {5}, nothing remains, so the row is removed and its index
                // recorded.
                if (CollectionUtils.isNotEmpty(entry.getValue()) && permissionPropIdSet != null) {
                    List<Long> permissionValId = entry.getValue().stream()
                            .filter(permissionPropIdSet::contains).collect(Collectors.toList());
                    if (permissionValId.isEmpty()) {// 如果有一个属性值空就删除该行
                        iterator.remove();
                        unPermissionRows.add(rowDataEntity.getRowIndex());
                        // The remaining properties of a removed row are not checked. Entries
                        // narrowed earlier in that row stay narrowed.
                        break;
                    }
                    // The surviving values replace the map entry and the same slot of
                    // getStdContrastArrValue. propIndex always holds this key here, because
                    // finalPropIdSetMap only gets keys that the first loop also put into
                    // propIndex.
                    entry.setValue(permissionValId);
                    // 重置值
                    rowDataEntity.getStdContrastArrValue()
                            .set(propIndex.get(entry.getKey()), permissionValId);
                }
            }
        }
        return unPermissionRows;
    }

    public static FlexPanelAp createQueryPanel(EntityMetadata entityMetadata,
                                               SalaryStandardEntryData standardEntryData) {
        // The panel is built from the same multi-basedata containers that
        // registerPropertyQueryPanel registers on the panel's entity type.
        List<EntryParamContainer> containers = EntryParamContainerHelper
                .createMulBaseParamForQueryPanel(entityMetadata, standardEntryData.getContrastPropEntities());
        return EntryParamContainerHelper.createPanelAp(containers);
    }

    public static void registerPropertyQueryPanel(SalaryStandardEntryData standardEntryData,
                                                  EntityType panelEntityType) {
        List<EntryParamContainer> containers = EntryParamContainerHelper.createMulBaseParamForQueryPanel(null,
                standardEntryData.getContrastPropEntities());
        for (EntryParamContainer entryParamContainer : containers) {
            // Only MulBasedataFieldParamContainer instances register properties; any other
            // container returned by the helper is ignored.
            if (entryParamContainer instanceof MulBasedataFieldParamContainer) {
                ((MulBasedataFieldParamContainer) entryParamContainer).registerProp(panelEntityType);
            }
        }
    }

    /**
     * 获取薪酬标准查询界面
     *
     * @param parentPageId
     * @param pkId
     * @param entityId
     * @return
     */
    public static BaseShowParameter getStandardCompareForm(String parentPageId, Object pkId, String entityId) {
        BaseShowParameter form = new BaseShowParameter();
        form.setPkId(pkId);
        form.setFormId(getQueryViewByEntityId(entityId));
        // The query view opens in a new main tab in view status.
        form.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        form.setStatus(OperationStatus.VIEW);
        // For example, parent "p1" and pk 42 give the page id "p1suffixPageIdStandardCompare42".
        // The same parent and standard therefore always get the same page id.
        form.setPageId(getStdComparePageId(parentPageId, pkId));
        form.setCaption(ResManager.loadKDString("预览分析查询", "ContrastGridViewHelper_0", "swc-hcdm-business", new Object[0]));
        return form;
    }

    private static String getQueryViewByEntityId(String entityId) {
        return entityQueryViewMap.get(entityId);
    }

    private static String getStdComparePageId(String parentPageId, Object pkid) {
        return String.format("%s%s%s", parentPageId, "suffixPageIdStandardCompare", pkid);
    }
}
