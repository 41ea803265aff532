/*
 * Pages rows of a salary-standard contrast grid out of a Cartesian product that is never built in
 * full: each contrast row yields every combination of its contrast property values, and each
 * combination is repeated once per grade-rank key. getMaxTotalRow sizes the grid by adding up each
 * row's product count after the rows pass through the preview filters. getFormDataForGrid asks for
 * a window of results. calStartMatrix adds up row counts to find the row and offset where
 * startIndex falls, and setStartCartesianIndexMatrix walks to that offset. transToCartesianResult
 * then keeps walking row by row until enough items exist. movePointer advances the shared
 * CartesianIndexMatrix like an odometer, and assembleDataToGrid turns each item into a grid row.
 */
package kd.swc.hcdm.business.salarystandard;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankKey;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankRangeDBEntity;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankValue;
import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.swc.hcdm.business.SalaryStandardSerializationUtils;
import kd.swc.hcdm.business.salarystandard.grid.ContrastDataPrepareContext;
import kd.swc.hcdm.common.entity.salarystandard.ContrastCartesianItemEntity;
import kd.swc.hcdm.common.entity.salarystandard.ContrastDataQueryParam;
import kd.swc.hcdm.common.entity.salarystandard.DynamicFieldIdGenerationParamForTabular;
import kd.swc.hcdm.common.entity.salarystandard.FixedFieldIdGenerationParam;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.MapUtils;

public class CartesianFetchDataHelper {
    /**
     * Returns 0 when the view or either page id is missing. Otherwise it reads the entry data
     * cached under the main page id and the contrastFilterParam JSON from the grid view's show
     * parameter. It also builds preview filters per contrast property from the main view and hands
     * all of this to the private overload. A missing filter param passes null property values.
     */
    public static int getMaxTotalRow(IFormView anyView, String mainPageId, String gridViewPageId) {
        if (anyView == null || StringUtils.isEmpty(mainPageId) || StringUtils.isEmpty(gridViewPageId)) {
            return 0;
        }

        IFormView mainView = anyView.getView(mainPageId);
        IFormView gridView = anyView.getView(gridViewPageId);
        SalaryStandardEntryData stdData = SalaryStandardCacheHelper.getEntryData(mainPageId);
        String filterParam = (String) gridView.getFormShowParameter().getCustomParam("contrastFilterParam");
        ContrastDataQueryParam param = SalaryStandardSerializationUtils.fromJsonString(filterParam, ContrastDataQueryParam.class);

        final Map<Long, List<QFilter>> previewQFilterMap = ContrastGridViewHelper
                .getPreviewQFilterWithExt(stdData.getContrastPropEntities().stream()
                        .map(ContrastPropEntity::getPropConfigEntity)
                        .collect(Collectors.toList()), mainView);
        return getMaxTotalRow(stdData, (param == null ? null : param.getPropValues()), previewQFilterMap);
    }

    /**
     * Counts results over the entry data's contrast rows after passing them through
     * filterContrastRow with the preview filters and the selected property values.
     */
    private static int getMaxTotalRow(SalaryStandardEntryData standardEntryData, Map<Long, List<Long>> propFilterParam, Map<Long, List<QFilter>> previewQFilterMap) {
        List<ContrastRowDataEntity> contrastRowEntities = standardEntryData.getContrastRowEntities();
        ContrastGridViewHelper.filterContrastRow(contrastRowEntities, standardEntryData.getContrastPropEntities(), previewQFilterMap, propFilterParam);
        return countAllCartesianResult(contrastRowEntities);
    }

