/*
 * Turns each adjustment-approval person into one related-person object plus one salary adjustment
 * record per entry, and saves them through saveTimeVersionForBill one person at a time. Persons
 * are reloaded by id and marked syncing. Each person is then marked success or failed on its own,
 * based on the returned fail map or a thrown exception, so one failure does not stop the others.
 * The bill's sync status is then recomputed from every person of the bill. The two field lists
 * drive name-for-name copies, from person to related person and from entry to record.
 */
package kd.swc.hcdm.business.adjapprbill;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.DecAdjSalaryEntity;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.SalaryAdjRecordRelPersonDynEntity;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.adjapprbill.enums.SynStatusEnum;
import kd.swc.hcdm.common.constants.DecAdjApprConstants;
import kd.swc.hcdm.common.entity.adjfile.DecAdjSalaryEvent;
import kd.swc.hcdm.common.enums.EventTypeEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.collections4.MapUtils;

/**
 * 定调薪申请单人员同步：把已确认的调薪人员生成定调薪关联人员与定调薪记录，按档案切割记录版本，并回写同步状态
 */
public class DecAdjApprBillSynServiceHelper {

    private static final Log logger = LogFactory.getLog(DecAdjApprBillSynServiceHelper.class);

    private static final String ENTITY_RELPERSON = DecAdjApprConstants.HCDM_DECADJRELPERSON;

    private static final String ENTITY_RECORD = DecAdjApprConstants.HCDM_SALARYADJRECORD;

    /**
     * 调薪人员上与定调薪关联人员同名的人员属性
     */
    private static final List<String> REL_PERSON_FIELDS = Lists.newArrayList("empgroup", "depcytype", "company",
            "adminorg", "assoadminorg", "depemp", "stdscm", "job", "position", "stdposition", "joblevel", "jobgrade",
            "laborreltype", "laborrelstatus", "entrydate", "realregulardate", "jobscm", "jobseq", "jobfamily",
            "jobclass", "projectteam", "postype", "departmenttype", "admindivision", "workplace", "industrytype",
            "operationequal", "eocpquallevel", "protitle", "protitlelevel", "protitletype", "pocpquallevel", "ocpqual",
            "diploma", "religion", "nationality", "baselocation");

    /**
     * 调薪人员分录上与定调薪记录同名的明细字段
     */
    private static final List<String> RECORD_FIELDS = Lists.newArrayList("standarditem", "salarystd", "coefficient",
            "grade", "rank", "currency", "amount", "frequency", "salarypercent", "salaryseeprate", "overstandardtype",
            "salargrel", "amountstdrange", "actualamount", "actualrange", "intervalmin", "intervalmax", "stdamount",
            "reason", "remark", "issend", "calctype");

    private DecAdjApprBillSynServiceHelper() {
    }

    /**
     * 把申请单的调薪人员同步为定调薪关联人员及定调薪记录（每个人员单独切割版本），并回写人员与申请单的同步状态
     *
     * @param event 定调薪事件
     * @param adjApprBill 申请单
     * @param operationCode 触发同步的操作编码
     * @param adjApprPersons 待同步的调薪人员
     */
    public static void asynDataToRelPerson(String event, DynamicObject adjApprBill, String operationCode,
            DynamicObject[] adjApprPersons) {
        // With no persons nothing is loaded and no status is written.
        if (adjApprPersons == null || adjApprPersons.length == 0) {
            return;
        }
        SWCDataServiceHelper personHelper = new SWCDataServiceHelper(DecAdjApprConstants.HCDM_ADJAPPRPERSON);
        // Persons are reloaded by id, and all later status writes go to these loaded objects, not
        // to the array passed in.
        DynamicObject[] persons = personHelper.loadDynamicObjectArray(
                Arrays.stream(adjApprPersons).map(obj -> obj.getLong("id")).toArray());
        // Without a bill, every person is marked FAILED and the bill status is not recomputed.
        if (adjApprBill == null) {
            logger.error("asynDataToRelPerson: approval bill not found, persons:{}", persons.length);
            updateSynStatus(personHelper, Arrays.asList(persons), SynStatusEnum.FAILED);
            return;
        }
        logger.info("asynDataToRelPerson bill:{}, operation:{}, persons:{}", adjApprBill.getLong("id"), operationCode,
                persons.length);
        // SYNCHING is stored before any save, so an interrupted run leaves persons visibly
        // mid-sync.
        updateSynStatus(personHelper, Arrays.asList(persons), SynStatusEnum.SYNCHING);
        AdjFileApplicationService adjFileApplicationService = DomainFactory.getInstance(AdjFileApplicationService.class);
        AdjAttributionType billType = AdjAttributionType.getByCode(adjApprBill.getString("salaryadjrsn.attributiontype"));
        // One id is generated per person up front, and index i pairs persons[i] with
        // relPersonIds[i].
        long[] relPersonIds = ORM.create().genLongIds(ENTITY_RELPERSON, persons.length);
        List<DynamicObject> successPersons = new ArrayList<>(persons.length);
        List<DynamicObject> failedPersons = new ArrayList<>(0);
        for (int i = 0; i < persons.length; i++) {
            DynamicObject person = persons[i];
            // Each person is saved in its own call and try block, so a failure is isolated to that
            // person.
            try {
                DecAdjSalaryEntity entity = buildDecAdjSalaryEntity(adjApprBill, person, relPersonIds[i], billType);
                Map<String, String> failMap = adjFileApplicationService.saveTimeVersionForBill(
                        Lists.newArrayList(entity), new DecAdjSalaryEvent(event));
                // A null or empty fail map counts as success.
                if (MapUtils.isEmpty(failMap)) {
                    successPersons.add(person);
                } else {
                    logger.error("asynDataToRelPerson person:{} failed:{}", person.getLong("id"), failMap);
                    failedPersons.add(person);
                }
            } catch (Exception e) {
                logger.error("asynDataToRelPerson person:" + person.getLong("id") + " error", e);
                failedPersons.add(person);
            }
        }
        // Both lists are written after the loop, and an empty list causes no update.
        updateSynStatus(personHelper, successPersons, SynStatusEnum.SUCCESS);
        updateSynStatus(personHelper, failedPersons, SynStatusEnum.FAILED);
        // Recomputed over all persons of the bill, not just this batch.
        updateBillSynStatus(adjApprBill.getLong("id"), personHelper);
    }

