/*
 * Template for building sync data. generateSyncData calls doInitEvent, salaryAdjRecordVidSet and
 * doInitExistSalarySyncRec in that order, then loads the record versions and runs generate.
 * generate looks up each record's file and matches enabled templates by the file's organization
 * and country. It fills a SalaryAdjSyncGenResult with one sync record per organization-country
 * pair and one detail per record version, reusing unfinished details and marking template or
 * validation errors on them. Delete and expire cases build on the latest successfully pushed add
 * detail of the record's boid. Without one, the pending add details are abandoned or given the
 * expire date and saved at once; nothing else is saved here.
 */
package kd.swc.hcdm.business.salaryadjsync.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.xdb.util.Pair;
import kd.swc.hcdm.business.adjapprbill.enums.SynStatusEnum;
import kd.swc.hcdm.business.salaryadjsync.AdjSalarySynHelper;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjEvent;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjFieldFactory;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncConstants;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncGenResult;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncGenService;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncSet;
import kd.swc.hcdm.common.enums.AdjSalSynStatusEnum;
import kd.swc.hcdm.common.enums.EventTypeEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.model.Message;

import org.apache.commons.collections.CollectionUtils;

/**
 * 生成定调薪同步数据的模板：初始化事件，找出事件影响的定调薪记录版本，按档案的组织与国家/地区匹配同步模板，
 * 每个组织与国家/地区生成一条定调薪同步记录，每个记录版本生成一条同步明细
 */
public abstract class BaseSalaryAdjSyncGenServiceImpl implements SalaryAdjSyncGenService {

    private static final Log LOGGER = LogFactory.getLog(BaseSalaryAdjSyncGenServiceImpl.class);

    /**
     * Shared by all instances; its value mod 1000 forms the last three digits of each batch
     * number.
     */
    private static final AtomicInteger BATCH_SEQ = new AtomicInteger(0);

    /**
     * 定调薪事件
     */
    protected SalaryAdjEvent event;

    /**
     * 已有的同步明细：key -> 定调薪记录版本ID，value -> (同步记录ID -> 同步明细)
     */
    protected Map<Long, Map<Long, DynamicObject>> existSyncDetails;

    protected final SWCDataServiceHelper adjSalarySynDetailHelper = new SWCDataServiceHelper("hcdm_adjsalsyndetail");

    /**
     * 本次生成涉及的定调薪记录版本ID
     */
    protected Set<Long> recordVids;

    /**
     * 失效日期：失效事件生成失效同步明细时使用；为空时取记录版本的失效日期
     */
    protected Date expireDate;

    /**
     * Must be set before generateSyncData to affect expire details and pending add details.
     */
    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    public SalaryAdjEvent getEvent() {
        return event;
    }

    @Override
    public SalaryAdjSyncGenResult generateSyncData() {
        // Empty result, returned as is when the event, its source entity, its record ids or the
        // records themselves are missing.
        SalaryAdjSyncGenResult result = new SalaryAdjSyncGenResult(Lists.newArrayList(), null);
        this.doInitEvent();
        result.setEvent(this.event);
        if (this.event == null || this.event.getSrcEntity() == null) {
            LOGGER.info("BaseSalaryAdjSyncGenServiceImpl.generateSyncData: event not found");
            return result;
        }
        this.recordVids = this.salaryAdjRecordVidSet();
        if (CollectionUtils.isEmpty(this.recordVids)) {
            LOGGER.info("BaseSalaryAdjSyncGenServiceImpl.generateSyncData: no record of event {}", event.getEventId());
            return result;
        }
        // Existing unfinished details are loaded before any detail is built, so buildDetail can
        // reuse them.
        this.doInitExistSalarySyncRec();
        DynamicObject[] records = new SWCDataServiceHelper("hcdm_salaryadjrecord")
            .loadDynamicObjectArray(new QFilter[] {new QFilter("id", "in", this.recordVids)});
        if (records == null || records.length == 0) {
            return result;
        }
        this.generate(Arrays.asList(records), result);
        return result;
    }

    /**
     * 初始化事件（由子类按事件ID、事件标识或事件对象完成）
     */
    protected abstract void doInitEvent();

    /**
     * 事件影响的定调薪记录版本ID
     */
    protected abstract Set<Long> salaryAdjRecordVidSet();

