/*
 * Reads and updates the employee rows of salary-adjustment confirmation letters
 * (hcdm_adjconfirmperson), each linked to an approval bill, an adjustment file and a person. Each
 * row carries a confirm status, confirm type, send status, send times and an attachment count.
 * Queries filter by bill, by status combinations that mirror the counters of
 * countPersonWithAllStatus, and by a name-or-number keyword, while id lookups go through
 * queryPersonById. Updates load rows by id, change fields in memory and write them back through
 * the one SWCDataServiceHelper built for the entity in the constructor. Attachment saving moves
 * temporary uploads to the file service, binds them, then refreshes attachmentnum.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjapproval.entityservice;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttDto;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums.AdjConfirmConfirmType;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums.AdjConfirmFeedbackStatus;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums.AdjConfirmSendStatus;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 调薪确认函员工-entityservice
 */
@HrDomainEntity
public class AdjConfirmPersonService {
    public static final String ENTITY_NUMBER = "hcdm_adjconfirmperson";
    private SWCDataServiceHelper serviceHelper;
    private static final String ATTACHMENT_KEY = "attachmentpanel";

    public AdjConfirmPersonService() {
        this.serviceHelper = new SWCDataServiceHelper(ENTITY_NUMBER);
    }

    /**
     * Returns every person of the bill, ordered by id ascending, optionally narrowed by the
     * keyword.
     */
    public DynamicObject[] queryAllPerson(long adjApprovalBillId, String keyword) {
        return queryPersonByCondition(adjApprovalBillId, null, null, null, keyword, "id asc");
    }

    /**
     * 根据ID反查关联的调薪审批单ID
     */
    public Map<Long, Long> queryAdjApprovalBillIds(List<Long> adjConfirmPersonIds) {
        String selectProperties = "id, adjapprovalbill";
        // Maps each confirmation-person id to its approval bill id; ids not found are simply
        // absent, and toMap sees each id once because id is the primary key.
        DynamicObject[] dataObjs = this.serviceHelper.query(selectProperties, new QFilter[] {new QFilter("id", "in", adjConfirmPersonIds)});
        return Arrays.stream(dataObjs).collect(Collectors.toMap((object) -> {
            return object.getLong("id");
        }, (object) -> {
            return object.getLong("adjapprovalbill");
        }));
    }

    /**
     * 根据ID反查关联的调薪文件ID
     */
    public Map<Long, Long> queryAdjFileId(List<Long> adjConfirmPersonIds) {
        // Same lookup, but the value is the id of the linked adjustment file read through the
        // adjfile.id path.
        DynamicObject[] dataObjs = this.serviceHelper.query("id,adjfile", new QFilter[] {new QFilter("id", "in", adjConfirmPersonIds)});
        return Arrays.stream(dataObjs).collect(Collectors.toMap((object) -> {
            return object.getLong("id");
        }, (object) -> {
            return object.getLong("adjfile.id");
        }));
    }

    /**
     * Saves the given rows as they are.
     */
    public void insertAdjConfirmPerson(DynamicObject[] adjConfirmPersonObjs) {
        this.serviceHelper.save(adjConfirmPersonObjs);
    }

