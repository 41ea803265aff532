/*
 * Sorts, filters and maps lists of salary-standard items by label, fixed flag, rank and
 * salary-count flags, or by item identity. It also loads item rows from the database and
 * variable-predict items from an extension plugin. Most helpers are stream transforms over a list
 * the caller passes in, and they return new lists, sets, maps or strings. Several build on each
 * other; for example isChanged uses fetchStandardItem, getAllItemIdentities and groupById.
 * Predict-item lookups go through getVarPredictItemWithExt, which fires an extension-point event.
 * getVarPredictItemTypeById keeps the type code it finds in an app cache.
 */
package kd.swc.hcdm.business.salarystandard;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetVarPredictItemEvent;
import kd.sdk.swc.hcdm.common.stdtab.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.stdtab.VarPredictItemType;
import kd.swc.hcdm.business.HCDMDbHelper;
import kd.swc.hcdm.business.calculate.DefaultStdTableExtPlugin;
import kd.swc.hcdm.common.constants.AdjSalSynConstants;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;
import kd.swc.hcdm.common.enums.ItemGroupTypeEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.common.util.SWCDbUtil;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 
 * @Description 薪酬标准表薪酬项目辅助类
 * 
 */
public class SalaryStdItemHelper {
    /**
     * Three distinct thirteen-digit string keys; the trailing comment on each line names the
     * summary value that key tags.
     */
    public static final String displayFixedSalaryRatio = "1000000000001"; // 固定项合计占比
    public static final String displayFixedSalaryTotal = "1000000000002"; // 固定项合计
    public static final String displayTotal = "1000000000003"; // 合计

    /**
     * 对当前的标准表薪酬项目按照固定项，非固定项分类并返回
     * 
     * @param itemEntities
     * @return
     */
    public static Map<ItemGroupTypeEnum, List<SalaryStdItemEntity>> groupByItemType(List<SalaryStdItemEntity> itemEntities) {
        // Each bucket is sized to the whole input, so no bucket has to grow, however the items
        // split.
        List<SalaryStdItemEntity> fixedItemList = new ArrayList<>(itemEntities.size());
        List<SalaryStdItemEntity> noFixedItemList = new ArrayList<>(itemEntities.size());
        List<SalaryStdItemEntity> specialItemList = new ArrayList<>(itemEntities.size());
        // Each item lands in exactly one bucket. Any label other than STANDARD goes to SPECIAL
        // whatever its fixed flag. Among STANDARD items, any positive fixed flag counts as fixed.
        // For example, STANDARD with flag 1 goes to FIXED, STANDARD with flag 0 goes to UNFIXED,
        // and SPECIAL with flag 1 goes to SPECIAL.
        for (SalaryStdItemEntity tempItem : itemEntities) {
            SalaryItemLabelEnum itemLabel = tempItem.getItemLabel();
            if (itemLabel ==SalaryItemLabelEnum.STANDARD) {
                if (tempItem.getIsFixedItem() > 0) {
                    fixedItemList.add(tempItem);
                } else {
                    noFixedItemList.add(tempItem);
                }
            } else {
                specialItemList.add(tempItem);
            }
        }
        // LinkedHashMap keeps the iteration order FIXED, UNFIXED, SPECIAL. All three keys are
        // always present, even when a bucket is empty.
        Map<ItemGroupTypeEnum, List<SalaryStdItemEntity>> dataMap = new LinkedHashMap<>();
        dataMap.put(ItemGroupTypeEnum.FIXED, fixedItemList);
        dataMap.put(ItemGroupTypeEnum.UNFIXED, noFixedItemList);
        dataMap.put(ItemGroupTypeEnum.SPECIAL, specialItemList);
        return dataMap;
    }

    /**
     * 获取所有的标准表的薪酬项目ID
     * 
     * @param salaryStdItemList 标准表的薪酬项目
     * @return
     */
    public static List<Long> getAllSalaryItemIds(List<SalaryStdItemEntity> salaryStdItemList) {
        // One id per item in input order; repeated salary item ids are kept.
        return salaryStdItemList.stream().map(SalaryStdItemEntity::getSalaryItemId).collect(Collectors.toList());
    }
    
