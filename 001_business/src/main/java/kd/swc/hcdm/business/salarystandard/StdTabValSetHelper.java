/*
 * Builds TableValueSetter batches that fill salary-standard entry tables. Each method declares a
 * fixed column list with addField, then adds one row per input element with values in the same
 * order as those columns. The item, rank, grade, contrast, data, grade-rank range,
 * display-parameter and name-designer setters are independent, and callers pick the one that
 * matches the entry they fill. Standard data rows come from a shared domain service, and
 * grade-rank rows decode integer range codes. mergeEntryRows is a list utility that replaces
 * matching standard-data rows.
 */
package kd.swc.hcdm.business.salarystandard;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.common.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.DisplayParamNew;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankValue;
import kd.sdk.swc.hcdm.common.stdtab.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.swc.hcdm.business.stdapplication.domain.stdtab.service.SalaryStdDomainService;
import kd.swc.hcdm.business.vo.salarystandard.SalaryStandardEntryEntity;

public class StdTabValSetHelper {

    private static final Log Logger = LogFactory.getLog(StdTabValSetHelper.class);
    /**
     * Shared domain service obtained once when the class loads; only getSalaryStdDataSetter uses
     * it, to turn data entities into one serialized string per item id.
     */
    private static SalaryStdDomainService service = DomainFactory.getInstance(SalaryStdDomainService.class);

    /**
     * 工资标准设计器-前序保存-薪酬项目
     * 工资标准合入-薪酬项目
     */
    public static TableValueSetter getPreItemSetter(List<SalaryStdItemEntity> entities) {
        // These seven columns are the same ones declared by getSalaryStdItemSetter, so both
        // methods fill the same item entry shape.
        TableValueSetter setter = new TableValueSetter();
        //动态属性
        setter.addField("itemidentity");
        setter.addField("itemindex");
        setter.addField("salaryitem");
        setter.addField("salarystdtype");
        setter.addField("itemlabel");
        setter.addField("itemisusesalaryrank");
        setter.addField("itemisusesalarycount");

        // Values passed to addRow must follow the seven addField calls in order. The int flags
        // become booleans, so 0 or a negative value means false and 1 means true. The type is
        // stored by its code and the label by its enum name.
        for (int i = 0; i < entities.size(); ++i) {
            SalaryStdItemEntity entity = entities.get(i);
            setter.addRow(
                entity.getItemIdentity(),
                entity.getItemIndex(),
                entity.getSalaryItemId(),
                entity.getItemType().getCode(),
                entity.getItemLabel().name(),
                entity.getItemIsUseSalaryRank() > 0,
                entity.getItemIsUseSalaryCount() > 0);
        }
        return setter;
    }

    /**
     * 工资标准合入-薪酬项目
     */
    public static TableValueSetter getSalaryStdItemSetter(String type, int index, Boolean isUseRank, Boolean isUseCount, List<Long> itemIds) {
        TableValueSetter setter = new TableValueSetter();
        //动态属性
        setter.addField("itemidentity");
        setter.addField("itemindex");
        setter.addField("salaryitem");
        setter.addField("salarystdtype");
        setter.addField("itemlabel");
        setter.addField("itemisusesalaryrank");
        setter.addField("itemisusesalarycount");
        // itemidentity and salaryitem both receive the item id, and every row gets the STANDARD
        // label and the same rank and count flags. Indexes run up from the given start, so index 3
        // with ids [10, 20] yields rows indexed 3 and 4.
        for (Long item : itemIds) {
            setter.addRow(item, index, item, type, SalaryItemLabelEnum.STANDARD.name(), isUseRank, isUseCount);
            index++;
        }
        return setter;
    }


    /**
     * 工资标准设计器-前序保存-薪酬职级
     * 工资标准合入-薪酬职级
     */
    public static TableValueSetter getPreRankSetter(List<SalaryRankEntity> entities) {
        TableValueSetter setter = new TableValueSetter();
        //动态属性
        setter.addField("rankidentity");
        setter.addField("rankindex");
        setter.addField("rankname");
        setter.addField("ranknumber");
        setter.addField("ranklabel");
        setter.addField("rankisuserset");
        setter.addField("rankissyspreset");

        // Both rankname and ranknumber are filled from the rank name, and the label is written as
        // its enum name.
        for (SalaryRankEntity entity : entities) {
            setter.addRow(entity.getRankIdentity(),
                    entity.getRankIndex(),
                    entity.getRankName(),
                    entity.getRankName(),
                    entity.getRankLabel().name(),
                    entity.getRankIsUserSet(),
                    entity.getRankIsSysPreSet());
        }
        return setter;
    }

