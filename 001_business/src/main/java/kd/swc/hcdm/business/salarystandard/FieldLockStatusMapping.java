/*
 * Decides whether a cell in the salary standard entry grid is locked, keyed by salary item, rank,
 * the cell's sequence code and the calculation method. Four static maps hold the default locked
 * cells for the group-display grid, one map for each pairing of a standard or special item with a
 * standard or special rank. The static initializer fills them once, and the shown code only reads
 * them afterwards. getDefaultLockStatusOfGroup picks the map from the two labels and rebuilds the
 * same string key to look the cell up. checkForGroupItem and checkForTabular instead ask the
 * onGetFieldLockStatus extension point, through the proxy of the single instance that getInstance
 * returns.
 */
package kd.swc.hcdm.business.salarystandard;

import java.util.HashMap;
import java.util.Map;

import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetFieldLockStatusEvent;
import kd.sdk.swc.hcdm.common.stdtab.CalculationMethodEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdGridDisplayTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.stdtab.VarPredictItemType;
import kd.swc.hcdm.business.calculate.DefaultStdTableExtPlugin;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;
import kd.swc.hcdm.common.enums.SalaryStdGridFieldSeqEnum;

/**
* @Description 薪酬福利标准单据体字段锁定映射关系
*/
public class FieldLockStatusMapping{

    /**
     * Created on the first getInstance call and reused afterwards, so every caller shares one
     * proxy.
     */
    private static FieldLockStatusMapping instance;

    /**
     * 薪酬标准扩展开放点proxy
     */
    private HRPluginProxy<IStdTableExtPlugin> proxy = HRPlugInProxyFactory.create(
            new DefaultStdTableExtPlugin(), IStdTableExtPlugin.class,
            "kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin#onGetFieldLockStatus", null);

    /**
     * Standard item on a standard rank; the key is "seq-calcMethodCode". Every value stored in
     * this map and the three below is TRUE, so a missing key (null) is what marks a cell as not
     * locked by default.
     */
    private static Map<String, Boolean> stdItemRankLockOfGroup = new HashMap<String, Boolean>();
    /**
     * Standard item on a special rank; the key is "rankIdentity-seq-calcMethodCode".
     */
    private static Map<String, Boolean> stdItemSpRankLockOfGroup = new HashMap<String, Boolean>();
    /**
     * Special item on a standard rank; the key is "itemIdentity-seq-calcMethodCode".
     */
    private static Map<String, Boolean> spItemStdRankLockOfGroup = new HashMap<String, Boolean>();
    /**
     * Special item on a special rank; the key is "itemIdentity-rankIdentity-seq-calcMethodCode".
     */
    private static Map<String, Boolean> spItemSpRankLockOfGroup = new HashMap<String, Boolean>();

    /**
     * The templates use %d, so every key part must be an integer type, or String.format throws
     * IllegalFormatConversionException. A lookup only hits when it formats the same values in the
     * same order as the put.
     */
    private static final String TWO_TPL = "%d-%d";
    private static final String THREE_TPL = "%d-%d-%d";
    private static final String FOUR_TPL = "%d-%d-%d-%d";

