/*
 * Shared constants for sync generation: the cutoff end date, codes for the sync type and the
 * sync-record status, and the field list for reading existing sync details.
 */
package kd.swc.hcdm.business.salaryadjsync;

import java.util.Calendar;
import java.util.Date;

/**
 * 定调薪同步常量
 */
public final class SalaryAdjSyncConstants {

    /**
     * 最大失效日期：失效日期晚于它的数据视为长期有效（2999-12-31 为长期有效的失效日期）
     */
    public static final Date MAX_EXPIRE_DATE;

    static {
        Calendar calendar = Calendar.getInstance();
        // Clearing first zeroes the time fields, so the constant is midnight in the default time
        // zone at class load.
        calendar.clear();
        calendar.set(2999, Calendar.DECEMBER, 30);
        MAX_EXPIRE_DATE = calendar.getTime();
    }

    /**
     * 同步类型：新增、失效、删除
     */
    public static final String SYNC_TYPE_ADD = "1";
    public static final String SYNC_TYPE_EXPIRE = "2";
    public static final String SYNC_TYPE_DELETE = "3";

    /**
     * 同步记录状态：同步中、同步完成、未同步
     */
    public static final String SYNC_STATUS_SYNCING = "0";
    public static final String SYNC_STATUS_COMPLETE = "1";
    public static final String SYNC_STATUS_TO_SYNC = "9";

    /**
     * 已有同步明细的查询字段
     */
    public static final String SYNC_DETAIL_QUERY_PROPS = "id,adjsalsyn,salaryadjrecord.id,salaryadjrecordboid,adjfile.id,"
        + "salarystditem.id,bizdatacode,syntype,status,errormsg,errormessage";

    private SalaryAdjSyncConstants() {
    }
}
