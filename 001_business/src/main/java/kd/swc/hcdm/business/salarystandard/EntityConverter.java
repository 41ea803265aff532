/*
 * Turns a salary standard record and its entries into the standard-table entity model: header,
 * salary items, grades, ranks, contrast properties and rows, applied ranges and per-item standard
 * data. fetchEntityFromModel converts every known entry and can add default display settings,
 * while fetchEntityFromModelWithEntryName converts only the named entries; each dynamicObjTo*
 * method handles one entry collection. Standard data is stored per item as a JSON string and is
 * decoded cell by cell through the shared domain service, which also maps cell keys back to grade
 * and rank identities using the standard's stored sequence map. Contrast rows share the property
 * list built from the contrast property entry, so that entry is converted first.
 */
package kd.swc.hcdm.business.salarystandard;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.common.stdtab.AppliedRangeEntity;
import kd.sdk.swc.hcdm.common.stdtab.CalculationMethodEnum;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.CurrencyEntity;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankSeqMapEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.stdtab.VarPredictItemType;
import kd.swc.hcdm.business.stdapplication.domain.stdtab.service.SalaryStdDomainService;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;

/**
 * 薪酬标准表数据对象（hcdm_salarystandard 及其分录）与标准表实体之间的转换
 */
public class EntityConverter {

    /**
     * Keys of the map returned by getGradeAndRankIdFromCombineKey.
     */
    private static final String KEY_GRADE_IDENTITY = "gradeIdentity";
    private static final String KEY_RANK_IDENTITY = "rankIdentity";

    /**
     * Domain service shared by all calls; it parses the sequence map and the per-item standard
     * data JSON.
     */
    private static final SalaryStdDomainService service = DomainFactory.getInstance(SalaryStdDomainService.class);

    /**
     * 整张标准表转为实体，并按扩展点取默认显示设置
     */
    public static SalaryStandardEntryData fetchEntityFromModel(DynamicObject stdObj) {
        // Same as the two-argument form with display settings enabled.
        return fetchEntityFromModel(stdObj, true);
    }

    /**
     * 整张标准表转为实体
     *
     * @param withDisplayParam 是否按扩展点取默认显示设置（校验等不需要显示设置的场景传 false）
     */
    public static SalaryStandardEntryData fetchEntityFromModel(DynamicObject stdObj, boolean withDisplayParam) {
        // Requests every entry this converter handles; salary items are still included through the
        // property check in the called method.
        SalaryStandardEntryData entryData = fetchEntityFromModelWithEntryName(stdObj,
                SalaryStandardConstants.ENT_SALARYGRADE, SalaryStandardConstants.ENT_SALARYRANK,
                SalaryStandardConstants.ENT_CONTRASTPS, SalaryStandardConstants.ENT_CONTRASTDATA,
                SalaryStandardConstants.ENT_APPLIEDRANGE, SalaryStandardConstants.ENT_SALARYSTDDATA_A);
        // Display settings are derived only when the standard type is known; otherwise
        // displayParam is left unset.
        if (withDisplayParam && entryData.getStdBaseEntity().getType() != null) {
            entryData.setDisplayParam(DisplayParamHelper.getDefaultParamForStandardWithExt(entryData.getStdBaseEntity()));
        }
        return entryData;
    }

