/*
 * Tests the preview page of one confirmation letter. The page fills person, organisation, phone,
 * gender icon and letter text from the stored data. It previews and downloads the rendered letter
 * as temp files, and prints it through a print-setting dialog. Printing reads the printer from the
 * user's saved setting. Each action first checks its own permission.
 */
package kd.swc.hcdm.formplugin.adjapprbill.adjconfirm;

import static kd.swc.hcdm.formplugin.HostFixture.save;
import static kd.swc.hcdm.formplugin.adjapprbill.adjconfirm.AdjConfirmFixture.lastShown;
import static kd.swc.hcdm.formplugin.adjapprbill.adjconfirm.AdjConfirmFixture.show;
import static kd.swc.hcdm.formplugin.adjapprbill.adjconfirm.AdjConfirmFixture.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Image;
import kd.bos.form.control.RichTextEditor;
import kd.bos.host.HostPermissions;
import kd.bos.host.TempFileService;
import kd.bos.mvc.form.FormView;
import kd.bos.print.service.BosPrintServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

class AdjConfirmPreviewEditTest {
    /**
     * Printer id saved into the user setting and expected back as the first field of the print
     * job.
     */
    private static final String PRINTER = "7300000000000001";

    private static FormView preview(AdjConfirmFixture fx) {
        // The preview takes the id as a string under a lower-case key.
        return show("hcdm_adjconfirmperson", "adjconfirmpersonid", String.valueOf(fx.id));
    }

    /** The user picks a printer in the print-setting dialog (or not) and closes it with OK. */
    private static void printSettingOk(FormView preview, String printerId) {
        FormView setting = lastShown(preview);
        assertEquals("hcdm_printsetting", setting.getFormShowParameter().getFormId());
        if (printerId != null) {
            // Saves the choice as the dialog would, before OK is pressed; with null, nothing is
            // saved.
            UserConfigServiceHelper.setSetting(RequestContext.get().getCurrUserId(), "hcdm_adjconfirmperson_printsetting",
                "{\"printerid\":" + printerId + "}");
        }
        // Return data "btnok" followed by close hands control back to the preview, which then
        // prints.
        setting.setReturnData("btnok");
        setting.close();
    }

    private static String file(String url) throws IOException {
        try (InputStream in = TempFileService.get().getInputStream(TempFileService.toPath(url))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    void theLetterIsPreviewedDownloadedAndPrinted() throws IOException {
        AdjConfirmFixture fx = new AdjConfirmFixture();
        // Gender number "2" gives the female icon checked below.
        fx.person.set("gender", save("hbss_sex", "number", "2"));
        SaveServiceHelper.save(new DynamicObject[] {fx.person});
        // The company and department labels come through adjfile, then empposorgrel, then the two
        // admin orgs.
        fx.update("adjfile", save("hcdm_adjfileinfo", "empposorgrel", save("hrpi_empposorgrel",
            "company", save("haos_adminorghr", "name", "Acme"), "adminorg", save("haos_adminorghr", "name", "R&D"))));

        FormView page = preview(fx);
        assertEquals("Zhang San", text(page, "personname"));
        assertEquals("E001", text(page, "personnumber"));
        assertEquals("Acme", text(page, "company"));
        assertEquals("R&D", text(page, "depempadminorg"));
        assertEquals(AdjConfirmFixture.PHONE, text(page, "phone"));
        assertEquals("/icons/pc/label/female_16_16.png", ((Image) page.getControl("gender")).getUrl());
        assertEquals("Dear Zhang San, your salary is adjusted.", ((RichTextEditor) page.getControl("confirmtext")).getText());
        // With status "0", the confirmed marks are hidden, and notconfirm is left as the form set
        // it.
        assertEquals(Boolean.FALSE, page.getVisible("vectorap2"));
        assertEquals(Boolean.FALSE, page.getVisible("confirmed"));
        assertEquals(null, page.getVisible("notconfirm"));

        page.click("btnpreview");
        page.click("download");
        // Preview opens one URL and download offers one file; the file holds a line with the id.
        assertEquals(1, page.getOpenedUrls().size());
        assertEquals(1, page.getDownloads().size());
        assertTrue(file(page.getDownloads().get(0)).contains("id: " + fx.id + "\n"));

        page.click("btnprint");
        printSettingOk(page, PRINTER);
        assertEquals(List.of("打印成功，请去打印机查看"), page.getNotices("success"));
        List<String[]> printed = BosPrintServiceHelper.getPrinted();
        String[] job = printed.get(printed.size() - 1);
        // A print job is the printer id followed by the URL of the printed file.
        assertEquals(PRINTER, job[0]);
        assertTrue(file(job[1]).contains("id: " + fx.id + "\n"));
    }

    @Test
    void printingAndDownloadingNeedTheirPermissionsAndAPrinter() {
        AdjConfirmFixture fx = new AdjConfirmFixture();
        FormView page = preview(fx);
        page.click("btnprint");
        // OK with no printer saved gives the tip and prints nothing.
        printSettingOk(page, null);
        assertEquals(List.of("请先设置打印机"), page.getNotices("tip"));

        // With only this one right, printing is refused with the message naming the application
        // bill, and downloading with the one naming the confirmation.
        HostPermissions.restrict(null, Set.of("hcdm_adjapprbill/QXX0014"));
        page.click("btnprint");
        page.click("download");
        // With no rights, preview is refused with the confirmation's print message.
        HostPermissions.restrict(null, Set.of());
        page.click("btnpreview");
        assertEquals(List.of("无“员工定调薪申请单”的“打印”权限，请联系管理员。", "无“调薪确认”的“下载”权限，请联系管理员。",
            "无“调薪确认”的“打印”权限，请联系管理员。"), page.getNotices("error"));
        // Only the first print-setting dialog was ever shown, and no URL or download followed the
        // refusals.
        assertEquals(1, page.getShownForms().size());
        assertTrue(page.getOpenedUrls().isEmpty() && page.getDownloads().isEmpty());
    }
}
