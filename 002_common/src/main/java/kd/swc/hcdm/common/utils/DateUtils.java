/*
 * Reads the regularization date (transdate) from an onboarding bill, or returns null when there is
 * no bill.
 */
package kd.swc.hcdm.common.utils;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 日期工具
 */
public class DateUtils {

    /**
     * 入职单上的转正日期（transdate），作为实际转正日期；没有入职单时为 null
     */
    public static Date setTransDate(DynamicObject onBrdBill) {
        return onBrdBill == null ? null : onBrdBill.getDate("transdate");
    }
}
