/*
 * Migrates each salary standard's old per-cell contrast rows into per-row summary entries.
 * upgradeStdDatas selects standards that have contrast rows but no summary rows and hands each id
 * to upgradeDataWithBak. That method copies the standard's contrast rows into a backup table,
 * rebuilds the summary through upgradeStdData, and then removes the backed-up originals if summary
 * rows exist. upgradeStdData splits rows by label into standard-property values and grade/rank
 * values, groups both by row index, pairs grade roots with rank children into keys, and saves one
 * summary entry per row index. A failure for one standard is logged and the loop moves on to the
 * next.
 */
package kd.swc.hcdm.business.task;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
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
import kd.bos.schedule.executor.AbstractTask;
import kd.sdk.swc.hcdm.common.stdtab.ContrastDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankKey;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankRangeDBEntity;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankValue;
import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.swc.hcdm.business.salarystandard.ContrastDataHelper;
import kd.swc.hcdm.business.salarystandard.EntityConverter;
import kd.swc.hcdm.business.salarystandard.GradeRankHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDbUtil;

import org.apache.commons.collections.CollectionUtils;

/**
 *
 * 迁移头行对比数据
 *
 */
public class StdTableContrastDataUpgradeTask extends AbstractTask {

    /**
     * Property names of entry collections on the standard object; salaryStdDataNew names the
     * summary collection that upgradeStdData checks and fills.
     */
    private static final String salaryGrade = "salarygrade";

    private static final String salaryRank = "salaryrank";

    private static final String contrastps = "contrastps";

    private static final String salaryStdDataNew = "contrastsumdata";

    private static final Log logger = LogFactory.getLog(StdTableContrastDataUpgradeTask.class);

    /**
     * Grade and rank sub-fields, joined with contrastpsField into baseField.
     */
    private static final String gradeRankField = "salarygrade," +
            "salarygrade.gradeidentity,salarygrade.gradeindex,salarygrade.gradename,salarygrade.gradenumber," +
            "salaryrank,salaryrank.rankidentity,salaryrank.rankindex,salaryrank.rankname,salaryrank.ranknumber,salaryrank.ranklabel," +
            "salaryrank.rankisuserset,salaryrank.rankissyspreset";

    private static final String contrastpsField = "contrastps,contrastps.pscontrastpropconf,contrastps.pspropindex";

    private static final String baseField = "id,type," + gradeRankField + "," + contrastpsField;

    /**
     * Field list given to queryOne; besides grades, ranks and contrast properties it loads the
     * contrastsumdata entry fields, so existing summary entries can be detected and new ones saved
     * on the same object.
     */
    private static final String stdDataTableField =
            "id,type,salarygrade,salarygrade.gradeidentity,salarygrade.gradeindex,salarygrade.gradename,salarygrade.gradenumber," +
            "salaryrank,salaryrank.rankidentity,salaryrank.rankindex,salaryrank.rankname,salaryrank.ranknumber," +
            "salaryrank.ranklabel,salaryrank.rankisuserset,salaryrank.rankissyspreset,contrastps,contrastps.pscontrastpropconf,contrastps.pspropindex," +
            "contrastsumdata,contrastsumdata.sumrowindex,contrastsumdata.standardpropvalue,contrastsumdata.graderankrange,contrastsumdata.seq,contrastsumdata.entryboid61";

    /**
     * Both placeholders take the standard id; only rows of that standard whose entry ids are
     * already in the backup table are removed, so rows never copied stay in place.
     */
    private static final String DELETE_DATA_STEP3 = "DELETE FROM T_HCDM_CONTRASTDATA T1 WHERE T1.FID = ? "
            + "AND T1.FENTRYID IN (SELECT T2.FENTRYID FROM T_HCDM_CONTRASTDATABAK T2 WHERE T2.FID = ?)";

    /**
     * Takes one parameter, the standard id; a replacement given through setQueryEntrySql must
     * return the same column names, because upgradeStdData reads them by name.
     */
    private String queryEntrySql = "SELECT FID,FCONTRASTIDENTITY,FCONTRASTPARENTIDENTITY,FCONTRASTPROPCONFID,FCONTRASTPROPVALUE,FROWINDEX,FSUBINDEX,FCONTRASTPROPLABEL" +
            " FROM T_HCDM_CONTRASTDATA WHERE FID = ?";

    /**
     * Takes no parameters; a standard that already has summary rows no longer matches, so it is
     * skipped on later runs.
     */
    private String queryMainSql = "SELECT A.FID FROM T_HCDM_SALARYSTD A"
            + " WHERE NOT EXISTS (SELECT FID FROM T_HCDM_CONTRASTSUMDATA B WHERE A.FID = B.FID)"
            + " AND EXISTS (SELECT FID FROM T_HCDM_CONTRASTDATA C WHERE A.FID = C.FID)";

