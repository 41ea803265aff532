/*
 * Registers the salary standard scheme submit-and-save validator and widens the set of fields
 * loaded for each record, so the validator can read them. The platform calls onPreparePropertys
 * before validation runs.
 */
package kd.swc.hcdm.opplugin.scheme;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.swc.hcdm.opplugin.validator.scheme.SalaryStdScmSubmitAndSaveValidator;

public class SalaryStdScmSubmitAndSaveOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // The key list is changed in place, so these fields are loaded along with the fields the
        // operation already requests.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("id");
        fieldKeys.add("name");
        fieldKeys.add("coefficienttab.id");
        fieldKeys.add("coefficienttab.name");
        fieldKeys.add("bsed");
        fieldKeys.add("bsled");
        fieldKeys.add("entryentity");
        fieldKeys.add("salarystandard");
        fieldKeys.add("standarditem");
        fieldKeys.add("salstructurent");
        fieldKeys.add("seq");
        fieldKeys.add("country");
    }
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // Only this one validator is added; whatever it reports decides which records stop.
        args.addValidator(new SalaryStdScmSubmitAndSaveValidator());
    }
}
