/*
 * Computes the values of a salary standard table held in SalaryStandardEntryData. It provides a
 * plugin-driven calculate entry point, per-cell total calculations, and per-value rounding and
 * ratio formulas. Rows of different items are matched by a key made of grade identity and rank
 * identity. The total methods only update rows that already exist. calcTotalOrFixRatio reads the
 * fixed and unfixed total rows that calcSalaryItemTotal writes, so those totals must be computed
 * first for the overall total to be current. Every division is guarded, so a zero or missing
 * denominator yields null instead of an exception.
 */
package kd.swc.hcdm.business.calculate;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.form.IFormView;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.StdTableCalculateEvent;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.swc.hcdm.business.salarystandard.SalaryStdDataHelper;
import kd.swc.hcdm.business.salarystandard.SalaryStdItemHelper;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;

/**
 * 薪酬标准表计算辅助类
 */
public class SalaryStdCalculateHelper {

    /**
     * Multiplier that turns fractions into percentages in the total, ratio and permeability
     * formulas.
     */
    public static final BigDecimal HUNDRED = BigDecimal.valueOf(100);

    /**
     * 作除数时即 “除以 2”
     */
    public static final BigDecimal TWO = BigDecimal.valueOf(2);

    public static final BigDecimal ONE_PERCENT = new BigDecimal("0.01");

    /**
     * 计算中间结果保留的小数位
     */
    private static final int CALC_SCALE = 10;

    /**
     * 比率类结果保留的小数位
     */
    private static final int RATIO_SCALE = 2;

    /**
     * 计算标准表：经扩展插件 doCalculate（默认按形态由宽带或薪点处理器计算，扩展插件存在时替代默认），
     * 再经 afterCalculate；计算结果写回 currentData
     *
     * @param view               发起计算的页面
     * @param currentData        本次数据
     * @param lastCalcResultData 上次计算结果，可为 null
     */
    public static void calculate(IFormView view, SalaryStandardEntryData currentData, SalaryStandardEntryData lastCalcResultData) {
        // Without a base entity nothing is calculated and no plugin is called.
        if (currentData == null || currentData.getStdBaseEntity() == null) {
            return;
        }
        if (currentData.getStdDataEntities() == null) {
            // Gives plugins an empty, non-null data list to fill.
            currentData.buildStdData(new ArrayList<>(16));
        }
        StdTableCalculateEvent evt = new StdTableCalculateEvent();
        evt.setCurrentData(currentData);
        evt.setLastData(lastCalcResultData);
        // The same event object flows through both plugin calls, so afterCalculate sees whatever
        // doCalculate wrote into currentData.
        HRPluginProxy<IStdTableExtPlugin> calcProxy = HRPlugInProxyFactory.create(new DefaultStdTableExtPlugin(),
                IStdTableExtPlugin.class, "kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin#doCalculate", null);
        calcProxy.callReplaceIfPresent(plugin -> {
            plugin.doCalculate(evt);
            return null;
        });
        HRPluginProxy<IStdTableExtPlugin> afterProxy = HRPlugInProxyFactory.create(new DefaultStdTableExtPlugin(),
                IStdTableExtPlugin.class, "kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin#afterCalculate", null);
        afterProxy.callAfter(plugin -> {
            plugin.afterCalculate(evt);
            return null;
        });
    }

    /**
     * 合计项目（固薪合计/非固薪合计）的每个薪等薪档：参与合计的标准项目的最小值、中间值、最大值分别求和；
     * 都没有值时为空。只更新已有的合计数据行。
     */
    public static void calcSalaryItemTotal(SalaryStandardEntryData data, Long totalItemIdentity) {
        if (data == null || data.getStdDataEntities() == null || data.getItemEntities() == null) {
            return;
        }
        List<SalaryStdItemEntity> calcItems = SalaryStdItemHelper.getCalcStdItemBySpecialIdentity(data.getItemEntities(),
                totalItemIdentity);
        Set<Long> calcItemIds = calcItems.stream().map(SalaryStdItemEntity::getItemIdentity).collect(Collectors.toSet());
        // Component rows are grouped by grade and rank, so each total row sums only the components
        // of its own cell.
        Map<String, List<SalaryStdDataEntity>> componentMap = SalaryStdDataHelper
                .getByItemIds(calcItemIds, data.getStdDataEntities()).stream()
                .collect(Collectors.groupingBy(SalaryStdCalculateHelper::gradeRankKey));
        List<SalaryStdDataEntity> totalDatas = SalaryStdDataHelper.getByItemIds(Collections.singleton(totalItemIdentity),
                data.getStdDataEntities());
        for (SalaryStdDataEntity totalData : totalDatas) {
            // A total row whose cell has no component rows gets null for min, middle and max.
            List<SalaryStdDataEntity> components = componentMap.getOrDefault(gradeRankKey(totalData), Collections.emptyList());
            // For example, component mins of 3000, 2000 and null give 5000, and all nulls give
            // null.
            totalData.setMin(sum(components, SalaryStdDataEntity::getMin));
            totalData.setMiddle(sum(components, SalaryStdDataEntity::getMiddle));
            totalData.setMax(sum(components, SalaryStdDataEntity::getMax));
        }
    }