    /**
     * Only affects calls to upgradeStdData made after it is set.
     */
    public void setQueryEntrySql(String queryEntrySql) {
        this.queryEntrySql = queryEntrySql;
    }

    /**
     * Only affects calls to upgradeStdDatas made after it is set; the query must return an FID
     * column.
     */
    public void setQueryMainSql(String queryMainSql) {
        this.queryMainSql = queryMainSql;
    }

    /**
     * The request context and parameter map are not used; every run processes all matching
     * standards.
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        upgradeStdDatas();
    }

    public void upgradeStdDatas() {
        String querySql = this.queryMainSql;
        // Ids are collected into a set first, so the result set is closed before any per-standard
        // writes begin, and repeated FIDs are processed once.
        Set<Long> needUpdateStdIds = new HashSet<>(100);
            DataSet dateSet = SWCDbUtil.queryDataSet("queryHCDMStdTableId2", new DBRoute("hcdm"), querySql, new Object[]{});
            try {
                while(dateSet.hasNext()) {
                    Row row = dateSet.next();
                    needUpdateStdIds.add(row.getLong("FID"));
                }
            }catch (Throwable e){
                throw e;
            }finally {
               if(dateSet != null){
                  dateSet.close();
               }
            }

        // Each standard is handled on its own; an exception is logged with only the id, and the
        // next standard is still processed.
        for (Long needUpdateStdId : needUpdateStdIds) {
            try {
                upgradeDataWithBak(needUpdateStdId);
            } catch (Exception exc){
                logger.error("stdTable step3 upgrade error, stdId = {}", needUpdateStdId);
            }
        }
    }

    /**
     * <p>先备份，更新完后删除
     */
    public void upgradeDataWithBak(Long needUpdateStdId) {
        //backup
        StringBuilder backupStringBuilder = new StringBuilder();
        // The NOT IN clause skips entries already in the backup, so running again for the same
        // standard does not copy a row twice; both placeholders take the standard id.
        backupStringBuilder.append("INSERT INTO T_HCDM_CONTRASTDATABAK (FENTRYID,FID,FSEQ,FCONTRASTIDENTITY,FCONTRASTPARENTIDENTITY,");
        backupStringBuilder.append("FCONTRASTPROPCONFID,FCONTRASTPROPVALUE,FROWINDEX,FSUBINDEX,FCONTRASTPROPLABEL,FENTRYBOID)");
        backupStringBuilder.append(" SELECT FENTRYID,FID,FSEQ,FCONTRASTIDENTITY,FCONTRASTPARENTIDENTITY,");
        backupStringBuilder.append("FCONTRASTPROPCONFID,FCONTRASTPROPVALUE,FROWINDEX,FSUBINDEX,FCONTRASTPROPLABEL,FENTRYBOID");
        backupStringBuilder.append(" FROM T_HCDM_CONTRASTDATA WHERE FID = ? ");
        backupStringBuilder.append("AND FENTRYID NOT IN (SELECT FENTRYID FROM T_HCDM_CONTRASTDATABAK WHERE FID = ? )");
        // The returned flag is not checked: if the backup fails it is only logged, the upgrade
        // still runs, and the later delete removes only rows already present in the backup table.
        backUpTableNameData(backupStringBuilder.toString(), needUpdateStdId);
        upgradeStdData(needUpdateStdId);
        // Reached only if upgradeStdData returns or finishes without throwing; old rows are
        // deleted only when the standard has summary rows.
        if (hasSumData(needUpdateStdId)) {
            toDeleteData(needUpdateStdId);
        }
    }