    static {

        //KEY init start
        //标准项目-专属职级
        stdItemSpRankLockOfGroup.put(String.format(THREE_TPL,
                SalaryStandardConstants.S_RANK_MEDIANVALUE,
                SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.GRADE_RANK.getCode()), Boolean.TRUE);
        // Together with the put above, under GRADE_RANK the MIN_SEQ cell is locked for six
        // special-rank identities: median value, width, increasing coefficient, gear difference,
        // overlap and isometric.
        stdItemSpRankLockOfGroup.put(String.format(THREE_TPL,
                SalaryStandardConstants.S_RANK_WIDTH,
                SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.GRADE_RANK.getCode()), Boolean.TRUE);
        stdItemSpRankLockOfGroup.put(String.format(THREE_TPL,
                SalaryStandardConstants.S_RANK_INCREASINGCOEFFICIENT,
                SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.GRADE_RANK.getCode()), Boolean.TRUE);
        stdItemSpRankLockOfGroup.put(String.format(THREE_TPL,
                SalaryStandardConstants.S_RANK_GEARDIFFERENCE,
                SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.GRADE_RANK.getCode()), Boolean.TRUE);
        stdItemSpRankLockOfGroup.put(String.format(THREE_TPL,
                SalaryStandardConstants.S_RANK_OVERLAP,
                SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.GRADE_RANK.getCode()), Boolean.TRUE);

        stdItemSpRankLockOfGroup.put(String.format(THREE_TPL,
                SalaryStandardConstants.S_RANK_ISOMETRIC,
                SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.GRADE_RANK.getCode()), Boolean.TRUE);

        // Under MEDIAN_WIDTH the median-value and width ranks have no entry, so their MIN_SEQ
        // cells default to unlocked, while the other four stay locked.
        stdItemSpRankLockOfGroup.put(String.format(THREE_TPL,
                SalaryStandardConstants.S_RANK_GEARDIFFERENCE,
                SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.MEDIAN_WIDTH.getCode()), Boolean.TRUE);
        stdItemSpRankLockOfGroup.put(String.format(THREE_TPL,
                SalaryStandardConstants.S_RANK_INCREASINGCOEFFICIENT,
                SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.MEDIAN_WIDTH.getCode()), Boolean.TRUE);
        stdItemSpRankLockOfGroup.put(String.format(THREE_TPL,
                SalaryStandardConstants.S_RANK_OVERLAP,
                SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.MEDIAN_WIDTH.getCode()), Boolean.TRUE);
        stdItemSpRankLockOfGroup.put(String.format(THREE_TPL,
                SalaryStandardConstants.S_RANK_ISOMETRIC,
                SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.MEDIAN_WIDTH.getCode()), Boolean.TRUE);

        // Under MEDIAN_GEAR the median-value and gear-difference ranks have no entry, while width,
        // increasing coefficient, overlap and isometric are locked.
        stdItemSpRankLockOfGroup.put(String.format(THREE_TPL,
                SalaryStandardConstants.S_RANK_WIDTH,
                SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.MEDIAN_GEAR.getCode()), Boolean.TRUE);
        stdItemSpRankLockOfGroup.put(String.format(THREE_TPL,
                SalaryStandardConstants.S_RANK_INCREASINGCOEFFICIENT,
                SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.MEDIAN_GEAR.getCode()), Boolean.TRUE);
        stdItemSpRankLockOfGroup.put(String.format(THREE_TPL,
                SalaryStandardConstants.S_RANK_OVERLAP,
                SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.MEDIAN_GEAR.getCode()), Boolean.TRUE);
        stdItemSpRankLockOfGroup.put(String.format(THREE_TPL,
                SalaryStandardConstants.S_RANK_ISOMETRIC,
                SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.MEDIAN_GEAR.getCode()), Boolean.TRUE);

        //标准项目-标准职级
        stdItemRankLockOfGroup.put(String.format(TWO_TPL,
                SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.MEDIAN_WIDTH.getCode()), Boolean.TRUE);
        // Together with the put above, a standard item on a standard rank locks MIN_SEQ only under
        // MEDIAN_WIDTH and MEDIAN_GEAR. Under GRADE_RANK it misses the map and ends up FALSE,
        // since the later fallback only applies to SPECIAL items.
        stdItemRankLockOfGroup.put(String.format(TWO_TPL,
                SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.MEDIAN_GEAR.getCode()), Boolean.TRUE);

        //专属项目-标准职级
        //固定工资总额
        spItemStdRankLockOfGroup.put(String.format(THREE_TPL,
                SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL,
                SalaryStdGridFieldSeqEnum.SALARY_COUNT_SEQ.getCode(),
                CalculationMethodEnum.GRADE_RANK.getCode()), Boolean.TRUE);

        // For the fixed-salary-total item, the SALARY_COUNT_SEQ cell is locked only under
        // GRADE_RANK, while MIN_SEQ is locked under all three methods. The total item below
        // follows the same pattern.
        spItemStdRankLockOfGroup.put(String.format(THREE_TPL,
                SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL,
                SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.GRADE_RANK.getCode()), Boolean.TRUE);

        spItemStdRankLockOfGroup.put(String.format(THREE_TPL,
                SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL,
                SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.MEDIAN_WIDTH.getCode()), Boolean.TRUE);

        spItemStdRankLockOfGroup.put(String.format(THREE_TPL,
                SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL,
                SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.MEDIAN_GEAR.getCode()), Boolean.TRUE);

        //总额
        spItemStdRankLockOfGroup.put(String.format(THREE_TPL,
                SalaryStandardConstants.S_ITEM_TOTAL,
                SalaryStdGridFieldSeqEnum.SALARY_COUNT_SEQ.getCode(),
                CalculationMethodEnum.GRADE_RANK.getCode()), Boolean.TRUE);

        spItemStdRankLockOfGroup.put(String.format(THREE_TPL,
                SalaryStandardConstants.S_ITEM_TOTAL,
                SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.GRADE_RANK.getCode()), Boolean.TRUE);

        spItemStdRankLockOfGroup.put(String.format(THREE_TPL,
                SalaryStandardConstants.S_ITEM_TOTAL,
                SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.MEDIAN_WIDTH.getCode()), Boolean.TRUE);

        spItemStdRankLockOfGroup.put(String.format(THREE_TPL,
                SalaryStandardConstants.S_ITEM_TOTAL,
                SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.MEDIAN_GEAR.getCode()), Boolean.TRUE);

        //专属项目-专属职级
        //固定工资总额
        spItemSpRankLockOfGroup.put(String.format(FOUR_TPL,
                SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL,
                SalaryStandardConstants.S_RANK_MEDIANVALUE,
                SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.GRADE_RANK.getCode()), Boolean.TRUE);

        // On a special rank, these two items lock MIN_SEQ only for the median-value rank identity,
        // under each of the three methods. Any other special rank misses the map.
        spItemSpRankLockOfGroup.put(String.format(FOUR_TPL,
                SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL,
                SalaryStandardConstants.S_RANK_MEDIANVALUE,
                SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.MEDIAN_WIDTH.getCode()), Boolean.TRUE);

        spItemSpRankLockOfGroup.put(String.format(FOUR_TPL,
                SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL,
                SalaryStandardConstants.S_RANK_MEDIANVALUE,
                SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.MEDIAN_GEAR.getCode()), Boolean.TRUE);

        //总额
        spItemSpRankLockOfGroup.put(String.format(FOUR_TPL,
                SalaryStandardConstants.S_ITEM_TOTAL,
                SalaryStandardConstants.S_RANK_MEDIANVALUE,
                SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.GRADE_RANK.getCode()), Boolean.TRUE);

        spItemSpRankLockOfGroup.put(String.format(FOUR_TPL,
                SalaryStandardConstants.S_ITEM_TOTAL,
                SalaryStandardConstants.S_RANK_MEDIANVALUE,
                SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.MEDIAN_WIDTH.getCode()), Boolean.TRUE);

        spItemSpRankLockOfGroup.put(String.format(FOUR_TPL,
                SalaryStandardConstants.S_ITEM_TOTAL,
                SalaryStandardConstants.S_RANK_MEDIANVALUE,
                SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
                CalculationMethodEnum.MEDIAN_GEAR.getCode()), Boolean.TRUE);

    }

