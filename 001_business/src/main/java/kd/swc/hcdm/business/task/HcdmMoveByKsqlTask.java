/*
 * Runs a one-off scheduled data upgrade for the salary adjustment tables and then turns its own
 * schedule off. execute drives the steps in a fixed order: decrypt prefixed cipher columns into
 * their plain columns, fill employee ids on two tables from the HR current-version employee table,
 * fill business numbers on salary file rows from the HR position relation table, merge the
 * applied-range rows of each salary standard by range type, and disable the schedule. Decryption,
 * range merging and disabling rethrow their failures, so the schedule stays active and a later run
 * repeats every step. The employee and business-number steps only log their failures. The static
 * tables shared by the decrypt helpers decide which tables, key columns and value types are
 * processed.
 */
package kd.swc.hcdm.business.task;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.encrypt.Encrypters;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.swc.hcdm.common.stdtab.ContrastDataEntity;
import kd.swc.hcdm.business.HCDMDbHelper;
import kd.swc.hcdm.common.constants.AdjSalSynConstants;
import kd.swc.hcdm.common.entity.adjfile.AdjFileInfo;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCMultithreadedQueryService;
import kd.swc.hsbp.common.util.SWCDbUtil;
import kd.swc.hsbp.common.util.SWCListUtils;

import org.apache.poi.ss.formula.functions.T;

/**
 * 数据升级任务：将密文解密更新回去、初始化员工id、初始化外部唯一编码、合并调薪范围，最后禁用自身定时任务
 */
public class HcdmMoveByKsqlTask extends AbstractTask {

    /**
     * Shared by every step; decodeEnpInfo, appliedRangeDataUpgrade and disableTask log and
     * rethrow, while the employee and business-number updates only log.
     */
    private static Log LOGGER = LogFactory.getLog(HcdmMoveByKsqlTask.class);
    /**
     * Number of UPDATE parameter rows sent per executeBatch call in decodeEnpInfo; for example,
     * 450 rows for one column go out as 200, 200 and 50.
     */
    public static final int DEFAULT_SIZE = 200;
    /**
     * Tables and their encrypted columns that need to be decrypted back to the database.
     */
    private static final Map<String, String[]> NEED_DECODE_ENP_SET_INFO = new HashMap<>(6);
    /**
     * Entry tables, whose key column is FENTRYID instead of FID.
     */
    private static final Set<String> ENTRY_TABLE_INFO = new LinkedHashSet<>(3);
    /**
     *The secret column that needs to be converted to the varchar data type.
     */
    private static final Set<String> VARCHAR_COLUMN_INFO = new LinkedHashSet<>(1);

    /**
     * Rows whose FEMPLOYEEID is still '0' are the ones to fill. Each query pairs with the update
     * after it, whose two placeholders doBuildUpdateParam binds as {employeeId, FID}.
     */
    private static final String queryAdjFileSQL = "SELECT T.FID ID, T.FPERSONID PERSONID FROM T_HCDM_ADJFILEINFO T WHERE T.FEMPLOYEEID = '0'";
    private static final String updateAdjFileEmployeeIdSQL = "UPDATE T_HCDM_ADJFILEINFO SET FEMPLOYEEID = ? WHERE FID = ?";
    private static final String queryAdjConPersonSQL = "SELECT T.FID ID, T.FPERSONID PERSONID FROM T_HCDM_ADJCONFIRMPERSON T WHERE T.FEMPLOYEEID = '0'";
    private static final String updateAdjConEmployeeIdSQL = "UPDATE T_HCDM_ADJCONFIRMPERSON SET FEMPLOYEEID = ? WHERE FID = ?";

    /**
     * Selects rows whose FBIZNUMBER is a single space. queryHrpiEmpposorgrel also returns a single
     * space when no number is found, so such rows are written back unchanged and are selected
     * again on a later run.
     */
    private static final String queryAdjFileDepempSQL = "SELECT T.FID ID, T.FPERSONID PERSONID,T.FDEPEMPID DEPEMPID FROM T_HCDM_ADJFILEINFO T WHERE T.FBIZNUMBER = ' '";
    private static final String updateAdjFileBiznumberSQL = "UPDATE T_HCDM_ADJFILEINFO SET FBIZNUMBER = ? WHERE FID = ?";

