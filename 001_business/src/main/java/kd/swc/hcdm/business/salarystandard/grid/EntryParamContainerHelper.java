/*
 * Turns salary-standard data into ordered lists of grid column descriptors (EntryParamContainer),
 * and from those into form layout objects. There are two grid builders, one for the grouped-items
 * layout and one for the tabular layout. Each adds a currency column and a grade column, then
 * walks the items grouped by item type and nests item, rank and salary-band columns under centred
 * group headers through EntryParamContainerBaseHelper.addChild. Private per-cell factories share
 * an EntryFieldConstraintMapping to pick field type, precision and scale, and all of them fill
 * their fields through setDecimalFieldValue. Separate builders turn contrast properties into
 * multi-basedata columns for the contrast and query-panel grids, and createEntryApFor... and
 * createPanelAp convert a finished list into an EntryAp or a FlexPanelAp.
 */
package kd.swc.hcdm.business.salarystandard.grid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import kd.bos.entity.Features;
import kd.bos.entity.Tips;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.DisplayParamNew;
import kd.sdk.swc.hcdm.common.stdtab.IntervalPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdGridDisplayTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.stdtab.ViewControlParam;
import kd.swc.hcdm.business.converter.DecimalConverter;
import kd.swc.hcdm.business.salarystandard.DisplayParamHelper;
import kd.swc.hcdm.business.salarystandard.FieldLockStatusMapping;
import kd.swc.hcdm.business.salarystandard.FieldTipsHelper;
import kd.swc.hcdm.business.salarystandard.GradeRankHelper;
import kd.swc.hcdm.business.salarystandard.IntervalPropOperationFunction;
import kd.swc.hcdm.business.salarystandard.SalaryStandardViewHelper;
import kd.swc.hcdm.business.salarystandard.SalaryStdItemHelper;
import kd.swc.hcdm.business.salarystandard.constraint.EntryFieldConstraintMapping;
import kd.swc.hcdm.business.vo.salarystandard.FieldColumnWidthMapping;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;
import kd.swc.hcdm.common.entity.salarystandard.DynamicCommonFieldIdGenerationParam;
import kd.swc.hcdm.common.entity.salarystandard.DynamicFieldIdGenerationParamForGroup;
import kd.swc.hcdm.common.entity.salarystandard.DynamicFieldIdGenerationParamForTabular;
import kd.swc.hcdm.common.entity.salarystandard.FixedFieldIdGenerationParam;
import kd.swc.hcdm.common.enums.ItemGroupTypeEnum;
import kd.swc.hsbp.common.dynamic.FieldIdGenerationParam;
import kd.swc.hsbp.common.dynamic.grid.AmountFieldParamContainer;
import kd.swc.hsbp.common.dynamic.grid.CurrencyFieldParamContainer;
import kd.swc.hsbp.common.dynamic.grid.DecimalFieldParamContainer;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainer;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainerBaseHelper;
import kd.swc.hsbp.common.dynamic.grid.FieldParamContainer;
import kd.swc.hsbp.common.dynamic.grid.GroupParamContainer;
import kd.swc.hsbp.common.dynamic.grid.IntegerFieldParamContainer;
import kd.swc.hsbp.common.dynamic.grid.MulBasedataFieldParamContainer;
import kd.swc.hsbp.common.dynamic.grid.TextFieldParamContainer;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.CollectionUtils;

/**
 * 动态表格参数的转化
 */
public class EntryParamContainerHelper {

    /**
     * Key given to the FlexPanelAp that createPanelAp builds.
     */
    private static final String KEY_QUERY_PANEL = "query_panel";

