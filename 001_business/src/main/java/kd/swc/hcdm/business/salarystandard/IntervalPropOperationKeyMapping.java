/*
 * Picks the IntervalPropOperationKey used when interval grades are generated for a salary standard
 * item. The static block fills three lookup tables once, using dash-joined string keys.
 * getOperationKey builds a key of the same shape from the standard's type code, the item's fields
 * and the display flag, then reads the matching table. Standard-labelled items use the three-part
 * table. Other items first try the four-part table, which also uses the item identity, then a
 * type-level table keyed by the variable or predict type that SalaryStdItemHelper resolves. Every
 * miss ends in CREATESMALLESTTONEWLIST, so the method never returns null.
 */
package kd.swc.hcdm.business.salarystandard;

import java.util.HashMap;
import java.util.Map;

import kd.sdk.swc.hcdm.common.stdtab.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.stdtab.VarPredictItemType;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;
import kd.swc.hcdm.common.enums.IntervalPropOperationKey;

/**
 * 生成区间等级的关联等级类型枚举映射关系类
 */
public class IntervalPropOperationKeyMapping {
    /**
     * Keys for STANDARD-labelled items are the type code, the item's salary-count switch and the
     * display flag, for example "<type>-1-2".
     */
    private static Map<String, IntervalPropOperationKey> stdItemMap = new HashMap<>(16);
    /**
     * Keys for other items put the item identity between the type code and the switch: type,
     * identity, switch, flag.
     */
    private static Map<String, IntervalPropOperationKey> spItemMap = new HashMap<>(16);
    /**
     * This is the fallback for other items when spItemMap has no match, keyed by type code,
     * VarPredictItemType code and display flag.
     */
    private static Map<String, IntervalPropOperationKey> defaultSpItemMapByType = new HashMap<>(16);
    /**
     * Each %d slot throws IllegalFormatConversionException unless it gets an integer-typed value,
     * so switches, identities and flags formatted here must be integral.
     */
    private static final String THREE_PART_TEMPLATE = "%s-%d-%d";
    /**
     * The middle part uses %s, so the VarPredictItemType code need not be an integer.
     */
    private static final String THREE_PART_STRING_TEMPLATE = "%s-%s-%d";
    private static final String FOUR_PART_TEMPLATE = "%s-%d-%d-%d";