    public static TableValueSetter getSalaryRankTableSetter(long[] ids, List<SalaryStandardEntryEntity> addNewEntityList) {
        TableValueSetter setter = new TableValueSetter();
        //动态属性
        setter.addField("rankidentity");
        setter.addField("rankindex");
        setter.addField("rankname");
        setter.addField("ranknumber");
        setter.addField("ranklabel");
        setter.addField("rankisuserset");
        setter.addField("rankissyspreset");
        // ids is consumed in list order, one per entry, so it needs at least as many elements as
        // addNewEntityList or the array access throws. Each new rank is marked user-set and not
        // system-preset, gets the STANDARD label, and uses the display name as both name and
        // number.
        int idIndex = 0;
        for (SalaryStandardEntryEntity addNewEntity : addNewEntityList) {
            setter.addRow(ids[idIndex++],
                    addNewEntity.getIndex(),
                    addNewEntity.getDisplayName(),
                    addNewEntity.getDisplayName(),
                    SalaryRankLabelEnum.STANDARD.name(),
                    true,
                    false);
        }
        return setter;
    }


    /**
     * 工资标准合入-薪酬职等
     */
    public static TableValueSetter getSalaryGradeTableSetter(long[] ids, List<SalaryStandardEntryEntity> addNewEntityList) {
        TableValueSetter setter = new TableValueSetter();
        //动态属性
        setter.addField("gradeidentity");
        setter.addField("gradeindex");
        setter.addField("gradename");
        setter.addField("gradenumber");
        // Uses the same id pairing as the rank setter: the nth entry gets ids[n], boxed to Long,
        // as its identity, and the display name fills both name and number.
        int idIndex = 0;
        for (SalaryStandardEntryEntity addNewEntity : addNewEntityList) {
            Long id = ids[idIndex++];
            setter.addRow(id,
                    addNewEntity.getIndex(),
                    addNewEntity.getDisplayName(),
                    addNewEntity.getDisplayName());
        }
        return setter;
    }


    /**
     * 工资标准设计器-前序保存-对比属性
     * 工资标准合入-对比属性
     */
    public static TableValueSetter getContrastpsSetter(int index, List<Long> ids) {
        TableValueSetter setter = new TableValueSetter();
        //动态属性
        setter.addField("pscontrastpropconf");
        setter.addField("pspropindex");

        // Property order comes from list order: the first id gets the passed index and each
        // following id gets one more.
        for (Long id : ids) {
            setter.addRow(id, index);
            index++;
        }
        return setter;
    }

    /**
     * 工资标准设计器-保存-工资标准数据
     */
    public static TableValueSetter getSalaryStdDataSetter(List<SalaryStdDataEntity> dataList, Map<String, Map<Long, Integer>> gradeRankSeqMap) {
        TableValueSetter setter = new TableValueSetter();
        //静态属性
        setter.addField("salarystditemid_a");
        setter.addField("stddata");

        // The service builds one string per item id from the data entities and the grade and rank
        // sequence map; rows follow the iteration order of the map it returns.
        Map<Long, String> itemLevelStdDataStr = service.getItemLevelStdDataStr(dataList, gradeRankSeqMap);
        //插入数据
        for (Map.Entry<Long, String> itemLevelStdData : itemLevelStdDataStr.entrySet()) {
            setter.addRow(itemLevelStdData.getKey(), itemLevelStdData.getValue());
        }
        return setter;
    }

    /**
     * 工资标准设计器-保存-对比属性数据
     */
    public static TableValueSetter getContrastpsDataTableSetter(List<ContrastRowDataEntity> contrastDataList) {
        TableValueSetter setter = new TableValueSetter();
        //静态属性
        setter.addField("standardpropvalue");
        setter.addField("graderankrange");
        setter.addField("sumrowindex");

        // saveChange is called on each row before its DB-form values are read in the same
        // iteration.
        for (ContrastRowDataEntity data : contrastDataList) {
            data.saveChange();
            setter.addRow(data.getStdPropValueDBVal(),
                    data.getGradeRankRangeDBVal(),
                    data.getRowIndex());
        }
        return setter;
    }