    /**
     * 一个调薪人员 -> 一个定调薪关联人员 + 每条分录一条定调薪记录
     */
    private static DecAdjSalaryEntity buildDecAdjSalaryEntity(DynamicObject bill, DynamicObject person, long relPersonId,
            AdjAttributionType billType) {
        DynamicObject adjFile = person.getDynamicObject(DecAdjApprConstants.KEY_ADJFILE);
        // A missing adjustment file gives ids of 0.
        long fileBoId = adjFile == null ? 0L : adjFile.getLong("boid");
        long fileId = adjFile == null ? 0L : adjFile.getLong("id");
        long fileVid = person.getLong(DecAdjApprConstants.KEY_ADJFILE_VID);
        // The version id falls back from the person's stored version to the file's sourcevid, when
        // positive, and then to the file id. For example, vid 0, sourcevid 0 and id 500 give 500.
        if (fileVid <= 0L && adjFile != null) {
            fileVid = adjFile.getLong("sourcevid") > 0L ? adjFile.getLong("sourcevid") : fileId;
        }
        // The boid is preferred as the file id when positive. For example, boid 300 and id 500
        // give 300.
        long salaryAdjFileId = fileBoId > 0L ? fileBoId : fileId;

        // This one related-person object is shared by all records built for the person.
        DynamicObject relPerson = new SWCDataServiceHelper(ENTITY_RELPERSON).generateEmptyDynamicObject();
        relPerson.set("id", relPersonId);
        relPerson.set("personname", person.getString(DecAdjApprConstants.KEY_NAME));
        relPerson.set("empnumber", person.getString(DecAdjApprConstants.KEY_NUMBER));
        relPerson.set(DecAdjApprConstants.KEY_ORG, bill.get(DecAdjApprConstants.KEY_ORG));
        relPerson.set(DecAdjApprConstants.KEY_COUNTRY, bill.get(DecAdjApprConstants.KEY_COUNTRY));
        relPerson.set("salaystructure", person.get(DecAdjApprConstants.KEY_SALARYSTRUCTURE));
        relPerson.set("contrworkloc", person.get(DecAdjApprConstants.KEY_AGREEDLOCATION));
        for (String field : REL_PERSON_FIELDS) {
            Object value = person.get(field);
            // Values that are collections are not copied to the related person.
            if (value != null && !(value instanceof DynamicObjectCollection)) {
                relPerson.set(field, value);
            }
        }

        List<SalaryAdjRecordRelPersonDynEntity> relEntities = new ArrayList<>(4);
        SWCDataServiceHelper recordHelper = new SWCDataServiceHelper(ENTITY_RECORD);
        SWCDataServiceHelper fileHelper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        // A person without entries yields an entity with an empty record list.
        for (DynamicObject entry : person.getDynamicObjectCollection("entryentity")) {
            DynamicObject record = recordHelper.generateEmptyDynamicObject();
            // The file and the version are set as empty objects carrying only an id, so they act
            // as references.
            DynamicObject salaryAdjFile = fileHelper.generateEmptyDynamicObject();
            salaryAdjFile.set("id", salaryAdjFileId);
            record.set("salaryadjfile", salaryAdjFile);
            DynamicObject salaryAdjFileVersion = fileHelper.generateEmptyDynamicObject();
            salaryAdjFileVersion.set("id", fileVid);
            record.set("salaryadjfilevid", salaryAdjFileVersion);
            record.set("relpersonid", relPersonId);
            record.set(DecAdjApprConstants.KEY_SALARYADJRSN, bill.get(DecAdjApprConstants.KEY_SALARYADJRSN));
            record.set("bussinessid", bill.getLong("id"));
            record.set(DecAdjApprConstants.KEY_BILLNO, bill.getString(DecAdjApprConstants.KEY_BILLNO));
            record.set("datasource", EventTypeEnum.DECADJ.getCode());
            record.set("needpush", "1");
            // The begin date falls back to the bill's effective date, while the end date has no
            // fallback.
            record.set("bsed", entry.getDate(DecAdjApprConstants.KEY_SALBSED) == null
                    ? bill.getDate("effectivedate") : entry.getDate(DecAdjApprConstants.KEY_SALBSED));
            record.set("bsled", entry.getDate(DecAdjApprConstants.KEY_SALBSLED));
            record.set("baselocation", person.get("baselocation"));
            for (String field : RECORD_FIELDS) {
                record.set(field, entry.get(field));
            }
            SalaryAdjRecordRelPersonDynEntity relEntity = new SalaryAdjRecordRelPersonDynEntity();
            relEntity.setRelpersonDyn(relPerson);
            relEntity.setSalaryAdjRecord(record);
            relEntities.add(relEntity);
        }

        DecAdjSalaryEntity entity = new DecAdjSalaryEntity();
        entity.setSalaryadjfileId(salaryAdjFileId);
        entity.setSalaryAdjFileVId(fileVid);
        entity.setBillType(billType);
        entity.setBussinessId(bill.getLong("id"));
        entity.setSalaryAdjRecordRelPersonDynEntities(relEntities);
        return entity;
    }

