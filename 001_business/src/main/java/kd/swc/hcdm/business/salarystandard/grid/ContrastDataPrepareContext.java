/*
 * Gathers, in one constructor pass, everything a contrast grid needs to render a salary standard:
 * the cached standard data of the main page, the filter sent to the grid view, preview filters,
 * the currency record, lookups of grades, ranks and items, the standard values grouped for the
 * grid type, and the database records behind the filtered contrast rows. The grid type picks which
 * value map is built, so after construction exactly one of stdDataMap and dataMap is filled and
 * the other stays null. The getters and setters only read or replace fields; no setter rebuilds
 * the derived maps.
 */
package kd.swc.hcdm.business.salarystandard.grid;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankKey;
import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.swc.hcdm.business.SalaryStandardSerializationUtils;
import kd.swc.hcdm.business.salarystandard.ContrastDataHelper;
import kd.swc.hcdm.business.salarystandard.ContrastGridViewHelper;
import kd.swc.hcdm.business.salarystandard.GradeRankHelper;
import kd.swc.hcdm.business.salarystandard.SalaryStandardCacheHelper;
import kd.swc.hcdm.business.salarystandard.SalaryStandardViewHelper;
import kd.swc.hcdm.business.salarystandard.SalaryStdDataHelper;
import kd.swc.hcdm.business.salarystandard.SalaryStdItemHelper;
import kd.swc.hcdm.common.entity.salarystandard.ContrastDataQueryParam;

public class ContrastDataPrepareContext {

    /**
     * 列表分录实体
     */
    DynamicObjectCollection rows;

    /**
     * 标准表数据
     */
    SalaryStandardEntryData stdData;

    /**
     * 对比属性的筛选条件
     */
    Map<Long, List<Long>> propFilterParam;

    /**
     * Preview query filters built from the contrast property configs; used to narrow the contrast
     * rows in the constructor.
     */
    Map<Long, List<QFilter>> previewQFilterMap;

    /**
     * Database records returned for the filtered contrast rows, as a two-level map keyed by Long
     * ids.
     */
    Map<Long, Map<Long, DynamicObject>> dbData;

    DynamicObject currencyFromDb;

    Map<Long, SalaryGradeEntity> gradeEntityMap;

    Map<Long, SalaryRankEntity> rankEntityMap;

    /**
     * Standard values per grade and rank, each keyed by field key; filled only for the
     * hcdm_contrastgrid grid type.
     */
    Map<GradeRankKey, Map<String, BigDecimal>> stdDataMap;

    IFormView mainView;

    IFormView gridView;

    ContrastDataQueryParam queryParam;

    /**
     * Standard values per grade id, keyed by field key; filled only for grid types other than
     * hcdm_contrastgrid.
     */
    Map<Long, Map<String, BigDecimal>> dataMap;

    Map<Long,SalaryStdItemEntity> itemMap;

    public ContrastDataPrepareContext(IFormView mainView, IFormView gridView, String gridType) {
        this.mainView = mainView;
        this.gridView = gridView;
        // 列表分录实体
        DynamicObject dataEntity = new DynamicObject(gridView.getModel().getDataEntityType());
        // A new data entity of the grid model's type is built here, so rows is that new object's
        // entryentity collection, not rows already loaded in the grid.
        this.rows = dataEntity.getDynamicObjectCollection("entryentity");

        // 标准表数据
        this.stdData = SalaryStandardCacheHelper.getEntryData(mainView.getPageId());

        // 对比属性的筛选条件
        String filterParam = (String) gridView.getFormShowParameter().getCustomParam("contrastFilterParam");
        // The custom param contrastFilterParam arrives as JSON; when deserialization yields null,
        // propFilterParam is set to null as well rather than an empty map.
        queryParam = SalaryStandardSerializationUtils.fromJsonString(filterParam, ContrastDataQueryParam.class);
        this.propFilterParam = queryParam == null ? null : queryParam.getPropValues();

        // Only each contrast property's config is passed on, together with the main view.
        this.previewQFilterMap = ContrastGridViewHelper.getPreviewQFilterWithExt(stdData.getContrastPropEntities()
                .stream()
                .map(ContrastPropEntity::getPropConfigEntity)
                .collect(Collectors.toList()), mainView);

        // Currency record looked up by the currency id on the standard's base entity.
        this.currencyFromDb=SalaryStandardViewHelper.queryCurrencyFromDb(stdData.getStdBaseEntity().getCurrencyId());

        // Lookups by grade and rank identity and by salary item id, built before the value
        // grouping below, which takes the grade and rank maps.
        this.gradeEntityMap =GradeRankHelper.groupByGradeIdentity(stdData.getGradeEntities());
        this.rankEntityMap = GradeRankHelper.groupByRankIdentity(stdData.getRankEntities());
        itemMap = SalaryStdItemHelper.groupBySalaryItemId(stdData.getItemEntities());
        // Contrast grids take values keyed by grade-and-rank pairs; any other grid type takes
        // values per grade, grouped over grades sorted by the display's grade sort setting.
        if (gridType.equals("hcdm_contrastgrid")){
            Map<GradeRankKey, List<SalaryStdDataEntity>> gradeRankDataMap = SalaryStdDataHelper.groupByGradeRankKey(stdData.getStdDataEntities(), gradeEntityMap, rankEntityMap);
            stdDataMap = SalaryStdDataHelper.groupDataForTabularFieldKey(gradeRankDataMap);
        }

        else {
            Map<Long, List<SalaryStdDataEntity>> gradeDataMap = SalaryStdDataHelper.groupByGrade(stdData.getStdDataEntities());
            List<SalaryGradeEntity> gradeEntities = GradeRankHelper.sortGradeList(stdData.getGradeEntities(),
                    stdData.getDisplayParam().getDisplaySalaryGradeSort());
            dataMap = SalaryStdDataHelper.groupDataForGroupItemFieldKey(gradeDataMap, gradeEntities);
        }
        // 对比行过滤
        List<ContrastPropEntity> contrastPropEntities = stdData.getContrastPropEntities();
        List<ContrastRowDataEntity> contrastRowEntities = stdData.getContrastRowEntities();
        // The filter result is not assigned, so its effect reaches later steps only through the
        // lists passed in; it runs before queryFromDb, which is given the same row list.
        ContrastGridViewHelper.filterContrastRow(contrastRowEntities, contrastPropEntities, previewQFilterMap, propFilterParam);

        this.dbData = ContrastDataHelper.queryFromDb(contrastPropEntities,contrastRowEntities);

    }

