/*
 * Runs a one-off upgrade of salary standard data as a scheduled task. It creates backup tables for
 * the old salary-data and contrast-data tables and fills in a missing grade/rank sequence map on
 * each standard. It then turns each standard's per-grade/rank rows into one serialized data string
 * per item on the salarystddata_a entry. For each standard, rows are first copied into the backup
 * table, then converted, then deleted from the source table only where a backup copy exists. After
 * the contrast data task runs, the job and schedule that launched this task are disabled.
 */
package kd.swc.hcdm.business.task;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;
import kd.swc.hcdm.business.salarystandard.SalaryStandardPageInteractionHelper;
import kd.swc.hcdm.business.stdapplication.domain.stdtab.service.SalaryStdDomainService;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDbUtil;

public class StdTableDataUpgradeTask extends AbstractTask {
    /**
     * Loads and saves the hcdm_salarystandard objects; the raw SQL steps go straight to the hcdm
     * route instead.
     */
    private SWCDataServiceHelper stdHelper = new SWCDataServiceHelper("hcdm_salarystandard");
    private static final String gradeRankSeqMapKey = "graderankseqmap";
    private static final String salaryGrade = "salarygrade";
    private static final String salaryRank = "salaryrank";

    private static final String baseField = "id,graderankseqmap";
    /**
     * Carries the grade and rank collections with their identities, which upgradeMainTableField
     * needs to rebuild the sequence map.
     */
    private static final String gradeRankField = "id,graderankseqmap,salarygrade,salarygrade.gradeidentity,salaryrank,salaryrank.rankidentity";

    private static final String salaryStdDataNew = "salarystddata_a";
    /**
     * Loads the salarystddata_a entry. The new rows are added to it, and if it already has rows
     * the standard counts as upgraded.
     */
    private static final String stdDataTableField = "id,graderankseqmap,salarystddata_a,salarystddata_a.salarystditemid_a,salarystddata_a.stddata,salarystddata_a.seq,salarystddata_a.entryboid21";
    static final String BAK_TABLE_NAME_SUFFIX = "BAK";
    static final String STEP2_TABLE_NAME = "T_HCDM_SALARYSTDDATA";
    static final String STEP3_TABLE_NAME = "T_HCDM_CONTRASTDATA";

