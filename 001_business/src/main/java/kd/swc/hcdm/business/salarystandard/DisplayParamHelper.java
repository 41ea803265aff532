/*
 * Builds default display settings for salary standard tables and reads back the integer codes
 * stored in them. Defaults come from two routes. getDefaultParamForStandardWithExt lets extension
 * plugins fill an event. The salary-count and broadband builders set sort and grid style directly,
 * and mark each rank or item checkbox 1 when its id is in a preset set and 2 otherwise. The
 * remaining helpers interpret the same codes: 1 means shown or ascending, 2 means hidden or
 * descending, and -1 means not shown or unsorted.
 */
package kd.swc.hcdm.business.salarystandard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetDefaultDisplayParamEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetOnlySalaryCountEvent;
import kd.sdk.swc.hcdm.common.stdtab.CalculationMethodEnum;
import kd.sdk.swc.hcdm.common.stdtab.DisplayModeCheckBoxEntity;
import kd.sdk.swc.hcdm.common.stdtab.DisplayModeDefaultParam;
import kd.sdk.swc.hcdm.common.stdtab.DisplayParamNew;
import kd.sdk.swc.hcdm.common.stdtab.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdGridDisplayTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.swc.hcdm.business.calculate.DefaultStdTableExtPlugin;

/**
 * 显示设置默认值
 */
public class DisplayParamHelper {

    /**
     * Rank ids whose checkbox defaults to 1 in both default builders; they are held as strings so
     * they can be compared directly with DisplayModeCheckBoxEntity.getId.
     */
    public static final Set<String> sysPresetGradeRankIds = new HashSet<>(16);
    /**
     * Item ids that default to 1 for salary-count standards; this set is public, while the
     * broadband set below is read only inside this class.
     */
    public static final Set<String> sysPresetStdItemIdsForSalaryCount = new HashSet<>(16);
    private static final Set<String> sysPresetStdItemIdsForBroadBand = new HashSet<>(16);

    static {
        sysPresetGradeRankIds.add("1000000000003");
        sysPresetGradeRankIds.add("1000000000004");

        sysPresetStdItemIdsForSalaryCount.add("1000000000001");
        sysPresetStdItemIdsForSalaryCount.add("1000000000002");
        sysPresetStdItemIdsForSalaryCount.add("1000000000003");

        sysPresetStdItemIdsForBroadBand.add("1000000000001");
        sysPresetStdItemIdsForBroadBand.add("1000000000002");
        sysPresetStdItemIdsForBroadBand.add("1000000000003");
    }

    /**
     * Returns whatever display parameter the plugin chain leaves on the event.
     * DefaultStdTableExtPlugin is handed to the factory as the default implementation, and the
     * extension point is named by the interface#method string. The standard entity is passed to
     * the event constructor and also set again before the call.
     */
    public static DisplayParamNew getDefaultParamForStandardWithExt(SalaryStandardBaseEntity standardBaseEntity) {
        OnGetDefaultDisplayParamEvent evt = new OnGetDefaultDisplayParamEvent(standardBaseEntity);
        evt.setStandardBaseEntity(standardBaseEntity);
        HRPluginProxy<IStdTableExtPlugin> proxy = HRPlugInProxyFactory.create(new DefaultStdTableExtPlugin(),
                IStdTableExtPlugin.class, "kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin#onGetDisplayParam", null);
        // callAfter runs onGetDisplayParam; the lambda returns null because only the event's side
        // effects are used.
        proxy.callAfter(plugin -> {
            plugin.onGetDisplayParam(evt);
            return null;
        });
       return evt.getDisplayParam();
    }