    /**
     * Builds grid rows for result positions from startIndex (inclusive) to endIndex (exclusive)
     * and appends them to the context's row collection. It rounds amounts to the currency's amount
     * precision and returns that whole collection as an array.
     */
    public static DynamicObject[] getFormDataForGrid(int startIndex, int endIndex, ContrastDataPrepareContext context) {
        // 1.计算出对比表网格视图需要展示的笛卡尔积结果
        List<ContrastPropEntity> contrastPropEntities = context.getStdData().getContrastPropEntities();
        DynamicObject currencyFromDb = context.getCurrencyFromDb();
        Map<Long, SalaryGradeEntity> gradeEntityMap = context.getGradeEntityMap();
        Map<Long, SalaryRankEntity> rankEntityMap = context.getRankEntityMap();
        boolean useSalaryRank = context.getStdData().getStdBaseEntity().isUseSalaryRank();
        Map<GradeRankKey, Map<String, BigDecimal>> stdDataMap = context.getStdDataMap();
        Map<Long, Map<Long, DynamicObject>> dbData = context.getDbData();
        // 2.组装得到的笛卡尔积结果到rows中
        DataEntityPropertyCollection entityProperties = context.getRows().getDynamicObjectType().getProperties();

        List<ContrastCartesianItemEntity> cartesianResult = transToCartesianResult(context.getStdData().getContrastRowEntities(), gradeEntityMap, rankEntityMap, startIndex, endIndex, contrastPropEntities, useSalaryRank);
        assembleDataToGrid(context.getRows(), currencyFromDb, stdDataMap, dbData, entityProperties, cartesianResult);

        // 3.处理数值类型的精度
        int amtPrecision = context.getStdData().getStdBaseEntity().getCurrencyEntity().getAmtPrecision();
        for (DynamicObject row : context.getRows()) {
            SalaryStandardViewHelper.fixAmtPrecision(row, amtPrecision);
        }

        return context.getRows().toArray(new DynamicObject[0]);
    }

    /**
     * Creates one row of the rows' type per Cartesian item and fills each property by its name
     * prefix. A dgdf field holds either a contrast property value or a standard amount, a dgff
     * field holds the grade or rank name, and currencyfield holds the currency. A field with no
     * matching data is left unset.
     */
    private static void assembleDataToGrid(
            DynamicObjectCollection rows, DynamicObject currencyFromDb,
            Map<GradeRankKey, Map<String, BigDecimal>> stdDataMap,
            Map<Long, Map<Long, DynamicObject>> dbData,
            DataEntityPropertyCollection entityProperties,
            List<ContrastCartesianItemEntity> cartesianResult) {
        for (ContrastCartesianItemEntity resultItem : cartesianResult) {
            DynamicObject tempRow = new DynamicObject(rows.getDynamicObjectType());
            for (IDataEntityProperty tempProperty : entityProperties) {
                String tempPropertyName = tempProperty.getName();
                // 1.动态字段赋值
                if (tempPropertyName.startsWith("dgdf")) {
                    DynamicFieldIdGenerationParamForTabular fieldIdGenerationParam = DynamicFieldIdGenerationParamForTabular.parseFrom(tempPropertyName);
                    // 1.1 对比项目的值填充
                    if (SWCStringUtils.equals(fieldIdGenerationParam.getFieldType(), "mulbasedatafield")) {
                        // 判断设置的值是否合法
                        Long propConfId = fieldIdGenerationParam.getIdentityId();
                        // The item's property ids and values are parallel lists, so the id's
                        // position gives its value; looking it up by indexOf makes the order of
                        // the ids irrelevant.
                        int index = resultItem.getContrastPropIds().indexOf(propConfId);
                        if (index < 0 || MapUtils.isEmpty(dbData.get(propConfId))) {
                            continue;
                        }
                        Long propValue = resultItem.getContrastPropValues().get(index);
                        // dbData maps property config id to value id to the loaded object; a value
                        // with no loaded object leaves the field empty.
                        if (dbData.get(propConfId).get(propValue) == null) {
                            continue;
                        }
                        // 赋值维度项目
                        DynamicObjectCollection dynamicObjects = new DynamicObjectCollection();
                        // The field is multi-valued, so the single object is wrapped in a
                        // one-element collection.
                        DynamicObject mulBaseDynamicObject = ContrastDataHelper.createMulBaseDynamicObject((MulBasedataProp)tempProperty, dbData.get(propConfId).get(propValue));
                        dynamicObjects.add(mulBaseDynamicObject);
                        tempRow.set(tempPropertyName, dynamicObjects);
                        // 1.2 标准值的填充
                    } else {
                        GradeRankKey gradeRankKey = resultItem.getGradeRankKey();
                        // Amounts are found first by the item's grade-rank key, then by the key
                        // derived from the field name; when either lookup finds nothing, the field
                        // stays blank.
                        Map<String, BigDecimal> map = stdDataMap.get(gradeRankKey);
                        String matchedKey = DynamicFieldIdGenerationParamForTabular.parseFrom(tempPropertyName).generateDataMatchedKey();
                        if (map == null || map.get(matchedKey) == null) {
                            continue;
                        }
                        tempRow.set(tempPropertyName, map.get(matchedKey));
                    }
                // 2.固定字段赋值
                } else if (tempPropertyName.startsWith("dgff")) {
                    FixedFieldIdGenerationParam generationParam = FixedFieldIdGenerationParam.parseFrom(tempPropertyName);
                    // 2.1 分档赋值
                    if (SWCStringUtils.equals(generationParam.getName(), "grade")) {
                        // 有可能存在分档为空的情况
                        String gradeName = resultItem.getGradeRankKey() == null ? "" : resultItem.getGradeRankKey().getGradeEntity().getGradeName();
                        tempRow.set(tempPropertyName,gradeName);
                    } else if (SWCStringUtils.equals(generationParam.getName(), "rank")) {
                        // 2.2 职级赋值
                        String rankName = resultItem.getGradeRankKey() == null ? "" : resultItem.getGradeRankKey().getRankEntity().getRankName();
                        tempRow.set(tempPropertyName, rankName);
                    }
                }
                // This check runs for every property whatever its prefix, so each row gets the
                // currency.
                if (SWCStringUtils.equals("currencyfield",tempPropertyName)) {
                    tempRow.set(tempPropertyName, currencyFromDb);
                }
            }
            rows.add(tempRow);
        }
        // Both the amount map and the item list are emptied once all rows are built, so the map
        // passed in holds nothing afterwards.
        stdDataMap.clear();
        cartesianResult.clear();
    }

