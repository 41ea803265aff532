/*
 * Keeps the hcdm_adjfileperson records in line with the salary adjustment files in
 * hcdm_adjfileinfo. A person gets a record while any current-version file of theirs has status
 * "C", and loses it otherwise. syncAdjFilePerson works on a given set of file ids: it groups each
 * affected person's current files by status, then either adds a record through addAdjFilePerson or
 * deletes it. allSyncAdjFilePerson uses SQL to find persons who have a "C" file but no record, and
 * adds them in one transaction. Both paths read files through queryAdjFileInfoByPersonIds and
 * insert only through addAdjFilePerson, which skips persons who already have a record.
 */
package kd.swc.hcdm.business.salaryadjfile;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.business.HCDMDbHelper;
import kd.swc.hcdm.business.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.collections.CollectionUtils;

/**
 * <p>定调薪档案人员信息服务类</p>
 */
public class AdjFilePersonHelper {

    private static final Log logger = LogFactory.getLog(AdjFilePersonHelper.class);

    /**
     * 新增尚未存在的定调薪档案人员信息
     */
    public static void addAdjFilePerson(List<DynamicObject> adjFileDyObjList, SWCDataServiceHelper serviceHelper) {
        // The set drops repeats, so three files of one person give a single id in the lookup
        // below.
        Set<Long> personIdSet = adjFileDyObjList.stream().map(adjFile -> adjFile.getLong("person.id")).collect(Collectors.toSet());
        QFilter qFilter = new QFilter("person", "in", personIdSet);
        // Looks up the person records already stored for the entity that the given serviceHelper
        // is bound to, fetching only person.id.
        DynamicObject[] adjFilePersons = serviceHelper.query("person.id", new QFilter[]{qFilter});
        Set<Long> personIdSetDb = Arrays.stream(adjFilePersons).map(adjFile -> adjFile.getLong("person.id")).collect(Collectors.toSet());
        // Rebinds the parameter to a filtered copy, so the caller's list is left unchanged; only
        // persons with no stored record remain.
        adjFileDyObjList = adjFileDyObjList.stream().filter(adjFile -> !personIdSetDb.contains(adjFile.getLong("person.id"))).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(adjFileDyObjList)) {
            DynamicObjectCollection adjFileDyObjToDb = new DynamicObjectCollection();
            List<Long> personIds = Lists.newArrayListWithExpectedSize(adjFileDyObjList.size());
            for (DynamicObject adjFileDyObj : adjFileDyObjList) {
                long personId = adjFileDyObj.getLong("person.id");
                // A person can still appear several times in the filtered list, so only the first
                // row for each person becomes a record, and that row's depemp.id is the one saved.
                if (personIds.contains(personId)) {
                    continue;
                }
                personIds.add(personId);
                // The new record gets only its person and depemp from the source row; no other
                // field is set here.
                DynamicObject adjFilePersonDyObj = serviceHelper.generateEmptyDynamicObject();
                // 基础人员信息
                adjFilePersonDyObj.set("person", adjFileDyObj.getLong("person.id"));
                // 任职经历
                adjFilePersonDyObj.set("depemp", adjFileDyObj.getLong("depemp.id"));
                adjFileDyObjToDb.add(adjFilePersonDyObj);
            }
            // A single save call writes every new record, and it is reached only when at least one
            // person was missing.
            serviceHelper.save(adjFileDyObjToDb);
        }
    }

    /**
     * 同步更新定调薪档案人员信息
     */
    public static void syncAdjFilePerson(Set<Long> adjFileIdSet) {
        logger.info("AdjFilePersonHelper#syncAdjFilePerson 传入的参数 adjFileIdSet = {}", JSON.toJSONString(adjFileIdSet));
        logger.info("同步定调薪档案人员...");
        long startTime = System.currentTimeMillis();

        // 1.查询定调薪档案
        DynamicObject[] adjFileDyObjs = SalaryAdjFileServiceHelper.queryAdjFileInfoByFileId(adjFileIdSet);
        // A null result ends the sync with nothing added or removed.
        if (adjFileDyObjs == null) {
            return;
        }

        // 2.查询定调薪档案中的人员id
        Set<Long> personIdSet = Arrays.stream(adjFileDyObjs).map(adjFile -> adjFile.getLong("person.id")).collect(Collectors.toSet());
        // 3.按人员分组：存在已审核档案的人员新增人员信息，否则删除人员信息
        DynamicObjectCollection adjFileInfoDyObjColl = queryAdjFileInfoByPersonIds(personIdSet);
        // Groups every current-version file of these persons, not only the files passed in, so a
        // person is judged on all the files they hold.
        Map<Long, List<DynamicObject>> adjFileByPersonIdMap = adjFileInfoDyObjColl.stream()
                .collect(Collectors.groupingBy(adjFile -> adjFile.getLong("person.id")));
        List<DynamicObject> auditAdjFilePersonDyList = Lists.newArrayListWithExpectedSize(adjFileByPersonIdMap.size());
        List<DynamicObject> noAuditAdjFilePersonDyList = Lists.newArrayListWithExpectedSize(adjFileByPersonIdMap.size());
        for (Map.Entry<Long, List<DynamicObject>> adjFileByPersonId : adjFileByPersonIdMap.entrySet()) {
            // key-人员id，value-定调薪档案对象集合
            List<DynamicObject> adjFileList = adjFileByPersonId.getValue();
            List<String> statusList = adjFileList.stream().map(adjFile -> adjFile.getString("status")).collect(Collectors.toList());
            // One "C" file is enough: a person with one "C" file and one file in another status
            // goes to the add list, while a person whose files are all in other statuses goes to
            // the delete list.
            if (statusList.contains("C")) {
                // The first file of the group stands for the person, because addAdjFilePerson
                // reads only its person.id and depemp.id.
                auditAdjFilePersonDyList.add(adjFileList.get(0));
            } else {
                noAuditAdjFilePersonDyList.add(adjFileList.get(0));
            }
        }
        // Both branches use this one hcdm_adjfileperson helper, so additions and deletions hit the
        // same entity.
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjfileperson");
        if (CollectionUtils.isNotEmpty(auditAdjFilePersonDyList)) {
            addAdjFilePerson(auditAdjFilePersonDyList, serviceHelper);
        }
        if (CollectionUtils.isNotEmpty(noAuditAdjFilePersonDyList)) {
            Set<Long> delPersonIdSet = noAuditAdjFilePersonDyList.stream().map(adjFile -> adjFile.getLong("person.id")).collect(Collectors.toSet());
            // Finds existing person records by person id; a person who never had a record simply
            // gives no match.
            DynamicObject[] delAdjFilePersonDys = serviceHelper.query(new QFilter[]{new QFilter("person.id", "in", delPersonIdSet)});
            if (delAdjFilePersonDys != null && delAdjFilePersonDys.length > 0) {
                serviceHelper.delete(delAdjFilePersonDys);
            }
        }
        long endTime = System.currentTimeMillis();
        logger.info("AdjFilePersonHelper#syncAdjFilePerson 同步定调薪档案人员结束，总耗时：{}（ms）", endTime - startTime);
    }

    /**
     * 全量同步定调薪档案人员信息
     */
    public static void allSyncAdjFilePerson() {
        logger.info("开始进行同步升级...");
        long startTime = System.currentTimeMillis();
        // 1.查询定调薪档案未同步到定调薪档案人员信息表的数据
        List<AdjFilePerson> differencePersonList = queryDifferencePersonDate();
        // TX.required joins a running transaction or opens one, so the lookup and the insert below
        // commit or roll back together.
        TXHandle txHandle = TX.required();
        try {
            if (CollectionUtils.isNotEmpty(differencePersonList)) {
                Set<Long> personIdSet = differencePersonList.stream().map(AdjFilePerson::getPersonId).collect(Collectors.toSet());
                DynamicObjectCollection adjFileInfoDyObjColl = queryAdjFileInfoByPersonIds(personIdSet);
                // Passes every current file of these persons whatever its status, so the saved
                // depemp.id comes from the first row returned for each person.
                List<DynamicObject> adjFilePersonDyList = Lists.newArrayList((Iterable<? extends DynamicObject>) adjFileInfoDyObjColl);
                addAdjFilePerson(adjFilePersonDyList, new SWCDataServiceHelper("hcdm_adjfileperson"));
            }
        } catch (Exception e) {
            // Marks the transaction for rollback and rethrows as a KDException that keeps the
            // original cause and message.
            txHandle.markRollback();
            throw new KDException(e, BosErrorCode.sQL, String.format(Locale.ROOT, "Error:%s", e.getMessage()));
        } finally {
            // Closing in finally ends the transaction on both paths, and the elapsed time is
            // logged even when an error was thrown.
            txHandle.close();
            long endTime = System.currentTimeMillis();
            logger.info("升级结束，总耗时：{}（ms）", endTime - startTime);
        }
    }

    private static List<AdjFilePerson> queryDifferencePersonDate() {
        // The LEFT JOIN with t2.fpersonid IS NULL keeps persons who have no row in
        // t_hcdm_adjfileperson, and GROUP BY returns each such person once, limited to
        // current-version files with the bound status.
        String querySql = "SELECT t1.fpersonid FROM t_hcdm_adjfileinfo t1 "
                + " LEFT JOIN t_hcdm_adjfileperson t2 ON t1.fpersonid = t2.fpersonid WHERE t2.fpersonid is NULL "
                + "AND t1.fstatus = ? and t1.fiscurrentversion='1' group by t1.fpersonid; ";
        // Binds "C" to the single placeholder, the same status syncAdjFilePerson checks for.
        DataSet dataSet = HCDMDbHelper.queryDataSet(querySql, new Object[]{"C"});
        List<AdjFilePerson> result = new ArrayList<>(10);
        while (dataSet.hasNext()) {
            Row row = dataSet.next();
            AdjFilePerson adjFilePerson = new AdjFilePerson();
            // Only the first column, the person id, is read, so depempId stays unset.
            adjFilePerson.setPersonId(row.getLong(0));
            result.add(adjFilePerson);
        }
        return result;
    }

    private static DynamicObjectCollection queryAdjFileInfoByPersonIds(Set<Long> personIdSet) {
        // 1.过滤参数，查询当前生效版本的数据
        QFilter filter = new QFilter("person", "in", personIdSet);
        // Combined with the person filter, so only current-version records are read.
        QFilter hisCurrFilter = BaseDataHisHelper.getHisCurrFilter();


        // 2.查询定调薪档案
        SWCDataServiceHelper adjFileInfoServiceHelper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        // Returns just person.id, depemp.id and status, which is all that either caller reads.
        return adjFileInfoServiceHelper.queryOriginalCollection("person.id, depemp.id, status", new QFilter[]{filter,
                hisCurrFilter});
    }

    /**
     * Holds one row of the difference query; allSyncAdjFilePerson reads only its personId.
     */
    static class AdjFilePerson {

        private Long personId;
        private Long depempId;

        public Long getPersonId() {
            return personId;
        }

        public void setPersonId(Long personId) {
            this.personId = personId;
        }

        public Long getDepempId() {
            return depempId;
        }

        public void setDepempId(Long depempId) {
            this.depempId = depempId;
        }
    }

}