    /**
     * 获取所有的标准表的项目标识ID
     * 
     * @param salaryStdItemList 标准表的薪酬项目
     * @return
     */
    public static List<Long> getAllItemIdentities(List<SalaryStdItemEntity> salaryStdItemList) {
        return salaryStdItemList.stream().map(SalaryStdItemEntity::getItemIdentity).collect(Collectors.toList());
    }
  
    
    /**
     * 将entity List转换为标识id为唯一key的Map
     * 
     * @param salaryStdItemList 标准表的薪酬项目
     * @return
     */
    public static Map<Long, SalaryStdItemEntity> groupById(List<SalaryStdItemEntity> salaryStdItemList) {
        // The merge function keeps the later entry, so when two items share an identity the last
        // one in the list wins instead of toMap throwing IllegalStateException.
        Map<Long, SalaryStdItemEntity> map = salaryStdItemList.stream().collect(
            Collectors.toMap(SalaryStdItemEntity::getItemIdentity, Function.identity(), (p1, p2) -> p2));
        return map;
    }

    /**
     * 获取使用了驱动人员薪档的项目ID
     * 
     * @param salaryStdItemList 标准表的薪酬项目
     * @return
     */
    public static List<Long> getUseRankSalaryItemIds(List<SalaryStdItemEntity> salaryStdItemList) {
        // Only a strictly positive rank flag qualifies. The result is a List in input order, and
        // duplicates stay.
        return salaryStdItemList.stream()
            .filter(entity -> entity.getItemIsUseSalaryRank() > 0)
            .map(SalaryStdItemEntity::getSalaryItemId)
            .collect(Collectors.toList());
    }

    /**
     * 获取没有使用驱动人员薪档的项目ID
     * 
     * @param salaryStdItemList 标准表的薪酬项目
     * @return
     */
    public static Set<Long> getNotUseRankSalaryItemIds(List<SalaryStdItemEntity> salaryStdItemList) {
        // Only a rank flag of exactly 0 qualifies. The ids go into a Set, so a salary item id that
        // repeats appears once.
        return salaryStdItemList.stream()
            .filter(entity -> entity.getItemIsUseSalaryRank() == 0)
            .map(SalaryStdItemEntity::getSalaryItemId)
            .collect(Collectors.toSet());
    }
    
    /**
     * 获取使用了算薪的项目ID
     * 
     * @param salaryStdItemList
     * @return
     */
    public static List<Long> getUseCountSalaryItemIds(List<SalaryStdItemEntity> salaryStdItemList) {
        return salaryStdItemList.stream()
            .filter(entity -> entity.getItemIsUseSalaryCount() > 0)
            .map(SalaryStdItemEntity::getSalaryItemId)
            .collect(Collectors.toList());
    }

    /**
     * 提取当前的标准表薪酬项目
     * 
     * @param stdItemEntities
     * @return
     */
    public static List<SalaryStdItemEntity> fetchStandardItem(List<SalaryStdItemEntity> stdItemEntities) {
        // Calling equals on the constant means an item whose label is null is dropped rather than
        // throwing.
        return stdItemEntities.stream()
            .filter(entity -> SalaryItemLabelEnum.STANDARD.equals(entity.getItemLabel())).collect(Collectors.toList());
    }

    /**
     * 提取当前的标准表薪酬项目的标识ID
     *
     * @param stdItemEntities
     * @return
     */
    public static List<Long> fetchStandardItemIdentity(List<SalaryStdItemEntity> stdItemEntities) {
        // Returns the identities of STANDARD items only, in input order.
        return fetchStandardItem(stdItemEntities).stream()
                .map(SalaryStdItemEntity::getItemIdentity)
                .collect(Collectors.toList());
    }

