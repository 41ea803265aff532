/*
 * Drives the list of candidate set-salary activities through the in-memory host. It checks which
 * rows the current user sees and what each list operation leaves in the store and in the view.
 * setUp builds two activities. The first has an activity instance naming the current user as
 * handler, and it points at a stored application with one candidate entry. The second has an
 * instance with no handlers. Each test shows the list anew, selects the first activity, answers
 * any confirmation, and then reads notices, opened forms and stored values. The permission tests
 * narrow rights only after the list is shown, so the rows still load.
 */
package kd.swc.hcdm.formplugin.activity;

import static kd.swc.hcdm.formplugin.HostFixture.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.host.HostPermissions;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hcdm.formplugin.HostFixture;

/** The list of candidate set-salary activities (CandSetSalActLIstPlugin and its data provider). */
class CandSetSalActLIstPluginTest {

    /**
     * Used as both the list form id and the bill form id, and again to reload the stored activity.
     */
    private static final String ACT = "hcdm_candsetsalact";

    /**
     * Rebuilt by setUp for every test; its pk is the row key passed to selectRows and to the
     * hyperlink clicks.
     */
    private DynamicObject mine;
    private DynamicObject appl;
    /**
     * Primary key of the single candidate entry, needed as the entry key of the application-number
     * hyperlink.
     */
    private Object entryId;

    @BeforeEach
    void setUp() {
        // Runs first so each test starts on an empty store with default rights.
        HostFixture.reset();
        DynamicObject instance = new HRBaseServiceHelper("hrcs_activityins").generateEmptyDynamicObject();
        // Listing the current user as a handler of this instance is what lets the first activity
        // into the list; the instance saved below has no handlers, and only one row shows.
        instance.getDynamicObjectCollection("handlers").addNew().set("fbasedataid_id", RequestContext.get().getCurrUserId());
        new HRBaseServiceHelper("hrcs_activityins").saveOne(instance);
        // Status "A" comes back as the row's candsetsalapplstatus, as the first test checks.
        appl = save("hcdm_singlecandsetsalappl", "billno", "APPL-1", "billstatus", "A");
        mine = new HRBaseServiceHelper(ACT).generateEmptyDynamicObject();
        mine.set("activitybase", save("hcdm_activitybase", "number", "ACT-1", "activitystatus", "10", "activityins", instance));
        // Holds the application by bare id; deleteappl later sets it to 0 in the store.
        mine.set("candsetsalapplid", appl.getPkValue());
        mine.set("candsetsalapplnum", "APPL-1");
        mine.getDynamicObjectCollection("entryentity").addNew()
            .set("candidate", save("hcf_candidate", "name", "Zhang", "number", "C1"));
        new HRBaseServiceHelper(ACT).saveOne(mine);
        // Read after saveOne, because the entry gets its pk when it is saved.
        entryId = mine.getDynamicObjectCollection("entryentity").get(0).getPkValue();
        DynamicObject otherInstance = save("hrcs_activityins", "taskstatus", "10");
        // Second activity, status "0", whose instance has no handler; it must not appear in the
        // list.
        save(ACT, "activitybase", save("hcdm_activitybase", "number", "ACT-2", "activitystatus", "0", "activityins", otherInstance));
    }

    private static ListView showList() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(ACT);
        parameter.setBillFormId(ACT);
        return (ListView) FormView.show(parameter);
    }

    private DynamicObject stored() {
        // Reloads from the store so that assertions see what the operations persisted, not the
        // in-memory copy.
        return new HRBaseServiceHelper(ACT).loadSingle(mine.getPkValue());
    }

    @Test
    void theListShowsTheUsersActivitiesAndRunsItsOperationsBehindTheLicenceRefusal() {
        ListView view = showList();

        assertEquals(1, view.getRows().size());
        assertEquals("A", view.getRows().get(0).getString("candsetsalapplstatus"));

        view.selectRows(mine.getPkValue());
        // createappl is stopped by the licence error, and no form opens; the hyperlink form read
        // below is still the first shown form.
        assertNull(view.invokeOperation("createappl"));
        assertEquals(List.of("当前应用没有可用的人员许可，请联系管理员购买或分配许可。"), view.getNotices("error"));

        view.billListHyperLinkClick("candsetsalapplnum", mine.getPkValue(), entryId);
        BaseShowParameter opened = (BaseShowParameter) view.getShownForms().get(0);
        assertEquals("hcdm_singlecandsetsalappl", opened.getFormId());
        assertEquals(appl.getPkValue(), opened.getPkId());
        // The caption ends with "-" and the candidate's name, taken from the entry passed to the
        // click.
        assertTrue(opened.getCaption().endsWith("-Zhang"), opened.getCaption());

        view.selectRows(mine.getPkValue());
        // deleteappl only asks for confirmation; the delete happens after the Yes answer.
        assertNull(view.invokeOperation("deleteappl"));
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals(List.of("删除成功。"), view.getNotices("success"));
        assertEquals(0L, stored().getLong("candsetsalapplid"));
        // The row's status is empty right after the delete, so the view reloads its rows without
        // another call.
        assertNull(view.getRows().get(0).get("candsetsalapplstatus"));

        assertNull(view.invokeOperation("stopcandsetsalact"));
        view.answerConfirm(MessageBoxResult.Yes);
        // Notices accumulate on the view, so the success list holds both messages in the order the
        // operations ran.
        assertEquals(List.of("删除成功。", "结束成功。"), view.getNotices("success"));
        assertEquals("30", stored().getString("activitybase.activitystatus"));
        assertEquals("30", view.getRows().get(0).getString("activitybase.activitystatus"));
    }

    @Test
    void deletingTheApplicationStopsWhenTheUserHasLostTheRightToTheList() {
        ListView view = showList();
        // Narrowing rights to an empty set after showing the list lets the deletion meet the
        // refusal at run time.
        HostPermissions.restrict(null, Set.of());
        view.selectRows(mine.getPkValue());
        assertNull(view.invokeOperation("deleteappl"));
        view.answerConfirm(MessageBoxResult.Yes);

        assertEquals(List.of("您的数据权限或功能权限已被取消，请刷新后重试。"), view.getNotices("error"));
        // The stored id is unchanged, so the refused deletion wrote nothing.
        assertEquals(appl.getPkValue(), stored().getLong("candsetsalapplid"));
    }

    @Test
    void theApplicationLinkTellsWhenTheApplicationIsGoneOrNotPermitted() {
        ListView view = showList();
        HostPermissions.restrict(null, Set.of());
        // First click: the application exists but rights are gone, which gives the permission
        // error.
        view.billListHyperLinkClick("candsetsalapplnum", mine.getPkValue(), entryId);
        new HRBaseServiceHelper("hcdm_singlecandsetsalappl").delete(new Object[] {appl.getPkValue()});
        // Second click: the application is gone; only the tip is added and no second error, so a
        // missing application is reported ahead of the permission check.
        view.billListHyperLinkClick("candsetsalapplnum", mine.getPkValue(), entryId);

        assertTrue(view.getShownForms().isEmpty());
        assertEquals(1, view.getNotices("error").size());
        assertTrue(view.getNotices("error").get(0).endsWith("的查看权限，请联系管理员。"), view.getNotices("error").get(0));
        assertEquals(List.of("候选人定薪申请单不存在。"), view.getNotices("tip"));
    }
}
