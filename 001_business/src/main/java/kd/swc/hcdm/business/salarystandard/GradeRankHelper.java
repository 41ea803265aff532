/*
 * Encodes salary grades and ranks as integer range codes and converts between those codes,
 * grade/rank keys, id maps and display names. A code is grade position × carry bit + rank
 * position, where both positions come from sorting grades and standard ranks by index and the
 * carry bit is the number of standard ranks. Conversions into codes collect them in a sorted set,
 * and mergeCodes then folds that set into contiguous closed GradeRankValue ranges. Conversions out
 * of codes expand the ranges back into single codes and split each one with division and modulo.
 * The rest of the class filters and sorts rank and grade lists, builds preset and special ranks
 * through the extension plugin, and loads grade and rank entries from hcdm_salarystandard.
 */
package kd.swc.hcdm.business.salarystandard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeSet;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetItemRankEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetSpecialRankEvent;
import kd.sdk.swc.hcdm.common.stdtab.CalculationMethodEnum;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankKey;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankValue;
import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.swc.hcdm.business.SalaryStandardCreatePkService;
import kd.swc.hcdm.business.calculate.DefaultStdTableExtPlugin;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 薪等薪档辅助类。
 * <p>薪等薪档范围编码：薪等按序号升序的位置 × 进位数（标准薪档个数）+ 标准薪档按序号升序的位置，
 * 一个 {@link GradeRankValue} 是编码的闭区间。
 */
public class GradeRankHelper {

    /**
     * The singleton has no fields of its own; all other members are static, and
     * getDisplayRankForGroupItemWithExt is the only method that needs this instance.
     */
    private static final GradeRankHelper INSTANCE = new GradeRankHelper();

    /**
     * Resource project passed to ResManager.loadKDString for every localized rank name in this
     * class.
     */
    private static final String PROJECT = "swc-hcdm-business";

    /**
     * 宽带标准表的特殊薪档（按显示顺序）
     */
    private static final List<Long> BROADBAND_SPECIAL_RANKS = Collections.unmodifiableList(Arrays.asList(
            SalaryStandardConstants.S_RANK_MEDIANVALUE, SalaryStandardConstants.S_RANK_WIDTH,
            SalaryStandardConstants.S_RANK_GEARDIFFERENCE, SalaryStandardConstants.S_RANK_INCREASINGCOEFFICIENT,
            SalaryStandardConstants.S_RANK_OVERLAP, SalaryStandardConstants.S_RANK_ISOMETRIC));

    /**
     * 以百分比录入的特殊薪档
     */
    private static final List<Long> PERCENT_SPECIAL_RANKS = Collections.unmodifiableList(Arrays.asList(
            SalaryStandardConstants.S_RANK_WIDTH, SalaryStandardConstants.S_RANK_INCREASINGCOEFFICIENT,
            SalaryStandardConstants.S_RANK_OVERLAP, SalaryStandardConstants.S_RANK_ISOMETRIC));

    /**
     * 特殊薪档的序号从此开始，保证排在标准薪档之后
     */
    private static final int SPECIAL_RANK_START_INDEX = 10000;

    /**
     * Fields selected from hcdm_salarystandard in querySalaryRankEntities; "type" is included so
     * the rank converter can be given the standard's form.
     */
    private static final String RANK_ENTITY_FIELDS = "id,salaryrank.id,salaryrank.rankidentity,salaryrank.rankname,"
            + "salaryrank.rankindex,salaryrank.ranklabel,salaryrank.rankisuserset,salaryrank.rankissyspreset,type";

    /**
     * Fields selected in queryGradeEntities for converting the grade entry collection.
     */
    private static final String GRADE_ENTITY_FIELDS = "id,salarygrade.id,salarygrade.gradeidentity,salarygrade.gradename,"
            + "salarygrade.gradeindex";

    public static GradeRankHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 分组项目展示的薪档：默认按项目取薪档，再经扩展插件 onGetRankListOfItem（展示用途 "1"）
     */
    public List<SalaryRankEntity> getDisplayRankForGroupItemWithExt(SalaryStandardBaseEntity stdBaseEntity,
            SalaryStdItemEntity itemEntity, List<SalaryRankEntity> rankEntities) {
        // The event carries the standard, the item and the candidate ranks; use type "1" marks the
        // request as being for display.
        OnGetItemRankEvent evt = new OnGetItemRankEvent();
        evt.setStdBaseEntity(stdBaseEntity);
        evt.setItemEntity(itemEntity);
        evt.setRankEntities(rankEntities);
        evt.setUseType("1");
        // The proxy has a DefaultStdTableExtPlugin as its default and is bound to the
        // onGetRankListOfItem extension point; plugins write their answer into the shared event.
        HRPluginProxy<IStdTableExtPlugin> proxy = HRPlugInProxyFactory.create(new DefaultStdTableExtPlugin(),
                IStdTableExtPlugin.class, "kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin#onGetRankListOfItem", null);
        proxy.callAfter(plugin -> {
            plugin.onGetRankListOfItem(evt);
            return null;
        });
        // The event's return display list is returned as it is, so the caller receives whatever
        // the plugins left there, including null.
        return evt.getReturnDisplayRankList();
    }

    /**
     * 标准薪档，保持原顺序
     */
    public static List<SalaryRankEntity> fetchStandardRank(Collection<SalaryRankEntity> rankEntities) {
        // A null input gives an empty list; fetchSpecialRankByIdentity and
        // fetchStandardAndSpecialRank have no such guard and throw on null.
        if (rankEntities == null) {
            return new ArrayList<>(0);
        }
        return rankEntities.stream().filter(rank -> rank.getRankLabel() == SalaryRankLabelEnum.STANDARD)
                .collect(Collectors.toList());
    }

