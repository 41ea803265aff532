// Part of the stand-in host: replacement for hrcs IHRCSService (prompts), over the prompts (hrcs_prompt) in the ORM store.
package kd.bos.host.remote;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * A prompt (entity hrcs_prompt) is shown on a form ("formid") in a control ("controlkey") while
 * enabled ("enable" = "1"); it has a "number" and a "content".
 */
class PromptService implements RemoteServices.Service {
    static final String ENTITY = "hrcs_prompt";

    @Override
    @SuppressWarnings("unchecked")
    public Object call(String method, Object[] args) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(ENTITY);
        switch (method) {
            case "queryPromptIdAndContent": {
                Map<Long, String> prompts = new LinkedHashMap<>();
                for (DynamicObject prompt : helper.query("id,content", new QFilter[] {
                    new QFilter("formid", "=", args[0]), new QFilter("controlkey", "=", args[1]),
                    new QFilter("enable", "=", "1")})) {
                    prompts.put(prompt.getLong("id"), prompt.getString("content"));
                }
                return prompts;
            }
            case "getPrompts":
                return helper.loadDynamicObjectArray(new QFilter[] {new QFilter("id", "in", (List<Long>) args[0])});
            default:
                throw RemoteServices.noMethod("IHRCSService", method);
        }
    }
}
