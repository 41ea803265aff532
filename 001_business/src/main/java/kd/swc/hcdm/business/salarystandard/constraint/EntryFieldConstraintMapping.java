/*
 * Picks the numeric constraint, a DecimalConverter holding a data scope, precision and scale, for
 * one cell of a salary standard grid, identified by the standard, the salary item, an optional
 * rank and a column seq. getConstraintWithCache looks up a per-instance cache keyed by Param and
 * otherwise calls getConverterWithExt, which asks the extension plugin through the proxy and, when
 * the plugin sets anything, resizes amount fields to the currency's amount precision.
 * getDefaultConverter is a separate static path that reads four lookup maps filled once in the
 * static block and falls back to fixed shared converters.
 */
package kd.swc.hcdm.business.salarystandard.constraint;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Objects;

import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetNumberConstraintEvent;
import kd.sdk.swc.hcdm.common.stdtab.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.stdtab.VarPredictItemType;
import kd.swc.hcdm.business.calculate.DefaultStdTableExtPlugin;
import kd.swc.hcdm.business.converter.Converter;
import kd.swc.hcdm.business.converter.DecimalConverter;
import kd.swc.hcdm.business.salarystandard.FieldTypeHelper;
import kd.swc.hcdm.business.salarystandard.SalaryStdItemHelper;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;
import kd.swc.hcdm.common.enums.SalaryStdGridFieldSeqEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * 栏位类型与约束的映射
 */
public class EntryFieldConstraintMapping {


    /**
     * 标准薪酬项目-薪级,人力项目薪酬
     */
    private static Map<String, Converter> stdItemRankMap = Maps.newHashMapWithExpectedSize(16);
    /**
     * 标准薪酬项目-非标准薪级, 表格转置的栏位
     * 注: 此map要求精度刚好,否则格式可能被四舍五入,导致用户的输入的值不对
     */
    private static Map<String, Converter> stdItemSpRankMap = Maps.newHashMapWithExpectedSize(16);
    /**
     * 非标准薪酬项目-非标准薪级
     */
    private static Map<String, Converter> spItemSpRankMap = Maps.newHashMapWithExpectedSize(16);

    /**
     * 非标准薪酬项目-标准薪级，表格式
     */
    private static Map<String, Converter> spItemStdRankMap = Maps.newHashMapWithExpectedSize(16);

    /**
     * 默认的decimal类型
     */
    private static DecimalConverter defaultDecimalConverter = new DecimalConverter("[0,]",12,2);

    /**
     * 汇总decimal类型
     */
    private static DecimalConverter summaryDecimalConverter = new DecimalConverter("[0,]",15,2);
    /**
     * 区间比较率decimal类型
     */
    private static DecimalConverter percentageDecimalConverter = new DecimalConverter("[0,]",5,2);

    /**
     * Key layout is the standard type, then identities, then the column seq, joined by "-";
     * put and get must build keys with the same template or lookups miss.
     */
    private static final String TWO_PART_TPL = "%s-%d";
    private static final String THREE_PART_TPL = "%s-%d-%d";
    private static final String FOUR_PART_TPL = "%s-%d-%d-%d";