    /**
     * 已有的未完成（未同步、同步失败）同步明细，按记录版本分组
     */
    protected void doInitExistSalarySyncRec() {
        // An existSyncDetails map already filled by a subclass is kept and added to. A later row
        // for the same record version and sync record overwrites an earlier one.
        DynamicObject[] details = this.adjSalarySynDetailHelper.query(SalaryAdjSyncConstants.SYNC_DETAIL_QUERY_PROPS,
            new QFilter[] {new QFilter("salaryadjrecord.id", "in", this.recordVids),
                new QFilter("status", "in", new String[] {SynStatusEnum.TO_SYNC.getCode(), SynStatusEnum.FAILED.getCode()})});
        existSyncDetails = (existSyncDetails == null) ? Maps.newHashMapWithExpectedSize(details.length) : existSyncDetails;
        for (DynamicObject detail : details) {
            existSyncDetails.computeIfAbsent(detail.getLong("salaryadjrecord.id"), key -> Maps.newHashMapWithExpectedSize(2))
                .put(detail.getLong("adjsalsyn"), detail);
        }
    }

    /**
     * 事件扩展信息：数据来源与来源说明取自事件类型
     */
    protected void initEventExtend() {
        // Sets the event's data source to its event type code and its description to that type's
        // name; newSyncRecord and srcBillDesc fall back on these.
        if (this.event == null) {
            return;
        }
        String eventType = this.event.getString("eventtype");
        this.event.setDataSource(eventType);
        this.event.setSrcBillDesc(EventTypeEnum.getNameByCode(eventType));
    }

    private void generate(List<DynamicObject> records, SalaryAdjSyncGenResult result) {
        // 档案（当前版本）与影响人员
        Set<Long> fileIds = records.stream().map(rec -> rec.getLong("salaryadjfile.id")).collect(Collectors.toSet());
        // If a file id is returned twice, the first row is kept.
        Map<Long, DynamicObject> fileMap = Arrays.stream(new SWCDataServiceHelper("hcdm_adjfileinfo").query(
                "id,boid,org.id,country.id,depemp.id,employee.id,person.id", new QFilter[] {new QFilter("id", "in", fileIds)}))
            .collect(Collectors.toMap(file -> file.getLong("id"), Function.identity(), (f1, f2) -> f1));
        // A relation person id of 0 means none, and with no ids at all the query is skipped.
        Set<Long> relPersonIds = records.stream().map(rec -> rec.getLong("relpersonid")).filter(id -> id != 0L)
            .collect(Collectors.toSet());
        Map<Long, DynamicObject> relPersonMap = relPersonIds.isEmpty() ? Maps.newHashMap()
            : Arrays.stream(new SWCDataServiceHelper("hcdm_decadjrelperson").loadDynamicObjectArray(
                new QFilter[] {new QFilter("id", "in", relPersonIds)}))
            .collect(Collectors.toMap(person -> person.getLong("id"), Function.identity(), (p1, p2) -> p1));

        // 同步模板：按组织与国家/地区
        Set<Long> orgIds = fileMap.values().stream().map(file -> file.getLong("org.id")).collect(Collectors.toSet());
        Map<String, List<DynamicObject>> templatesOfKey = queryTemplates(orgIds);

        // 删除、失效时需要的已推送新增明细
        Map<Long, DynamicObject> pushedAddDetailOfBoId = queryPushedAddDetails(records);
        // Remembers boids that already had their delete or expire handled, so several versions of
        // one record yield a single outcome.
        Set<Long> handledBoIds = Sets.newHashSet();
        Date now = new Date();
        for (DynamicObject record : records) {
            DynamicObject file = fileMap.get(record.getLong("salaryadjfile.id"));
            // A record whose file was not found gets no detail.
            if (file == null) {
                continue;
            }
            String syncType = syncTypeOf(record);
            long boId = record.getLong("boid");
            DynamicObject pushedAdd = null;
            if (!SalaryAdjSyncConstants.SYNC_TYPE_ADD.equals(syncType)) {
                // 删除、失效按记录业务ID处理一次，未推送过的数据只需放弃未推送的新增明细
                if (!handledBoIds.add(boId)) {
                    continue;
                }
                pushedAdd = pushedAddDetailOfBoId.get(boId);
                if (pushedAdd == null) {
                    // Nothing was pushed for this boid, so only its pending add details are
                    // changed and no delete or expire detail is created.
                    handleUnpushedDetails(boId, syncType);
                    continue;
                }
            }
            long orgId = file.getLong("org.id");
            long countryId = file.getLong("country.id");
            List<DynamicObject> templates = matchTemplates(templatesOfKey, orgId, countryId);
            // One sync record per organization and country in this result; it carries a template
            // only when exactly one matched.
            DynamicObject syncRec = result.getAdjSalarySyn(orgId, countryId);
            if (syncRec == null) {
                syncRec = newSyncRecord(orgId, countryId, templates.size() == 1 ? templates.get(0) : null, record, now);
                result.putAdjSalarySyn(orgId, countryId, syncRec);
            }
            Message message = null;
            // Two or more templates fail with code 1000 and none with 1001. Only the first message
            // per organization and country is kept on the result, but every detail gets its own.
            if (templates.size() > 1) {
                message = new Message(AdjSalSynStatusEnum.HCDM_FAIL_STATUS_1000.getCode(), 400);
            } else if (templates.isEmpty()) {
                message = new Message(AdjSalSynStatusEnum.HCDM_FAIL_STATUS_1001.getCode(), 400);
            }
            if (message != null && result.getAdjSalarySynMessage(orgId, countryId) == null) {
                result.putAdjSalarySynMessage(orgId, countryId, message);
            }
            SalaryAdjSyncSet syncSet = templates.size() == 1 ? new SalaryAdjSyncSet(templates.get(0)) : null;
            DynamicObject relPerson = relPersonMap.get(record.getLong("relpersonid"));
            DynamicObject detail = buildDetail(syncRec, syncSet, syncType, record, relPerson, file, pushedAdd);
            // Detail validation runs only when template matching raised no error.
            if (message == null) {
                message = validateDetail(syncSet, detail);
            }
            if (message != null) {
                // errormsg keeps the code and errormessage the text looked up for that code.
                detail.set("status", SynStatusEnum.FAILED.getCode());
                detail.set("errormsg", message.getMsg());
                detail.set("errormessage", AdjSalarySynHelper.getErrorDescByCode(message.getMsg()));
            }
            result.addAdjSalarySynDetail(syncRec, detail);
            addSyncType(syncRec, syncType);
        }
    }