    /**
     * Counts per approval bill. Example: person A is not confirmed and not sent, B is confirmed
     * offline and not sent, and C is refused and sent online. This gives total 3, unconfirmed 1,
     * confirmed 1, refused 1, notsent 1 (A), hassent 1 (C, since offline rows never count as sent)
     * and offlineconfirmed 1 (B). Bills left with no person rows get no entry at all.
     */
    public Map<Long, Map<String, Integer>> countPersonWithAllStatus(List<Long> adjApprovalBillIds, String keyword) {
        Map<Long, Map<Long, Map<String, Object>>> billData = this.getPersonStatusByConditionWhere(adjApprovalBillIds, keyword);
        Map<Long, Map<String, Integer>> billStatusCountMap = Maps.newHashMapWithExpectedSize(billData.size());

        for (Map.Entry<Long, Map<Long, Map<String, Object>>> billDataEntry : billData.entrySet()) {
            Map<Long, Map<String, Object>> personDataSet = billDataEntry.getValue();
            int total = 0;
            int unConfirmed = 0;
            int confirmed = 0;
            int refused = 0;
            int notSent = 0;
            int hasSent = 0;
            int offlineConfirmed = 0;

            for (Map.Entry<Long, Map<String, Object>> onePersonStatusEntry : personDataSet.entrySet()) {
                Map<String, Object> onePersonStatusValue = onePersonStatusEntry.getValue();
                String confirmStatus = (String)onePersonStatusValue.get("confirmStatus");
                String isSend = (String)onePersonStatusValue.get("isSend");
                String confirmType = (String)onePersonStatusValue.get("confirmType");
                ++total;
                if (StringUtils.equals(AdjConfirmFeedbackStatus.NOT_CONFIRM.getCode(), confirmStatus)) {
                    ++unConfirmed;
                }

                if (StringUtils.equals(AdjConfirmFeedbackStatus.CONFIRMED.getCode(), confirmStatus)) {
                    ++confirmed;
                }

                if (StringUtils.equals(AdjConfirmFeedbackStatus.REFUSED.getCode(), confirmStatus)) {
                    ++refused;
                }

                // notsent counts only rows that are still unconfirmed and not sent, the same
                // condition queryPersonOfNotSent uses.
                if (StringUtils.equals(AdjConfirmFeedbackStatus.NOT_CONFIRM.getCode(), confirmStatus) && StringUtils.equals(AdjConfirmSendStatus.NOT_SENT.getCode(), isSend)) {
                    ++notSent;
                }

                // hassent leaves out offline confirmations, matching the != OFF_LINE filter in
                // queryPersonOfHasSent.
                if (!StringUtils.equals(AdjConfirmConfirmType.OFF_LINE.getCode(), confirmType) && StringUtils.equals(AdjConfirmSendStatus.HAS_SENT.getCode(), isSend)) {
                    ++hasSent;
                }

                // Same condition as queryPersonOfOffLineConfirmed.
                if (StringUtils.equals(AdjConfirmFeedbackStatus.CONFIRMED.getCode(), confirmStatus) && StringUtils.equals(AdjConfirmConfirmType.OFF_LINE.getCode(), confirmType)) {
                    ++offlineConfirmed;
                }
            }

            Map<String, Integer> oneBillStatus = Maps.newHashMapWithExpectedSize(16);
            oneBillStatus.put("total", total);
            oneBillStatus.put("unconfirmed", unConfirmed);
            oneBillStatus.put("confirmed", confirmed);
            oneBillStatus.put("refused", refused);
            oneBillStatus.put("notsent", notSent);
            oneBillStatus.put("hassent", hasSent);
            oneBillStatus.put("offlineconfirmed", offlineConfirmed);
            billStatusCountMap.put(billDataEntry.getKey(), oneBillStatus);
        }

        return billStatusCountMap;
    }

    private Map<Long, Map<Long, Map<String, Object>>> getPersonStatusByConditionWhere(List<Long> adjApprovalBillIds, String keyword) {
        // A null or empty id list returns an empty map without querying, so
        // countPersonWithAllStatus then returns an empty map too.
        if (CollectionUtils.isEmpty(adjApprovalBillIds)) {
            return Collections.emptyMap();
        } else {
            String selectProperties = "id,adjapprovalbill,employee,confirmstatus,confirmtype,issend,confirmtime,lastsendtime,attachmentnum";
            DynamicObject[] dynamicObjects = this.serviceHelper.query(selectProperties, new QFilter[]{(new QFilter("adjapprovalbill", "in", adjApprovalBillIds))});
            // The keyword is matched on the employee side. Among the employees of the loaded rows,
            // those whose employee number or person name is like the keyword are found, and only
            // rows whose employee is among them are kept.
            if (StringUtils.isNotEmpty(keyword)) {
                Set<Long> employeeIds = Arrays.stream(dynamicObjects).map((object) -> {
                    return object.getLong("employee.id");
                }).collect(Collectors.toSet());
                SWCDataServiceHelper employeeService = new SWCDataServiceHelper("hrpi_employee");
                DynamicObject[] personObj = employeeService.query("id,empnumber,person", new QFilter[]{
                        (new QFilter("empnumber", "like", keyword)).or(new QFilter("person.name", "like", keyword)),
                        new QFilter("id", "in", employeeIds)
                });
                Set<Long> matchedEmployeeIds = Arrays.stream(personObj).map((object) -> {
                    return object.getLong("id");
                }).collect(Collectors.toSet());
                dynamicObjects = Arrays.stream(dynamicObjects).filter((object) -> {
                    return matchedEmployeeIds.contains(object.getLong("employee.id"));
                }).toArray(DynamicObject[]::new);
            }

            // Builds bill id → confirmation-person id → {fid, confirmStatus, isSend, confirmType};
            // computeIfAbsent creates each inner map on first sight, so rows of the same bill
            // share one entry.
            Map<Long, Map<Long, Map<String, Object>>> map = Maps.newHashMap();

            for (DynamicObject row : dynamicObjects) {
                Long billId = row.getLong("adjapprovalbill");
                Map<Long, Map<String, Object>> billData = map.computeIfAbsent(billId, (value) -> {
                    return Maps.newHashMapWithExpectedSize(16);
                });
                Long confirmPersonId = row.getLong("id");
                Map<String, Object> personData = billData.computeIfAbsent(confirmPersonId, (value) -> {
                    return Maps.newHashMapWithExpectedSize(16);
                });
                String confirmStatus = row.getString("confirmstatus");
                String isSend = row.getString("issend");
                String confirmType = row.getString("confirmtype");
                personData.put("fid", confirmPersonId);
                personData.put("confirmStatus", confirmStatus);
                personData.put("isSend", isSend);
                personData.put("confirmType", confirmType);
            }

            return map;
        }
    }