    /**
     * 根据项目特殊标识提取当前的薪酬项目
     * 
     * @param stdItemEntities 薪酬项目
     * @param withStandard true:包括标准项目
     * @param identity 要提取项目的特殊标识
     * @return
     */
    public static List<SalaryStdItemEntity> getItemBySpecialIdentity(List<SalaryStdItemEntity> stdItemEntities,
        boolean withStandard, List<Long> identity) {
        // An item is kept when its identity is in the given list, or when withStandard is true and
        // it is a STANDARD item. For example, withStandard false keeps only the listed identities.
        List<SalaryStdItemEntity> list = stdItemEntities.stream()
            .filter(entity -> identity.contains(entity.getItemIdentity()) || (withStandard && entity.getItemLabel().equals(SalaryItemLabelEnum.STANDARD))).collect(Collectors.toList());
        return list;
    }

    /**
     * 根据固定项状态提取标准项目
     * 
     * @param stdItemEntities 薪酬项目
     * @param fixed 固定项状态 1:固定项 0:非固定项
     * @return
     */
    public static List<SalaryStdItemEntity> getItemByFixedState(List<SalaryStdItemEntity> stdItemEntities, int fixed) {
        // Keeps only STANDARD items whose fixed flag equals the argument exactly. For example,
        // fixed = 1 does not pick up a STANDARD item whose flag is 2.
        List<SalaryStdItemEntity> resultList = stdItemEntities.stream()
            .filter(entity ->   entity.getItemLabel()==SalaryItemLabelEnum.STANDARD && entity.getIsFixedItem() == fixed)
            .collect(Collectors.toList());
        return resultList;
    }

    /**
     * 获取当前薪酬标准中所有的非特殊项目名称
     * 
     * @param salaryStdItemEntity
     * @return
     */
    public static String getAllSalaryItemStr(List<SalaryStdItemEntity> salaryStdItemEntity) {
        // Names go into a Set, so duplicate names appear once. The join order follows the set's
        // iteration order, which need not match the input order.
        Set<String> itemNameSet =
            salaryStdItemEntity.stream().filter(entity -> SalaryItemLabelEnum.STANDARD == entity.getItemLabel())
            .map(SalaryStdItemEntity::getItemName).collect(Collectors.toSet());
        StringBuilder sb = new StringBuilder();
        Iterator<String> iterator = itemNameSet.iterator();
        int i = 0;
        int size = itemNameSet.size();
        while (iterator.hasNext()) {
            sb.append(iterator.next());
            // The full-width comma goes between names but not after the last. For example, three
            // names A, B and C give "A，B，C"; no STANDARD items give an empty string.
            if (i != size - 1) {
                sb.append('，');
            }
            i++;
        }

        return sb.toString();
    }

    /**
     * 获取使用了驱动人员薪档的薪酬项目名称
     * 
     * @param salaryStdItemEntities 薪酬项目
     * @return
     */
    public static String getUserRankItemStr(List<SalaryStdItemEntity> salaryStdItemEntities) {
        // Only a rank flag of exactly 1 qualifies. getAllSalaryItemStr then keeps only the
        // STANDARD items among those.
        salaryStdItemEntities =
            salaryStdItemEntities.stream().filter(entity -> entity.getItemIsUseSalaryRank() == 1)
                .collect(Collectors.toList());
        return getAllSalaryItemStr(salaryStdItemEntities);
    }

    /**
     * 获取使用了算薪的薪酬项目名称
     * 
     * @param salaryStdItemEntities
     * @return
     */
    public static String getUserSalaryCountItemStr(List<SalaryStdItemEntity> salaryStdItemEntities) {
        // Only a salary-count flag of exactly 1 qualifies. The STANDARD filter and the name
        // joining happen in getAllSalaryItemStr.
        salaryStdItemEntities =
            salaryStdItemEntities.stream().filter(entity -> entity.getItemIsUseSalaryCount() == 1)
                .collect(Collectors.toList());
        return getAllSalaryItemStr(salaryStdItemEntities);
    }