    static {
        // Each key is a table and each value lists its cipher columns. The decoded value goes to
        // the column named by the part before the first underscore, e.g. FAMOUNT_ENP into FAMOUNT.
        NEED_DECODE_ENP_SET_INFO.put("T_HCDM_ADJSALSYNDETAIL", new String[]{"FAMOUNT_ENP"});
        NEED_DECODE_ENP_SET_INFO.put("T_HCDM_ADJSALARYENTRY", new String[]{
                "FPRESALARYPERCENT_ENP", "FPRESALARYSEEPRATE_ENP", "FCALCTYPE_ENP",
                "FSUGGESTMINRANGE_ENP", "FSUGGESTMAXRANGE_ENP", "FSUGGESTMINAMOUNT_ENP",
                "FSUGGESTMAXAMOUNT_ENP", "FACTUALRANGE_ENP", "FACTUALAMOUNT_ENP",
                "FFINALAMOUNT_ENP", "FAFTERSALARYPERCENT_ENP", "FAFTERSALARYSEEPRATE_ENP"});
        NEED_DECODE_ENP_SET_INFO.put("T_HCDM_ADJAPPRENT", new String[]{
                "FCURRENTSALARY_ENP", "FSUGGESTMINAMOUNT_ENP", "FSUGGESTMAXAMOUNT_ENP",
                "FACTUALAMOUNT_ENP", "FFINALAMOUNT_ENP", "FSUGGESTMINRANGE_ENP",
                "FSUGGESTMAXRANGE_ENP", "FACTUALRANGE_ENP", "FPRESALARYPERCENT_ENP",
                "FPRESALARYSEEPRATE_ENP", "FAFTERSALARYPERCENT_ENP", "FAFTERSALARYSEEPRATE_ENP",
                "FCALCTYPE_ENP"});
        NEED_DECODE_ENP_SET_INFO.put("T_HCDM_DECIDESALARY", new String[]{"FTOTALAMOUNT_ENP"});
        NEED_DECODE_ENP_SET_INFO.put("T_HCDM_ADJCONFIRMACCOUNT", new String[]{"FPASSWORD_ENP"});
        NEED_DECODE_ENP_SET_INFO.put("T_HCDM_DECIDESALENT", new String[]{
                "FSTANDARDAMOUNT_ENP", "FCONFIRMEDAMOUNT_ENP",
                "FSALARYPERCENT_ENP", "FSALARYSEEPRATE_ENP"});

        // Tables in this set are read and updated by FENTRYID; every other table uses FID.
        ENTRY_TABLE_INFO.add("T_HCDM_ADJSALARYENTRY");
        ENTRY_TABLE_INFO.add("T_HCDM_ADJAPPRENT");
        ENTRY_TABLE_INFO.add("T_HCDM_DECIDESALENT");

        // Decoded values of these columns are written as strings; every other column is parsed to
        // BigDecimal.
        VARCHAR_COLUMN_INFO.add("FPASSWORD_ENP");
        VARCHAR_COLUMN_INFO.add("FCALCTYPE_ENP");
    }

    /**
     * An exception from decodeEnpInfo or appliedRangeDataUpgrade stops the sequence before
     * disableTask, so the schedule remains enabled. Steps that only log their errors let the
     * sequence go on.
     */
    @Override
    public void execute(RequestContext ctx, Map<String, Object> map) throws KDException {
        // 1.依次将密文解密更新回去
        decodeEnpInfo();
        // 2.初始化员工id
        // a.初始化工资文件提报信息
        updateEmployee(queryAdjFileSQL, updateAdjFileEmployeeIdSQL);
        // b.初始化调薪确认名单-调薪人员
        updateEmployee(queryAdjConPersonSQL, updateAdjConEmployeeIdSQL);
        // 3.初始化外部唯一表示（提报信息对应岗位的岗位编码）
        updateBiznumber();
        // 4.将相同范围类型的调薪范围行合并
        appliedRangeDataUpgrade();
        updateApplyRangeToContrastData();
        // 5.禁用自身定时任务
        disableTask();
    }