    static {
        // For SALARYCOUNT standard items, switch 0 maps every flag (1, 2, -1) to smallest-only.
        // With switch 1, flag 1 gives CREATESALARYCOUNTTONEWLIST, while flags 2 and -1 give
        // CREATESALARYCOUNTANDSMALLESTTONEWLIST.
        stdItemMap.put(String.format(THREE_PART_TEMPLATE, SalaryStandardTypeEnum.SALARYCOUNT.getCode(), 0, 1),
            IntervalPropOperationKey.CREATESMALLESTTONEWLIST);
        stdItemMap.put(String.format(THREE_PART_TEMPLATE, SalaryStandardTypeEnum.SALARYCOUNT.getCode(), 0, 2),
            IntervalPropOperationKey.CREATESMALLESTTONEWLIST);
        stdItemMap.put(String.format(THREE_PART_TEMPLATE, SalaryStandardTypeEnum.SALARYCOUNT.getCode(), 0, -1),
            IntervalPropOperationKey.CREATESMALLESTTONEWLIST);
        stdItemMap.put(String.format(THREE_PART_TEMPLATE, SalaryStandardTypeEnum.SALARYCOUNT.getCode(), 1, 1),
            IntervalPropOperationKey.CREATESALARYCOUNTTONEWLIST);
        stdItemMap.put(String.format(THREE_PART_TEMPLATE, SalaryStandardTypeEnum.SALARYCOUNT.getCode(), 1, 2),
            IntervalPropOperationKey.CREATESALARYCOUNTANDSMALLESTTONEWLIST);
        stdItemMap.put(String.format(THREE_PART_TEMPLATE, SalaryStandardTypeEnum.SALARYCOUNT.getCode(), 1, -1),
            IntervalPropOperationKey.CREATESALARYCOUNTANDSMALLESTTONEWLIST);
        // BROADBAND standard items are registered only for switch 0 with flag -1; any other
        // combination for that type falls to the final default.
        stdItemMap.put(String.format(THREE_PART_TEMPLATE, SalaryStandardTypeEnum.BROADBAND.getCode(), 0, -1),
            IntervalPropOperationKey.CREATESMALLESTTONEWLIST);
        // Every spItemMap entry maps to CREATESMALLESTTONEWLIST, which matches the default, but a
        // match here still keeps the lookup from reaching defaultSpItemMapByType.
        spItemMap.put(String.format(FOUR_PART_TEMPLATE, SalaryStandardTypeEnum.SALARYCOUNT.getCode(),
            SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL, 0, 1), IntervalPropOperationKey.CREATESMALLESTTONEWLIST);
        spItemMap.put(String.format(FOUR_PART_TEMPLATE, SalaryStandardTypeEnum.SALARYCOUNT.getCode(),
            SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL, 0, 2), IntervalPropOperationKey.CREATESMALLESTTONEWLIST);
        spItemMap.put(String.format(FOUR_PART_TEMPLATE, SalaryStandardTypeEnum.SALARYCOUNT.getCode(),
            SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL, 0, -1), IntervalPropOperationKey.CREATESMALLESTTONEWLIST);
        spItemMap.put(String.format(FOUR_PART_TEMPLATE, SalaryStandardTypeEnum.SALARYCOUNT.getCode(),
            SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL, 1, 1), IntervalPropOperationKey.CREATESMALLESTTONEWLIST);
        spItemMap.put(String.format(FOUR_PART_TEMPLATE, SalaryStandardTypeEnum.SALARYCOUNT.getCode(),
            SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL, 1, 2), IntervalPropOperationKey.CREATESMALLESTTONEWLIST);
        spItemMap.put(String.format(FOUR_PART_TEMPLATE, SalaryStandardTypeEnum.SALARYCOUNT.getCode(),
            SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL, 1, -1), IntervalPropOperationKey.CREATESMALLESTTONEWLIST);
        spItemMap.put(String.format(FOUR_PART_TEMPLATE, SalaryStandardTypeEnum.SALARYCOUNT.getCode(),
            SalaryStandardConstants.S_ITEM_TOTAL, 0, 1), IntervalPropOperationKey.CREATESMALLESTTONEWLIST);
        spItemMap.put(String.format(FOUR_PART_TEMPLATE, SalaryStandardTypeEnum.SALARYCOUNT.getCode(),
            SalaryStandardConstants.S_ITEM_TOTAL, 0, 2), IntervalPropOperationKey.CREATESMALLESTTONEWLIST);
        spItemMap.put(String.format(FOUR_PART_TEMPLATE, SalaryStandardTypeEnum.SALARYCOUNT.getCode(),
            SalaryStandardConstants.S_ITEM_TOTAL, 0, -1), IntervalPropOperationKey.CREATESMALLESTTONEWLIST);
        spItemMap.put(String.format(FOUR_PART_TEMPLATE, SalaryStandardTypeEnum.SALARYCOUNT.getCode(),
            SalaryStandardConstants.S_ITEM_TOTAL, 1, 1), IntervalPropOperationKey.CREATESMALLESTTONEWLIST);
        spItemMap.put(String.format(FOUR_PART_TEMPLATE, SalaryStandardTypeEnum.SALARYCOUNT.getCode(),
            SalaryStandardConstants.S_ITEM_TOTAL, 1, 2), IntervalPropOperationKey.CREATESMALLESTTONEWLIST);
        spItemMap.put(String.format(FOUR_PART_TEMPLATE, SalaryStandardTypeEnum.SALARYCOUNT.getCode(),
            SalaryStandardConstants.S_ITEM_TOTAL, 1, -1), IntervalPropOperationKey.CREATESMALLESTTONEWLIST);
        // BROADBAND special items are listed only with switch 0 and flag -1.
        spItemMap.put(String.format(FOUR_PART_TEMPLATE, SalaryStandardTypeEnum.BROADBAND.getCode(),
            SalaryStandardConstants.S_ITEM_FIXEDSALARYSCALE, 0, -1), IntervalPropOperationKey.CREATESMALLESTTONEWLIST);
        spItemMap.put(String.format(FOUR_PART_TEMPLATE, SalaryStandardTypeEnum.BROADBAND.getCode(),
            SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL, 0, -1), IntervalPropOperationKey.CREATESMALLESTTONEWLIST);
        spItemMap.put(String.format(FOUR_PART_TEMPLATE, SalaryStandardTypeEnum.BROADBAND.getCode(),
            SalaryStandardConstants.S_ITEM_TOTAL, 0, -1), IntervalPropOperationKey.CREATESMALLESTTONEWLIST);
        // Type-level fallbacks cover SALARYCOUNT with flags 1 and 2 and BROADBAND with flag -1,
        // and each maps to CREATESMALLESTTONEWLIST.
        defaultSpItemMapByType.put(
            String.format(THREE_PART_STRING_TEMPLATE, SalaryStandardTypeEnum.SALARYCOUNT.getCode(),
                VarPredictItemType.predict.getCode(), 1),
            IntervalPropOperationKey.CREATESMALLESTTONEWLIST);
        defaultSpItemMapByType.put(
            String.format(THREE_PART_STRING_TEMPLATE, SalaryStandardTypeEnum.SALARYCOUNT.getCode(),
                VarPredictItemType.predict.getCode(), 2),
            IntervalPropOperationKey.CREATESMALLESTTONEWLIST);
        defaultSpItemMapByType.put(
            String.format(THREE_PART_STRING_TEMPLATE, SalaryStandardTypeEnum.SALARYCOUNT.getCode(),
                VarPredictItemType.variable.getCode(), 1),
            IntervalPropOperationKey.CREATESMALLESTTONEWLIST);
        defaultSpItemMapByType.put(
            String.format(THREE_PART_STRING_TEMPLATE, SalaryStandardTypeEnum.SALARYCOUNT.getCode(),
                VarPredictItemType.variable.getCode(), 2),
            IntervalPropOperationKey.CREATESMALLESTTONEWLIST);
        defaultSpItemMapByType.put(
            String.format(THREE_PART_STRING_TEMPLATE, SalaryStandardTypeEnum.BROADBAND.getCode(),
                VarPredictItemType.predict.getCode(), -1),
            IntervalPropOperationKey.CREATESMALLESTTONEWLIST);
        defaultSpItemMapByType.put(
            String.format(THREE_PART_STRING_TEMPLATE, SalaryStandardTypeEnum.BROADBAND.getCode(),
                VarPredictItemType.predict.getCode(), -1),
            IntervalPropOperationKey.CREATESMALLESTTONEWLIST);
    }

