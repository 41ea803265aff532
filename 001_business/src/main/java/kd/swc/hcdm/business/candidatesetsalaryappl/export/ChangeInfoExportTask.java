/*
 * Exports, as a spreadsheet, whether each candidate on the selected salary applications has
 * changed information. Two tasks share one ChangeInfoExportConfig and run with different actions.
 * The prepare task loads the applications in pages, computes the change results, and queues one
 * row per candidate, then sets the config's prepare-complete flag. The export task writes those
 * rows into an in-memory sheet as they arrive and stores the file. Both report progress through a
 * page cache tied to the progress view, where a progress value of 100 marks the end.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl.export;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hcdm.business.candidatesetsalaryappl.refresh.CandSetSalApplyRefreshHelper;
import kd.swc.hcdm.business.candidatesetsalaryappl.refresh.CandSetSalApplyRefreshService;
import kd.swc.hcdm.business.candidatesetsalaryappl.refresh.entity.RefreshResult;
import kd.swc.hcdm.business.export.ExportHelper;
import kd.swc.hcdm.business.export.HeaderInfo;
import kd.swc.hsbp.common.cache.SWCPageCache;

import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * Description: 单个候选人定薪申请-激活操作中的激活数据-导出任务
 */
public class ChangeInfoExportTask implements Runnable {

    protected static final Log logger = LogFactory.getLog(ChangeInfoExportTask.class);
    public static final String ACTION_PREPAREDATA = "prepareData";
    public static final String ACTION_EXPORTDATA = "exportdata";

    private final RequestContext reqContext;
    private final ChangeInfoExportConfig conf;
    private final String action;

    public ChangeInfoExportTask(RequestContext reqContext, ChangeInfoExportConfig conf, String action) {
        this.reqContext = reqContext;
        this.conf = conf;
        this.action = action;
    }

    @Override
    public void run() {
        try {
            // Gives this worker thread the caller's request context. The finally block clears it
            // again.
            RequestContext.copyAndSet(this.reqContext);
            switch (this.action) {
                case ACTION_PREPAREDATA: {
                    logger.info("ChangeInfoExportTask run prepareData start...");
                    this.prepareData();
                    logger.info("ChangeInfoExportTask run prepareData end...");
                    break;
                }
                case ACTION_EXPORTDATA: {
                    logger.info("ChangeInfoExportTask run exportData start...");
                    this.exportData();
                    logger.info("ChangeInfoExportTask run exportData end...");
                    break;
                }
                default: {
                    // noop
                }
            }
        } catch (final Exception e) {
            // Any failure ends the progress with an empty url and the error text, so the progress
            // view stops waiting.
            logger.error("ChangeInfoExportTask run error + {} ; msg: {}", action, e);
            closeProgress("", "ChangeInfoExportTask run error: "+e.getMessage());
        } finally {
            RequestContext.set(null);
        }
    }

    protected void prepareData() {
        // 分页查询数据并插入到队列中
        List<Long> applyIds = this.conf.getIds();
        // Returning here leaves the prepare-complete flag false, so a paired exporter stops only
        // through its empty-poll limit.
        if (CollectionUtils.isEmpty(applyIds)) {
            //没有数据
            return;
        }
        feedbackProgress(0);
        //将applyIds分批处理
        List<List<Long>> partition = Lists.partition(applyIds, conf.getPageSize());
        for(List<Long> ids : partition){
            //读取数据
            Map<Long, DynamicObject> applyMap = queryData(ids);
            //计算变动信息
            Map<Long, RefreshResult> resultMap = CandSetSalApplyRefreshService.validateAndRefreshPersonByApplies(Lists.newArrayList(applyMap.values()));
            //结果经过整理，写入队列中
            packageData(ids, applyMap, resultMap);
        }
        //标记"数据准备"结束，exportData中的循环会根据该字段是否为true,判断是否退出循环
        this.conf.setPrepareComplete(true);
    }

    /**
     * Keeps reading while the producer is still running or rows remain queued. It stops after six
     * consecutive five-second polls that return nothing. Even when it stops early, it stores
     * whatever rows it has written.
     */
    protected void exportData() throws InterruptedException {
        String fileName = this.conf.getFileName();
        // 创建SXSSFWorkbook对象
        final SXSSFWorkbook wb = new SXSSFWorkbook(this.conf.getPageSize());
        // 创建sheet
        final SXSSFSheet sheet = wb.createSheet();
        // 所有行保留在内存中
        sheet.setRandomAccessWindowSize(-1);
        // 设置sheet名称
        wb.setSheetName(0, fileName);
        // 写excel头
        List<HeaderInfo> headList = this.conf.getHeader();
        // Data rows begin on the row after the index that writeHeader returns.
        final int headIndex = ExportHelper.writeHeader(wb, sheet, headList) + 1;
        int startIndex = headIndex;
        int timeout = 0;
        LinkedBlockingQueue<Map<String, Object>> dataQueue = this.conf.getDataQueue();
        while (!this.conf.isPrepareComplete() || !this.conf.getDataQueue().isEmpty()) {
            if (timeout > 5) {
                //连续多次读取不到数据，直接退出
                logger.info("ChangeInfoExportTask exportData time out");
                break;
            }
            List<Map<String, Object>> dataList = Lists.newArrayListWithExpectedSize(this.conf.getPageSize());
            //从队列中获取数据
            Map<String, Object> data = dataQueue.poll(5, TimeUnit.SECONDS);
            if (null == data || data.isEmpty()) {
                logger.info("ChangeInfoExportTask exportData ...read...null");
                timeout++;
                continue;
            }
            dataList.add(data);
            dataQueue.drainTo(dataList, this.conf.getPageSize());
            timeout = 0;
            // build data
            ExportHelper.writeData(wb, sheet, startIndex, dataList, headList);
            startIndex += dataList.size();
            // Reports the number of data rows written so far.
            feedbackProgress(startIndex - headIndex);
        }
        //将文件存在FS上
        flushAll(sheet, fileName);
    }