    /**
     * 标准表表头和薪酬项目总是转换；其余只转换指定的分录
     */
    public static SalaryStandardEntryData fetchEntityFromModelWithEntryName(DynamicObject stdObj, String... entryNames) {
        SalaryStandardEntryData entryData = new SalaryStandardEntryData();
        SalaryStandardBaseEntity baseEntity = dynamicObjToBaseEntity(stdObj);
        entryData.setStdBaseEntity(baseEntity);
        Long stdId = baseEntity.getId();
        // Entry names are matched exactly, and a name the checks below do not test is ignored.
        Set<String> names = new HashSet<>(Arrays.asList(entryNames));
        // Items are converted when asked for or whenever the record carries the item entry, which
        // is how fetchEntityFromModel gets them without naming them.
        if (names.contains(SalaryStandardConstants.ENT_SALARYSTDITEM)
                || stdObj.containsProperty(SalaryStandardConstants.ENT_SALARYSTDITEM)) {
            entryData.setItemEntities(dynamicObjToSalaryStdItemEntity(
                    stdObj.getDynamicObjectCollection(SalaryStandardConstants.ENT_SALARYSTDITEM), stdId, baseEntity.getType()));
        }
        if (names.contains(SalaryStandardConstants.ENT_SALARYGRADE)) {
            entryData.setGradeEntities(dynamicObjToSalaryGradeEntity(
                    stdObj.getDynamicObjectCollection(SalaryStandardConstants.ENT_SALARYGRADE), stdId));
        }
        if (names.contains(SalaryStandardConstants.ENT_SALARYRANK)) {
            entryData.setRankEntities(dynamicObjToSalaryRankEntity(
                    stdObj.getDynamicObjectCollection(SalaryStandardConstants.ENT_SALARYRANK), stdId, baseEntity.getType()));
        }
        // Stays null unless the contrast property entry is requested; in that case the contrast
        // rows below receive null properties.
        List<ContrastPropEntity> props = null;
        if (names.contains(SalaryStandardConstants.ENT_CONTRASTPS)) {
            props = dynamicObjToContrastPropEntity(stdObj.getDynamicObjectCollection(SalaryStandardConstants.ENT_CONTRASTPS));
            entryData.setContrastPropEntities(props);
        }
        if (names.contains(SalaryStandardConstants.ENT_CONTRASTDATA)) {
            entryData.setContrastRowEntities(dynamicObjToContrastRowEntity(
                    stdObj.getDynamicObjectCollection(SalaryStandardConstants.ENT_CONTRASTDATA), props));
        }
        if (names.contains(SalaryStandardConstants.ENT_APPLIEDRANGE)) {
            entryData.setAppliedRangeEntities(dynamicObjToAppliedRangeEntity(
                    stdObj.getDynamicObjectCollection(SalaryStandardConstants.ENT_APPLIEDRANGE)));
        }
        if (names.contains(SalaryStandardConstants.ENT_SALARYSTDDATA_A)) {
            // Insertion order keeps the entry's row order; items with blank standard data are left
            // out, and a repeated item id keeps only its last string.
            Map<Long, String> stdDataStrs = new LinkedHashMap<>(16);
            for (DynamicObject dataEnt : stdObj.getDynamicObjectCollection(SalaryStandardConstants.ENT_SALARYSTDDATA_A)) {
                String stdData = dataEnt.getString("stddata");
                if (StringUtils.isNotBlank(stdData)) {
                    stdDataStrs.put(dataEnt.getLong("salarystditemid_a"), stdData);
                }
            }
            entryData.setStdDataStrs(stdDataStrs);
            // The stored grade/rank sequence map is parsed and reversed into the lookup that
            // stdStrToSalaryStdDataEntity uses to turn each cell key back into identities.
            Map<String, Map<Integer, Long>> seqGradeRankMap = service.reverseGradeRankSeqMap(
                    service.parseGradeRankSeqMap(baseEntity.getGradeRankSeqMapEntity().getDbValue()));
            entryData.buildStdData(stdStrToSalaryStdDataEntity(stdDataStrs, stdId, seqGradeRankMap));
        }
        return entryData;
    }

    /**
     * Converts the contrast property entry and takes the configuration from the referenced record
     * when it is loaded; a null collection gives an empty list.
     */
    public static List<ContrastPropEntity> dynamicObjToContrastPropEntity(DynamicObjectCollection coll) {
        List<ContrastPropEntity> result = new ArrayList<>(coll == null ? 0 : coll.size());
        if (coll == null) {
            return result;
        }
        for (DynamicObject propEnt : coll) {
            ContrastPropEntity entity = new ContrastPropEntity();
            entity.setPropConfigId(propEnt.getLong("pscontrastpropconf.id"));
            entity.setPropIndex(propEnt.getInt("pspropindex"));
            DynamicObject configObj = propEnt.getDynamicObject("pscontrastpropconf");
            if (configObj != null) {
                entity.setPropConfigEntity(dynamicObjToContrastPropConfigEntity(configObj));
            }
            result.add(entity);
        }
        // Sorted by property index regardless of entry order; List.sort is stable, so equal
        // indexes keep entry order.
        result.sort(Comparator.comparingInt(ContrastPropEntity::getPropIndex));
        return result;
    }