    /**
     * 计算笛卡尔积结果集中从startIndex到endIndex之间的结果项
     */
    private static List<ContrastCartesianItemEntity> transToCartesianResult(
            List<ContrastRowDataEntity> contrastRowEntities,
            Map<Long, SalaryGradeEntity> gradeEntityMap,
            Map<Long, SalaryRankEntity> rankEntityMap,
            int startIndex, int endIndex,
            List<ContrastPropEntity> contrastPropEntities,
            boolean useSalaryRank) {
        List<ContrastCartesianItemEntity> lastResult = new ArrayList<>(10);
        // An empty or reversed window yields no items.
        if (endIndex <= startIndex) {
            return lastResult;
        }

        // 获取数据库保存的数据，组装成一个方便查取值的类型
        Map<Integer, ContrastRowDataEntity> rowMap = resetIndex(contrastRowEntities);

        // The grade and rank lookups ordered by index, plus the plain grade list, are built once
        // and reused for every row's grade-rank key expansion.
        Map<Integer, SalaryGradeEntity> gradeMapByIndexAsc = GradeRankHelper.gradeMapByIndexAsc(gradeEntityMap.values());
        Map<Integer, SalaryRankEntity> rankMapByIndexAsc = GradeRankHelper.rankMapByIndexAsc(
                GradeRankHelper.fetchStandardRank(rankEntityMap.values()));
        ArrayList<SalaryGradeEntity> gradeEntities = Lists.newArrayList(gradeEntityMap.values());

        // 计算开始读取笛卡尔矩阵的索引矩阵
        CartesianIndexMatrix startIndexMatrix = calStartMatrix(
                rowMap, gradeEntityMap, rankEntityMap,
                startIndex, endIndex, contrastPropEntities, useSalaryRank);
        // This is the number of items still wanted; e.g. startIndex 5 and endIndex 15 ask for 10.
        int dataSize = endIndex - startIndex;
        CartesianRowEntity cartesianRowEntity = new CartesianRowEntity(startIndexMatrix, dataSize);
        // Rows are walked from the start row onward. resetIndex numbered them 0..n-1 without gaps,
        // so the first missing key means the last row has been passed.
        for (int startRow = startIndexMatrix.getStartRowIndex();; startRow++) {
            if (!rowMap.containsKey(startRow)) {
                break;
            }
            ContrastRowDataEntity rowDataEntity = rowMap.get(startRow);
            Map<Long, List<Long>> stdPropValueMap = rowDataEntity.getStdPropValueMap();
            GradeRankRangeDBEntity rangeDBEntity = rowDataEntity.getGradeRankRangeDBEntity();
            List<GradeRankKey> gradeRankKeyList = new ArrayList<>(10);
            // A row without a grade-rank range contributes only property combinations and keeps an
            // empty key list.
            if (rangeDBEntity != null) {
                gradeRankKeyList = GradeRankHelper.getGradeRankKeyFromRangeCode(rangeDBEntity.getRuntimeRangeCodeArr(),
                        rangeDBEntity.getRankNum(), gradeMapByIndexAsc, rankMapByIndexAsc,
                        rankEntityMap, gradeEntities, useSalaryRank);
                GradeRankHelper.sortGradeRankKeyList(gradeRankKeyList, 1, 1);
            }
            // Each row is asked only for the items still missing, e.g. 10 wanted with 7 already
            // taken leaves 3.
            cartesianRowEntity.setDataSize(dataSize - lastResult.size());
            List<ContrastCartesianItemEntity> tempResult = transOneRowToCartesianResult(stdPropValueMap, gradeRankKeyList, cartesianRowEntity, contrastPropEntities, startRow);
            lastResult.addAll(tempResult);
            // Only the start row is processed with the flag as it was on entry; it is false for
            // every row after.
            cartesianRowEntity.setFirstRowGetData(false);
            if (lastResult.size() >= dataSize) {
                break;
            }
        }
        return lastResult;
    }

