/*
 * Turns the contrast rows of a salary standard into a paged grid. Each row's key-property value
 * lists are expanded as a Cartesian product with the grade/rank pairs that its range code yields,
 * and only the slice between a start and an end index is built. getMaxTotalRow counts that product
 * over all filtered rows so the caller knows the grid height. getFormDataForGrid finds where
 * startIndex falls (calStartMatrix), walks forward with an odometer-style pointer (movePointer)
 * and fills grid rows from the amount, base-data and currency data in a
 * ContrastDataPrepareContext. createEntryApForGrid and registerPropertyForGrid build the entry
 * control and its properties from entry parameter containers.
 */
package kd.swc.hcdm.business.salarystandard;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.IFormView;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankKey;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankRangeDBEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.swc.hcdm.business.SalaryStandardSerializationUtils;
import kd.swc.hcdm.business.salarystandard.grid.ContrastDataPrepareContext;
import kd.swc.hcdm.business.salarystandard.grid.EntryParamContainerHelper;
import kd.swc.hcdm.common.entity.salarystandard.BaseDynamicGridFieldIdGenerationParam;
import kd.swc.hcdm.common.entity.salarystandard.ContrastCartesianGradeItemEntity;
import kd.swc.hcdm.common.entity.salarystandard.ContrastDataQueryParam;
import kd.swc.hcdm.common.entity.salarystandard.DynamicFieldIdGenerationParamForGroup;
import kd.swc.hcdm.common.entity.salarystandard.DynamicFieldIdGenerationParamForTabular;
import kd.swc.hcdm.common.entity.salarystandard.FixedFieldIdGenerationParam;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainer;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainerBaseHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.MapUtils;

/**
 * Stateless: every member is static, and all shared state lives in the arguments, the cached
 * standard data and the prepare context.
 */
public class SalaryStandContrastGridViewHelper {

    /**
     * The contrast multi-basedata parameters are placed ahead of the group-item parameters in the
     * list handed to createControlAp, and the entry shows a sequence column.
     */
    public static EntryAp createEntryApForGrid(EntityMetadata entityMetadata, SalaryStandardEntryData standardEntryData) {
        List<EntryParamContainer> createEntryBuildParamForGroupItem = EntryParamContainerHelper.createEntryBuildParamForGroupItem(entityMetadata, standardEntryData);
        List<EntryParamContainer> entryApBuildParam = EntryParamContainerHelper.createMulBaseParamForContrast(entityMetadata, standardEntryData.getContrastPropEntities());
        entryApBuildParam.addAll(createEntryBuildParamForGroupItem);
        EntryAp entryAp = EntryParamContainerBaseHelper.createControlAp(entryApBuildParam);
        entryAp.setShowSeq(true);
        return entryAp;
    }

    /**
     * Registers the same two kinds of parameters on the entry type, but built without metadata
     * (null) and with the group-item parameters ahead of the contrast ones, the reverse of the
     * order in createEntryApForGrid.
     */
    public static void registerPropertyForGrid(SalaryStandardEntryData standardEntryData, EntryType entryType) {
        List<EntryParamContainer> createEntryBuildParamForGroupItem = EntryParamContainerHelper.createEntryBuildParamForGroupItem(null, standardEntryData);
        List<EntryParamContainer> mulBaseParamForContrast = EntryParamContainerHelper.createMulBaseParamForContrast(null, standardEntryData.getContrastPropEntities());
        createEntryBuildParamForGroupItem.addAll(mulBaseParamForContrast);
        EntryParamContainerBaseHelper.registProp(createEntryBuildParamForGroupItem, entryType);
    }

    /**
     * Returns 0 when the view or either page id is missing. Otherwise it reads the standard data
     * cached under the main page id and the JSON filter stored as the grid view's custom parameter
     * contrastFilterParam.
     */
    public static int getMaxTotalRow(IFormView anyView, String mainPageId, String gridViewPageId) {
        if (anyView == null || StringUtils.isEmpty(mainPageId) || StringUtils.isEmpty(gridViewPageId)) {
            return 0;
        }

        IFormView mainView = anyView.getView(mainPageId);
        IFormView gridView = anyView.getView(gridViewPageId);
        // 缓存
        SalaryStandardEntryData stdData = SalaryStandardCacheHelper.getEntryData(mainPageId);
        String filterParam = (String) gridView.getFormShowParameter().getCustomParam("contrastFilterParam");
        ContrastDataQueryParam queryParam = SalaryStandardSerializationUtils.fromJsonString(filterParam, ContrastDataQueryParam.class);
        // Preview filters are built from each contrast property's config and evaluated against the
        // main view, not the grid view.
        Map<Long, List<QFilter>> previewQFilterMap =
            ContrastGridViewHelper.getPreviewQFilterWithExt(stdData.getContrastPropEntities()
                    .stream()
                    .map(ContrastPropEntity::getPropConfigEntity).collect(Collectors.toList()),
                mainView);
        // A filter string that parses to null means no property-value filter, and null is passed
        // on in its place.
        return getMaxTotalRow(stdData, queryParam == null ? null : queryParam.getPropValues(), previewQFilterMap);
    }

