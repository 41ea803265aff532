/*
 * Defines the columns of a business-item entry grid and converts the values kept in its single
 * text field to and from dates, date ranges, numbers and number ranges. createEntryBuildParam
 * builds one column container for each key in ALL_ENTRY_FIELDS, and createEntryAp wraps them into
 * the entry control named entryentity. getEntryFieldNotIn returns the complement of a chosen set
 * of those keys. Stored values are strings: dates as epoch milliseconds, and ranges as two bounds
 * joined by INTERVAL_SEPARATOR, where either number bound may be empty. The parse methods read
 * that format back, and dbValueToDisplayValue and checkIntervalOverlap build on them.
 */
package kd.swc.hcdm.business.adjapprbill.analysis;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.control.EntryAp;
import kd.swc.hcdm.common.enums.DataTypeEnum;
import kd.swc.hsbp.common.dynamic.grid.DateParamContainer;
import kd.swc.hsbp.common.dynamic.grid.DateRangeParamContainer;
import kd.swc.hsbp.common.dynamic.grid.DecimalFieldParamContainer;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainer;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainerBaseHelper;
import kd.swc.hsbp.common.dynamic.grid.TextAreaFieldParamContainer;
import kd.swc.hsbp.common.dynamic.grid.TextFieldParamContainer;
import kd.swc.hsbp.common.entity.SWCI18NParam;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * 业务项分录的工具类
 *
 */
public class BizItemEntryHelper {
    // 分录中所有的字段标识
    public static final List<String> ALL_ENTRY_FIELDS =
        Lists.newArrayList("decimal_min", "decimal_max", "percent_min", "percent_max", "daterange", "date", "value", "valuedescription");

    /** 最小值、最大值列标题，支持多语言 */
    public static final SWCI18NParam MIN_CAPTION = new SWCI18NParam("最小值", "BizItemEntryHelper_01", "swc-hcdm-business");

    public static final SWCI18NParam MAX_CAPTION = new SWCI18NParam("最大值", "BizItemEntryHelper_02", "swc-hcdm-business");

    /** 值列标题，支持多语言 */
    public static final SWCI18NParam VALUE_CAPTION = new SWCI18NParam("值", "BizItemEntryHelper_03", "swc-hcdm-business");

    /** 金额、占比、基数数值的允许最大精度 */
    public static final int DECIMAL_PRECISION = 23;

    /** 金额、占比、基数的数值区间小数位数 */
    public static final int DECIMAL_SCALE = 2;

    /** 区间的分隔符 */
    public static final String INTERVAL_SEPARATOR = "-";

    /** 数字无穷大、无穷小 */
    public static final BigDecimal NUMBER_INFINITY = BigDecimal.valueOf(Long.MAX_VALUE);

    /**
     * checkIntervalOverlap puts these in place of a missing lower or upper number bound, so "5-"
     * behaves as the range from 5 up to Long.MAX_VALUE.
     */
    public static final BigDecimal NUMBER_INFINITESIMAL = BigDecimal.valueOf(Long.MIN_VALUE);

    /**
     * 获取除了参数之外的所有分录字段
     *
     *
     * @return 所有分录字段
     */
    public static String[] getEntryFieldNotIn(final String... target) {
        // Keeps the order of ALL_ENTRY_FIELDS. For example, target ("date", "value") yields the
        // other six keys, starting with decimal_min and decimal_max. With no arguments, all eight
        // keys are returned, and any target name that is not an entry field is ignored.
        final List<String> result = Lists.newArrayListWithCapacity(ALL_ENTRY_FIELDS.size());
        for (final String entryField : ALL_ENTRY_FIELDS) {
            if (!ArrayUtils.contains(target, entryField)) {
                result.add(entryField);
            }
        }
        return result.toArray(new String[0]);
    }