    /**
     * Reads rows still lacking an employee id, maps each person to the current employee id and
     * batch-updates them. An empty query result skips the update entirely.
     */
    private void updateEmployee(String querySql, String updateSql) {
        // a.根据sql查询需要更新的数据集合
        List<Map<String, Object>> adjFileList = doGetNeedUpdateData(querySql);
        if (!CollectionUtils.isEmpty(adjFileList)) {
            // b.转换更新参数
            List<Object[]> paramList = doBuildUpdateParam(adjFileList);
            // c.批量更新数据
            doUpdateEmployeeInfo(paramList, updateSql);
        }
    }

    /**
     * 将密文解密后更新回对应的明文字段
     */
    private void decodeEnpInfo() {
        try {
            // sql for update
            for (Map.Entry<String, String[]> entry : NEED_DECODE_ENP_SET_INFO.entrySet()) {
                String tableKey = entry.getKey();
                String[] columnList = entry.getValue();
                // Joins the cipher columns with commas and drops the trailing one. For
                // T_HCDM_DECIDESALARY, for example, the query becomes SELECT FID,FTOTALAMOUNT_ENP
                // FROM T_HCDM_DECIDESALARY.
                StringBuilder columnCondition = new StringBuilder();
                for (String column : columnList) {
                    columnCondition.append(column).append(',');
                }
                String whereCondColumn = null;
                // remove last char ','
                String finalColumnCond = columnCondition.substring(0, columnCondition.length() - 1);

                // The query has no WHERE clause, so every row of the table is read, and values
                // that are not ciphers are filtered out in queryEnpData.
                StringBuilder queryDataSQL = new StringBuilder();
                //拼装Sql
                //1.条件赋值；分录表的主键ID需要是FENTRYID
                if(!ENTRY_TABLE_INFO.contains(tableKey)){
                    whereCondColumn = "FID";
                }else {
                    whereCondColumn = "FENTRYID";
                }
                //2.拼装 select
                queryDataSQL.append("SELECT ").append(whereCondColumn).append(',');
                queryDataSQL.append(finalColumnCond).append(" FROM ").append(tableKey);
                Map<String,List<Object[]>> updateParamMap = queryEnpData(queryDataSQL.toString(), whereCondColumn, columnList);
                // A table with no cipher values yields an empty map and is skipped without any
                // update.
                if(updateParamMap == null || updateParamMap.size() == 0){
                    continue;
                }
                // 3.分批更新数据
                for(Map.Entry<String,List<Object[]>> updateParamEntry : updateParamMap.entrySet()){
                    String updateColumn = updateParamEntry.getKey();
                    List<Object[]> updateParamList = updateParamEntry.getValue();
                    //每批处理200个
                    List<List<Object[]>> partUpdateParamList = SWCListUtils.split(updateParamList, DEFAULT_SIZE);
                    //批量处理
                    for(List<Object[]> subUpdateParamList : partUpdateParamList){
                        // 拼装 update
                        StringBuilder updateDataSQL = new StringBuilder("UPDATE ");
                        // Builds e.g. UPDATE T_HCDM_DECIDESALARY SET FTOTALAMOUNT = ? WHERE FID =
                        // ?, with each parameter row bound as {decoded value, id} in that order.
                        updateDataSQL.append(tableKey).append(' ').append("SET ").append(updateColumn).append(" = ? ").append("WHERE ").append(whereCondColumn).append(" = ").append('?');
                        SWCDbUtil.executeBatch(AdjSalSynConstants.DB_ROUTE, updateDataSQL.toString(), subUpdateParamList);
                    }
                }
            }
        }catch (Exception e){
            // Any failure aborts the remaining tables and columns and is rethrown so the task stays scheduled.
            // Batches already executed are kept.
            LOGGER.error("decodeEnpInfo error", e);
            throw new IllegalStateException("decodeEnpInfo error", e);
        }
    }

