/*
 * Marks each candidate salary-setting person entry as escrow staff or not by comparing the
 * business object ids of its admin org and its department. The query passed to the base class
 * selects entries with no t_hcdm_salarelupdate row of type CandEscrowStaffUpdate.
 * doDetailUpdateAction takes up to batchSize of those rows and resolves both HR org ids through
 * getAdmingOrgMap. In one new transaction it writes fescrowstaff plus one success or failure log
 * row per entry. Since the query excludes entries that have a log row, each entry is processed
 * once, whether it succeeded or failed, unless the transaction rolls back.
 */
package kd.swc.hcdm.business.task;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.bos.util.ExceptionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hsbp.common.util.SWCDbUtil;

/**
 * 候选人-名册托管员工定时任务
 */
public class CandEscrowStaffUpdateTask extends GradeRankUpdateBaseTask {
    private static final Log logger = LogFactory.getLog(CandEscrowStaffUpdateTask.class);

    /**
     * Written to the ftype of every log row and repeated as a literal in the constructor query;
     * the two must match, or processed entries would be selected again.
     */
    private static final String TYPE = "CandEscrowStaffUpdate";
    private static final String updateCandSql = "update t_hcdm_candsetsalperson set fescrowstaff = ? where fentryid = ?";


    /**
     * The left join to t_hcdm_salarelupdate with IS NULL keeps only entries that lack a log row of
     * this type. The join to t_hcdm_candsetsalperson_a supplies the department id that is compared
     * with the admin org.
     */
    protected CandEscrowStaffUpdateTask(){
        super("SELECT t1.fentryid,t1.fadminorgid,t1.fescrowstaff,t2.fdepartmentid FROM t_hcdm_candsetsalperson t1\n"
                + "left join t_hcdm_candsetsalperson_a t2 on t1.fentryid = t2.fentryid\n"
                + "left join t_hcdm_salarelupdate t3 on t1.fentryid = t3.fdataid AND t3.ftype = 'CandEscrowStaffUpdate'\n"
                + "WHERE t3.fid IS NULL;");
    }

    @Override
    protected void logException(Exception exception){
        logger.error("doUpdateCandidateEscrowStaff execute error:",exception );
    }

    @Override
    protected void logFinish(){
        logger.info("doUpdateCandidateEscrowStaff finish");
    }


