/*
 * Copies actual and final amounts from salary adjustment approval bills whose exchange rate date
 * is today onto the matching salary adjustment history records. main loads the bills and hands
 * them to calcAndCollectData with two empty maps: one from effective date to adjustment file ids,
 * and one from file id to bill entries. collectQFilter turns the date map into an OR of per-date
 * validity filters, and the matching hcdm_adjsalaryhis records are loaded. setAdjSalaryInfo then
 * copies the amounts onto their entries by standard item, and the history records and bills are
 * saved in one new transaction. An empty date map ends the run before the history query or any
 * save.
 */
package kd.swc.hcdm.business.task;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

public class ApprovalBillUpdateTask extends AbstractTask {

    private static Log logger = LogFactory.getLog(ApprovalBillUpdateTask.class);
    /**
     * Scheduler entry point: the request context and parameter map are ignored, and all work is
     * done by main.
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        main();
    }

    @Deprecated
    private void main(){
        // 查询汇率日期为今天的调薪申请单据
        DynamicObject[] bills = queryTodayRateApprovalBill();
        // 收集调薪申请单据关联的档案和生效日期
        Map<Date, Set<Long>> dateFileMap = new HashMap<>(16);
        // 档案id -> 调薪申请单据的分录
        Map<Long, List<DynamicObject>>  idDataMap = new HashMap<>(16);
        // dateFileMap feeds collectQFilter and idDataMap feeds setAdjSalaryInfo, so nothing is
        // written unless these maps are filled here.
        calcAndCollectData(bills, dateFileMap,idDataMap);

        QFilter sumFilter = collectQFilter(dateFileMap);
        // A null filter means dateFileMap was empty. Returning here also skips saving the bills,
        // so bills are written only when at least one history filter exists.
        if(sumFilter == null){
            return;
        }
        SWCDataServiceHelper fileHelper = new SWCDataServiceHelper("hcdm_adjsalaryhis");
        QFilter[] filters = {sumFilter};
        // The entry fields standarditem, actualamount and finalamount are selected because
        // setAdjSalaryInfo matches on the first and overwrites the other two.
        String selectProperties = "id,salaryadjfile.id,entryentity.standarditem,entryentity.actualamount,entryentity.finalamount";
        DynamicObject[] adjSalaryInfos = fileHelper.query(selectProperties, filters);

        // 赋值调薪历史信息
        setAdjSalaryInfo(adjSalaryInfos,idDataMap);

        SWCDataServiceHelper billHelper = new SWCDataServiceHelper("hcdm_adjapprbill");
        // requiresNew gives the two saves their own transaction, so history records and bills
        // commit or roll back together.
        TXHandle tx = TX.requiresNew();
        try{
            logger.info("调薪申请单定时进行汇率相关计算的事务开启：{}",new Date());
            fileHelper.update(adjSalaryInfos);
            billHelper.update(bills);
            tx.commit();
            logger.info("调薪申请单定时进行汇率相关计算的事务完成：{}",new Date());
        } catch (Exception e){
            logger.error("调薪申请单定时进行汇率相关计算的任务失败，错误信息为：{}", e.getMessage());
            tx.markRollback();
        } finally {
            // Closing in finally ends the transaction on both the commit and the rollback path.
            tx.close();
        }


    }

    /**
     * Builds one clause per effective date, bsed <= date < bsled and salaryadjfile in that date's
     * ids, and ORs each later clause onto the first, which becomes the result. Example: D1 with
     * files {1,2} and D2 with {3} give (bsed<=D1 and bsled>D1 and file in {1,2}) or (bsed<=D2 and
     * bsled>D2 and file in {3}). An empty map returns null.
     */
    private QFilter collectQFilter(Map<Date, Set<Long>> dateFileMap) {
        QFilter sumFilter = null;
        Iterator<Map.Entry<Date, Set<Long>>> it = dateFileMap.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry<Date, Set<Long>> dateFileEntry = it.next();
            Date effectiveDate = dateFileEntry.getKey();
            Set<Long> fileIds = dateFileEntry.getValue();
            QFilter filter = new QFilter("bsed", "<=", effectiveDate);
            filter.and("bsled",">",effectiveDate);
            filter.and("salaryadjfile", "in", fileIds);

            if (sumFilter == null) {
                sumFilter = filter;
            } else {
                sumFilter.or(filter);
            }
        }
        return sumFilter;
    }

    /**
     * Edits the loaded history records in place; main saves them afterwards. A record whose file
     * has no bill entries, or an entry whose standard item has no matching bill entry, keeps its
     * amounts.
     */
    private void setAdjSalaryInfo(DynamicObject[] adjSalaryInfos, Map<Long, List<DynamicObject>> idDataMap){
        for(DynamicObject adjSalaryInfo : adjSalaryInfos){
            long fileId = adjSalaryInfo.getLong("salaryadjfile.id");
            List<DynamicObject> approveBillEnts = idDataMap.get(fileId);
            // Collectors.toMap throws IllegalStateException if one file's bill entries repeat a
            // standard item id, which aborts the run before any save.
            if(approveBillEnts != null){
                // 获取调薪申请单据的分录信息
                Map<Long, DynamicObject> stdItemBillDetailMap = approveBillEnts.stream()
                        .collect(Collectors.toMap(dy -> dy.getLong("standarditem.id"), Function.identity()));
                DynamicObjectCollection adjSalaryEnts = adjSalaryInfo.getDynamicObjectCollection("entryentity");
                // 遍历调薪历史分录，更新实际调薪和调后薪酬
                for(DynamicObject adjSalaryEnt : adjSalaryEnts) {
                    long stdItemId = adjSalaryEnt.getLong("standarditem.id");
                    DynamicObject billDetail = stdItemBillDetailMap.get(stdItemId);
                    if (billDetail != null) {
                        adjSalaryEnt.set("actualamount", billDetail.getBigDecimal("actualamount"));
                        adjSalaryEnt.set("finalamount", billDetail.getBigDecimal("finalamount"));
                    }
                }
            }
        }
    }


    /**
     * 只处理审核状态和单据状态均为C的调薪申请单据
     */
    private void calcAndCollectData(DynamicObject[] bills, Map<Date, Set<Long>> dateFileMap, Map<Long, List<DynamicObject>> idDataMap) {
        // A bill that fails the status check contributes nothing to either map.
        for (DynamicObject bill : bills) {
            if(!SWCStringUtils.equals(bill.getString("auditstatus"),"C")
                    || !SWCStringUtils.equals(bill.getString("billstatus"),"C")){
                continue;
            }
            List<DynamicObject> afterCalcEnts = null;

            Date effectiveDate = bill.getDate("effectivedate");

        }
    }


    /**
     * Filters by exact equality with today's date at midnight, so a bill whose exchange rate date
     * has already passed is no longer selected. The selected fields cover the header statuses
     * checked in calcAndCollectData and the detail entry amounts and currencies.
     */
    private DynamicObject[] queryTodayRateApprovalBill() {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjapprbill");
        String selectProperties = "id,billstatus,auditstatus,exctable.id,effectivedate,exchangeratedate,currency,totalamount,"
                + "adjapprdetailent.actualrange,adjapprdetailent.adjfile,adjapprdetailent.standarditem,adjapprdetailent.currentsalary,"
                + "adjapprdetailent.finalamount,adjapprdetailent.actualamount,adjapprdetailent.currentcurrency_id,"
                + "adjapprdetailent.adjcurrency_id";
        Date today = SWCDateTimeUtils.getTodayDateWithoutTime();
        QFilter filter = new QFilter("exchangeratedate", "=", today);
        QFilter[] filters = {filter};
        return helper.query(selectProperties, filters);
    }
}