    /**
     * Runs the contrast rows through filterContrastRow, then sums each row's Cartesian size;
     * grades and ranks are keyed by identity for the range-code lookup.
     */
    private static int getMaxTotalRow(SalaryStandardEntryData standardEntryData, Map<Long, List<Long>> propFilterParam,
        Map<Long, List<QFilter>> previewQFilterMap) {
        List<ContrastRowDataEntity> contrastRowEntities = standardEntryData.getContrastRowEntities();
        ContrastGridViewHelper.filterContrastRow(contrastRowEntities,
            standardEntryData.getContrastPropEntities(),
            previewQFilterMap, propFilterParam);

        List<SalaryGradeEntity> gradeEntities = standardEntryData.getGradeEntities();
        Map<Long, SalaryGradeEntity> gradeEntityMap = GradeRankHelper.groupByGradeIdentity(gradeEntities);
        Map<Long, SalaryRankEntity> rankEntityMap = GradeRankHelper.groupByRankIdentity(standardEntryData.getRankEntities());
        // Any positive flag value switches salary ranks on; zero or a negative value leaves them
        // off.
        boolean isUseSalaryRank = standardEntryData.getStdBaseEntity()
            .getIsUseSalaryRank() > 0;
        return countAllCartesianResult(contrastRowEntities, gradeEntityMap, rankEntityMap,
            isUseSalaryRank, gradeEntities);
    }

    /**
     * 准备表格数据
     *
     * @param startIndex 起始行
     * @param endIndex   结束行
     * @param context    准备上下文
     * @return 表格数据
     */
    public static DynamicObject[] getFormDataForGrid(int startIndex, int endIndex, ContrastDataPrepareContext context) {
        // Builds the requested slice into context.getRows(): the Cartesian items for the slice are
        // computed from the context's standard data and turned into rows. Then every row in the
        // collection, including any already there, has its amounts fixed to the currency's amount
        // precision.
        SalaryStandardEntryData standardEntryData = context.getStdData();
        DynamicObject currencyFromDb = context.getCurrencyFromDb();
        Map<Long, SalaryGradeEntity> gradeEntityMap = context.getGradeEntityMap();
        Map<Long, SalaryRankEntity> rankEntityMap = context.getRankEntityMap();
        Map<Long, SalaryStdItemEntity> itemMap = context.getItemMap();
        Map<Long, Map<String, BigDecimal>> dataMap = context.getDataMap();
        Map<Long, Map<Long, DynamicObject>> dbData = context.getDbData();
        DataEntityPropertyCollection entityProperties = context.getRows().getDynamicObjectType().getProperties();

        boolean isUseSalaryRank = context.getStdData().getStdBaseEntity()
            .getIsUseSalaryRank() > 0;

        // endIndex is exclusive and each row is asked only for the items still missing, so a slice
        // from 0 to 50 yields at most 50 items.
        List<ContrastCartesianGradeItemEntity> cartesianResult = transToCartesianResult(
            context.getStdData().getContrastRowEntities(), standardEntryData.getGradeEntities(),
            gradeEntityMap, rankEntityMap, startIndex, endIndex,
            context.getStdData().getContrastPropEntities(), isUseSalaryRank);
        // 装配数据
        assembleDataToGrid(context.getRows(), currencyFromDb, dataMap, dbData, entityProperties,
            cartesianResult, itemMap, rankEntityMap);

        int amtPrecision = standardEntryData.getStdBaseEntity()
            .getCurrencyEntity()
            .getAmtPrecision();
        for (DynamicObject row : context.getRows()) {
            SalaryStandardViewHelper.fixAmtPrecision(row, amtPrecision);
        }
        // The array is built from the whole collection, not only from the rows added by this call.
        return context.getRows().toArray(new DynamicObject[0]);
    }