    /**
     * 标识在指定列表中的特殊薪档
     */
    public static List<SalaryRankEntity> fetchSpecialRankByIdentity(List<SalaryRankEntity> rankEntities, List<Long> identities) {
        // Both lists must be non-null, and a rank passes only if it is labelled SPECIAL and its
        // identity is in identities.
        return rankEntities.stream().filter(rank -> rank.getRankLabel() == SalaryRankLabelEnum.SPECIAL
                && identities.contains(rank.getRankIdentity())).collect(Collectors.toList());
    }

    /**
     * 全部标准薪档以及标识在指定列表中的特殊薪档，保持原顺序
     */
    public static List<SalaryRankEntity> fetchStandardAndSpecialRank(List<SalaryRankEntity> rankEntities, List<Long> identities) {
        // A rank whose identity is listed passes whatever its label, so this is not the same as
        // fetchStandardRank plus fetchSpecialRankByIdentity.
        return rankEntities.stream().filter(rank -> rank.getRankLabel() == SalaryRankLabelEnum.STANDARD
                || identities.contains(rank.getRankIdentity())).collect(Collectors.toList());
    }

    /**
     * 序号最小的标准薪档；没有标准薪档时为 null
     */
    public static SalaryRankEntity getMinStandardRank(List<SalaryRankEntity> rankEntities) {
        // A null or standard-free list yields null because fetchStandardRank returns an empty
        // list.
        return fetchStandardRank(rankEntities).stream().min(Comparator.comparingInt(SalaryRankEntity::getRankIndex))
                .orElse(null);
    }

    /**
     * 序号最大的标准薪档；没有标准薪档时为 null
     */
    public static SalaryRankEntity getMaxStandardRank(List<SalaryRankEntity> rankEntities) {
        return fetchStandardRank(rankEntities).stream().max(Comparator.comparingInt(SalaryRankEntity::getRankIndex))
                .orElse(null);
    }

    /**
     * A later rank with the same identity replaces the earlier value but keeps the earlier key's
     * position; a null list gives an empty map.
     */
    public static Map<Long, SalaryRankEntity> groupByRankIdentity(List<SalaryRankEntity> rankEntities) {
        Map<Long, SalaryRankEntity> result = new LinkedHashMap<>(16);
        if (rankEntities != null) {
            rankEntities.forEach(rank -> result.put(rank.getRankIdentity(), rank));
        }
        return result;
    }

    /**
     * Same rules as groupByRankIdentity, keyed by grade identity.
     */
    public static Map<Long, SalaryGradeEntity> groupByGradeIdentity(List<SalaryGradeEntity> gradeEntities) {
        Map<Long, SalaryGradeEntity> result = new LinkedHashMap<>(16);
        if (gradeEntities != null) {
            gradeEntities.forEach(grade -> result.put(grade.getGradeIdentity(), grade));
        }
        return result;
    }

    /**
     * 薪等按序号升序后的位置（从 0 开始）-> 薪等
     */
    public static Map<Integer, SalaryGradeEntity> gradeMapByIndexAsc(Collection<SalaryGradeEntity> gradeEntities) {
        // List.sort is stable, so grades with equal index keep their input order; keys are 0-based
        // positions, not index values. For example, indexes 3, 1, 7 give 0→1, 1→3, 2→7. A null
        // collection throws.
        List<SalaryGradeEntity> sorted = new ArrayList<>(gradeEntities);
        sorted.sort(Comparator.comparingInt(SalaryGradeEntity::getGradeIndex));
        Map<Integer, SalaryGradeEntity> result = new LinkedHashMap<>(sorted.size());
        for (int i = 0; i < sorted.size(); i++) {
            result.put(i, sorted.get(i));
        }
        return result;
    }

    /**
     * 薪档按序号升序后的位置（从 0 开始）-> 薪档
     */
    public static Map<Integer, SalaryRankEntity> rankMapByIndexAsc(List<SalaryRankEntity> rankEntities) {
        // Positions line up with range-code rank positions only when the caller passes just the
        // standard ranks, as getRankIndexNameMap and sortedStandardRanks do.
        List<SalaryRankEntity> sorted = new ArrayList<>(rankEntities);
        sorted.sort(Comparator.comparingInt(SalaryRankEntity::getRankIndex));
        Map<Integer, SalaryRankEntity> result = new LinkedHashMap<>(sorted.size());
        for (int i = 0; i < sorted.size(); i++) {
            result.put(i, sorted.get(i));
        }
        return result;
    }

    /**
     * 薪等薪档 key 转为 薪等id -> 薪档id 列表（id 为分录 id；没有薪档的 key 只带出薪等）
     */
    public static Map<Long, List<Long>> groupByRangeKeyToIdMap(List<GradeRankKey> keys) {
        // Keys for the same grade merge into one list, repeated rank ids are skipped, and a key
        // without a rank still creates its grade entry. For example, (g1,r1), (g1,null), (g1,r1)
        // give g1→[r1].
        Map<Long, List<Long>> result = new LinkedHashMap<>(16);
        if (keys == null) {
            return result;
        }
        for (GradeRankKey key : keys) {
            if (key == null || key.getGradeEntity() == null) {
                continue;
            }
            List<Long> rankIds = result.computeIfAbsent(key.getGradeEntity().getId(), gradeId -> new ArrayList<>(8));
            if (key.getRankEntity() != null && !rankIds.contains(key.getRankEntity().getId())) {
                rankIds.add(key.getRankEntity().getId());
            }
        }
        return result;
    }

