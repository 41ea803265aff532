package kd.swc.hcdm.business.calculate;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.form.IFormView;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;

public class SalaryStdCalculateHelper {
    public static final BigDecimal HUNDRED = new BigDecimal("100");
    public static final BigDecimal HALF = new BigDecimal("0.5");
    public static final BigDecimal ONE_PERCENT = new BigDecimal("0.01");

    public static void calculate(IFormView view, SalaryStandardEntryData currentData, SalaryStandardEntryData lastCalcResultData) {
        throw new UnsupportedOperationException("TODO bizB");
    }

    public static void calcSalaryItemTotal(SalaryStandardEntryData data, Long totalItemIdentity) {
        throw new UnsupportedOperationException("TODO bizB");
    }

    public static void calcTotalOrFixRatio(SalaryStandardEntryData currentData, SalaryStandardEntryData lastCalcResultData) {
        throw new UnsupportedOperationException("TODO bizB");
    }

    public static void calcValueBySalaryCount(List<SalaryStdDataEntity> itemDatas, BigDecimal salaryCountAmount, int amountScale, boolean isUseSalaryCount) {
        throw new UnsupportedOperationException("TODO bizB");
    }

    public static BigDecimal calcSalaryRatioNew(BigDecimal amount, BigDecimal middle, BigDecimal coefficient) {
        throw new UnsupportedOperationException("TODO bizB");
    }

    public static BigDecimal calcSalaryPermeability(BigDecimal amount, BigDecimal min, BigDecimal max, BigDecimal coefficient) {
        throw new UnsupportedOperationException("TODO bizB");
    }
}
