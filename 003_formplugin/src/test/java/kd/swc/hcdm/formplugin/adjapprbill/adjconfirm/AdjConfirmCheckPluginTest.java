/*
 * Tests the phone-check page of the adjustment confirmation. An image code and the person's own
 * phone unlock an SMS code, and the SMS code opens the new-password page. Each test builds a fresh
 * AdjConfirmFixture and opens the page with the confirmation person's id. It reads the expected
 * image code back from the application service instead of from the picture. After each step it
 * checks sent messages, the daily SMS counter of LoginVerifyCodeProcessor and the temp file of the
 * image. The pc form and the h5 form are driven through the same control keys.
 */
package kd.swc.hcdm.formplugin.adjapprbill.adjconfirm;

import static kd.swc.hcdm.formplugin.adjapprbill.adjconfirm.AdjConfirmFixture.PHONE;
import static kd.swc.hcdm.formplugin.adjapprbill.adjconfirm.AdjConfirmFixture.lastShown;
import static kd.swc.hcdm.formplugin.adjapprbill.adjconfirm.AdjConfirmFixture.service;
import static kd.swc.hcdm.formplugin.adjapprbill.adjconfirm.AdjConfirmFixture.show;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import kd.bos.ext.form.control.CountDown;
import kd.bos.form.control.Image;
import kd.bos.host.TempFileService;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.swc.hcdm.business.adjapprbill.adjconfirm.LoginVerifyCodeProcessor;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

class AdjConfirmCheckPluginTest {

    /**
     * The image is served from a temp file, so its URL is used both to check that file and to tell
     * whether a new image was drawn.
     */
    private static String imageUrl(FormView page) {
        return ((Image) page.getControl("imgverifycode")).getUrl();
    }

    /** Types the image code shown and the phone, and asks for the SMS code. */
    private static void askSms(FormView page, String phone) {
        // Takes the latest image code the service stored, so it must run after the page has drawn
        // its image.
        page.setValue("randomcode", service().queryLastImageCode().getCode());
        page.setValue("phone", phone);
        page.click("getcheckcode");
    }

    @Test
    void imageAndSmsCodesLeadToTheNewPasswordPage() {
        AdjConfirmFixture fx = new AdjConfirmFixture();
        FormView page = show("hcdm_adjphonecheck", "adjConfirmPersonId", fx.id);
        String image = imageUrl(page);
        assertTrue(TempFileService.get().exists(TempFileService.toPath(image)));
        // The SMS panel stays hidden until a code has been sent.
        assertEquals(Boolean.FALSE, page.getVisible("flexpanelap11"));

        askSms(page, PHONE);

        List<MessageInfo> sent = MessageCenterServiceHelper.getSentMessages();
        assertEquals(1, sent.size());
        assertEquals(List.of(fx.person.getDynamicObject("user").getLong("id")), sent.get(0).getUserIds());
        // The SMS code is taken from the message text: four digits after the label.
        Matcher code = Pattern.compile("验证码：(\\d{4})").matcher(sent.get(0).getContent());
        assertTrue(code.find());
        assertEquals(Boolean.TRUE, page.getVisible("flexpanelap11"));
        assertEquals(60, ((CountDown) page.getControl("countdownap")).getDuration());
        // The counter is keyed by the person id as a string and by the day, and one send makes it
        // 1.
        assertEquals(1, LoginVerifyCodeProcessor.getSendSmsNum(String.valueOf(fx.id), SWCDateTimeUtils.getDayDate(new Date())));

        page.setValue("checkcode", code.group(1));
        page.click("next");

        FormView next = lastShown(page);
        assertEquals("hcdm_adjnewpassword", next.getFormShowParameter().getFormId());
        assertEquals(fx.id, next.getFormShowParameter().getCustomParam("adjConfirmPersonId"));
        // A successful check clears both codes and deletes the image file.
        assertNull(service().queryLastImageCode());
        assertNull(service().queryLastSMS());
        assertFalse(TempFileService.get().exists(TempFileService.toPath(image)));
    }

    @Test
    void wrongCodesAndPhonesAndTheSmsLimitsAreRefused() {
        AdjConfirmFixture fx = new AdjConfirmFixture();
        FormView page = show("hcdm_h5phonecheck", "adjConfirmPersonId", fx.id);
        // A code that can never match gives the first error.
        page.setValue("randomcode", "????");
        page.setValue("phone", PHONE);
        page.click("getcheckcode");
        // Right image code but a phone other than the person's gives the second error, and no SMS
        // is sent.
        askSms(page, "13900000000");
        // a wrong SMS code draws a new image
        String image = imageUrl(page);
        page.setValue("phone", PHONE);
        page.setValue("checkcode", "0000");
        page.click("next");
        assertNotEquals(image, imageUrl(page));
        // one code a minute
        askSms(page, PHONE);
        askSms(page, PHONE);
        assertEquals(List.of("随机验证码错误，请重新输入", "手机号不为当前用户手机号，请重新输入", "短信验证码错误或已失效，请重新获取",
            "60秒内仅能获取一次验证码，请稍后重试"), page.getNotices("error"));
        assertEquals(1, MessageCenterServiceHelper.getSentMessages().size());
        assertTrue(page.getShownForms().isEmpty());

        // twenty a day
        AdjConfirmFixture other = new AdjConfirmFixture();
        // Sets today's count for the new person to 20 beforehand, so the first request is already
        // over the daily limit.
        LoginVerifyCodeProcessor.putSendSmsNum(String.valueOf(other.id), SWCDateTimeUtils.getDayDate(new Date()), 20, 86400);
        FormView limited = show("hcdm_adjphonecheck", "adjConfirmPersonId", other.id);
        askSms(limited, PHONE);
        assertEquals(List.of("已超过当日发送信息次数上限20次，请明日再试。"), limited.getNotices("error"));
        // The new fixture reset the host and its sent messages, so an empty list shows that the
        // refused request sent nothing.
        assertTrue(MessageCenterServiceHelper.getSentMessages().isEmpty());
    }
}