    public static EntryAp createEntryAp(final EntityMetadata entityMetadata, final DataTypeEnum dataTypeEnum, final boolean isInterval,
        final int scale) {
        // The column containers are built first because createControlAp needs the complete list to
        // lay the columns out under the entry.
        final List<EntryParamContainer> params = BizItemEntryHelper.createEntryBuildParam(entityMetadata, dataTypeEnum, isInterval, scale);
        final EntryAp entryAp = EntryParamContainerBaseHelper.createEntryAp("entryentity");
        // Turns on row selection checkboxes, multi-row selection and a sequence number column
        // before the columns are attached.
        entryAp.setShowSelChexkbox(true);
        entryAp.setMulti(true);
        entryAp.setShowSeq(true);
        return EntryParamContainerBaseHelper.createControlAp(entryAp, params);
    }

    public static List<EntryParamContainer> createEntryBuildParam(final EntityMetadata entityMetadata, final DataTypeEnum dataTypeEnum,
        final boolean isInterval, final int scale) {
        // This value is passed to setLock on every column and names the submit and audit states.
        final String lockState = "submit,audit";
        final String captionName = VALUE_CAPTION.loadKDString();
        // The capacity of 4 is only an initial size. Eight containers are added, in the same order
        // as ALL_ENTRY_FIELDS.
        final List<EntryParamContainer> allContainer = Lists.newArrayListWithCapacity(4);

        // 日期区间类型
        final DateRangeParamContainer dateRangeParamContainer = new DateRangeParamContainer();
        dateRangeParamContainer.setKey("daterange");
        dateRangeParamContainer.setName(captionName);
        dateRangeParamContainer.setWidth("120px");
        // The range column keeps its two ends under these two separate field keys.
        dateRangeParamContainer.setStartDateFieldKey("daterange_startdate");
        dateRangeParamContainer.setEndDateFieldKey("daterange_enddate");
        dateRangeParamContainer.setLock(lockState);
        allContainer.add(dateRangeParamContainer);

        // 日期类型
        final DateParamContainer dateParamContainer = new DateParamContainer();
        dateParamContainer.setKey("date");
        dateParamContainer.setName(captionName);
        dateParamContainer.setWidth("120px");
        dateParamContainer.setLock(lockState);
        allContainer.add(dateParamContainer);

        // 金额
        final DecimalFieldParamContainer decimalMinParam = new DecimalFieldParamContainer();
        decimalMinParam.setKey("decimal_min");
        String name = MIN_CAPTION.loadKDString();
        // For a single number, the min column holds the value itself, so it takes the generic
        // value caption. decimal_max keeps the max caption whatever isInterval is.
        if (!isInterval) {
            name = captionName;
        }
        decimalMinParam.setName(name);
        decimalMinParam.setEntityMetadata(entityMetadata);
        decimalMinParam.setWidth("120px");
        decimalMinParam.setEnableNull(true);
        decimalMinParam.setZeroShow(true);
        decimalMinParam.setLock(lockState);
        // The caller's scale sets the decimal places of each number column, while
        // DECIMAL_PRECISION caps the total digits at 23.
        decimalMinParam.setScale(scale);
        decimalMinParam.setPrecision(DECIMAL_PRECISION);
        decimalMinParam.setTextAlign("left");
        allContainer.add(decimalMinParam);

        final DecimalFieldParamContainer decimalMaxParam = new DecimalFieldParamContainer();
        decimalMaxParam.setKey("decimal_max");
        decimalMaxParam.setName(MAX_CAPTION.loadKDString());
        decimalMaxParam.setEntityMetadata(entityMetadata);
        decimalMaxParam.setWidth("120px");
        decimalMaxParam.setZeroShow(true);
        decimalMaxParam.setEnableNull(true);
        decimalMaxParam.setLock(lockState);
        decimalMaxParam.setScale(scale);
        decimalMaxParam.setPrecision(DECIMAL_PRECISION);
        decimalMaxParam.setTextAlign("left");
        allContainer.add(decimalMaxParam);

        // 百分比
        final DecimalFieldParamContainer percentMinParam = new DecimalFieldParamContainer();
        percentMinParam.setKey("percent_min");
        String percentName = MIN_CAPTION.loadKDString();
        if (!isInterval) {
            percentName = captionName;
        }
        // The percent suffix is appended to whichever caption was chosen, so a non-interval column
        // gets the value caption followed by (%).
        percentMinParam.setName(percentName + "(%)");
        percentMinParam.setEntityMetadata(entityMetadata);
        percentMinParam.setWidth("120px");
        percentMinParam.setEnableNull(true);
        percentMinParam.setZeroShow(true);
        percentMinParam.setLock(lockState);
        percentMinParam.setScale(scale);
        percentMinParam.setPrecision(DECIMAL_PRECISION);
        percentMinParam.setTextAlign("left");
        allContainer.add(percentMinParam);

        final DecimalFieldParamContainer percentMaxParam = new DecimalFieldParamContainer();
        percentMaxParam.setKey("percent_max");
        percentMaxParam.setName(MAX_CAPTION.loadKDString() + "(%)");
        percentMaxParam.setEntityMetadata(entityMetadata);
        percentMaxParam.setWidth("120px");
        percentMaxParam.setZeroShow(true);
        percentMaxParam.setEnableNull(true);
        percentMaxParam.setLock(lockState);
        percentMaxParam.setScale(scale);
        percentMaxParam.setPrecision(DECIMAL_PRECISION);
        percentMaxParam.setTextAlign("left");
        allContainer.add(percentMaxParam);

        // 文本
        final TextAreaFieldParamContainer value = BizItemEntryHelper.createValueFieldParam(0, captionName, entityMetadata);
        allContainer.add(value);

        // 备注
        final TextFieldParamContainer description = new TextFieldParamContainer();
        description.setDbIgnore(false);
        description.setFieldName("fdescription");
        description.setKey("valuedescription");
        description.setName(
            ResManager.loadKDString("备注", "BizItemEntryHelper_04", "swc-hcdm-business", new Object[0]));
        description.setLock("submit,audit");
        description.setEntityMetadata(entityMetadata);
        description.setWidth("120px");
        description.setLock(lockState);
        allContainer.add(description);

        return allContainer;
    }