    /**
     *
     * @param queryDataSQL sql for query
     * @param whereCondColumn ID name
     * @param columnList  当前表Secret column name
     * @return 按明文字段名分组的更新参数
     */
    private Map<String,List<Object[]>> queryEnpData(String queryDataSQL, String whereCondColumn, String[] columnList){
        // Walks every row and, for each cipher column whose value starts with the fixed prefix,
        // decodes it and appends {value, id} to the list for its plain column. Columns with no
        // cipher value in any row get no key, so the caller updates nothing for them.
        List<Object[]> updateParamList = null;
        Map<String,List<Object[]>> updateParamMap = new HashMap<>();
        try (DataSet dateSet = SWCDbUtil.queryDataSet("queryDataSql", AdjSalSynConstants.DB_ROUTE, queryDataSQL, new Object[0])){
            while (dateSet.hasNext()) {
                Row row = dateSet.next();
                Long id = row.getLong(whereCondColumn);
                for(String column : columnList){
                    // A fresh one-element list per column. It either becomes the map's list for a
                    // new plain column or is merged into the existing list.
                    updateParamList = new ArrayList<>(1);
                    String enpColumn = row.getString(column);
                    //判断是否是密文
                    boolean isEnpColumn = StringUtils.isNotEmpty(enpColumn) && enpColumn.startsWith("d@f*g:");
                    if(isEnpColumn){
                        String decodeColumn = Encrypters.decode(enpColumn);
                        Object decodeColumnBig = null;
                        if(VARCHAR_COLUMN_INFO.contains(column)){
                            decodeColumnBig = decodeColumn;
                        }else {
                            // Empty or blank decoded text becomes 0. Any other text must parse as
                            // a decimal, or the NumberFormatException reaches decodeEnpInfo, which
                            // aborts and rethrows. For example, decoded "1200.50" is stored as
                            // BigDecimal 1200.50.
                            decodeColumnBig = (decodeColumn == null || StringUtils.isEmpty(decodeColumn) || StringUtils.isBlank(decodeColumn)) ? BigDecimal.ZERO : new BigDecimal(decodeColumn);
                        }
                        // Index 0 is the column name before the first underscore, which is the
                        // plain column decodeEnpInfo updates.
                        String[] columnSplit = column.split("_");
                        updateParamList.add(new Object[]{decodeColumnBig, id});
                        if(updateParamMap.get(columnSplit[0]) == null){
                            updateParamMap.put(columnSplit[0], updateParamList);
                        }else {
                            updateParamMap.get(columnSplit[0]).addAll(updateParamList);
                        }
                    }
                }
            }
        }
        return updateParamMap;
    }

    /**
     *  a.根据sql，查询对应业务数据
     *
     * @param queryNeedUpdateDataSql 查询sql
     * @return 业务数据集合
     */
    protected List<Map<String, Object>> doGetNeedUpdateData(String queryNeedUpdateDataSql) {

        // Each map carries the keys id and personId, the names doBuildUpdateParam reads.
        List<Map<String, Object>> needUpdateDataList = new ArrayList<>(10);
        T objectBean = null;
        try (DataSet dateSet = SWCDbUtil.queryDataSet("queryDataSql", AdjSalSynConstants.DB_ROUTE, queryNeedUpdateDataSql, new Object[0])) {
            while (dateSet.hasNext()) {
                Row row = dateSet.next();
                Long id = row.getLong("ID");
                Long personId = row.getLong("PERSONID");
                Map<String, Object> resultMap = new HashMap<>(16);
                resultMap.put("id", id);
                resultMap.put("personId", personId);
                needUpdateDataList.add(resultMap);
            }
        } catch (Exception e) {
            // A query failure is only logged with its message. The rows collected before it are
            // still returned and updated.
            LOGGER.error("queryNeedUpdateDataSql error: {}", e.getMessage());
        }
        // Logs the whole list as JSON, so the log entry grows with the number of rows found.
        LOGGER.info("needUpdateDataList is: {}", JSON.toJSONString(needUpdateDataList));
        return needUpdateDataList;
    }

