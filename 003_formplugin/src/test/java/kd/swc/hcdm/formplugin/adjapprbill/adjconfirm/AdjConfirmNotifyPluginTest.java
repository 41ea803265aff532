/*
 * Tests the page that shows the adjustment letter and records the answer. It opens the notice with
 * a person id and a session start. It checks the filled-in letter, then what confirming or
 * refusing stores for the confirmation person and the adjustment row, and which buttons the page
 * shows. It also checks that a stale or missing session start goes back to login, both on opening
 * and on click, and that a page opened without parameters is refused.
 */
package kd.swc.hcdm.formplugin.adjapprbill.adjconfirm;

import static kd.swc.hcdm.formplugin.adjapprbill.adjconfirm.AdjConfirmFixture.lastShown;
import static kd.swc.hcdm.formplugin.adjapprbill.adjconfirm.AdjConfirmFixture.load;
import static kd.swc.hcdm.formplugin.adjapprbill.adjconfirm.AdjConfirmFixture.show;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Html;
import kd.bos.form.control.RichTextEditor;
import kd.bos.mvc.form.FormView;

class AdjConfirmNotifyPluginTest {
    /**
     * The fixture's template with {name} replaced by the person's name.
     */
    private static final String LETTER = "Dear Zhang San, your salary is adjusted.";
    /**
     * 31 × 60 × 1000 = 1,860,000 ms; an authtime that old is refused.
     */
    private static final long THIRTY_ONE_MINUTES = 31 * 60 * 1000L;

    private static String status(AdjConfirmFixture fx) {
        // Confirmation status: "0" as the fixture saves it, "1" after confirming, "2" after
        // refusing.
        return load("hcdm_adjconfirmperson", fx.id).getString("confirmstatus");
    }

    /** The confirmation and sync status of the person's adjustment row. */
    private static void assertAdjPerson(AdjConfirmFixture fx, String confirmStatus, String synStatus) {
        DynamicObject adjPerson = load("hcdm_adjapprperson", fx.adjPerson.getPkValue());
        assertEquals(confirmStatus, adjPerson.getString("confirmstatus"));
        assertEquals(synStatus, adjPerson.getString("synstatus"));
    }

    @Test
    void theLetterIsShownAndConfirmed() {
        AdjConfirmFixture fx = new AdjConfirmFixture();
        FormView notice = show("hcdm_adjconfirmnotice", "adjConfirmPersonId", fx.id, "authtime", System.currentTimeMillis());
        assertEquals(LETTER, ((RichTextEditor) notice.getControl("confirmtext")).getText());
        assertEquals(Boolean.TRUE, notice.getVisible("confirm"));
        assertEquals(Boolean.TRUE, notice.getVisible("refuse"));
        // Null means the page never set the enable state of confirm.
        assertNull(notice.getEnable("confirm"));

        notice.click("confirm");

        assertEquals("1", status(fx));
        // Confirming also writes the adjustment row: status "1" and sync status "9".
        assertAdjPerson(fx, "1", "9");
        assertEquals(Boolean.TRUE, notice.getVisible("confirmalready"));
        assertEquals(Boolean.FALSE, notice.getEnable("confirmalready"));
        assertEquals(Boolean.FALSE, notice.getEnable("refuse"));
        assertEquals(Boolean.FALSE, notice.getVisible("confirm"));
    }

    @Test
    void refusingOnH5AndReopeningShowTheFeedback() {
        AdjConfirmFixture fx = new AdjConfirmFixture();
        // The h5 notice takes the id as a string pkId and shows the letter in an Html control.
        FormView notice = show("hcdm_h5adjnotice", "pkId", String.valueOf(fx.id), "authtime", System.currentTimeMillis());
        assertEquals(LETTER, ((Html) notice.getControl("confirmtext")).getConent());
        notice.click("refuse");
        assertEquals("2", status(fx));
        // Refusing leaves both statuses of the adjustment row unset.
        assertAdjPerson(fx, null, null);

        // Reopened after a refusal, the page shows the disabled "already refused" button instead
        // of refuse.
        FormView again = show("hcdm_adjconfirmnotice", "adjConfirmPersonId", fx.id, "authtime", System.currentTimeMillis());
        assertEquals(Boolean.TRUE, again.getVisible("refusealready"));
        assertEquals(Boolean.FALSE, again.getEnable("refusealready"));
        assertEquals(Boolean.FALSE, again.getVisible("refuse"));
    }

    @Test
    void anExpiredSessionOrLinkGoesBackToLogin() {
        AdjConfirmFixture fx = new AdjConfirmFixture();
        fx.account(AdjConfirmFixture.PASSWORD);
        // opened too late, or without passing login
        for (Object authtime : new Object[] {System.currentTimeMillis() - THIRTY_ONE_MINUTES, null}) {
            FormView notice = show("hcdm_adjconfirmnotice", "adjConfirmPersonId", fx.id, "authtime", authtime);
            assertNull(((RichTextEditor) notice.getControl("confirmtext")).getText());
            FormShowParameter login = lastShown(notice).getFormShowParameter();
            assertEquals("hcdm_pcadjlogin", login.getFormId());
            assertEquals(String.valueOf(fx.id), login.getCustomParam("pkId"));
        }
        // a click after the session ran out changes nothing
        FormView notice = show("hcdm_h5adjnotice", "adjConfirmPersonId", fx.id, "authtime", System.currentTimeMillis());
        // The authtime is aged after opening, so the session is checked again on the click.
        notice.getFormShowParameter().setCustomParam("authtime", System.currentTimeMillis() - THIRTY_ONE_MINUTES);
        notice.click("confirm");
        assertEquals("0", status(fx));
        // The status stays "0" and the h5 page returns to the h5 login.
        assertEquals("hcdm_h5adjlogin", lastShown(notice).getFormShowParameter().getFormId());

        // Opened with no parameters at all, the page reports an invalid link and opens nothing.
        FormView invalid = show("hcdm_adjconfirmnotice");
        assertEquals(List.of("无效的链接。"), invalid.getNotices("error"));
        assertTrue(invalid.getShownForms().isEmpty());
    }
}
