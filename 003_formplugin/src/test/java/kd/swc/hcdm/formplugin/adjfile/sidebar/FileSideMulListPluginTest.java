/*
 * Tests the side bar hcdm_filesidemullist of an adjustment file. Each test saves records of the
 * file with a data status and a validity range, then shows the side bar for hcdm_salaryadjrecord.
 * It reads the forms the side bar embeds through lists, which renders each form as
 * formId@target:bsed:LAST_FLEX. Records are grouped by effective date with the newest first, and a
 * file with nothing to show gets the empty page instead.
 */
package kd.swc.hcdm.formplugin.adjfile.sidebar;

import static kd.swc.hcdm.formplugin.HostFixture.date;
import static kd.swc.hcdm.formplugin.HostFixture.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.swc.hcdm.formplugin.HostFixture;

/** The file's side bar: one read-only timeline list per effective date of its salary records. */
class FileSideMulListPluginTest {
    private DynamicObject file;

    @BeforeEach
    void saveFile() {
        HostFixture.reset();
        file = save("hcdm_adjfileinfo", "number", "F001", "iscurrentversion", true);
    }

    /**
     * Every record is enabled, in status 2 and a non-current version; only datastatus and the
     * dates vary per call.
     */
    private void saveRecord(String dataStatus, String bsed, String bsled) {
        save("hcdm_salaryadjrecord", "salaryadjfile", file, "iscurrentversion", false, "datastatus", dataStatus,
            "enable", "1", "initstatus", "2", "bsed", date(bsed), "bsled", date(bsled));
    }

    private FormView showSideBar() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hcdm_filesidemullist");
        parameter.setCustomParam("currentRelatePage", "hcdm_salaryadjrecord");
        parameter.setCustomParam("key_custom_param_fileid", file.getPkValue().toString());
        return FormView.show(parameter);
    }

    /**
     * The strings keep the order the forms were shown in, so the assertions check order as well as
     * content.
     */
    private static List<String> lists(FormView view) {
        return view.getShownForms().stream()
            .map(p -> p.getFormId() + "@" + p.getOpenStyle().getTargetKey() + ":" + p.getCustomParam("bsed") + ":"
                + p.getCustomParam("LAST_FLEX"))
            .collect(Collectors.toList());
    }

    @Test
    void oneTimelineListPerEffectiveDateNewestFirst() {
        saveRecord("0", "2023-01-01", "2023-12-31");
        saveRecord("1", "2024-01-01", "2999-12-31");
        // The record with datastatus -2 is the one left out while isshowlogicdelete is false.
        saveRecord("-2", "2022-01-01", "2022-12-31");
        FormView view = showSideBar();
        view.setValue("isshowlogicdelete", false);

        // Two lists, 2024 in flexlist0 and 2023 in flexlist1; LAST_FLEX is true only on the last
        // one.
        assertEquals(List.of("hsbp_nosrch_timeline_list@flexlist0:2024-01-01:false",
            "hsbp_nosrch_timeline_list@flexlist1:2023-01-01:true"), lists(view));
        assertEquals(2, ((List<?>) view.getControlMetadata("flexlist").get("items")).size());
        assertEquals(Boolean.TRUE, view.getVisible("flexlist"));
        assertEquals(Boolean.FALSE, view.getVisible("flexempty"));

        // showing the logically deleted records adds their version
        view.setValue("isshowlogicdelete", true);
        // Ticking the box shows all lists again after the two already shown, so index 4 is the
        // third of the new round: 2022 in flexlist2, now the last one.
        assertEquals("hsbp_nosrch_timeline_list@flexlist2:2022-01-01:true", lists(view).get(4));
    }

    @Test
    void fileWithoutRecordsShowsTheEmptyPage() {
        FormView view = showSideBar();
        view.setValue("isshowlogicdelete", false);
        // With no records the only embedded form is hcdm_emptypage in flexempty, with no bsed or
        // LAST_FLEX, and the flexlist panel is hidden.
        assertEquals(List.of("hcdm_emptypage@flexempty:null:null"), lists(view));
        assertEquals(Boolean.FALSE, view.getVisible("flexlist"));
    }
}
