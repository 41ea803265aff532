// Part of the stand-in host: puts the whole in-memory host back to its start, for a run or a test.
package kd.bos.host;

import kd.bos.context.RequestContext;
import kd.bos.mvc.form.FormView;
import kd.bos.print.service.BosPrintServiceHelper;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.servicehelper.HRProducerServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCCertCommonHelper;
import kd.swc.hsbp.common.cache.SWCAppCache;

public final class Host {
    private Host() {
    }

    /**
     * Empties the ORM and SQL stores, caches, locks, kept messages, print jobs and logs, schedules, numbering
     * counters, refused licence requests and open views; one default user with every permission.
     */
    public static void reset() {
        MemoryStore.clear();
        SqlStore.clear();
        MutexTable.clear();
        SWCAppCache.clearAll();
        HRProducerServiceHelper.clear();
        HRPlugInProxyFactory.clear();
        MessageCenterServiceHelper.clear();
        LogServiceHelper.clear();
        HostPermissions.grantAll();
        ScheduleStore.get().clear();
        SWCCertCommonHelper.clear();
        CodeRules.get().reset();
        BosPrintServiceHelper.getPrinted().clear();
        FormView.closeAll();
        RequestContext.set(null);
        RequestContext.setCurrent(new RequestContext());
    }
}
