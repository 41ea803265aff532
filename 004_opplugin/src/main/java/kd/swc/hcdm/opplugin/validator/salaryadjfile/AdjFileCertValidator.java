/*
 * Runs a certification check on the persons behind salary files. On a "save" operation only files
 * with status "C" are checked, and every other operation checks all files. The selected person ids
 * are mapped to person index ids through a query on hrpi_person and passed to
 * AdjFileCertCommonHelper.verifyCert. Files whose index id is in the returned failList get the
 * shared fatal message. If the result asks for it, a warning text is stored in the
 * "showWarningTip" option variable.
 */
package kd.swc.hcdm.opplugin.validator.salaryadjfile;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.business.salaryadjfile.AdjFileCertCommonHelper;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

public class AdjFileCertValidator extends AbstractValidator {

    private static final Log LOGGER = LogFactory.getLog(AdjFileCertValidator.class);

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (null == dataEntities || dataEntities.length == 0) {
            return;
        }
        this.validateFileCert(dataEntities);
    }

    /**
     * 档案认证校验
     */
    private void validateFileCert(ExtendedDataEntity[] dataEntities) {
        String operateKey = getOperateKey();
        List<Long> personIds = new ArrayList<>(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject data = dataEntity.getDataEntity();
            // A "save" operation skips files that are not in status "C". Any other operation key
            // selects every file.
            if (!SWCStringUtils.equals(operateKey, "save")
                    || SWCStringUtils.equals(data.getString("status"), "C")) {
                personIds.add(data.getLong("person.id"));
            }
        }
        // If no file was selected, the query and the verifyCert call are skipped.
        if (personIds.size() == 0) {
            return;
        }
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hrpi_person");
        QFilter idFilter = new QFilter("id", "in", personIds);
        BaseDataHisHelper.addHisCurrFilter(idFilter);
        DynamicObjectCollection persons = serviceHelper.queryOriginalCollection("id,personindexid",
                new QFilter[]{idFilter});
        Map<Long, Long> personIndexMap = persons.stream().collect(
                Collectors.toMap(o -> o.getLong("id"), o -> o.getLong("personindexid"), (x, y) -> x));
        Map<String, Object> veryfiResult = AdjFileCertCommonHelper.verifyCert(persons);
        Set<Long> failList = (Set<Long>) veryfiResult.get("failList");
        String message = (String) veryfiResult.get("message");
        // Every file is checked against failList, not only the selected ones, so an unselected
        // file also fails when another file with the same person was queried.
        for (ExtendedDataEntity dataEntity : dataEntities) {
            Long id = dataEntity.getDataEntity().getLong("person.id");
            Long pid = personIndexMap.get(id);
            if (failList.contains(pid)) {
                LOGGER.info("[cert]:validateSinSurSalaryFileImportCert cert fail,pid={}", pid);
                this.addFatalErrorMessage(dataEntity, message);
            }
        }
        // The "msg" map carries display hints, and only its "showMessage" and "message" entries
        // affect the result.
        Map<String, String> checkCountMap = (Map<String, String>) veryfiResult.get("msg");
        LOGGER.info("AdjFileCertValidator sinSurVerifyCertForApply: {}", JSON.toJSONString(checkCountMap));
        String showMessageType = checkCountMap.get("showMessageType");
        String infoType = checkCountMap.get("infoType");

        // The flag is compared as the string "true", so any other value or a missing key leaves no
        // warning tip.
        if ("true".equals(checkCountMap.get("showMessage"))) {
            getOption().setVariableValue("showWarningTip", checkCountMap.get("message"));
        }
    }
}