    /**
     * 对照属性配置（hcdm_contrastpropconf），对象类型为该属性引用的实体标识
     */
    public static ContrastPropConfigEntity dynamicObjToContrastPropConfigEntity(DynamicObject obj) {
        ContrastPropConfigEntity cfg = new ContrastPropConfigEntity();
        cfg.setId(obj.getLong("id"));
        cfg.setNumber(obj.getString("number"));
        cfg.setName(obj.getString("name"));
        // The object type falls back to the referenced entity's id when its number is blank.
        String objectType = obj.getString("entityobject.number");
        if (StringUtils.isBlank(objectType)) {
            objectType = obj.getString("entityobject.id");
        }
        cfg.setObjectTypeIId(objectType);
        cfg.setWidth(obj.getString("width"));
        return cfg;
    }

    /**
     * One grade entity per entry row, in collection order; a null collection gives an empty list.
     */
    public static List<SalaryGradeEntity> dynamicObjToSalaryGradeEntity(DynamicObjectCollection coll, Long stdId) {
        List<SalaryGradeEntity> result = new ArrayList<>(coll == null ? 0 : coll.size());
        if (coll == null) {
            return result;
        }
        for (DynamicObject gradeEnt : coll) {
            SalaryGradeEntity entity = new SalaryGradeEntity();
            entity.setId(gradeEnt.getLong("id"));
            entity.setSalaryStandardId(stdId);
            entity.setGradeIdentity(gradeEnt.getLong("gradeidentity"));
            entity.setGradeName(gradeEnt.getString("gradename"));
            entity.setGradeIndex(gradeEnt.getInt("gradeindex"));
            result.add(entity);
        }
        return result;
    }

    public static List<SalaryRankEntity> dynamicObjToSalaryRankEntity(DynamicObjectCollection coll, Long stdId,
            SalaryStandardTypeEnum type) {
        return dynamicObjToSalaryRankEntity(coll, stdId, type, false);
    }

    /**
     * @param onlyStandard 只转换标准薪档（不含特殊薪档）
     */
    public static List<SalaryRankEntity> dynamicObjToSalaryRankEntity(DynamicObjectCollection coll, Long stdId,
            SalaryStandardTypeEnum type, boolean onlyStandard) {
        List<SalaryRankEntity> result = new ArrayList<>(coll == null ? 0 : coll.size());
        if (coll == null) {
            return result;
        }
        // Special rank identities are loaded only when the type is known; rankLabelOf needs them
        // only for rows without an explicit label.
        List<Long> specialIdentities = type == null ? Collections.emptyList() : GradeRankHelper.loadSpRankIdentityByType(type);
        for (DynamicObject rankEnt : coll) {
            SalaryRankEntity entity = new SalaryRankEntity();
            entity.setId(rankEnt.getLong("id"));
            entity.setSalaryStandardId(stdId);
            entity.setRankIdentity(rankEnt.getLong("rankidentity"));
            entity.setRankName(rankEnt.getString("rankname"));
            entity.setRankIndex(rankEnt.getInt("rankindex"));
            entity.setRankLabel(rankLabelOf(rankEnt.getString("ranklabel"), entity.getRankIdentity(), specialIdentities));
            // Booleans are stored as 1 or 0.
            entity.setRankIsUserSet(rankEnt.getBoolean("rankisuserset") ? 1 : 0);
            entity.setRankIsSysPreSet(rankEnt.getBoolean("rankissyspreset") ? 1 : 0);
            // The filter runs after the label is resolved, so with onlyStandard any rank not
            // labelled STANDARD is skipped, including ranks marked SPECIAL by identity.
            if (onlyStandard && entity.getRankLabel() != SalaryRankLabelEnum.STANDARD) {
                continue;
            }
            result.add(entity);
        }
        return result;
    }