    /**
     * Reads rows until batchSize rows are consumed; hitting the limit increments queryBatch and
     * leaves the rest of the data set unread. count counts rows, not ids, so a repeated fentryid
     * uses batch space but extends the same list, and only the values from its first row are read
     * below.
     */
    @Override
    protected void doDetailUpdateAction(DataSet dataRows) {
        Map<Long, ArrayList<Object>> rowMap = Maps.newHashMapWithExpectedSize(batchSize);
        Set<Long> adminOrgHRIdSet = Sets.newHashSetWithExpectedSize(16);
        int count = 0;
        while(dataRows.hasNext()){
            Row row = dataRows.next();
            Long entryId = row.getLong("fentryid");
            Long adminOrgId = row.getLong("fadminorgid");
            String escrowStaff = row.getString("fescrowstaff");
            Long departmentId = row.getLong("fdepartmentid");
            // Both ids go into one set, so a single haos_adminorghr query resolves admin orgs and
            // departments together.
            adminOrgHRIdSet.add(adminOrgId);
            adminOrgHRIdSet.add(departmentId);
            List<Object> list = rowMap.computeIfAbsent(entryId, k -> Lists.newArrayListWithExpectedSize(3));
            list.add(adminOrgId);
            list.add(escrowStaff);
            list.add(departmentId);
            count ++;
            if(count >= batchSize){
                queryBatch ++;
                break;
            }
        }
        List<Object[]> updateParams = Lists.newArrayListWithExpectedSize(batchSize);
        List<Object[]> successParams = Lists.newArrayListWithExpectedSize(batchSize);
        List<Object[]> failParams = Lists.newArrayListWithExpectedSize(batchSize);

        Map<Long,Long> admingOrgMap = getAdmingOrgMap(adminOrgHRIdSet);
        for(Map.Entry<Long, ArrayList<Object>> entry : rowMap.entrySet()){
            Long entryId = entry.getKey();
            Long adminOrgId = (Long)entry.getValue().get(0);
            Long departmentId = (Long)entry.getValue().get(2);
            // Defaults to 0 and becomes 1 when the two boids differ. Example: admin org 10 maps to
            // boid 100 and department 11 to boid 200, giving 1; if both map to 100, it stays 0. If
            // the admin org id is absent from the map, adminOrgBoId is null, equals throws
            // NullPointerException, and the entry is recorded as a failure.
            String escrowStaff = "0";
            try {
                Long adminOrgBoId = admingOrgMap.get(adminOrgId);
                Long departmentBoId = admingOrgMap.get(departmentId);
                if(!adminOrgBoId.equals(departmentBoId)){
                    escrowStaff = "1";
                }
            } catch (Exception ex) {
                logger.error("doUpdateCandidateEscrowStaff error", ex);
                logger.error("doUpdateCandidateEscrowStaff fentryid is [{}]", entryId);
                // The log row follows the insert columns: fid, fdataid, ftype, ffailreason,
                // fupdatestatus. Index 0 stays null until ids are generated, and status 0 marks a
                // failure.
                Object[] item = new Object[5];
                item[1] = entryId;
                item[2] = TYPE;
                item[3] = ExceptionUtils.getExceptionStackTraceMessage(ex);
                item[4] = "0";
                failParams.add(item);
                continue;
            }
            // Element order matches the placeholders of updateCandSql: the new escrow flag, then
            // the entry id.
            Object[] updateItem = new Object[2];
            updateParams.add(updateItem);
            updateItem[0] = escrowStaff;
            updateItem[1] = entryId;
            Object[] item = new Object[5];
            item[1] = entryId;
            item[2] = TYPE;
            item[3] = "";
            item[4] = "1";
            successParams.add(item);
        }
        // 失败记录先分配id，成功记录顺延使用剩余的id
        long[] fids = DB.genLongIds("T_HCDM_SALARELUPDATE", failParams.size() + successParams.size());
        // One id is generated per log row, so index ends exactly at fids.length. Example: 2
        // failures and 3 successes take fids[0..1] and fids[2..4].
        int index = 0;
        for(; index < failParams.size(); index++){
            Object[] items = failParams.get(index);
            items[0] = fids[index];
        }
        for(Object[] items : successParams){
            items[0] = fids[index];
            index ++;
        }

        // The update and both inserts share one new transaction. On any exception all three roll
        // back, no log rows remain, and this batch's entries are selected again on a later run;
        // the error is logged, not rethrown.
        TXHandle txHandle = TX.requiresNew();
        try{
            if(!CollectionUtils.isEmpty(updateParams)){
                SWCDbUtil.executeBatch(ROUETE_HCDM, updateCandSql,updateParams);
            }
            if(!CollectionUtils.isEmpty(successParams)){
                SWCDbUtil.executeBatch(ROUETE_HCDM,
                    "insert into t_hcdm_salarelupdate(fid,fdataid,ftype,ffailreason,fupdatestatus) values (?,?,?,?,?)",
                        successParams);
            }
            if(!CollectionUtils.isEmpty(failParams)){
                SWCDbUtil.executeBatch(ROUETE_HCDM,
                    "insert into t_hcdm_salarelupdate(fid,fdataid,ftype,ffailreason,fupdatestatus) values (?,?,?,?,?)",
                        failParams);
            }
        }catch (Exception e){
            logger.error("doUpdateCandidateEscrowStaff executeBatch error,",e );
            txHandle.markRollback();
        }finally {
            txHandle.close();
        }
    }

    /**
     * Maps each haos_adminorghr id to its boid. Empty input or no matching rows return an empty
     * immutable map, and if an id comes back twice, the later boid is kept.
     */
    private Map<Long,Long> getAdmingOrgMap(Set<Long> adminOrgHRIdSet){
        if(CollectionUtils.isEmpty(adminOrgHRIdSet)){
            return ImmutableMap.of();
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorghr");
        DynamicObject[] query = serviceHelper.query("id,boid", new QFilter[]{new QFilter("id", "in", adminOrgHRIdSet)});
        if(ArrayUtils.isEmpty(query)){
            return ImmutableMap.of();
        }
        return Arrays.stream(query)
                .collect(Collectors.toMap((dy) -> {
                    return dy.getLong("id");
                }, (dy) -> {
                    return dy.getLong("boid");
                }, (o1, o2) -> {
                    return o2;
                }));
    }


}