    /**
     * 从当前的标准项目中提取被选中的特殊项目
     * 
     * @param itemEntities 标准项目
     * @param specialItemIdentity 被选中的特殊项目
     * @return 获取用于薪酬计算的特殊项目
     */
    public static List<SalaryStdItemEntity> getCalcStdItemBySpecialIdentity(List<SalaryStdItemEntity> itemEntities,
        Long specialItemIdentity) {
        // specialItemIdentity must be non-null because equals is called on it. The fixed-total
        // identity maps to STANDARD items with fixed flag 1 and the unfixed-total identity to flag
        // 0. Any other identity yields an immutable empty list.
        if (specialItemIdentity.equals(SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL)) {
            return getItemByFixedState(itemEntities, 1);
        } else if (specialItemIdentity.equals(SalaryStandardConstants.S_ITEM_UNFIXEDSALARYTOTAL)) {
            return getItemByFixedState(itemEntities, 0);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * 返回对应标准表的默认的预置项目
     * 
     * @param type 标准表类型
     * @return
     */
    public static List<SalaryStdItemEntity> getPresetItems(SalaryStandardTypeEnum type) {
        // Scene 2 is passed to the extension event, so the plugin decides which predict items
        // count as preset.
        DynamicObject[] dynamicObjects =
            getVarPredictItemWithExt(type, 2);
        List<SalaryStdItemEntity> result = new ArrayList<>(dynamicObjects.length);
        // Each returned record becomes a SPECIAL item: its identity is the record id, its index
        // counts from 1 in array order, it always uses rank, and it uses salary count only for
        // SALARYCOUNT tables. For example, the second record gets itemIndex 2.
        for (int i = 0; i < dynamicObjects.length; ++i) {
            DynamicObject dynamicObject = dynamicObjects[i];
            SalaryStdItemEntity entity = new SalaryStdItemEntity();
            String name = dynamicObject.getString("name");
            long id = dynamicObject.getLong("id");

            entity.setItemName(name);
            entity.setIsFixedItem(0);
            entity.setItemIdentity(id);
            entity.setItemIndex(i + 1);
            entity.setItemIsUseSalaryCount(type == SalaryStandardTypeEnum.SALARYCOUNT ? 1 : 0);
            entity.setItemIsUseSalaryRank(1);
            entity.setItemType(type);
            entity.setItemLabel(SalaryItemLabelEnum.SPECIAL);
            result.add(entity);
        }
        return result;
    }

    /**
     * 返回一个没有在标准项目中实际存储但是在标准表后台被使用的虚拟薪酬项目
     * 
     * @param type
     * @param specialIdentity 特殊项目标识
     * @return
     */
    public static SalaryStdItemEntity generateVirtualItem(SalaryStandardTypeEnum type, Long specialIdentity) {
        SalaryStdItemEntity entity = new SalaryStdItemEntity();
        entity.setItemType(type);
        entity.setItemIdentity(specialIdentity);

        // 目前所有的标准表的特殊项目都使用薪档
        entity.setItemIsUseSalaryRank(1);
        entity.setItemLabel(SalaryItemLabelEnum.SPECIAL);
        // SALARYCOUNT sets the count flag to 1 and BROADBAND sets it to 0. Any other type leaves
        // whatever value a new entity starts with.
        if (type == SalaryStandardTypeEnum.SALARYCOUNT) {
            entity.setItemIsUseSalaryCount(1);
        }

        if (type == SalaryStandardTypeEnum.BROADBAND) {
            entity.setItemIsUseSalaryCount(0);
        }

        return entity;
    }

    /**
     * 两个薪酬项目list比较是否有修改
     * 
     * @param source
     * @param target
     * @return true表示有修改
     */
    public static boolean isChanged(List<SalaryStdItemEntity> source, List<SalaryStdItemEntity> target) {
        // Only STANDARD items are compared, so adding, removing or editing SPECIAL items never
        // counts as a change.
        source = fetchStandardItem(source);
        target = fetchStandardItem(target);
        // The size check comes first and is the cheapest. The later steps rely on the sizes being
        // equal.
        boolean sizeChanged = source.size() != target.size();
        if (sizeChanged) {
            return true;
        }
        List<Long> sourceIds = getAllItemIdentities(source);
        List<Long> targetIds = getAllItemIdentities(target);

        // With equal sizes, containment in both directions means both lists carry the same
        // identities, whatever their order.
        boolean idChanged = !sourceIds.containsAll(targetIds) || !targetIds.containsAll(sourceIds);
        if (idChanged) {
            return true;
        }

        // After the identity check every source key is also a target key, so targetMap.get in the
        // loops below finds an entry.
        Map<Long, SalaryStdItemEntity> sourceMap = groupById(source);
        Map<Long, SalaryStdItemEntity> targetMap = groupById(target);
        boolean useRankChanged = false;

        for (Map.Entry<Long, SalaryStdItemEntity> entry : sourceMap.entrySet()) {
            SalaryStdItemEntity sourceItem = entry.getValue();
            SalaryStdItemEntity targetItem = targetMap.get(entry.getKey());
            if (sourceItem.getItemIsUseSalaryRank() != targetItem.getItemIsUseSalaryRank()) {
                useRankChanged = true;
                break;
            }
        }

        if (useRankChanged) {
            return true;
        }

        boolean useSalaryCountChanged = false;
        // Reached only when no rank flag differed. It returns true as soon as any shared identity
        // differs in its salary-count flag.
        for (Map.Entry<Long, SalaryStdItemEntity> entry : sourceMap.entrySet()) {
            SalaryStdItemEntity sourceItem = entry.getValue();
            SalaryStdItemEntity targetItem = targetMap.get(entry.getKey());
            if (sourceItem.getItemIsUseSalaryCount() != targetItem.getItemIsUseSalaryCount()) {
                useSalaryCountChanged = true;
                break;
            }
        }

        return useSalaryCountChanged;
    }

    /**
     * 批量查询标准表薪酬项目分录的部分信息
     * 
     * @param stdVids 标准表的主表版本ID
     * @return
     */
    public static Map<Long, List<SalaryStdItemEntity>> queryItemEntities(Set<Long> stdVids) {
        // A null or empty input returns an immutable empty map, which callers must not add to.
        if (CollectionUtils.isEmpty(stdVids)) {
            return Collections.emptyMap();
        }
        // One placeholder per version id. The ids are bound from stdVids.toArray, which follows
        // the same set's iteration order.
        String stdItemEntSql = "select fentryid, fid,fitemidentity,fsalaryitemid,fitemlabel,fitemisusesalaryrank"
            + " from t_hcdm_salarystditem where fid in " + HCDMDbHelper.getFidHolder(stdVids.size());
        DataSet stdItemEntDataSet = HCDMDbHelper.queryDataSet(stdItemEntSql, stdVids.toArray());
        Map<Long, List<SalaryStdItemEntity>> map = Maps.newHashMap();
        try {
            while (stdItemEntDataSet.hasNext()) {
                Row next = stdItemEntDataSet.next();
                Long stdVid = next.getLong("fid");
                Long entryId = next.getLong("fentryid");
                Long itemIdentity = next.getLong("fitemidentity");
                Long salaryItemId = next.getLong("fsalaryitemid");
                String itemLabel = next.getString("fitemlabel");
                Integer itemIsUseSalaryRank = next.getInteger("fitemisusesalaryrank");
                SalaryStdItemEntity entity = new SalaryStdItemEntity();
                entity.setEntryid(entryId);
                entity.setItemIdentity(itemIdentity);
                entity.setSalaryItemId(salaryItemId);
                // Enum.valueOf needs the stored label to match a constant name exactly. Any other
                // text throws IllegalArgumentException, and a null label throws
                // NullPointerException.
                entity.setItemLabel(SalaryItemLabelEnum.valueOf(itemLabel));
                entity.setItemIsUseSalaryRank(itemIsUseSalaryRank);
                // Groups rows by version id; only versions with at least one row appear as keys.
                List<SalaryStdItemEntity> list = map.computeIfAbsent(stdVid, value -> Lists.newArrayList());
                list.add(entity);
            }
        } finally {
            // Closing in finally releases the DataSet even if mapping a row throws.
            stdItemEntDataSet.close();
        }
        return map;
    }

    /**
     * Returns null, not an empty list, when either set is empty. Otherwise the ids are joined
     * straight into the IN clauses and the query runs on AdjSalSynConstants.DB_ROUTE. Each entity
     * carries the row's fid as salaryStandardId, while queryItemEntities puts the entry id on its
     * entities.
     */
    public static List<SalaryStdItemEntity> queryItemEntityList(Set<Long> stdIdList, Set<Long> itemIdList) {
        if (CollectionUtils.isEmpty(stdIdList) || CollectionUtils.isEmpty(itemIdList)) {
            return null;
        }

        String stdItemEntSql =
            "select fid, fsalaryitemid, fitemisusesalaryrank  from t_hcdm_salarystditem where fid in ("
                + StringUtils.join(stdIdList, ",") + ")  and fsalaryitemid in (" + StringUtils.join(itemIdList, ",")
                + ") ";
        DataSet stdItemEntDataSet = SWCDbUtil.queryDataSet("queryItemEntities", AdjSalSynConstants.DB_ROUTE,
            stdItemEntSql, null);
        // The list starts with capacity 1 and grows as rows arrive.
        List<SalaryStdItemEntity> entityList = new ArrayList<>(1);
        try {
            while (stdItemEntDataSet.hasNext()) {
                Row next = stdItemEntDataSet.next();
                Integer itemIsUseSalaryRank = next.getInteger("fitemisusesalaryrank");
                Long salaryItemId = next.getLong("fsalaryitemid");
                Long id = next.getLong("fid");
                SalaryStdItemEntity entity = new SalaryStdItemEntity();
                entity.setItemIsUseSalaryRank(itemIsUseSalaryRank);
                entity.setSalaryStandardId(id);
                entity.setSalaryItemId(salaryItemId);
                entityList.add(entity);
            }
        } finally {
            stdItemEntDataSet.close();
        }
        return entityList;
    }

    /**
     * Items with a salary item id of 0 or below are dropped. When an id repeats, the later item
     * wins.
     */
    public static Map<Long, SalaryStdItemEntity> groupBySalaryItemId(List<SalaryStdItemEntity> itemEntities) {
        return itemEntities.stream().filter(entity -> entity.getSalaryItemId() > 0).collect(
            Collectors.toMap(SalaryStdItemEntity::getSalaryItemId, Function.identity(), (o1, o2) -> o2));
    }

    /**
     * 提取指定类型的留项
     * 
     * @param itemEntities
     * @param type
     * @return
     */
    public static List<SalaryStdItemEntity> fetchItemByVarPredictType(List<SalaryStdItemEntity> itemEntities,
        VarPredictItemType type) {
        // Keeps only SPECIAL items whose predict type is the requested one; comparing enum
        // constants with == is exact.
        return itemEntities
            .stream().filter(
                entity -> entity.getItemLabel() == SalaryItemLabelEnum.SPECIAL && entity.getVarPredictItemType() == type)
            .collect(Collectors.toList());
    }

    /**
     * 提取指定类型的留项id
     *
     * @param itemEntities
     * @param type
     * @return
     */
    public static List<Long> fetchItemIdByVarPredictType(List<SalaryStdItemEntity> itemEntities, VarPredictItemType type) {
        List<SalaryStdItemEntity> items = fetchItemByVarPredictType(itemEntities, type);
        return items.stream().map(SalaryStdItemEntity::getItemIdentity).collect(Collectors.toList());
    }

    /**
     * 查询所有已审核且启用的预测留项
     * 
     * @return
     */
    public static DynamicObject[] queryAllVarPredictItem() {
        // Both conditions must hold. Rows come back sorted by index ascending, with only id,
        // number, name and type loaded.
        QFilter filter = new QFilter("status", "=", "C");
        filter.and(new QFilter("enable", "=", "1"));
        return new SWCDataServiceHelper("hcdm_varpredictitem").query("id,number,name,type",
            new QFilter[] {filter}, "index asc");
    }

    /**
     * 查询指定类型（基本字段/扩展字段）预测留项
     * 
     * @param type
     * @return
     */
    public static DynamicObject[] queryVarPredictItemByType(String type) {
        DynamicObject[] allVarPredictItem = queryAllVarPredictItem();
        // StringUtils.equals is null-safe, so passing a null type matches records whose type is
        // null.
        return Arrays.stream(allVarPredictItem).filter(object -> StringUtils.equals(object.getString("type"), type))
            .toArray(DynamicObject[]::new);
    }

    /**
     * 根据预测留项id获取预测留项类型
     *
     * @param id
     * @return
     */
    public static VarPredictItemType getVarPredictItemTypeById(Long id) {
        // Entries live in the varPredictItemCacheKey cache, one key per id. MessageFormat formats
        // a number with grouping, so id 1234567 gives the key "varPredictItem_1,234,567".
        ISWCAppCache appCache = SWCAppCache.get("varPredictItemCacheKey");
        String varPredictItemTypeKey = MessageFormat.format("varPredictItem_{0}", id);
        String varPredictItemType = appCache.get(varPredictItemTypeKey, String.class);
        // An empty or missing cached value triggers a lookup. A found type is stored with timeout
        // 30 * 60, i.e. 1800. An id that is not found returns null and caches nothing, so later
        // calls for it look it up again.
        if (SWCStringUtils.isEmpty(varPredictItemType)) {
            DynamicObject item = getVarPredictItemById(id);
            if(item != null) {
                String type = item.getString("type");
                appCache.put(varPredictItemTypeKey, type, 30 * 60);
                return VarPredictItemType.fromCode(type);
            }
        } else {
            return VarPredictItemType.fromCode(varPredictItemType);
        }
        return null;
    }

    /**
     * 根据预测留项id获取预测留项
     *
     * @param id
     * @return
     */
    public static DynamicObject getVarPredictItemById(Long id) {
        // Always asks the extension for SALARYCOUNT in scene 2, whatever table the id belongs to.
        // When several records match, the first one wins.
        DynamicObject[] allVarPredictItem = getVarPredictItemWithExt(SalaryStandardTypeEnum.SALARYCOUNT, 2);
        List<DynamicObject> collect = Arrays.stream(allVarPredictItem)
                .filter(object -> object.getLong("id") == id).collect(Collectors.toList());
        if(CollectionUtils.isNotEmpty(collect)) {
            return collect.get(0);
        }
        return null;
    }

    /**
     * 查询扩展预测留项列表
     * 
     * @param type
     * @param useScene
     * @return
     */
    public static DynamicObject[] getVarPredictItemWithExt(SalaryStandardTypeEnum type, int useScene) {
        // DefaultStdTableExtPlugin is supplied as the default implementation for the
        // onGetVarPredictItemList extension point.
        HRPluginProxy<IStdTableExtPlugin> proxy = HRPlugInProxyFactory.create(new DefaultStdTableExtPlugin(),
            IStdTableExtPlugin.class, "kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin#onGetVarPredictItemList", null);
        // A null table type falls back to SALARYCOUNT before the event is built.
        type = type == null ? SalaryStandardTypeEnum.SALARYCOUNT : type;
        OnGetVarPredictItemEvent evt = new OnGetVarPredictItemEvent(type);
        evt.setType(type);
        evt.setUseScene(useScene);
        // The plugins write into the shared event object. Their return value is unused, hence the
        // null.
        proxy.callAfter(extPlugin -> {
            extPlugin.onGetVarPredictItemList(evt);
            return null;
        });

        // The result is whatever list the event holds after the plugins have run.
        return evt.getVarPredictItemList();
    }

    /**
     * 查询预测留项，场景2时为固定薪酬占比项目名称追加“(%)”
     * 
     * @param type
     * @param useScene
     * @return
     */
    public static DynamicObject[] getDefaultVarPredictItem(SalaryStandardTypeEnum type, int useScene) {
        // Renaming changes only the objects loaded here in memory; nothing is saved.
        DynamicObject[] result = queryAllVarPredictItem();
        if (useScene == 2) {
            for (DynamicObject object : result) {
                // Only the fixed-salary-scale item is renamed; for example, a name "X" becomes
                // "X(%)".
                if ((object.getLong("id") == SalaryStandardConstants.S_ITEM_FIXEDSALARYSCALE)) {
                    object.set("name", new LocaleString(object.getString("name") + "(%)"));
                }
            }
        }
        return result;
    }

}