    /**
     * 标准数据分录（每个项目一行，stddata 为 JSON）转为标准数据实体
     */
    public static List<SalaryStdDataEntity> dynamicObjToSalaryStdDataEntity(DynamicObjectCollection coll, Long stdId,
            Map<String, Map<Integer, Long>> seqGradeRankMap) {
        // Unlike fetchEntityFromModelWithEntryName, this keeps blank stddata strings and leaves
        // them to the parser.
        Map<Long, String> stdDataStrs = new LinkedHashMap<>(16);
        if (coll != null) {
            for (DynamicObject dataEnt : coll) {
                stdDataStrs.put(dataEnt.getLong("salarystditemid_a"), dataEnt.getString("stddata"));
            }
        }
        return stdStrToSalaryStdDataEntity(stdDataStrs, stdId, seqGradeRankMap);
    }

    /**
     * 按项目存储的标准数据 JSON {"薪等序号&薪档序号":{"s":..,"n":..,"d":..,"m":..}} 转为标准数据实体；
     * 序号在序号映射中找不到的单元格跳过
     */
    public static List<SalaryStdDataEntity> stdStrToSalaryStdDataEntity(Map<Long, String> stdDataStrs, Long stdId,
            Map<String, Map<Integer, Long>> seqGradeRankMap) {
        // Null or empty input returns an empty list without calling the service.
        List<SalaryStdDataEntity> result = new ArrayList<>(16);
        if (stdDataStrs == null || stdDataStrs.isEmpty()) {
            return result;
        }
        for (Map.Entry<Long, String> itemEntry : stdDataStrs.entrySet()) {
            // Each item's JSON is parsed into cell key to value map, and one entity is produced
            // for each cell whose key resolves.
            for (Map.Entry<String, Map<String, String>> cell : service.parseJsonToMap(itemEntry.getValue()).entrySet()) {
                Map<String, Long> identities = service.getGradeAndRankIdFromCombineKey(cell.getKey(), seqGradeRankMap);
                Long gradeIdentity = identities.get(KEY_GRADE_IDENTITY);
                Long rankIdentity = identities.get(KEY_RANK_IDENTITY);
                // A key whose grade or rank sequence is missing from the lookup yields a null
                // identity, and that cell is dropped.
                if (gradeIdentity == null || rankIdentity == null) {
                    continue;
                }
                SalaryStdDataEntity entity = new SalaryStdDataEntity(itemEntry.getKey(), gradeIdentity, rankIdentity);
                entity.setSalaryStandardId(stdId);
                // A cell with no value map still gives an entity, with all four amounts null.
                Map<String, String> values = cell.getValue() == null ? Collections.emptyMap() : cell.getValue();
                // Each amount is read by its sign key; a missing or blank value becomes null, and
                // non-numeric text throws NumberFormatException.
                entity.setSalaryCount(toDecimal(values.get(SalaryStandardConstants.STD_DATA_VALUE_SALARYCOUNT_SIGN)));
                entity.setMin(toDecimal(values.get(SalaryStandardConstants.STD_DATA_VALUE_MIN_SIGN)));
                entity.setMiddle(toDecimal(values.get(SalaryStandardConstants.STD_DATA_VALUE_MIDDLE_SIGN)));
                entity.setMax(toDecimal(values.get(SalaryStandardConstants.STD_DATA_VALUE_MAX_SIGN)));
                result.add(entity);
            }
        }
        return result;
    }