    /**
     * 生成数据实体所需的列信息和分组信息，按项目类型分组，并按职级、薪档展开
     *
     * @param entityMetadata 实体元数据
     * @param stdData 工资标准构建所需的信息
     * @return 可用于构建表格参数的信息
     */
    public static List<EntryParamContainer> createEntryBuildParamForGroupItem(EntityMetadata entityMetadata,
        SalaryStandardEntryData stdData) {
        // The currency column goes first and the grade column second. Columns that belong under a
        // group reach the tree through EntryParamContainerBaseHelper.addChild, which is handed
        // both this list and the parent group, so the list order follows the order in which the
        // loops below create them.
        List<EntryParamContainer> allContainer = new ArrayList<>(10);
        // The currency column is built before any cell because every amount field links to it
        // through currencyParam.getOrGenKey(). Its visible string is set empty.
        CurrencyFieldParamContainer currencyParam = new CurrencyFieldParamContainer();
        currencyParam.setKey("currencyfield");
        currencyParam.setVisible("");
        currencyParam.setEntityMetadata(entityMetadata);
        allContainer.add(currencyParam);

        List<SalaryStdItemEntity> itemEntities = stdData.getItemEntities();
        List<SalaryRankEntity> rankEntities = stdData.getRankEntities();
        DisplayParamNew displayParam = stdData.getDisplayParam();
        SalaryStandardBaseEntity stdBaseEntity = stdData.getStdBaseEntity();
        List<IntervalPropEntity> propEntities = stdData.getPropEntities();
        ViewControlParam viewCtrParam = stdData.getViewControlParam();

        // 薪酬项目按项目类型分组
        Map<ItemGroupTypeEnum, List<SalaryStdItemEntity>> itemEntityMap = SalaryStdItemHelper.groupByItemType(itemEntities);
        // 职级根据配置的排序
        rankEntities = GradeRankHelper.sortRankList(rankEntities, displayParam.getDisplaySalaryRankSort());

        // The grade column passes GROUPITEMS as the display type into its fixed id parameter; the
        // tabular builder calls the same helper with TABULAR.
        TextFieldParamContainer gradeContainer = createGradeContainer(entityMetadata, SalaryStdGridDisplayTypeEnum.GROUPITEMS);
        // 等级列
        allContainer.add(gradeContainer);

        // Type headers appear in the iteration order of the map returned by groupByItemType, so
        // that order sets their left-to-right placement in the grid.
        for (Map.Entry<ItemGroupTypeEnum, List<SalaryStdItemEntity>> itemEntityEntry : itemEntityMap.entrySet()) {
            ItemGroupTypeEnum groupType = itemEntityEntry.getKey();
            List<SalaryStdItemEntity> salaryStdItemEntities = itemEntityEntry.getValue();
            // An empty item list for a type is skipped before any header is made, so a type
            // without items never produces an empty header group.
            if (CollectionUtils.isEmpty(itemEntityEntry.getValue())) {
                continue;
            }
            // topContainer stays null for every item type other than FIXED and UNFIXED. Columns of
            // those types are then passed to addChild with no parent group.
            GroupParamContainer topContainer = null;

            // 固定和可调整的项目分别分组
            if (groupType == ItemGroupTypeEnum.FIXED || groupType == ItemGroupTypeEnum.UNFIXED) {
                // The type header key is built from the enum constant name, e.g. FIXED gives
                // "dgdg_FIXED". The title is the localized type name, and the header is visible
                // and centred.
                GroupParamContainer fixContainer = new GroupParamContainer();
                fixContainer.setKey(genGroupParamContainerKey(groupType.name()));
                fixContainer.setName(groupType.getI18nName().loadKDString());
                fixContainer.setHidden(false);
                fixContainer.setEntityMetadata(entityMetadata);
                fixContainer.setTextAlign("center");
                topContainer = fixContainer;
                allContainer.add(fixContainer);
            }

            // A new constraint mapping is created for each item type and shared by every cell
            // factory call for that type, so getConstraintWithCache reuses its results only within
            // one type. The tabular builder instead shares one mapping across all types.
            EntryFieldConstraintMapping constraintMapping = new EntryFieldConstraintMapping();
            for (SalaryStdItemEntity salaryStdItemEntity : salaryStdItemEntities) {
                // The ranks shown for this item come from GradeRankHelper, working on the already
                // sorted rank list. An item with no displayable rank gets no column at all, not
                // even a hidden one.
                List<SalaryRankEntity> rankList =
                    GradeRankHelper.getInstance().getDisplayRankForGroupItemWithExt(stdBaseEntity, salaryStdItemEntity, rankEntities);

                if (CollectionUtils.isEmpty(rankList)) {
                    continue;
                }
                // Tips are computed once per item. They go to single-cell columns and to band
                // columns under a rank group, while band columns placed directly under an item
                // group receive null instead.
                Tips tips = FieldTipsHelper.getInstance().getSalaryStdItemTips(salaryStdItemEntity, stdData.getStdBaseEntity());
                IntervalPropOperationFunction intervalPropOperationFunction = IntervalPropOperationFunction.getInstance();
                // This is the band list for standard ranks, and its length depends on
                // displayParam.getDisplayOnlySalaryCount(). It decides below whether an item or
                // rank is split into band columns.
                List<IntervalPropEntity> propEntityListOfStandard =
                    intervalPropOperationFunction.getIntervalPropWithExtForStdRank(stdBaseEntity, salaryStdItemEntity,
                        displayParam.getDisplayOnlySalaryCount(), propEntities);
                // 配置界面此项目是否显示
                boolean itemIsVisible = DisplayParamHelper.getItemVisibleFlagByDisplayParam(salaryStdItemEntity, displayParam);

                // 只有一个职级，且该职级不是用户设置的
                if (rankList.size() == 1 && rankList.get(0).getRankIsUserSet() == 0) {

                    // 当有多个薪档时候，不能合并
                    if (propEntityListOfStandard.size() == 1) {
                        // One rank that is not user-set, plus one band, collapses the item into a
                        // single field titled with the item name, placed straight under the type
                        // header with the item's own visibility.
                        DecimalFieldParamContainer createParamContainerByRank =
                            createParamContainerByItemForGroupItems(stdBaseEntity, salaryStdItemEntity, rankList.get(0),
                                viewCtrParam, propEntityListOfStandard.get(0), entityMetadata, currencyParam.getOrGenKey(), itemIsVisible, tips,
                                constraintMapping);
                        EntryParamContainerBaseHelper.addChild(allContainer, topContainer, createParamContainerByRank);
                    } else {
                        // One rank but several bands: the item becomes a centred group keyed
                        // "dgdg_" plus the item identity and hidden when the item is hidden. Each
                        // band becomes a column under it, titled with the band display name, and
                        // the rank gets no header level of its own.
                        GroupParamContainer itemAsGroup =
                            EntryParamContainerBaseHelper.createGroupParamContainer(
                                genGroupParamContainerKey(salaryStdItemEntity.getItemIdentity().toString()),
                                salaryStdItemEntity.getItemName(), !itemIsVisible);
                        itemAsGroup.setTextAlign("center");
                        // 薪酬项目作为分组
                        EntryParamContainerBaseHelper.addChild(allContainer, topContainer, itemAsGroup);

                        for (IntervalPropEntity intervalPropEntity : propEntityListOfStandard) {
                            DecimalFieldParamContainer container =
                                createParamContainerByIntervalForGroupItems(stdBaseEntity, salaryStdItemEntity, rankList.get(0),
                                    intervalPropEntity, viewCtrParam, entityMetadata, currencyParam.getOrGenKey(), itemIsVisible, null, constraintMapping);
                            // 薪档列直接作为项目分组的子集添加
                            EntryParamContainerBaseHelper.addChild(allContainer, itemAsGroup, container);
                        }
                    }
                } else {
                    // Several ranks, or a single user-set rank: the item becomes a group, and each
                    // rank becomes either one column or a nested group of band columns. For
                    // example, two ranks with three bands each give one item group, two rank
                    // groups and six band columns.
                    GroupParamContainer itemAsGroup = EntryParamContainerBaseHelper.createGroupParamContainer(
                        genGroupParamContainerKey(salaryStdItemEntity.getItemIdentity().toString()),
                        salaryStdItemEntity.getItemName(), !itemIsVisible);
                    itemAsGroup.setTextAlign("center");
                    // 薪酬项目作为分组，职级作为其子集
                    EntryParamContainerBaseHelper.addChild(allContainer, topContainer, itemAsGroup);

                    for (SalaryRankEntity rankEntity : rankList) {
                        // A rank is visible only when its item is visible and displayParam marks
                        // the rank visible. When the item is hidden, the rank is hidden without
                        // consulting displayParam at all.
                        boolean rankVisible = itemIsVisible ? DisplayParamHelper.getRankVisibleFlagByDisplayParam(rankEntity, displayParam) : itemIsVisible;
                        List<IntervalPropEntity> propList = propEntityListOfStandard;
                        // Ranks labelled SPECIAL swap in a band list built for that rank. A
                        // special rank can therefore have a different number of bands than its
                        // siblings, which is why the one-band check below is made per rank.
                        if (SalaryRankLabelEnum.SPECIAL == rankEntity.getRankLabel()) {
                            propList = intervalPropOperationFunction.getIntervalPropWithExtForSpecialRank(stdBaseEntity, salaryStdItemEntity,
                                rankEntity, displayParam.getDisplayOnlySalaryCount(), propEntities);
                        }

                        if (propList.size() == 1) {
                            // 仅一个薪档时，不分薪档
                            DecimalFieldParamContainer createParamContainerByRank =
                                createParamContainerByRankForGroupItems(stdBaseEntity, salaryStdItemEntity,
                                    rankEntity, viewCtrParam,
                                    propList.get(0), entityMetadata, currencyParam.getOrGenKey(), rankVisible, tips, constraintMapping);
                            // The single column is titled with the rank name and placed directly
                            // under the item group.
                            EntryParamContainerBaseHelper.addChild(allContainer, itemAsGroup, createParamContainerByRank);
                        } else {
                            // 配置界面此项目是否显示
                            boolean displayItemVisible =
                                DisplayParamHelper.getItemVisibleFlagByDisplayParam(salaryStdItemEntity, displayParam);
                            // The rank group key joins item identity and rank identity with an
                            // underscore, e.g. item 12 and rank 3 give "dgdg_12_3", so the same
                            // rank under two items gets two distinct keys. The group is hidden
                            // when rankVisible is false.
                            GroupParamContainer rankAsGroup =
                                EntryParamContainerBaseHelper.createGroupParamContainer(
                                    genGroupParamContainerKey(salaryStdItemEntity.getItemIdentity().toString() + "_" + rankEntity.getRankIdentity()),
                                    rankEntity.getRankName(), !rankVisible);
                            rankAsGroup.setTextAlign("center");
                            EntryParamContainerBaseHelper.addChild(allContainer, itemAsGroup, rankAsGroup);
                            for (IntervalPropEntity intervalPropEntity : propList) {
                                DecimalFieldParamContainer container =
                                    createParamContainerByIntervalForGroupItems(stdBaseEntity, salaryStdItemEntity,
                                        rankEntity, intervalPropEntity, viewCtrParam, entityMetadata, currencyParam.getOrGenKey(), rankVisible, tips, constraintMapping);
                                EntryParamContainerBaseHelper.addChild(allContainer, rankAsGroup, container);
                            }
                        }
                    }
                }
            }
        }
        return allContainer;
    }