    /**
     * The first %s is the table name and the second the primary key name; the columns match
     * STEP2_TABLE_COLUMN so the insert-select copies rows one to one.
     */
    private static final String CREATE_STEP2_TABLE_SQL = "create table %s (  FENTRYID BIGINT DEFAULT 0 NOT NULL,  FID BIGINT DEFAULT 0  NOT NULL,  FSEQ INT DEFAULT 0 NULL,  FSALARYSTDITEMID BIGINT DEFAULT 0 NULL,  FSALARYRANKID BIGINT DEFAULT 0 NULL,  FSALARYGRADEID BIGINT DEFAULT 0 NULL,  FSALARYCOUNT DECIMAL(19,6) DEFAULT NULL NULL,  FMIN DECIMAL(23,10) DEFAULT NULL NULL,  FMIDDLE DECIMAL(23,10) DEFAULT NULL NULL,  FMAX DECIMAL(23,10) DEFAULT NULL NULL,  FENTRYBOID BIGINT DEFAULT 0 NULL,  constraint %s primary key (FENTRYID) ) ";
    private static final String CREATE_STEP3_TABLE_SQL = "create table %s (  FENTRYID BIGINT DEFAULT 0 NOT NULL,  FID BIGINT DEFAULT 0 NOT NULL,  FSEQ INT DEFAULT 0 NULL,  FCONTRASTIDENTITY BIGINT DEFAULT 0 NULL,  FCONTRASTPARENTIDENTITY BIGINT DEFAULT 0 NULL,  FCONTRASTPROPCONFID BIGINT DEFAULT 0 NULL,  FCONTRASTPROPVALUE BIGINT DEFAULT 0 NULL,  FROWINDEX INT DEFAULT 0 NULL,  FSUBINDEX INT DEFAULT 0 NULL,  FCONTRASTPROPLABEL VARCHAR(30) DEFAULT 'Standard' NULL,  FENTRYBOID BIGINT DEFAULT 0 NULL,  constraint %s primary key (FENTRYID) ) ";
    private static final String TABLE_IS_EXISTED_SQL = "SELECT * FROM KSQL_USERTABLES WHERE KSQL_TABNAME = '%s' ";
    /**
     * The index name fills both the existence check and CREATE INDEX, so rerunning does not fail
     * on an index that is already there.
     */
    private static final String CREATE_INDEX_SQL = "IF NOT EXISTS (SELECT 1 FROM KSQL_INDEXES WHERE KSQL_INDNAME = '%s') CREATE INDEX %s ON %s (%s)";
    private static final String STEP2_TABLE_COLUMN = "FENTRYID,FID,FSEQ,FSALARYSTDITEMID,FSALARYRANKID,FSALARYGRADEID,FSALARYCOUNT,FMIN,FMIDDLE,FMAX,FENTRYBOID";
    private static final String STEP3_TABLE_COLUMN = "FENTRYID,FID,FSEQ,FCONTRASTIDENTITY,FCONTRASTPARENTIDENTITY,FCONTRASTPROPCONFID,FCONTRASTPROPVALUE,FROWINDEX,FSUBINDEX,FCONTRASTPROPLABEL,FENTRYBOID";
    /**
     * Both placeholders take the same standard id. One selects the source rows; the other limits
     * the NOT IN check to that standard's backed-up rows, so rows copied by an earlier run are
     * skipped rather than colliding on the FENTRYID primary key.
     */
    private static final String INSERT_SELECT_SQL_STEP2 = "INSERT INTO " + STEP2_TABLE_NAME + BAK_TABLE_NAME_SUFFIX + " (" + STEP2_TABLE_COLUMN + ") SELECT " + STEP2_TABLE_COLUMN + " FROM " + STEP2_TABLE_NAME + " WHERE FID = ? AND FENTRYID NOT IN (SELECT FENTRYID FROM " + STEP2_TABLE_NAME + BAK_TABLE_NAME_SUFFIX + " WHERE FID = ? )";
    static final String INSERT_SELECT_SQL_STEP3 = "INSERT INTO " + STEP3_TABLE_NAME + BAK_TABLE_NAME_SUFFIX + " (" + STEP3_TABLE_COLUMN + ") SELECT " + STEP3_TABLE_COLUMN + " FROM " + STEP3_TABLE_NAME + " WHERE FID = ? AND FENTRYID NOT IN (SELECT FENTRYID FROM " + STEP3_TABLE_NAME + BAK_TABLE_NAME_SUFFIX + " WHERE FID = ? )";
    /**
     * Removes only the standard's source rows whose FENTRYID is already in the backup table, so a
     * row that was never copied stays in place.
     */
    private static final String DELETE_DATA_STEP2 = "DELETE FROM " + STEP2_TABLE_NAME + " T1 WHERE T1.FID = ? AND T1.FENTRYID IN (SELECT T2.FENTRYID FROM " + STEP2_TABLE_NAME + BAK_TABLE_NAME_SUFFIX + " T2 WHERE T2.FID = ?)";
    private SalaryStdDomainService service = DomainFactory.getInstance(SalaryStdDomainService.class);
    private static final Log logger = LogFactory.getLog(StdTableDataUpgradeTask.class);

    /**
     * Takes one parameter, the standard id, and must return the columns that upgradeStdData reads
     * by name.
     */
    private String queryEntrySql = "SELECT FID,FSALARYSTDITEMID,FSALARYGRADEID,FSALARYRANKID,FSALARYCOUNT,FMIN,FMIDDLE,FMAX FROM T_HCDM_SALARYSTDDATA WHERE FID = ?";

    /**
     * Selects standards that still have rows in the old salary data table but none in
     * T_HCDM_STDSUMDATA. It takes no parameters and must return an FID column.
     */
    private String queryMainSql = "SELECT A.FID FROM T_HCDM_SALARYSTD A WHERE NOT EXISTS (SELECT FID FROM T_HCDM_STDSUMDATA B WHERE A.FID = B.FID)" +
            " AND EXISTS (SELECT FID FROM " + STEP2_TABLE_NAME + " C WHERE A.FID = C.FID)";

    /**
     * Replaces the selection query used by upgradeStdDatas; it must be called before execute to
     * have any effect.
     */
    public void setQueryMainSql(String queryMainSql) {
        this.queryMainSql = queryMainSql;
    }

