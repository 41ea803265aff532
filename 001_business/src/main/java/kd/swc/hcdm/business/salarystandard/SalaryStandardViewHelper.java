package kd.swc.hcdm.business.salarystandard;

import kd.bos.dataentity.entity.DynamicObject;

public class SalaryStandardViewHelper {
    public static String getFieldLockStatus(int canEdit, Boolean defaultLockState, int needLock) {
        throw new UnsupportedOperationException("TODO bizB");
    }

    public static boolean checkFieldHighLight(int canEdit, Boolean defaultLockState, int needLock) {
        throw new UnsupportedOperationException("TODO bizB");
    }

    public static void fixAmtPrecision(DynamicObject row, int amtPrecision) {
        throw new UnsupportedOperationException("TODO bizB");
    }

    public static DynamicObject queryCurrencyFromDb(Long currencyId) {
        throw new UnsupportedOperationException("TODO bizB");
    }
}