    /**
     * 根据不同类型的类别生成不同长度的文本
     *
     * @param dataLength 数据长度
     * @param name       列的名字
     * @return 文本
     */
    public static TextAreaFieldParamContainer createValueFieldParam(final int dataLength, final String name, final EntityMetadata entityMetadata) {
        final TextAreaFieldParamContainer value = new TextAreaFieldParamContainer();
        value.setDbIgnore(false);
        value.setKey("value");
        value.setFieldName("fvalue");
        value.setName(name);
        value.setFieldName("fvalue");
        value.setLock("submit,audit");
        value.setEntityMetadata(entityMetadata);
        value.setWidth("120px");
        value.setEditStyle(0);
        // A dataLength of 0 falls back to 2000, and any other value is used as given.
        value.setMaxLength(dataLength == 0 ? 2000 : dataLength);
        return value;
    }

    /**
     * 区段字段的名称，也是对应实体的key
     *
     * @param onePartFieldName 小值或者大值字段名
     * @param start            是否是小值字段
     * @return 另一个字段的名称、key
     */
    public static String getPartOfIntervalName(final String onePartFieldName, final boolean start) {
        // Keeps everything up to and including the last underscore and appends the requested
        // suffix. For example, ("decimal_min", false) gives "decimal_max" and ("percent_max",
        // true) gives "percent_min". A name without an underscore yields just "min" or "max".
        final String suffix = start ? "min" : "max";
        return onePartFieldName.substring(0, onePartFieldName.lastIndexOf('_') + 1) + suffix;
    }

    public static String dateRangeToString(final Date start, final Date end) {
        String result = "";
        // Both ends are required, and if either is null the result is empty. Dates are written as
        // epoch milliseconds, so 1000 and 2000 become "1000-2000", the form that stringToDateRange
        // reads back.
        if (start != null && end != null) {
            result = String.format("%d%s%d", start.getTime(), INTERVAL_SEPARATOR, end.getTime());
        }
        return result;
    }

    public static String dateToString(final Date target) {
        if (target == null) {
            return "";
        }
        // Epoch milliseconds as text, matching what stringToDate parses.
        return target.getTime() + "";
    }

