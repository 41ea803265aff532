/*
 * Queries and saves salary-adjustment records, versioned history data tied to an adjustment file
 * and a standard item. Most reads go through a helper bound to the record entity and combine a
 * file filter with status conditions: status "C", init status "2" or a single space, and for
 * version lists also data status 0 to 2 and enable "1". Saving runs the platform "save" operation
 * with status and event id passed as option variables. queryCurDateItemVersion chooses its file
 * field and date or item condition from whether a history page is involved.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjfile.entityservice;

import com.google.common.collect.Sets;

import java.text.ParseException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * 侧边调薪记录查询服务
 *
 */
@HrDomainEntity
public class DecideAdjSalaryService {

    private static final String ENTITY_NUMBER = "hcdm_salaryadjrecord";

    private final SWCDataServiceHelper helper = new SWCDataServiceHelper(ENTITY_NUMBER);

    private static String getSelectProperties() {
        return SWCHisBaseDataHelper.getSelectProperties(ENTITY_NUMBER);
    }

    private static Log logger = LogFactory.getLog(DecideAdjSalaryService.class);

    /**
     * Loads full records for the given file ids with status "C" and init status "2" or blank; when
     * withCurrentVersion is true the history helper adds a current-version condition to the file
     * filter, otherwise every version passes.
     */
    public DynamicObject[] queryAllPropertyByFile(Collection<Long> fileIds, boolean withCurrentVersion) {
        QFilter qFilter = new QFilter("salaryadjfile", "in", fileIds);
        if(withCurrentVersion){
            BaseDataHisHelper.addHisCurrFilter(qFilter);
        }
        QFilter statusFilter = new QFilter("status", "=", "C");
        // Init status must be "2" or a single space; records in any other init state are hidden,
        // and the same rule recurs in the other queries here.
        QFilter initstatusFilter = new QFilter("initstatus", "in", new String[] {"2"," "});

        return helper.loadDynamicObjectArray(ENTITY_NUMBER, new QFilter[] { qFilter,  initstatusFilter,statusFilter });
    }


    public DynamicObject generateEmptyEntity() {
        return helper.generateEmptyDynamicObject();
    }

    /**
     * Copies the list into an array and runs the entity's "save" operation with status "C" and the
     * event id as text in the operate option; an empty or null list skips the operation and
     * returns null, so callers must null-check the result, and a null eventId is passed as the
     * text "null".
     */
    public OperationResult saveByOperate(List<DynamicObject> saveItemList,Long eventId) {

        if(CollectionUtils.isNotEmpty(saveItemList)){
            DynamicObject[] dyArray = new DynamicObject[saveItemList.size()];
            dyArray = saveItemList.toArray(dyArray);
            OperateOption option = OperateOption.create();
            option.setVariableValue("status", "C");
            option.setVariableValue("eventId", String.valueOf(eventId));
            return OperationServiceHelper.executeOperate("save", ENTITY_NUMBER, dyArray, option);
        }
        return null;
    }

