/*
 * Starts an export of change information for the given application ids. It submits two
 * ChangeInfoExportTask instances that share one config and the caller's request context: one to
 * the export-prepare pool with "prepareData", and one to the data-handling pool with "exportdata".
 * Both are submitted back to back without waiting for either one.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl.refresh;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hcdm.business.candidatesetsalaryappl.export.ChangeInfoExportConfig;
import kd.swc.hcdm.business.candidatesetsalaryappl.export.ChangeInfoExportTask;
import kd.swc.hsbp.business.threadpool.SWCThreadPoolFactory;

public class RefreshOnbrdExportService {
    private static final Log logger = LogFactory.getLog(RefreshOnbrdExportService.class);

    public static void exportData(List<Long> applyIds, IFormView view){
        try{
            // The context is taken on the calling thread and passed to tasks that run on pool
            // threads.
            RequestContext context = RequestContext.get();
            ChangeInfoExportConfig exportConfig = new ChangeInfoExportConfig(applyIds, view);
            SWCThreadPoolFactory.getExportPrepareThreadPool().execute(new ChangeInfoExportTask(context, exportConfig, "prepareData"));
            SWCThreadPoolFactory.getExportHanddataThreadPool().execute(new ChangeInfoExportTask(context, exportConfig, "exportdata"));
        }catch(Exception e){
            // The exception is logged and not rethrown, so the caller gets no sign that submission
            // failed.
            logger.error("CandSetSalApplySynFileService synCandSetSalApply error：", e);
        }
    }
}