    /**
     * 薪档标识集合
     */
    public static Set<Long> getRankIdSet(List<SalaryRankEntity> rankEntities) {
        // Duplicate identities collapse and first-seen order is kept.
        return rankEntities.stream().map(SalaryRankEntity::getRankIdentity).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * 标准表形态使用的特殊薪档标识：宽带标准表使用中位值、段宽、档差、调高比例、重叠比例、等档同比
     */
    public static List<Long> loadSpRankIdentityByType(SalaryStandardTypeEnum type) {
        // A copy is returned so callers can change the list without touching the constant; every
        // non-broadband type gets an empty list.
        if (type == SalaryStandardTypeEnum.BROADBAND) {
            return new ArrayList<>(BROADBAND_SPECIAL_RANKS);
        }
        return new ArrayList<>(0);
    }

    /**
     * 按显示设置排序薪等：1 升序，2 降序，其他不排序；返回新列表
     */
    public static List<SalaryGradeEntity> sortGradeList(List<SalaryGradeEntity> gradeEntities, int sort) {
        // The input is copied, so it is never reordered, and null becomes an empty list.
        List<SalaryGradeEntity> result = new ArrayList<>(gradeEntities == null ? new ArrayList<>(0) : gradeEntities);
        if (DisplayParamHelper.checkNeedSort(sort)) {
            Comparator<SalaryGradeEntity> comparator = Comparator.comparingInt(SalaryGradeEntity::getGradeIndex);
            result.sort(DisplayParamHelper.checkNeedReverseSort(sort) ? comparator.reversed() : comparator);
        }
        return result;
    }

    /**
     * 按显示设置排序薪档：标准薪档按 1 升序、2 降序排列，特殊薪档按序号排在标准薪档之后；其他不排序；返回新列表
     */
    public static List<SalaryRankEntity> sortRankList(List<SalaryRankEntity> rankEntities, int sort) {
        List<SalaryRankEntity> result = new ArrayList<>(rankEntities == null ? new ArrayList<>(0) : rankEntities);
        if (DisplayParamHelper.checkNeedSort(sort)) {
            boolean reverse = DisplayParamHelper.checkNeedReverseSort(sort);
            // Ranks are compared first by their label's getIndex, and that order is never
            // reversed. Within a label, only STANDARD ranks flip under a reverse sort. For
            // example, standard 1, 2, 3 and special 10000 under sort 2 give 3, 2, 1, 10000 if the
            // standard label's index is lower.
            result.sort((o1, o2) -> {
                int labelDiff = o1.getRankLabel().getIndex() - o2.getRankLabel().getIndex();
                if (labelDiff != 0) {
                    return labelDiff;
                }
                int indexDiff = Integer.compare(o1.getRankIndex(), o2.getRankIndex());
                return reverse && o1.getRankLabel() == SalaryRankLabelEnum.STANDARD ? -indexDiff : indexDiff;
            });
        }
        return result;
    }

    /**
     * 按薪等、薪档的显示设置排序薪等薪档 key（就地排序）
     */
    public static void sortGradeRankKeyList(List<GradeRankKey> keys, int gradeSort, int rankSort) {
        // Keys without a grade or rank count as index 0. Reversal is decided separately from
        // whether to sort, and a comparator is used only when checkNeedSort passes for it.
        Comparator<GradeRankKey> gradeComparator = Comparator.comparingInt(key -> key.getGradeEntity() == null ? 0
                : key.getGradeEntity().getGradeIndex());
        if (DisplayParamHelper.checkNeedReverseSort(gradeSort)) {
            gradeComparator = gradeComparator.reversed();
        }
        Comparator<GradeRankKey> rankComparator = Comparator.comparingInt(key -> key.getRankEntity() == null ? 0
                : key.getRankEntity().getRankIndex());
        if (DisplayParamHelper.checkNeedReverseSort(rankSort)) {
            rankComparator = rankComparator.reversed();
        }
        Comparator<GradeRankKey> comparator = null;
        if (DisplayParamHelper.checkNeedSort(gradeSort)) {
            comparator = gradeComparator;
        }
        if (DisplayParamHelper.checkNeedSort(rankSort)) {
            // Grade order is primary and rank order breaks ties; when only rankSort needs sorting,
            // ranks alone decide the order.
            comparator = comparator == null ? rankComparator : comparator.thenComparing(rankComparator);
        }
        if (comparator != null) {
            keys.sort(comparator);
        }
    }

    /**
     * 范围编码转为薪等薪档 key。不使用薪档时每个薪等只出一个不带薪档的 key。结果按薪等列表的顺序、薪档位置排列。
     *
     * @param rangeCodes         范围编码
     * @param rankNum            编码时的进位数
     * @param gradeMapByIndexAsc 薪等位置 -> 薪等
     * @param rankMapByIndexAsc  标准薪档位置 -> 薪档
     * @param rankEntityMap      薪档标识 -> 薪档
     * @param gradeEntities      薪等（决定结果中薪等的顺序）
     * @param isUseSalaryRank    是否使用薪档
     */
    public static List<GradeRankKey> getGradeRankKeyFromRangeCode(List<GradeRankValue> rangeCodes, int rankNum,
            Map<Integer, SalaryGradeEntity> gradeMapByIndexAsc, Map<Integer, SalaryRankEntity> rankMapByIndexAsc,
            Map<Long, SalaryRankEntity> rankEntityMap, List<SalaryGradeEntity> gradeEntities, boolean isUseSalaryRank) {
        List<GradeRankKey> result = new ArrayList<>(16);
        // A non-positive rankNum returns early, so the division and modulo below never divide by
        // zero.
        if (rangeCodes == null || rangeCodes.isEmpty() || rankNum <= 0) {
            return result;
        }
        // 薪等标识 -> 命中的薪档位置
        Map<Long, Set<Integer>> gradeRankPositions = new LinkedHashMap<>(16);
        Map<Long, SalaryGradeEntity> hitGrades = new LinkedHashMap<>(16);
        // expandCodes gives every single code in ascending order. Each code is split into grade
        // position code / rankNum and rank position code % rankNum; for example, rankNum 3 and
        // code 7 give grade position 2 and rank position 1.
        for (Integer code : expandCodes(rangeCodes)) {
            SalaryGradeEntity grade = gradeMapByIndexAsc.get(code / rankNum);
            // Codes whose grade position has no grade in the map are dropped.
            if (grade == null) {
                continue;
            }
            hitGrades.put(grade.getGradeIdentity(), grade);
            // A TreeSet keeps rank positions ascending and removes repeats.
            gradeRankPositions.computeIfAbsent(grade.getGradeIdentity(), identity -> new TreeSet<>()).add(code % rankNum);
        }
        List<SalaryGradeEntity> gradeOrder = new ArrayList<>(16);
        if (gradeEntities != null) {
            // Hit grades appear first in the order of gradeEntities; lines after this append hit
            // grades missing from that list, in order of first appearance in the codes.
            gradeEntities.stream().filter(grade -> hitGrades.containsKey(grade.getGradeIdentity())).forEach(gradeOrder::add);
        }
        hitGrades.values().stream().filter(grade -> !gradeOrder.contains(grade)).forEach(gradeOrder::add);
        for (SalaryGradeEntity grade : gradeOrder) {
            // Without ranks, each grade yields exactly one key, however many rank positions it
            // hit.
            if (!isUseSalaryRank) {
                result.add(new GradeRankKey(grade, null));
                continue;
            }
            for (Integer position : gradeRankPositions.get(grade.getGradeIdentity())) {
                // A position with no standard rank, such as one beyond the current rank count, is
                // skipped.
                SalaryRankEntity rank = rankMapByIndexAsc.get(position);
                if (rank == null) {
                    continue;
                }
                // The rank found by position is swapped for the entity with the same identity in
                // rankEntityMap when there is one, so the key carries that map's object.
                SalaryRankEntity current = rankEntityMap == null ? null : rankEntityMap.get(rank.getRankIdentity());
                result.add(new GradeRankKey(grade, current == null ? rank : current));
            }
        }
        return result;
    }

    /**
     * 薪等薪档 key 转为范围编码；不带薪档的 key 代表整个薪等
     *
     * @param gradeEntities 薪等
     * @param rankEntities  标准薪档
     */
    public static List<GradeRankValue> getRangeCodeByRangeKeys(List<SalaryGradeEntity> gradeEntities,
            List<SalaryRankEntity> rankEntities, List<GradeRankKey> keys) {
        // Positions are taken from grades sorted by index and from standard ranks only, and the
        // standard rank count is the carry bit, matching how the codes are decoded.
        List<SalaryGradeEntity> grades = sortedGrades(gradeEntities);
        List<SalaryRankEntity> ranks = sortedStandardRanks(rankEntities);
        Set<Integer> codes = new TreeSet<>();
        if (keys != null) {
            for (GradeRankKey key : keys) {
                if (key == null || key.getGradeEntity() == null) {
                    continue;
                }
                // The grade is matched by identity; if it is not found the position is -1, and
                // addCodes ignores it. A rank that is not standard likewise gets -1 and is
                // dropped.
                int gradePosition = positionOfGrade(grades, key.getGradeEntity().getGradeIdentity(), null);
                Integer rankPosition = key.getRankEntity() == null ? null
                        : positionOfRank(ranks, key.getRankEntity().getRankIdentity(), null);
                // A null rank position adds every code of the grade; for example, grade position 1
                // with 3 ranks adds 3, 4 and 5.
                addCodes(codes, gradePosition, rankPosition, ranks.size());
            }
        }
        // The TreeSet is already sorted, which mergeCodes relies on to build ascending ranges.
        return mergeCodes(codes);
    }

    /**
     * 薪等id -> 薪档id 列表（分录 id）转为范围编码；薪档列表为空代表整个薪等
     *
     * @param gradeEntities 薪等
     * @param rankEntities  标准薪档
     */
    public static List<GradeRankValue> getRangeCodeByMap(List<SalaryGradeEntity> gradeEntities,
            List<SalaryRankEntity> rankEntities, Map<Long, List<Long>> gradeRankMap) {
        List<SalaryGradeEntity> grades = sortedGrades(gradeEntities);
        List<SalaryRankEntity> ranks = sortedStandardRanks(rankEntities);
        Set<Integer> codes = new TreeSet<>();
        if (gradeRankMap != null) {
            for (Map.Entry<Long, List<Long>> entry : gradeRankMap.entrySet()) {
                // Map keys are entry ids, so grades and ranks are matched by getId here rather
                // than by identity as in getRangeCodeByRangeKeys.
                int gradePosition = positionOfGrade(grades, null, entry.getKey());
                // A null or empty rank list stands for the whole grade.
                if (entry.getValue() == null || entry.getValue().isEmpty()) {
                    addCodes(codes, gradePosition, null, ranks.size());
                    continue;
                }
                for (Long rankId : entry.getValue()) {
                    Integer rankPosition = positionOfRank(ranks, null, rankId);
                    // Rank ids that are not among the standard ranks are skipped.
                    if (rankPosition >= 0) {
                        addCodes(codes, gradePosition, rankPosition, ranks.size());
                    }
                }
            }
        }
        return mergeCodes(codes);
    }

    /**
     * 薪档个数（进位数）变化后重算范围编码：原编码按旧进位数拆成薪等、薪档位置，去掉超出新薪档个数或薪等个数的位置后按新进位数重编
     */
    public static List<GradeRankValue> resetRangeCodeWithNewCarryBit(List<GradeRankValue> rangeCodes, int oldCarryBit,
            int newCarryBit, int gradeNum) {
        Set<Integer> codes = new TreeSet<>();
        // A non-positive carry bit on either side returns an empty list instead of dividing by
        // zero.
        if (rangeCodes == null || oldCarryBit <= 0 || newCarryBit <= 0) {
            return mergeCodes(codes);
        }
        for (Integer code : expandCodes(rangeCodes)) {
            // Example: old carry 3, new carry 2. Code 7 is grade 2 rank 1 and becomes 2×2+1=5.
            // Code 8 is rank 2, which is not below 2, so it is dropped. Grades at or above
            // gradeNum are dropped as well.
            int gradePosition = code / oldCarryBit;
            int rankPosition = code % oldCarryBit;
            if (gradePosition < gradeNum && rankPosition < newCarryBit) {
                codes.add(gradePosition * newCarryBit + rankPosition);
            }
        }
        return mergeCodes(codes);
    }

    /**
     * 合并重叠或相邻的编码区间，按起点升序
     */
    public static List<GradeRankValue> unionRangeByCode(List<GradeRankValue> rangeCodes) {
        // The input is copied and nulls are removed. Merged ranges are new objects, so setEndValue
        // below never changes the caller's values.
        List<GradeRankValue> sorted = new ArrayList<>(rangeCodes == null ? new ArrayList<>(0) : rangeCodes);
        sorted.removeIf(Objects::isNull);
        sorted.sort(Comparator.comparingInt(GradeRankValue::getBeginValue));
        List<GradeRankValue> result = new ArrayList<>(sorted.size());
        GradeRankValue current = null;
        for (GradeRankValue value : sorted) {
            int begin = Math.min(value.getBeginValue(), value.getEndValue());
            int end = Math.max(value.getBeginValue(), value.getEndValue());
            // Ranges that overlap or touch merge: [0,2] and [3,5] become [0,5], while [0,2] and
            // [4,5] stay apart. Each begin/end pair is normalised so begin ≤ end.
            if (current != null && begin <= current.getEndValue() + 1) {
                current.setEndValue(Math.max(current.getEndValue(), end));
            } else {
                current = new GradeRankValue(begin, end);
                result.add(current);
            }
        }
        return result;
    }

    /**
     * source 的编码区间是否包含 target 的全部编码
     */
    public static boolean checkRangeContainsByCode(List<GradeRankValue> source, List<GradeRankValue> target) {
        // Both sides are merged first, so a target range spanning adjacent source ranges counts as
        // contained. For example, source [0,2],[3,5] contains target [1,4] because the merged
        // source is [0,5]. Each merged target range must fit inside one merged source range, and
        // an empty target gives true.
        List<GradeRankValue> unionSource = unionRangeByCode(source);
        for (GradeRankValue value : unionRangeByCode(target)) {
            boolean contained = unionSource.stream().anyMatch(range -> range.getBeginValue() <= value.getBeginValue()
                    && range.getEndValue() >= value.getEndValue());
            if (!contained) {
                return false;
            }
        }
        return true;
    }

    /**
     * 一个编码区间的名称：使用薪档时为 “薪等-薪档”，否则为薪等名称；起止相同时只显示一个，否则以 “~” 连接
     */
    public static String getRangeNameByRangeCode(GradeRankValue value, int carryBit, Map<Integer, String> gradeIndexNameMap,
            Map<Integer, String> rankIndexNameMap, boolean isUseRank) {
        // A null value or non-positive carry bit yields an empty name and avoids division by zero
        // in codeName.
        if (value == null || carryBit <= 0) {
            return "";
        }
        String begin = codeName(value.getBeginValue(), carryBit, gradeIndexNameMap, rankIndexNameMap, isUseRank);
        String end = codeName(value.getEndValue(), carryBit, gradeIndexNameMap, rankIndexNameMap, isUseRank);
        // Without ranks, begin and end in the same grade produce equal names and collapse to one.
        // For example, carry 3 with codes 3 and 5 both name grade position 1.
        return Objects.equals(begin, end) ? begin : begin + "~" + end;
    }

    /**
     * 多个编码区间的名称，以 “,” 分隔
     */
    public static String getRangeNamesByRangeCode(List<GradeRankValue> values, int carryBit,
            Map<Integer, String> gradeIndexNameMap, Map<Integer, String> rankIndexNameMap, boolean isUseRank) {
        // A null list yields an empty string; a null element adds an empty entry between commas.
        StringJoiner joiner = new StringJoiner(",");
        if (values != null) {
            for (GradeRankValue value : values) {
                joiner.add(getRangeNameByRangeCode(value, carryBit, gradeIndexNameMap, rankIndexNameMap, isUseRank));
            }
        }
        return joiner.toString();
    }

    /**
     * 薪等按序号升序后的位置 -> 名称
     */
    public static Map<Integer, String> getGradeIndexNameMap(List<SalaryGradeEntity> gradeEntities) {
        Map<Integer, String> result = new LinkedHashMap<>(16);
        // Keys are sorted positions, so they match code / carryBit in codeName; a null list throws
        // inside gradeMapByIndexAsc.
        gradeMapByIndexAsc(gradeEntities).forEach((position, grade) -> result.put(position, grade.getGradeName()));
        return result;
    }

    /**
     * 标准薪档按序号升序后的位置 -> 名称
     */
    public static Map<Integer, String> getRankIndexNameMap(List<SalaryRankEntity> rankEntities) {
        Map<Integer, String> result = new LinkedHashMap<>(16);
        // Only standard ranks are numbered, so the keys match code % carryBit.
        rankMapByIndexAsc(fetchStandardRank(rankEntities)).forEach((position, rank) -> result.put(position, rank.getRankName()));
        return result;
    }

    /**
     * 序号等于 index 的薪等；没有时为 null
     */
    public static SalaryGradeEntity getGradeByIndex(int index, List<SalaryGradeEntity> gradeEntities) {
        // This compares the stored index value, not the sorted position used in codes, and returns
        // the first match; the list must be non-null.
        return gradeEntities.stream().filter(grade -> grade.getGradeIndex() == index).findFirst().orElse(null);
    }

    /**
     * 按宽带计算方式需要填写的薪档：按各薪级计算填写标准薪档，按中位值和段宽填写中位值、段宽，
     * 按中位值和档差填写中位值、档差；无计算方式（非宽带）填写标准薪档。返回新列表。
     */
    public static List<SalaryRankEntity> getDefaultRankByCalMethod(List<SalaryRankEntity> rankEntities,
            CalculationMethodEnum method) {
        // Any other method, including null, falls through to the standard ranks.
        if (method == CalculationMethodEnum.MEDIAN_WIDTH) {
            return fetchSpecialRankByIdentity(rankEntities,
                    Arrays.asList(SalaryStandardConstants.S_RANK_MEDIANVALUE, SalaryStandardConstants.S_RANK_WIDTH));
        }
        if (method == CalculationMethodEnum.MEDIAN_GEAR) {
            return fetchSpecialRankByIdentity(rankEntities,
                    Arrays.asList(SalaryStandardConstants.S_RANK_MEDIANVALUE, SalaryStandardConstants.S_RANK_GEARDIFFERENCE));
        }
        return fetchStandardRank(rankEntities);
    }

    /**
     * 计算时项目使用的薪档
     */
    public static List<SalaryRankEntity> getDefaultRanksOfItemForCalc(SalaryStandardBaseEntity stdBaseEntity,
            SalaryStdItemEntity itemEntity, List<SalaryRankEntity> rankEntities) {
        // The rank subset comes from SalaryRankOperationFunction, using the operation key that
        // SalaryRankOperationKeyMapping picks for calculation.
        return SalaryRankOperationFunction.invokeFunction(rankEntities,
                SalaryRankOperationKeyMapping.getCalcRankOperationKeyForGroupItem(stdBaseEntity, itemEntity));
    }

    /**
     * 展示时项目使用的薪档
     */
    public static List<SalaryRankEntity> getDefaultRanksOfItemForDisplay(SalaryStandardBaseEntity stdBaseEntity,
            SalaryStdItemEntity itemEntity, List<SalaryRankEntity> rankEntities) {
        // Same delegation as getDefaultRanksOfItemForCalc, with the display operation key.
        return SalaryRankOperationFunction.invokeFunction(rankEntities,
                SalaryRankOperationKeyMapping.getDisplayRankOperationKeyForGroupItem(stdBaseEntity, itemEntity));
    }

    /**
     * 默认的特殊薪档：原列表中该形态可用的特殊薪档；设置数据场景下百分比薪档的名称追加 “(%)”
     */
    public static DynamicObject[] getDefaultSpecialRank(DynamicObject[] originalSpecialRankList, SalaryStandardTypeEnum type,
            int useScene) {
        if (originalSpecialRankList == null) {
            return new DynamicObject[0];
        }
        // Only broadband has usable identities, so for any other type the result is empty.
        List<Long> usable = loadSpRankIdentityByType(type);
        List<DynamicObject> result = new ArrayList<>(originalSpecialRankList.length);
        for (DynamicObject rank : originalSpecialRankList) {
            long identity = rank.getLong("id");
            if (!usable.contains(identity)) {
                continue;
            }
            // The name is changed on the caller's own objects, not on copies, so running this
            // twice over the same array appends "(%)" twice.
            if (useScene == SalaryStandardConstants.S_ITEM_RANK_USESCENE_SETDATA && PERCENT_SPECIAL_RANKS.contains(identity)) {
                rank.set("name", rank.getString("name") + "(%)");
            }
            result.add(rank);
        }
        return result.toArray(new DynamicObject[0]);
    }

    /**
     * 新标准表预置的薪档：一个系统预设的标准薪档，加上该形态的特殊薪档
     */
    public static List<SalaryRankEntity> getPresetRanks(SalaryStandardTypeEnum type) {
        List<SalaryRankEntity> result = new ArrayList<>(8);
        SalaryRankEntity presetRank = new SalaryRankEntity();
        // The identity is freshly generated with genEntPkByTime, so each call creates a different
        // preset standard rank.
        presetRank.setRankIdentity(new SalaryStandardCreatePkService().genEntPkByTime(1)[0]);
        presetRank.setRankName(ResManager.loadKDString("1", "GradeRankHelper_0", PROJECT, new Object[0]));
        presetRank.setRankIndex(1);
        presetRank.setRankLabel(SalaryRankLabelEnum.STANDARD);
        presetRank.setRankIsUserSet(0);
        presetRank.setRankIsSysPreSet(1);
        result.add(presetRank);
        // The special ranks come from the extension plugin in the set-data scene and keep the
        // order the plugin returns.
        DynamicObject[] specialRanks = getSpecialRankWithExt(type, SalaryStandardConstants.S_ITEM_RANK_USESCENE_SETDATA);
        for (int i = 0; i < specialRanks.length; i++) {
            SalaryRankEntity specialRank = new SalaryRankEntity();
            specialRank.setRankIdentity(specialRanks[i].getLong("id"));
            specialRank.setRankName(specialRanks[i].getString("name"));
            // Indexes 10000, 10001, … follow the returned order and stay above the standard index
            // 1.
            specialRank.setRankIndex(SPECIAL_RANK_START_INDEX + i);
            specialRank.setRankLabel(SalaryRankLabelEnum.SPECIAL);
            specialRank.setRankIsUserSet(0);
            specialRank.setRankIsSysPreSet(0);
            result.add(specialRank);
        }
        return result;
    }

    /**
     * 按标准表版本id查询薪等
     */
    public static Map<Long, List<SalaryGradeEntity>> queryGradeEntities(Set<Long> stdIds) {
        Map<Long, List<SalaryGradeEntity>> result = new LinkedHashMap<>(16);
        if (stdIds == null || stdIds.isEmpty()) {
            return result;
        }
        // A single query loads every requested standard; ids with no row are missing from the
        // result map.
        DynamicObject[] stdObjs = new SWCDataServiceHelper("hcdm_salarystandard").query(GRADE_ENTITY_FIELDS,
                new QFilter[]{new QFilter("id", "in", stdIds)});
        for (DynamicObject stdObj : stdObjs) {
            long stdId = stdObj.getLong("id");
            result.put(stdId, EntityConverter.dynamicObjToSalaryGradeEntity(
                    stdObj.getDynamicObjectCollection(SalaryStandardConstants.ENT_SALARYGRADE), stdId));
        }
        return result;
    }

    /**
     * 按标准表版本id查询薪档
     *
     * @param onlyStandard 只取标准薪档
     */
    public static Map<Long, List<SalaryRankEntity>> querySalaryRankEntities(Set<Long> stdIds, boolean onlyStandard) {
        Map<Long, List<SalaryRankEntity>> result = new LinkedHashMap<>(16);
        if (stdIds == null || stdIds.isEmpty()) {
            return result;
        }
        DynamicObject[] stdObjs = new SWCDataServiceHelper("hcdm_salarystandard").query(RANK_ENTITY_FIELDS,
                new QFilter[]{new QFilter("id", "in", stdIds)});
        for (DynamicObject stdObj : stdObjs) {
            long stdId = stdObj.getLong("id");
            // The standard's type code is converted and passed along with onlyStandard, so the
            // converter can decide which ranks to keep.
            result.put(stdId, EntityConverter.dynamicObjToSalaryRankEntity(
                    stdObj.getDynamicObjectCollection(SalaryStandardConstants.ENT_SALARYRANK), stdId,
                    SalaryStandardTypeEnum.getFromCode(stdObj.getString("type")), onlyStandard));
        }
        return result;
    }

    /**
     * 特殊薪档列表，经扩展插件 onGetSpecialRankList 过滤
     */
    static DynamicObject[] getSpecialRankWithExt(SalaryStandardTypeEnum type, int useScene) {
        // The event starts with all six special ranks from createSpecialRanks; the plugins decide
        // which ones remain in getSpecialRankList.
        OnGetSpecialRankEvent evt = new OnGetSpecialRankEvent();
        evt.setType(type);
        evt.setUseScene(useScene);
        evt.setOriginalSpecialRankList(createSpecialRanks());
        HRPluginProxy<IStdTableExtPlugin> proxy = HRPlugInProxyFactory.create(new DefaultStdTableExtPlugin(),
                IStdTableExtPlugin.class, "kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin#onGetSpecialRankList", null);
        proxy.callAfter(plugin -> {
            plugin.onGetSpecialRankList(evt);
            return null;
        });
        // A null list from the plugins becomes an empty array, so callers such as getPresetRanks
        // can loop over it without a check.
        return evt.getSpecialRankList() == null ? new DynamicObject[0] : evt.getSpecialRankList();
    }

    /**
     * 全部特殊薪档（标识、编码、名称）
     */
    private static DynamicObject[] createSpecialRanks() {
        // Insertion order becomes the array order and, through getPresetRanks, the order of the
        // special rank indexes.
        Map<Long, String> names = new LinkedHashMap<>(8);
        names.put(SalaryStandardConstants.S_RANK_MEDIANVALUE, ResManager.loadKDString("中位值", "GradeRankHelper_1", PROJECT, new Object[0]));
        names.put(SalaryStandardConstants.S_RANK_WIDTH, ResManager.loadKDString("薪等段宽比例", "GradeRankHelper_2", PROJECT, new Object[0]));
        names.put(SalaryStandardConstants.S_RANK_GEARDIFFERENCE, ResManager.loadKDString("档差", "GradeRankHelper_3", PROJECT, new Object[0]));
        names.put(SalaryStandardConstants.S_RANK_INCREASINGCOEFFICIENT, ResManager.loadKDString("递增乘数", "GradeRankHelper_4", PROJECT, new Object[0]));
        names.put(SalaryStandardConstants.S_RANK_OVERLAP, ResManager.loadKDString("叠加宽度", "GradeRankHelper_5", PROJECT, new Object[0]));
        names.put(SalaryStandardConstants.S_RANK_ISOMETRIC, ResManager.loadKDString("等距", "GradeRankHelper_6", PROJECT, new Object[0]));
        // The objects use a locally built type; "id" holds the identity and "number" holds the
        // same value as text.
        DynamicObjectType type = new DynamicObjectType("hcdm_specialrank");
        List<DynamicObject> result = new ArrayList<>(names.size());
        for (Map.Entry<Long, String> entry : names.entrySet()) {
            DynamicObject rank = new DynamicObject(type);
            rank.set("id", entry.getKey());
            rank.set("number", String.valueOf(entry.getKey()));
            rank.set("name", entry.getValue());
            result.add(rank);
        }
        return result.toArray(new DynamicObject[0]);
    }

    /**
     * The result's list index equals the sorted position that range codes use for grades.
     */
    private static List<SalaryGradeEntity> sortedGrades(List<SalaryGradeEntity> gradeEntities) {
        return new ArrayList<>(gradeMapByIndexAsc(gradeEntities == null ? new ArrayList<>(0) : gradeEntities).values());
    }

    /**
     * The result's list index equals the sorted standard-rank position used in codes, and its size
     * is the carry bit.
     */
    private static List<SalaryRankEntity> sortedStandardRanks(List<SalaryRankEntity> rankEntities) {
        return new ArrayList<>(rankMapByIndexAsc(fetchStandardRank(rankEntities)).values());
    }

    /**
     * 薪等在列表中的位置：按标识或分录 id 查找，找不到为 -1
     */
    private static int positionOfGrade(List<SalaryGradeEntity> grades, Long identity, Long id) {
        // A grade matches on either identity or entry id, and the first match wins; with both
        // arguments null the result is always -1.
        for (int i = 0; i < grades.size(); i++) {
            SalaryGradeEntity grade = grades.get(i);
            if ((identity != null && identity.equals(grade.getGradeIdentity())) || (id != null && id.equals(grade.getId()))) {
                return i;
            }
        }
        return -1;
    }

    private static int positionOfRank(List<SalaryRankEntity> ranks, Long identity, Long id) {
        for (int i = 0; i < ranks.size(); i++) {
            SalaryRankEntity rank = ranks.get(i);
            if ((identity != null && identity.equals(rank.getRankIdentity())) || (id != null && id.equals(rank.getId()))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 加入一个薪等（薪档位置为 null 时为整个薪等）的编码
     */
    private static void addCodes(Set<Integer> codes, int gradePosition, Integer rankPosition, int rankNum) {
        // Negative positions, which come from failed lookups, and a non-positive carry bit add
        // nothing.
        if (gradePosition < 0 || rankNum <= 0 || (rankPosition != null && rankPosition < 0)) {
            return;
        }
        if (rankPosition != null) {
            codes.add(gradePosition * rankNum + rankPosition);
            return;
        }
        // Whole grade: position 2 with rankNum 3 adds 6, 7 and 8.
        for (int i = 0; i < rankNum; i++) {
            codes.add(gradePosition * rankNum + i);
        }
    }

    private static Set<Integer> expandCodes(List<GradeRankValue> rangeCodes) {
        Set<Integer> codes = new TreeSet<>();
        for (GradeRankValue value : rangeCodes) {
            if (value == null) {
                continue;
            }
            // Reversed pairs are normalised, begins below 0 are raised to 0, and each code is
            // added one at a time, so the set grows with the range width.
            int begin = Math.min(value.getBeginValue(), value.getEndValue());
            int end = Math.max(value.getBeginValue(), value.getEndValue());
            for (int code = Math.max(begin, 0); code <= end; code++) {
                codes.add(code);
            }
        }
        return codes;
    }

    /**
     * 有序编码合并为连续区间
     */
    private static List<GradeRankValue> mergeCodes(Set<Integer> codes) {
        List<GradeRankValue> result = new ArrayList<>(8);
        GradeRankValue current = null;
        for (Integer code : codes) {
            // Consecutive codes extend the current range; for example, {0,1,2,5} gives [0,2] and
            // [5,5].
            if (current != null && code == current.getEndValue() + 1) {
                current.setEndValue(code);
            } else {
                current = new GradeRankValue(code, code);
                result.add(current);
            }
        }
        return result;
    }

    private static String codeName(int code, int carryBit, Map<Integer, String> gradeIndexNameMap,
            Map<Integer, String> rankIndexNameMap, boolean isUseRank) {
        // A missing grade name becomes "". With ranks, "-" is always appended even if the rank
        // name is missing, giving for example "G1-".
        String gradeName = gradeIndexNameMap == null ? null : gradeIndexNameMap.get(code / carryBit);
        String name = gradeName == null ? "" : gradeName;
        if (isUseRank) {
            String rankName = rankIndexNameMap == null ? null : rankIndexNameMap.get(code % carryBit);
            name = name + "-" + (rankName == null ? "" : rankName);
        }
        return name;
    }
}
