/*
 * Chooses the initial salary-rank operation for an item in a salary standard's dimension, for two
 * concerns: whether rank display is enabled, and which ranks the calculation range covers. Five
 * static maps are filled once in the static initializer. Their keys are strings built from the
 * standard type code, then either the item identity or its variable/predict type code, then the
 * item's use-salary-rank flag. Each public method formats a key from the entity and item, tries
 * the identity-specific map first, then the per-type map, then a fixed default, so it always
 * returns a non-null key.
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
import kd.swc.hcdm.common.enums.SalaryRankOperationKey;

/**
 * @Description 定薪标准维度标准项目【启用薪档】标志初始化数据映射 TWO_PART_TPL=标准形态-有无薪档 THREE_PART_TPL=标准形态-标准项目Key-有无薪档
 **/
public class SalaryRankOperationKeyMapping {

    /**
     * Display rules for STANDARD-labelled items, keyed by TWO_PART_TPL. Only SALARYCOUNT with
     * flags 1 and 0, and BROADBAND with flag 1, are present, so a BROADBAND standard item with
     * flag 0 misses and takes the method's default.
     */
    private static Map<String, SalaryRankOperationKey> stdItemsRankDisplayOp = new HashMap<>(16);
    /**
     * Display rules for non-standard items, keyed by type, item identity and flag; consulted
     * before the per-type table below.
     */
    private static Map<String, SalaryRankOperationKey> spItemsRankDisplayOp = new HashMap<>(16);
    /**
     * Display fallback for non-standard items whose identity has no row above, keyed by the
     * variable/predict type code instead of the identity.
     */
    private static Map<String, SalaryRankOperationKey> defaultSpItemsDisplayOpByType = new HashMap<>(16);
    /**
     * Calculation-range rules for SPECIAL items, keyed by type, identity and flag; there is no
     * SALARYCOUNT fixed-salary-total row for flag 1, so that combination falls through to the
     * per-type table.
     */
    private static Map<String, SalaryRankOperationKey> spItemsRankCalcOp = new HashMap<>(16);
    /**
     * Calculation-range fallback keyed by the variable/predict type code; BROADBAND rows exist
     * only for flag 1.
     */
    private static Map<String, SalaryRankOperationKey> defaultSpItemsRankCalcOpByType = new HashMap<>(16);
    /**
     * Key for standard items, e.g. type code "X" with flag 1 gives "X-1"; %d needs an integral
     * flag, otherwise String.format throws IllegalFormatConversionException.
     */
    private static final String TWO_PART_TPL = "%s-%d";
    /**
     * Key with a numeric identity in the middle; the stored identity constants and
     * getItemIdentity() must format the same way under %d for the lookups in the methods to match.
     */
    private static final String THREE_PART_TPL = "%s-%d-%d";
    /**
     * Same shape as THREE_PART_TPL but the middle part is the string code of VarPredictItemType;
     * these keys are stored in their own maps, apart from identity keys.
     */
    private static final String THREE_PART_TYPE_TPL = "%s-%s-%d";