    private static void updateSynStatus(SWCDataServiceHelper personHelper, List<DynamicObject> persons,
            SynStatusEnum synStatus) {
        // An empty list causes no database update.
        if (persons.isEmpty()) {
            return;
        }
        for (DynamicObject person : persons) {
            person.set(DecAdjApprConstants.KEY_SYNSTATUS, synStatus.getCode());
        }
        personHelper.update(persons.toArray(new DynamicObject[0]));
    }

    /**
     * 申请单的同步状态：还有失败人员为失败，还有待同步/同步中人员不变，全部成功为成功
     */
    private static void updateBillSynStatus(long billId, SWCDataServiceHelper personHelper) {
        // Reads every person of the bill, including those outside the current batch.
        DynamicObject[] persons = personHelper.query("id,synstatus,confirmstatus",
                new QFilter[]{new QFilter(DecAdjApprConstants.KEY_ADJAPPRBILL, "=", billId)});
        boolean anyFailed = Arrays.stream(persons)
                .anyMatch(obj -> SynStatusEnum.FAILED.getCode().equals(obj.getString(DecAdjApprConstants.KEY_SYNSTATUS)));
        boolean allSuccess = Arrays.stream(persons)
                .allMatch(obj -> SynStatusEnum.SUCCESS.getCode().equals(obj.getString(DecAdjApprConstants.KEY_SYNSTATUS)));
        // Any FAILED person makes the bill FAILED, and all SUCCESS makes it SUCCESS. Any other
        // mix, such as some persons still syncing, leaves the bill unchanged. With no persons at
        // all, allMatch is true and the bill becomes SUCCESS.
        SynStatusEnum billStatus = anyFailed ? SynStatusEnum.FAILED : (allSuccess ? SynStatusEnum.SUCCESS : null);
        if (billStatus == null) {
            return;
        }
        SWCDataServiceHelper billHelper = new SWCDataServiceHelper("hcdm_adjapprbill");
        DynamicObject[] bills = billHelper.query("id,synstatus", new QFilter[]{new QFilter("id", "=", billId)});
        for (DynamicObject bill : bills) {
            bill.set(DecAdjApprConstants.KEY_SYNSTATUS, billStatus.getCode());
        }
        // Updates only when the bill row was found.
        if (bills.length > 0) {
            billHelper.update(bills);
        }
    }
}