    /**
     * Builds the defaults in two passes. First, each checkbox entity of type rank or item becomes
     * a DisplayModeDefaultParam, with value 1 if its id is preset and 2 otherwise; then each one
     * is written into the param. Entities of any other type are skipped.
     */
    public static DisplayParamNew getDefaultParamForSalaryCount(SalaryStandardBaseEntity standardBaseEntity) {
        DisplayParamNew param = new DisplayParamNew();
        param.setDisplaySalaryGradeSort(1);
        // Rank sort defaults to ascending (1) only when isUseSalaryRank is positive; 0 or a
        // negative value gives -1, which checkNeedSort treats as no sorting.
        param.setDisplaySalaryRankSort(standardBaseEntity.getIsUseSalaryRank() > 0 ? 1 : -1);
        param.setDisplayGradeStyle(SalaryStdGridDisplayTypeEnum.GROUPITEMS.getCode());
        // Goes through getDefaultCodeOfOnlyScByUseSc so a plugin can replace the only-salary-count
        // default.
        param.setDisplayOnlySalaryCount(DisplayParamHelper
                .getDefaultCodeOfOnlyScByUseSc(standardBaseEntity.getIsUseSalaryCount(), SalaryStandardTypeEnum.SALARYCOUNT));
        List<DisplayModeCheckBoxEntity> displayModeCheckBoxEntities =
                DisplayModePaintHelper.getCheckBoxEntitiesForSettingForm(SalaryStandardTypeEnum.SALARYCOUNT);
        List<DisplayModeDefaultParam> defaultParams = new ArrayList<>(10);
        for (DisplayModeCheckBoxEntity displayMode : displayModeCheckBoxEntities) {
            String id = displayMode.getId();
            if ("rank".equals(displayMode.getType())) {
                // Example: a rank checkbox with id 1000000000003 is in sysPresetGradeRankIds and
                // gets 1; any other rank id gets 2. Long.valueOf throws NumberFormatException if
                // an id is not a decimal long.
                int value = sysPresetGradeRankIds.contains(id) ? 1 : 2;
                defaultParams.add(new DisplayModeDefaultParam("rank", Long.valueOf(id), value));
            }
            if ("item".equals(displayMode.getType())) {
                int value = sysPresetStdItemIdsForSalaryCount.contains(id) ? 1 : 2;
                defaultParams.add(new DisplayModeDefaultParam("item", Long.valueOf(id), value));
            }
        }
        for (DisplayModeDefaultParam defaultParam : defaultParams) {
            if ("item".equals(defaultParam.getType())) {
                param.setItemLevelValueById(defaultParam.getId(), defaultParam.getValue());
            } else {
                param.setRankLevelValueById(defaultParam.getId(), defaultParam.getValue());
            }
        }
        return param;
    }

    /**
     * Same two-pass flow as the salary-count builder, except that rank sort is always ascending,
     * the broadband item set is used and no only-salary-count code is set.
     */
    public static DisplayParamNew getDefaultParamForBroadband(SalaryStandardBaseEntity standardBaseEntity) {
        DisplayParamNew param = new DisplayParamNew();
        param.setDisplaySalaryGradeSort(1);
        param.setDisplaySalaryRankSort(1);
        param.setDisplayGradeStyle(SalaryStdGridDisplayTypeEnum.GROUPITEMS.getCode());

        List<DisplayModeCheckBoxEntity> displayModeCheckBoxEntities =
                DisplayModePaintHelper.getCheckBoxEntitiesForSettingForm(SalaryStandardTypeEnum.BROADBAND);
        List<DisplayModeDefaultParam> defaultParams = new ArrayList<>(10);
        for (DisplayModeCheckBoxEntity displayMode : displayModeCheckBoxEntities) {
            String id = displayMode.getId();
            if ("rank".equals(displayMode.getType())) {
                int value = sysPresetGradeRankIds.contains(id) ? 1 : 2;
                defaultParams.add(new DisplayModeDefaultParam("rank", Long.valueOf(id), value));
            }
            if ("item".equals(displayMode.getType())) {
                int value = sysPresetStdItemIdsForBroadBand.contains(id) ? 1 : 2;
                defaultParams.add(new DisplayModeDefaultParam("item", Long.valueOf(id), value));
            }
        }
        for (DisplayModeDefaultParam defaultParam : defaultParams) {
            if ("item".equals(defaultParam.getType())) {
                param.setItemLevelValueById(defaultParam.getId(), defaultParam.getValue());
            } else {
                param.setRankLevelValueById(defaultParam.getId(), defaultParam.getValue());
            }
        }
        return param;
    }

    /**
     * Standard-labelled ranks are always visible, even when param is null. Otherwise a rank with
     * no identity, or a null param, is hidden. A rank with no entry in the rank map is visible,
     * and one with an entry is visible only when its value is 1.
     */
    public static boolean getRankVisibleFlagByDisplayParam(SalaryRankEntity rank,DisplayParamNew param) {
        if (rank.getRankLabel().equals(SalaryRankLabelEnum.STANDARD)) {
            return true;
        }
        if (rank.getRankIdentity() == null || param == null) {
            return false;
        }
        Integer value = param.getRankLevelParam().get(rank.getRankIdentity());
        // A missing entry counts as visible here, the opposite of the item lookup below.
        if (value == null) {
            return true;
        } else {
            return param.getRankLevelValueById(rank.getRankIdentity()) == 1;
        }
    }

    /**
     * Same checks as for ranks, except that an item with no entry in the item map is hidden, so
     * only items set to 1 or labelled standard are shown.
     */
    public static boolean getItemVisibleFlagByDisplayParam(SalaryStdItemEntity item,DisplayParamNew param) {
        if (item.getItemLabel().equals(SalaryItemLabelEnum.STANDARD)) {
            return true;
        }
        if (item.getItemIdentity() == null || param == null) {
            return false;
        }
        Integer value = param.getItemLevelParam().get(item.getItemIdentity());
        if (value == null) {
            return false;
        } else {
            return param.getItemLevelValueById(item.getItemIdentity()) == 1;
        }
    }
    