    /**
     * Abandon events always give delete and expire events always give expire. Other events give
     * add for enabled versions and delete for those with enable 0.
     */
    private String syncTypeOf(DynamicObject record) {
        if (event.isAbandon()) {
            return SalaryAdjSyncConstants.SYNC_TYPE_DELETE;
        }
        if (event.isExpire()) {
            return SalaryAdjSyncConstants.SYNC_TYPE_EXPIRE;
        }
        return "0".equals(record.getString("enable")) ? SalaryAdjSyncConstants.SYNC_TYPE_DELETE
            : SalaryAdjSyncConstants.SYNC_TYPE_ADD;
    }

    /**
     * Checks the business item first (code 1005, only with a template), then the depemp (code
     * 1006); the first failure is returned.
     */
    private Message validateDetail(SalaryAdjSyncSet syncSet, DynamicObject detail) {
        if (syncSet != null && SalaryAdjFieldFactory.getIdOfBaseProp(detail, "bizitem") == 0L) {
            return new Message(AdjSalSynStatusEnum.HCDM_FAIL_STATUS_1005.getCode(), 400);
        }
        if (SalaryAdjFieldFactory.getIdOfBaseProp(detail, "depemp") == 0L) {
            return new Message(AdjSalSynStatusEnum.HCDM_FAIL_STATUS_1006.getCode(), 400);
        }
        return null;
    }

