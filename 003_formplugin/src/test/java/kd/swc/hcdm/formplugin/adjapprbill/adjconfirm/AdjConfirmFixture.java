package kd.swc.hcdm.formplugin.adjapprbill.adjconfirm;

import static kd.swc.hcdm.formplugin.HostFixture.save;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.formplugin.HostFixture;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * One confirmation person as the approval side leaves it: an HR person with a user and a phone, an
 * approval bill whose scheme names a confirmation template, the person's adjustment row and the
 * confirmation person (not confirmed yet). The host is reset first.
 */
final class AdjConfirmFixture {
    /**
     * Stored as the person's contact phone; SMS requests must name this number.
     */
    static final String PHONE = "13800000000";
    /**
     * Meets the password rule: 9 characters, with upper, lower, digit and special.
     */
    static final String PASSWORD = "Abcdefg1!";

    final DynamicObject person;
    final DynamicObject adjPerson;
    final long id;

    AdjConfirmFixture() {
        // Each fixture starts from an empty host, so creating a second one discards the first's
        // data.
        HostFixture.reset();
        person = save("hrpi_person", "name", "Zhang San", "number", "E001", "user", save("bos_user"));
        save("hrpi_percontact", "person", person, "phone", PHONE);
        DynamicObject tpl = save("hcdm_adjconfirmtpl", "content", "Dear {name}, your salary is adjusted.",
            "buttonselect", "1,2");
        DynamicObject bill = save("hcdm_adjapprbill", "salaryadjscm", save("hcdm_adjapprovescm", "adjconfirmtpl", tpl));
        adjPerson = save("hcdm_adjapprperson", "adjapprbill", bill.getPkValue(), "person", person, "name", "Zhang San");
        // The key is cast to Long, so the saved object's key must be a Long.
        id = (Long) save("hcdm_adjconfirmperson", "person", person, "adjapprovalbill", bill.getPkValue(),
            "confirmstatus", "0").getPkValue();
    }

    static DynamicObject load(String entity, Object id) {
        return new SWCDataServiceHelper(entity).queryOne(id);
    }

    /** Changes one stored value of the confirmation person. */
    void update(String key, Object value) {
        // Load, change and save, so the other stored values are kept.
        DynamicObject obj = load("hcdm_adjconfirmperson", id);
        obj.set(key, value);
        SaveServiceHelper.save(new DynamicObject[] {obj});
    }

    static AdjApprovalApplicationService service() {
        return DomainFactory.getInstance(AdjApprovalApplicationService.class);
    }

    /** The person's confirmation password, as the initial-password page saves it. */
    void account(String password) {
        service().saveAdjConfirmAccount(password, (Long) person.getPkValue());
    }

    static FormView show(String formId, Object... params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        // params alternates String name and value.
        for (int i = 0; i < params.length; i += 2) {
            parameter.setCustomParam((String) params[i], params[i + 1]);
        }
        return FormView.show(parameter);
    }

    /** The last form the view opened, checked to have opened without error. */
    static FormView lastShown(FormView view) {
        // Fails if the view opened nothing. An open error is rethrown so the test fails with its
        // cause.
        FormView shown = view.getShownViews().get(view.getShownViews().size() - 1);
        if (shown.getOpenError() != null) {
            throw shown.getOpenError();
        }
        return shown;
    }

    static String text(FormView view, String key) {
        return ((Label) view.getControl(key)).getText();
    }
}