    /**
     * Rows still unconfirmed and not yet sent.
     */
    public DynamicObject[] queryPersonOfNotSent(long adjApprovalBillId, String keyword) {
        return this.queryPersonByCondition(adjApprovalBillId, null, AdjConfirmFeedbackStatus.NOT_CONFIRM, AdjConfirmSendStatus.NOT_SENT, keyword, null);
    }

    public DynamicObject[] queryPersonOfHasSent(long adjApprovalBillId, String keyword) {
        // Built directly rather than through queryPersonByCondition, because it needs a not-equal
        // test on confirm type and that method only adds equality filters.
        QFilter isSend = QFilter.of("issend=?", new Object[]{AdjConfirmSendStatus.HAS_SENT.getCode()});
        QFilter confirmType = new QFilter("confirmtype", "!=", AdjConfirmConfirmType.OFF_LINE.getCode());
        return this.queryPersonByFilter(adjApprovalBillId, Lists.newArrayList(new QFilter[]{isSend, confirmType}), keyword, null);
    }

    /**
     * Rows confirmed offline.
     */
    public DynamicObject[] queryPersonOfOffLineConfirmed(long adjApprovalBillId, String keyword) {
        return this.queryPersonByCondition(adjApprovalBillId, AdjConfirmConfirmType.OFF_LINE, AdjConfirmFeedbackStatus.CONFIRMED, null, keyword, null);
    }

    /**
     * Each non-null argument adds an equality filter on its code, and null means no restriction on
     * that field. The list is then passed on, and the bill and keyword filters are appended to it.
     */
    private DynamicObject[] queryPersonByCondition(long adjApprovalBillId, AdjConfirmConfirmType confirmType, AdjConfirmFeedbackStatus feedbackStatus, AdjConfirmSendStatus sendStatus, String keyword, String orderBy) {
        List<QFilter> qFilters = Lists.newArrayList();
        if (confirmType != null) {
            qFilters.add(QFilter.of("confirmtype = ?", new Object[]{confirmType.getCode()}));
        }

        if (feedbackStatus != null) {
            qFilters.add(QFilter.of("confirmstatus = ?", new Object[]{feedbackStatus.getCode()}));
        }

        if (sendStatus != null) {
            qFilters.add(QFilter.of("issend = ?", new Object[]{sendStatus.getCode()}));
        }

        if (!StringUtils.isEmpty(keyword)) {
            qFilters.add(QFilter.like("person.name", keyword).or(QFilter.like("person.number", keyword)));
        }

        return this.queryPersonByFilter(adjApprovalBillId, qFilters, keyword, orderBy);
    }

    private DynamicObject[] queryPersonByFilter(long adjAFpprovalBillId, List<QFilter> qFilters, String keyword, String orderBy) {
        // The bill filter is always added here, so every query on this path is limited to one
        // approval bill.
        qFilters.add(QFilter.of("adjapprovalbill = ? ", new Object[]{adjAFpprovalBillId}));
        if (!StringUtils.isEmpty(keyword)) {
            qFilters.add(QFilter.like("person.name", keyword).or(QFilter.like("person.number", keyword)));
        }

        return this.serviceHelper.query("adjapprovalbill,person,adjfile,confirmstatus,confirmtype,issend,confirmtime,lastsendtime,attachmentnum", qFilters.toArray(new QFilter[0]), orderBy);
    }