    /**
     * 同一记录版本已有未完成的明细时沿用该明细（转入本次同步记录），否则新建
     */
    private DynamicObject buildDetail(DynamicObject syncRec, SalaryAdjSyncSet syncSet, String syncType,
        DynamicObject record, DynamicObject relPerson, DynamicObject file, DynamicObject pushedAdd) {
        long recordVid = record.getLong("id");
        DynamicObject detail = null;
        Map<Long, DynamicObject> existDetails = existSyncDetails == null ? null : existSyncDetails.get(recordVid);
        // Only an unfinished detail of the same sync type is reused. It is reloaded in full so
        // that every field below can be overwritten.
        if (existDetails != null && !existDetails.isEmpty()) {
            for (DynamicObject exist : existDetails.values()) {
                if (syncType.equals(exist.getString("syntype"))) {
                    detail = adjSalarySynDetailHelper.loadSingle(exist.getLong("id"));
                    break;
                }
            }
        }
        if (detail == null) {
            detail = adjSalarySynDetailHelper.generateEmptyDynamicObject();
            detail.set("id", DB.genLongId("hcdm_adjsalsyndetail"));
        }
        detail.set("adjsalsyn", syncRec);
        detail.set("batchnumber", syncRec.getString("batchnumber"));
        detail.set("syntype", syncType);
        // A reused detail is reset to to-sync with its errors cleared, so a failed detail gets a
        // fresh attempt.
        detail.set("status", SynStatusEnum.TO_SYNC.getCode());
        detail.set("errormsg", "");
        detail.set("errormessage", "");
        detail.set("salaryadjrecord", recordVid);
        detail.set("salaryadjrecordboid", record.getLong("boid"));
        detail.set("decadjrelperson", record.getLong("relpersonid"));
        detail.set("adjfile", file.getLong("id"));
        detail.set("salarystditem", record.getLong("standarditem.id"));
        detail.set("approvalbillid", record.getLong("bussinessid"));
        detail.set("adjsalarysynset", syncSet == null ? 0L : syncSet.getLong("id"));
        // The depemp comes from the relation person when that gives a non-zero id, otherwise from
        // the file.
        long depEmpId = relPerson == null ? 0L : SalaryAdjFieldFactory.getIdOfBaseProp(relPerson, "depemp");
        detail.set("depemp", depEmpId == 0L ? file.getLong("depemp.id") : depEmpId);
        detail.set("employee", file.getLong("employee.id"));
        detail.set("person", file.getLong("person.id"));
        if (relPerson != null) {
            detail.set("salaystructure", SalaryAdjFieldFactory.getIdOfBaseProp(relPerson, "salaystructure"));
            detail.set("job", SalaryAdjFieldFactory.getIdOfBaseProp(relPerson, "job"));
            detail.set("position", SalaryAdjFieldFactory.getIdOfBaseProp(relPerson, "position"));
        }
        if (syncSet != null) {
            // The template maps the record's standard item to a business item; no mapping gives 0.
            Long bizItemId = syncSet.bizItemIdOfStdId(record.getLong("standarditem.id"));
            detail.set("bizitem", bizItemId == null ? 0L : bizItemId);
        }
        // Delete and expire take the pushed add's business data code, business item and start
        // date, so they target the same downstream data. An expire ends on expireDate when set,
        // otherwise on the record's end date.
        if (pushedAdd != null) {
            // 删除、失效针对已推送的数据，沿用其业务数据识别号
            detail.set("bizdatacode", pushedAdd.getString("bizdatacode"));
            detail.set("bizitem", pushedAdd.getLong("bizitem.id"));
            detail.set("bsed", pushedAdd.getDate("bsed"));
            Date bsled = SalaryAdjSyncConstants.SYNC_TYPE_EXPIRE.equals(syncType) && expireDate != null ? expireDate
                : record.getDate("bsled");
            detail.set("bsled", bsled);
        } else {
            // New data is identified by record version id, e.g. version 123 gives HCDM_123.
            detail.set("bizdatacode", "HCDM_" + recordVid);
            detail.set("bsed", record.getDate("bsed"));
            detail.set("bsled", record.getDate("bsled"));
        }
        detail.set("currency", SalaryAdjFieldFactory.getIdOfBaseProp(record, "currency"));
        detail.set("amount", record.getBigDecimal("amount"));
        detail.set("frequency", SalaryAdjFieldFactory.getIdOfBaseProp(record, "frequency"));
        // Property values are built only for add details that have a template.
        if (syncSet != null && SalaryAdjSyncConstants.SYNC_TYPE_ADD.equals(syncType)) {
            detail.set("fieldmappingvalue", fieldMappingValue(syncSet, detail, record, relPerson));
        }
        return detail;
    }