    /**
     * Renumbers rows 0, 1, 2… in list order, overwriting any earlier rowIndex, and maps each
     * number to its row. calStartMatrix and transToCartesianResult both rely on these consecutive
     * numbers.
     */
    private static Map<Integer, ContrastRowDataEntity> resetIndex(List<ContrastRowDataEntity> contrastRowEntities) {
        int rowIndex = 0;
        Map<Integer, ContrastRowDataEntity> rowMap = Maps.newHashMapWithExpectedSize(contrastRowEntities.size());
        for (ContrastRowDataEntity contrastRowEntity : contrastRowEntities) {
            contrastRowEntity.setRowIndex(rowIndex ++);
            rowMap.put(contrastRowEntity.getRowIndex(), contrastRowEntity);
        }
        return rowMap;
    }

    /**
     * 能够转换并保存笛卡尔积的一整行数据（一行和行内多列的值）
     */
    private static List<ContrastCartesianItemEntity> transOneRowToCartesianResult(
            Map<Long, List<Long>> contrastDataMap,
            List<GradeRankKey> gradeRankKeyList, CartesianRowEntity cartesianRowEntity,
            List<ContrastPropEntity> contrastPropEntities, int curRowIndex) {
        // Produces at most the row entity's dataSize items from one contrast row, continuing from
        // the position held in the start matrix.
        List<ContrastCartesianItemEntity> lastResultNew = Lists.newArrayListWithExpectedSize(cartesianRowEntity.getDataSize());
        // 根据本行初始化索引矩阵：pointer/propIndexMap和gradeRankIndex的值
        List<Long> propIdList = getPropIdList(contrastDataMap, contrastPropEntities);
        CartesianIndexMatrix startIndexMatrix = cartesianRowEntity.getStartIndexMatrix();
        cartesianRowEntity.resetIndexMatrix(initPropIndexMap(propIdList), curRowIndex, propIdList, gradeRankKeyList.isEmpty());
        // 重新赋值，因为已经重置过了
        LinkedHashMap<Long, Integer> propIndexMap = startIndexMatrix.getPropIndex();
        // A row with none of the configured contrast properties produces no items, even when it
        // has grade-rank keys; countCartesianResult likewise gives 0 for a row without values.
        if (propIndexMap == null || propIndexMap.isEmpty()) {
            return lastResultNew;
        }
        for (int i = 0; i < cartesianRowEntity.getDataSize(); i++) {
            // 每轮生成一个笛卡尔积
            ContrastCartesianItemEntity cartesianItemEntity = new ContrastCartesianItemEntity();
            // Steps to the next combination; a pointer of -1 means this row is used up, and the
            // caller moves on to the next row.
            movePointer(contrastDataMap, gradeRankKeyList.size(), propIndexMap, propIdList, startIndexMatrix);
            if (startIndexMatrix.getPointer() == -1) {
                break;
            }
            for (Map.Entry<Long, List<Long>> propEntry : contrastDataMap.entrySet()) {
                Long propEntryKey = propEntry.getKey();
                Integer index = propIndexMap.get(propEntryKey);
                if (index == null) {
                    // 该项目不在对比项目列表中
                    continue;
                }
                List<Long> propEntryValue = propEntry.getValue();
                // Values are read in the row map's own iteration order, so an item's id list need
                // not follow propIdList.
                if (index < propEntryValue.size()) {
                    Long val = propEntryValue.get(index);
                    cartesianItemEntity.getContrastPropIds().add(propEntryKey);
                    cartesianItemEntity.getContrastPropValues().add(val);
                }
            }
            // The current key is attached and the index advanced here. The next movePointer call
            // then either reuses this combination with the next key or rolls the property columns
            // over.
            if (startIndexMatrix.getGradeRankIndex() < gradeRankKeyList.size()) {
                cartesianItemEntity.setGradeRankKey(gradeRankKeyList.get(startIndexMatrix.getGradeRankIndex()));
                startIndexMatrix.moveGradeRankIndex();
            }
            lastResultNew.add(cartesianItemEntity);
        }
        return lastResultNew;
    }