    /**
     * 把字符串转成日期区间
     *
     * @param value 日期区间字符串
     * @return 小值所对应的日期，或大值所对应的日期
     */
    public static Date stringToDateRange(final String value, final boolean start) {
        if (StringUtils.isEmpty(value)) {
            return null;
        }

        // Index 0 is the start and index 1 the end of the "millis-millis" form. Text without a
        // separator makes the end lookup throw ArrayIndexOutOfBoundsException, and non-numeric
        // text throws NumberFormatException.
        return new Date(Long.parseLong(value.split(INTERVAL_SEPARATOR)[start ? 0 : 1]));
    }

    /**
     * 把字符串转成日期
     *
     * @param value 日期字符串
     * @return 对应的日期
     */
    public static Date stringToDate(final String value) {
        if (StringUtils.isEmpty(value)) {
            return null;
        }

        return new Date(Long.parseLong(value));
    }

    public static BigDecimal stringToDecimal(final String value) {
        BigDecimal result = null;
        // Empty or non-numeric text yields null instead of a parse attempt.
        if (StringUtils.isNotEmpty(value) && NumberUtils.isNumber(value)) {
            result = new BigDecimal(value);
        }
        return result;
    }

    /**
     * 数值区间转为字符串
     *
     * @param start 区间小值
     * @param end   区间大值
     * @return 数值区间字符串
     */
    public static String decimalRangeToString(final BigDecimal start, final BigDecimal end) {
        // A missing bound leaves its side empty but keeps the separator. For example, (5, null)
        // gives "5-" and (null, 8) gives "-8", and stringToDecimalRange relies on that leading or
        // trailing separator to tell which bound is open.
        if (start == null && end == null) {
            return "";
        }

        return String.format("%s%s%s", start == null ? "" : decimalToString(start), INTERVAL_SEPARATOR,
            end == null ? "" : decimalToString(end));
    }

    /**
     * 数值转字符串
     *
     * @param target 目标数值
     * @return 数值的字符串
     */
    public static String decimalToString(final BigDecimal target) {
        if (target == null) {
            return "";
        }
        // toPlainString avoids exponent notation, so a value such as 1E+3 is written as 1000 and
        // stays parseable after splitting on the separator.
        return target.toPlainString();
    }

    /**
     * 把数值区间转成数值
     *
     * @param start 是否是小值
     * @return 数值区间的小值或大值
     */
    public static BigDecimal stringToDecimalRange(final String value, final boolean start) {
        if (StringUtils.isEmpty(value)) {
            return null;
        }
        // String.split drops trailing empty strings, so "5-" gives just ["5"] while "-8" gives
        // ["", "8"]. The endsWith and startsWith checks pick the index that exists and return null
        // for the open side. "3-8" falls to the last branch and yields 3 or 8.
        final String[] split = value.split(INTERVAL_SEPARATOR);
        if (value.endsWith(INTERVAL_SEPARATOR)) {
            return start ? new BigDecimal(split[0]) : null;
        } else if (value.startsWith(INTERVAL_SEPARATOR)) {
            return start ? null : new BigDecimal(split[1]);
        } else {
            return start ? new BigDecimal(split[0]) : new BigDecimal(split[1]);
        }
    }

