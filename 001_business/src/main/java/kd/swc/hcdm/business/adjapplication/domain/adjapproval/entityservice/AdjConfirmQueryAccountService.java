/*
 * Reads and updates the login account of an adjustment confirmer in hcdm_adjconfirmaccount, where
 * each row is found by personid and holds an encrypted password and a last update time. A password
 * change encrypts the new value with a salt derived from the person id and refuses it when it
 * matches the stored one; otherwise it saves the value with a fresh timestamp. Logins and saves
 * also refresh that timestamp.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjapproval.entityservice;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.login.utils.LoginUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.util.PasswordEncryptUtil;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.swc.hcdm.business.validator.bean.ValidateResult;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 调薪确认人登录账号Service
 */
@HrDomainEntity
public class AdjConfirmQueryAccountService {

    private static final String ENTITY_NUMBER = "hcdm_adjconfirmaccount";

    private SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(ENTITY_NUMBER);

    public AdjConfirmQueryAccountService() {

    }

    /**
     * 查询调薪确认人登陆密码（加密过）
     */
    public String queryAccountPassword(long hrPersonId) {
        // Returns the stored encrypted value, or null when the person has no account row.
        DynamicObject adjConfirmAccountDyObj = serviceHelper.queryOne("password", new QFilter[]{new QFilter("personid", QFilter.equals, hrPersonId)});
        return adjConfirmAccountDyObj == null ? null : adjConfirmAccountDyObj.getString("password");
    }

    public ValidateResult updateNewPassword(long hrPersonId, String password) {

        // The stored password is compared in encrypted form, so the new one is salted and
        // encrypted before the existence check.
        String salt = LoginUtils.getCorrectUserIDSalt(String.valueOf(hrPersonId));
        password = PasswordEncryptUtil.getEncryptePasswordWithSalt(password, salt);
        boolean exists = serviceHelper.isExists(new QFilter[]{new QFilter("password", QFilter.equals, password),
                new QFilter("personid", QFilter.equals, hrPersonId)});
        // A match means the new password equals the current one, so an Error-level failed result
        // is returned and nothing is written.
        if (exists) {
            ValidateResult validateResult = new ValidateResult(ErrorLevel.Error);
            validateResult.failed();
            return validateResult;
        }
        // Requires an existing account row for the person; the encrypted password and the current
        // time are set on it.
        DynamicObject adjConfirmAccount = serviceHelper.queryOne("id,password,lastupdatetime", new QFilter[]{new QFilter("personid", "=", hrPersonId)});
        adjConfirmAccount.set("lastupdatetime", new Date());
        adjConfirmAccount.set("password", password);
        serviceHelper.updateOne(adjConfirmAccount);

        return new ValidateResult(ErrorLevel.Info);
    }

    /**
     * 更新上次登录时间
     */
    public void insertLoginRecord(long hrPersonId) {

        DynamicObject adjConfirmAccountDyObj = serviceHelper.queryOne("id,personid,lastupdatetime", new QFilter[]{new QFilter("personid", QFilter.equals, hrPersonId)});
        adjConfirmAccountDyObj.set("lastupdatetime", new Date());
        serviceHelper.updateOne(adjConfirmAccountDyObj);
    }

    /**
     * 批量获取调薪确认人账号密码
     */
    public Map<Long, DynamicObject> queryAdjConfirmAccount(List<Long> hrPersonIds) {
        DynamicObject[] dynamicObjects = serviceHelper.query("id,personid,password", new QFilter[]{
                new QFilter("personid", "in", hrPersonIds)
        });
        // Persons without a row are absent from the map, and Collectors.toMap throws if two rows
        // share a personid.
        return Arrays.stream(dynamicObjects).collect(Collectors.toMap(object -> object.getLong("personid"), object -> object));
    }

    /**
     * 保存调薪确认账号密码
     */
    public void saveAdjConfirmAccount(DynamicObject adjConfirmAccountDyObj) {
        // The timestamp is set before saving so every save records when the account was last
        // written.
        adjConfirmAccountDyObj.set("lastupdatetime", new Date());
        serviceHelper.saveOne(adjConfirmAccountDyObj);
    }
}