    /**
     * Replaces the per-standard row query; the replacement still needs exactly one placeholder for
     * the standard id.
     */
    public void setQueryEntrySql(String queryEntrySql) {
        this.queryEntrySql = queryEntrySql;
    }

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // Order matters: the backup tables must exist before upgradeStdDatas copies rows into
        // them, and the sequence map saved by upgradeMainTableField is read back when item data
        // strings are built.
        this.toCreateBakTable();
        this.upgradeMainTableField();
        this.upgradeStdDatas();
        new StdTableContrastDataUpgradeTask().execute(requestContext, map);
        // 升级完成后停用调度作业和计划
        ScheduleManager service = ServiceFactory.getService(ScheduleManager.class);

        // Reached only if no exception escaped the steps above. Per-standard failures in
        // upgradeStdDatas are caught and logged, so they do not prevent the disabling.
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(this.taskId);
        service.disableJob(taskInfo.getJobId());
        service.disableSchedule(taskInfo.getScheduleId());
    }

    public void upgradeMainTableField() {
        // 读取出所有不完整的标准表数据

        QFilter filter = new QFilter(gradeRankSeqMapKey, "=", "");
        // Together the three conditions select standards whose map is an empty string, null or a
        // single space.
        filter.or(QFilter.isNull(gradeRankSeqMapKey));
        filter.or(gradeRankSeqMapKey, "=", " ");
        DynamicObject[] stdDyObjs = stdHelper.query(gradeRankField, filter.toArray());
        if (stdDyObjs == null || stdDyObjs.length <= 0) {
            return;
        }
        // Keyed by id, with later duplicates winning. Only the key set is used, to load the same
        // standards again with just id and the map field.
        Map<Long, DynamicObject> stdDyObjMap = Arrays.stream(stdDyObjs).collect(Collectors
                        .toMap(stdDyObj -> stdDyObj.getLong("id"), stdDyObj -> stdDyObj, (a, b) -> b,
                                () -> new HashMap<>(16)));
        // The narrow objects from this second query are the ones changed and saved; the wide
        // objects only supply the grade and rank collections.
        DynamicObject[] stdDyObjs2 = stdHelper.query(baseField, new QFilter("id", "in", stdDyObjMap.keySet()).toArray());
        Map<Long, DynamicObject> stdDyObjMap2 = Arrays.stream(stdDyObjs2).collect(Collectors
                        .toMap(stdDyObj -> stdDyObj.getLong("id"), stdDyObj -> stdDyObj, (a, b) -> b,
                                () -> new HashMap<>(16)));
        for (DynamicObject stdDyObj : stdDyObjs) {
            DynamicObject stdDyObj2 = stdDyObjMap2.get(stdDyObj.getLong("id"));
            // A standard missing from the second query is left unchanged.
            if (stdDyObj2 != null) {
                DynamicObjectCollection gradeDyColl = stdDyObj.getDynamicObjectCollection(salaryGrade);
                DynamicObjectCollection rankDyColl = stdDyObj.getDynamicObjectCollection(salaryRank);
                // The grade result is serialized to JSON and passed in as the starting map for the
                // rank call, so the stored string is the output of the second call.
                Map<String, Map<Long, Integer>> gradeRankSeqMap = SalaryStandardPageInteractionHelper.getGradeRankSeqMap("", gradeDyColl, true, true);
                Map<String, Map<Long, Integer>> gradeRankSeqMaps =
                        SalaryStandardPageInteractionHelper.getGradeRankSeqMap(JSON.toJSONString(gradeRankSeqMap), rankDyColl, false, true);
                stdDyObj2.set(gradeRankSeqMapKey, JSON.toJSONString(gradeRankSeqMaps));
            }
        }
        // All narrow objects are saved in one batch after every map has been built.
        stdHelper.save(stdDyObjs2);
    }

    public void upgradeStdDatas() {
        String querySql = this.queryMainSql;
        // A set, so a standard returned more than once by the main query is processed only once.
        Set<Long> needUpdateStdIds = new HashSet<>(100);
        try (DataSet dateSet = SWCDbUtil.queryDataSet("queryHCDMStdTableId", new DBRoute("hcdm"), querySql, new Object[0])) {
            while (dateSet.hasNext()) {
                Row row = dateSet.next();
                needUpdateStdIds.add(row.getLong("FID"));
            }
        }
        for (Long needUpdateStdId : needUpdateStdIds) {
            try {
                // Each standard is handled on its own: an exception is logged with the id and the
                // loop moves on to the next one.
                this.upgradeDataWithBak(needUpdateStdId);
            } catch (Exception exc) {
                logger.error("stdTable step2 upgrade error, stdId = {}", needUpdateStdId);
            }
        }
    }

    public void upgradeDataWithBak(Long needUpdateStdId) {
        // Copy, convert, delete. The delete removes only rows present in the backup table, so it
        // depends on the copy having run first.
        this.backUpTableNameData(INSERT_SELECT_SQL_STEP2, needUpdateStdId);
        this.upgradeStdData(needUpdateStdId);
        this.toDeleteData(needUpdateStdId);
    }

    public void upgradeStdData(Long stdId) {
        // Returns early when no standard has this id.
        DynamicObject stdDy = stdHelper.queryOne(stdDataTableField, stdId);
        if (stdDy == null) {
            return;
        }
        String querySql = this.queryEntrySql;
        List<SalaryStdDataEntity> stdDataEntities = new ArrayList<>(100);
        try (DataSet dateSet = SWCDbUtil.queryDataSet("queryHCDMStdTableEntryData", new DBRoute("hcdm"), querySql, new Object[]{stdId})) {
            while (dateSet.hasNext()) {
                Row row = dateSet.next();
                SalaryStdDataEntity entity = new SalaryStdDataEntity();
                entity.setSalaryStandardId(stdId);
                entity.setItemIdentity(row.getLong("FSALARYSTDITEMID"));
                entity.setGradeIdentity(row.getLong("FSALARYGRADEID"));
                entity.setRankIdentity(row.getLong("FSALARYRANKID"));
                entity.setSalaryCount(row.getBigDecimal("FSALARYCOUNT"));
                entity.setMin(row.getBigDecimal("FMIN"));
                entity.setMiddle(row.getBigDecimal("FMIDDLE"));
                entity.setMax(row.getBigDecimal("FMAX"));
                stdDataEntities.add(entity);
            }
        }
        // A standard with no old rows gets no new entry rows.
        if (stdDataEntities.isEmpty()) {
            return;
        }
        String gradeRankSeqMapStr = stdDy.getString(gradeRankSeqMapKey);
        // For standards that lacked a map, the string was filled earlier in the same run by
        // upgradeMainTableField.
        Map<String, Map<Long, Integer>> gradeRankSeqMapI = this.service.parseGradeRankSeqMap(gradeRankSeqMapStr);
        Map<Long, String> itemLevelStdDataStr = this.service.getItemLevelStdDataStr(stdDataEntities, gradeRankSeqMapI);
        DynamicObjectCollection newDataDyColl = stdDy.getDynamicObjectCollection(salaryStdDataNew);
        // Any existing new-format row means the standard was converted before. It is logged and
        // left alone, so a rerun does not add duplicate rows.
        if (newDataDyColl.size() > 0) {
            logger.error("stdTable step2 has upgrade before, stdId = {}", stdId);
            return;
        }
        DynamicObjectType stdDataType = newDataDyColl.getDynamicObjectType();
        // One id per item. The 1-based index gives seq while index - 1 picks the id: with three
        // items, entryIds[0], [1] and [2] get seq 1, 2 and 3. The same id is stored as both id and
        // entryboid21.
        long[] entryIds = DB.genLongIds("T_HCDM_STDSUMDATA", itemLevelStdDataStr.size());
        int index = 1;
        for (Map.Entry<Long, String> entry : itemLevelStdDataStr.entrySet()) {
            Long itemIdentity = entry.getKey();
            String dataStr = entry.getValue();
            DynamicObject dynamicObject = new DynamicObject(stdDataType);
            dynamicObject.set("salarystditemid_a", itemIdentity);
            dynamicObject.set("stddata", dataStr);
            dynamicObject.set("entryboid21", entryIds[index - 1]);
            dynamicObject.set("id", entryIds[index - 1]);
            dynamicObject.set("seq", index++);
            newDataDyColl.add(dynamicObject);
        }
        // Saving the whole standard persists the entry rows added above.
        stdHelper.saveOne(stdDy);
    }

    private boolean tableIsExisted(String tableName) {
        String tableExistSql = String.format(Locale.ROOT, TABLE_IS_EXISTED_SQL, tableName);
        // Any returned row counts as the table existing.
        return DB.query(new DBRoute("hcdm"), tableExistSql, null, (resultSet) -> resultSet.next());
    }

    private boolean createTable(String tableName, String pkName) {
        String table = CREATE_STEP2_TABLE_SQL;
        // Names starting with the contrast table name get the contrast layout; every other name
        // gets the salary data layout.
        if (tableName.startsWith(STEP3_TABLE_NAME)) {
            table = CREATE_STEP3_TABLE_SQL;
        }
        String createTableSql = String.format(table, tableName, pkName);
        try {
            // A failure is logged and reported as false, which makes toCreateBakTable skip the
            // index.
            DB.execute(new DBRoute("hcdm"), createTableSql, null);
            return true;
        } catch (Exception ex) {
            logger.error("Error when create table {}", tableName, ex);
        }
        return false;
    }

    private boolean createIndex(String indexName, String tableName, String columns) {
        String createIndexSql = String.format(CREATE_INDEX_SQL, indexName, indexName, tableName, columns);
        try {
            // Exceptions are logged and turned into false; toCreateBakTable ignores the result.
            return DB.execute(new DBRoute("hcdm"), createIndexSql, null);
        } catch (Exception ex) {
            logger.error("Error when create table index {}", tableName, ex);
        }
        return false;
    }

    private Map<String, List<String>> colsOfIndexes(String entityNameUp) {
        Map<String, List<String>> result = Maps.newHashMapWithExpectedSize(1);
        // A single index on FID, the column both the backup insert and the delete filter on.
        result.put("IDX_" + entityNameUp + "_1", Lists.newArrayList("FID ASC"));
        return result;
    }

    private String pkName(String entityNameUp) {
        return "PK_" + entityNameUp;
    }

    private void toCreateBakTable() {
        String[] originalNames = new String[]{STEP2_TABLE_NAME, STEP3_TABLE_NAME};
        for (String originalName : originalNames) {
            String sql = "SELECT COUNT(*) AS TOTAL FROM " + originalName;
            // Defaults to true, so a count query that yields no row or a null total still leads to
            // creating the backup table.
            boolean isHasData = true;
            try (DataSet dateSet = SWCDbUtil.queryDataSet("countStdStep23Bak", new DBRoute("hcdm"), sql, new Object[0])) {
                while (dateSet.hasNext()) {
                    Row row = dateSet.next();
                    Integer total = row.getInteger("TOTAL");
                    if (null != total && total == 0) {
                        isHasData = false;
                    }
                }
            }
            // An empty source table gets no backup table. For the salary data table this holds
            // together, because queryMainSql then finds no standard to copy.
            if (!isHasData) {
                continue;
            }
            String tableName = originalName.toUpperCase(Locale.ROOT) + BAK_TABLE_NAME_SUFFIX;
            // Drops the first two characters: T_HCDM_SALARYSTDDATABAK becomes
            // HCDM_SALARYSTDDATABAK. That gives primary key PK_HCDM_SALARYSTDDATABAK and index
            // IDX_HCDM_SALARYSTDDATABAK_1.
            String entityNameUp = tableName.substring(2);
            if (this.tableIsExisted(tableName)) {
                continue;
            }
            String pkName = this.pkName(entityNameUp);
            // The index is created only when the table was just created here; an existing backup
            // table was skipped above.
            if (this.createTable(tableName, pkName)) {
                Map<String, List<String>> colsOfIndexes = this.colsOfIndexes(entityNameUp);
                for (Map.Entry<String, List<String>> entry : colsOfIndexes.entrySet()) {
                    String indexName = entry.getKey();
                    List<String> value = entry.getValue();
                    String columns = Joiner.on(',').join(value);
                    this.createIndex(indexName, tableName, columns);
                }
            }
        }
    }

    private boolean backUpTableNameData(String backUpSql, Long stdId) {
        try {
            // Both placeholders are bound to the same standard id, matching the two FID conditions
            // in the insert-select statements. A failure is logged and returned as false.
            return DB.execute(new DBRoute("hcdm"), backUpSql, new Object[]{stdId, stdId});
        } catch (Exception ex) {
            logger.error("Error when back-up table data,sql is {}", backUpSql, ex);
            return false;
        }
    }

    private boolean toDeleteData(Long stdId) {
        try {
            // Both FID conditions take the standard id, so only this standard's backed-up rows are
            // removed. A failure is logged and returned as false.
            return DB.execute(new DBRoute("hcdm"), DELETE_DATA_STEP2, new Object[]{stdId, stdId});
        } catch (Exception ex) {
            logger.error("Error when delete table data,sql is {}", DELETE_DATA_STEP2, ex);
            return false;
        }
    }
}