    /**
     * Regroups the items so that all items with the same key-property value list sit next to each
     * other, in first-seen order, then emits one new grid row per item. The caller's
     * cartesianResult list is emptied at the end, so it must not be read again afterwards.
     */
    private static void assembleDataToGrid(DynamicObjectCollection rows, DynamicObject currencyFromDb,
        Map<Long, Map<String, BigDecimal>> dataMap, Map<Long, Map<Long, DynamicObject>> dbData,
        DataEntityPropertyCollection entityProperties,
        List<ContrastCartesianGradeItemEntity> cartesianResult, Map<Long, SalaryStdItemEntity> itemMap,
        Map<Long, SalaryRankEntity> rankEntityMap) {
        List<ContrastCartesianGradeItemEntity> objects = Lists.newArrayList();
        LinkedHashMap<List<Long>, List<ContrastCartesianGradeItemEntity>> tempMap = Maps.newLinkedHashMap();
        for (ContrastCartesianGradeItemEntity entity : cartesianResult) {
            // The value list itself is the map key, so two items share a group only when their
            // values are equal element by element and in the same order.
            List<ContrastCartesianGradeItemEntity> values =
                tempMap.getOrDefault(entity.getContrastPropValues(), Lists.newArrayList());
            values.add(entity);
            tempMap.putIfAbsent(entity.getContrastPropValues(), values);
        }
        // 关键属性值之间仍然按照职等排序
        for (List<ContrastCartesianGradeItemEntity> value : tempMap.values()) {
            // Sorts within a group by ascending grade index. If either item has no grade, the
            // comparator returns 0, and List.sort is stable, so those items keep their relative
            // order.
            value.sort((o1, o2) -> {
                int result = 0;
                SalaryGradeEntity source = o1.getGradeEntity();
                SalaryGradeEntity target = o2.getGradeEntity();
                if (source != null && target != null) {
                    result += source.getGradeIndex() - target.getGradeIndex();
                    return result;
                }
                return result;
            });
        }
        tempMap.values().forEach(objects::addAll);
        // Each item becomes exactly one row; fields whose names match none of the branches below
        // stay unset.
        for (ContrastCartesianGradeItemEntity resultGradeItem : objects) {
            DynamicObject tempRow = new DynamicObject(rows.getDynamicObjectType());
            for (IDataEntityProperty tempProperty : entityProperties) {
                String tempPropertyName = tempProperty.getName();
                SalaryGradeEntity gradeEntity = resultGradeItem.getGradeEntity();
                // dgdf fields are dynamic: either a multi-basedata column for one key property or
                // an amount column for an item/rank pair.
                if (tempPropertyName.startsWith("dgdf")) {
                    BaseDynamicGridFieldIdGenerationParam fieldIdGenerationParam =
                            BaseDynamicGridFieldIdGenerationParam.parseFrom(tempPropertyName);
                    if (SWCStringUtils.equals(fieldIdGenerationParam.getFieldType(), "mulbasedatafield")) {
                        DynamicFieldIdGenerationParamForTabular generationParam =
                            DynamicFieldIdGenerationParamForTabular.parseFrom(tempPropertyName);
                        // The identity id of a tabular field is a contrast property config id. Its
                        // position in the item's property id list gives the value id to look up in
                        // dbData.
                        Long propConfId = generationParam.getIdentityId();
                        int index = resultGradeItem.getContrastPropIds().indexOf(propConfId);
                        // Skips the cell when the item has no value for this property, or when no
                        // base data is loaded for the property or for this value; the cell stays
                        // empty.
                        if (index < 0 || MapUtils.isEmpty(dbData.get(propConfId))) {
                            continue;
                        }
                        Long propValue = resultGradeItem.getContrastPropValues().get(index);
                        if (dbData.get(propConfId).get(propValue) == null) {
                            continue;
                        }
                        // The multi-basedata cell takes a collection that holds the single wrapped
                        // base-data object.
                        DynamicObjectCollection dynamicObjects = new DynamicObjectCollection();
                        DynamicObject mulBaseDynamicObject = ContrastDataHelper.createMulBaseDynamicObject(
                            (MulBasedataProp)tempProperty, dbData.get(propConfId).get(propValue));
                        dynamicObjects.add(mulBaseDynamicObject);
                        tempRow.set(tempPropertyName, dynamicObjects);
                    } else {
                        // Rank identities of the item's grade. The set stays empty when the item
                        // has no rank set, so the standard/standard check below never sets a value
                        // for such items.
                        Set<SalaryRankEntity> rankEntities = resultGradeItem.getRankEntities();
                        Set<Long> rankIds = new HashSet<>(16);
                        if (rankEntities != null) {
                            rankIds = rankEntities
                                .stream()
                                .map(SalaryRankEntity::getRankIdentity)
                                .collect(Collectors.toSet());
                        }
                        DynamicFieldIdGenerationParamForGroup paramForGroup =
                            DynamicFieldIdGenerationParamForGroup.parseFrom(tempPropertyName);
                        Long itemId = paramForGroup.getItemId();
                        Long rankId = paramForGroup.getRankId();
                        // Amounts are looked up first by grade identity, then by the matched key
                        // derived from the field name.
                        String matchedKey = paramForGroup.generateDataMatchedKey();
                        SalaryStdItemEntity stdItemEntity = itemMap.get(itemId);
                        SalaryRankEntity rankEntity = rankEntityMap.get(rankId);
                        if (gradeEntity != null) {
                            Map<String, BigDecimal> tempData = dataMap.get(gradeEntity.getGradeIdentity());
                            if (tempData != null) {
                                // Only a standard-label item in a standard-label rank column is
                                // limited to ranks that belong to this item's grade. For example,
                                // a grade covering ranks {R1, R2} gets a value in the R1 column,
                                // while its R3 column stays empty. All other item/rank columns are
                                // filled whenever the grade has data.
                                if (stdItemEntity != null && stdItemEntity.getItemLabel() == SalaryItemLabelEnum.STANDARD
                                    && rankEntity != null && rankEntity.getRankLabel() == SalaryRankLabelEnum.STANDARD) {
                                    if (rankIds.contains(rankId)) {
                                        tempRow.set(tempPropertyName, tempData.get(matchedKey));
                                    }
                                } else {
                                    tempRow.set(tempPropertyName, tempData.get(matchedKey));
                                }
                            }
                        }
                    }
                } else if (tempPropertyName.startsWith("dgff")) {
                    // Of the fixed fields, only grade is filled here, with the grade's name; rows
                    // without a grade leave it empty.
                    FixedFieldIdGenerationParam generationParam =
                        FixedFieldIdGenerationParam.parseFrom(tempPropertyName);
                    if(SWCStringUtils.equals(generationParam.getName(), "grade")) {
                        if (gradeEntity != null) {
                            String gradeName = gradeEntity.getGradeName();
                            tempRow.set(tempPropertyName, gradeName);
                        }
                    }
                }
                // Every row gets the currency object that the caller loaded.
                if (SWCStringUtils.equals("currencyfield", tempPropertyName)) {
                    tempRow.set(tempPropertyName, currencyFromDb);
                }
            }
            rows.add(tempRow);
        }
        cartesianResult.clear();
    }