    /**
     * 调薪档案待当前生效日期的版本数据 默认为查询当前页面当前版本 如果是历史记录页面传入历史调薪档案id
     *
     * @param fileIds       调薪档案业务id
     * @param isHistoryPage 是否是历史记录页面
     * @param itemId        调薪项目id
     */
    public DynamicObject[] queryCurDateItemVersion(Collection<Long> fileIds, Object isHistoryPage, Long itemId) {

        // Today's date is formatted as yyyy-MM-dd and parsed back into a Date for the
        // effective-range filters; on a ParseException the error is only logged and curDate stays
        // null.
        LocalDate now = LocalDate.now();
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");

        String format = now.format(dateTimeFormatter);

        Date curDate = null;

        try {
            curDate = SWCDateTimeUtils.parseDate(format);
        } catch (ParseException e) {
            logger.error("错误信息为{}", e.getMessage());
        }

        QFilter fileFilter = null;



        // A non-empty isHistoryPage selects the history branch: with no item the ids are matched
        // on salaryadjfilevid and must be effective today, while with an item they are matched on
        // salaryadjfile plus that standard item and no date range applies.
        if (ObjectUtils.isNotEmpty(isHistoryPage)) {
            if (SWCObjectUtils.isEmpty(itemId)) {
                fileFilter = new QFilter("salaryadjfilevid", "in", fileIds);
                // 当前生效日期在生效开始时间和生效结束时间范围内
                QFilter bsedfilter = new QFilter("bsed", "<=",curDate);
                bsedfilter.and(new QFilter("bsled", ">=", curDate));
                fileFilter.and(bsedfilter);
            } else {
                fileFilter = new QFilter("salaryadjfile", "in", fileIds);
                fileFilter.and("standarditem.id", "=", itemId);

            }


        } else {
            // Outside the history branch the ids are matched on salaryadjfile; with no item a
            // record must be effective today (bsed <= today <= bsled), so one running from the 1st
            // to the 31st matches on the 15th, while with an item only that standard item is kept,
            // whatever its dates.
            fileFilter = new QFilter("salaryadjfile", "in", fileIds);
            if (SWCObjectUtils.isEmpty(itemId)) {
                // 当前生效日期在生效开始时间和生效结束时间范围内
                QFilter bsedfilter = new QFilter("bsed", "<=",curDate);
                bsedfilter.and(new QFilter("bsled", ">=", curDate));
                fileFilter.and(bsedfilter);
            } else {
                fileFilter.and("standarditem.id", "=", itemId);
            }

        }

        // The history-version condition is added to the file filter, and data status 0, 1 or 2,
        // enable "1" and init status "2" or blank are required in every branch.
        BaseDataHisHelper.addHisVerFilter(fileFilter);
        QFilter statusfilter = new QFilter("datastatus", "in", new String[] { "0", "1", "2" });
        QFilter enablefilter = new QFilter("enable", "=", "1");
        QFilter initstatusFilter = new QFilter("initstatus", "in", new String[] {"2"," "});
        logger.info("queryCurDateItemVersion statusfilter ={}, enablefilter={}, initstatusFilter={}, fileFilter={}",statusfilter,enablefilter,initstatusFilter,fileFilter);
        return helper.query(getSelectProperties(), new QFilter[] { fileFilter, statusfilter,enablefilter,initstatusFilter });

    }

    /**
     * 查询所有版本
     * 
     * @param fileId            调薪档案业务id
     * @param isShowLogicdelete 是否展示逻辑删除
     * @param isHistoryPage     是否是历史记录页面
     */
    public DynamicObject[] queryAllHisVerision(Long fileId, boolean isShowLogicdelete, Object isHistoryPage) {

        // On a history page fileId is read as an hcdm_adjfileinfo id and replaced by that row's
        // boid; the helper declared here is local to this block, so the final query still uses the
        // record helper field.
        if (ObjectUtils.isNotEmpty(isHistoryPage)) {

            SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjfileinfo");
            DynamicObject adjFileVersionDy = helper.queryOne(fileId);
            fileId = adjFileVersionDy.getLong("boid");

        }

        QFilter idFilter = new QFilter("salaryadjfile.id", "=", fileId);
        BaseDataHisHelper.addHisVerFilter(idFilter);
        // Data status 0 to 2 is always shown; -2 is added only when isShowLogicdelete is true, so
        // a logically deleted version appears only in that case.
        Set<String> datastatusSet = Sets.newHashSet(new String[] { "0", "1", "2" });
        if (isShowLogicdelete) {
            datastatusSet.add("-2");
        }
        QFilter statusfilter = new QFilter("datastatus", "in", datastatusSet);
        QFilter initstatusFilter = new QFilter("initstatus", "in", new String[] {"2"," "});
        QFilter enablefilter = new QFilter("enable", "=", "1");

        return helper.query(getSelectProperties(), new QFilter[] { idFilter, statusfilter,enablefilter,initstatusFilter });
    }

    /**
     * Delegates with the entity's full select properties.
     */
    public DynamicObject[] queryRecordByFileAndItem(Collection<Long> fileIds, Collection<Long> itemIds) {
        return queryRecordByFileAndItem(getSelectProperties(), fileIds, itemIds);
    }

