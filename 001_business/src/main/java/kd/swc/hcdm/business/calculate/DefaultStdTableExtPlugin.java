/*
 * Default handlers for the standard table extension point. Most handlers read inputs from their
 * event, get a default from a helper, and write the result back onto the same event. doCalculate
 * builds a context from the event's current and last data and picks a processor by standard type.
 * Broadband and salary count standards are calculated, and any other type is left as is. The
 * handlers share no state, so each can be called on its own.
 */
package kd.swc.hcdm.business.calculate;

import com.google.common.collect.Sets;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetDefaultDisplayParamEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetFieldLockStatusEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetFieldParamEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetIntervalPropEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetItemRankEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetItemTipsEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetNumberConstraintEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetOnlySalaryCountEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetPreviewStyleEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetSpecialRankEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetVarPredictItemEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.StdTableCalculateEvent;
import kd.sdk.swc.hcdm.common.stdtab.DisplayParamNew;
import kd.sdk.swc.hcdm.common.stdtab.IntervalPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.PreviewStyleEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdGridDisplayTypeEnum;
import kd.swc.hcdm.business.converter.DecimalConverter;
import kd.swc.hcdm.business.salarystandard.DisplayParamHelper;
import kd.swc.hcdm.business.salarystandard.FieldLockStatusMapping;
import kd.swc.hcdm.business.salarystandard.FieldTypeHelper;
import kd.swc.hcdm.business.salarystandard.GradeRankHelper;
import kd.swc.hcdm.business.salarystandard.IntervalPropOperationFunction;
import kd.swc.hcdm.business.salarystandard.SalaryStdItemHelper;
import kd.swc.hcdm.business.salarystandard.constraint.EntryFieldConstraintMapping;
import kd.swc.hcdm.business.vo.salarystandard.FieldColumnWidthMapping;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;
import kd.swc.hcdm.common.enums.IntervalPropOperationKey;

import org.apache.commons.lang3.StringUtils;

public class DefaultStdTableExtPlugin implements IStdTableExtPlugin {

    @Override
    public void doCalculate(StdTableCalculateEvent evt) {
        // The context stores references to the event's data, so the processor's changes land
        // directly on evt.getCurrentData().
        SalaryStdCalcContext calcContext = new SalaryStdCalcContext(evt.getCurrentData(), evt.getLastData());
        SalaryStandardEntryData stdTable = evt.getCurrentData();
        SalaryStandardTypeEnum type = stdTable.getStdBaseEntity().getType();
        // enum equals returns false for any other type, including null, so those standards skip
        // calculation entirely.
        if (SalaryStandardTypeEnum.BROADBAND.equals(type)) {
            new BroadBandCalcProcessor().doCalc(calcContext);
        } else if (SalaryStandardTypeEnum.SALARYCOUNT.equals(type)) {
            new SalaryCountCalcProcessor().doCalc(calcContext);
        }
    }

    /**
     * Does nothing, because the post step has already run inside doCalc.
     */
    @Override
    public void afterCalculate(StdTableCalculateEvent evt) {
    }

    @Override
    public void onGetSpecialRankList(OnGetSpecialRankEvent evt) {
        // The helper result replaces the special rank list on the event outright and is not merged
        // with the original.
        DynamicObject[] specialRank = GradeRankHelper.getDefaultSpecialRank(evt.getOriginalSpecialRankList(), evt.getType(), evt.getUseScene());
        evt.setSpecialRankList(specialRank);
    }

    @Override
    public void onGetVarPredictItemList(OnGetVarPredictItemEvent evt) {
        DynamicObject[] varPredictItem = SalaryStdItemHelper.getDefaultVarPredictItem(evt.getType(), evt.getUseScene());
        evt.setVarPredictItemList(varPredictItem);
    }

    @Override
    public void onGetSalaryStdItemTips(OnGetItemTipsEvent evt) {
        // Only the fixed salary scale item gets a tip. For other items the event's tips stay as
        // they were.
        if (evt.getItemEntity().getItemIdentity().equals(SalaryStandardConstants.S_ITEM_FIXEDSALARYSCALE)) {
            // The text is loaded through ResManager by resource key and project, with the literal
            // as its default.
            evt.setTips(ResManager.loadKDString("根据“固薪合计/固薪占比”得出的合计值", "SalaryStdGridTips_0", "swc-hcdm-common", new Object[0]));
        }
    }

    @Override
    public void onGetRankListOfItem(OnGetItemRankEvent evt) {
        // Use type 1 asks for display ranks and 2 for calculation ranks. Both results go to
        // setReturnDisplayRankList. Any other value leaves the event unchanged.
        if (StringUtils.equals(evt.getUseType(), "1")) {
            List<SalaryRankEntity> rankEntities = GradeRankHelper.getDefaultRanksOfItemForDisplay(evt.getStdBaseEntity(), evt.getItemEntity(), evt.getRankEntities());
            evt.setReturnDisplayRankList(rankEntities);
        }
        if (StringUtils.equals(evt.getUseType(), "2")) {
            List<SalaryRankEntity> rankEntities = GradeRankHelper.getDefaultRanksOfItemForCalc(evt.getStdBaseEntity(), evt.getItemEntity(), evt.getRankEntities());
            evt.setReturnDisplayRankList(rankEntities);
        }
    }

