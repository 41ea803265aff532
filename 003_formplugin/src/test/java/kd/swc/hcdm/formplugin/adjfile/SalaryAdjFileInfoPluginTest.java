/*
 * Tests the salary records tab hcdm_salaryadjrecordquery opened inside the adjustment file page.
 * Setup saves file F001, whose boid is its own id, plus one record, and shows the file page with
 * that file id. Each test opens one or more tabs through openTab and clicks toolbar items. Adding
 * or revising takes a lock on the file that holds across tabs until the tab closes or a delete
 * finishes. Delete asks for confirmation and reports on the file page, while permissions and the
 * file status decide whether add and delete go ahead.
 */
package kd.swc.hcdm.formplugin.adjfile;

import static kd.swc.hcdm.formplugin.HostFixture.date;
import static kd.swc.hcdm.formplugin.HostFixture.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.host.HostPermissions;
import kd.bos.host.MemoryStore;
import kd.bos.list.BillList;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.formplugin.HostFixture;

/** The salary records tab of an adjustment file: add, revise, delete, revision records, lock and permissions. */
class SalaryAdjFileInfoPluginTest {
    private DynamicObject file;
    private DynamicObject record;
    private FormView filePage;

    @BeforeEach
    void openFilePage() {
        HostFixture.reset();
        file = save("hcdm_adjfileinfo", "number", "F001", "status", "C", "iscurrentversion", true);
        // The id exists only after the first save, so boid is set afterwards and the file is saved
        // again to store it.
        file.set("boid", file.getPkValue());
        MemoryStore.save(null, new DynamicObject[] {file});
        // One enabled record valid from 2024-01-01 to 2999-12-31; it is the row the revise and
        // delete steps select.
        record = save("hcdm_salaryadjrecord", "salaryadjfile", file, "iscurrentversion", false, "datastatus", "1",
            "enable", "1", "bsed", date("2024-01-01"), "bsled", date("2999-12-31"));
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hcdm_adjfileinfo");
        parameter.setCustomParam("key_custom_param_fileid", file.getPkValue().toString());
        parameter.setCustomParam("isRelatedInfo", true);
        filePage = FormView.show(parameter);
    }

    /**
     * Each call opens another tab from the same file page and returns the newest shown view, so
     * two calls give two separate tabs on one file.
     */
    private FormView openTab() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hcdm_salaryadjrecordquery");
        filePage.showForm(parameter);
        List<FormView> shown = filePage.getShownViews();
        return shown.get(shown.size() - 1);
    }

    @Test
    void addLocksTheFileForOtherPagesUntilTheTabCloses() {
        FormView tab = openTab();
        // Add opens hcdm_revision with type addnew and the file id, and leaves the file locked by
        // this tab.
        tab.itemClick("advcontoolbarap", "addnew");
        FormShowParameter revision = tab.getShownForms().get(0);
        assertEquals("hcdm_revision", revision.getFormId());
        assertEquals("addnew", revision.getCustomParam("type"));
        assertEquals(file.getPkValue().toString(), revision.getCustomParam("key_custom_param_fileid"));

        FormView other = openTab();
        ((BillList) other.getControl("billlistap")).selectRows(record.getPkValue());
        // A second tab revising the same file is refused while the first tab holds the lock.
        KDBizException locked = assertThrows(KDBizException.class,
            () -> other.itemClick("advcontoolbarap", "revise"));
        assertTrue(locked.getMessage().endsWith("正在编辑该记录，当前无法进行修改。"), locked.getMessage());

        // Closing the holding tab frees the lock, so the same revise now opens the revision form
        // with the selected record's id in ids.
        tab.close();
        other.itemClick("advcontoolbarap", "revise");
        FormShowParameter revise = other.getShownForms().get(0);
        assertEquals("revise", revise.getCustomParam("type"));
        assertEquals(List.of(record.getPkValue()), revise.getCustomParam("ids"));
    }

    @Test
    void confirmedDeleteEndsTheRecordAndRefreshesTheFilePage() {
        FormView tab = openTab();
        // With no row selected, delete only raises a tip and asks nothing.
        tab.itemClick("advcontoolbarap", "delete");
        assertEquals(List.of("请选择要执行的数据。"), tab.getNotices("tip"));

        ((BillList) tab.getControl("billlistap")).selectRows(record.getPkValue());
        tab.itemClick("advcontoolbarap", "delete");
        assertEquals(List.of("删除选中的1条记录后将无法恢复，确认要删除该记录吗？"), tab.getNotices("confirm"));
        // Answering Yes performs the delete: the record's datastatus becomes -4, at least one
        // record is disabled, and the file page gets a success notice and a refresh.
        tab.answerConfirm(MessageBoxResult.Yes);

        assertEquals(List.of("删除成功。"), filePage.getNotices("success"));
        assertEquals(List.of("refresh"), filePage.getInvokedOperations());
        DynamicObject deleted = MemoryStore.find("hcdm_salaryadjrecord", record.getPkValue());
        assertEquals("-4", deleted.getString("datastatus"));
        long disabled = MemoryStore.select("hcdm_salaryadjrecord", new QFilter[] {new QFilter("enable", "=", "0")})
            .size();
        assertTrue(disabled > 0);
        // the lock is released after the delete: another page may add again
        FormView other = openTab();
        other.itemClick("advcontoolbarap", "addnew");
        assertEquals("hcdm_revision", other.getShownForms().get(0).getFormId());
    }

    @Test
    void permissionsAndAbandonedFile() {
        // Limits the current user to the one permission given here; add and delete then each raise
        // a no-permission error, while the revision record view still opens.
        HostPermissions.restrict(null, Set.of("hcdm_adjfileinfo/3V77=9Q718L7"));
        FormView tab = openTab();
        tab.itemClick("advcontoolbarap", "addnew");
        tab.itemClick("advcontoolbarap", "delete");
        assertEquals(List.of("无“定调薪信息”的“新增”权限，请联系管理员。", "无“定调薪信息”的“删除”权限，请联系管理员。"),
            tab.getNotices("error"));
        tab.itemClick("advcontoolbarap", "revisionrecordview");
        FormShowParameter records = tab.getShownForms().get(0);
        assertEquals("bos_list", records.getFormId());
        // The revision records open as a bos_list given the file's id in adjFileIdList.
        assertEquals(List.of(file.getPkValue()), records.getCustomParam("adjFileIdList"));

        HostPermissions.grantAll();
        // With all rights back but the file in status E, add opens no form (the single shown form
        // is still the bos_list) and the file page is asked to run donothing_refresh instead.
        file.set("status", "E");
        MemoryStore.save(null, new DynamicObject[] {file});
        tab.itemClick("advcontoolbarap", "addnew");
        assertEquals(1, tab.getShownForms().size());
        assertEquals(List.of("donothing_refresh"), filePage.getInvokedOperations());
    }
}