    /**
     * 把一个区间内的笛卡尔结果全部算出来
     *
     * @param rowDataEntities 二维数据
     * @param rankEntityMap   职级
     * @param startIndex      起始行
     * @param endIndex        结束行
     */
    private static List<ContrastCartesianGradeItemEntity> transToCartesianResult(
        List<ContrastRowDataEntity> rowDataEntities, List<SalaryGradeEntity> gradeEntityList,
        Map<Long, SalaryGradeEntity> gradeEntityMap, Map<Long, SalaryRankEntity> rankEntityMap, int startIndex,
        int endIndex, List<ContrastPropEntity> contrastPropEntities, boolean isUseSalaryRank) {
        // An empty or inverted range returns an empty list at once.
        List<ContrastCartesianGradeItemEntity> lastResult = new ArrayList<>(10);
        if (endIndex <= startIndex) {
            return lastResult;
        }

        // resetIndex renumbers the rows 0..n-1 in list order and overwrites each entity's
        // rowIndex. The row loop below relies on these consecutive keys and stops at the first key
        // that is missing.
        Map<Integer, ContrastRowDataEntity> newCommonPropData = resetIndex(rowDataEntities);
        Map<Integer, SalaryGradeEntity> gradeMapByIndexAsc = GradeRankHelper.gradeMapByIndexAsc(gradeEntityMap.values());
        // The by-index rank map is built from fetchStandardRank's result, not from every rank in
        // rankEntityMap.
        Map<Integer, SalaryRankEntity> rankMapByIndexAsc = GradeRankHelper.rankMapByIndexAsc(GradeRankHelper.fetchStandardRank(rankEntityMap.values()));
        // 算出笛卡尔变化起始值
        CartesianIndexMatrix startIndexMatrix = calStartMatrix(newCommonPropData, gradeMapByIndexAsc, rankMapByIndexAsc,
            rankEntityMap, startIndex, endIndex, contrastPropEntities, gradeEntityList, isUseSalaryRank);
        int dataSize = endIndex - startIndex;
        CartesianRowEntity cartesianRowEntity = new CartesianRowEntity(startIndexMatrix, dataSize);
        // 从指定行开始计算笛卡尔数据
        for (int startRow = startIndexMatrix.getStartRowIndex(); newCommonPropData.containsKey(startRow); startRow++) {
            ContrastRowDataEntity rowDataEntity = newCommonPropData.get(startRow);
            GradeRankRangeDBEntity rangeDBEntity = rowDataEntity.getGradeRankRangeDBEntity();
            List<GradeRankKey> gradeRankKeyOfRow = new ArrayList<>(10);
            if (rangeDBEntity != null) {
                gradeRankKeyOfRow =
                        GradeRankHelper.getGradeRankKeyFromRangeCode(rangeDBEntity.getRuntimeRangeCodeArr(),
                                rangeDBEntity.getRankNum(), gradeMapByIndexAsc, rankMapByIndexAsc, rankEntityMap,
                                gradeEntityList, isUseSalaryRank);
            }
            Map<SalaryGradeEntity, Set<SalaryRankEntity>> gradeEntitySetMap = getGradeRankEntityMap(gradeRankKeyOfRow);
            List<Map.Entry<SalaryGradeEntity, Set<SalaryRankEntity>>> gradeEntitySetMapList =
                Lists.newArrayListWithExpectedSize(gradeEntitySetMap.size());
            gradeEntitySetMapList.addAll(gradeEntitySetMap.entrySet());
            gradeEntitySetMapList.sort(new Comparator<Map.Entry<SalaryGradeEntity, Set<SalaryRankEntity>>>() {
                @Override
                public int compare(Map.Entry<SalaryGradeEntity, Set<SalaryRankEntity>> o1,
                    Map.Entry<SalaryGradeEntity, Set<SalaryRankEntity>> o2) {
                    return o1.getKey().getGradeIndex() - o2.getKey().getGradeIndex();
                }
            });
            // Each row may add only the items still missing; for example, with dataSize 50 and 38
            // already collected, this row is asked for 12.
            cartesianRowEntity.setDataSize(dataSize - lastResult.size());
            List<ContrastCartesianGradeItemEntity> tempResult =
                transOneRowToCartesianResult(rowDataEntity.getStdPropValueMap(), gradeEntitySetMapList,
                    cartesianRowEntity, contrastPropEntities, startRow);
            lastResult.addAll(tempResult);
            // Cleared after the first row, so that cartesianRowEntity does not treat later rows as
            // the first row.
            cartesianRowEntity.setFirstRowGetData(false);
            // Stops once the slice is full; running out of rows ends the loop earlier and returns
            // a shorter list.
            if (lastResult.size() >= dataSize) {
                break;
            }
        }
        return lastResult;
    }