    /**
     * 薪酬合计与固薪占比：本次固薪占比与上次计算结果不同（用户改了占比）时，按 固薪合计 ÷ 固薪占比 × 100 得出合计；
     * 否则合计 = 固薪合计 + 非固薪合计，固薪占比 = 固薪合计 ÷ 合计 × 100。只更新已有的数据行。
     */
    public static void calcTotalOrFixRatio(SalaryStandardEntryData currentData, SalaryStandardEntryData lastCalcResultData) {
        if (currentData == null || currentData.getStdDataEntities() == null) {
            return;
        }
        List<SalaryStdDataEntity> datas = currentData.getStdDataEntities();
        Map<String, SalaryStdDataEntity> fixedTotalMap = byGradeRank(datas, SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL);
        Map<String, SalaryStdDataEntity> unfixedTotalMap = byGradeRank(datas, SalaryStandardConstants.S_ITEM_UNFIXEDSALARYTOTAL);
        Map<String, SalaryStdDataEntity> ratioMap = byGradeRank(datas, SalaryStandardConstants.S_ITEM_FIXEDSALARYSCALE);
        // Without previous results the map is empty, so ratioChanged stays false and totals are
        // always summed.
        Map<String, SalaryStdDataEntity> lastRatioMap = lastCalcResultData == null || lastCalcResultData.getStdDataEntities() == null
                ? Collections.emptyMap()
                : byGradeRank(lastCalcResultData.getStdDataEntities(), SalaryStandardConstants.S_ITEM_FIXEDSALARYSCALE);
        for (SalaryStdDataEntity total : SalaryStdDataHelper.getByItemIds(
                Collections.singleton(SalaryStandardConstants.S_ITEM_TOTAL), datas)) {
            String key = gradeRankKey(total);
            SalaryStdDataEntity fixedTotal = fixedTotalMap.get(key);
            SalaryStdDataEntity unfixedTotal = unfixedTotalMap.get(key);
            SalaryStdDataEntity ratio = ratioMap.get(key);
            SalaryStdDataEntity lastRatio = lastRatioMap.get(key);
            BigDecimal fixedMin = fixedTotal == null ? null : fixedTotal.getMin();
            // A change is only detected when the current ratio has a value and the previous
            // results have a ratio row for the same cell. A previous null counts as a change.
            boolean ratioChanged = ratio != null && ratio.getMin() != null && lastRatio != null
                    && (lastRatio.getMin() == null || ratio.getMin().compareTo(lastRatio.getMin()) != 0);
            if (ratioChanged && fixedMin != null && ratio.getMin().signum() != 0) {
                // Example: a fixed min of 8000 and a ratio of 80 give 8000 × 100 ÷ 80 = 10000 at a
                // scale of at least 2. Only min is set here, and continue leaves middle, max and
                // the ratio row unchanged.
                total.setMin(fixedMin.multiply(HUNDRED).divide(ratio.getMin(), scaleOf(fixedMin), RoundingMode.HALF_UP));
                continue;
            }
            // add treats null as absent, so 8000 plus a missing unfixed total stays 8000, and two
            // nulls stay null.
            total.setMin(add(fixedMin, unfixedTotal == null ? null : unfixedTotal.getMin()));
            total.setMiddle(add(fixedTotal == null ? null : fixedTotal.getMiddle(), unfixedTotal == null ? null : unfixedTotal.getMiddle()));
            total.setMax(add(fixedTotal == null ? null : fixedTotal.getMax(), unfixedTotal == null ? null : unfixedTotal.getMax()));
            if (ratio != null) {
                // Example: a fixed total of 8000 over a total of 10000 gives 80.00. The ratio is
                // cleared when the total is null or zero.
                ratio.setMin(fixedMin == null || total.getMin() == null || total.getMin().signum() == 0 ? null
                        : fixedMin.multiply(HUNDRED).divide(total.getMin(), RATIO_SCALE, RoundingMode.HALF_UP));
            }
        }
    }