    /**
     * Returns the ids from contrastPropEntities, in that order, whose config id is a key of the
     * row's value map; other keys in the map are ignored.
     */
    private static List<Long> getPropIdList(Map<Long, List<Long>> contrastDataMap, List<ContrastPropEntity> contrastPropEntities) {
        List<Long> propIdList = new ArrayList<>(10);
        for (ContrastPropEntity contrastPropEntity : contrastPropEntities) {
            if (contrastDataMap.containsKey(contrastPropEntity.getPropConfigId())) {
                propIdList.add(contrastPropEntity.getPropConfigId());
            }
        }
        return propIdList;
    }

    /**
     * 计算startIndex在《对比表》笛卡尔积结果集中对应的位置<br><br>
     *
     * startIndex是笛卡尔积结果集中的索引（<strong>从0开始</strong>），
     * 根据这个索引，就能定位到《对比表》中的某一行，即定位到一个contrastRowEntity
     */
    private static CartesianIndexMatrix calStartMatrix(
            Map<Integer, ContrastRowDataEntity> rowMap,
            Map<Long, SalaryGradeEntity> gradeEntityMap,
            Map<Long, SalaryRankEntity> rankEntityMap,
            int startIndex, int endIndex,
            List<ContrastPropEntity> contrastPropEntities,
            boolean useSalaryRank) {

        CartesianIndexMatrix startMatrix = new CartesianIndexMatrix(startIndex, endIndex);
        // Example with row counts 6 and 4. For startIndex 8, row 0 adds 6 (preRowTotal 0) and row
        // 1 adds 4 (preRowTotal 6). The loop ends on row 1, and the offset inside it is 8 − 6 = 2.
        // For startIndex 5, row 1 sees 5 − 6 < 0 and steps back to row 0 with offset 5. startIndex
        // 0 stays on row 0 with offset 0.
        int total = 0, targetRow = 0, preRowTotal = 0;
        // 遍历所有行，累加各行的笛卡尔积个数，直到达到开始索引
        for (Map.Entry<Integer, ContrastRowDataEntity> entity : rowMap.entrySet()) {
            targetRow = entity.getKey();
            ContrastRowDataEntity contrastRowEntity = entity.getValue();
            Map<Long, List<Long>> stdPropValueMap = contrastRowEntity.getStdPropValueMap();
            // 当前行的分档分版个数
            int gradeRankKeyCount = getGradeRankKeyCount(contrastRowEntity.getRangeCode());
            int leftFetchSize = startIndex - total;
            if (leftFetchSize > 0) {
                preRowTotal = total;
                total += countCartesianResult(stdPropValueMap, gradeRankKeyCount);
                continue;
            }
            // 开始索引落在上一行中，回退到上一行
            if (targetRow > 0) {
                targetRow = targetRow - 1;
            }
            break;
        }
        startMatrix.setStartRowIndex(targetRow);
        ContrastRowDataEntity rowDataEntity = rowMap.get(targetRow);
        // An empty row map leaves start row 0 with no entry, and the caller's row loop then stops
        // at once.
        if (rowDataEntity == null) {
            // 没有对比行数据
            return startMatrix;
        }
        // 开始行的分档分版个数
        final int gradeRankKeyCount = getGradeRankKeyCount(rowDataEntity.getRangeCode());

        // 找到了笛卡尔积中的大的起始索引位置，后面就是在该开始索引下再去找一个小的索引位置，即startMatrix
        int dataSize = startIndex - preRowTotal;
        // Walks the start row that many steps from its first combination, setting the pointer,
        // column indices and grade-rank index.
        setStartCartesianIndexMatrix(rowDataEntity.getStdPropValueMap(),
                gradeRankKeyCount, dataSize, startMatrix, contrastPropEntities);
        return startMatrix;
    }