    /**
     * 根据值,返回要显示的内容
     *
     * @param dbValue 值
     * @return 要显示的内容
     */
    public static String dbValueToDisplayValue(final DataTypeEnum dataTypeEnum, final boolean isInterval, final String dbValue) {
        // Single numbers and percents, and any data type not handled below, are shown as stored.
        String displayValue = dbValue;
        switch (dataTypeEnum) {
            case DATE:
                if (isInterval) {
                    // 日期区间
                    final Date start = BizItemEntryHelper.stringToDateRange(dbValue, true);
                    final Date end = BizItemEntryHelper.stringToDateRange(dbValue, false);
                    // Both range ends are formatted as dates and joined with a tilde.
                    displayValue = SWCDateTimeUtils.formatDate(start) + " ~ " + SWCDateTimeUtils.formatDate(end);
                } else {
                    // 日期
                    final Date date = BizItemEntryHelper.stringToDate(dbValue);
                    displayValue = SWCDateTimeUtils.formatDate(date);
                }
                break;
            case NUMBER:
            case PERCENT:
                // Only percent values get a % sign, and it is used only in the open-ended
                // captions.
                final String suffix = dataTypeEnum == DataTypeEnum.NUMBER ? "" : "%";
                if (isInterval) {
                    // 最大值，最小值
                    final BigDecimal start = BizItemEntryHelper.stringToDecimalRange(dbValue, true);
                    final BigDecimal end = BizItemEntryHelper.stringToDecimalRange(dbValue, false);
                    // Both bounds give "3-8". Only a lower bound gives the localized text ending
                    // in 以上, e.g. "5%以上" for a percent, and only an upper bound gives the text
                    // ending in 以下. With neither bound, the stored text is kept.
                    if (start != null && end != null) {
                        displayValue = MessageFormat.format("{0}-{1}", start.toPlainString(), end.toPlainString());
                    } else if (start != null) {
                        displayValue = MessageFormat.format(ResManager.loadKDString("{0}{1}以上", "BizItemEntryHelper_05", "swc-hcdm-business"),
                            start.toPlainString(), suffix);
                    } else if (end != null) {
                        displayValue = MessageFormat.format(ResManager.loadKDString("{0}{1}以下", "BizItemEntryHelper_06", "swc-hcdm-business"),
                            end.toPlainString(), suffix);
                    }
                }
                break;
        }
        return displayValue;
    }

    public static boolean checkIntervalOverlap(final String source, final String target, final DataTypeEnum dataType) {
        // Ranges are treated as closed, so touching ends count as an overlap: "1-5" and "5-9" give
        // true because 5 >= 5 and 1 <= 9. Data types other than DATE, NUMBER and PERCENT return
        // false.
        boolean isOverlap = false;
        switch (dataType) {
            case DATE:
                final Date sourceStart = BizItemEntryHelper.stringToDateRange(source, true);
                final Date sourceEnd = BizItemEntryHelper.stringToDateRange(source, false);
                final Date targetStart = BizItemEntryHelper.stringToDateRange(target, true);
                final Date targetEnd = BizItemEntryHelper.stringToDateRange(target, false);

                // A date range missing either end never overlaps anything.
                if (sourceStart == null || sourceEnd == null || targetStart == null || targetEnd == null) {
                    break;
                }

                isOverlap = (sourceEnd.compareTo(targetStart) >= 0 && sourceStart.compareTo(targetEnd) <= 0)
                    || (targetEnd.compareTo(sourceStart) >= 0 && targetStart.compareTo(sourceEnd) <= 0);
                break;
            case NUMBER:
            case PERCENT:
                // Open number ends are widened to the Long bounds, so "5-" overlaps "100-200"
                // because 5 <= 200 and Long.MAX_VALUE >= 100.
                BigDecimal sourceMin = BizItemEntryHelper.stringToDecimalRange(source, true);
                sourceMin = sourceMin == null ? NUMBER_INFINITESIMAL : sourceMin;
                BigDecimal sourceMax = BizItemEntryHelper.stringToDecimalRange(source, false);
                sourceMax = sourceMax == null ? NUMBER_INFINITY : sourceMax;
                BigDecimal targetMin = BizItemEntryHelper.stringToDecimalRange(target, true);
                targetMin = targetMin == null ? NUMBER_INFINITESIMAL : targetMin;
                BigDecimal targetMax = BizItemEntryHelper.stringToDecimalRange(target, false);
                targetMax = targetMax == null ? NUMBER_INFINITY : targetMax;

                isOverlap = (sourceMax.compareTo(targetMin) >= 0 && sourceMin.compareTo(targetMax) <= 0)
                    || (targetMax.compareTo(sourceMin) >= 0 && targetMin.compareTo(sourceMax) <= 0);
                break;
        }
        return isOverlap;
    }
}
