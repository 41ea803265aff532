/*
 * Static data-access helpers for the hcdm_adjfileinfo salary-adjustment file and related entities.
 * Most build QFilters and query through SWCDataServiceHelper; updateCurrentDataStatus instead
 * reads and batch-updates the entity's own table with SQL on the hcdm route. enableToHis clones
 * current rows into new time versions and saves them through BaseDataHisHelper.
 * buildAdjFileRelateLog gathers, per file, the open approval bills and unfinished sync batches
 * that block an operation. The methods share no state, and each one that takes an id collection or
 * map returns an empty result, or does nothing, when it is empty.
 */
package kd.swc.hcdm.business.salaryadjfile.dao;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.business.HCDMDbHelper;
import kd.swc.hcdm.business.adjapprbill.enums.SynStatusEnum;
import kd.swc.hcdm.business.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.common.entity.adjfile.AdjFileInfo;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCDbUtil;
import kd.swc.hsbp.common.util.SWCMServiceUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

/**
 * 定调薪档案数据访问
 */
public class SalaryAdjFileServiceHelper {

    private static final String ADJFILE_ENTITY = "hcdm_adjfileinfo";

    /**
     * Route for the batch update in updateCurrentDataStatus; the other methods go through
     * SWCDataServiceHelper instead.
     */
    private static final DBRoute ROUTE_HCDM = new DBRoute("hcdm");

    private SalaryAdjFileServiceHelper() {
    }

    /**
     * 按时间版本失效或重新生效：失效时从 date 次日起生成不可用的版本，重新生效时从 date 起生成可用的版本
     */
    public static void enableToHis(String entityNumber, Set<Long> boIds, Date date, boolean isUnable) {
        enableToHis(entityNumber, boIds, date, isUnable, null);
    }

    /**
     * 同上，新版本记在事件 eventId 下
     */
    public static void enableToHis(String entityNumber, Set<Long> boIds, Date date, boolean isUnable, Long eventId) {
        // With no ids or no date, nothing is loaded or written.
        if (CollectionUtils.isEmpty(boIds) || date == null) {
            return;
        }
        DynamicObject[] currents = new SWCDataServiceHelper(entityNumber).loadDynamicObjectArray(boIds.toArray());
        if (currents == null || currents.length == 0) {
            return;
        }
        // Disabling starts the day after date, so the current version still covers date itself;
        // re-enabling starts on date. Example: date is the 10th and isUnable is true, so the new
        // version runs from the 11th to the max end date.
        Date versionBsed = isUnable ? addDays(date, 1) : date;
        Date maxBsled = SWCDateTimeUtils.getMaxBsled();
        Date today = SWCDateTimeUtils.getTodayDateWithoutTime();
        CloneUtils cloneUtils = new CloneUtils(false, true);
        List<DynamicObject> versions = Lists.newArrayListWithExpectedSize(currents.length);
        for (DynamicObject current : currents) {
            // Each version is a clone of a current row, and its boid points back at that row's id,
            // so the version belongs to the same business object.
            DynamicObject version = (DynamicObject) cloneUtils.clone(current);
            version.set("boid", current.getLong("id"));
            version.set("bsed", versionBsed);
            version.set("bsled", maxBsled);
            version.set("enable", isUnable ? "0" : "1");
            // A version starting after today gets data status 2, any other gets 1. Example with
            // dates carrying no time of day: today is the 10th, so disabling on the 10th gives a
            // start of the 11th and status 2, while re-enabling on the 10th gives status 1.
            version.set("datastatus", versionBsed.after(today) ? "2" : "1");
            versions.add(version);
        }
        // All versions are saved in one call under eventId, which is null when called through the
        // shorter overload.
        BaseDataHisHelper.saveTimeVersion(versions.toArray(new DynamicObject[0]), true, eventId);
    }

