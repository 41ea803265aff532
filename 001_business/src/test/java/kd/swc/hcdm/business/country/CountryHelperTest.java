/*
 * Drives CountryHelper with the events a form plug-in passes on. The view's model holds an
 * adjustment sync setting bill with an area type, a country and a salary structure of that
 * country. One test switches the area type from 2 to 1; the country field must stop being required
 * and enabled, and both the country and the structure must be cleared. The other test changes the
 * country and checks that the structure is cleared. It also checks the filter built for choosing a
 * structure and the notice shown when no area type is set.
 */
package kd.swc.hcdm.business.country;

import static kd.swc.hcdm.business.Data.obj;
import static kd.swc.hcdm.business.Data.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.common.enums.HCDMErrInfoEnum;

/** The country field of a form with an area type, as a form plug-in hands its events on. */
class CountryHelperTest {
    /**
     * An empty anonymous subclass that carries the view to the helper.
     */
    private final AbstractFormPlugin plugin = new AbstractFormPlugin() {
    };
    /**
     * Added to the view's control index under key 'country', so the must-input flag the helper
     * sets can be read back.
     */
    private final BasedataEdit countryEdit = new BasedataEdit();
    private FormView view;
    private DynamicObject cn;
    private DynamicObject bill;

    @BeforeEach
    void setUp() {
        Host.reset();
        cn = saved("bd_country", "name", "CN");
        DynamicObject structure = saved("hsbs_salarystructure", "country", cn);
        // Area type 2 is the case in which the country is required and enabled, as the first
        // assertions show.
        bill = obj("hcdm_adjsalarysynset", "areatype", "2", "country", cn, "salarystructure", structure);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hcdm_adjsalarysynset");
        view = new FormView(parameter);
        ((FormDataModel) view.getModel()).setDataEntity(bill);
        countryEdit.setKey("country");
        view.createControlIndex(List.of(countryEdit));
        plugin.setView(view);
    }

    /**
     * Builds the change event for one field of row 0 and passes it on with the policy. The tests
     * set the new value on the bill before calling this.
     */
    private void changed(String key, Object oldValue, Object newValue, CountryPolicy policy) {
        CountryHelper.propertyChangedForCountry(plugin, new PropertyChangedArgs(view, bill.getDataEntityType().getProperty(key),
                new ChangeData[] {new ChangeData(0, bill, oldValue, newValue)}), policy);
    }

    @Test
    void anAssignedAreaNeedsACountryAndAGeneralOneClearsItAndWhatReferencesIt() {
        CountryHelper.afterBindDataForCountry(plugin);
        assertTrue(countryEdit.isMustInput());
        assertEquals(true, view.getEnable("country"));

        bill.set("areatype", "1");
        // The policy names the error for area type changes and clears salarystructure with
        // DELETE_DATA_ONLY.
        changed("areatype", "2", "1", CountryPolicy.createInstance()
                .putErrorInfoEnum("areatype", HCDMErrInfoEnum.COMMON_COUNTRY_CHANGED_MODEL)
                .putClearPolicy("salarystructure", CountryPolicy.ClearDataPolicyEnum.DELETE_DATA_ONLY, true).build());

        assertFalse(countryEdit.isMustInput());
        assertEquals(false, view.getEnable("country"));
        assertNull(bill.get("country"));
        assertNull(bill.get("salarystructure"));
    }

    @Test
    void aNewCountryClearsFieldsOfTheOldOneAndNarrowsTheSelection() {
        DynamicObject us = saved("bd_country", "name", "US");
        bill.set("country", us);
        changed("country", cn, us, CountryPolicy.createInstance().putErrorInfoEnum("country", HCDMErrInfoEnum.COMMON_COUNTRY_CHANGED_MODEL)
                .putClearPolicy("salarystructure", CountryPolicy.ClearDataPolicyEnum.DELETE_DATA_ONLY, false).build());
        assertNull(bill.get("salarystructure"));

        List<QFilter> filters = new ArrayList<>();
        // With a country set, the call returns false and adds a filter whose value holds the id of
        // US, the current country.
        assertFalse(CountryHelper.checkInvalidAndSetFilter(bill, null, "hsbs_salarystructure", filters));
        assertEquals(Set.of(us.getLong("id")), Set.copyOf((java.util.Collection<?>) filters.get(0).getValue()));
        // With no area type, the plug-in overload returns true and shows a 'tip' notice asking for
        // an area type to be chosen first.
        bill.set("areatype", null);
        assertTrue(CountryHelper.checkInvalidAndSetFilter(plugin, null, "hsbs_salarystructure", filters, true));
        assertEquals(List.of("地域类型不存在，请先选择地域类型。"), view.getNotices("tip"));
    }
}