    /**
     *  生成【项目】直接绑定字段参数对象
     * @param stdBaseEntity 基本信息
     * @param item 项目
     * @param viewCtrParam 控制单元格锁定高亮的参数
     * @param rank 职级
     * @param intervalPropEntity 薪档
     * @param entityMetadata 实体元数据
     * @param currencyFieldId 币别字段的key
     * @param isVisible true:显示   false:隐藏
     * @see DecimalFieldParamContainer
     * @return 生成 DecimalFieldParamContainer 对象
     */
    private static DecimalFieldParamContainer createParamContainerByItemForGroupItems(SalaryStandardBaseEntity stdBaseEntity,
        SalaryStdItemEntity item, SalaryRankEntity rank, ViewControlParam viewCtrParam, IntervalPropEntity intervalPropEntity,
        EntityMetadata entityMetadata, String currencyFieldId, boolean isVisible, Tips tips, EntryFieldConstraintMapping constraintMapping) {
        // The field type is looked up from the standard type, item, rank and band index. Only
        // "amountfield" and "decimalfield" produce a container; for any other value this method
        // returns null.
        String fieldType = constraintMapping.getFieldTypeHelper().getFieldTypeForGroupItemWithExt(stdBaseEntity.getType(), item, rank,
            intervalPropEntity.getIntervalPropIndex());
        // The id parameter carries the GROUPITEMS display type, the field type, and the item
        // identity, rank identity and band index.
        DynamicFieldIdGenerationParamForGroup idGenParam = new DynamicFieldIdGenerationParamForGroup("dgdf",
            SalaryStdGridDisplayTypeEnum.GROUPITEMS, fieldType, item.getItemIdentity(),
            rank.getRankIdentity(), intervalPropEntity.getIntervalPropIndex());
        // 初始分录单元格锁定状态
        Boolean defaultLockState = FieldLockStatusMapping.getInstance().checkForGroupItem(stdBaseEntity, item, rank,
            intervalPropEntity.getIntervalPropIndex(), stdBaseEntity.getCalcMethod());
        // The lock string is derived from the edit permission, the default lock state and the
        // band's need-lock flag. The highlight below is decided from the same three inputs.
        String lock = SalaryStandardViewHelper.getFieldLockStatus(viewCtrParam.getCanEdit(), defaultLockState, intervalPropEntity.getNeedLock());

        // 初始分录单元格底色
        boolean light = SalaryStandardViewHelper.checkFieldHighLight(viewCtrParam.getCanEdit(), defaultLockState,
            intervalPropEntity.getNeedLock());
        // Highlighted cells get the fixed translucent background colour string; all other cells
        // get an empty colour.
        String bgColor = light ? "rgba(85,130,243,0.1)" : "";

        // 列宽
        String width =
            FieldColumnWidthMapping.getInstance().getFieldColWidthForGroupItemExt(stdBaseEntity.getType(), item, rank,
                intervalPropEntity.getIntervalPropIndex());

        // Features start from createInitFeature(false) and are then widened. The result is that
        // highlighted cells are exportable only, while non-highlighted cells are both exportable
        // and importable.
        Features features = EntryParamContainerBaseHelper.createInitFeature(false);
        // 增加可导出特性
        features.setExportable(true);
        // 如果没有高亮，则增加可导入特性
        if (!light) {
            features.setImportable(true);
        }

        // Precision and scale come from the cached constraint for this item, rank and band. The
        // converter is read in both typed branches below, so a value must be present for any
        // amount or decimal field.
        DecimalConverter converter = constraintMapping.getConstraintWithCache(stdBaseEntity, item, rank, intervalPropEntity.getIntervalPropIndex());

        // 根据不同类型赋值
        switch (fieldType) {
            // Amount fields also link to the currency column by its key. Here the column title is
            // the item name, which is also what getDataScopeByName checks.
            case "amountfield":
                AmountFieldParamContainer amountContainer = new AmountFieldParamContainer();
                setDecimalFieldValue(amountContainer, idGenParam, item.getItemName(), lock, bgColor, width, !isVisible, "",
                    entityMetadata, tips, features);
                amountContainer.setCurrencyFieldId(currencyFieldId);
                amountContainer.setPrecision(converter.getPrecision());
                amountContainer.setScale(converter.getScale());
                return amountContainer;
            case "decimalfield":
                DecimalFieldParamContainer decimalContainer = new DecimalFieldParamContainer();
                setDecimalFieldValue(decimalContainer, idGenParam, item.getItemName(), lock, bgColor, width, !isVisible, "",
                    entityMetadata, tips, features);
                decimalContainer.setPrecision(converter.getPrecision());
                decimalContainer.setScale(converter.getScale());
                return decimalContainer;
            default:
                return null;
        }
    }