    public Map<Long, List<Map<String, Object>>> queryAttachmentFile(List<Long> adjConfirmPersonIds) {
        Map<Long, List<Map<String, Object>>> resultMap = Maps.newHashMap();

        for (Long confirmPersonId : adjConfirmPersonIds) {
            // Attachments are fetched one person at a time from the attachmentpanel panel, and
            // each requested id gets its own list entry.
            List<Map<String, Object>> attachmentList = AttachmentServiceHelper.getAttachments("hcdm_adjconfirmperson", confirmPersonId, "attachmentpanel", false);
            List<Map<String, Object>> allFiles = resultMap.computeIfAbsent(confirmPersonId, (value) -> {
                return Lists.newArrayList();
            });
            allFiles.addAll(attachmentList);
        }

        return resultMap;
    }

    public Map<Long, AdjConfirmFeedbackStatus> queryFeedbackStatus(List<Long> adjConfirmPersonIds) {
        DynamicObject[] objects = this.queryPersonById("id,confirmstatus", adjConfirmPersonIds);
        return Arrays.stream(objects).collect(Collectors.toMap((object) -> {
            return object.getLong("id");
        }, (object) -> {
            return AdjConfirmFeedbackStatus.getByCode(object.getString("confirmstatus"));
        }));
    }

    public Map<Long, AdjConfirmSendStatus> querySendStatus(List<Long> adjConfirmPersonIds) {
        DynamicObject[] objects = this.queryPersonById("id,issend", adjConfirmPersonIds);
        return Arrays.stream(objects).collect(Collectors.toMap((object) -> {
            return object.getLong("id");
        }, (object) -> {
            return AdjConfirmSendStatus.getByCode(object.getString("issend"));
        }));
    }

    public void updateSendStatus(List<Long> adjConfirmPersonIds, AdjConfirmSendStatus sendStatus, Map<Long, Date> personExpiryDateMap, boolean isFromRepeatSend) {
        // All rows get the same send status and timestamp. sendnum grows by one only for repeat
        // sends, and a person absent from personExpiryDateMap gets a null expiry time.
        DynamicObject[] dbObjs = this.queryPersonById("id,issend,lastsendtime,sendnum,expirytime", adjConfirmPersonIds);
        Date now = TimeServiceHelper.now();

        for (DynamicObject dbObj : dbObjs) {
            dbObj.set("issend", sendStatus.getCode());
            dbObj.set("lastsendtime", now);
            if (isFromRepeatSend) {
                dbObj.set("sendnum", dbObj.getInt("sendnum") + 1);
            }

            dbObj.set("expirytime", personExpiryDateMap.get(dbObj.getLong("id")));
        }

        this.serviceHelper.update(dbObjs);
    }

    public void updateAdjConfirmAttachment(Map<Long, List<Map<String, Object>>> personAttachments) {
        // 临时文件先转存到文件服务，记录新地址
        for (Map.Entry<Long, List<Map<String, Object>>> entry : personAttachments.entrySet()) {
            List<Map<String, Object>> files = entry.getValue();

            for (Map<String, Object> file : files) {
                String url = (String)file.get("url");
                // Temporary uploads are saved to the file service only while no newurl is
                // recorded, so a second call with the same maps does not store a file twice. Files
                // already outside the temp area keep their url as newurl.
                if (url.contains("tempfile/")) {
                    if (file.get("newurl") == null) {
                        String uuid = AttachmentServiceHelper.saveTempToFileService((String)file.get("url"), "hcdm", "hcdm_adjconfirmperson", entry.getKey(), (String)file.get("name"), true);
                        String realPath = FileServiceExtFactory.getAttachFileServiceExt().getRealPath(uuid);
                        file.put("newurl", realPath);
                    }
                } else {
                    file.put("newurl", url);
                }
            }
        }

        // The second pass binds only the former temporary files and records the current user as
        // creator; files already stored are not bound again.
        long currUserId = RequestContext.get().getCurrUserId();

        for (Map.Entry<Long, List<Map<String, Object>>> entry : personAttachments.entrySet()) {
            List<AttDto> dtos = Lists.newArrayList();
            Long adjConfirmPersonId = entry.getKey();
            List<Map<String, Object>> files = entry.getValue();

            for (Map<String, Object> file : files) {
                String url = (String)file.get("url");
                if (url.contains("tempfile/")) {
                    AttDto attDto = new AttDto();
                    attDto.setAttKey("attachmentpanel");
                    attDto.setCreateUserId(currUserId + "");
                    attDto.setEntityNumber("hcdm_adjconfirmperson");
                    attDto.setFileName((String)file.get("name"));
                    attDto.setPath((String)file.get("newurl"));
                    // The size value is cast to Integer, so each file map must carry it as an
                    // Integer.
                    attDto.setSize(((Integer)file.get("size")).intValue());
                    attDto.setEntryPkId(adjConfirmPersonId + "");
                    dtos.add(attDto);
                }
            }

            if (!dtos.isEmpty()) {
                try {
                    Map<String, Object> attachmentMap = AttachmentServiceHelper.genBindingParam("hcdm_adjconfirmperson", adjConfirmPersonId + "", dtos);
                    AttachmentServiceHelper.bindingAttachment(attachmentMap);
                } catch (Exception e) {
                    // A binding failure is rethrown as a KDException with paramError and stops the
                    // remaining persons; persons bound earlier in the loop stay bound.
                    throw new KDException(e, BosErrorCode.paramError, new Object[]{e.getMessage()});
                }
            }
        }

        // Runs after binding, so each count reflects the full list supplied for that person.
        this.updateAttachmentNum(personAttachments);
    }