    /**
     * b.转换更新参数
     *
     * @param businessDataList 业务数据对象
     * @return 参数集合
     */
    protected List<Object[]> doBuildUpdateParam(List<Map<String, Object>> businessDataList) {

        // Each entry is {employeeId, id}, matching the SET and WHERE placeholders of the update
        // SQL. Rows without a person, an id or a found employee are dropped.
        List<Object[]> paramList = new ArrayList<>(10);
        for (Map<String, Object> targetData : businessDataList) {
            // 人员id
            Object personId = targetData.get("personId"); // FPERSONID
            // 业务数据id
            Object id = targetData.get("id");
            // 判断必须有人员才走后续逻辑
            if (personId != null && id != null) {
                // 根据人员id查询当前员工id
                Long employeeId = getEmployeeInfo((Long) personId);
                if (employeeId != null) {
                    paramList.add(new Object[]{employeeId, id});
                }
            }
        }
        return paramList;
    }

    /**
     * d.根据人员id查询当前员工id
     *
     * @param personId 人员id
     * @return 当前员工id
     */
    protected Long getEmployeeInfo(Long personId) {

        // Issued once per person against the hr route rather than the task's own route; only the
        // current version of the employee counts.
        String queryEmployeeSQL = "SELECT T.FID ID FROM T_HRPI_EMPLOYEE T WHERE T.FISCURRENTVERSION = '1' AND T.FPERSONID = "
                + personId;
        Long employeeId = null;
        // 人事库查询
        try (DataSet dateSet = SWCDbUtil.queryDataSet("queryEmployeeSQL",  DBRoute.of("hr"), queryEmployeeSQL, new Object[0])) {
            while (dateSet.hasNext()) {
                Row row = dateSet.next();
                employeeId = row.getLong("ID");
                // Stops at the first non-null, non-zero id. If none qualifies, the last value read
                // is returned, and null when no row matches.
                if (null != employeeId && 0L != employeeId) {
                    break;
                }
            }
        }
        return employeeId;
    }

    /**
     * 更新
     *
     * @param paramList
     * @param updateSQL
     */
    protected void doUpdateEmployeeInfo(List<Object[]> paramList, String updateSQL) {
        // Joins the current transaction if there is one and otherwise starts one. A batch failure
        // is logged and not rethrown, so execute carries on to the next step.
        TXHandle txHandle = TX.required();
        try {
            if(!SWCListUtils.isEmpty(paramList)){
                SWCDbUtil.executeBatch(AdjSalSynConstants.DB_ROUTE, updateSQL, paramList);
            }
        } catch (Exception e) {
            LOGGER.error("doUpdateEmployeeInfo error", e);
        } finally {
            txHandle.close();
        }
    }



