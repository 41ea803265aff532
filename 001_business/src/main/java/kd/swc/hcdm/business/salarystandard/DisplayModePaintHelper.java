/*
 * Builds the check-box list for the display settings form of a salary standard type: one box per
 * special rank, then one per forecast or variable reserved item, each carrying a type tag, id and
 * name.
 */
package kd.swc.hcdm.business.salarystandard;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.swc.hcdm.common.stdtab.DisplayModeCheckBoxEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;

/**
 * 显示设置页面的绘制辅助类
 */
public class DisplayModePaintHelper {

    /**
     * Type tags set on each check box to tell rank boxes from item boxes.
     */
    private static final String TYPE_RANK = "rank";

    private static final String TYPE_ITEM = "item";

    /**
     * 显示设置页面的复选框：该形态可用的特殊薪档（rank）和预测/变量留项（item），先薪档后项目
     */
    public static List<DisplayModeCheckBoxEntity> getCheckBoxEntitiesForSettingForm(SalaryStandardTypeEnum type) {
        List<DisplayModeCheckBoxEntity> result = new ArrayList<>(16);
        int useScene = SalaryStandardConstants.S_ITEM_RANK_USESCENE_DISPLAYPARM;
        // Ranks and items are both looked up with the same display-parameter use scene.
        for (DynamicObject rank : GradeRankHelper.getSpecialRankWithExt(type, useScene)) {
            result.add(createCheckBox(TYPE_RANK, rank));
        }
        DynamicObject[] items = SalaryStdItemHelper.getVarPredictItemWithExt(type, useScene);
        // Items may come back null, and then only rank boxes are returned.
        if (items != null) {
            for (DynamicObject item : items) {
                result.add(createCheckBox(TYPE_ITEM, item));
            }
        }
        return result;
    }

    private static DisplayModeCheckBoxEntity createCheckBox(String type, DynamicObject data) {
        DisplayModeCheckBoxEntity entity = new DisplayModeCheckBoxEntity();
        entity.setType(type);
        // The numeric id is stored as its decimal string, e.g. 1001 becomes "1001".
        entity.setId(String.valueOf(data.getLong("id")));
        entity.setName(data.getString("name"));
        return entity;
    }
}