    /**
     * 业务项目属性取值：{"propdatalist":[{"bizitempropid":属性ID,"propvalue":值}]}，值取自定调薪记录或影响人员的对应字段
     */
    private String fieldMappingValue(SalaryAdjSyncSet syncSet, DynamicObject detail, DynamicObject record,
        DynamicObject relPerson) {
        // Walks the properties of the detail's business item. It returns "" when there are none,
        // otherwise JSON such as {"propdatalist":[{"bizitempropid":5,"propvalue":1200}]}.
        long bizItemId = SalaryAdjFieldFactory.getIdOfBaseProp(detail, "bizitem");
        List<Long> propIds = syncSet.propsOfBizItem(bizItemId);
        if (CollectionUtils.isEmpty(propIds)) {
            return "";
        }
        List<Map<String, Object>> propDataList = Lists.newArrayListWithExpectedSize(propIds.size());
        for (Long propId : propIds) {
            Pair<String, String> valueFetch = syncSet.valueFetchOfProp(propId);
            if (valueFetch == null) {
                continue;
            }
            String fieldNumber = valueFetch.getKey();
            String groupNumber = valueFetch.getValue();
            // A value-fetch group containing relperson reads from the relation person, any other
            // from the record. A missing source, a null field name or a field not on the source's
            // type skips the property.
            DynamicObject source = (groupNumber != null && groupNumber.contains("relperson")) ? relPerson : record;
            if (source == null || fieldNumber == null || source.getDynamicObjectType().getProperty(fieldNumber) == null) {
                continue;
            }
            Map<String, Object> propData = Maps.newHashMapWithExpectedSize(2);
            propData.put("bizitempropid", propId);
            propData.put("propvalue", valueOf(source.get(fieldNumber)));
            propDataList.add(propData);
        }
        Map<String, Object> value = Maps.newHashMapWithExpectedSize(1);
        value.put("propdatalist", propDataList);
        return SerializationUtils.toJsonString(value);
    }

