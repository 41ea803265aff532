/*
 * Supplies the display width, as a string, for a field column in a salary standard grid. The width
 * is chosen by standard type, by whether the salary item and the rank are standard or special, by
 * their identities, and by the field's sequence. A static block fills four lookup tables, one for
 * each item/rank label combination, keyed by hyphen-joined strings built from the format
 * templates. getDefaultFieldColWidthForGroupItem picks the table and key and falls back to "120".
 * getFieldColWidthForGroupItemExt starts from that default and then lets an extension plugin
 * replace it through an event object.
 */
package kd.swc.hcdm.business.vo.salarystandard;

import java.util.HashMap;
import java.util.Map;

import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetFieldParamEvent;
import kd.sdk.swc.hcdm.common.stdtab.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.swc.hcdm.business.calculate.DefaultStdTableExtPlugin;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;
import kd.swc.hcdm.common.enums.SalaryStdGridFieldSeqEnum;

/**
 * @Description:定义表格列组各个列的显示宽度
 *
 */
public class FieldColumnWidthMapping
{
    /**
     * Shared instance, left null until the first getInstance call creates it.
     */
    private static FieldColumnWidthMapping instance;

    /**
     * 扩展插件
     */
    private HRPluginProxy<IStdTableExtPlugin> proxy = HRPlugInProxyFactory.create(new DefaultStdTableExtPlugin(),
            IStdTableExtPlugin.class, "kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin#onGetFieldColumnWidth", null);

    /**
     * The first call constructs the instance, which also builds its plugin proxy; every later call
     * returns that same object.
     */
    public static FieldColumnWidthMapping getInstance()
    {
        if (instance == null)
        {
            instance = new FieldColumnWidthMapping();
        }
        return instance;
    }

    // (类型编码+"-"+字段设置的层级)
    private static Map<String, String> stdItemStdRankMap = new HashMap<>(32);
    // (类型编码+"-"+职级标识+"-"+字段设置的层级)
    private static Map<String, String> stdItemSpRankMap = new HashMap<>(32);
    // (类型编码+"-"+薪酬项目标识+"-"+字段设置的层级)
    private static Map<String, String> spItemStdRankMap = new HashMap<>(32);
    // (类型编码+"-"+薪酬项目标识+"-"+职级标识+"-"+字段设置的层级)
    private static Map<String, String> spItemSpRankMap = new HashMap<>(32);


    /**
     * "%s" takes the standard type code and each "%d" takes an integral value (item identity, rank
     * identity, field sequence); a non-integral argument makes String.format throw
     * IllegalFormatConversionException. Lookups must use the same template as the stored entries,
     * or get returns null and the width falls back to "120".
     */
    private static final String var_two_tpl = "%s-%d";
    private static final String var_three_tpl = "%s-%d-%d";
    /**
     * Example: with type code "B", item identity 5, rank identity 2 and seq 1 this yields the key
     * "B-5-2-1".
     */
    private static final String var_four_tpl = "%s-%d-%d-%d";