    /**
     * Lazily creates the shared instance on the first call and returns that same object
     * afterwards.
     */
    public static FieldLockStatusMapping getInstance() {
        if (instance == null) {
            instance = new FieldLockStatusMapping();
        }
        return instance;
    }

    /**
     * Asks the onGetFieldLockStatus extension point about one group-display cell. The event
     * carries the standard, item, rank, seq, calculation method and the GROUPITEMS grid type, a
     * plugin may set a lock status on it, and that value is returned. When no plugin sets one, the
     * result is null. This method does not consult the default maps, so any fallback is left to
     * the caller.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Boolean checkForGroupItem(SalaryStandardBaseEntity stdBaseEntity, SalaryStdItemEntity item, SalaryRankEntity rank, int seq, CalculationMethodEnum calcMethod) {
        Boolean status = null;
        OnGetFieldLockStatusEvent evt = new OnGetFieldLockStatusEvent(stdBaseEntity);
        evt.setStdBaseEntity(stdBaseEntity);
        evt.setItemEntity(item);
        evt.setRankEntity(rank);
        evt.setSeq(seq);
        evt.setCalculationMethod(calcMethod);
        evt.setGridType(SalaryStdGridDisplayTypeEnum.GROUPITEMS);
        // 调用开放点onGetFieldLockStatus
        proxy.callAfter(plugin -> {
            plugin.onGetFieldLockStatus(evt);
            return null;
        });
        if (evt.getLockStatus() != null) {
            status = evt.getLockStatus();
        }
        return status;
    }

    /**
     * 单据体按组展示页面的默认锁定状态
     *
     * @return 默认状态
     */
    public static Boolean getDefaultLockStatusOfGroup(SalaryStdItemEntity item, SalaryRankEntity rank, int seq, CalculationMethodEnum calcMethod) {

        // item, rank, both labels and calcMethod must be non-null, because the branches call
        // equals on the labels and every key calls getCode.
        SalaryItemLabelEnum itemLabel = item.getItemLabel();
        SalaryRankLabelEnum rankLabel = rank.getRankLabel();

        Boolean status = null;

        // Any item label other than STANDARD takes the special-item maps, and the same holds for
        // rank labels. Example: a standard item on a standard rank at MIN_SEQ with MEDIAN_GEAR
        // builds "<MIN_SEQ code>-<MEDIAN_GEAR code>", hits stdItemRankLockOfGroup and gets TRUE.
        // The same cell under GRADE_RANK misses, leaving status null.
        if (itemLabel.equals(SalaryItemLabelEnum.STANDARD)) {
            if (rankLabel.equals(SalaryRankLabelEnum.STANDARD)) {
                status = stdItemRankLockOfGroup.get(String.format(TWO_TPL,
                        seq,
                        calcMethod.getCode()));
            } else {
                status = stdItemSpRankLockOfGroup.get(String.format(THREE_TPL,
                        rank.getRankIdentity(),
                        seq,
                        calcMethod.getCode()));
            }
        } else {
            if (rankLabel.equals(SalaryRankLabelEnum.STANDARD)) {
                status = spItemStdRankLockOfGroup.get(String.format(THREE_TPL,
                        item.getItemIdentity(),
                        seq,
                        calcMethod.getCode()));
            } else {
                status = spItemSpRankLockOfGroup.get(String.format(FOUR_TPL,
                        item.getItemIdentity(),
                        rank.getRankIdentity(),
                        seq,
                        calcMethod.getCode()));
            }
        }


        // This fallback runs only when no map entry exists and the item label is exactly SPECIAL.
        // The item's type is looked up by its identity: predict locks the cell, variable unlocks
        // it, and any other type leaves status null. A map hit, which is always TRUE, is never
        // overridden here.
        if(status == null && SalaryItemLabelEnum.SPECIAL.equals(itemLabel)){
            //特殊处理
            VarPredictItemType varPredictItemType = SalaryStdItemHelper.getVarPredictItemTypeById(item.getItemIdentity());
            if(VarPredictItemType.predict == varPredictItemType){
                status = true;
            }
            if(VarPredictItemType.variable == varPredictItemType){
                status = false;
            }
        }

        // Null here means neither a map nor the fallback decided, so the group default is unlocked
        // and the method never returns null.
        if (status == null) {
            status = Boolean.FALSE;
        }

        return status;
    }


    /**
     * Makes the same extension-point call as checkForGroupItem, but for the TABULAR grid and
     * without a rank. Unlike the group check, a missing plugin answer yields TRUE, so tabular
     * cells stay locked unless a plugin sets FALSE.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Boolean checkForTabular(SalaryStandardBaseEntity stdBaseEntity, SalaryStdItemEntity item, int seq, CalculationMethodEnum calcMethod) {
        Boolean status = Boolean.TRUE;
        OnGetFieldLockStatusEvent evt = new OnGetFieldLockStatusEvent(stdBaseEntity);
        evt.setStdBaseEntity(stdBaseEntity);
        evt.setItemEntity(item);
        evt.setSeq(seq);
        evt.setCalculationMethod(calcMethod);
        evt.setGridType(SalaryStdGridDisplayTypeEnum.TABULAR);
        // 调用开放点onGetFieldLockStatus
        proxy.callAfter(plugin -> {
            plugin.onGetFieldLockStatus(evt);
            return null;
        });
        if (evt.getLockStatus() != null) {
            status = evt.getLockStatus();
        }
        return status;
    }

}