    /**
     * Groups the keys by grade in first-seen order. The ranks of a grade go into a set, so a
     * repeated grade/rank key counts once, and the map size equals the number of distinct grades.
     */
    private static Map<SalaryGradeEntity, Set<SalaryRankEntity>> getGradeRankEntityMap(List<GradeRankKey> gradeRankKeys) {
        Map<SalaryGradeEntity, Set<SalaryRankEntity>> resultMap = new LinkedHashMap<>(gradeRankKeys.size());
        for (GradeRankKey gradeRankKey : gradeRankKeys) {
            Set<SalaryRankEntity> rankEntitySet =
                resultMap.computeIfAbsent(gradeRankKey.getGradeEntity(), o1 -> Sets.newHashSet());
            rankEntitySet.add(gradeRankKey.getRankEntity());
        }
        return resultMap;
    }

    /**
     * 部分笛卡尔数据转成二维结构
     *
     * @param contrastDataMap            单行笛卡尔二维数据
     * @param gradeRankKeyList           关联职级标识，可以为空，职级标识存在的情况下，表格维度会由：职等职级合一列组成
     * @param cartesianRowEntity         笛卡尔取数状态，含待取数据总数
     * @return 职等职级与关键属性组合的结果列表
     */
    private static List<ContrastCartesianGradeItemEntity> transOneRowToCartesianResult(
        Map<Long, List<Long>> contrastDataMap, List<Map.Entry<SalaryGradeEntity, Set<SalaryRankEntity>>> gradeRankKeyList,
        CartesianRowEntity cartesianRowEntity, List<ContrastPropEntity> contrastPropEntities,
        int curRowIndex) {
        // Produces up to getDataSize() items for one row. Each iteration advances the odometer,
        // then copies the current value of every key property and, while grades remain, the
        // current grade with its rank set.
        List<ContrastCartesianGradeItemEntity> lastResultNew =
            Lists.newArrayListWithExpectedSize(cartesianRowEntity.getDataSize());
        List<Long> propIdList = getPropIdList(contrastDataMap, contrastPropEntities);

        CartesianIndexMatrix startIndexMatrix = cartesianRowEntity.getStartIndexMatrix();
        // The property index map is read from the matrix only after this call, and movePointer
        // then changes that map in place.
        cartesianRowEntity.resetIndexMatrix(initPropIndexMap(propIdList), curRowIndex, propIdList,
            gradeRankKeyList.isEmpty());
        LinkedHashMap<Long, Integer> propIndexMap = startIndexMatrix.getPropIndex();
        // 左右映射指针在各关键属性之间移动
        if (propIndexMap == null || propIndexMap.isEmpty()) {
            return lastResultNew;
        }
        for (int i = 0; i < cartesianRowEntity.getDataSize(); i++) {
            ContrastCartesianGradeItemEntity cartesianItemEntity = new ContrastCartesianGradeItemEntity();
            movePointer(contrastDataMap, gradeRankKeyList.size(), propIndexMap, propIdList,
                startIndexMatrix);
            // A pointer of -1 means every combination of this row has been emitted.
            if (startIndexMatrix.getPointer() == -1) {
                break;
            }

            // Values are copied in the map's own iteration order, which keeps contrastPropIds and
            // contrastPropValues aligned position by position. A property whose index is past the
            // end of its list, such as an empty list, is left out of the item.
            for (Map.Entry<Long, List<Long>> propEntry : contrastDataMap.entrySet()) {
                Long propEntryKey = propEntry.getKey();
                Integer index = propIndexMap.get(propEntryKey);
                if (index == null) {
                    continue;
                }
                List<Long> propEntryValue = propEntry.getValue();
                if (index < propEntryValue.size()) {
                    cartesianItemEntity.getContrastPropIds()
                        .add(propEntryKey);
                    cartesianItemEntity.getContrastPropValues()
                        .add(propEntryValue.get(index));
                }
            }
            // Without grades, or once all grades are used, the item carries only key-property
            // values.
            if (startIndexMatrix.getGradeRankIndex() < gradeRankKeyList.size()) {
                Map.Entry<SalaryGradeEntity, Set<SalaryRankEntity>> salaryGradeEntitySetEntry =
                    gradeRankKeyList.get(startIndexMatrix.getGradeRankIndex());
                cartesianItemEntity.setGradeEntity(salaryGradeEntitySetEntry.getKey());
                cartesianItemEntity.setRankEntities(salaryGradeEntitySetEntry.getValue());
                startIndexMatrix.moveGradeRankIndex();
            }
            lastResultNew.add(cartesianItemEntity);
        }
        return lastResultNew;
    }