    @Override
    public void onGetIntervalProp(OnGetIntervalPropEvent evt) {
        // With no special rank, the defaults are built from the base entity, the item, the
        // display-only-salary-count flag and the original list. With a special rank, the original
        // list is run through the CREATESMALLESTTONEWLIST operation.
        if (evt.getSpecialRank() == null) {
            List<IntervalPropEntity> list = IntervalPropOperationFunction.getDefaultIntervalPropEntities(
                    evt.getStdBaseEntity(), evt.getItemEntity(), evt.getDisplayOnlySalaryCount(), evt.getOriginalIntervalPropList());
            evt.setIntervalPropList(list);
        } else {
            evt.setIntervalPropList(IntervalPropOperationFunction.invokeFunction(
                    evt.getOriginalIntervalPropList(), IntervalPropOperationKey.CREATESMALLESTTONEWLIST));
        }
    }

    @Override
    public void onGetFieldTypeForGroupItem(OnGetFieldParamEvent evt) {
        String fieldType = FieldTypeHelper.getDefaultFieldTypeForGroupItem(evt.getType(), evt.getItemEntity(), evt.getRankEntity(), evt.getSeq());
        evt.setFieldType(fieldType);
    }

    @Override
    public void onGetFieldTypeForTabular(OnGetFieldParamEvent evt) {
        String fieldType = FieldTypeHelper.getDefaultFieldTypeForTabular(evt.getType(), evt.getItemEntity(), evt.getSeq());
        evt.setFieldType(fieldType);
    }

    @Override
    public void onGetFieldLockStatus(OnGetFieldLockStatusEvent evt) {
        // Tabular cells are always locked, and group-item cells take their state from
        // FieldLockStatusMapping. Other grid types leave the lock status unset.
        if (evt.getGridType().equals(SalaryStdGridDisplayTypeEnum.TABULAR)) {
            evt.setLockStatus(Boolean.TRUE);
        }
        if (evt.getGridType().equals(SalaryStdGridDisplayTypeEnum.GROUPITEMS)) {
            Boolean status = FieldLockStatusMapping.getDefaultLockStatusOfGroup(evt.getItemEntity(), evt.getRankEntity(), evt.getSeq(), evt.getCalculationMethod());
            evt.setLockStatus(status);
        }
    }

    @Override
    public void onGetFieldColumnWidth(OnGetFieldParamEvent evt) {
        // The group-item width helper is used whatever the grid type is.
        String width = FieldColumnWidthMapping.getDefaultFieldColWidthForGroupItem(evt.getType(), evt.getItemEntity(), evt.getRankEntity(), evt.getSeq());
        evt.setFieldWidth(width);
    }

    @Override
    public void onGetNumberConstraint(OnGetNumberConstraintEvent evt) {
        // When no converter is found, the event keeps its own data scope, precision and scale.
        DecimalConverter converter = (DecimalConverter) EntryFieldConstraintMapping.getDefaultConverter(evt.getStdBaseEntity(), evt.getItemEntity(), evt.getRankEntity(), evt.getSeq());
        if (converter != null) {
            evt.setDataScope(converter.getDataScope());
            evt.setPrecision(converter.getPrecision());
            evt.setScale(converter.getScale());
        }
    }

    @Override
    public void onGetOnlySalaryCount(OnGetOnlySalaryCountEvent evt) {
        SalaryStandardTypeEnum type = evt.getType();
        // Salary count type with getIsUseSalaryCount above zero gives 2. Every other case,
        // including a null type, gives -1. For example, a salary count standard with flag 1 yields
        // 2, and the same standard with flag 0 yields -1.
        if (null != type && SalaryStandardTypeEnum.SALARYCOUNT.equals(type)) {
            if (evt.getIsUseSalaryCount() > 0) {
                evt.setDisplayOnlySalaryCount(2);
            } else {
                evt.setDisplayOnlySalaryCount(-1);
            }
        } else {
            evt.setDisplayOnlySalaryCount(-1);
        }
    }

    @Override
    public void onGetPreviewStyle(OnGetPreviewStyleEvent evt) {
        // List is the default preview style, and an empty set means no style is hidden.
        evt.setDefaultPrivewStyle(PreviewStyleEnum.LIST);
        evt.setNeedHiddenPrivewStyleSet(Sets.newHashSet());
    }

    @Override
    public void onGetDisplayParam(OnGetDefaultDisplayParamEvent evt) {
        SalaryStandardBaseEntity standardBaseEntity = evt.getStandardBaseEntity();
        SalaryStandardTypeEnum type = evt.getStandardBaseEntity().getType();
        // A new empty DisplayParamNew is the fallback, so types other than salary count and
        // broadband still get a non-null parameter.
        DisplayParamNew param = new DisplayParamNew();
        if (SalaryStandardTypeEnum.SALARYCOUNT == type) {
            param = DisplayParamHelper.getDefaultParamForSalaryCount(standardBaseEntity);
        } else if (SalaryStandardTypeEnum.BROADBAND == type) {
            param = DisplayParamHelper.getDefaultParamForBroadband(standardBaseEntity);
        }
        evt.setDisplayParam(param);
    }
}
