/*
 * Derives cell lock states and highlighting for the salary standard grid from the page edit flag,
 * the cell's default lock and the grade's lock flag. It also rounds dynamic amount fields on a row
 * and reads one currency record. getFieldLockStatus and checkFieldHighLight share isLocked, so a
 * cell is highlighted exactly when it is locked on an editable page.
 */
package kd.swc.hcdm.business.salarystandard;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.swc.hcdm.common.entity.salarystandard.BaseDynamicGridFieldIdGenerationParam;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 薪酬标准表页面展示辅助类
 */
public class SalaryStandardViewHelper {

    /**
     * 所有状态都锁定
     */
    private static final String LOCK_ALL = "new,edit,view,submit,audit";

    /**
     * 只在查看、提交、审核状态锁定
     */
    private static final String LOCK_VIEW = "view,submit,audit";

    private static final String DYNAMIC_FIELD_PREFIX = "dgdf";

    private static final String AMOUNT_FIELD = "amountfield";

    /**
     * 单元格的锁定状态：页面不可编辑、单元格默认锁定或档位要求锁定时各状态都锁定，否则只在查看类状态锁定
     *
     * @param canEdit          页面是否可编辑（1 可编辑）
     * @param defaultLockState 单元格默认锁定状态
     * @param needLock         档位是否要求锁定（1 锁定）
     */
    public static String getFieldLockStatus(int canEdit, Boolean defaultLockState, int needLock) {
        // Example: canEdit 1, defaultLockState null and needLock 0 give LOCK_VIEW; canEdit 0 with
        // the same other flags gives LOCK_ALL.
        return isLocked(canEdit, defaultLockState, needLock) ? LOCK_ALL : LOCK_VIEW;
    }

    /**
     * 可编辑页面上由计算得出（默认锁定或档位要求锁定）的单元格高亮
     */
    public static boolean checkFieldHighLight(int canEdit, Boolean defaultLockState, int needLock) {
        // Since canEdit is 1 here, only the default lock or needLock can make this true; a
        // read-only page never highlights.
        return canEdit == 1 && isLocked(canEdit, defaultLockState, needLock);
    }

    /**
     * 行上的动态金额字段按币别金额精度四舍五入
     */
    public static void fixAmtPrecision(DynamicObject row, int amtPrecision) {
        // A negative precision returns early instead of reaching setScale.
        if (row == null || amtPrecision < 0) {
            return;
        }
        for (IDataEntityProperty property : row.getDataEntityType().getProperties()) {
            String name = property.getName();
            if (name == null || !name.startsWith(DYNAMIC_FIELD_PREFIX)) {
                continue;
            }
            Object value = row.get(name);
            // A field is rounded only when it has the dynamic prefix, a BigDecimal value and a
            // parsed field type equal to amountfield; other dynamic fields keep their scale.
            // Example: 12.345 with precision 2 becomes 12.35.
            if (value instanceof BigDecimal
                    && AMOUNT_FIELD.equals(BaseDynamicGridFieldIdGenerationParam.parseFrom(name).getFieldType())) {
                row.set(name, ((BigDecimal) value).setScale(amtPrecision, RoundingMode.HALF_UP));
            }
        }
    }

    /**
     * 查询币别
     */
    public static DynamicObject queryCurrencyFromDb(Long currencyId) {
        // An id of 0 is treated like a missing id and no query is made.
        if (currencyId == null || currencyId == 0L) {
            return null;
        }
        return new SWCDataServiceHelper("bd_currency").queryOne("id,number,name,sign,amtprecision", currencyId);
    }

    private static boolean isLocked(int canEdit, Boolean defaultLockState, int needLock) {
        // A null defaultLockState counts as unlocked.
        return canEdit != 1 || Boolean.TRUE.equals(defaultLockState) || needLock == 1;
    }
}