    /**
     * Keeps the configured order of contrastPropEntities and lists only the properties present in
     * this row's value map. This order decides which property changes fastest: the last one.
     */
    private static List<Long> getPropIdList(Map<Long, List<Long>> contrastDataMap,
        List<ContrastPropEntity> contrastPropEntities) {
        List<Long> propIdList = new ArrayList<>(10);
        for (ContrastPropEntity contrastPropEntity : contrastPropEntities) {
            if (contrastDataMap.containsKey(contrastPropEntity.getPropConfigId())) {
                propIdList.add(contrastPropEntity.getPropConfigId());
            }
        }
        return propIdList;
    }

    /**
     * 计算起始行及该行内的起始笛卡尔索引矩阵
     */
    private static CartesianIndexMatrix calStartMatrix(Map<Integer, ContrastRowDataEntity> commonPropData,
        Map<Integer, SalaryGradeEntity> gradeMapByIndexAsc, Map<Integer, SalaryRankEntity> rankMapByIndexAsc,
        Map<Long, SalaryRankEntity> rankEntityMap, int startIndex, int endIndex, List<ContrastPropEntity> contrastPropEntities,
        List<SalaryGradeEntity> gradeEntityList, boolean isUseSalaryRank) {
        // Sums row sizes until the running total reaches startIndex. For example, with row sizes
        // 5, 5, 5 and startIndex 7, the totals go 5 and then 10; at row 2 the remaining count is
        // -3, so targetRow steps back to 1 and preRowTotal is 5, which leaves 2 items to skip in
        // row 1.
        CartesianIndexMatrix startMatrix = new CartesianIndexMatrix(startIndex, endIndex);
        int total = 0;
        int targetRow = 0;
        int preRowTotal = 0;
        for (Map.Entry<Integer, ContrastRowDataEntity> mapEntry : commonPropData.entrySet()) {
            targetRow = mapEntry.getKey();
            ContrastRowDataEntity rowDataEntity = mapEntry.getValue();
            GradeRankRangeDBEntity rangeDBEntity = rowDataEntity.getGradeRankRangeDBEntity();
            List<GradeRankKey> gradeRankKeyOfRow = new ArrayList<>(10);
            if (rangeDBEntity != null) {
                gradeRankKeyOfRow =
                        GradeRankHelper.getGradeRankKeyFromRangeCode(rangeDBEntity.getRuntimeRangeCodeArr(),
                                rangeDBEntity.getRankNum(), gradeMapByIndexAsc, rankMapByIndexAsc, rankEntityMap,
                                gradeEntityList, isUseSalaryRank);
            }
            Map<SalaryGradeEntity, Set<SalaryRankEntity>> gradeEntitySetMap = getGradeRankEntityMap(gradeRankKeyOfRow);
            // With startIndex 0 the loop breaks on the first row with nothing to skip. If
            // startIndex exceeds the grand total, the loop ends on the last row without breaking.
            int leftFetchSize = startIndex - total;
            if (leftFetchSize > 0) {
                preRowTotal = total;
                total += countCartesianResult(rowDataEntity.getStdPropValueMap(), gradeEntitySetMap.size());
            } else {
                if (targetRow > 0) {
                    targetRow--;
                }
                break;
            }
        }
        startMatrix.setStartRowIndex(targetRow);
        // With no rows at all, the start row stays 0 and the matrix gets no property index map
        // from this method.
        ContrastRowDataEntity rowDataEntity = commonPropData.get(targetRow);
        if (rowDataEntity == null) {
            return startMatrix;
        }
        GradeRankRangeDBEntity rangeDBEntity = rowDataEntity.getGradeRankRangeDBEntity();
        List<GradeRankKey> gradeRankKeyOfRow = new ArrayList<>(10);
        if (rangeDBEntity != null) {
            gradeRankKeyOfRow =
                GradeRankHelper.getGradeRankKeyFromRangeCode(rangeDBEntity.getRuntimeRangeCodeArr(),
                    rangeDBEntity.getRankNum(), gradeMapByIndexAsc, rankMapByIndexAsc, rankEntityMap,
                    gradeEntityList, isUseSalaryRank);
        }
        Map<SalaryGradeEntity, Set<SalaryRankEntity>> gradeEntitySetMap = getGradeRankEntityMap(gradeRankKeyOfRow);
        // The number of items in the start row that lie before startIndex.
        int dataSize = startIndex - preRowTotal;
        setStartCartesianIndexMatrix(rowDataEntity.getStdPropValueMap(), gradeEntitySetMap.size(), dataSize,
            startMatrix, contrastPropEntities);
        return startMatrix;
    }