    static {
        // 标准薪酬项目-薪级,人力项目薪酬
        stdItemRankMap.put(String.format(TWO_PART_TPL, SalaryStandardTypeEnum.SALARYCOUNT,SalaryStdGridFieldSeqEnum.SALARY_COUNT_SEQ.getCode()),defaultDecimalConverter);
        // For a standard item on a standard rank, keys hold only type and seq, so every such cell
        // of one type shares one rule; SALARYCOUNT has entries for SALARY_COUNT_SEQ and MIN_SEQ,
        // BROADBAND only for MIN_SEQ.
        stdItemRankMap.put(String.format(TWO_PART_TPL, SalaryStandardTypeEnum.SALARYCOUNT,SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()),defaultDecimalConverter);
        stdItemRankMap.put(String.format(TWO_PART_TPL, SalaryStandardTypeEnum.BROADBAND,SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()),defaultDecimalConverter);

        // 非标准薪酬项目-标准薪级，表格式
        spItemStdRankMap.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.SALARYCOUNT,SalaryStandardConstants.S_ITEM_FIXEDSALARYSCALE,SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()),new DecimalConverter("[0,100]",5,2));
        spItemStdRankMap.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.SALARYCOUNT,SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL,SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()),summaryDecimalConverter);
        spItemStdRankMap.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.SALARYCOUNT,SalaryStandardConstants.S_ITEM_TOTAL,SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()),summaryDecimalConverter);
        spItemStdRankMap.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.BROADBAND,SalaryStandardConstants.S_ITEM_FIXEDSALARYSCALE,SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()),new DecimalConverter("[0,100]",5,2));
        spItemStdRankMap.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.BROADBAND,SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL,SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()),summaryDecimalConverter);
        spItemStdRankMap.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.BROADBAND,SalaryStandardConstants.S_ITEM_TOTAL,SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()),summaryDecimalConverter);


        // 标准薪酬项目-非标准薪级
        stdItemSpRankMap.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.BROADBAND,SalaryStandardConstants.S_RANK_MEDIANVALUE,SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()),defaultDecimalConverter);
        stdItemSpRankMap.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.BROADBAND,SalaryStandardConstants.S_RANK_INCREASINGCOEFFICIENT,SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()),percentageDecimalConverter);
        stdItemSpRankMap.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.BROADBAND,SalaryStandardConstants.S_RANK_WIDTH,SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()),percentageDecimalConverter);
        stdItemSpRankMap.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.BROADBAND,SalaryStandardConstants.S_RANK_GEARDIFFERENCE,SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()),defaultDecimalConverter);
        stdItemSpRankMap.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.BROADBAND,SalaryStandardConstants.S_RANK_OVERLAP,SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()),percentageDecimalConverter);
        stdItemSpRankMap.put(String.format(THREE_PART_TPL, SalaryStandardTypeEnum.BROADBAND,SalaryStandardConstants.S_RANK_ISOMETRIC,SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()),percentageDecimalConverter);

        // 非标准薪酬项目-非标准薪级
        spItemSpRankMap.put(String.format(FOUR_PART_TPL, SalaryStandardTypeEnum.BROADBAND,SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL,SalaryStandardConstants.S_RANK_MEDIANVALUE,SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()),summaryDecimalConverter);
        spItemSpRankMap.put(String.format(FOUR_PART_TPL, SalaryStandardTypeEnum.BROADBAND,SalaryStandardConstants.S_ITEM_TOTAL,SalaryStandardConstants.S_RANK_MEDIANVALUE,SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()),summaryDecimalConverter);
    }
    /**
     * Proxy for the onGetNumberConstraint extension point, built with DefaultStdTableExtPlugin as
     * its default implementation; getConverterWithExt reads back the values the plugin writes into
     * the event.
     */
    private HRPluginProxy<IStdTableExtPlugin> onGetNumberConstraintProxy = HRPlugInProxyFactory.create(new DefaultStdTableExtPlugin(), IStdTableExtPlugin.class, "kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin#onGetNumberConstraint", null);
    /**
     * getConverterWithExt asks this helper for the field type; replace it through the setter
     * before the first lookup, because converters already cached are not recomputed.
     */
    private FieldTypeHelper fieldTypeHelper = new FieldTypeHelper();
    /**
     * Per-instance memo of getConverterWithExt results; entries are only added, never removed, and
     * only DecimalConverter results are stored, so a null result is recomputed on every call.
     */
    private Map<Param, DecimalConverter> constraintCache = Maps.newHashMap();

    public EntryFieldConstraintMapping() {
    }

    public FieldTypeHelper getFieldTypeHelper() {
        return fieldTypeHelper;
    }

    public void setFieldTypeHelper(FieldTypeHelper fieldTypeHelper) {
        this.fieldTypeHelper = fieldTypeHelper;
    }

    /**
     * Returns null when item is null; stdBaseEntity must be non-null because Param hashes its id.
     * A null return also means the extension set no scope, precision or scale, since the default
     * rules in getDefaultConverter are not applied on this path.
     */
    public DecimalConverter getConstraintWithCache(SalaryStandardBaseEntity stdBaseEntity, SalaryStdItemEntity item, SalaryRankEntity rank, int seq){
        if (item == null){
            return null;
        }
        // 拼接key
        Param param = new Param(stdBaseEntity, item, rank, seq);
        // Param equality uses the standard's id, the item identity, the rank identity (null for
        // tabular items) and seq, so different object instances describing the same cell hit the
        // same entry.
        DecimalConverter converterFromCache = constraintCache.get(param);
        if (converterFromCache == null){
            Converter converter = getConverterWithExt(stdBaseEntity, item, rank, seq);
            if (converter instanceof DecimalConverter){
                constraintCache.put(param, (DecimalConverter) converter);
                converterFromCache = (DecimalConverter) converter;
            }
        }
        return converterFromCache;
    }

    /**
     * @param rank 表格式的item没有rank信息
     * @see DefaultStdTableExtPlugin#onGetNumberConstraint(OnGetNumberConstraintEvent)
     */
    public Converter getConverterWithExt(SalaryStandardBaseEntity stdBaseEntity, SalaryStdItemEntity item, SalaryRankEntity rank, int seq) {
        // Stays null unless the plugin sets a data scope, a positive precision or a positive
        // scale.
        Converter converter = null;
        OnGetNumberConstraintEvent evt = new OnGetNumberConstraintEvent(stdBaseEntity);
        evt.setStdBaseEntity(stdBaseEntity);
        evt.setItemEntity(item);
        evt.setRankEntity(rank);
        evt.setSeq(seq);
        // 表格式的item没有rank信息
        boolean withGroupItem = rank != null;
        // Runs the extension, which may fill data scope, precision and scale on evt; the lambda's
        // return value is not used.
        onGetNumberConstraintProxy.callAfter(plugin->{
            plugin.onGetNumberConstraint(evt);
            return null;
        });
        // 如果扩展未设置值,则返回null,走原来的默认逻辑
        if (evt.getDataScope() != null || evt.getPrecision() > 0 || evt.getScale() > 0){
            DecimalConverter deCimalConverter = new DecimalConverter(evt.getDataScope(), evt.getPrecision(), evt.getScale());
            // 如果是金额组件,则按币别金额精度处理
            String fieldType = null;
            // Group items with a rank and tabular items without one use different field-type
            // lookups, both taking the standard's type and seq.
            if (withGroupItem) {
                fieldType = fieldTypeHelper.getFieldTypeForGroupItemWithExt(stdBaseEntity.getType(), item, rank, seq);
            }else {
                fieldType = fieldTypeHelper.getFieldTypeForTabularWithExt(stdBaseEntity.getType(), item, seq);
            }
            if (StringUtils.equals(fieldType,"amountfield")){
                // The integer part is kept and the decimal part is replaced by the currency amount
                // precision; for example precision 12 and scale 2 with an amount precision of 4
                // become precision 14 and scale 4. getCurrencyEntity must be non-null on this
                // path.
                int intLen = deCimalConverter.getPrecision() - deCimalConverter.getScale();
                int amountPrecision = stdBaseEntity.getCurrencyEntity().getAmtPrecision();
                // 总长度 = 整数位长度 + 币别金额精度
                deCimalConverter.setPrecision(intLen + amountPrecision);
                deCimalConverter.setScale(stdBaseEntity.getCurrencyEntity().getAmtPrecision());
            }
            converter = deCimalConverter;
        }
        return converter;
    }


    /**
     * 本方法为提供没有扩展情况下的默认规则来用
     * @param stdBaseEntity 薪酬标准数据(主要包含类型/币别/薪等范围/薪档数等信息)
     * @param item 薪酬项目信息
     * @param rank 薪级信息，表格式的item没有rank信息
     * @param seq 栏位序号
     * @return 栏位的约束, 未匹配到时返回默认的decimal类型
     */
    public static Converter getDefaultConverter(SalaryStandardBaseEntity stdBaseEntity, SalaryStdItemEntity item, SalaryRankEntity rank, int seq) {
        // item and its item label must be non-null, as must the rank label when a rank is given,
        // because both labels are compared by calling equals on them.
        SalaryItemLabelEnum itemLabel = item.getItemLabel();
        Converter converter = null;
        // Tabular items pass a null rank and skip all four maps, going straight to the
        // predict-item check below.
        if (rank != null){
            SalaryRankLabelEnum rankLabel = rank.getRankLabel();
            // Picks one of four maps by item label and rank label; each key must be built with the
            // same template and part order as in the static block. For example a STANDARD item on
            // a STANDARD rank of a BROADBAND standard at MIN_SEQ finds defaultDecimalConverter,
            // while the same call with any other seq finds nothing and falls through.
            if (itemLabel.equals(SalaryItemLabelEnum.STANDARD)) {
                if (rankLabel.equals(SalaryRankLabelEnum.STANDARD)) {
                    converter = stdItemRankMap.get(String.format(TWO_PART_TPL, stdBaseEntity.getType(), seq));
                }else {
                    converter = stdItemSpRankMap.get(String.format(THREE_PART_TPL, stdBaseEntity.getType(), rank.getRankIdentity(),seq));
                }
            }else {
                if (rankLabel.equals(SalaryRankLabelEnum.STANDARD)) {
                    converter = spItemStdRankMap.get(String.format(THREE_PART_TPL, stdBaseEntity.getType(), item.getItemIdentity(), seq));
                }else {
                    converter = spItemSpRankMap.get(String.format(FOUR_PART_TPL, stdBaseEntity.getType(), item.getItemIdentity(), rank.getRankIdentity(),seq));
                }
            }
        }

        // 如果表格式中的第一列给预测项信息
        if ((converter == null) && (SalaryItemLabelEnum.SPECIAL.equals(itemLabel))) {
            // Only reached when nothing matched and the item is SPECIAL: predict items get the
            // summary converter (precision 15, scale 2), variable items the percentage converter
            // (precision 5, scale 2), and any other type leaves converter null.
            VarPredictItemType varPredictItemType = SalaryStdItemHelper.getVarPredictItemTypeById(item.getItemIdentity());
            if (VarPredictItemType.predict == varPredictItemType) {
                converter = summaryDecimalConverter;
            }
            if (VarPredictItemType.variable == varPredictItemType) {
                converter = percentageDecimalConverter;
            }
        }
        // Anything still unmatched, including STANDARD tabular items, gets the default converter
        // with precision 12 and scale 2, so this method never returns null. The converters
        // returned are shared static instances, so changing their precision or scale would affect
        // every later lookup.
        if (converter == null){
            converter = defaultDecimalConverter;
        }
        return converter;
    }


    /**
     * Cache key for constraintCache; equals and hashCode use the same four values, which keeps
     * equal keys hashing alike, and both dereference stdBaseEntity and item.
     */
    static class Param{
        private SalaryStandardBaseEntity stdBaseEntity;
        private SalaryStdItemEntity item;
        private SalaryRankEntity rank;
        private int seq;

        public Param(SalaryStandardBaseEntity stdBaseEntity, SalaryStdItemEntity item, SalaryRankEntity rank, int seq) {
            this.stdBaseEntity = stdBaseEntity;
            this.item = item;
            this.rank = rank;
            this.seq = seq;
        }

        // 表格式的item没有rank信息
        private static Object rankIdentity(SalaryRankEntity rank) {
            // Lets a null rank compare and hash as a null identity, so two tabular cells with the
            // same standard id, item identity and seq form one key.
            return rank == null ? null : rank.getRankIdentity();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj){
                return true;
            }
            if (!(obj instanceof Param)){
                return false;
            }
            Param param = (Param) obj;
            return this.seq == param.seq &&
                    Objects.equals(this.stdBaseEntity.getId(),param.stdBaseEntity.getId()) &&
                    Objects.equals(this.item.getItemIdentity(),param.item.getItemIdentity()) &&
                    Objects.equals(rankIdentity(this.rank),rankIdentity(param.rank));
        }

        @Override
        public int hashCode() {
            return Objects.hash(stdBaseEntity.getId(),item.getItemIdentity(), rankIdentity(rank), seq);
        }
    }
}