    /**
     * Runs once at class load, after the four maps are initialized, because static initializers
     * run in textual order; moving the map declarations below this block would leave them null
     * here. Entries for special items or special ranks exist only for MIN_SEQ, so any other
     * sequence in those combinations gets the "120" fallback.
     */
    static
    {
        /**
         * 标准项目-标准职级
         */
        // 薪酬项目
        stdItemStdRankMap.put(String.format(var_two_tpl, SalaryStandardTypeEnum.SALARYCOUNT.getCode(),
                SalaryStdGridFieldSeqEnum.SALARY_COUNT_SEQ.getCode()), "120");
        // 最小值
        stdItemStdRankMap.put(String.format(var_two_tpl, SalaryStandardTypeEnum.SALARYCOUNT.getCode(),
                SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "120");
        // 中位值
        stdItemStdRankMap.put(String.format(var_two_tpl, SalaryStandardTypeEnum.SALARYCOUNT.getCode(),
                SalaryStdGridFieldSeqEnum.MIDDLE_SEQ.getCode()), "120");
        // 最大值
        stdItemStdRankMap.put(String.format(var_two_tpl, SalaryStandardTypeEnum.SALARYCOUNT.getCode(),
                SalaryStdGridFieldSeqEnum.MAX_SEQ.getCode()), "120");

        // 薪酬带宽

        // 薪酬带宽-最小值
        stdItemStdRankMap.put(String.format(var_two_tpl, SalaryStandardTypeEnum.BROADBAND.getCode(),
                SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "120");
        // 薪酬带宽-最大值
        stdItemStdRankMap.put(String.format(var_two_tpl, SalaryStandardTypeEnum.BROADBAND.getCode(),
                SalaryStdGridFieldSeqEnum.MAX_SEQ.getCode()), "120");
        // 薪酬带宽-薪酬项目
        stdItemStdRankMap.put(String.format(var_two_tpl, SalaryStandardTypeEnum.BROADBAND.getCode(),
                SalaryStdGridFieldSeqEnum.SALARY_COUNT_SEQ.getCode()), "120");


        /**
         * 标准项目-非标准职级-薪酬带宽
         */
        // 中位值
        // 中位值-最小值
        stdItemSpRankMap.put(String.format(var_three_tpl,
                SalaryStandardTypeEnum.BROADBAND.getCode(), SalaryStandardConstants.S_RANK_MEDIANVALUE, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "120");
        // 累进系数
        stdItemSpRankMap.put(String.format(var_three_tpl,
                SalaryStandardTypeEnum.BROADBAND.getCode(), SalaryStandardConstants.S_RANK_INCREASINGCOEFFICIENT, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "115");
        // 带宽
        stdItemSpRankMap.put(String.format(var_three_tpl,
                SalaryStandardTypeEnum.BROADBAND.getCode(), SalaryStandardConstants.S_RANK_WIDTH, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "115");
        // 档差
        stdItemSpRankMap.put(String.format(var_three_tpl,
                SalaryStandardTypeEnum.BROADBAND.getCode(), SalaryStandardConstants.S_RANK_GEARDIFFERENCE, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "120");
        // 重叠率
        stdItemSpRankMap.put(String.format(var_three_tpl,
                SalaryStandardTypeEnum.BROADBAND.getCode(), SalaryStandardConstants.S_RANK_OVERLAP, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "115");
        // 等比
        stdItemSpRankMap.put(String.format(var_three_tpl,
                SalaryStandardTypeEnum.BROADBAND.getCode(), SalaryStandardConstants.S_RANK_ISOMETRIC, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "115");

        /**
         * 非标准项目-标准职级
         */
        // 固定金额-最小值
        spItemStdRankMap.put(String.format(var_three_tpl,
                SalaryStandardTypeEnum.SALARYCOUNT.getCode(), SalaryStandardConstants.S_ITEM_FIXEDSALARYSCALE, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "115");
        // 总额-最小值
        spItemStdRankMap.put(String.format(var_three_tpl,
                SalaryStandardTypeEnum.SALARYCOUNT.getCode(), SalaryStandardConstants.S_ITEM_TOTAL, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "130");
        // 固定基数(薪酬带宽)-最小值
        spItemStdRankMap.put(String.format(var_three_tpl,
                SalaryStandardTypeEnum.SALARYCOUNT.getCode(), SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "120");

        /**
         * 非标准项目-标准职级-薪酬带宽
         */
        // 固定金额-最小值
        spItemStdRankMap.put(String.format(var_three_tpl,
                SalaryStandardTypeEnum.BROADBAND.getCode(), SalaryStandardConstants.S_ITEM_FIXEDSALARYSCALE, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "115");
        // 固定基数(薪酬带宽)-最小值
        spItemStdRankMap.put(String.format(var_three_tpl,
                SalaryStandardTypeEnum.BROADBAND.getCode(), SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "120");
        // 总额-最小值
        spItemStdRankMap.put(String.format(var_three_tpl,
                SalaryStandardTypeEnum.BROADBAND.getCode(), SalaryStandardConstants.S_ITEM_TOTAL, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "130");

        /**
         * 非标准项目-非标准职级-薪酬带宽
         */
        // 中位值-固定基数(薪酬带宽)-最小值
        spItemSpRankMap.put(String.format(var_four_tpl,
                SalaryStandardTypeEnum.BROADBAND.getCode(), SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL,
                SalaryStandardConstants.S_RANK_MEDIANVALUE, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "115");
        // 中位值-总额-最小值
        spItemSpRankMap.put(String.format(var_four_tpl,
                SalaryStandardTypeEnum.BROADBAND.getCode(), SalaryStandardConstants.S_ITEM_TOTAL,
                SalaryStandardConstants.S_RANK_MEDIANVALUE, SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode()), "130");
    }

    /**
     * 获取表格内字段显示的列宽，扩展插件可覆盖默认值
     *
     * @param type         薪酬标准类型
     * @param item         薪酬项目
     * @param rank         薪酬职级
     * @param seq          字段排序
     * @return String
     */
    public String getFieldColWidthForGroupItemExt(SalaryStandardTypeEnum type, SalaryStdItemEntity item, SalaryRankEntity rank, int seq)
    {
        // The default is computed before the plugin runs, so a plugin that leaves the width unset
        // keeps the table value or "120".
        String width = getDefaultFieldColWidthForGroupItem(type, item, rank, seq);
        // The event carries the same type, item, rank and seq that the default lookup used; the
        // type is passed both to the constructor and to setType.
        OnGetFieldParamEvent evt = new OnGetFieldParamEvent(type);
        evt.setType(type);
        evt.setItemEntity(item);
        evt.setRankEntity(rank);
        evt.setSeq(seq);
        // The lambda returns null because its result is not used; only the width the plugin writes
        // into evt matters afterwards.
        proxy.callAfter(plugin -> {
            plugin.onGetFieldColumnWidth(evt);
            return null;
        });

        // 插件未设置宽度时，以默认为准
        if (evt.getFieldWidth() != null)
        {
            // Any non-null value set by the plugin replaces the default as is, with no check
            // against the table values.
            width = evt.getFieldWidth();
        }
        return width;
    }

    /**
     * 获取表格内，字段显示的列宽默认值
     * @param type         薪酬标准类型
     * @param item         薪酬项目
     * @param rank         薪酬职级
     * @param seq          字段排序
     * @return 列宽，未配置时为"120"
     */
    public static String getDefaultFieldColWidthForGroupItem(SalaryStandardTypeEnum type, SalaryStdItemEntity item, SalaryRankEntity rank, int seq)
    {
        // item and rank must be non-null, and both labels must be non-null because equals is
        // called on them; any label other than STANDARD goes to a special branch.
        SalaryItemLabelEnum itemLabel = item.getItemLabel();
        SalaryRankLabelEnum rankLabel = rank.getRankLabel();

        String width = null;
        if (itemLabel.equals(SalaryItemLabelEnum.STANDARD))
        {
            // 标准项目 - 标准职级
            if (rankLabel.equals(SalaryRankLabelEnum.STANDARD))
            {
                // Standard item and standard rank key on type code and seq only, e.g. type code
                // "B" and seq 2 give "B-2".
                width = stdItemStdRankMap.get(String.format(var_two_tpl, type.getCode(), seq));
            }
            // 标准项目 - 非标准职级
            else
            {
                // A special rank inserts its rank identity between type code and seq, matching the
                // stdItemSpRankMap entries.
                width = stdItemSpRankMap.get(String.format(var_three_tpl, type.getCode(), rank.getRankIdentity(), seq));
            }

        }
        else
        {
            // 非标准项目 - 标准职级
            if (rankLabel.equals(SalaryRankLabelEnum.STANDARD))
            {
                // A special item with a standard rank keys on the item identity instead of a rank
                // identity.
                width = spItemStdRankMap.get(String.format(var_three_tpl, type.getCode(), item.getItemIdentity(), seq));
            }
            // 非标准项目 - 非标准职级
            else
            {
                // Both special: type code, item identity, rank identity, then seq, the same order
                // used when the static block filled spItemSpRankMap.
                width = spItemSpRankMap.get(String.format(var_four_tpl, type.getCode(), item.getItemIdentity(), rank.getRankIdentity(), seq));
            }

        }

        if (width == null)
        {
            // Any combination without an entry, including unlisted sequences, resolves to "120",
            // so this method never returns null.
            width = "120";
        }
        return width;
    }



}