    /**
     * 升级调薪范围，
     * 将相同范围类型的调薪范围行的rangeid合并到第一行并移除其余行
     */
    private void appliedRangeDataUpgrade() {
        try {
            // Loads salary standards with null filter and order arguments, fetching each
            // standard's id and the id, range type and range id of every applied-range entry.
            DynamicObject[] datas = SWCMultithreadedQueryService.getInstance()
                    .getData("hcdm_salarystandard",
                            "id, appliedrange.id, appliedrange.rangetype, appliedrange.rangeid",
                            null, null, 20);
            // 范围类型 -> 该类型的第一行
            Map<String, DynamicObject> rangeTypeFirstRowMap = new LinkedHashMap<>();
            for (DynamicObject data : datas) {
                DynamicObjectCollection appliedRangeList = data.getDynamicObjectCollection("appliedrange");
                // 首先提取第一行
                for (DynamicObject row : appliedRangeList) {
                    // Keyed by range type; the first row of each type, in the standard's current
                    // entry order, wins.
                    rangeTypeFirstRowMap.putIfAbsent(row.getString("rangetype"), row);
                }
                Iterator<DynamicObject> iterator = appliedRangeList.iterator();
                while (iterator.hasNext()) {
                    DynamicObject row = iterator.next();
                    DynamicObject firstRow = rangeTypeFirstRowMap.get(row.getString("rangetype"));
                    // 不是第一行则将数据合并到第一行并移除
                    if (firstRow.getLong("id") != row.getLong("id")) {
                        String rangeId = firstRow.getString("rangeid");
                        firstRow.set("rangeid", rangeId + "," + row.getString("rangeid"));
                        // Removing through the iterator keeps the walk over the same collection
                        // valid.
                        iterator.remove();
                    }
                }
                data.set("appliedrange", appliedRangeList);
                // 清空提取的第一行
                rangeTypeFirstRowMap.clear();
            }
            SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_salarystandard");
            // All standards are saved in one call after every merge is done. Any exception is
            // logged and rethrown, so the task is not disabled.
            helper.save(datas);
        } catch (Exception e) {
            LOGGER.error("appliedRangeDataUpgrade Error", e);
            throw new IllegalStateException("appliedRangeDataUpgrade Error", e);
        }
    }

    /**
     * 禁用定时任务
     */
    private void disableTask() {
        // Runs in a new transaction independent of any surrounding one, so the status change
        // commits or rolls back on its own.
        TXHandle handle = TX.requiresNew();
        try {
            HRBaseServiceHelper helper = new HRBaseServiceHelper("sch_schedule");
            // Finds the schedule by its fixed number. If it is absent, nothing changes and no
            // error is raised.
            DynamicObject schedule = helper.queryOne("id,status",
                    new QFilter[] { new QFilter("number", "=", "hcdm_DataUpGrade230330Task_SKDP_S") });
            if (schedule != null) {
                // Status "0" is written as the disabled state.
                schedule.set("status", "0");
                helper.updateOne(schedule);
            }
        } catch (Exception e) {
            LOGGER.error("Error occurs when HcdmDataUpGrade330Task.execute isNeedUpgrade", e);
            // Rolls back the new transaction before rethrowing, so a failed update leaves the
            // schedule status as it was.
            handle.markRollback();
            throw e;
        } finally {
            handle.close();
        }
    }

    /**
     * Reads rows with a blank business number, looks up each row's current position-relation
     * number by person and depemp id, then batch-updates. Unlike updateEmployee it calls the
     * update even for an empty list, which doUpdateBiznumber then skips.
     */
    private void updateBiznumber() {
        List<AdjFileInfo> needUpdateDataList = getNeedUpdateAdjFileInfos();
        List<Object[]> paramList = buildUpdateParam(needUpdateDataList);
        doUpdateBiznumber(paramList, updateAdjFileBiznumberSQL);
    }

    private static List<AdjFileInfo> getNeedUpdateAdjFileInfos() {
        // Uses HCDMDbHelper's query rather than AdjSalSynConstants.DB_ROUTE. Each row becomes an
        // AdjFileInfo holding the id, depemp id and person id.
        DataSet dataSet = HCDMDbHelper.queryDataSet(queryAdjFileDepempSQL, new Object[0]);
        List<AdjFileInfo> needUpdateDataList = new ArrayList<>(10);
        AdjFileInfo adjFileInfo = null;
        while (dataSet.hasNext()) {
            Row row = dataSet.next();
            Long id = row.getLong("ID");
            Long depempId = row.getLong("DEPEMPID");
            Long personId = row.getLong("PERSONID");
            adjFileInfo = new AdjFileInfo();
            adjFileInfo.setDepempId(depempId);
            adjFileInfo.setId(id);
            adjFileInfo.setPersonId(personId);
            needUpdateDataList.add(adjFileInfo);
        }
        return needUpdateDataList;
    }

