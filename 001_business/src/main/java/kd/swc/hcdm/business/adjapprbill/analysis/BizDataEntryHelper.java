/*
 * Checks whether a value belongs to a business item's value list, read from the item's
 * "entryentity" rows, each holding a "value" string. Interval items match when the value lies
 * inside any row's range. Other items match when the value equals any row's value. The batch
 * method repeats the single check for each input in order. A malformed number ends the whole
 * search with false.
 */
package kd.swc.hcdm.business.adjapprbill.analysis;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hcdm.common.enums.DataTypeEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * 业务数据值校验：值是否落在业务项目值列表（区间或单值）之内
 */
public class BizDataEntryHelper {

    private static final Log logger = LogFactory.getLog(BizDataEntryHelper.class);

    private BizDataEntryHelper() {
    }

    /**
     * 值是否属于业务项目的值列表：区间项目要求落在任一区间内（两端包含），单值项目要求等于任一值
     *
     * @param value 数字/百分比为数字文本，日期为毫秒数文本
     */
    public static boolean isBizItemMinMaxValueRange(boolean isInterval, DataTypeEnum dataType, DynamicObject bizItem,
            String value) {
        // A null item or an empty value is rejected before any entry is read.
        if (bizItem == null || StringUtils.isEmpty(value)) {
            return false;
        }
        return isInRange(isInterval, dataType, bizItem.getDynamicObjectCollection("entryentity"), value);
    }

    /**
     * 批量校验，结果与入参值一一对应
     */
    public static List<Boolean> isBizItemMinMaxValueRangeBatch(boolean isInterval, DataTypeEnum dataType,
            DynamicObject bizItem, List<String> values) {
        // The result has one entry per input at the same position, so an empty or null string in
        // the list yields false at its slot.
        List<Boolean> result = new ArrayList<>(values.size());
        for (String value : values) {
            result.add(isBizItemMinMaxValueRange(isInterval, dataType, bizItem, value));
        }
        return result;
    }

    private static boolean isInRange(boolean isInterval, DataTypeEnum dataType, DynamicObjectCollection itemEntries,
            String value) {
        // The try surrounds the whole loop, so a NumberFormatException on one row ends the scan.
        // Later rows that would have matched are not tried, and the method logs the error and
        // returns false.
        try {
            for (DynamicObject itemEntry : itemEntries) {
                String entryValue = itemEntry.getString("value");
                // Rows without a value are skipped rather than treated as an open range.
                if (StringUtils.isEmpty(entryValue)) {
                    continue;
                }
                if (isInterval ? inInterval(dataType, entryValue, value) : equalsValue(dataType, entryValue, value)) {
                    return true;
                }
            }
        } catch (NumberFormatException e) {
            logger.error("BizDataEntryHelper value format error: {}", value, e);
        }
        return false;
    }

    private static boolean inInterval(DataTypeEnum dataType, String interval, String value) {
        switch (dataType) {
            case NUMBER:
            case PERCENT:
                BigDecimal number = new BigDecimal(value);
                BigDecimal min = BizItemEntryHelper.stringToDecimalRange(interval, true);
                BigDecimal max = BizItemEntryHelper.stringToDecimalRange(interval, false);
                // A null bound from the range parser leaves that side open. For example, with min
                // 10 and no max, 10 and 500 pass while 9.99 fails. Both ends are inclusive.
                return (min == null || number.compareTo(min) >= 0) && (max == null || number.compareTo(max) <= 0);
            case DATE:
                Date date = BizItemEntryHelper.stringToDate(value);
                Date start = BizItemEntryHelper.stringToDateRange(interval, true);
                Date end = BizItemEntryHelper.stringToDateRange(interval, false);
                // A value that does not parse to a date never matches. The !before and !after
                // checks keep both range ends inclusive.
                return date != null && (start == null || !date.before(start)) && (end == null || !date.after(end));
            default:
                // Data types other than number, percent and date compare the interval text with
                // the value as plain strings.
                return StringUtils.equals(interval, value);
        }
    }

    private static boolean equalsValue(DataTypeEnum dataType, String entryValue, String value) {
        switch (dataType) {
            case NUMBER:
            case PERCENT:
                // compareTo treats "5" and "5.00" as equal, which BigDecimal.equals would not.
                return new BigDecimal(entryValue).compareTo(new BigDecimal(value)) == 0;
            default:
                return StringUtils.equals(entryValue, value);
        }
    }
}
