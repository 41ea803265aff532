/*
 * Wraps LoginVerifyCodeProcessor for the confirmation login. Image codes come straight from the
 * processor. SMS codes are generated, tied to the person and phone, given a localized message that
 * contains the code, saved, and returned with the saved record id. Cleanup and cache lookups pass
 * through unchanged.
 */
package kd.swc.hcdm.business.adjapprbill.adjconfirm;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.swc.hcdm.business.adjapplication.interfaces.dto.VerifyCodeDto;

/**
 * boss登录验证码服务类
 */
public class LoginVerifyCodeHelper {

    /**
     * 获取生成的图形验证码
     */
    public static VerifyCodeDto getVerifyCodeImageUrl() {
        // true requests an image code; the SMS path below passes false.
        boolean outputFile = true;
        return LoginVerifyCodeProcessor.creatVerifyRandcode(outputFile);
    }

    /**
     * 生成短信验证码并保存
     */
    public static VerifyCodeDto getVerifyCodeSms(Long adjConfirmPersonId, String phone) {
        //生成短信验证码
        VerifyCodeDto verifyCodeDto = LoginVerifyCodeProcessor.creatVerifyRandcode(false);
        verifyCodeDto.setPersonId(adjConfirmPersonId);
        if (StringUtils.isNotEmpty(phone)) {
            // A phone longer than 30 characters is cut to its first 30; an empty phone leaves the
            // DTO's phone unset.
            phone = phone.length() > 30 ? phone.substring(0, 30) : phone;
            verifyCodeDto.setPhone(phone);
        }
        String code = verifyCodeDto.getCode();
        String content = ResManager.loadKDString("验证码：{0}(60秒内有效)，仅用于调薪确认登录。为保障信息安全，请勿告诉他人。",
            "LoginVerifyCodeHelper_0", "swc-hcdm-business", code);
        verifyCodeDto.setMessage(content);
        //保存verifyCode
        long verifyCodeDtoId = LoginVerifyCodeProcessor.saveVerifyCode(verifyCodeDto);
        verifyCodeDto.setId(verifyCodeDtoId);
        return verifyCodeDto;
    }

    /**
     * 删除重复的图片验证码记录
     */
    public static void deleteVerifyCodeImage() {
        LoginVerifyCodeProcessor.deleteVerifyCodeImage();
    }

    /**
     * 删除重复短信验证码记录
     */
    public static void deleteVerifyCodeSms() {
        LoginVerifyCodeProcessor.deleteVerifyCodeSms();
    }

    /**
     * 获取缓存的验证码
     *
     * @param outputImage 是否为图形验证码
     */
    public static VerifyCodeDto getCacheRandCode(boolean outputImage) {
        return LoginVerifyCodeProcessor.getCacheRandCode(outputImage);
    }

}