    /**
     * Adds up the inclusive length of each range; e.g. ranges 1–3 and 5–5 give 3 + 1 = 4. An empty
     * list gives 0.
     */
    private static int getGradeRankKeyCount(List<GradeRankValue> rangeCode) {
        int gradeRankKeyCount = 0;
        for (GradeRankValue rankValue : rangeCode) {
            gradeRankKeyCount += rankValue.getEndValue() - rankValue.getBeginValue() + 1;
        }
        return gradeRankKeyCount;
    }

    /**
     * 移动指针，则利用指针在多列数据中穿梭，来完成笛卡尔积的生成（结果项和生成的实体对象是行的多个为一组个数据）
     */
    private static void movePointer(Map<Long, List<Long>> contrastDataMap, int gradeRankKeyListSize,
            LinkedHashMap<Long, Integer> propIndexMap, List<Long> propIdList,
            CartesianIndexMatrix curEndMatrix) {
        /*
         * 指针往右（也就是由3 -> 2 -> 1 -> 0）的方式移动，往左移动（由0 -> 1 -> 2 -> 3）相当于是
         * 此列结束手动跳转到下一列，结束时也要手动跳转到上一列
         */
        boolean isPointerMoveRight = false;
        // Each call advances one position. At pointer -2 the column indices stay while grade-rank
        // keys remain; once they run out, the last column is incremented. At a column, an index
        // still in range resets every later column and the grade-rank index to 0 and returns the
        // pointer to -2. An index past the end moves the pointer one column left and increments
        // that column. Reaching -1 means every combination has been used.
        while(! isPointerMoveRight) {
            int pointer = curEndMatrix.getPointer();
            // 判断指针的位置
            if (pointer == -2) {
                // 并且判断gradeRankIndex与gradeRankKeyList.size()大小
                if (curEndMatrix.getGradeRankIndex() >= gradeRankKeyListSize) {
                    curEndMatrix.setPointer(propIdList.size() - 1);
                    Long propId = propIdList.get(curEndMatrix.getPointer());
                    propIndexMap.put(propId, propIndexMap.get(propId) + 1);
                } else {
                    isPointerMoveRight = true;
                }
            } else if (pointer == -1) {
                // 所有列都已遍历完
                break;
            } else {
                // pointer 在 propIndexMap中的索引
                Long propId = propIdList.get(pointer);
                int index = propIndexMap.get(propId);
                List<Long> contrastDataEntities = contrastDataMap.get(propId);
                if (index < contrastDataEntities.size()) {
                    // 当前指针所处列未越界，后续列的索引归零
                    for(int pos = pointer + 1; pos < propIdList.size(); pos ++) {
                        Long nextPropId = propIdList.get(pos);
                        propIndexMap.put(nextPropId, 0);
                    }
                    curEndMatrix.resetGradeRankIndex();
                    curEndMatrix.resetPointer();
                    isPointerMoveRight = true;
                } else {
                    // 当前指针所处列，已经跳到数据末尾了，所以将指针向前移动，并递增前一列的索引
                    pointer = curEndMatrix.movePointer();
                    if (pointer == -1) {
                        // 移动一步就到头了
                        break;
                    }
                    Long prePropId = propIdList.get(pointer);
                    propIndexMap.put(prePropId, propIndexMap.get(prePropId) + 1);
                }
            }
        }
    }