    /**
     * Calendar arithmetic in the default time zone keeps the time of day and rolls month ends
     * over, e.g. the 31st plus one day is the 1st of the next month.
     */
    private static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * 档案关联的未完成员工定调薪申请单、未完成的定调薪同步数据的提示：
     * apprBillRelateLog / adjSalSynRelateLog -> (档案ID -> 提示)
     */
    public static Map<String, Map<Long, String>> buildAdjFileRelateLog(Set<Long> fileIds, String opName) {
        // Both keys are put in before the empty check, so callers can always read both maps, even
        // for empty fileIds.
        Map<String, Map<Long, String>> result = Maps.newHashMapWithExpectedSize(2);
        Map<Long, String> apprBillRelateLog = Maps.newHashMapWithExpectedSize(16);
        Map<Long, String> adjSalSynRelateLog = Maps.newHashMapWithExpectedSize(16);
        result.put("apprBillRelateLog", apprBillRelateLog);
        result.put("adjSalSynRelateLog", adjSalSynRelateLog);
        if (CollectionUtils.isEmpty(fileIds)) {
            return result;
        }
        // Application-person rows link files to approval bills; only bills whose status is in
        // IN_TRANSIT_BILL_STATUS count.
        DynamicObject[] apprPersons = new SWCDataServiceHelper("hcdm_adjapprperson").query("id,adjfile.id,adjapprbill.billno",
            new QFilter[] {new QFilter("adjfile.id", "in", fileIds),
                new QFilter("adjapprbill.billstatus", "in", CommonHcdmBizHelper.IN_TRANSIT_BILL_STATUS)});
        String apprBillTpl = ResManager.loadKDString("存在未完成的员工定调薪申请单（{0}），不允许{1}。",
            "SalaryAdjFileServiceHelper_0", "swc-hcdm-business", new Object[0]);
        // Each file gets one message listing all its bill numbers plus opName. Example: file 7
        // with bills B2 and B1 gets the template filled with "B1、B2".
        joinNumbers(apprPersons, "adjfile.id", "adjapprbill.billno")
            .forEach((fileId, billNos) -> apprBillRelateLog.put(fileId, MessageFormat.format(apprBillTpl, billNos, opName)));

        // Sync details that are to-sync, syncing or failed block the operation, and their batch
        // numbers are listed the same way.
        DynamicObject[] syncDetails = new SWCDataServiceHelper("hcdm_adjsalsyndetail").query("id,adjfile.id,batchnumber",
            new QFilter[] {new QFilter("adjfile.id", "in", fileIds),
                new QFilter("status", "in", new String[] {SynStatusEnum.TO_SYNC.getCode(), SynStatusEnum.SYNCHING.getCode(),
                    SynStatusEnum.FAILED.getCode()})});
        String syncTpl = ResManager.loadKDString("存在未同步完成的定调薪同步数据（批次号：{0}），不允许{1}。",
            "SalaryAdjFileServiceHelper_1", "swc-hcdm-business", new Object[0]);
        joinNumbers(syncDetails, "adjfile.id", "batchnumber")
            .forEach((fileId, batches) -> adjSalSynRelateLog.put(fileId, MessageFormat.format(syncTpl, batches, opName)));
        return result;
    }

    /**
     * Groups non-blank numbers by the id field; the TreeSet sorts them and drops duplicates.
     * Example: rows (7,B2), (7,B1), (7,B2) give 7 → "B1、B2". Ids whose rows all have blank numbers
     * get no entry.
     */
    private static Map<Long, String> joinNumbers(DynamicObject[] rows, String idField, String numberField) {
        Map<Long, Set<String>> numbersOfId = Maps.newHashMap();
        for (DynamicObject row : rows) {
            String number = row.getString(numberField);
            if (number != null && !number.isEmpty()) {
                numbersOfId.computeIfAbsent(row.getLong(idField), key -> Sets.newTreeSet()).add(number);
            }
        }
        Map<Long, String> result = Maps.newHashMapWithExpectedSize(numbersOfId.size());
        numbersOfId.forEach((id, numbers) -> result.put(id, String.join("、", numbers)));
        return result;
    }

