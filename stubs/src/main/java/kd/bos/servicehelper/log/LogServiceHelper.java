// Stand-in for the platform class kd.bos.servicehelper.log.LogServiceHelper: only the members this project calls.
package kd.bos.servicehelper.log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.log.api.AppLogInfo;

/** The operation log: entries kept in a list (JVM-wide) that a run can read. */
public class LogServiceHelper {
    private static final List<AppLogInfo> LOGS = Collections.synchronizedList(new ArrayList<>());

    public static void addLog(AppLogInfo info) {
        LOGS.add(info);
    }

    public static void addLog(IFormView view, String opName, String opDescription) {
        AppLogInfo info = new AppLogInfo();
        RequestContext ctx = RequestContext.get();
        info.setUserID(ctx.getCurrUserId());
        info.setOrgID(ctx.getOrgId());
        info.setClientType(ctx.getClient());
        info.setOpName(opName);
        info.setOpDescription(opDescription);
        addLog(info);
    }

    public static List<AppLogInfo> getLogs() {
        return LOGS;
    }

    public static void clear() {
        LOGS.clear();
    }
}