    /**
     * 迁移标准表的对比数据
     */
    public void upgradeStdData(Long stdId) {
        //std data
        SWCDataServiceHelper stdHelper = new SWCDataServiceHelper("hcdm_salarystandard");
        // When no standard is found, nothing is written, and upgradeDataWithBak then deletes
        // nothing unless summary rows already exist.
        DynamicObject stdDy = stdHelper.queryOne(stdDataTableField, stdId);
        if(stdDy == null) return;
        String querySql = this.queryEntrySql;

        List<ContrastDataEntity> stdDataEntities = new ArrayList<>(100);
        List<ContrastDataEntity> gradeRankDataEntities = new ArrayList<>(100);
        // Each old row becomes one ContrastDataEntity, and its label decides which of the two
        // lists receives it.
        DataSet dateSet = SWCDbUtil.queryDataSet("queryHCDMStdTableContrastEntryData", new DBRoute("hcdm"), querySql, new Object[]{stdId});
        try {
            while(dateSet.hasNext()) {
                Row row = dateSet.next();
                ContrastDataEntity entity = new ContrastDataEntity();
                entity.setContrastIdentity(row.getLong("FCONTRASTIDENTITY"));
                entity.setContrastParentIdentity(row.getLong("FCONTRASTPARENTIDENTITY"));
                entity.setContrastPropConfId(row.getLong("FCONTRASTPROPCONFID"));
                entity.setContrastPropValue(row.getLong("FCONTRASTPROPVALUE"));
                entity.setRowIndex(row.getInteger("FROWINDEX"));
                entity.setSubIndex(row.getInteger("FSUBINDEX"));
                String label =  row.getString("FCONTRASTPROPLABEL");
                // A label other than GRADE or RANK, null included, counts as STANDARD. GRADE and
                // RANK rows share one list because they are paired later by parent identity, and
                // the enum is set after the add on the same object.
                ContrastPropLabelEnum propLabelEnum = ContrastPropLabelEnum.STANDARD;
                if ("GRADE".equals(label)) {
                    propLabelEnum = ContrastPropLabelEnum.GRADE;
                    gradeRankDataEntities.add(entity);
                } else if ("RANK".equals(label)) {
                    propLabelEnum = ContrastPropLabelEnum.RANK;
                    gradeRankDataEntities.add(entity);
                } else {
                    stdDataEntities.add(entity);
                }
                entity.setContrastPropLabelEnum(propLabelEnum);
            }
        }catch (Throwable e){
            throw e;
        }finally {
            if(dateSet != null){
                dateSet.close();
            }
        }

        // Without standard-property rows there is nothing to summarise, so nothing is saved, and
        // upgradeDataWithBak keeps the original rows unless summary rows already exist.
        if (stdDataEntities.isEmpty()) {
            return;
        }
        //收集对比属性
        List<ContrastPropEntity> props = EntityConverter.dynamicObjToContrastPropEntity(stdDy.getDynamicObjectCollection(contrastps));

        List<SalaryGradeEntity> gradeEntities = EntityConverter.dynamicObjToSalaryGradeEntity(stdDy.getDynamicObjectCollection(salaryGrade), stdDy.getLong("id"));
        List<SalaryRankEntity> rankEntities = EntityConverter.dynamicObjToSalaryRankEntity(stdDy.getDynamicObjectCollection(salaryRank), stdDy.getLong("id"), SalaryStandardTypeEnum.getFromCode(stdDy.getString("type")));

        // The filtered standard ranks, not all ranks, are later given to the range lookup and
        // counted as rankNum; the two maps resolve contrast values by grade or rank identity.
        List<SalaryRankEntity> standardRanks = GradeRankHelper.fetchStandardRank(rankEntities);
        Map<Long, SalaryGradeEntity> gradeEntityMap = GradeRankHelper.groupByGradeIdentity(gradeEntities);
        Map<Long, SalaryRankEntity> rankEntityMap = GradeRankHelper.groupByRankIdentity(rankEntities);

        //排序
        List<ContrastDataEntity> stdDataEntities2 = ContrastDataHelper.sortByIndex(stdDataEntities);
        List<ContrastDataEntity> gradeRankDataEntities2 = ContrastDataHelper.sortByIndex(gradeRankDataEntities);

        //分行
        Map<Integer, List<ContrastDataEntity>> rowStdDataMap = ContrastDataHelper.groupByRowIndexWithLinkedMap(stdDataEntities2);
        Map<Integer, List<ContrastDataEntity>> rowGradeAndRankMap = ContrastDataHelper.groupByRowIndexWithLinkedMap(gradeRankDataEntities2);

        //分行保存数据
        List<ContrastRowDataEntity> rowDataEntities = new ArrayList<>(100);
        // Only row indexes that have standard-property values produce a summary row. Example:
        // standard rows at indexes 0 and 1 with grade/rank rows at 0 and 2 give two entries; index
        // 1 gets empty grade-rank keys and the grade/rank data at index 2 is dropped.
        for (Map.Entry<Integer, List<ContrastDataEntity>> rowStdDataEntry : rowStdDataMap.entrySet()) {
            Integer rowIndex = rowStdDataEntry.getKey();
            List<ContrastDataEntity> rowStdDatas = rowStdDataEntry.getValue();
            List<ContrastDataEntity> rowGradeAndRanks = rowGradeAndRankMap.get(rowIndex);
            // A row with no grade/rank data gets null from the map, which becomes an empty list
            // and then an empty key list.
            List<ContrastDataEntity> contrastDataEntities = buildStructureForGradeRank(rowGradeAndRanks);
            List<GradeRankKey> gradeRankKey = getGradeRankKey(contrastDataEntities, gradeEntityMap, rankEntityMap);
            GradeRankRangeDBEntity gradeRankRangeDBEntity = getGradeRankRangeDBEntity(gradeRankKey, gradeEntities, standardRanks, stdId);
            Map<Long, List<Long>> stdContrastData = getStdContrastData(rowStdDatas);
            ContrastRowDataEntity rowDataEntity = new ContrastRowDataEntity();

            rowDataEntity.setRowIndex(rowIndex);
            rowDataEntity.setProps(props);
            rowDataEntity.setStdContrastData(stdContrastData);
            rowDataEntity.setGradeRankRangeDBEntity(gradeRankRangeDBEntity);
            // saveChange runs before getStdPropValueDBVal and getGradeRankRangeDBVal are read when
            // the entries are built below.
            rowDataEntity.saveChange();

            rowDataEntities.add(rowDataEntity);
        }

        //设置新数据值，保存
        DynamicObjectCollection newDataDyColl = stdDy.getDynamicObjectCollection(salaryStdDataNew);
        // The existing summary collection is checked only after all rows are built; if it already
        // holds entries, nothing is saved. upgradeDataWithBak still finds summary rows in that
        // case, so it deletes the backed-up originals.
        if(newDataDyColl.size() > 0){
            logger.error("stdTable step3 has upgrade before, stdId = {}", stdId);
            return;
        }

        DynamicObjectType stdDataType = newDataDyColl.getDynamicObjectType();
        // One id is generated per row and used as both the entry id and entryboid61, while seq
        // starts at 1. Example: with three rows, row n gets entryIds[n-1] and seq n, giving seq 1,
        // 2, 3.
        long[] entryIds = DB.genLongIds("T_HCDM_CONTRASTSUMDATA", rowDataEntities.size());
        int index = 1;
        for (ContrastRowDataEntity rowDataEntity : rowDataEntities) {
            DynamicObject dynamicObject = new DynamicObject(stdDataType);
            dynamicObject.set("sumrowindex", rowDataEntity.getRowIndex());
            dynamicObject.set("standardpropvalue", rowDataEntity.getStdPropValueDBVal());
            dynamicObject.set("graderankrange", rowDataEntity.getGradeRankRangeDBVal());
            dynamicObject.set("entryboid61", entryIds[index - 1]);
            dynamicObject.set("id", entryIds[index - 1]);
            dynamicObject.set("seq", index++);
            newDataDyColl.add(dynamicObject);
        }
        // The whole standard object is saved, so the new entries are written together with it.
        stdHelper.saveOne(stdDy);
    }