    /**
     * 已废弃（数据状态为 -1）的数据ID
     */
    public static Set<Long> getAbandonIds(String entityNumber, Collection<Long> ids) {
        if (CollectionUtils.isEmpty(ids)) {
            return Sets.newHashSet();
        }
        // Only ids that are found and have data status -1 end up in the returned set.
        DynamicObject[] abandons = new SWCDataServiceHelper(entityNumber).query("id",
            new QFilter[] {new QFilter("id", "in", ids), new QFilter("datastatus", "=", "-1")});
        return Arrays.stream(abandons).map(obj -> obj.getLong("id")).collect(Collectors.toSet());
    }

    /**
     * 档案的单据状态；档案不存在或ID不是数字时返回 null
     */
    public static String getAdjFileStatuByFileId(String fileId) {
        // Blank or non-numeric input returns null instead of throwing; " 12 " is trimmed and
        // parsed as 12, while "abc" gives null.
        if (fileId == null || fileId.trim().isEmpty()) {
            return null;
        }
        long id;
        try {
            id = Long.parseLong(fileId.trim());
        } catch (NumberFormatException e) {
            return null;
        }
        DynamicObject file = new SWCDataServiceHelper(ADJFILE_ENTITY).queryOne("id,status",
            new QFilter[] {new QFilter("id", "=", id)});
        return file == null ? null : file.getString("status");
    }

    /**
     * 定调薪项目，键为项目ID
     */
    public static Map<Long, DynamicObject> getStandardItemMap(String selectProperties, Set<Long> itemIds) {
        if (CollectionUtils.isEmpty(itemIds)) {
            return Maps.newHashMap();
        }
        DynamicObject[] items = new SWCDataServiceHelper("hsbs_standarditem").query(selectProperties,
            new QFilter[] {new QFilter("id", "in", itemIds)});
        // If the same id comes back twice, the first row is kept.
        return Arrays.stream(items).collect(Collectors.toMap(item -> item.getLong("id"), Function.identity(), (i1, i2) -> i1));
    }

    /**
     * 任岗人员的定调薪档案（未废弃，所有版本）
     */
    public static DynamicObject[] queryFileDataByDepempId(String selectProperties, Set<Long> depEmpIds) {
        if (CollectionUtils.isEmpty(depEmpIds)) {
            return new DynamicObject[0];
        }
        // There is no current-version condition, so every version of each matching file is
        // returned; only rows with status E are left out.
        return new SWCDataServiceHelper(ADJFILE_ENTITY).query(selectProperties,
            new QFilter[] {new QFilter("depemp.id", "in", depEmpIds), new QFilter("status", "!=", "E")});
    }

