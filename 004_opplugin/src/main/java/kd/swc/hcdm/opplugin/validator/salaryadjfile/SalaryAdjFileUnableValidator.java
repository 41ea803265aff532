/*
 * Checks each salary-adjustment file picked for expiry against an expiry date passed in as the
 * operation variable "var_bsled", and blocks it with a fatal message when it fails a rule. The
 * date is parsed once. Every selected file id is then used to load the file's relation logs and
 * its decide and adjust salary records in bulk before the per-file loop. In the loop, the status,
 * date-format and effective-date rules are checked in that order. The relation logs are reported
 * only when no effective-date conflict was found.
 */
package kd.swc.hcdm.opplugin.validator.salaryadjfile;

import com.google.common.collect.Maps;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

import org.apache.commons.lang3.StringUtils;

/**
 * 调薪、定薪档案，失效时判断
 */
public class SalaryAdjFileUnableValidator extends SWCDataBaseValidator {
    private static Log logger = LogFactory.getLog(SalaryAdjFileUnableValidator.class);

    /**
     * Obtained through DomainFactory when the validator is built, then used only to load decide
     * and adjust salary records for the files.
     */
    private AdjFileApplicationService adjFileApplicationService = DomainFactory.getInstance(AdjFileApplicationService.class);


    /**
     * Returning false leaves the bill number out of the message; each message here puts the file
     * number in itself through the "档案编号" format.
     */
    @Override
    public boolean isAddBillNoForContent() {
        return false;
    }

