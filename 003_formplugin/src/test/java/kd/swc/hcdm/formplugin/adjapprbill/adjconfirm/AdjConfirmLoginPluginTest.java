/*
 * Tests the login page reached from the confirmation link. The link is routed by whether the
 * person exists, whether the link has expired and whether a password was set. A right password
 * opens the notice with the person id and a session start time. Wrong passwords count down to a
 * lock, and the forgotten-password button opens the phone check. Each test builds a fresh fixture,
 * and with it an empty host.
 */
package kd.swc.hcdm.formplugin.adjapprbill.adjconfirm;

import static kd.swc.hcdm.formplugin.adjapprbill.adjconfirm.AdjConfirmFixture.PASSWORD;
import static kd.swc.hcdm.formplugin.adjapprbill.adjconfirm.AdjConfirmFixture.lastShown;
import static kd.swc.hcdm.formplugin.adjapprbill.adjconfirm.AdjConfirmFixture.show;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;

class AdjConfirmLoginPluginTest {

    @Test
    void rightPasswordOpensTheNoticeWithASessionStart() {
        AdjConfirmFixture fx = new AdjConfirmFixture();
        fx.account(PASSWORD);
        // With an account saved, the pc login page stays on itself instead of routing away.
        FormView login = show("hcdm_pcadjlogin", "pkId", String.valueOf(fx.id));
        assertEquals("hcdm_pcadjlogin", login.getFormShowParameter().getFormId());
        assertEquals("调薪确认查询密码", AdjConfirmFixture.text(login, "salaryquerylab"));

        login.setValue("password", PASSWORD);
        login.click("login");

        FormView notice = lastShown(login);
        FormShowParameter shown = notice.getFormShowParameter();
        assertEquals("hcdm_adjconfirmnotice", shown.getFormId());
        assertEquals(fx.id, shown.getCustomParam("adjConfirmPersonId"));
        // authtime is the session start that the notice page checks later.
        assertNotNull(shown.getCustomParam("authtime"));
        assertTrue(login.getNotices().isEmpty());
    }

    @Test
    void theLinkRoutesByExpiryAndAccount() {
        AdjConfirmFixture fx = new AdjConfirmFixture();
        // no password yet: the initial-password page, on each client
        assertEquals("hcdm_adjpwdinit", show("hcdm_pcadjlogin", "pkId", String.valueOf(fx.id)).getFormShowParameter().getFormId());
        FormView h5 = show("hcdm_h5adjlogin", "pkId", String.valueOf(fx.id));
        assertEquals("hcdm_h5adjpwdinit", h5.getFormShowParameter().getFormId());
        // The routed h5 page carries only the initialisation plug-in.
        assertEquals(List.of(AdjConfirmInitLoginPlugin.class), h5.getPlugins().stream().map(Object::getClass).toList());

        // an expired link or an unknown person: the expiry page, without the login plug-in
        FormView expired = show("hcdm_pcadjlogin", "pkId", "424242");
        assertEquals("hcdm_uriexpiry", expired.getFormShowParameter().getFormId());
        assertTrue(expired.getPlugins().isEmpty());
        // An expiry one minute in the past sends the h5 link to hbss_safeuriexpiry.
        fx.update("expirytime", new Date(System.currentTimeMillis() - 60_000L));
        assertEquals("hbss_safeuriexpiry", show("hcdm_h5adjlogin", "pkId", String.valueOf(fx.id)).getFormShowParameter().getFormId());
    }

    @Test
    void fiveWrongPasswordsLockTheLogin() {
        AdjConfirmFixture fx = new AdjConfirmFixture();
        fx.account(PASSWORD);
        FormView login = show("hcdm_pcadjlogin", "pkId", String.valueOf(fx.id));
        login.setValue("password", "Wrong123!");
        // The same wrong password five times: the remaining tries count from 4 down to 0.
        for (int i = 0; i < 5; i++) {
            login.click("login");
        }
        assertEquals(List.of("登录密码错误，还可尝试4次", "登录密码错误，还可尝试3次", "登录密码错误，还可尝试2次",
            "登录密码错误，还可尝试1次", "登录密码错误，还可尝试0次"), login.getNotices("error"));

        // locked: even the right password is not tried
        login.setValue("password", PASSWORD);
        // The sixth try, even with the right password, gets the lock message at index 5 and opens
        // nothing.
        login.click("login");
        assertEquals("密码错误次数已达上限，请1小时后再试或重置密码。", login.getNotices("error").get(5));
        assertTrue(login.getShownForms().isEmpty());
    }

    @Test
    void forgotPasswordOpensThePhoneCheck() {
        AdjConfirmFixture fx = new AdjConfirmFixture();
        fx.account(PASSWORD);
        FormView login = show("hcdm_h5adjlogin", "pkId", String.valueOf(fx.id));
        login.click("forgotpass");
        FormView check = lastShown(login);
        assertEquals("hcdm_h5phonecheck", check.getFormShowParameter().getFormId());
        // The phone check gets the id as the fixture's long, not the string pkId the login page
        // took.
        assertEquals(fx.id, check.getFormShowParameter().getCustomParam("adjConfirmPersonId"));
    }
}