    /**
     * 生成【职级】参数对象
     * @param stdBaseEntity 基本信息
     * @param item 项目
     * @param viewCtrParam 控制单元格锁定高亮的参数
     * @param rank 职级
     * @param intervalPropEntity 薪档
     * @param entityMetadata 实体元数据
     * @param currencyFieldId 币别字段的key
     * @param isVisible true:显示   false:隐藏
     * @see DecimalFieldParamContainer
     * @return 生成 DecimalFieldParamContainer 对象
     */
    private static DecimalFieldParamContainer createParamContainerByRankForGroupItems(SalaryStandardBaseEntity stdBaseEntity,
        SalaryStdItemEntity item, SalaryRankEntity rank, ViewControlParam viewCtrParam, IntervalPropEntity intervalPropEntity,
        EntityMetadata entityMetadata, String currencyFieldId, boolean isVisible, Tips tips, EntryFieldConstraintMapping constraintMapping) {
        // Same steps as createParamContainerByItemForGroupItems. The only difference is that the
        // column title, and so the data-scope check, uses the rank name instead of the item name.
        String fieldType = constraintMapping.getFieldTypeHelper().getFieldTypeForGroupItemWithExt(stdBaseEntity.getType(), item, rank,
            intervalPropEntity.getIntervalPropIndex());
        DynamicFieldIdGenerationParamForGroup idGenParam = new DynamicFieldIdGenerationParamForGroup("dgdf",
            SalaryStdGridDisplayTypeEnum.GROUPITEMS, fieldType, item.getItemIdentity(),
            rank.getRankIdentity(), intervalPropEntity.getIntervalPropIndex());
        // 初始分录单元格锁定状态
        Boolean defaultLockState = FieldLockStatusMapping.getInstance().checkForGroupItem(stdBaseEntity, item, rank,
            intervalPropEntity.getIntervalPropIndex(), stdBaseEntity.getCalcMethod());
        String lock = SalaryStandardViewHelper.getFieldLockStatus(viewCtrParam.getCanEdit(), defaultLockState, intervalPropEntity.getNeedLock());

        // 初始分录单元格底色
        boolean light = SalaryStandardViewHelper.checkFieldHighLight(viewCtrParam.getCanEdit(), defaultLockState,
            intervalPropEntity.getNeedLock());
        String bgColor = light ? "rgba(85,130,243,0.1)" : "";

        // 列宽
        String width =
            FieldColumnWidthMapping.getInstance().getFieldColWidthForGroupItemExt(stdBaseEntity.getType(), item, rank,
                intervalPropEntity.getIntervalPropIndex());

        Features features = EntryParamContainerBaseHelper.createInitFeature(false);
        // 增加可导出特性
        features.setExportable(true);
        // 如果没有高亮，则增加可导入特性
        if (!light) {
            features.setImportable(true);
        }

        DecimalConverter converter = constraintMapping.getConstraintWithCache(stdBaseEntity, item, rank, intervalPropEntity.getIntervalPropIndex());

        // 根据不同类型赋值
        switch (fieldType) {
            case "amountfield":
                AmountFieldParamContainer amountContainer = new AmountFieldParamContainer();
                setDecimalFieldValue(amountContainer, idGenParam, rank.getRankName(), lock, bgColor, width,
                    !isVisible, "", entityMetadata, tips, features);
                amountContainer.setCurrencyFieldId(currencyFieldId);
                amountContainer.setPrecision(converter.getPrecision());
                amountContainer.setScale(converter.getScale());
                return amountContainer;
            case "decimalfield":
                DecimalFieldParamContainer decimalContainer = new DecimalFieldParamContainer();
                setDecimalFieldValue(decimalContainer, idGenParam, rank.getRankName(), lock, bgColor, width,
                    !isVisible, "", entityMetadata, tips, features);
                decimalContainer.setPrecision(converter.getPrecision());
                decimalContainer.setScale(converter.getScale());
                return decimalContainer;
            default:
                return null;
        }
    }

    /**
     * 生成【薪档】参数
     * @param stdBaseEntity 基本信息
     * @param item 项目
     * @param viewCtrParam 控制单元格锁定高亮的参数
     * @param intervalPropEntity 薪档
     * @param entityMetadata 实体元数据
     * @param currencyFieldId 币别字段的key
     * @param isVisible true:显示   false:隐藏
     * @param tips 超出范围的提示
     * @see DecimalFieldParamContainer
     * @return 生成 DecimalFieldParamContainer 对象
     */
    private static DecimalFieldParamContainer createParamContainerByIntervalForGroupItems(SalaryStandardBaseEntity stdBaseEntity,
        SalaryStdItemEntity item, SalaryRankEntity rank, IntervalPropEntity intervalPropEntity, ViewControlParam viewCtrParam,
        EntityMetadata entityMetadata, String currencyFieldId, boolean isVisible, Tips tips, EntryFieldConstraintMapping constraintMapping) {
        // Same steps as the other group-item factories, but the title is the band display name.
        // Callers pass null tips when the band sits directly under an item group.
        String fieldType = constraintMapping.getFieldTypeHelper().getFieldTypeForGroupItemWithExt(stdBaseEntity.getType(), item, rank,
            intervalPropEntity.getIntervalPropIndex());
        DynamicFieldIdGenerationParamForGroup idGenParam = new DynamicFieldIdGenerationParamForGroup("dgdf",
            SalaryStdGridDisplayTypeEnum.GROUPITEMS, fieldType, item.getItemIdentity(),
            rank.getRankIdentity(), intervalPropEntity.getIntervalPropIndex());
        // 初始分录单元格锁定状态
        Boolean defaultLockState = FieldLockStatusMapping.getInstance().checkForGroupItem(stdBaseEntity, item, rank,
            intervalPropEntity.getIntervalPropIndex(), stdBaseEntity.getCalcMethod());
        String lock = SalaryStandardViewHelper.getFieldLockStatus(viewCtrParam.getCanEdit(), defaultLockState, intervalPropEntity.getNeedLock());

        // 初始分录单元格底色
        boolean light = SalaryStandardViewHelper.checkFieldHighLight(viewCtrParam.getCanEdit(), defaultLockState,
            intervalPropEntity.getNeedLock());
        String bgColor = light ? "rgba(85,130,243,0.1)" : "";

        // 列宽
        String width =
            FieldColumnWidthMapping.getInstance().getFieldColWidthForGroupItemExt(stdBaseEntity.getType(), item, rank,
                intervalPropEntity.getIntervalPropIndex());

        Features features = EntryParamContainerBaseHelper.createInitFeature(false);
        // 增加可导出特性
        features.setExportable(true);
        // 如果没有高亮，则增加可导入特性
        if (!light) {
            features.setImportable(true);
        }

        DecimalConverter converter = constraintMapping.getConstraintWithCache(stdBaseEntity, item, rank, intervalPropEntity.getIntervalPropIndex());

        // 根据不同类型赋值
        switch (fieldType) {
            case "amountfield":
                AmountFieldParamContainer amountContainer = new AmountFieldParamContainer();
                setDecimalFieldValue(amountContainer, idGenParam, intervalPropEntity.getIntervalPropDisplayName(), lock, bgColor, width,
                    !isVisible, "", entityMetadata, tips, features);
                amountContainer.setCurrencyFieldId(currencyFieldId);
                amountContainer.setPrecision(converter.getPrecision());
                amountContainer.setScale(converter.getScale());
                return amountContainer;
            case "decimalfield":
                DecimalFieldParamContainer decimalContainer = new DecimalFieldParamContainer();
                setDecimalFieldValue(decimalContainer, idGenParam, intervalPropEntity.getIntervalPropDisplayName(), lock, bgColor, width,
                    !isVisible, "", entityMetadata, tips, features);
                decimalContainer.setPrecision(converter.getPrecision());
                decimalContainer.setScale(converter.getScale());
                return decimalContainer;
            default:
                return null;
        }
    }

