/*
 * Builds designer-side SalaryStandardEntryData from the stored StdTableFixture standard, set to a
 * chosen type and calculation method. data converts the model, sets the currency precision, and
 * adds the special ranks for broadband tables. It then derives the default display parameters from
 * the finished base entity and marks the view editable. Each call builds a new StdTableFixture.
 */
package kd.swc.hcdm.business.salarystandard;

import kd.sdk.swc.hcdm.common.stdtab.CalculationMethodEnum;
import kd.sdk.swc.hcdm.common.stdtab.CurrencyEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.ViewControlParam;
import kd.swc.hcdm.business.sdkservice.StdTableFixture;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;

/**
 * The table of {@link StdTableFixture} (item 31, grades 11 and 12, ranks 21 and 22) as the designer
 * holds it: amounts to 2 decimals, a calculation method, editable; a broadband table also has the
 * special ranks (median, raise, width, gear difference, overlap, same-rank ratio).
 */
public final class DesignerFixture {

    /**
     * Identities of the special ranks added to broadband tables; their array order gives them
     * indexes 1 to 6.
     */
    public static final long[] SPECIAL_RANKS = {SalaryStandardConstants.S_RANK_MEDIANVALUE,
            SalaryStandardConstants.S_RANK_INCREASINGCOEFFICIENT, SalaryStandardConstants.S_RANK_WIDTH,
            SalaryStandardConstants.S_RANK_GEARDIFFERENCE, SalaryStandardConstants.S_RANK_OVERLAP,
            SalaryStandardConstants.S_RANK_ISOMETRIC};

    private DesignerFixture() {
    }

    public static SalaryStandardEntryData data(SalaryStandardTypeEnum type, CalculationMethodEnum method) {
        SalaryStandardEntryData data = EntityConverter.fetchEntityFromModel(new StdTableFixture().std, false);
        data.getStdBaseEntity().setType(type);
        data.getStdBaseEntity().setCalcMethod(method);
        CurrencyEntity currency = new CurrencyEntity();
        currency.setAmtPrecision(2);
        data.getStdBaseEntity().setCurrencyEntity(currency);
        // Only broadband tables get the special ranks. The rank at array position 0 is named S1
        // and gets index 1.
        if (type == SalaryStandardTypeEnum.BROADBAND) {
            for (int i = 0; i < SPECIAL_RANKS.length; i++) {
                SalaryRankEntity special = new SalaryRankEntity();
                special.setRankIdentity(SPECIAL_RANKS[i]);
                special.setRankName("S" + (i + 1));
                special.setRankIndex(i + 1);
                special.setRankLabel(SalaryRankLabelEnum.SPECIAL);
                data.getRankEntities().add(special);
            }
        }
        // The defaults depend on the type and rank settings of the base entity, so this runs after
        // setType and setCalcMethod.
        data.setDisplayParam(DisplayParamHelper.getDefaultParamForStandardWithExt(data.getStdBaseEntity()));
        ViewControlParam view = new ViewControlParam();
        // 1 marks the table as editable in the designer.
        view.setCanEdit(1);
        data.setViewControlParam(view);
        return data;
    }
}