    @Override
    public void validate() {
        long startTime = System.currentTimeMillis();
        //获取页面填写的失效日期
        Map<String, String> options = getOption().getVariables();
        // The expiry date entered on the page arrives as a string variable; if it is absent, empty
        // or unparsable, newBsled stays null.
        String bsledValue = options.get("var_bsled");
        Date newBsled = null;
        try {
            if (SWCStringUtils.isNotEmpty(bsledValue)) {
                newBsled = SWCDateTimeUtils.parseDate(bsledValue);
            }
        } catch (ParseException e) {
            // A parse failure is only logged here; the user sees the format error later, once per
            // audited file.
            logger.error("填写的失效日期转换出错,获取到的字符串值为{}", bsledValue);
            logger.error("错误信息为{}", e.getMessage());
        }
        ExtendedDataEntity[] dataEntities = getDataEntities();
        // An empty selection skips both the bulk queries and the timing log.
        if (dataEntities == null || dataEntities.length < 1) {
            return;
       }

        // 提示文案
        String formatStr = ResManager.loadKDString("档案编号(%1$s)：%2$s", "SalaryAdjFileUnableValidator_10", "swc-hcdm-opplugin", new Object[0]);
        String relateFormatStr = ResManager.loadKDString("档案编号(%1$s)：%2$s%3$s%4$s", "SalaryAdjFileUnableValidator_9", "swc-hcdm-opplugin", new Object[0]);
        String statusErrorMsg = ResManager.loadKDString("只有已审核的数据才允许失效！", "SalaryAdjFileUnableValidator_2", "swc-hcdm-opplugin", new Object[0]);
        String formatErrorStr = ResManager.loadKDString("失效日期格式错误。", "SalaryAdjFileUnableValidator_1", "swc-hcdm-opplugin", new Object[0]);
        String partTooEarlyBsled = ResManager.loadKDString("失效日期早于%s生效日期，不允许进行失效操作。", "SalaryAdjFileUnableValidator_4", "swc-hcdm-opplugin", new Object[0]);
        String adjFileName = ResManager.loadKDString("定调薪档案", "SalaryAdjFileUnableValidator_5", "swc-hcdm-opplugin", new Object[0]);
        String decideSalaryName = ResManager.loadKDString("定薪", "SalaryAdjFileUnableValidator_6", "swc-hcdm-opplugin", new Object[0]);
        String adjSalaryName = ResManager.loadKDString("调薪", "SalaryAdjFileUnableValidator_7", "swc-hcdm-opplugin", new Object[0]);
        // The ids come from every selected file, including ones the loop later rejects for status
        // or date format, so those are queried too.
        Set<Long> fileIds = Arrays.stream(dataEntities).map(exEntity -> {
            DynamicObject dy = exEntity.getDataEntity();
            return dy.getLong("id");
        }).collect(Collectors.toSet());

        // 已关联薪酬变动单和定调薪同步单时提示
        String opName = ResManager.loadKDString("失效", "SalaryAdjFileUnableValidator_8", "swc-hcdm-opplugin", new Object[0]);
        // Returns two maps keyed by file id under "apprBillRelateLog" and "adjSalSynRelateLog";
        // opName is passed so the returned messages can name the expiry operation.
        Map<String, Map<Long, String>> relateMap = SalaryAdjFileServiceHelper.buildAdjFileRelateLog(fileIds, opName);
        Map<Long, String> apprBillRelateLog = relateMap.get("apprBillRelateLog");
        Map<Long, String> adjSalSynRelateLog = relateMap.get("adjSalSynRelateLog");

        // 获取定薪、调薪对象
        Map<Long, List<DynamicObject>> fileIdRecordMap = adjFileApplicationService.getDecideAdjSalaryObj(fileIds, true);

        for (ExtendedDataEntity exEntity : dataEntities) {
            DynamicObject dy = exEntity.getDataEntity();
            // Checked before the date, so a file whose status is not "C" gets only the status
            // message, even when the date is also bad.
            if (!SWCStringUtils.equals(dy.getString("status"), "C")) {
                addFatalErrorMessage(exEntity, String.format(formatStr, dy.getString("number"), statusErrorMsg));
                continue;
            }
            if (null == newBsled) {
                addFatalErrorMessage(exEntity, String.format(formatStr, dy.getString("number"), formatErrorStr));
                continue;
            }

            Long fileId = dy.getLong("id");
            // 收集生效日期晚于失效日期的定薪、调薪记录的归属类型
            List<DynamicObject> itemDyns = fileIdRecordMap.get(fileId);
            // Keyed by attribution type, so only the set of types matters; a later record of the
            // same type overwrites an earlier one.
            Map<String, DynamicObject> attributionTypeMap = Maps.newHashMapWithExpectedSize(2);
            if (null != itemDyns) {
                for (DynamicObject itemDyn : itemDyns) {
                    String attributionType = itemDyn.getString("salaryadjrsn.attributiontype");
                    Date itemDate = itemDyn.getDate("bsed");
                    // Keeps records whose effective date falls after the new expiry date, as the
                    // message text describes; records with an empty attribution type are ignored.
                    if (SWCDateTimeUtils.dayBefore(newBsled, itemDate) && SWCStringUtils.isNotEmpty(attributionType)) {
                        attributionTypeMap.put(attributionType, itemDyn);
                    }
                }
            }
            StringJoiner sj = new StringJoiner("、");

            Date adjFileBsedDate = dy.getDate("bsed");
            // The file's own effective date is checked the same way and listed first in the
            // message.
            if (SWCDateTimeUtils.dayBefore(newBsled, adjFileBsedDate)) {
                sj.add(adjFileName);
            }
            if (!attributionTypeMap.isEmpty()) {
                Set<String> attributionTypeSet = attributionTypeMap.keySet();
                // Types other than the decide and adjust codes may sit in the map but add nothing
                // to the message.
                if (attributionTypeSet.contains(AdjAttributionType.DECATTRTYPE.getCode())) {
                    sj.add(decideSalaryName);
                }
                if (attributionTypeSet.contains(AdjAttributionType.ADJATTRTYPE.getCode())) {
                    sj.add(adjSalaryName);
                }

            }
            // 失效日期早于档案或定薪、调薪记录的生效日期时提示
            if (sj.length() > 0) {
                // Example: if the file's effective date and a decide record's effective date both
                // fall after the expiry date, the joined list is "定调薪档案、定薪" and the message reads
                // "档案编号(number)：失效日期早于定调薪档案、定薪生效日期，不允许进行失效操作。".
                addFatalErrorMessage(exEntity, String.format(Locale.ROOT, formatStr
                        , dy.getString("number"), String.format(Locale.ROOT, partTooEarlyBsled, sj.toString())));
            } else {
                String personNum = dy.getString("person.number");
                String personName = dy.getString("person.name");
                String number = dy.getString("number");

                // Each log map can add its own message, so a file linked to both kinds of bill
                // gets two fatal errors.
                String apprBillRelateRelateMsg = apprBillRelateLog.get(fileId);
                if (StringUtils.isNotBlank(apprBillRelateRelateMsg)) {
                    addFatalErrorMessage(exEntity, String.format(relateFormatStr, number, personName, personNum, apprBillRelateRelateMsg));
                }
                String adjSalSynRelateMsg = adjSalSynRelateLog.get(fileId);
                if (StringUtils.isNotBlank(adjSalSynRelateMsg)) {
                    addFatalErrorMessage(exEntity, String.format(relateFormatStr, number, personName, personNum, adjSalSynRelateMsg));
                }
            }
        }

        // Covers parsing, both bulk queries and the whole loop.
        long costTime = System.currentTimeMillis() - startTime;
        logger.info("SalaryAdjFileUnableValidator.validate: it takes {} milliseconds.", costTime);
    }
}