    /**
     * Builds the header; the currency id is always read, but the currency entity is set only when
     * the currency reference is loaded.
     */
    private static SalaryStandardBaseEntity dynamicObjToBaseEntity(DynamicObject stdObj) {
        SalaryStandardBaseEntity baseEntity = new SalaryStandardBaseEntity();
        baseEntity.setId(stdObj.getLong("id"));
        // The type comes from the stored code; fetchEntityFromModel checks this for null before
        // deriving display settings.
        baseEntity.setType(SalaryStandardTypeEnum.getFromCode(stdObj.getString("type")));
        baseEntity.setCalcMethod(calcMethodOf(stdObj.getString("calcmethod")));
        baseEntity.setCurrencyId(stdObj.getLong("currency.id"));
        DynamicObject currency = stdObj.getDynamicObject("currency");
        if (currency != null) {
            CurrencyEntity currencyEntity = new CurrencyEntity();
            currencyEntity.setAmtPrecision(currency.getInt("amtprecision"));
            baseEntity.setCurrencyEntity(currencyEntity);
        }
        baseEntity.setIsUseSalaryRank(stdObj.getBoolean("isusesalaryrank") ? 1 : 0);
        baseEntity.setIsUseSalaryCount(stdObj.getBoolean("isusesalarycount") ? 1 : 0);
        baseEntity.setSalaryCountAmount(stdObj.getBigDecimal("salarycountamount"));
        GradeRankSeqMapEntity seqMapEntity = new GradeRankSeqMapEntity();
        // Only the raw stored string is kept here; it is parsed when standard data is converted.
        seqMapEntity.setDbValue(stdObj.getString(SalaryStandardConstants.GRADE_RANK_SEQ_MAP_KEY));
        baseEntity.setGradeRankSeqMapEntity(seqMapEntity);
        return baseEntity;
    }

    private static List<SalaryStdItemEntity> dynamicObjToSalaryStdItemEntity(DynamicObjectCollection coll, Long stdId,
            SalaryStandardTypeEnum type) {
        List<SalaryStdItemEntity> result = new ArrayList<>(coll.size());
        for (DynamicObject itemEnt : coll) {
            SalaryStdItemEntity entity = new SalaryStdItemEntity();
            entity.setEntryid(itemEnt.getLong("id"));
            entity.setSalaryStandardId(stdId);
            entity.setItemIdentity(itemEnt.getLong("itemidentity"));
            entity.setSalaryItemId(itemEnt.getLong("salaryitem.id"));
            entity.setItemIndex(itemEnt.getInt("itemindex"));
            String label = itemEnt.getString("itemlabel");
            // A blank label means STANDARD; otherwise the trimmed text must name a
            // SalaryItemLabelEnum constant, or valueOf throws IllegalArgumentException.
            entity.setItemLabel(StringUtils.isBlank(label) ? SalaryItemLabelEnum.STANDARD : SalaryItemLabelEnum.valueOf(label.trim()));
            SalaryStandardTypeEnum itemType = SalaryStandardTypeEnum.getFromCode(itemEnt.getString("salarystdtype"));
            // The item's own type is used, and the standard's type is the fallback when
            // getFromCode returns null for the item.
            entity.setItemType(itemType == null ? type : itemType);
            entity.setItemIsUseSalaryRank(itemEnt.getBoolean("itemisusesalaryrank") ? 1 : 0);
            entity.setItemIsUseSalaryCount(itemEnt.getBoolean("itemisusesalarycount") ? 1 : 0);
            // Standard items take their name and fixed flag from the referenced salary item.
            if (entity.getItemLabel() == SalaryItemLabelEnum.STANDARD) {
                entity.setItemName(itemEnt.getString("salaryitem.name"));
                entity.setIsFixedItem(itemEnt.getBoolean("salaryitem.fixeditem") ? 1 : 0);
            } else {
                // 特殊项目（预测/变量留项）的名称和类型取自留项
                DynamicObject varPredictItem = SalaryStdItemHelper.getVarPredictItemById(entity.getItemIdentity());
                // If no reserved item is found for the identity, the name and reserved-item type
                // stay unset.
                if (varPredictItem != null) {
                    entity.setItemName(varPredictItem.getString("name"));
                    entity.setVarPredictItemType(VarPredictItemType.fromCode(varPredictItem.getString("type")));
                }
            }
            result.add(entity);
        }
        return result;
    }