    /**
     * 根据工资标准主分录条目的标签、薪酬项开关获得普通区间生成的符合需求的关联类型
     *
     * @param baseEntity               工资标准
     * @param itemEntity               工资标准主分录
     * @param displayOnlySalaryCount   仅显示薪酬计数标识
     * @return IntervalPropOperationKey 关联类型
     */
    public static IntervalPropOperationKey getOperationKey(SalaryStandardBaseEntity baseEntity,
                                                           SalaryStdItemEntity itemEntity, int displayOnlySalaryCount) {
        // itemLabel must not be null, because equals is called on it directly;
        // baseEntity.getType() must also be non-null for every branch.
        SalaryItemLabelEnum itemLabel = itemEntity.getItemLabel();
        IntervalPropOperationKey operationKey = null;
        if (itemLabel.equals(SalaryItemLabelEnum.STANDARD)) {
            // Example: a SALARYCOUNT standard item with itemIsUseSalaryCount 1 and
            // displayOnlySalaryCount 2 builds "<code>-1-2" and gets
            // CREATESALARYCOUNTANDSMALLESTTONEWLIST; with switch 0 it gets
            // CREATESMALLESTTONEWLIST.
            operationKey =
                stdItemMap.get(String.format(THREE_PART_TEMPLATE, baseEntity.getType().getCode(),
                    itemEntity.getItemIsUseSalaryCount(), displayOnlySalaryCount));
        } else {
            // Any label other than STANDARD takes this path, and getItemIdentity must be an
            // integer type for its %d slot.
            operationKey =
                spItemMap.get(String.format(FOUR_PART_TEMPLATE, baseEntity.getType().getCode(),
                    itemEntity.getItemIdentity(), itemEntity.getItemIsUseSalaryCount(), displayOnlySalaryCount));
            if (operationKey == null) {
                // This runs only when spItemMap has no match. A null type here leaves operationKey
                // null, which the final default then handles.
                VarPredictItemType varPredictItemType =
                    SalaryStdItemHelper.getVarPredictItemTypeById(itemEntity.getItemIdentity());
                if (varPredictItemType != null) {
                    operationKey = defaultSpItemMapByType.get(
                        String.format(THREE_PART_STRING_TEMPLATE, baseEntity.getType().getCode(),
                            varPredictItemType.getCode(), displayOnlySalaryCount));
                }
            }
        }
        // Example: a BROADBAND standard item with flag 1 finds no key in stdItemMap and ends up
        // here.
        if (operationKey == null) {
            operationKey = IntervalPropOperationKey.CREATESMALLESTTONEWLIST;
        }
        return operationKey;
    }

}
