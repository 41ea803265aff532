/*
 * Exercises AdjApprovalDomainService's confirmation features against saved objects: PDF letters
 * from the confirm-person print template, letter text from a confirmation template, online and
 * offline feedback with sending, and per-bill status counts and person lists. setUp saves a
 * template and an approval bill whose scheme enables confirmation. person() links each confirm
 * person to that bill, so queries by bill find only the persons a test creates.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjapproval.service;

import static kd.swc.hcdm.business.Data.id;
import static kd.swc.hcdm.business.Data.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.host.TempFileService;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.service.BosPrintServiceHelper;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums.AdjConfirmFeedbackStatus;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums.AdjConfirmSendStatus;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/** The confirmation purposes of the domain service: letters, feedback and statistics. */
class AdjApprovalDomainServiceTest {
    private final AdjApprovalDomainService service = DomainFactory.getInstance(AdjApprovalDomainService.class);
    /**
     * Id of the approval bill saved in setUp; every confirm person built by person() belongs to
     * it.
     */
    private long bill;

    @BeforeEach
    void setUp() {
        Host.reset();
        // Each {key} placeholder is filled from a row's values. The bracketed part repeats once
        // per row group, and every repeat ends with <br/>, as the expected letters below show.
        DynamicObject tpl = saved("hcdm_adjconfirmtpl", "content", "Dear {person.name}:[{entryentity.standarditem.name} {amount};]");
        // Only this bill's scheme sets enableconfirm, which is why getEnableConfirmBill later
        // keeps it and drops the statistics test's extra bill.
        bill = id(saved("hcdm_adjapprbill", "salaryadjscm", saved("hcdm_adjapprovescm", "adjconfirmtpl", tpl, "enableconfirm", true)));
    }

    /**
     * Saves an HR person, an employee with the same number and a confirm person on the setUp bill,
     * then returns the confirm person's id. The codes are those the assertions bear out: status 0
     * unconfirmed, 1 confirmed, 2 refused; send 1 sent; type 1 offline.
     */
    private long person(String name, String number, String status, String send, String type) {
        DynamicObject hr = saved("hrpi_person", "name", name, "number", number);
        DynamicObject employee = saved("hrpi_employee", "empnumber", number, "person", hr);
        return id(saved("hcdm_adjconfirmperson", "adjapprovalbill", bill, "person", hr, "employee", employee,
                "confirmstatus", status, "issend", send, "confirmtype", type));
    }

    private static String confirmStatus(long id) {
        return new SWCDataServiceHelper("hcdm_adjconfirmperson").queryOne(id).getString("confirmstatus");
    }