    /**
     * Returns records matching any of the file ids and item ids under the history-version
     * condition, status "C" and init status "2" or blank; unlike queryRecordsByFileAndItem it adds
     * no datastatus or enable condition, and the caller chooses the fields.
     */
    public DynamicObject[] queryRecordByFileAndItem(String props, Collection<Long> fileIds,
        Collection<Long> itemIds) {
        QFilter fileIdFilter = new QFilter("salaryadjfile.id", "in", fileIds);
        BaseDataHisHelper.addHisVerFilter(fileIdFilter);
        QFilter itemFilter = new QFilter("standarditem.id", "in", itemIds);

        QFilter initstatusFilter = new QFilter("initstatus", "in", new String[] {"2"," "});
        QFilter statusFilter = new QFilter("status", "=", "C");

        return helper.query(props, new QFilter[] { fileIdFilter, itemFilter, initstatusFilter,statusFilter});
    }
    /**
     * 根据调薪档案与调薪项目查询调薪记录
     *
     * @param fileIds 调薪档案
     * @param itemIds 调薪项目
     * @return {@link DynamicObject[]}
     */
    public DynamicObject[] queryRecordsByFileAndItem(Collection<Long> fileIds,
                                                   Collection<Long> itemIds) {
        // Same file and item match as queryRecordByFileAndItem, but it also requires data status 0
        // to 2 and enable "1", so it can return fewer rows for the same input.
        QFilter fileIdFilter = new QFilter("salaryadjfile.id", "in", fileIds);
        BaseDataHisHelper.addHisVerFilter(fileIdFilter);
        QFilter itemFilter = new QFilter("standarditem.id", "in", itemIds);

        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter dataStatusFilter = new QFilter("datastatus", "in", new String[] { "0", "2", "1" });
        QFilter statusFilter = new QFilter("status", "=", "C");
        QFilter initstatusFilter = new QFilter("initstatus", "in", new String[] {"2"," "});
        return helper.query(getSelectProperties(), new QFilter[] { fileIdFilter, itemFilter,
            dataStatusFilter,statusFilter,enableFilter,initstatusFilter});
    }



    /**
     * Loads only versions whose iscurrentversion is false for the given file ids, with status "C"
     * and init status "2" or blank, so the current version is left out.
     */
    public DynamicObject[] queryAllVersionDecideAdjSalaryObjsByFileBoId(Set<Long> BoIdSet) {
        QFilter boIdFilter = new QFilter("salaryadjfile.id", "in", BoIdSet);
        QFilter versionFilter = new QFilter("iscurrentversion", "=", false);
        QFilter statusFilter = new QFilter("status", "=", "C");
        QFilter initstatusFilter = new QFilter("initstatus", "in", new String[] {"2"," "});
        return helper.loadDynamicObjectArray(new QFilter[] { boIdFilter, versionFilter,statusFilter, initstatusFilter});
    }

    /**
     * 根据条件查询数据
     */
    public DynamicObject[] queryDataByFilter(String selectFields, QFilter[] qFilters) {
        // Passes the caller's fields and filters straight to the helper with no status or version
        // condition added.
        return helper.query(selectFields, qFilters);
    }

    /**
     * Reserves size unique long ids for the record entity.
     */
    public long[] genEventPkId(int size) {
        return DB.genLongIds(ENTITY_NUMBER, size);
    }

    /**
     * 根据过滤条件删除初始化数据
     */
    public void deleteInitDataByFilter(QFilter[] filters) {
        // Deletes every record matching the given filters; no init-status or version condition is
        // added, so the filters alone decide what is removed.
        helper.deleteByFilter(filters);
    }

    /**
     * Like queryAllPropertyByFile, but it also requires data status 0 to 2 and enable "1".
     */
    public DynamicObject[] queryDecAdjReocrdByFileBOIds(Collection<Long> fileIds, boolean withCurrentVersion) {
        QFilter qFilter = new QFilter("salaryadjfile", "in", fileIds);
        if(withCurrentVersion){
            BaseDataHisHelper.addHisCurrFilter(qFilter);
        }
        QFilter statusFilter = new QFilter("status", "=", "C");
        QFilter initstatusFilter = new QFilter("initstatus", "in", new String[] {"2"," "});
        QFilter dataStatusFilter = new QFilter("datastatus", "in", new String[] { "0", "2", "1" });
        QFilter enableFilter = new QFilter("enable", "=", "1");

        return helper.loadDynamicObjectArray(ENTITY_NUMBER, new QFilter[] { qFilter,  initstatusFilter,statusFilter ,dataStatusFilter,enableFilter});
    }
}
