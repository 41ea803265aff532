/*
 * Checks salary-adjustment files picked for abandonment. A file whose status is "E" is rejected
 * with the not-yet-abandoned message and left out of the relation check. The remaining files are
 * collected by id, their relation logs are loaded in one bulk call, and each non-blank log adds a
 * fatal message naming the file number, person name and person number.
 */
package kd.swc.hcdm.opplugin.validator.salaryadjfile;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hcdm.business.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 调薪、定薪档案，废弃时判断
 */

public class SalaryAjdFileAbandonValidator extends AbstractValidator {
    private static Log logger = LogFactory.getLog(SalaryAdjFileUnableValidator.class);

    @Override
    public boolean isAddBillNoForContent() {
        return false;
    }

    /**
     * Reuses the "档案编号" and relation message keys of the expiry validator, so both operations show
     * the same wording.
     */
    @Override
    public void validate() {
        long startTime = System.currentTimeMillis();

        ExtendedDataEntity[] dataEntities = getDataEntities();
        // Holds only files that passed the status check; a file sharing an id with an earlier one
        // replaces it.
        Map<Long, ExtendedDataEntity> idExtendsedDataMap = new HashMap(dataEntities.length);
        String formatStr = ResManager.loadKDString("档案编号(%1$s)：%2$s", "SalaryAdjFileUnableValidator_10", "swc-hcdm-opplugin", new Object[0]);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject entity = dataEntity.getDataEntity();
            String status = entity.getString("status");
            String number = entity.getString("number");
            if (SWCStringUtils.equals(status, "E")) {
                addFatalErrorMessage(dataEntity, String.format(formatStr, number, ResManager.loadKDString("只有未废弃的数据才允许废弃！", "SalaryAjdFileAbandonValidator_0", "swc-hcdm-opplugin", new Object[0])));
                continue;
            }
            idExtendsedDataMap.put(dataEntity.getDataEntity().getLong("id"), dataEntity);
        }

        // A key view of the map, so the bulk lookup covers exactly the files that passed the
        // status check.
        Set<Long> fileIdSet = idExtendsedDataMap.keySet();

        // 提示文案
        String relateFormatStr = ResManager.loadKDString("档案编号(%1$s)：%2$s%3$s%4$s", "SalaryAdjFileUnableValidator_9", "swc-hcdm-opplugin", new Object[0]);
        // Passed to the relation-log builder so its messages name the abandonment operation.
        String opName = ResManager.loadKDString("废弃", "SalaryAjdFileAbandonValidator_2", "swc-hcdm-opplugin", new Object[0]);
        // 已关联薪酬变动单和定调薪同步单时提示
        Map<String, Map<Long, String>> relateMap = SalaryAdjFileServiceHelper.buildAdjFileRelateLog(fileIdSet, opName);
        Map<Long, String> apprBillRelateLog = relateMap.get("apprBillRelateLog");
        Map<Long, String> adjSalSynRelateLog = relateMap.get("adjSalSynRelateLog");
        for (Map.Entry<Long, ExtendedDataEntity> entry : idExtendsedDataMap.entrySet()) {
            ExtendedDataEntity extendedFile = entry.getValue();
            DynamicObject adjFile = extendedFile.getDataEntity();
            String personNum = adjFile.getString("person.number");
            String personName = adjFile.getString("person.name");
            String number = adjFile.getString("number");

            // A file with no entry gets null here, which isNotBlank treats as no relation.
            String apprBillRelateRelateMsg = apprBillRelateLog.get(entry.getKey());
            if (StringUtils.isNotBlank(apprBillRelateRelateMsg)) {
                addFatalErrorMessage(extendedFile, String.format(relateFormatStr, number, personName, personNum, apprBillRelateRelateMsg));
            }
            String adjSalSynRelateMsg = adjSalSynRelateLog.get(entry.getKey());
            // Checked on its own, so a file linked to both kinds of bill gets two fatal messages.
            if (StringUtils.isNotBlank(adjSalSynRelateMsg)) {
                addFatalErrorMessage(extendedFile, String.format(relateFormatStr, number, personName, personNum, adjSalSynRelateMsg));
            }

        }
        // Covers the status loop, the bulk relation query and the message loop.
        long costTime = System.currentTimeMillis() - startTime;
        logger.info("SalaryAjdFileAbandonValidator.validate: it takes {} milliseconds.", costTime);

    }
}
