/*
 * Checks the operation-result tip page opened with a person id and the operation text 密码修改. The
 * page builds its message from that text and has the caption 确认通知. Its tologinbutton opens
 * hcdm_pcadjlogin carrying the same person id.
 */
package kd.swc.hcdm.formplugin.adjapprbill.adjconfirm;

import static kd.swc.hcdm.formplugin.adjapprbill.adjconfirm.AdjConfirmFixture.PASSWORD;
import static kd.swc.hcdm.formplugin.adjapprbill.adjconfirm.AdjConfirmFixture.lastShown;
import static kd.swc.hcdm.formplugin.adjapprbill.adjconfirm.AdjConfirmFixture.show;
import static kd.swc.hcdm.formplugin.adjapprbill.adjconfirm.AdjConfirmFixture.text;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.mvc.form.FormView;

class AdjOperationResultTipsPluginTest {

    @Test
    void theTipShowsTheOperationAndLeadsBackToLogin() {
        AdjConfirmFixture fx = new AdjConfirmFixture();
        fx.account(PASSWORD);
        FormView tip = show("hcdm_adjopresulttip", "adjConfirmPersonId", fx.id, "tipsContent", "密码修改");
        // The passed tipsContent is embedded in the fixed success sentence, read back from the
        // tipscontent control.
        assertEquals("恭喜您密码修改成功", text(tip, "tipscontent"));
        assertEquals("确认通知", tip.getFormShowParameter().getCaption());

        tip.click("tologinbutton");

        FormView login = lastShown(tip);
        assertEquals("hcdm_pcadjlogin", login.getFormShowParameter().getFormId());
        // The person id is handed on so the login page opens for the same account.
        assertEquals(fx.id, login.getFormShowParameter().getCustomParam("adjConfirmPersonId"));
    }
}