    /**
     * 生成【项目】参数
     * @param displayName 薪档名称
     * @param stdBaseEntity 基本信息
     * @param item 项目
     * @param viewCtrParam 控制单元格锁定高亮的参数
     * @param intervalPropEntity 薪档
     * @param entityMetadata 实体元数据
     * @param currencyFieldId 币别字段的key
     * @param isVisible true:显示   false:隐藏
     * @param tips 超出范围的提示
     * @see DecimalFieldParamContainer
     * @return 生成 DecimalFieldParamContainer 对象
     */
    private static DecimalFieldParamContainer createParamContainerByIntervalPropForTabular(String displayName,
        SalaryStandardBaseEntity stdBaseEntity, SalaryStdItemEntity item, ViewControlParam viewCtrParam,
        IntervalPropEntity intervalPropEntity, EntityMetadata entityMetadata, String currencyFieldId, boolean isVisible, Tips tips,
        EntryFieldConstraintMapping constraintMapping) {
        // Tabular cells have no rank level: field type, id and default lock state depend only on
        // item and band index, and getConverterWithExt below receives null for the rank.
        String fieldType = constraintMapping.getFieldTypeHelper().getFieldTypeForTabularWithExt(stdBaseEntity.getType(), item,
            intervalPropEntity.getIntervalPropIndex());
        // The id parameter uses the TABULAR display type with the item identity and band index,
        // and has no rank identity.
        DynamicFieldIdGenerationParamForTabular idGenParam = new DynamicFieldIdGenerationParamForTabular("dgdf",
            SalaryStdGridDisplayTypeEnum.TABULAR, fieldType, item.getItemIdentity(),
            intervalPropEntity.getIntervalPropIndex());

        // 初始分录单元格锁定状态
        Boolean defaultLockState = FieldLockStatusMapping.getInstance().checkForTabular(stdBaseEntity, item,
            intervalPropEntity.getIntervalPropIndex(), stdBaseEntity.getCalcMethod());
        // 结合编辑权限和薪档的锁定要求得出锁定状态
        String lock = SalaryStandardViewHelper.getFieldLockStatus(viewCtrParam.getCanEdit(), defaultLockState, intervalPropEntity.getNeedLock());
        // Unlike the group-item factories, this uses a bare Features object and passes an empty
        // width and background, so no highlight is computed for tabular cells.
        Features features = new Features();
        // The returned converter is cast to DecimalConverter. Any other converter type would make
        // this cast throw ClassCastException before the switch runs.
        DecimalConverter converter = (DecimalConverter)constraintMapping.getConverterWithExt(stdBaseEntity, item, null,
            intervalPropEntity.getIntervalPropIndex());
        // 根据字段类型完成赋值
        switch (fieldType) {
            case "amountfield":
                AmountFieldParamContainer amountContainer = new AmountFieldParamContainer();
                // The caller chooses the title: the item name when the item has one band, or the
                // band display name when bands sit under an item group.
                setDecimalFieldValue(amountContainer, idGenParam, displayName, lock, "", "", !isVisible,
                    "", entityMetadata, tips, features);
                amountContainer.setCurrencyFieldId(currencyFieldId);
                amountContainer.setPrecision(converter.getPrecision());
                amountContainer.setScale(converter.getScale());
                return amountContainer;
            case "decimalfield":
                DecimalFieldParamContainer decimalContainer = new DecimalFieldParamContainer();
                setDecimalFieldValue(decimalContainer, idGenParam, displayName, lock, "", "", !isVisible,
                    "", entityMetadata, tips, features);
                decimalContainer.setPrecision(converter.getPrecision());
                decimalContainer.setScale(converter.getScale());
                return decimalContainer;
            default:
                return null;
        }
    }

