/*
 * The salary standard table calls these hooks with an event object. onGetNumberConstraint is the
 * only abstract method, so every implementation must define it. The other thirteen have empty
 * defaults, which leave the event exactly as the caller built it.
 */
package kd.sdk.swc.hcdm.business.extpoint.salarystd;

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

/**
 * 薪酬标准表扩展点。每个方法把结果写回事件；未实现的方法什么也不做。
 */
public interface IStdTableExtPlugin {

    /**
     * doCalculate and afterCalculate receive the same event type, so whatever one hook writes into
     * the event is visible to any later hook that is given the same event object.
     */
    default void doCalculate(StdTableCalculateEvent evt) {
    }

    default void afterCalculate(StdTableCalculateEvent evt) {
    }

    default void onGetSpecialRankList(OnGetSpecialRankEvent evt) {
    }

    default void onGetVarPredictItemList(OnGetVarPredictItemEvent evt) {
    }

    default void onGetSalaryStdItemTips(OnGetItemTipsEvent evt) {
    }

    default void onGetRankListOfItem(OnGetItemRankEvent evt) {
    }

    default void onGetIntervalProp(OnGetIntervalPropEvent evt) {
    }

    /**
     * This hook, onGetFieldTypeForTabular and onGetFieldColumnWidth all take OnGetFieldParamEvent,
     * whose fieldType and fieldWidth stay null unless the extension sets them.
     */
    default void onGetFieldTypeForGroupItem(OnGetFieldParamEvent evt) {
    }

    default void onGetFieldTypeForTabular(OnGetFieldParamEvent evt) {
    }

    default void onGetFieldLockStatus(OnGetFieldLockStatusEvent evt) {
    }

    default void onGetFieldColumnWidth(OnGetFieldParamEvent evt) {
    }

    /**
     * Has no default, so an implementation has to provide a body even when it leaves the event
     * unchanged.
     */
    void onGetNumberConstraint(OnGetNumberConstraintEvent evt);

    default void onGetOnlySalaryCount(OnGetOnlySalaryCountEvent evt) {
    }

    default void onGetPreviewStyle(OnGetPreviewStyleEvent evt) {
    }

    default void onGetDisplayParam(OnGetDefaultDisplayParamEvent evt) {
    }
}