    /**
     * Advances the indices like an odometer. The grade-rank position (pointer -2) is the innermost
     * digit, then the properties from last to first in propIdList; -1 means the row is exhausted.
     * Example: with A holding 2 values, B holding 3 and 2 grades, once the grade index reaches 2,
     * B moves to 1 and the grades restart; when B reaches 3 the pointer steps to A, A moves to 1
     * and B returns to 0.
     */
    private static void movePointer(Map<Long, List<Long>> contrastDataMap, int gradeRankKeyListSize,
        LinkedHashMap<Long, Integer> propIndexMap, List<Long> propIdList, CartesianIndexMatrix curEndMatrix) {
        boolean isPointerMoveRight = false;
        while (!isPointerMoveRight) {
            int pointer = curEndMatrix.getPointer();
            if (pointer == -2) {
                // The grades for the current combination are used up, which happens at once when
                // the row has no grades, so the last property advances.
                if (curEndMatrix.getGradeRankIndex() >= gradeRankKeyListSize) {
                    curEndMatrix.setPointer(propIdList.size() - 1);
                    // 发生交换
                    Long propId = propIdList.get(curEndMatrix.getPointer());
                    propIndexMap.put(propId, propIndexMap.get(propId) + 1);
                } else {
                    isPointerMoveRight = true;
                }
                continue;
            }
            // 整合完成
            if (pointer == -1) {
                break;
            }
            Long propId = propIdList.get(pointer);
            int index = propIndexMap.get(propId);
            List<Long> contrastDataIds = contrastDataMap.get(propId);
            // 未产生交换
            if (index < contrastDataIds.size()) {
                // 初始化向右指针右边的元素对应的下标
                for (int pos = pointer + 1; pos < propIdList.size(); pos++) {
                    Long nextPropId = propIdList.get(pos);
                    propIndexMap.put(nextPropId, 0);
                }
                // 重置职等职级下标与指针
                curEndMatrix.resetGradeRankIndex();
                curEndMatrix.resetPointer();
                isPointerMoveRight = true;
                continue;
            }
            // This property has run past its end. The matrix moves the pointer, and the property
            // it now points to is advanced, carrying like a digit overflow.
            pointer = curEndMatrix.movePointer();
            if (pointer == -1) {
                // 整合完成
                break;
            }
            // 发生交换，前一属性下标加一
            Long prePropId = propIdList.get(pointer);
            propIndexMap.put(prePropId, propIndexMap.get(prePropId) + 1);
        }
    }

    /**
     * 设置起始笛卡尔索引矩阵，移动指针
     */
    private static CartesianIndexMatrix setStartCartesianIndexMatrix(Map<Long, List<Long>> contrastDataMap,
        int gradeRankKeyListSize, int dataSize, CartesianIndexMatrix startMatrix,
        List<ContrastPropEntity> contrastPropEntities) {
        // Positions the start matrix by replaying dataSize steps of the same odometer used when
        // emitting items, stopping early if the row runs out.
        List<Long> propIdList = getPropIdList(contrastDataMap, contrastPropEntities);
        LinkedHashMap<Long, Integer> propIndexMap = initPropIndexMap(propIdList);
        startMatrix.setPropIndex(propIndexMap);
        for (int index = 0; index < dataSize; index++) {
            movePointer(contrastDataMap, gradeRankKeyListSize, propIndexMap, propIdList, startMatrix);
            startMatrix.moveGradeRankIndex();
            if (startMatrix.getPointer() == -1) {
                break;
            }
        }
        return startMatrix;
    }