    /**
     * 生成数据实体所需的列信息，按项目类型分组，并按薪档展开
     *
     * @param entityMetadata 实体元数据
     * @param stdData 工资标准构建所需的信息
     * @return 可用于构建表格参数的信息
     */
    public static List<EntryParamContainer> createEntryBuildParamForTabular(EntityMetadata entityMetadata,
        SalaryStandardEntryData stdData) {
        // The tabular list starts with the currency, grade and rank columns in that order,
        // followed by item columns grouped by item type.
        List<EntryParamContainer> allContainer = new ArrayList<>(10);

        CurrencyFieldParamContainer currencyParam = new CurrencyFieldParamContainer();
        currencyParam.setKey("currencyfield");
        currencyParam.setVisible("");
        currencyParam.setEntityMetadata(entityMetadata);
        allContainer.add(currencyParam);

        List<SalaryStdItemEntity> itemEntities = stdData.getItemEntities();
        DisplayParamNew displayParam = stdData.getDisplayParam();
        SalaryStandardBaseEntity stdBaseEntity = stdData.getStdBaseEntity();
        List<IntervalPropEntity> propEntities = stdData.getPropEntities();
        ViewControlParam viewCtrParam = stdData.getViewControlParam();

        // 薪酬项目按项目类型分组
        Map<ItemGroupTypeEnum, List<SalaryStdItemEntity>> itemEntityMap = SalaryStdItemHelper.groupByItemType(itemEntities);

        TextFieldParamContainer gradeContainer = createGradeContainer(entityMetadata, SalaryStdGridDisplayTypeEnum.TABULAR);
        // 等级列
        allContainer.add(gradeContainer);

        // The rank column is always added, but it is hidden when the standard does not use salary
        // ranks, so the column positions stay the same either way.
        TextFieldParamContainer rankContainer = createRankContainer(entityMetadata);
        rankContainer.setHidden(!stdData.getStdBaseEntity().isUseSalaryRank());
        // 职级列
        allContainer.add(rankContainer);

        // In this builder one constraint mapping serves every item type.
        EntryFieldConstraintMapping constraintMapping = new EntryFieldConstraintMapping();
        for (Map.Entry<ItemGroupTypeEnum, List<SalaryStdItemEntity>> itemEntityEntry : itemEntityMap.entrySet()) {
            ItemGroupTypeEnum groupType = itemEntityEntry.getKey();
            List<SalaryStdItemEntity> salaryStdItemEntities = itemEntityEntry.getValue();
            if (CollectionUtils.isEmpty(salaryStdItemEntities)) {
                continue;
            }
            GroupParamContainer topContainer = null;

            // 固定和可调整的项目分别分组
            if (groupType == ItemGroupTypeEnum.FIXED || groupType == ItemGroupTypeEnum.UNFIXED) {
                // The type header key is "dgdg_" plus the enum name, e.g. "dgdg_UNFIXED", and the
                // header is visible and centred.
                GroupParamContainer fixContainer = new GroupParamContainer();
                fixContainer.setKey(genGroupParamContainerKey(groupType.name()));
                fixContainer.setName(groupType.getI18nName().loadKDString());
                fixContainer.setHidden(false);
                fixContainer.setTextAlign("center");
                topContainer = fixContainer;
                allContainer.add(fixContainer);
            }

            for (SalaryStdItemEntity itemEntity : salaryStdItemEntities) {
                IntervalPropOperationFunction propOperationFunction = IntervalPropOperationFunction.getInstance();
                List<IntervalPropEntity> propEntityList = propOperationFunction.getIntervalPropWithExtForStdRank(stdBaseEntity, itemEntity,
                    displayParam.getDisplayOnlySalaryCount(), propEntities);

                // 配置界面此项目是否显示
                boolean isVisible = DisplayParamHelper.getItemVisibleFlagByDisplayParam(itemEntity, displayParam);
                // Hidden items are dropped entirely here, while the grouped-items layout keeps
                // them as hidden columns. As a result isVisible is true in every factory call
                // below, and item groups are never hidden.
                if (!isVisible) {
                    continue;
                }
                Tips showTips = FieldTipsHelper.getInstance().getSalaryStdItemTips(itemEntity, stdBaseEntity);

                // One band gives a single column titled with the item name under the type header.
                // Several bands give an item group with one column per band, and those band
                // columns get null tips.
                if (propEntityList.size() == 1) {
                    DecimalFieldParamContainer paramContainer = createParamContainerByIntervalPropForTabular(itemEntity.getItemName(),
                        stdBaseEntity, itemEntity, viewCtrParam, propEntityList.get(0), entityMetadata, currencyParam.getOrGenKey(), isVisible, showTips, constraintMapping);
                    EntryParamContainerBaseHelper.addChild(allContainer, topContainer, paramContainer);
                } else {
                    GroupParamContainer itemAsGroup = EntryParamContainerBaseHelper.createGroupParamContainer(
                        genGroupParamContainerKey(itemEntity.getItemIdentity().toString()),
                        itemEntity.getItemName(), !isVisible);
                    itemAsGroup.setTextAlign("center");
                    EntryParamContainerBaseHelper.addChild(allContainer, topContainer, itemAsGroup);
                    for (IntervalPropEntity propEntity : propEntityList) {
                        DecimalFieldParamContainer paramContainer = createParamContainerByIntervalPropForTabular(
                            propEntity.getIntervalPropDisplayName(), stdBaseEntity, itemEntity, viewCtrParam,
                            propEntity, entityMetadata, currencyParam.getOrGenKey(), isVisible, null, constraintMapping);
                        EntryParamContainerBaseHelper.addChild(allContainer, itemAsGroup, paramContainer);
                    }
                }
            }
        }
        return allContainer;
    }

    /**
     * 生成设置表格数据
     * @see MulBasedataFieldParamContainer
     * @param entityMetadata 实体元数据
     * @param contrastPropEntities 对照属性集合
     * @return 生成 MulBasedataFieldParamContainer 对象
     */
    public static List<EntryParamContainer> createMulBaseParamForContrast(EntityMetadata entityMetadata,
        List<ContrastPropEntity> contrastPropEntities) {
        // Sorting a copy leaves the caller's list in its original order. The columns follow
        // ascending propIndex, and equal indexes keep their input order because the sort is
        // stable.
        List<ContrastPropEntity> contrastPropEntitiesTemp = new ArrayList<>(contrastPropEntities);
        Collections.sort(contrastPropEntitiesTemp, Comparator.comparingInt(ContrastPropEntity::getPropIndex));

        List<EntryParamContainer> mulBaseParamForContrast = new ArrayList<>(contrastPropEntitiesTemp.size());
        for (ContrastPropEntity contrastPropEntity : contrastPropEntitiesTemp) {
            // Each contrast property becomes a multi-basedata column locked in every listed state.
            // Its base entity is the property config's object type, and values are shown through
            // their "name" property.
            MulBasedataFieldParamContainer container = new MulBasedataFieldParamContainer();
            // The id parameter uses the property config id in the place where other TABULAR ids
            // carry an item identity.
            DynamicFieldIdGenerationParamForTabular idGenParam = new DynamicFieldIdGenerationParamForTabular(
                "dgdf", SalaryStdGridDisplayTypeEnum.TABULAR,
                "mulbasedatafield", contrastPropEntity.getPropConfigId());
            container.setFieldIdGenerationParam(idGenParam);
            container.setName(contrastPropEntity.getPropConfigEntity().getName());
            container.setLock("new,edit,view,submit,audit");
            container.setEntityMetadata(entityMetadata);
            // 设置数据源
            container.setBaseEntityId(contrastPropEntity.getPropConfigEntity().getObjectTypeIId());
            container.setFeatures(new Features());
            container.setDisplayProp("name");

            mulBaseParamForContrast.add(container);
        }
        return mulBaseParamForContrast;
    }

