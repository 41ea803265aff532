/*
 * Serializable carrier for one login verification code: either an image code with its picture
 * address, or an SMS code with its message text, phone and confirming person. Fields are plain
 * accessors with no validation. The application service compares the stored code, personId and
 * phone of the cached SMS instance against user input, and only the code for the image instance.
 */
package kd.swc.hcdm.business.adjapplication.interfaces.dto;

import java.io.Serializable;

/**
 * 调薪确认登录验证码信息（图形验证码或短信验证码），保存在会话缓存和 hcdm_adjcfmverify 中
 */
public class VerifyCodeDto implements Serializable {

    /**
     * A fixed serialVersionUID keeps stored instances readable while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = -4286316735512497311L;

    /**
     * Primitive long, so an id that was never set reads as 0.
     */
    private long id;

    /** 验证码 */
    private String code;

    /** 图形验证码图片地址 */
    private String url;

    /** 业务类型 */
    private String businessType;

    /** 生成时间戳 */
    private long codeValidTime;

    /** 短信内容 */
    private String message;

    /** 调薪确认人id */
    private Long personId;

    /** 手机号 */
    private String phone;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public long getCodeValidTime() {
        return codeValidTime;
    }

    public void setCodeValidTime(long codeValidTime) {
        this.codeValidTime = codeValidTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