    /**
     * 从行首向后移动dataSize步，将得到的开始位置保存在索引矩阵中
     */
    private static CartesianIndexMatrix setStartCartesianIndexMatrix(Map<Long, List<Long>> contrastDataMap, int gradeRankKeyListSize,
                                                                     int dataSize, CartesianIndexMatrix startMatrix, List<ContrastPropEntity> contrastPropEntities) {
        // A new matrix starts at pointer -2 and grade-rank index 0. All column indices start at 0,
        // and the method then takes dataSize steps.
        List<Long> propIdList = getPropIdList(contrastDataMap, contrastPropEntities);
        LinkedHashMap<Long, Integer> propIndexMap = initPropIndexMap(propIdList);
        startMatrix.setPropIndex(propIndexMap);
        for(int index = 0; index < dataSize; index ++) {
            movePointer(contrastDataMap, gradeRankKeyListSize, propIndexMap, propIdList, startMatrix);
            // Advancing the grade-rank index after each step matches the item loop, which attaches
            // a key and then advances it. Without this, the offset would not count grade-rank
            // keys.
            startMatrix.moveGradeRankIndex();
            if (startMatrix.getPointer() == -1) {
                break;
            }
        }
        return startMatrix;
    }

    /**
     * Every column starts at index 0, keyed in propIdList order.
     */
    private static LinkedHashMap<Long, Integer> initPropIndexMap(List<Long> propIdList) {
        LinkedHashMap<Long, Integer> propIndexMap = Maps.newLinkedHashMapWithExpectedSize(propIdList.size());
        for (Long propId : propIdList) {
            propIndexMap.put(propId, 0);
        }
        return propIndexMap;
    }

    /**
     * 获取笛卡尔积总个数
     */
    private static int countAllCartesianResult(List<ContrastRowDataEntity> contrastRowEntities) {
        int maxTotalRow = 0;
        for (ContrastRowDataEntity rowEntity : contrastRowEntities) {
            List<GradeRankValue> rangeCode = rowEntity.getRangeCode();
            int gradeRankKeyCount = 0;
            for (GradeRankValue rankValue : rangeCode) {
                gradeRankKeyCount += rankValue.getEndValue() - rankValue.getBeginValue() + 1;
            }
            int curRowCount = countCartesianResult(rowEntity.getStdPropValueMap(), gradeRankKeyCount);
            maxTotalRow += curRowCount;
        }
        // A negative total is returned as Integer.MAX_VALUE.
        if (maxTotalRow < 0 || maxTotalRow >= Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return maxTotalRow;
    }

    /**
     * Multiplies the sizes of the row's value lists, skipping empty ones, then multiplies by the
     * grade-rank count when it is non-zero. Example: sizes 2, 0 and 3 with 4 keys give 2 × 3 × 4 =
     * 24, and sizes 2 and 3 with no keys give 6. A row with no non-empty list gives 0 whatever the
     * key count.
     */
    private static int countCartesianResult(Map<Long, List<Long>> stdPropValueMap, int gradeRankKeyCount) {
        int total = 0;
        for (Map.Entry<Long, List<Long>> entry : stdPropValueMap.entrySet()) {
            int size = entry.getValue().size();

            if (total == 0) {
                total = size;
                continue;
            }

            if (size == 0) {
                continue;
            }

            total *= size;
        }

        if (gradeRankKeyCount == 0) {
            return total;
        }
        return total * gradeRankKeyCount;
    }
}