    private void updateAttachmentNum(Map<Long, List<Map<String, Object>>> personAttachments) {
        DynamicObject[] dbObjs = this.queryPersonById("id,attachmentnum", personAttachments.keySet());

        for (DynamicObject dbObj : dbObjs) {
            long id = dbObj.getLong("id");
            // attachmentnum becomes the size of the supplied list, counting new and already stored
            // files alike.
            dbObj.set("attachmentnum", personAttachments.get(id).size());
        }

        this.serviceHelper.update(dbObjs);
    }

    /**
     * Status and type are both overwritten on each found row; ids that do not exist are skipped
     * without error.
     */
    public void updateFeedbackStatus(List<Long> adjConfirmPersonIds, AdjConfirmFeedbackStatus feedbackStatus, AdjConfirmConfirmType confirmType) {
        DynamicObject[] personObjs = this.queryPersonById("id,confirmstatus,confirmtype", adjConfirmPersonIds);

        for (DynamicObject personObj : personObjs) {
            personObj.set("confirmstatus", feedbackStatus.getCode());
            personObj.set("confirmtype", confirmType.getCode());
        }

        this.serviceHelper.update(personObjs);
    }

    public DynamicObject[] queryPersonByHrAndBill(List<Long> hrPersonIds, long adjApprovalBillId) {
        return null;
    }

    public void userConfirm(long adjConfirmPersonId) {
        // Loads by primary key and handles the zero-or-one rows returned, so an unknown id updates
        // nothing. Only confirmstatus changes, and confirmtype stays as stored.
        DynamicObject[] personObjs = this.serviceHelper.query(new Object[]{adjConfirmPersonId});

        for (DynamicObject personObj : personObjs) {
            personObj.set("confirmstatus", AdjConfirmFeedbackStatus.CONFIRMED.getCode());
        }

        this.serviceHelper.update(personObjs);
    }

    public void userConfirmRefuse(long adjConfirmPersonId) {
        // Same as userConfirm, but sets the refused status.
        DynamicObject[] personObjs = this.serviceHelper.query(new Object[]{adjConfirmPersonId});

        for (DynamicObject personObj : personObjs) {
            personObj.set("confirmstatus", AdjConfirmFeedbackStatus.REFUSED.getCode());
        }

        this.serviceHelper.update(personObjs);
    }

    public Map<Long, Long> queryHrPersonId(List<Long> adjConfirmPersonIds) {
        // Maps each confirmation-person id to the id of its linked person.
        DynamicObject[] dataObjs = this.queryPersonById("id,person.id", adjConfirmPersonIds);
        return Arrays.stream(dataObjs).collect(Collectors.toMap((object) -> {
            return object.getLong("id");
        }, (object) -> {
            return object.getLong("person.id");
        }));
    }

    public DynamicObject[] queryPersonById(String selectProperties, Collection<Long> adjConfirmPersonIds) {
        // Null or empty ids return an empty array with no query, and a blank property list falls
        // back to every property from getSelectProperties.
        if (CollectionUtils.isEmpty(adjConfirmPersonIds)) {
            return new DynamicObject[0];
        } else {
            return StringUtils.isEmpty(selectProperties) ? this.serviceHelper.query(this.getSelectProperties(), new QFilter[]{new QFilter("id", "in", adjConfirmPersonIds)}) : this.serviceHelper.query(selectProperties, new QFilter[]{new QFilter("id", "in", adjConfirmPersonIds)});
        }
    }

    public DynamicObject queryAdjConfirmPersonById(long adjConfirmPersonId) {
        // Loads a single row by primary key with the helper's default properties.
        return this.serviceHelper.queryOne(adjConfirmPersonId);
    }

    public String getSelectProperties() {
        return SWCHisBaseDataHelper.getSelectProperties("hcdm_adjconfirmperson");
    }
}
