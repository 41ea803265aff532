/*
 * Checks rows of an initialisation batch for hcdm_salaryadjrecord and splits out those that pass.
 * initValidate loads the referenced files in one query and finds files that already hold
 * unfinished initialisation records from another batch. It then tests each row in a fixed order
 * and records the first failure reason in the InitOutParam. Passing rows are grouped by file
 * number, and each row's file organisation-person ID is returned alongside, both keyed by the
 * row's intermediate ID from dataMap.
 */
package kd.swc.hcdm.business.init;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.init.InitInParam;
import kd.hr.hbp.common.init.InitOutParam;
import kd.swc.hcdm.business.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjFieldFactory;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 定调薪记录初始化数据校验
 */
public class HCDMInitValidateHelper {

    private static final Log LOGGER = LogFactory.getLog(HCDMInitValidateHelper.class);
    private static final String PROJECT = "swc-hcdm-business";

    private HCDMInitValidateHelper() {
    }

    /**
     * 校验初始化数据：档案须存在且为已审核或已失效，薪酬项目与生效日期必填，生效日期不晚于失效日期，
     * 同一档案同一项目同一生效日期只能有一行，且档案上没有进行中的初始化数据；未通过的数据在 initOutParam 中记下失败原因。
     *
     * @return groupData -> (档案编号 -> (中间ID -> 数据))，depempIds -> (中间ID -> 档案的组织人员ID)；没有通过的数据时返回空
     */
    public static Map<String, Object> initValidate(Map<Long, DynamicObject> dataMap, InitOutParam initOutParam,
        InitInParam initInParam) {
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(2);
        if (dataMap == null || dataMap.isEmpty()) {
            return result;
        }
        // File IDs come from each row's salaryadjfile base property; rows without one give 0, are
        // left out of the query, and later fail as file not found.
        Set<Long> fileBoIds = dataMap.values().stream().map(data -> SalaryAdjFieldFactory.getIdOfBaseProp(data, "salaryadjfile"))
            .filter(id -> id != 0L).collect(Collectors.toSet());
        // The map is keyed by file id, which is what each row's salaryadjfile value is looked up
        // by.
        Map<Long, DynamicObject> fileMap = fileBoIds.isEmpty() ? Maps.newHashMap()
            : Arrays.stream(new SWCDataServiceHelper("hcdm_adjfileinfo").query("id,boid,number,status,depemp.id",
                new QFilter[] {new QFilter("id", "in", fileBoIds)}))
            .collect(Collectors.toMap(file -> file.getLong("id"), Function.identity(), (f1, f2) -> f1));
        Long batch = initInParam == null ? null : initInParam.getBatchNumber();
        // 其他批次进行中的初始化数据所在的档案
        Set<Long> initFiles = Sets.newHashSet();
        CommonHcdmBizHelper.getInvalidAdjRecordByAdjFileId(fileBoIds).forEach((fileId, records) -> {
            // A file is blocked when any unfinished record on it belongs to a different batch;
            // with no batch number, every unfinished record blocks. Records from this same batch
            // do not block.
            if (records.stream().anyMatch(record -> batch == null || record.getLong("initbatch") != batch)) {
                initFiles.add(fileId);
            }
        });

        Map<String, Map<Long, DynamicObject>> groupData = Maps.newHashMap();
        Map<Long, Long> depempIds = Maps.newHashMap();
        // Holds file_item_startMillis keys such as "5_7_86400000". Set.add returns false for a
        // repeated key, so the first row in dataMap order passes and later rows with that key
        // fail.
        Set<String> uniqueKeys = Sets.newHashSet();
        for (Map.Entry<Long, DynamicObject> entry : dataMap.entrySet()) {
            Long mid = entry.getKey();
            DynamicObject data = entry.getValue();
            long fileId = SalaryAdjFieldFactory.getIdOfBaseProp(data, "salaryadjfile");
            long itemId = SalaryAdjFieldFactory.getIdOfBaseProp(data, "standarditem");
            Date bsed = data.getDate("bsed");
            Date bsled = data.getDate("bsled");
            DynamicObject file = fileMap.get(fileId);
            // Checks run in the order below, and only the first failure is reported for a row.
            String error = null;
            if (file == null) {
                error = ResManager.loadKDString("定调薪档案不存在", "HCDMInitValidateHelper_0", PROJECT);
            } else if (!"C".equals(file.getString("status")) && !"D".equals(file.getString("status"))) {
                error = ResManager.loadKDString("定调薪档案须为已审核或已失效", "HCDMInitValidateHelper_1", PROJECT);
            } else if (initFiles.contains(fileId)) {
                error = ResManager.loadKDString("定调薪档案存在进行中的初始化数据", "HCDMInitValidateHelper_2", PROJECT);
            } else if (itemId == 0L) {
                error = ResManager.loadKDString("定调薪项目不能为空", "HCDMInitValidateHelper_3", PROJECT);
            } else if (bsed == null) {
                error = ResManager.loadKDString("生效日期不能为空", "HCDMInitValidateHelper_4", PROJECT);
            } else if (bsled != null && bsed.after(bsled)) {
                error = ResManager.loadKDString("生效日期不能晚于失效日期", "HCDMInitValidateHelper_5", PROJECT);
            } else if (!uniqueKeys.add(fileId + "_" + itemId + "_" + bsed.getTime())) {
                error = ResManager.loadKDString("同一定调薪档案同一定调薪项目的生效日期重复", "HCDMInitValidateHelper_6", PROJECT);
            }
            if (error != null) {
                LOGGER.info("HCDMInitValidateHelper batch {} mid {} failed: {}", batch, mid, error);
                // initOutParam must be non-null once any row fails.
                initOutParam.addFailMsg(mid, error);
                continue;
            }
            // Rows are grouped by file number, keeping dataMap iteration order within each group.
            groupData.computeIfAbsent(file.getString("number"), key -> Maps.newLinkedHashMap()).put(mid, data);
            depempIds.put(mid, file.getLong("depemp.id"));
        }
        // With no passing rows the returned map is empty, so callers must handle missing groupData
        // and depempIds keys.
        if (groupData.isEmpty()) {
            return result;
        }
        result.put("groupData", groupData);
        result.put("depempIds", depempIds);
        return result;
    }
}
