/*
 * Sets scale and precision for standard table cells by checking standard type, item label and rank
 * in turn. Later rules override earlier ones. The starting point is scale 2 and precision 13. The
 * first column of standard items with a standard rank or no rank in salary count tables gets scale
 * 3. The fixed salary scale item gets scale 4 and precision 7. Four special broadband ranks get
 * scale 5.
 */
package kd.swc.hcdm.business.calculate;

import kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetNumberConstraintEvent;
import kd.sdk.swc.hcdm.common.stdtab.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;

public class StdTabConstraintExtPlugin implements IStdTableExtPlugin {

    @Override
    public void onGetNumberConstraint(OnGetNumberConstraintEvent evt) {
        SalaryStdItemEntity itemEntity = evt.getItemEntity();
        SalaryRankEntity rankEntity = evt.getRankEntity();
        SalaryStandardBaseEntity stdBaseEntity = evt.getStdBaseEntity();
        String scope = "[0,)";
        int precision = 13;
        int scale = 2;

        // 薪酬结构，标准薪酬项目、标准档位或无档位的首列，取3位小数
        if ((SalaryStandardTypeEnum.SALARYCOUNT == stdBaseEntity.getType())
                && (SalaryItemLabelEnum.STANDARD == itemEntity.getItemLabel())
                && ((rankEntity != null && SalaryRankLabelEnum.STANDARD == rankEntity.getRankLabel()) || rankEntity == null)
                && evt.getSeq() == 0) {
            scale = 3;
        }

        // 固薪占比，取4位小数，精度7位
        if (itemEntity.getItemIdentity().equals(SalaryStandardConstants.S_ITEM_FIXEDSALARYSCALE)) {
            scale = 4;
            precision = 7;
        }

        // 宽带，标准薪酬项目的特殊档位：同岗不同酬、重叠系数、档位宽度、档次调升系数
        // 取5位小数
        if ((SalaryStandardTypeEnum.BROADBAND == stdBaseEntity.getType())
                && (SalaryItemLabelEnum.STANDARD == itemEntity.getItemLabel())
                && (rankEntity != null && SalaryRankLabelEnum.SPECIAL == rankEntity.getRankLabel())
                && (rankEntity.getRankIdentity().equals(SalaryStandardConstants.S_RANK_ISOMETRIC)
                || rankEntity.getRankIdentity().equals(SalaryStandardConstants.S_RANK_OVERLAP)
                || rankEntity.getRankIdentity().equals(SalaryStandardConstants.S_RANK_WIDTH)
                || rankEntity.getRankIdentity().equals(SalaryStandardConstants.S_RANK_INCREASINGCOEFFICIENT))) {
            scale = 5;
        }

        evt.setScale(scale);
        evt.setPrecision(precision);
    }
}