    /**
     * If the range-code lookup throws, an empty code list is stored and the error is logged, so
     * the row is still saved; gradeNum and rankNum are the list sizes, or 0 for null.
     */
    public GradeRankRangeDBEntity getGradeRankRangeDBEntity (List<GradeRankKey> gradeRankKey, List<SalaryGradeEntity> gradeEntities, List<SalaryRankEntity> rankEntities, Long stdId) {
        GradeRankRangeDBEntity gradeRankRangeDBEntity = new GradeRankRangeDBEntity();
        List<GradeRankValue> rangeCodeByRangeKeys = null;
        try {
            rangeCodeByRangeKeys = GradeRankHelper.getRangeCodeByRangeKeys(gradeEntities, rankEntities, gradeRankKey);
        } catch (Exception e) {
            rangeCodeByRangeKeys = new ArrayList<>(10);
            logger.error("getGradeRankRangeDBEntity rangeCodeByRangeKeys error, stdId = {}", stdId);
        }
        gradeRankRangeDBEntity.setRangeCodeArr(rangeCodeByRangeKeys);
        gradeRankRangeDBEntity.setGradeNum(gradeEntities == null ? 0: gradeEntities.size());
        gradeRankRangeDBEntity.setRankNum(rankEntities == null ? 0: rankEntities.size());
        return gradeRankRangeDBEntity;
    }

    /**
     * Groups standard-property values by property config id in list order, keeping duplicates.
     * Example: entries (conf 5, value 11), (5, 12) and (7, 20) give {5=[11,12], 7=[20]}. Null
     * input gives an empty map.
     */
    private Map<Long, List<Long>> getStdContrastData(List<ContrastDataEntity> contrastDataEntities) {
        Map<Long, List<Long>> stdContrastData = new HashMap<>(16);
        if(contrastDataEntities == null) return stdContrastData;

        for (ContrastDataEntity contrastData : contrastDataEntities) {
            Long contrastId = contrastData.getContrastPropConfId();
            List<Long> valueIds = stdContrastData.computeIfAbsent(contrastId, val -> Lists.newArrayListWithCapacity(10));
            valueIds.add(contrastData.getContrastPropValue());
        }

        return stdContrastData;
    }