    /**
     * Base data becomes its primary key and dates become yyyy-MM-dd text; any other value passes
     * through unchanged.
     */
    private static Object valueOf(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format((Date) value);
        }
        return value;
    }

    private DynamicObject newSyncRecord(long orgId, long countryId, DynamicObject template, DynamicObject record, Date now) {
        SWCDataServiceHelper syncHelper = new SWCDataServiceHelper("hcdm_adjsalsyn");
        DynamicObject syncRec = syncHelper.generateEmptyDynamicObject();
        // Ids are allocated here, so details can point at the record before anything is saved.
        syncRec.set("id", DB.genLongId("hcdm_adjsalsyn"));
        syncRec.set("org", orgId);
        syncRec.set("country", countryId);
        syncRec.set("salaryadjevent", event.getEventId());
        syncRec.set("batchnumber", newBatchNumber(now));
        syncRec.set("synstatus", SalaryAdjSyncConstants.SYNC_STATUS_TO_SYNC);
        syncRec.set("syntypes", "");
        syncRec.set("createtime", now);
        syncRec.set("adjsalarysynset", template == null ? 0L : template.getLong("id"));
        long srcBillId = record.getLong("bussinessid");
        syncRec.set("srcbillid", srcBillId);
        String dataSource = record.getString("datasource");
        // Candidate data gives source 2, and decision-adjustment data gives 3 plus the reason's
        // attribution type (attribution 1 gives "31", none gives "3"). Otherwise the record's data
        // source is used, or the event's when the record has none.
        if (EventTypeEnum.CAND.getCode().equals(dataSource)) {
            syncRec.set("datasource", "2");
        } else if (EventTypeEnum.DECADJ.getCode().equals(dataSource)) {
            String attributionType = record.getString("salaryadjrsn.attributiontype");
            syncRec.set("datasource", "3" + (attributionType == null ? "" : attributionType));
        } else {
            syncRec.set("datasource", dataSource == null ? event.getDataSource() : dataSource);
        }
        syncRec.set("srcbill", srcBillDesc(srcBillId, dataSource));
        syncRec.set("totalnum", 0);
        syncRec.set("successnum", 0);
        syncRec.set("failnum", 0);
        return syncRec;
    }

    /**
     * With a source bill id, a candidate source reads the single-candidate bill's billno and any
     * other source reads the approval bill's billname. With no id or no bill found, the event's
     * description is used.
     */
    private String srcBillDesc(long srcBillId, String dataSource) {
        if (srcBillId != 0L) {
            String entity = EventTypeEnum.CAND.getCode().equals(dataSource) ? "hcdm_singlecandsetsalappl" : "hcdm_adjapprbill";
            String nameField = EventTypeEnum.CAND.getCode().equals(dataSource) ? "billno" : "billname";
            DynamicObject bill = new SWCDataServiceHelper(entity).queryOne(nameField,
                new QFilter[] {new QFilter("id", "=", srcBillId)});
            if (bill != null) {
                return bill.getString(nameField);
            }
        }
        return event.getSrcBillDesc();
    }

    /**
     * "HCDM", then a 17-digit timestamp to the millisecond, then the counter mod 1000 as three
     * digits; counter 1001 ends in 001, so records made in the same millisecond still differ.
     */
    private static String newBatchNumber(Date now) {
        int seq = Math.floorMod(BATCH_SEQ.incrementAndGet(), 1000);
        return "HCDM" + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ROOT).format(now) + String.format(Locale.ROOT, "%03d", seq);
    }

    /**
     * Adds one type to the comma list as a sorted set, e.g. "1" plus "3" gives "1,3", and adding
     * "1" again leaves it as is.
     */
    private static void addSyncType(DynamicObject syncRec, String syncType) {
        String syncTypes = syncRec.getString("syntypes");
        Set<String> types = Sets.newTreeSet();
        if (syncTypes != null && !syncTypes.trim().isEmpty()) {
            types.addAll(Arrays.asList(syncTypes.split(",")));
        }
        types.add(syncType);
        syncRec.set("syntypes", String.join(",", types));
    }

    /**
     * 启用的同步模板，按 创建组织_国家/地区 分组
     */
    private static Map<String, List<DynamicObject>> queryTemplates(Collection<Long> orgIds) {
        DynamicObject[] templates = new SWCDataServiceHelper("hcdm_adjsalarysynset").loadDynamicObjectArray(
            new QFilter[] {new QFilter("createorg.id", "in", orgIds), new QFilter("enable", "=", "1")});
        // Key format is createOrgId_countryId; matchTemplates falls back to the key ending in _0.
        return Arrays.stream(templates).collect(Collectors.groupingBy(
            template -> template.getLong("createorg.id") + "_" + template.getLong("country.id")));
    }

    /**
     * 先匹配同组织同国家/地区的模板，没有时匹配同组织未设置国家/地区的模板
     */
    private static List<DynamicObject> matchTemplates(Map<String, List<DynamicObject>> templatesOfKey, long orgId,
        long countryId) {
        // Example: organization 10 and country 86 try "10_86" first, then "10_0"; if neither
        // exists, the result is an empty list.
        List<DynamicObject> templates = templatesOfKey.get(orgId + "_" + countryId);
        if (CollectionUtils.isEmpty(templates)) {
            templates = templatesOfKey.get(orgId + "_0");
        }
        return templates == null ? Lists.newArrayList() : templates;
    }

    /**
     * 各记录业务ID最近一次推送成功的新增明细
     */
    private Map<Long, DynamicObject> queryPushedAddDetails(List<DynamicObject> records) {
        // Only successful add details of these boids are candidates for delete and expire to build
        // on.
        Set<Long> boIds = records.stream().map(rec -> rec.getLong("boid")).collect(Collectors.toSet());
        DynamicObject[] details = adjSalarySynDetailHelper.query("id,salaryadjrecordboid,bizdatacode,bizitem.id,bsed,bsled,createtime",
            new QFilter[] {new QFilter("salaryadjrecordboid", "in", boIds),
                new QFilter("syntype", "=", SalaryAdjSyncConstants.SYNC_TYPE_ADD),
                new QFilter("status", "=", SynStatusEnum.SUCCESS.getCode())});
        Map<Long, DynamicObject> result = Maps.newHashMapWithExpectedSize(details.length);
        for (DynamicObject detail : details) {
            // The highest detail id wins per boid, e.g. ids 5 and 9 keep 9.
            result.merge(detail.getLong("salaryadjrecordboid"), detail, (d1, d2) -> d1.getLong("id") > d2.getLong("id") ? d1 : d2);
        }
        return result;
    }

    /**
     * 未推送过的数据：删除时放弃未同步的新增明细，失效时把未同步的新增明细的失效日期改为失效日期
     */
    private void handleUnpushedDetails(long boId, String syncType) {
        // Pending means to-sync or failed add details of this boid.
        DynamicObject[] pending = adjSalarySynDetailHelper.loadDynamicObjectArray(new QFilter[] {
            new QFilter("salaryadjrecordboid", "=", boId),
            new QFilter("syntype", "=", SalaryAdjSyncConstants.SYNC_TYPE_ADD),
            new QFilter("status", "in", new String[] {SynStatusEnum.TO_SYNC.getCode(), SynStatusEnum.FAILED.getCode()})});
        if (pending == null || pending.length == 0) {
            return;
        }
        for (DynamicObject detail : pending) {
            // Delete abandons them. Expire sets their end date to expireDate, and without one they
            // are saved unchanged.
            if (SalaryAdjSyncConstants.SYNC_TYPE_DELETE.equals(syncType)) {
                detail.set("status", SynStatusEnum.ABANDON.getCode());
            } else if (expireDate != null) {
                detail.set("bsled", expireDate);
            }
        }
        adjSalarySynDetailHelper.save(pending);
    }
}
