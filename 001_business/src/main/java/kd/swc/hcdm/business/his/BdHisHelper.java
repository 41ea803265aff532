/*
 * Classifies history version records by their enable and data-status strings, and tests their
 * effective range, bsed to bsled, against a date or a date range with both ends inclusive.
 * getDataInSection builds on checkDateInSection to pick the version that covers a given date.
 */
package kd.swc.hcdm.business.his;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * @Description 历史数据工具类
 */
public class BdHisHelper {

    /**
     * 历史数据是否有效：启用且数据状态为0、1、2
     * @param hisObj 历史对象
     * @return true 有效
     */
    public static boolean checkAvailableVersion(DynamicObject hisObj) {
        String dataStatus = hisObj.getString("datastatus");
        String enableStatus = hisObj.getString("enable");
        boolean isNormal = false;
        // StringUtils.equals is null-safe, so a missing enable or datastatus value yields false
        // rather than throwing.
        if (StringUtils.equals(enableStatus, "1") && (StringUtils.equals(dataStatus, "2") || StringUtils.equals(dataStatus, "1") || StringUtils.equals(dataStatus, "0"))) {
            isNormal = true;
        }
        return isNormal;
    }

    /**
     * 历史数据是否生效：启用且数据状态为1
     * @param hisObj 历史对象
     * @return true 生效
     */
    public static boolean checkEffectingVersion(DynamicObject hisObj) {
        String dataStatus = hisObj.getString("datastatus");
        String enableStatus = hisObj.getString("enable");
        boolean isNormal = false;
        // Only the single status "1" qualifies here, a narrower test than checkAvailableVersion.
        if (StringUtils.equals(enableStatus, "1") && StringUtils.equals(dataStatus, "1")) {
            isNormal = true;
        }
        return isNormal;
    }

    /**
     * 启用且数据状态为1、0、2时返回true
     * @param hisObj 历史对象
     * @return 判断结果
     */
    public static boolean checkInvalidVersion(DynamicObject hisObj) {
        String dataStatus = hisObj.getString("datastatus");
        String enableStatus = hisObj.getString("enable");
        boolean isNormal = false;
        // Accepts the same statuses as checkAvailableVersion: enable "1" with datastatus "0", "1"
        // or "2".
        if (StringUtils.equals(enableStatus, "1") && (StringUtils.equals(dataStatus, "1") || StringUtils.equals(dataStatus, "0") ||StringUtils.equals(dataStatus, "2")) ) {
            isNormal = true;
        }
        return isNormal;
    }

    /**
     * Tests whether the version's closed range [bsed, bsled] overlaps the closed range [startDate,
     * endDate]; a null on either side throws KDBizException rather than returning false.
     */
    public static boolean checkDateOverlap(DynamicObject versionObj,Date startDate, Date endDate){
        Date bsed = versionObj.getDate("bsed");
        Date bsled = versionObj.getDate("bsled");

        if (startDate == null || endDate == null) {
            throw new KDBizException("checkDateInSection targetDate is null");
        }
        if (bsed == null || bsled == null) {
            throw new KDBizException("bsed or bsled is null");
        }
        long startDateTime = startDate.getTime();
        long endDateTime = endDate.getTime();

        long bsedTime = bsed.getTime();
        long bsledTime = bsled.getTime();

        // Two closed ranges overlap when each starts no later than the other ends; with bsed 100,
        // bsled 200, start 200 and end 300, both tests hold (200 >= 200, 100 <= 300), so touching
        // ends count as overlap.
        return (bsledTime >= startDateTime && bsedTime <= endDateTime);
    }

    /**
     * 判断时间在区间内（包含起始时间、结束时间）
     * @param versionObj 版本对象
     * @param startDate 开始时间
     * @return true 在日期内，false 不在日期内
     */
    public static boolean checkDateInSection(DynamicObject versionObj,Date startDate) {
        Date bsed = versionObj.getDate("bsed");
        Date bsled = versionObj.getDate("bsled");

        if (startDate == null) {
            throw new KDBizException("checkDateInSection targetDate is null");
        }
        if (bsed == null || bsled == null) {
            throw new KDBizException("bsed or bsled is null");
        }
        long startDateTime = startDate.getTime();
        long bsedTime = bsed.getTime();
        long bsledTime = bsled.getTime();
        // Both bounds are inclusive: with bsed 100 and bsled 200, a start of 100 or 200 returns
        // true and 201 returns false.
        return (startDateTime >= bsedTime && startDateTime <= bsledTime);
    }

    /**
     * 根据指定日期返回相应的区间（包含起始时间、结束时间）内的版本对象
     * @param adjVersionObjs 版本历史集合
     * @param effectiveDate 指定生效日期
     * @return 区间内的对象（没有找到返回NULL）
     */
    public static DynamicObject getDataInSection(List<DynamicObject> adjVersionObjs,Date effectiveDate){
        // A null or empty list returns null without touching effectiveDate; otherwise a null date
        // throws on the first element.
        if (CollectionUtils.isNotEmpty(adjVersionObjs)) {
            for (DynamicObject adjVersionObj : adjVersionObjs) {
                // The first match in list order wins, so with overlapping versions the caller's
                // ordering decides which one is returned.
                if(BdHisHelper.checkDateInSection(adjVersionObj,effectiveDate)){
                    return adjVersionObj;
                }
            }
        }
        return null;
    }
}