    /**
     * Builds a two-level tree. Entries with parent identity 0 are roots, and entries with a
     * positive parent identity become children of the root with the matching contrast identity.
     * Negative parents and children without a matching root are dropped, and distinct relies on
     * ContrastDataEntity equality.
     */
    private List<ContrastDataEntity> buildStructureForGradeRank(List<ContrastDataEntity> gradeRankContrastDatas) {
        if (gradeRankContrastDatas == null || gradeRankContrastDatas.isEmpty()) {
            return new ArrayList<>(10);
        }
        //按照parentId分组，挂在到children
        Map<Long, List<ContrastDataEntity>> childrenDataMap = gradeRankContrastDatas.stream().filter(o -> o.getContrastParentIdentity() > 0).distinct().collect(Collectors.groupingBy(ContrastDataEntity::getContrastParentIdentity));
        List<ContrastDataEntity> topList = gradeRankContrastDatas.stream().filter(o -> o.getContrastParentIdentity() == 0).distinct().collect(Collectors.toList());

        for (ContrastDataEntity topData : topList) {
            // Children are cleared before being attached, so a second pass over the same root
            // objects does not add duplicates; the roots are changed in place.
            topData.getChildren().clear();
            List<ContrastDataEntity> children = childrenDataMap.get(topData.getContrastIdentity());
            if(children != null){
                topData.getChildren().addAll(children);
            }
        }
        return topList;
    }

    /**
     * Treats each root as a grade and each of its children as a rank: the root's property value is
     * looked up in gradeEntityMap and the child's in rankEntityMap, giving one key per child. A
     * root without children adds nothing, and a value missing from a map leaves that side of the
     * key null.
     */
    private List<GradeRankKey> getGradeRankKey(List<ContrastDataEntity> gradeRankContrastData, Map<Long, SalaryGradeEntity> gradeEntityMap, Map<Long, SalaryRankEntity> rankEntityMap) {
        List<GradeRankKey> result = new ArrayList<>(10);
        if(CollectionUtils.isEmpty(gradeRankContrastData) || gradeEntityMap == null || rankEntityMap == null
                || (gradeEntityMap.isEmpty() && rankEntityMap.isEmpty())) {
            return result;
        }

        for (ContrastDataEntity contrastData : gradeRankContrastData) {
            List<ContrastDataEntity> list = contrastData.getChildren();
            if(CollectionUtils.isEmpty(list)) {
                continue;
            }
            for (ContrastDataEntity dataEntity : list) {
                GradeRankKey gradeRankKey = new GradeRankKey(gradeEntityMap.get(contrastData.getContrastPropValue()), rankEntityMap.get(dataEntity.getContrastPropValue()));
                result.add(gradeRankKey);
            }
        }

        return result;
    }

    /**
     * True when at least one summary row exists for the standard, whether written in this run or
     * earlier.
     */
    private boolean hasSumData(Long stdId) {
        DataSet dataSet = SWCDbUtil.queryDataSet("queryHCDMStdTableSumData", new DBRoute("hcdm"),
                "SELECT FID FROM T_HCDM_CONTRASTSUMDATA WHERE FID = ?", new Object[]{stdId});
        try {
            return dataSet.hasNext();
        } finally {
            dataSet.close();
        }
    }

    /**
     * 删除数据
     */
    private boolean toDeleteData(Long stdId) {
        // Errors are logged and reported as false; upgradeDataWithBak ignores the result, so
        // backup rows are never removed here.
        try {
            return DB.execute(new DBRoute("hcdm"), DELETE_DATA_STEP3, new Object[]{stdId, stdId});
        } catch (Exception ex) {
            logger.error("Error when delete table data,sql is {}", DELETE_DATA_STEP3, ex);
            return false;
        }
    }

    /**
     * 备份表数据
     */
    private boolean backUpTableNameData(String backUpSql, Long stdId) {
        try {
            // Both placeholders of the insert receive the same standard id; errors are logged and
            // turned into false instead of being thrown.
            return DB.execute(new DBRoute("hcdm"), backUpSql, new Object[]{stdId, stdId});
        } catch (Exception ex) {
            logger.error("Error when back-up table data,sql is {}", backUpSql, ex);
            return false;
        }
    }
}