    /**
     * 更新
     *
     * @param paramList
     * @param updateSQL
     */
    private void doUpdateBiznumber(List<Object[]> paramList, String updateSQL) {
        // Same handling as doUpdateEmployeeInfo: failures are only logged, so execute goes on to
        // the range merge.
        TXHandle txHandle = TX.required();
        try {
            if (!SWCListUtils.isEmpty(paramList)) {
                SWCDbUtil.executeBatch(AdjSalSynConstants.DB_ROUTE, updateSQL, paramList);
            }
        } catch (Exception e) {
            LOGGER.error("doUpdateBiznumber error", e);
        } finally {
            txHandle.close();
        }
    }

    /**
     * b.转换更新参数
     * @return 参数集合
     */
    private List<Object[]> buildUpdateParam(List<AdjFileInfo> adjFileList) {

        List<Object[]> paramList = new ArrayList<>(10);
        for (AdjFileInfo adjFileInfo : adjFileList) {
            long personId = adjFileInfo.getPersonId();
            long depempId = adjFileInfo.getDepempId();
            long id = adjFileInfo.getId();
            // 根据人员id和任职id查询岗位编码
            String biznumber = queryHrpiEmpposorgrel(depempId, personId);
            // queryHrpiEmpposorgrel never returns null, so every row read gets a parameter
            // {number, id}, bound in SET then WHERE order.
            if (null != biznumber) {
                paramList.add(new Object[] { biznumber, id });
            }
        }
        return paramList;
    }

    /**
     * d.根据人员id和任职id查询当前版本的编码
     *
     * @param depempId 任职id
     * @param personId 人员id
     * @return 编码，查询不到时为空格
     */
    private String queryHrpiEmpposorgrel(Long depempId, Long personId) {
        // One query per salary file row on the hr route. Only current-version relations matching
        // both the person and the depemp id count.
        String queryEmployeeSQL =
                "SELECT T.FNUMBER NUMBER FROM T_HRPI_EMPPOSORGREL T WHERE T.FISCURRENTVERSION = '1' AND T.FPERSONID = "
                        + personId + " AND T.FDEPEMPID = " + depempId;
        String biznumber = null;
        // 人事库查询
        try (DataSet dateSet = SWCDbUtil.queryDataSet("queryBiznumberSQL", DBRoute.of("hr"), queryEmployeeSQL, new Object[0])) {
            while (dateSet.hasNext()) {
                Row row = dateSet.next();
                biznumber = row.getString("NUMBER");
                // Returns the first non-null number. Without one, the method falls through to a
                // single space, the same marker the selection query looks for.
                if (null != biznumber) {
                    return biznumber;
                }
            }
        }
        return " ";
    }

    @Deprecated
    public void updateApplyRangeToContrastData() {
    }

    @Deprecated
    private void createContrastDataInsertParam(Long tabId, ArrayList<Long> propIdOfNotInContrast, List<ContrastDataEntity> rangeDataList, List<Integer> rowIndexList, List<Object[]> contrastValueSet) {
    }

    /**
     * 生成 【薪酬数据表-指标关联】插入参数
     *
     * @param tabId                 薪酬数据表ID
     * @param propIdOfNotInContrast 即将被升级的指标ID集合
     * @param propValueSet          插入参数
     */
    private void createContrastPsInsertParam(Long tabId, ArrayList<Long> propIdOfNotInContrast, List<Object[]> propValueSet) {
        // Reserves one id per indicator for t_hcdm_contrastps. Sequence numbers run from 1 - n up
        // to 0, so 3 indicators give -2, -1 and 0, and each row is {entryId, tabId, seq,
        // propConfId, seq, entryId}.
        long[] entryIdArr = DB.genLongIds("t_hcdm_contrastps", propIdOfNotInContrast.size());
        int startSeq = 1 - propIdOfNotInContrast.size();
        for (int i = 0; i < propIdOfNotInContrast.size(); i++) {
            long entryId = entryIdArr[i];
            Long propConfId = propIdOfNotInContrast.get(i);
            int seq = startSeq ++;
            propValueSet.add(new Object[]{entryId, tabId, seq, propConfId,seq,entryId});
        }
    }

}