    /**
     * 工资标准设计器-保存-职等职级关系
     */
    public static TableValueSetter getGradeRankTableSetter(List<GradeRankValue> valueList, int carryBit,
                                                           Map<Integer, String> gradeIndexNameMap, Map<Integer, String> rankIndexNameMap,
                                                           boolean isUseRank) {
        TableValueSetter setter = new TableValueSetter();
        //静态
        setter.addField("gradebegin");
        setter.addField("rankbegin");
        setter.addField("gradeend");
        setter.addField("rankend");
        setter.addField("graderank");
        for (GradeRankValue value : valueList) {
            int beginValue = value.getBeginValue();
            int endValue = value.getEndValue();
            // 编码值 = 职等索引 * carryBit + 职级索引
            int gradeBeginIndex = beginValue / carryBit;
            int rankBeginIndex = beginValue % carryBit;
            int gradeEndIndex = endValue / carryBit;
            int rankEndIndex = endValue % carryBit;
            // The range name is resolved by GradeRankHelper from the same value, carryBit and
            // index-to-name maps.
            String gradeRankArr = GradeRankHelper.getRangeNameByRangeCode(value, carryBit, gradeIndexNameMap,
                    rankIndexNameMap, isUseRank);
            // A negative part is written as null, and the range name is kept only when all four
            // parts are non-negative. Rank columns are also null whenever isUseRank is false, even
            // if the decoded rank is valid.
            boolean flag = gradeBeginIndex >= 0 && rankBeginIndex >= 0 && gradeEndIndex >= 0 && rankEndIndex >= 0;
            setter.addRow(gradeBeginIndex >= 0 ? gradeBeginIndex : null, isUseRank && rankBeginIndex >= 0 ? rankBeginIndex : null,
                    gradeEndIndex >= 0 ? gradeEndIndex : null, isUseRank && rankEndIndex >= 0 ? rankEndIndex : null,
                    flag ? gradeRankArr : null);
        }
        return setter;
    }


    /**
     * Writes display parameters as key/value rows tagged with displayModel. Four fixed keys come
     * first, then one row per item-level entry keyed "item_" plus the id, then one per rank-level
     * entry keyed "rank_" plus the id, so item 1001 becomes key item_1001. Both maps are
     * LinkedHashMaps, so their insertion order decides row order.
     */
    public static TableValueSetter getDisplayParamTableValueSetter(DisplayParamNew displayParam,
                                                                   String displayModel) {
        TableValueSetter setter = new TableValueSetter();
        //静态属性
        setter.addField("displayproperty");
        setter.addField("displaypropertyvalue");
        setter.addField("displaymodule");
        //常量
        setter.addRow("displaySalaryRankSort", displayParam.getDisplaySalaryRankSort(), displayModel);
        setter.addRow("displaySalaryGradeSort", displayParam.getDisplaySalaryGradeSort(), displayModel);
        setter.addRow("displayGradeStyle", displayParam.getDisplayGradeStyle(), displayModel);
        setter.addRow("displayOnlySalaryCount", displayParam.getDisplayOnlySalaryCount(), displayModel);
        //动态属性
        LinkedHashMap<Long, Integer> itemLevelParam = displayParam.getItemLevelParam();
        LinkedHashMap<Long, Integer> rankLevelParam = displayParam.getRankLevelParam();
        //插入数据
        for (Map.Entry<Long, Integer> itemLevel : itemLevelParam.entrySet()) {
            setter.addRow("item_" + itemLevel.getKey(), itemLevel.getValue(), displayModel);
        }
        for (Map.Entry<Long, Integer> rankLevel : rankLevelParam.entrySet()) {
            setter.addRow("rank_" + rankLevel.getKey(), rankLevel.getValue(), displayModel);
        }
        return setter;
    }


    /**
     * 命名设计器-名称子单据体
     */
    public static TableValueSetter getNameDesignerGridTableValueSetter(List<SalaryStandardEntryEntity> salaryStandardEntryEntities) {
        TableValueSetter setter = new TableValueSetter();
        //静态属性
        setter.addField("index");
        setter.addField("displayname");
        setter.addField("entityid");
        // One row per entity carrying its index, display name and id, in list order.
        for (SalaryStandardEntryEntity salaryStandardEntryEntity : salaryStandardEntryEntities) {
            setter.addRow(salaryStandardEntryEntity.getIndex(),
                    salaryStandardEntryEntity.getDisplayName(), salaryStandardEntryEntity.getId());
        }
        return setter;
    }

    /**
     * 用 dataList 中的行替换 stdDataEntities 中职等、项目、职级标识相同的行，再追加 dataList
     */
    public static List<SalaryStdDataEntity> mergeEntryRows(List<SalaryStdDataEntity> stdDataEntities, List<SalaryStdDataEntity> dataList) {
        // Keys join the grade, item and rank identities, so two rows match only when all three
        // agree.
        Set<String> idStrSet = dataList.stream()
                .map(entity -> StringUtils.join(entity.getGradeIdentity(), entity.getItemIdentity(), entity.getRankIdentity()))
                .collect(Collectors.toSet());

        // Matching rows are removed through the iterator, which changes stdDataEntities in place.
        // The same list is returned with every dataList row appended at the end, so replaced rows
        // move to the end and any duplicates inside dataList are all kept.
        Iterator<SalaryStdDataEntity> iterator = stdDataEntities.iterator();
        while (iterator.hasNext()) {
            SalaryStdDataEntity entity = iterator.next();
            String idStr = StringUtils.join(entity.getGradeIdentity(), entity.getItemIdentity(), entity.getRankIdentity());
            if (idStrSet.contains(idStr)) {
                iterator.remove();
            }
        }
        stdDataEntities.addAll(dataList);
        return stdDataEntities;
    }
}
