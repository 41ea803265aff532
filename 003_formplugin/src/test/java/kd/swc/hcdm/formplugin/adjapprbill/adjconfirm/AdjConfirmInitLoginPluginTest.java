/*
 * Tests the password-initialisation page. A password that keeps the rule and is typed twice alike
 * is saved for the confirmation person, and a result tip opens. Any other entry adds one error
 * notice per click and saves nothing.
 */
package kd.swc.hcdm.formplugin.adjapprbill.adjconfirm;

import static kd.swc.hcdm.formplugin.adjapprbill.adjconfirm.AdjConfirmFixture.PASSWORD;
import static kd.swc.hcdm.formplugin.adjapprbill.adjconfirm.AdjConfirmFixture.lastShown;
import static kd.swc.hcdm.formplugin.adjapprbill.adjconfirm.AdjConfirmFixture.service;
import static kd.swc.hcdm.formplugin.adjapprbill.adjconfirm.AdjConfirmFixture.show;
import static kd.swc.hcdm.formplugin.adjapprbill.adjconfirm.AdjConfirmFixture.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.form.MobileFormShowParameter;
import kd.bos.mvc.form.FormView;

class AdjConfirmInitLoginPluginTest {
    private static final String RULE = "密码长度8~20个字符，必须包含大写字母、小写字母、数字、特殊字符中的3种组合。";

    private static void enter(FormView page, String password, String again) {
        page.setValue("newpassword", password);
        page.setValue("newpasswordagain", again);
        page.click("confirm");
    }

    @Test
    void aGoodPasswordIsSavedAndTheTipOpens() {
        AdjConfirmFixture fx = new AdjConfirmFixture();
        // The person id travels as a string pkId; with no account yet, this h5 login shows the
        // initialisation page.
        FormView page = show("hcdm_h5adjlogin", "pkId", String.valueOf(fx.id));
        assertEquals("Zhang San", text(page, "namelab"));

        enter(page, PASSWORD, PASSWORD);

        assertTrue(service().adjConfirmQueryCountLogin(PASSWORD, fx.id));
        // A near-miss password fails, so the check compares against the saved one.
        assertFalse(service().adjConfirmQueryCountLogin("Abcdefg2!", fx.id));
        FormView tip = lastShown(page);
        assertTrue(tip.getFormShowParameter() instanceof MobileFormShowParameter);
        assertEquals("hcdm_h5adjopresulttip", tip.getFormShowParameter().getFormId());
        assertEquals("恭喜您密码设置成功", text(tip, "tipscontent"));
    }

    @Test
    void passwordsOutsideTheRuleOrNotRepeatedAreRefused() {
        AdjConfirmFixture fx = new AdjConfirmFixture();
        FormView page = show("hcdm_adjpwdinit", "pkId", String.valueOf(fx.id));
        // Lowercase and digits only, two kinds, breaks the rule.
        enter(page, "abcdefg1", "abcdefg1");
        // Seven characters, under the minimum of eight.
        enter(page, "Ab1!xyz", "Ab1!xyz");
        // The first entry keeps the rule, but the 24-character repeat exceeds 20 and gets the rule
        // error, not the mismatch.
        enter(page, "Abcdefg1", "Abcdefg1".repeat(3));
        enter(page, PASSWORD, "Abcdefg2!");
        // An empty repeat gives the login-password error rather than the mismatch.
        enter(page, PASSWORD, "");
        assertEquals(List.of(RULE, RULE, RULE, "两次密码不一致，请重新输入。", "登录密码错误，请重新输入。"), page.getNotices("error"));
        assertFalse(service().isAdjConfirmAccount(fx.id));
        assertTrue(page.getShownForms().isEmpty());

        // a second initialisation is refused and keeps the first password
        fx.account(PASSWORD);
        enter(page, "Xyzabcd1!", "Xyzabcd1!");
        assertEquals("已完成密码初始化，请勿重复操作。", page.getNotices("error").get(5));
        assertTrue(service().adjConfirmQueryCountLogin(PASSWORD, fx.id));
    }
}