    /**
     * 根据 createEntryBuildParamForTabular 方法的结果，转化界面AP对象
     * @see #createEntryBuildParamForTabular(EntityMetadata, SalaryStandardEntryData)
     * @param entityMetadata 实体元数据
     * @param stdData 工资标准构建所需的信息
     * @return 界面元数据表格 AP 对象
     */
    public static EntryAp createEntryApForTabular(EntityMetadata entityMetadata, SalaryStandardEntryData stdData) {
        // The column list is rebuilt on every call and handed straight to createControlAp.
        List<EntryParamContainer> containers = createEntryBuildParamForTabular(entityMetadata, stdData);
        return EntryParamContainerBaseHelper.createControlAp(containers);
    }

    /**
     * 根据 createEntryBuildParamForGroupItem 方法的结果，转化界面AP对象
     * @see #createEntryBuildParamForGroupItem(EntityMetadata, SalaryStandardEntryData)
     * @param entityMetadata 实体元数据
     * @param stdData 工资标准构建所需的信息
     * @return 界面元数据表格 AP 对象
     */
    public static EntryAp createEntryApForGroupItem(EntityMetadata entityMetadata,
        SalaryStandardEntryData stdData) {
        // The grouped-items counterpart of createEntryApForTabular, again rebuilding the columns
        // on each call.
        List<EntryParamContainer> containers = createEntryBuildParamForGroupItem(entityMetadata, stdData);
        return EntryParamContainerBaseHelper.createControlAp(containers);
    }

    /**
     * 生成薪酬结果表格参数
     * @param entityMetadata 实体元数据
     * @param stdBaseEntity 工资标准构建所需的信息
     * @param contrastPropEntities 对照属性集合，会按序号原地排序
     * @return 界面元数据表格 List<EntryParamContainer> 对象
     */
    public static List<EntryParamContainer> createEntryBuildParamForContrast(EntityMetadata entityMetadata,
        SalaryStandardBaseEntity stdBaseEntity, List<ContrastPropEntity> contrastPropEntities) {
        // The capacity covers the contrast columns plus the row index, grade-rank and operation
        // columns added around them.
        List<EntryParamContainer> allContainer = new ArrayList<>(contrastPropEntities.size() + 3);

        // The caller's list must be mutable; sorting an unmodifiable list throws
        // UnsupportedOperationException.
        Collections.sort(contrastPropEntities, Comparator.comparingInt(ContrastPropEntity::getPropIndex));

        // Column order is the row index first, then the sorted contrast columns, then the
        // grade-rank link column, then the operation column.
        IntegerFieldParamContainer rowIndexFieldParam = createRowIndexFieldParam();
        allContainer.add(rowIndexFieldParam);
        for (ContrastPropEntity contrastPropEntity : contrastPropEntities) {
            MulBasedataFieldParamContainer container = new MulBasedataFieldParamContainer();
            container.setWidth(contrastPropEntity.getPropConfigEntity().getWidth());
            DynamicFieldIdGenerationParamForTabular idGenParam = new DynamicFieldIdGenerationParamForTabular(
                "dgdf", SalaryStdGridDisplayTypeEnum.TABULAR,
                "mulbasedatafield", contrastPropEntity.getPropConfigId());
            container.setFieldIdGenerationParam(idGenParam);
            container.setName(contrastPropEntity.getPropConfigEntity().getName());
            container.setEntityMetadata(entityMetadata);
            // Contrast columns here are locked only in the view state, take their width from the
            // property config, and have fuzzy query turned off.
            container.setLock("view");
            container.setBaseEntityId(contrastPropEntity.getPropConfigEntity().getObjectTypeIId());
            container.setFeatures(new Features());
            container.setOpenFuzzyQuery(false);
            allContainer.add(container);
        }

        // 添加职级岗位
        TextFieldParamContainer gradeRankContainer = new TextFieldParamContainer();
        // The grade-rank column is a left-aligned hyperlink text field, 100 wide and locked in
        // every listed state. Its common id parameter uses "grade_rank" instead of a per-property
        // id.
        gradeRankContainer.setHyperlink(true);
        gradeRankContainer.setLock("new,edit,view,submit,audit");
        gradeRankContainer.setWidth("100");
        gradeRankContainer.setTextAlign("left");
        gradeRankContainer.setFieldIdGenerationParam(
            new DynamicCommonFieldIdGenerationParam("dgff", "grade_rank"));
        gradeRankContainer.setName(SalaryStandardConstants.FORM_STATIC_GRADE_RANK_FIELD_NAME.loadKDString());
        gradeRankContainer.setFeatures(new Features());
        gradeRankContainer.setEntityMetadata(entityMetadata);
        allContainer.add(gradeRankContainer);

        TextFieldParamContainer opContainer = new TextFieldParamContainer();
        // The operation column is a centred hyperlink, 70 wide, using the common id "lookup".
        opContainer.setHyperlink(true);
        opContainer.setLock("new,edit,view,submit,audit");
        opContainer.setWidth("70");
        opContainer.setTextAlign("center");
        opContainer.setFieldIdGenerationParam(
            new DynamicCommonFieldIdGenerationParam("dgff", "lookup"));
        opContainer.setName(SalaryStandardConstants.FORM_STATIC_OPERATE_FIELD_NAME.loadKDString());

        // This is the only column in this grid whose features are explicitly set to neither
        // exportable nor importable.
        Features features = new Features();
        features.setExportable(false);
        features.setImportable(false);
        opContainer.setFeatures(features);
        opContainer.setEntityMetadata(entityMetadata);
        allContainer.add(opContainer);

        return allContainer;
    }

    public static IntegerFieldParamContainer createRowIndexFieldParam() {
        // A hidden integer column whose name and control property name are both "rowindex".
        // createEntryBuildParamForContrast puts it first in its grid.
        IntegerFieldParamContainer rowIndexFieldParam = new IntegerFieldParamContainer();
        rowIndexFieldParam.setFieldIdGenerationParam(
            new DynamicCommonFieldIdGenerationParam("dgff", "rowindex"));
        rowIndexFieldParam.setName("rowindex");
        rowIndexFieldParam.setControlPropName("rowindex");
        rowIndexFieldParam.setHidden(true);
        return rowIndexFieldParam;
    }

    /**
     * 借助 EntryAp 帮助构建 薪酬结果关联设置的表单
     * @param key key
     * @return EntryAp
     */
    public static EntryAp createEntryApForContrastRelationSettingGrid(String key) {
        // Only the key, selection checkboxes and sequence column are set on this EntryAp; no
        // columns are added here.
        EntryAp entryAp = new EntryAp();
        entryAp.setKey(key);
        entryAp.setShowSelChexkbox(true);
        entryAp.setShowSeq(true);
        return entryAp;
    }