    private static List<ContrastRowDataEntity> dynamicObjToContrastRowEntity(DynamicObjectCollection coll,
            List<ContrastPropEntity> props) {
        // Every row shares the same props list instance, which is null when properties were not
        // converted.
        List<ContrastRowDataEntity> result = new ArrayList<>(coll.size());
        for (DynamicObject rowEnt : coll) {
            ContrastRowDataEntity rowEntity = new ContrastRowDataEntity();
            rowEntity.setRowIndex(rowEnt.getInt("sumrowindex"));
            rowEntity.setSeq(rowEnt.getInt("seq"));
            rowEntity.setProps(props);
            // Property values are parsed from JSON text; the grade/rank range is decoded by
            // ContrastRowDataEntity itself.
            rowEntity.setStdContrastData(parsePropValue(rowEnt.getString("standardpropvalue")));
            rowEntity.setGradeRankRangeDBEntity(ContrastRowDataEntity.deserializeGradeRank(rowEnt.getString("graderankrange")));
            result.add(rowEntity);
        }
        // Sorted by row index; the sort is stable, so rows with equal index keep entry order.
        result.sort(Comparator.comparingInt(ContrastRowDataEntity::getRowIndex));
        return result;
    }

    private static List<AppliedRangeEntity> dynamicObjToAppliedRangeEntity(DynamicObjectCollection coll) {
        List<AppliedRangeEntity> result = new ArrayList<>(coll.size());
        for (DynamicObject rangeEnt : coll) {
            AppliedRangeEntity entity = new AppliedRangeEntity();
            String rangeType = rangeEnt.getString("rangetype");
            // A blank range type is stored as null, any other value trimmed.
            entity.setRangeType(StringUtils.isBlank(rangeType) ? null : rangeType.trim());
            entity.setRangeIds(AppliedRangeHelper.splitIdStrToList(rangeEnt.getString("rangeid")));
            result.add(entity);
        }
        return result;
    }

    /**
     * Parses {"configId":[valueIds]} and keeps key order, e.g. {"101":[5,6],"102":null} gives
     * {101:[5,6], 102:[]}; a non-numeric key throws NumberFormatException.
     */
    private static Map<Long, List<Long>> parsePropValue(String propValueStr) {
        Map<Long, List<Long>> result = new LinkedHashMap<>(16);
        if (StringUtils.isBlank(propValueStr)) {
            return result;
        }
        JSONObject json = JSON.parseObject(propValueStr, Feature.OrderedField);
        if (json == null) {
            return result;
        }
        for (Map.Entry<String, Object> entry : json.entrySet()) {
            List<Long> values = entry.getValue() == null ? new ArrayList<>(0)
                    : JSON.parseArray(JSON.toJSONString(entry.getValue()), Long.class);
            result.put(Long.valueOf(entry.getKey()), values);
        }
        return result;
    }

    /**
     * An explicit label wins; without one, the rank is SPECIAL when its identity is in the special
     * list, else STANDARD.
     */
    private static SalaryRankLabelEnum rankLabelOf(String label, Long rankIdentity, List<Long> specialIdentities) {
        if (StringUtils.isNotBlank(label)) {
            return SalaryRankLabelEnum.valueOf(label.trim());
        }
        return specialIdentities.contains(rankIdentity) ? SalaryRankLabelEnum.SPECIAL : SalaryRankLabelEnum.STANDARD;
    }

    /**
     * Returns the enum whose code equals the parsed number, or null for a blank, non-integer or
     * unmatched code.
     */
    private static CalculationMethodEnum calcMethodOf(String code) {
        Integer value = toInteger(code);
        if (value == null) {
            return null;
        }
        for (CalculationMethodEnum method : CalculationMethodEnum.values()) {
            if (method.getCode() == value) {
                return method;
            }
        }
        return null;
    }

    private static Integer toInteger(String value) {
        // After trimming, accepts an optional minus followed by digits, e.g. " 2 " gives 2 and
        // "2.0" gives null; digits beyond int range pass the check and make Integer.valueOf throw.
        if (value == null || !value.trim().matches("-?\\d+")) {
            return null;
        }
        return Integer.valueOf(value.trim());
    }

    private static BigDecimal toDecimal(String value) {
        // Blank gives null; otherwise the trimmed text must be a valid decimal.
        return StringUtils.isBlank(value) ? null : new BigDecimal(value.trim());
    }
}
