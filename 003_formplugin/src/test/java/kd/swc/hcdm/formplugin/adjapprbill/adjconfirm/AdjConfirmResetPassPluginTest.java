/*
 * Tests the new-password pages used in adjustment confirmation. Each test builds a fresh
 * AdjConfirmFixture account with PASSWORD and opens a page through show with the person id. It
 * then types into newpassword and clicks finish. Checks cover the stored password through
 * service().adjConfirmQueryCountLogin, the error notices and the forms the page opened. The first
 * test first locks the login page, so it also shows that a successful reset reopens the login.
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

import kd.bos.mvc.form.FormView;

class AdjConfirmResetPassPluginTest {
    private static final String NEW_PASSWORD = "Newpass1!";

    @Test
    void aNewPasswordReplacesTheOldAndClearsTheLockout() {
        AdjConfirmFixture fx = new AdjConfirmFixture();
        fx.account(PASSWORD);
        FormView login = show("hcdm_pcadjlogin", "pkId", String.valueOf(fx.id));
        login.setValue("password", "Wrong123!");
        // Five failed logins in a row on the same view; the later successful login on this view is
        // what shows the lockout was cleared.
        for (int i = 0; i < 5; i++) {
            login.click("login");
        }

        // The same fx.id opens the reset page, so the password changed is the one of the account
        // the login page just locked.
        FormView page = show("hcdm_adjnewpassword", "adjConfirmPersonId", fx.id);
        page.setValue("newpassword", NEW_PASSWORD);
        page.click("finish");

        // adjConfirmQueryCountLogin is true only for the stored password, so the new one must
        // match and the old one must no longer match.
        assertTrue(service().adjConfirmQueryCountLogin(NEW_PASSWORD, fx.id));
        assertFalse(service().adjConfirmQueryCountLogin(PASSWORD, fx.id));
        // lastShown gives the form the page opened after finish, which is the result tip.
        FormView tip = lastShown(page);
        assertEquals("hcdm_adjopresulttip", tip.getFormShowParameter().getFormId());
        assertEquals("恭喜您密码修改成功", text(tip, "tipscontent"));
        // the login is open again
        login.setValue("password", NEW_PASSWORD);
        // The same login view is reused; reaching hcdm_adjconfirmnotice proves the failed-login
        // count no longer blocks it.
        login.click("login");
        assertEquals("hcdm_adjconfirmnotice", lastShown(login).getFormShowParameter().getFormId());
    }

    @Test
    void theOldPasswordOrABadOneIsRefused() {
        AdjConfirmFixture fx = new AdjConfirmFixture();
        fx.account(PASSWORD);
        // The second reset form, hcdm_h5setnewpassword, is checked against the same two rules.
        FormView page = show("hcdm_h5setnewpassword", "adjConfirmPersonId", fx.id);
        page.setValue("newpassword", PASSWORD);
        page.click("finish");
        // "password" has only lowercase letters, one character class of four, so it fails the
        // three-class rule even though it is 8 characters long.
        page.setValue("newpassword", "password");
        page.click("finish");
        // Both refusals are collected in the order they were tried, neither opens a form, and the
        // stored password stays unchanged.
        assertEquals(List.of("新密码不能与旧密码相同", "密码长度8~20个字符，必须包含大写字母、小写字母、数字、特殊字符中的3种组合。"),
            page.getNotices("error"));
        assertTrue(page.getShownForms().isEmpty());
        assertTrue(service().adjConfirmQueryCountLogin(PASSWORD, fx.id));
    }
}