    /**
     * 按来源版本同步当前版本的状态：来源版本可用时当前版本为已审核、可用；来源版本不可用且已生效（数据状态非待生效）时为已失效、不可用
     *
     * @param sourceVIdMap 当前版本ID -> 来源版本ID
     */
    public static void updateCurrentDataStatus(String entityNumber, Map<Long, Long> sourceVIdMap) {
        if (MapUtils.isEmpty(sourceVIdMap)) {
            return;
        }
        // The table name is the metadata alias of the given entity, so the SQL follows whatever
        // entity number the caller passes.
        String tableName = EntityMetadataCache.getDataEntityType(entityNumber).getAlias();
        // Several current versions may share one source version, so source ids are deduplicated
        // before the placeholder list is built.
        List<Long> sourceVIds = Lists.newArrayList(Sets.newHashSet(sourceVIdMap.values()));
        String querySql = "select fid, fenable, fdatastatus from " + tableName + " where fid in "
            + HCDMDbHelper.getFidHolder(sourceVIds.size());
        Map<Long, String[]> sourceMap = Maps.newHashMapWithExpectedSize(sourceVIds.size());
        try (DataSet dataSet = HCDMDbHelper.queryDataSet(querySql, sourceVIds.toArray())) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                sourceMap.put(row.getLong("fid"), new String[] {row.getString("fenable"), row.getString("fdatastatus")});
            }
        }
        List<Object[]> params = Lists.newArrayListWithExpectedSize(sourceVIdMap.size());
        for (Map.Entry<Long, Long> entry : sourceVIdMap.entrySet()) {
            String[] source = sourceMap.get(entry.getValue());
            // A current version whose source row was not found is left untouched.
            if (source == null) {
                continue;
            }
            // A blank source data status is treated as 1.
            String dataStatus = source[1] == null || source[1].trim().isEmpty() ? "1" : source[1].trim();
            // Enabled source: the current version becomes status C, enabled, with the source data
            // status copied. Disabled source: status D and disabled, unless its data status is 2,
            // in which case the row is skipped. Example: source (0, blank) gives D, 0, 1, and
            // source (0, 2) gives no update.
            if ("1".equals(source[0])) {
                params.add(new Object[] {"C", "1", dataStatus, entry.getKey()});
            } else if (!"2".equals(dataStatus)) {
                params.add(new Object[] {"D", "0", dataStatus, entry.getKey()});
            }
        }
        if (!params.isEmpty()) {
            // One batched statement; each parameter array follows the order status, enable, data
            // status, fid.
            SWCDbUtil.executeBatch(ROUTE_HCDM,
                "update " + tableName + " set fstatus = ?, fenable = ?, fdatastatus = ? where fid = ?", params);
        }
    }

    /**
     * 按本应用可用的雇员组过滤
     */
    @SuppressWarnings("unchecked")
    public static QFilter getEmpGroupFilter(String fieldName) {
        // Employee groups for app hcdm come from the hbss IHBSSService. A null reply turns into an
        // in-filter on an empty list.
        List<Long> empGroupIds = (List<Long>) SWCMServiceUtils.invokeHRMPService("hbss", "IHBSSService",
            "getEmpgroupByAppNumber", new Object[] {"hcdm"});
        return new QFilter(fieldName, "in", empGroupIds == null ? Lists.newArrayList() : empGroupIds);
    }

    /**
     * 同一任岗人员是否已有其他（未废弃的）定调薪档案
     */
    public static boolean isExistAdjFile(AdjFileInfo adjFileInfo) {
        // With no info or a depemp id of 0 there is nothing to compare, so the answer is false.
        if (adjFileInfo == null || adjFileInfo.getDepempId() == 0L) {
            return false;
        }
        QFilter depEmpFilter = new QFilter("depemp.id", "=", adjFileInfo.getDepempId());
        BaseDataHisHelper.addHisCurrFilter(depEmpFilter);
        List<QFilter> filters = Lists.newArrayList(depEmpFilter, new QFilter("status", "!=", "E"));
        // Both the file's boid and its id are excluded when non-zero, so the file is not counted
        // against itself whichever id the caller holds.
        if (adjFileInfo.getBoId() != 0L) {
            filters.add(new QFilter("id", "!=", adjFileInfo.getBoId()));
        }
        if (adjFileInfo.getId() != 0L) {
            filters.add(new QFilter("id", "!=", adjFileInfo.getId()));
        }
        return new SWCDataServiceHelper(ADJFILE_ENTITY).isExists(filters.toArray(new QFilter[0]));
    }

    /**
     * 档案（人员与状态）
     */
    public static DynamicObject[] queryAdjFileInfoByFileId(Set<Long> fileIds) {
        if (CollectionUtils.isEmpty(fileIds)) {
            return new DynamicObject[0];
        }
        return new SWCDataServiceHelper(ADJFILE_ENTITY).query("id,boid,person.id,status,enable,iscurrentversion",
            new QFilter[] {new QFilter("id", "in", fileIds)});
    }

    public static DynamicObject queryFileDataByFileId(String selectProperties, long fileId) {
        return new SWCDataServiceHelper(ADJFILE_ENTITY).queryOne(selectProperties, new QFilter[] {new QFilter("id", "=", fileId)});
    }
}