    /**
     * 为查询面板生成字段参数对象
     * @param entityMetadata 实体元数据
     * @param contrastPropEntities 查询字段集合
     * @see MulBasedataFieldParamContainer
     * @return 生成 MulBasedataFieldParamContainer 对象
     */
    public static List<EntryParamContainer> createMulBaseParamForQueryPanel(EntityMetadata entityMetadata,
        List<ContrastPropEntity> contrastPropEntities) {
        // Query panel fields use the "dqpdf" prefix with the property config id as text, and they
        // keep the caller's order without sorting. No lock, metadata or features are set on them
        // here.
        List<EntryParamContainer> allParams = new ArrayList<>(contrastPropEntities.size());

        for (ContrastPropEntity contrastPropEntity : contrastPropEntities) {
            MulBasedataFieldParamContainer param = new MulBasedataFieldParamContainer();
            param.setName(contrastPropEntity.getPropConfigEntity().getName());
            param.setFieldIdGenerationParam(new DynamicCommonFieldIdGenerationParam(
                "dqpdf", contrastPropEntity.getPropConfigId().toString()));
            param.setBaseEntityId(contrastPropEntity.getPropConfigEntity().getObjectTypeIId());
            allParams.add(param);
        }
        return allParams;
    }

    /**
     * 查询面板生成
     * @param containers 面板字段集合
     * @return FlexPanelAp
     */
    public static FlexPanelAp createPanelAp(List<EntryParamContainer> containers) {
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey(KEY_QUERY_PANEL);
        // Only FieldParamContainer entries become panel items, in list order. Group containers or
        // any other kinds in the list are skipped without notice.
        for (EntryParamContainer entryParamContainer : containers) {
            if (entryParamContainer instanceof FieldParamContainer) {
                FieldParamContainer fieldParamContainer = (FieldParamContainer)entryParamContainer;
                EntryFieldAp createFieldAp = fieldParamContainer.createEntryFieldAp();

                // 设置控件的margin右边距
                setMarginRight(createFieldAp);

                flexPanelAp.getItems().add(createFieldAp);
            }
        }
        return flexPanelAp;
    }

    /**
     * A fresh Style holding only the 70px right margin is set on the field AP.
     */
    private static void setMarginRight(EntryFieldAp mulBaseDataFieldAp) {
        Margin margin = new Margin();
        Style style = new Style();
        margin.setRight("70px");
        style.setMargin(margin);
        mulBaseDataFieldAp.setStyle(style);
    }

    /**
     * 生成数值字段的基础内容
     *
     * @param decimalContainer 待填充的数值型字段
     * @param idGenParam ID生成规则
     * @param name 列名
     * @param lock 锁定状态
     * @param backColor 单元格背景色
     * @param width 分录列宽
     * @param hidden 隐藏状态
     * @param textAlign 分录列的字段文本的对齐方式，随后会被覆盖为右对齐 "right"
     * @param entityMetadata 数据模型
     * @param tips tips 文本
     * @param features 字段特性
     */
    public static void setDecimalFieldValue(DecimalFieldParamContainer decimalContainer, FieldIdGenerationParam idGenParam, String name,
        String lock, String backColor, String width, boolean hidden, String textAlign,
        EntityMetadata entityMetadata, Tips tips, Features features) {
        // The base properties are set first so that the three settings after them take precedence.
        // Whatever textAlign the caller passes, numeric columns end up right-aligned and accept
        // empty values.
        EntryParamContainerBaseHelper.setBaseFieldValue(decimalContainer, idGenParam, name, lock, backColor, width, hidden,
            textAlign, entityMetadata, tips, features);
        decimalContainer.setTextAlign("right");
        // The data scope is chosen from the column title, which may be an item, rank or band name
        // depending on the caller.
        decimalContainer.setDataScope(getDataScopeByName(name));
        decimalContainer.setEnableNull(true);
    }

    private static String getDataScopeByName(String name) {
        // A title equal to the localized FIXEDSALARYSCALE label, ignoring case, gets the range
        // [0,100]. Every other numeric column gets "[0,]", with a lower bound of 0 and no upper
        // bound written.
        if (SWCStringUtils.equalsIgnoreCase(name, SalaryItemLabelEnum.FIXEDSALARYSCALE.getI18nName().loadKDString())) {
            return "[0,100]";
        }
        return "[0,]";
    }

    /**
     * 生成表格等级列
     */
    public static TextFieldParamContainer createGradeContainer(EntityMetadata entityMetadata,
        SalaryStdGridDisplayTypeEnum type) {
        // The grade column uses a fixed id built from "textfield" and "grade" plus the given
        // display type, so both grid layouts can reuse it. It is 60 wide, centred, and locked in
        // all listed states.
        TextFieldParamContainer gradeContainer = new TextFieldParamContainer();
        gradeContainer.setFieldIdGenerationParam(
            new FixedFieldIdGenerationParam("dgff", type, "textfield", "grade"));
        gradeContainer.setName(SalaryStandardConstants.FORM_STATIC_GRADE_FIELD_NAME.loadKDString());
        gradeContainer.setHyperlink(false);
        gradeContainer.setBackColor("");
        gradeContainer.setLock("new,edit,view,submit,audit");
        gradeContainer.setEntityMetadata(entityMetadata);
        gradeContainer.setWidth("60");
        gradeContainer.setFeatures(new Features());
        gradeContainer.setTextAlign("center");

        return gradeContainer;
    }

    public static TextFieldParamContainer createRankContainer(EntityMetadata entityMetadata) {
        // The rank column is always built with the TABULAR type and, unlike the grade column, gets
        // no width set.
        TextFieldParamContainer rankContainer = new TextFieldParamContainer();
        rankContainer.setFieldIdGenerationParam(
            new FixedFieldIdGenerationParam("dgff", SalaryStdGridDisplayTypeEnum.TABULAR, "textfield", "rank"));
        rankContainer.setName(SalaryStandardConstants.FORM_STATIC_RANK_FIELD_NAME.loadKDString());
        rankContainer.setHyperlink(false);
        rankContainer.setBackColor("");
        rankContainer.setLock("new,edit,view,submit,audit");
        rankContainer.setFeatures(new Features());
        rankContainer.setEntityMetadata(entityMetadata);

        rankContainer.setTextAlign("center");
        return rankContainer;
    }

    private static String genGroupParamContainerKey(String groupKey) {
        // Every group header key in this class is built here, so type, item and rank group keys
        // all share the "dgdg_" prefix, e.g. "UNFIXED" gives "dgdg_UNFIXED".
        return String.format("%s_%s", "dgdg", groupKey);
    }

}