    /**
     * 初始化下标map
     * 树状图的一条路径的终点下标，
     * 默认值从0开始，还是从左往右，
     * 某一个属性集合元素被选完，则发生交换
     */
    private static LinkedHashMap<Long, Integer> initPropIndexMap(List<Long> propIdList) {
        // Every property starts at its first value, index 0.
        LinkedHashMap<Long, Integer> propIndexMap = Maps.newLinkedHashMapWithExpectedSize(propIdList.size());
        for (Long propId : propIdList) {
            propIndexMap.put(propId, 0);
        }
        return propIndexMap;
    }

    /**
     * 统计全部行的笛卡尔积总数
     *
     * @param gradeEntityMap      职等
     * @param rankEntityMap       职级
     */
    private static int countAllCartesianResult(List<ContrastRowDataEntity> contrastRowEntities,
        Map<Long, SalaryGradeEntity> gradeEntityMap, Map<Long, SalaryRankEntity> rankEntityMap,
        boolean isUseSalaryRank, List<SalaryGradeEntity> gradeEntityList) {
        // Totals every row's item count with the same grade-rank grouping that the paging code
        // uses to build rows.
        int maxTotalRow = 0;
        Map<Integer, SalaryGradeEntity> gradeMapByIndexAsc = GradeRankHelper.gradeMapByIndexAsc(gradeEntityMap.values());
        Map<Integer, SalaryRankEntity> rankMapByIndexAsc = GradeRankHelper.rankMapByIndexAsc(GradeRankHelper.fetchStandardRank(rankEntityMap.values()));
        for (ContrastRowDataEntity contrastRowEntity : contrastRowEntities) {
            GradeRankRangeDBEntity rangeDBEntity = contrastRowEntity.getGradeRankRangeDBEntity();
            List<GradeRankKey> gradeRankKeyOfRow = new ArrayList<>(10);
            if (rangeDBEntity != null) {
                gradeRankKeyOfRow =
                        GradeRankHelper.getGradeRankKeyFromRangeCode(rangeDBEntity.getRuntimeRangeCodeArr(),
                                rangeDBEntity.getRankNum(), gradeMapByIndexAsc, rankMapByIndexAsc, rankEntityMap,
                                gradeEntityList, isUseSalaryRank);
            }
            Map<SalaryGradeEntity, Set<SalaryRankEntity>> gradeEntitySetMap = getGradeRankEntityMap(gradeRankKeyOfRow);
            int curRowCount = countCartesianResult(contrastRowEntity.getStdPropValueMap(), gradeEntitySetMap.size());
            maxTotalRow += curRowCount;
        }
        // A sum that has wrapped negative is reported as Integer.MAX_VALUE. An int can never
        // exceed MAX_VALUE, so the second test only catches equality.
        if (maxTotalRow < 0 || maxTotalRow >= Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return maxTotalRow;
    }

    /**
     * 单行笛卡尔积数目
     */
    private static int countCartesianResult(Map<Long, List<Long>> contrastDataMap, int gradeRankKeyCount) {
        // Multiplies the sizes of the key-property value lists, ignoring empty ones, then
        // multiplies by the distinct-grade count when it is non-zero. For example, sizes 2, 0, 3
        // with 4 grades give 2*3*4 = 24, and with no grades 6. A leading empty list keeps total at
        // 0 until the next non-empty list sets it, so a row with no key-property values counts 0
        // even when it has grades.
        int total = 0;
        for (Map.Entry<Long, List<Long>> entry : contrastDataMap.entrySet()) {
            int size = entry.getValue()
                .size();
            if (total == 0) {
                total = size;
            } else {
                // 当前属性组合为空时跳过
                if (size == 0) {
                    continue;
                }
                total = total * size;
            }
        }
        if (gradeRankKeyCount == 0) {
            return total;
        }
        return total * gradeRankKeyCount;
    }

    /**
     * 重置索引值
     */
    private static Map<Integer, ContrastRowDataEntity> resetIndex(List<ContrastRowDataEntity> contrastRowEntities) {
        // Row indices are written into the entities themselves, so every holder of these entities
        // sees the renumbering.
        int rowIndex = 0;
        Map<Integer, ContrastRowDataEntity> rowMap = Maps.newHashMapWithExpectedSize(contrastRowEntities.size());
        for (ContrastRowDataEntity contrastRowEntity : contrastRowEntities) {
            contrastRowEntity.setRowIndex(rowIndex++);
            rowMap.put(contrastRowEntity.getRowIndex(), contrastRowEntity);
        }
        return rowMap;
    }

}
