/*
 * Helpers for the salary sync tests. They load stored rows by primary key, run an operation on
 * stored objects read again by their keys, and collect the validation messages from a result. The
 * entity keys are shared constants, so the tests and this class name the same entities.
 */
package kd.swc.hcdm.opplugin.adjsalarysyn;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/** The salary sync operations: run on stored objects, and what they left. */
final class SynFixture {
    static final String SET = "hcdm_adjsalarysynset";
    static final String SYN = "hcdm_adjsalsyn";
    static final String DETAIL = "hcdm_adjsalsyndetail";
    static final String BIZDATA = "hsas_bizdata";

    private SynFixture() {
    }

    static DynamicObject load(String entity, Object id) {
        return new SWCDataServiceHelper(entity).loadSingle(id);
    }

    static DynamicObject[] all(String entity) {
        // Fetches only the id field with no filter, so the result suits counting rows, not reading
        // their other fields.
        return new SWCDataServiceHelper(entity).query("id", new QFilter[0]);
    }

    /** The operation on the stored objects with these ids; a non-null row map goes in as pkIdRowIndexString. */
    static OperationResult run(String key, String entity, String rowIndexJson, DynamicObject... stored) {
        // Only the primary keys of the given objects are used; the objects handed to the operation
        // are loaded again by those keys.
        Object[] ids = new Object[stored.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = stored[i].getPkValue();
        }
        OperateOption option = OperateOption.create();
        // A null row map leaves the variable unset instead of setting it to null.
        if (rowIndexJson != null) {
            option.setVariableValue("pkIdRowIndexString", rowIndexJson);
        }
        return OperationServiceHelper.executeOperate(key, entity,
                new SWCDataServiceHelper(entity).loadDynamicObjectArray(ids), option);
    }

    static List<String> errors(OperationResult result) {
        List<String> messages = new ArrayList<>();
        // Collects only the validation errors, not the operation's overall message, so a result
        // that fails outside validation can give an empty list.
        for (OperateErrorInfo info : result.getValidateResult().getAllErrorInfo()) {
            messages.add(info.getMessage());
        }
        return messages;
    }
}
