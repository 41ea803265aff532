// Part of the stand-in host: replacement for the payroll application's hsas IHSASBizDataService, keeping pushed business data in the ORM store (hsas_bizdata).
package kd.bos.host.remote;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.enums.BizDataFailStatusEnum;

/**
 * Each pushed row ("data" of the request) is one business data item keyed by "bizdatacode". The
 * answer holds one result per row: "bizdatacode", "status" ("1" done, "0" failed) and "errorcode".
 */
class BizDataService implements RemoteServices.Service {
    static final String ENTITY = "hsas_bizdata";

    @Override
    @SuppressWarnings("unchecked")
    public Object call(String method, Object[] args) {
        Map<String, Object> params = (Map<String, Object>) args[0];
        List<Map<String, Object>> rows = (List<Map<String, Object>>) params.get("data");
        SWCDataServiceHelper helper = new SWCDataServiceHelper(ENTITY);
        List<Map<String, Object>> results = new ArrayList<>();
        for (Map<String, Object> row : rows == null ? new ArrayList<Map<String, Object>>() : rows) {
            String code = (String) row.get("bizdatacode");
            DynamicObject[] stored = helper.loadDynamicObjectArray(new QFilter[] {new QFilter("bizdatacode", "=", code)});
            String error = null;
            switch (method) {
                case "synBizData":
                    if (stored.length > 0) {
                        error = BizDataFailStatusEnum.FAILSTATUS_1010.getCode();
                    } else {
                        DynamicObject item = helper.generateEmptyDynamicObject();
                        row.forEach(item::set);
                        item.set("opsystem", params.get("opsystem"));
                        helper.save(new DynamicObject[] {item});
                    }
                    break;
                case "delBizData":
                    if (stored.length == 0) {
                        error = BizDataFailStatusEnum.FAILSTATUS_1020.getCode();
                    } else {
                        helper.delete(new Object[] {stored[0].getPkValue()});
                    }
                    break;
                case "updateBlsed":
                    if (stored.length == 0) {
                        error = BizDataFailStatusEnum.FAILSTATUS_1020.getCode();
                    } else {
                        stored[0].set("bsled", (Date) row.get("bsled"));
                        helper.save(new DynamicObject[] {stored[0]});
                    }
                    break;
                default:
                    throw RemoteServices.noMethod("IHSASBizDataService", method);
            }
            Map<String, Object> res = new HashMap<>();
            res.put("bizdatacode", code);
            res.put("status", error == null ? "1" : "0");
            res.put("errorcode", error);
            results.add(res);
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("success", Boolean.TRUE);
        answer.put("result", results);
        return answer;
    }
}