    @Test
    void lettersArePrintedFromTheConfirmPersonTemplateAndFilledPerPerson() throws Exception {
        // The PDF calls need a print template with this number; the file produced then names the
        // form hcdm_adjconfirmperson and the person's id.
        saved("bos_manageprinttpl", "number", "hcdm_adjconfirmperson_prtpl");
        long zhang = person("Zhang", "E1", "0", "0", "0");

        // The attachment returned here is read back below, while printAdjConfirmPDF sends the same
        // persons to printer P1, as BosPrintServiceHelper.getPrinted records.
        PrtAttach pdf = service.doGenerateAdjConfirmPDF(List.of(zhang));
        service.printAdjConfirmPDF(List.of(zhang), "P1");

        String path = pdf.getAttachDetail().get(0).getFilePath();
        try (InputStream in = TempFileService.get().getInputStream(TempFileService.toPath(path))) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(text.contains("form hcdm_adjconfirmperson") && text.contains("id: " + zhang), text);
        }
        assertEquals("P1", BosPrintServiceHelper.getPrinted().get(0)[0]);
        long tplId = new SWCDataServiceHelper("hcdm_adjconfirmtpl").query("id", null)[0].getLong("id");
        // Zhang has two row groups. "Dear {person.name}:" is filled once, then the brackets once
        // per group, giving "Base 100;<br/>" and "Bonus 20;<br/>".
        Map<Long, String> letters = service.generateAdjConfirmTextWithParamByTpl(Map.of(zhang, List.of(
                List.of(Map.of("person.name", "Zhang", "entryentity.standarditem.name", "Base", "amount", "100")),
                List.of(Map.of("entryentity.standarditem.name", "Bonus", "amount", "20")))), Map.of(tplId, List.of(zhang)));
        assertEquals("Dear Zhang:Base 100;<br/>Bonus 20;<br/>", letters.get(zhang));
    }

    @Test
    void aPageOfLettersPrintsItsPersonsAndARowWithoutAValueStillGivesALetter() throws Exception {
        saved("bos_manageprinttpl", "number", "hcdm_adjconfirmperson_prtpl");
        long zhang = person("Zhang", "E1", "0", "0", "0");
        long tplId = new SWCDataServiceHelper("hcdm_adjconfirmtpl").query("id", null)[0].getLong("id");

        // The one-page variant reads its persons from the adjConfirmTplAndPersonMap entry, a
        // template id mapped to person ids.
        PrtAttach pdf = service.doGenerateAdjConfirmPDFForOnePage(Map.of("adjConfirmTplAndPersonMap", Map.of(tplId, List.of(zhang))));

        try (InputStream in = TempFileService.get().getInputStream(TempFileService.toPath(pdf.getAttachDetail().get(0).getFilePath()))) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(text.contains("form hcdm_adjconfirmperson") && text.contains("id: " + zhang), text);
        }
        Map<String, String> bonus = new HashMap<>(Map.of("entryentity.standarditem.name", "Bonus"));
        // Map.of rejects null values, so the null amount goes into a HashMap. The letter is still
        // built, with the placeholder left empty: "Bonus ;".
        bonus.put("amount", null);
        Map<Long, String> letters = service.generateAdjConfirmTextWithParam(Map.of(zhang, List.of(
                List.of(Map.of("person.name", "Zhang", "entryentity.standarditem.name", "Base", "amount", "100")), List.of(bonus))));
        assertEquals("Dear Zhang:Base 100;<br/>Bonus ;<br/>", letters.get(zhang));
    }

    @Test
    void feedbackAndSendingChangeTheConfirmPerson() {
        long zhang = person("Zhang", "E1", "0", "0", "0");
        long li = person("Li", "E2", "0", "0", "0");

        // Zhang agrees online, and Li is marked as confirmed offline. Zhang is then sent a letter
        // expiring at Date(5), which is stored as expirytime, and sendnum becomes 1.
        service.onLineConfirmAgree(zhang);
        service.markAsOffLineConfirm(List.of(li));
        service.markAsSendConfirm(List.of(zhang), Map.of(zhang, new Date(5)), true);

        assertEquals(AdjConfirmFeedbackStatus.CONFIRMED, service.queryAdjConfirmFeedbackStatus(List.of(zhang)).get(zhang));
        DynamicObject sent = new SWCDataServiceHelper("hcdm_adjconfirmperson").queryOne(zhang);
        assertEquals(AdjConfirmSendStatus.HAS_SENT, service.queryAdjConfirmSendStatus(List.of(zhang)).get(zhang));
        assertEquals(1, sent.getInt("sendnum"));
        assertEquals(new Date(5), sent.getDate("expirytime"));
        // Offline confirmation sets both the status code and the type code to "1".
        assertEquals("1", confirmStatus(li));
        assertEquals("1", new SWCDataServiceHelper("hcdm_adjconfirmperson").queryOne(li).getString("confirmtype"));
        // A later online refusal replaces Zhang's earlier agreement with status "2".
        service.onLineConfirmRefuse(zhang);
        assertEquals("2", confirmStatus(zhang));
    }

    @Test
    void statisticsCountEachStatusOfTheBillsPersons() {
        // Zhang is unconfirmed and unsent, Li is confirmed offline with send "1", and Wang is
        // refused and sent. The extra bill holds no persons.
        person("Zhang", "E1", "0", "0", "0");
        person("Li", "E2", "1", "1", "1");
        person("Wang", "E3", "2", "1", "0");
        long other = id(saved("hcdm_adjapprbill", "salaryadjscm", saved("hcdm_adjapprovescm")));

        Map<String, Integer> counts = service.countAdjConfirmStatistic(List.of(bill, other), null).get(bill);

        // Li's send code is "1", yet only Wang counts as sent and only Zhang as not sent. Li,
        // confirmed offline, falls in neither send count but still adds to the total of 3.
        assertEquals(Map.of("total", 3, "unconfirmed", 1, "confirmed", 1, "refused", 1, "notsent", 1, "hassent", 1,
                "offlineconfirmed", 1), counts);
        // "%2" keeps only Li, whose number is E2, while "W%" below keeps Wang by name, so the
        // pattern matches number or name.
        assertEquals(Map.of("total", 1, "unconfirmed", 0, "confirmed", 1, "refused", 0, "notsent", 0, "hassent", 0,
                "offlineconfirmed", 1), service.countAdjConfirmStatistic(List.of(bill), "%2").get(bill));
        assertEquals(List.of("Wang"), names(service.queryAdjConfirmPersonOfTotal(bill, "W%")));
        assertEquals(List.of("Wang"), names(service.queryAdjConfirmPersonOfHasSent(bill, null)));
        assertEquals(List.of("Zhang"), names(service.queryAdjConfirmPersonOfNotSent(bill, null)));
        assertEquals(List.of(bill), service.getEnableConfirmBill(List.of(bill, other)));
    }

    private static List<String> names(DynamicObject[] persons) {
        return Arrays.stream(persons).map(p -> p.getString("person.name")).collect(java.util.stream.Collectors.toList());
    }
}