    static {
        // 【显示启用薪档】规则
        stdItemsRankDisplayOp.put(String.format(TWO_PART_TPL, SalaryStandardTypeEnum.SALARYCOUNT.getCode(), 1), SalaryRankOperationKey.REFERENCEALL);
        stdItemsRankDisplayOp.put(String.format(TWO_PART_TPL, SalaryStandardTypeEnum.SALARYCOUNT.getCode(), 0), SalaryRankOperationKey.COPYSMALLESTANDRESETFLAGTONEWLIST);
        stdItemsRankDisplayOp.put(String.format(TWO_PART_TPL, SalaryStandardTypeEnum.BROADBAND.getCode(), 1), SalaryRankOperationKey.REFERENCEALL);

        spItemsRankDisplayOp.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.SALARYCOUNT.getCode(), (SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL), 1), SalaryRankOperationKey.REFERENCEALL);
        spItemsRankDisplayOp.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.SALARYCOUNT.getCode(), (SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL), 0), SalaryRankOperationKey.COPYSMALLESTANDRESETFLAGTONEWLIST);
        spItemsRankDisplayOp.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.SALARYCOUNT.getCode(), (SalaryStandardConstants.S_ITEM_FIXEDSALARYSCALE), 1), SalaryRankOperationKey.COPYSMALLESTANDRESETFLAGTONEWLIST);
        spItemsRankDisplayOp.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.SALARYCOUNT.getCode(), (SalaryStandardConstants.S_ITEM_FIXEDSALARYSCALE), 0), SalaryRankOperationKey.COPYSMALLESTANDRESETFLAGTONEWLIST);
        spItemsRankDisplayOp.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.SALARYCOUNT.getCode(), (SalaryStandardConstants.S_ITEM_TOTAL), 1), SalaryRankOperationKey.REFERENCEALL);
        spItemsRankDisplayOp.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.SALARYCOUNT.getCode(), (SalaryStandardConstants.S_ITEM_TOTAL), 0), SalaryRankOperationKey.COPYSMALLESTANDRESETFLAGTONEWLIST);
        spItemsRankDisplayOp.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.SALARYCOUNT.getCode(), (SalaryStandardConstants.S_ITEM_UNFIXEDSALARYTOTAL), 1), SalaryRankOperationKey.REFERENCEALL);
        // BROADBAND has only flag-1 rows here and in the per-type display table, so a BROADBAND
        // non-standard item with flag 0 ends at the method's default
        // COPYSMALLESTANDRESETFLAGTONEWLIST.
        spItemsRankDisplayOp.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.BROADBAND.getCode(), (SalaryStandardConstants.S_ITEM_FIXEDSALARYSCALE), 1), SalaryRankOperationKey.COPYSMALLESTANDRESETFLAGTONEWLIST);
        spItemsRankDisplayOp.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.BROADBAND.getCode(), (SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL), 1), SalaryRankOperationKey.COPYSMALLESTMIDDLEANDLARGESTTONEWLIST);
        spItemsRankDisplayOp.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.BROADBAND.getCode(), (SalaryStandardConstants.S_ITEM_TOTAL), 1), SalaryRankOperationKey.COPYSMALLESTMIDDLEANDLARGESTTONEWLIST);
        spItemsRankDisplayOp.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.BROADBAND.getCode(), (SalaryStandardConstants.S_ITEM_UNFIXEDSALARYTOTAL), 1), SalaryRankOperationKey.COPYSMALLESTMIDDLEANDLARGESTTONEWLIST);

        // Under SALARYCOUNT, predict items with flag 1 reference all ranks, while variable items
        // copy the smallest rank whatever the flag.
        defaultSpItemsDisplayOpByType.put(String.format(THREE_PART_TYPE_TPL, SalaryStandardTypeEnum.SALARYCOUNT.getCode(), VarPredictItemType.predict.getCode(), 1), SalaryRankOperationKey.REFERENCEALL);
        defaultSpItemsDisplayOpByType.put(String.format(THREE_PART_TYPE_TPL, SalaryStandardTypeEnum.SALARYCOUNT.getCode(), VarPredictItemType.predict.getCode(), 0), SalaryRankOperationKey.COPYSMALLESTANDRESETFLAGTONEWLIST);
        defaultSpItemsDisplayOpByType.put(String.format(THREE_PART_TYPE_TPL, SalaryStandardTypeEnum.SALARYCOUNT.getCode(), VarPredictItemType.variable.getCode(), 1), SalaryRankOperationKey.COPYSMALLESTANDRESETFLAGTONEWLIST);
        defaultSpItemsDisplayOpByType.put(String.format(THREE_PART_TYPE_TPL, SalaryStandardTypeEnum.SALARYCOUNT.getCode(), VarPredictItemType.variable.getCode(), 0), SalaryRankOperationKey.COPYSMALLESTANDRESETFLAGTONEWLIST);
        defaultSpItemsDisplayOpByType.put(String.format(THREE_PART_TYPE_TPL, SalaryStandardTypeEnum.BROADBAND.getCode(), VarPredictItemType.predict.getCode(), 1), SalaryRankOperationKey.COPYSMALLESTMIDDLEANDLARGESTTONEWLIST);
        defaultSpItemsDisplayOpByType.put(String.format(THREE_PART_TYPE_TPL, SalaryStandardTypeEnum.BROADBAND.getCode(), VarPredictItemType.variable.getCode(), 1), SalaryRankOperationKey.COPYSMALLESTANDRESETFLAGTONEWLIST);

        // 【薪档计算范围】规则
        spItemsRankCalcOp.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.SALARYCOUNT.getCode(), (SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL), 0), SalaryRankOperationKey.REFERENCEALL);
        spItemsRankCalcOp.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.SALARYCOUNT.getCode(), (SalaryStandardConstants.S_ITEM_FIXEDSALARYSCALE), 1), SalaryRankOperationKey.REFERENCEALL);
        spItemsRankCalcOp.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.SALARYCOUNT.getCode(), (SalaryStandardConstants.S_ITEM_FIXEDSALARYSCALE), 0), SalaryRankOperationKey.REFERENCEALL);
        spItemsRankCalcOp.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.SALARYCOUNT.getCode(), (SalaryStandardConstants.S_ITEM_TOTAL), 1), SalaryRankOperationKey.REFERENCEALL);
        spItemsRankCalcOp.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.SALARYCOUNT.getCode(), (SalaryStandardConstants.S_ITEM_TOTAL), 0), SalaryRankOperationKey.REFERENCEALL);
        spItemsRankCalcOp.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.SALARYCOUNT.getCode(), (SalaryStandardConstants.S_ITEM_UNFIXEDSALARYTOTAL), 1), SalaryRankOperationKey.REFERENCEALL);
        spItemsRankCalcOp.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.BROADBAND.getCode(), (SalaryStandardConstants.S_ITEM_FIXEDSALARYSCALE), 1), SalaryRankOperationKey.COPYSTANDARDANDMIDDLETONEWLIST);
        spItemsRankCalcOp.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.BROADBAND.getCode(), (SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL), 1), SalaryRankOperationKey.COPYSTANDARDANDMIDDLETONEWLIST);
        spItemsRankCalcOp.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.BROADBAND.getCode(), (SalaryStandardConstants.S_ITEM_TOTAL), 1), SalaryRankOperationKey.COPYSTANDARDANDMIDDLETONEWLIST);
        spItemsRankCalcOp.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.BROADBAND.getCode(), (SalaryStandardConstants.S_ITEM_UNFIXEDSALARYTOTAL), 1), SalaryRankOperationKey.COPYSTANDARDANDMIDDLETONEWLIST);

        // Predict items under SALARYCOUNT reference all ranks for either flag; variable items and
        // all BROADBAND rows copy the standard and middle ranks.
        defaultSpItemsRankCalcOpByType.put(String.format(THREE_PART_TYPE_TPL, SalaryStandardTypeEnum.SALARYCOUNT.getCode(), VarPredictItemType.predict.getCode(), 1), SalaryRankOperationKey.REFERENCEALL);
        defaultSpItemsRankCalcOpByType.put(String.format(THREE_PART_TYPE_TPL, SalaryStandardTypeEnum.SALARYCOUNT.getCode(), VarPredictItemType.predict.getCode(), 0), SalaryRankOperationKey.REFERENCEALL);
        defaultSpItemsRankCalcOpByType.put(String.format(THREE_PART_TYPE_TPL, SalaryStandardTypeEnum.SALARYCOUNT.getCode(), VarPredictItemType.variable.getCode(), 1), SalaryRankOperationKey.COPYSTANDARDANDMIDDLETONEWLIST);
        defaultSpItemsRankCalcOpByType.put(String.format(THREE_PART_TYPE_TPL, SalaryStandardTypeEnum.SALARYCOUNT.getCode(), VarPredictItemType.variable.getCode(), 0), SalaryRankOperationKey.COPYSTANDARDANDMIDDLETONEWLIST);
        defaultSpItemsRankCalcOpByType.put(String.format(THREE_PART_TYPE_TPL, SalaryStandardTypeEnum.BROADBAND.getCode(), VarPredictItemType.predict.getCode(), 1), SalaryRankOperationKey.COPYSTANDARDANDMIDDLETONEWLIST);
        defaultSpItemsRankCalcOpByType.put(String.format(THREE_PART_TYPE_TPL, SalaryStandardTypeEnum.BROADBAND.getCode(), VarPredictItemType.variable.getCode(), 1), SalaryRankOperationKey.COPYSTANDARDANDMIDDLETONEWLIST);
    }

    /**
     * 获取维度中项目显示启用薪档标志初始化规则
     *
     * @param baseEntity 标准形态
     * @param item       标准项目
     */
    public static SalaryRankOperationKey getDisplayRankOperationKeyForGroupItem(SalaryStandardBaseEntity baseEntity, SalaryStdItemEntity item) {
        // The label is dereferenced by equals below, so a null label throws NullPointerException.
        SalaryItemLabelEnum itemLabel = item.getItemLabel();
        SalaryRankOperationKey operationKey = null;
        // Any label other than STANDARD, not only SPECIAL, takes the non-standard path in the else
        // branch.
        if (itemLabel.equals(SalaryItemLabelEnum.STANDARD)) {
            operationKey = stdItemsRankDisplayOp.get(String.format(TWO_PART_TPL, baseEntity.getType().getCode(), item.getItemIsUseSalaryRank()));
        } else {
            // Example: SALARYCOUNT with identity S_ITEM_FIXEDSALARYSCALE and flag 1 finds a row
            // here and yields COPYSMALLESTANDRESETFLAGTONEWLIST without reaching the per-type
            // fallback.
            operationKey = spItemsRankDisplayOp.get(String.format(THREE_PART_TPL, baseEntity.getType().getCode(), item.getItemIdentity(), item.getItemIsUseSalaryRank()));
            if (operationKey == null) {
                // Only an explicit predict result selects the predict row; any other result, null
                // included, is looked up as variable.
                if (VarPredictItemType.predict == SalaryStdItemHelper.getVarPredictItemTypeById(item.getItemIdentity())) {
                    operationKey = defaultSpItemsDisplayOpByType.get(String.format(THREE_PART_TYPE_TPL, baseEntity.getType().getCode(), VarPredictItemType.predict.getCode(), item.getItemIsUseSalaryRank()));
                } else {
                    operationKey = defaultSpItemsDisplayOpByType.get(String.format(THREE_PART_TYPE_TPL, baseEntity.getType().getCode(), VarPredictItemType.variable.getCode(), item.getItemIsUseSalaryRank()));
                }
            }
        }
        // Default for keys missing from every consulted map, e.g. a BROADBAND standard item with
        // flag 0.
        if (operationKey == null) {
            operationKey = SalaryRankOperationKey.COPYSMALLESTANDRESETFLAGTONEWLIST;
        }
        return operationKey;
    }

    /**
     * 获取维度中自定义项目薪档计算范围初始化规则
     */
    public static SalaryRankOperationKey getCalcRankOperationKeyForGroupItem(SalaryStandardBaseEntity baseEntity, SalaryStdItemEntity item) {
        // As in the display method, a null label throws NullPointerException at the equals call.
        SalaryItemLabelEnum itemLabel = item.getItemLabel();
        SalaryRankOperationKey operationKey = null;
        // Only SPECIAL items are looked up; every other label skips to the REFERENCEALL default.
        if (itemLabel.equals(SalaryItemLabelEnum.SPECIAL)) {
            // Example: SALARYCOUNT, S_ITEM_FIXEDSALARYTOTAL, flag 1 has no row here, so it reaches
            // the per-type table, where a predict item gets REFERENCEALL and a variable one
            // COPYSTANDARDANDMIDDLETONEWLIST.
            operationKey = spItemsRankCalcOp.get(String.format(THREE_PART_TPL, baseEntity.getType().getCode(), item.getItemIdentity(), item.getItemIsUseSalaryRank()));
            if (operationKey == null) {
                // A null or non-predict type result is looked up under the variable code.
                if (VarPredictItemType.predict == SalaryStdItemHelper.getVarPredictItemTypeById(item.getItemIdentity())) {
                    operationKey = defaultSpItemsRankCalcOpByType.get(String.format(THREE_PART_TYPE_TPL, baseEntity.getType().getCode(), VarPredictItemType.predict.getCode(), item.getItemIsUseSalaryRank()));
                } else {
                    operationKey = defaultSpItemsRankCalcOpByType.get(String.format(THREE_PART_TYPE_TPL, baseEntity.getType().getCode(), VarPredictItemType.variable.getCode(), item.getItemIsUseSalaryRank()));
                }
            }
        }
        // Default for non-SPECIAL items and for keys missing from both calculation maps, e.g. a
        // BROADBAND special item with flag 0.
        if (operationKey == null) {
            operationKey = SalaryRankOperationKey.REFERENCEALL;
        }
        return operationKey;
    }
}