    /**
     * 数据整理，并添加至队列中
     * @param ids 业务数据id
     * @param applyDynMap 业务数据dyn
     * @param resultMap 变动信息结果
     */
    protected void packageData(List<Long> ids, Map<Long, DynamicObject> applyDynMap, Map<Long, RefreshResult> resultMap){
        if(CollectionUtils.isEmpty(applyDynMap)){
            return;
        }
        if(CollectionUtils.isEmpty(resultMap)){
            resultMap = new HashMap<>(0);
        }

        LinkedBlockingQueue<Map<String, Object>> dataQueues = conf.getDataQueue();
        for(Long applyId : ids){
            DynamicObject applyDyn = applyDynMap.get(applyId);
            if(applyDyn == null){
                continue;
            }
            DynamicObjectCollection personDyns = applyDyn.getDynamicObjectCollection("candsetsalperson");
            if(CollectionUtils.isEmpty(personDyns)){
                continue;
            }
            for(DynamicObject personDyn : personDyns){
                Map<String, Object> dataMap = Maps.newLinkedHashMapWithExpectedSize(16);
                long personDynId = personDyn.getLong("id");
                // Results are keyed by the candidate entry id, not the application id. A missing
                // result is shown as not changed.
                RefreshResult result = resultMap.get(personDynId);
                dataMap.put(ChangeInfoExportConfig.HEADER_BILLNUM, applyDyn.getString("billno"));
                dataMap.put(ChangeInfoExportConfig.HEADER_CANDNUM, personDyn.getString("candidate.number"));
                dataMap.put(ChangeInfoExportConfig.HEADER_NAME, personDyn.getString("candidate.name"));
                dataMap.put(ChangeInfoExportConfig.HEADER_ISCHANGE, result != null && result.isChange());
                dataMap.put(ChangeInfoExportConfig.HEADER_CHANGEMSG, CandSetSalApplyRefreshHelper.getMsgFromRefreshResult(result));
                dataQueues.add(dataMap);
            }
        }
    }

    /**
     * 查询业务数据
     * @param ids 业务数据id
     * @return dys
     */
    protected Map<Long, DynamicObject> queryData(List<Long> ids){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_singlecandsetsalappl");
        DynamicObject[] applyDyns = serviceHelper.loadDynamicObjectArray(new QFilter[]{
                new QFilter("id", "in", ids)
        });
        if(applyDyns == null){
            return Maps.newHashMapWithExpectedSize(ids.size());
        }
        Map<Long, DynamicObject> applyMap = Maps.newHashMapWithExpectedSize(ids.size());
        for(DynamicObject applyDyn : applyDyns){
            applyMap.put(applyDyn.getLong("id"), applyDyn);
        }
        return applyMap;
    }

    private void feedbackProgress(int complete) {
        SWCPageCache pageCache = new SWCPageCache(this.conf.getProgressView());
        // complete counts candidate rows while total counts applications, so the percentage can
        // exceed 100. For example, 3 ids with 2 candidates each give 6 rows and 200%, which is
        // capped at 99. 100 is left for closeProgress.
        double percent = complete * 100.0 / (double) this.conf.getIds().size();
        if (percent >= 100) {
            // 文件操作中
            percent = 99;
        }
        pageCache.put("total", this.conf.getIds().size());
        pageCache.put("complete", complete);
        pageCache.put("progress", (int) percent);
        pageCache.saveChanges();
    }

    private void flushAll(SXSSFSheet sheet, String fileName) {
        // Stores the workbook and closes the progress with the returned url and no error.
        String url = ExportHelper.storeFile(sheet.getWorkbook(), fileName, "changeInfo");
        closeProgress(url, "");
    }

    private void closeProgress(String url, String errorMsg) {
        SWCPageCache paCache = new SWCPageCache(this.conf.getProgressView());
        paCache.put("url", url);
        // Progress 100 marks the end whether the export succeeded or failed. errorMsg is written
        // only when there is error text.
        paCache.put("progress", 100);
        if (!StringUtils.isEmpty(errorMsg)) {
            paCache.put("errorMsg", errorMsg);
        }
        paCache.saveChanges();
    }
}