    public Map<Long, SalaryStdItemEntity> getItemMap() {
        return itemMap;
    }

    public void setItemMap(Map<Long, SalaryStdItemEntity> itemMap) {
        this.itemMap = itemMap;
    }

    public SalaryStandardEntryData getStdData() {
        return stdData;
    }

    /**
     * Replaces only the standard data; grade, rank, item and value maps built from the old data
     * stay as they were.
     */
    public void setStdData(SalaryStandardEntryData stdData) {
        this.stdData = stdData;
    }

    public Map<Long, Map<String, BigDecimal>> getDataMap() {
        return dataMap;
    }

    public void setDataMap(Map<Long, Map<String, BigDecimal>> dataMap) {
        this.dataMap = dataMap;
    }

    public DynamicObjectCollection getRows() {
        return rows;
    }

    public void setRows(DynamicObjectCollection rows) {
        this.rows = rows;
    }

    /**
     * Same field as getStdData and setStdData under a second name.
     */
    public SalaryStandardEntryData getStandardEntryData() {
        return stdData;
    }

    public void setStandardEntryData(SalaryStandardEntryData standardEntryData) {
        this.stdData = standardEntryData;
    }

    public Map<Long, List<Long>> getPropFilterParam() {
        return propFilterParam;
    }

    public void setPropFilterParam(Map<Long, List<Long>> propFilterParam) {
        this.propFilterParam = propFilterParam;
    }

    public Map<Long, List<QFilter>> getPreviewQFilterMap() {
        return previewQFilterMap;
    }

    public void setPreviewQFilterMap(Map<Long, List<QFilter>> previewQFilterMap) {
        this.previewQFilterMap = previewQFilterMap;
    }

    public Map<Long, Map<Long, DynamicObject>> getDbData() {
        return dbData;
    }

    public void setDbData(Map<Long, Map<Long, DynamicObject>> dbData) {
        this.dbData = dbData;
    }

    public DynamicObject getCurrencyFromDb() {
        return currencyFromDb;
    }

    public void setCurrencyFromDb(DynamicObject currencyFromDb) {
        this.currencyFromDb = currencyFromDb;
    }

    public Map<Long, SalaryGradeEntity> getGradeEntityMap() {
        return gradeEntityMap;
    }

    public void setGradeEntityMap(Map<Long, SalaryGradeEntity> gradeEntityMap) {
        this.gradeEntityMap = gradeEntityMap;
    }

    public Map<Long, SalaryRankEntity> getRankEntityMap() {
        return rankEntityMap;
    }

    public void setRankEntityMap(Map<Long, SalaryRankEntity> rankEntityMap) {
        this.rankEntityMap = rankEntityMap;
    }

    public Map<GradeRankKey, Map<String, BigDecimal>> getStdDataMap() {
        return stdDataMap;
    }

    public void setStdDataMap(Map<GradeRankKey, Map<String, BigDecimal>> stdDataMap) {
        this.stdDataMap = stdDataMap;
    }

    public IFormView getMainView() {
        return mainView;
    }

    public void setMainView(IFormView mainView) {
        this.mainView = mainView;
    }

    public IFormView getGridView() {
        return gridView;
    }

    public void setGridView(IFormView gridView) {
        this.gridView = gridView;
    }

    public ContrastDataQueryParam getQueryParam() {
        return queryParam;
    }

    public void setQueryParam(ContrastDataQueryParam queryParam) {
        this.queryParam = queryParam;
    }
}