    /**
     * 按薪点数计算金额：使用薪点数的项目，金额（最小值）= 薪点数 × 薪点值；不使用薪点数的项目只按金额精度取整
     */
    public static void calcValueBySalaryCount(List<SalaryStdDataEntity> itemDatas, BigDecimal salaryCountAmount,
            int amountScale, boolean isUseSalaryCount) {
        if (itemDatas == null) {
            return;
        }
        for (SalaryStdDataEntity data : itemDatas) {
            if (isUseSalaryCount) {
                // Example: a salary count of 12.5 × an amount of 100 with amountScale 2 gives
                // 1250.00. Only min is recalculated, and a missing count or amount clears it.
                data.setMin(data.getSalaryCount() == null || salaryCountAmount == null ? null
                        : data.getSalaryCount().multiply(salaryCountAmount).setScale(amountScale, RoundingMode.HALF_UP));
            } else {
                data.setMin(round(data.getMin(), amountScale));
                data.setMiddle(round(data.getMiddle(), amountScale));
                data.setMax(round(data.getMax(), amountScale));
            }
        }
    }

    /**
     * 薪酬比率 = 金额 ÷ (中间值 × 系数) × 100；任一为空或分母为 0 时为空
     */
    public static BigDecimal calcSalaryRatioNew(BigDecimal amount, BigDecimal middle, BigDecimal coefficient) {
        if (amount == null || middle == null) {
            return null;
        }
        // A null coefficient counts as 1.
        BigDecimal base = middle.multiply(coefficient == null ? BigDecimal.ONE : coefficient);
        if (base.signum() == 0) {
            return null;
        }
        // Example: an amount of 9000 against a middle of 10000 with coefficient 1 gives 90.00.
        return amount.multiply(HUNDRED).divide(base, CALC_SCALE, RoundingMode.HALF_UP).setScale(RATIO_SCALE, RoundingMode.HALF_UP);
    }

    /**
     * 薪酬渗透率 = (金额 − 最小值 × 系数) ÷ ((最大值 − 最小值) × 系数) × 100；任一为空或区间宽度为 0 时为空
     */
    public static BigDecimal calcSalaryPermeability(BigDecimal amount, BigDecimal min, BigDecimal max, BigDecimal coefficient) {
        if (amount == null || min == null || max == null) {
            return null;
        }
        BigDecimal factor = coefficient == null ? BigDecimal.ONE : coefficient;
        BigDecimal width = max.subtract(min).multiply(factor);
        if (width.signum() == 0) {
            return null;
        }
        // Example: an amount of 12000, min 10000 and max 14000 give 2000 × 100 ÷ 4000 = 50.00.
        // Amounts below min give negative results, and amounts above max give results over 100.
        return amount.subtract(min.multiply(factor)).multiply(HUNDRED).divide(width, CALC_SCALE, RoundingMode.HALF_UP)
                .setScale(RATIO_SCALE, RoundingMode.HALF_UP);
    }

    private static String gradeRankKey(SalaryStdDataEntity data) {
        // Example: grade 3 and rank 5 give "3_5". A null identity becomes the text "null" in the
        // key.
        return data.getGradeIdentity() + "_" + data.getRankIdentity();
    }

    private static Map<String, SalaryStdDataEntity> byGradeRank(List<SalaryStdDataEntity> datas, Long itemIdentity) {
        Map<String, SalaryStdDataEntity> result = new HashMap<>(16);
        for (SalaryStdDataEntity data : SalaryStdDataHelper.getByItemIds(Collections.singleton(itemIdentity), datas)) {
            // If several rows share a cell, the last one read replaces the earlier ones.
            result.put(gradeRankKey(data), data);
        }
        return result;
    }

    private static BigDecimal sum(List<SalaryStdDataEntity> datas, Function<SalaryStdDataEntity, BigDecimal> getter) {
        // Nulls are skipped. An empty or all-null list gives null rather than zero.
        return datas.stream().map(getter).filter(Objects::nonNull).reduce(BigDecimal::add).orElse(null);
    }

    private static BigDecimal add(BigDecimal a, BigDecimal b) {
        if (a == null) {
            return b;
        }
        return b == null ? a : a.add(b);
    }

    private static BigDecimal round(BigDecimal value, int scale) {
        return value == null ? null : value.setScale(scale, RoundingMode.HALF_UP);
    }

    private static int scaleOf(BigDecimal value) {
        // Keeps at least two decimals, so an integer fixed total still yields a total with two
        // decimals.
        return Math.max(value.scale(), RATIO_SCALE);
    }
}