    /**
     * Salary-count standards get an empty list and broadband gets every CalculationMethodEnum
     * value in a new mutable list. Any other type, including null, also gets the empty list.
     */
    public static List<CalculationMethodEnum> getAvailableCalcMethod(SalaryStandardTypeEnum stdtype) {
        List<CalculationMethodEnum> availableCalcMethods = new ArrayList<>(4);
        if (SalaryStandardTypeEnum.SALARYCOUNT == stdtype) {
            return availableCalcMethods;
        }
        if (SalaryStandardTypeEnum.BROADBAND == stdtype) {
            availableCalcMethods = new ArrayList<>(Arrays.asList(CalculationMethodEnum.values()));
        }
        return availableCalcMethods;
    }

    /**
     * Wraps the use-salary-count flag and the type in an event and runs it through
     * callReplaceIfPresent. It returns the event's displayOnlySalaryCount as the handling plugin
     * left it.
     */
    public static int getDefaultCodeOfOnlyScByUseSc(int isUseSalaryCount, SalaryStandardTypeEnum type) {
        OnGetOnlySalaryCountEvent evt = new OnGetOnlySalaryCountEvent(type);
        evt.setIsUseSalaryCount(isUseSalaryCount);
        evt.setType(type);
        HRPluginProxy<IStdTableExtPlugin> proxy = HRPlugInProxyFactory.create(new DefaultStdTableExtPlugin(),
                IStdTableExtPlugin.class, "kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin#onGetOnlySalaryCount", null);
        proxy.callReplaceIfPresent(plugin -> {
            plugin.onGetOnlySalaryCount(evt);
            return null;
        });
        return evt.getDisplayOnlySalaryCount();
    }


    /**
     * 1就是true
     */
    public static Boolean getValueForBooleanAp(int code) {
        // Only 1 maps to true; 2, -1 and any other code give false.
        return code == 1;
    }

    /**
     * 显示设置里false/true的值转int
     */
    public static int displayParamBooleanValueToInt(Boolean value) {
        // -1 stands for an unset value; TRUE maps to 1 and FALSE to 2, matching the codes the
        // other helpers read.
        int param = -1;
        if (value == null) {
            return param;
        } else {
            if (Boolean.TRUE.equals(value)) {
                param = 1;
            } else {
                param = 2;
            }
        }
        return param;
    }

    public static boolean checkNeedSort(int code) {
        // Any positive code (1 ascending, 2 descending) means sort; 0 or -1 means keep the current
        // order.
        return code > 0;
    }

    public static boolean checkNeedReverseSort(int code) {
        return code == 2;
    }

    public static boolean checkVisibleByCode(int code) {
        // Only -1 hides; 1, 2 and 0 all count as visible.
        return code != -1;
    }

    /**
     * 判断当前参数的显示样式
     */
    public static SalaryStdGridDisplayTypeEnum checkGridTypeByCode(final int code) {
        // Codes 2 and 3 select group-by-rank and tabular; 1 and any unknown code fall back to
        // group-by-items.
        SalaryStdGridDisplayTypeEnum result;
        switch (code) {
        case 2:
            result = SalaryStdGridDisplayTypeEnum.GROUPRANK;
            break;
        case 3:
            result = SalaryStdGridDisplayTypeEnum.TABULAR;
            break;
        case 1:
        default:
            result = SalaryStdGridDisplayTypeEnum.GROUPITEMS;
            break;
        }
        return result;
    }
    
    public static int getCodeByVisible(boolean visible) {
        // Inverse of checkVisibleByCode: visible becomes 1, hidden becomes -1.
        if (visible) {
            return 1;
        }
        return -1;
    }

    /**
     * Maps the grade sort code to a localized label through ResManager, using key
     * DisplayParamHelper_6 or _7. Any other code, for example -1, yields a fixed message with the
     * code appended, which is not localized.
     */
    public static String getGradeOrderErrorMsg(DisplayParamNew displayParam) {
        final int code = displayParam.getDisplaySalaryGradeSort();
        switch (code) {
        case 1:
            return ResManager.loadKDString("薪等-递增","DisplayParamHelper_6","swc-hcdm-business");
        case 2:
            return ResManager.loadKDString("薪等-递减","DisplayParamHelper_7","swc-hcdm-business");
        default:
            return "薪等薪档排序错误，显示设置code为" + code;
        }
    }

    /**
     * Same as the grade version but for the rank sort code, using keys DisplayParamHelper_4 and
     * _5.
     */
    public static String getRankOrderErrorMsg(DisplayParamNew displayParam) {
        final int code = displayParam.getDisplaySalaryRankSort();
        switch (code) {
        case 1:
            return ResManager.loadKDString("薪档-递增","DisplayParamHelper_4","swc-hcdm-business");
        case 2:
            return ResManager.loadKDString("薪档-递减","DisplayParamHelper_5","swc-hcdm-business");
        default:
            return "薪等薪档排序错误，显示设置code为" + code;
        }
    }


}
