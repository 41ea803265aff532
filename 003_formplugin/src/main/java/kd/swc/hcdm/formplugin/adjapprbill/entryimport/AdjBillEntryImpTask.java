/*
 * Runs the import of adjust bill entries as a background task. A helper parses the file on a
 * worker thread and fills a queue that this thread drains. The rows are then validated, converted
 * into approval persons, and saved with one save operation. Errors are kept per Excel row in the
 * ProgressHandler, which is written to an app cache under the task id at the start, after reading,
 * and at the end. On any failure, every row without an error gets the failure message, the error
 * file is still written, and the exception is rethrown.
 */
package kd.swc.hcdm.formplugin.adjapprbill.entryimport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.swc.hcdm.business.imports.CommonExcelWriter;
import kd.swc.hcdm.common.constants.DecAdjApprConstants;
import kd.swc.hcdm.common.constants.DecAdjBillEntryConstants;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.formplugin.imports.ProgressHandler;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * 调薪申请明细引入-后台任务（任务编号 swc_hcdm_adjentryimport）
 * Started by AdjBillEntryImportStartEdit through HRBackgroundTaskHelper with the uploaded file url,
 * the template heights, the row count, the detail entry's serialized properties and the start
 * form's custom parameters. It reads the file, validates the rows, builds the approval persons of
 * the bill, saves them and reports the progress with the row errors and the error file.
 */
public class AdjBillEntryImpTask extends AbstractTask {
    private static Log logger = LogFactory.getLog(AdjBillEntryImpTask.class);
    private static final String SWC_HCDM_FORMPLUGIN = "swc-hcdm-formplugin";
    private static final String ADJ_PERSON_ENTITY = "hcdm_adjapprperson";
    private static final String OP_SAVE = "save";
    /**
     * Column that asyncResolveExcel adds to every data row with its Excel row number.
     */
    private static final int ROW_NUMBER_COL = 2199;

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        AdjBillEntryImpConfig conf = new AdjBillEntryImpConfig(params);
        ProgressHandler handler = conf.getHandler();
        // A missing or non-numeric count gives a total of 0 until the real row count is known.
        String uploadTotalNum = params.get("uploadTotalNum") == null ? null : String.valueOf(params.get("uploadTotalNum"));
        handler.setTotal(StringUtils.isNumeric(uploadTotalNum) ? Integer.parseInt(uploadTotalNum) : 0);
        // Published before reading, so the caller sees the task has started.
        this.feedbackProgress(handler);
        List<Map<Integer, String>> dataRows = new ArrayList<>(16);
        try {
            long beginTime = System.currentTimeMillis();
            this.resolveExcel(requestContext, conf, dataRows);
            // The uploaded count was only an early figure; the number of rows read replaces it.
            handler.setTotal(dataRows.size());
            this.feedbackProgress(handler);
            logger.info("AdjBillEntryImpTask resolveExcel rows:{}, use time:{}", dataRows.size(),
                System.currentTimeMillis() - beginTime);
            // A file with no data rows skips the import, and finish reports zero rows handled.
            if (!dataRows.isEmpty()) {
                this.importData(conf, dataRows);
            }
        } catch (Exception e) {
            logger.error("AdjBillEntryImpTask execute error:", e);
            // Business exceptions keep their own message for the rows; any other error shows the
            // generic start-error text, with the details going only to the log.
            String msg = e instanceof KDBizException ? e.getMessage() : DecAdjBillEntryConstants.IMPORT_START_ERROR.loadKDString();
            for (Map<Integer, String> row : dataRows) {
                Integer rowNumber = AdjBillEntryBizHelper.getOriExelRowNumber(row);
                // Rows that already have an error, such as one found in validation, keep it and do
                // not also get the failure message.
                if (!handler.getLogCache().containsKey(rowNumber)) {
                    handler.putRowError(rowNumber, msg);
                }
            }
            // 未读到数据行时，错误记在第 0 行
            if (dataRows.isEmpty()) {
                // Row 0 stands for the file as a whole when no data row was read.
                handler.putRowError(0, msg);
                // The total is raised to at least 1, so the single error row is within the handled
                // count.
                handler.setTotal(Math.max(handler.getTotal(), 1));
            }
            // finish runs before rethrowing, so the progress reaches done and the error file
            // exists even on failure.
            this.finish(conf, dataRows);
            // Errors that are not KDException are wrapped in a business exception carrying the
            // message shown to the rows.
            throw e instanceof KDException ? (KDException) e : new KDBizException(e, new ErrorCode("", msg));
        }
        this.finish(conf, dataRows);
    }

    /**
     * 读取引入文件：文件在单独的线程中解析，本线程同时取走队列中的数据行
     */
    private void resolveExcel(RequestContext requestContext, AdjBillEntryImpConfig conf,
        List<Map<Integer, String>> dataRows) throws InterruptedException {
        // The worker thread gets a copy of the request context, cleared in finally so the pooled
        // thread does not keep it.
        CompletableFuture<Void> resolveFuture = CompletableFuture.runAsync(() -> {
            RequestContext.copyAndSet(requestContext);
            try {
                AdjBillEntryBizHelper.asyncResolveExcel(conf);
            } finally {
                RequestContext.set(null);
            }
        });
        // Loops until the parse has finished and the queue is empty; the 100 ms poll timeout makes
        // it recheck isDone when no row arrives, and rows queued just before the end are still
        // taken.
        while (!resolveFuture.isDone() || !conf.getDataQueues().isEmpty()) {
            Map<Integer, String> row = conf.getDataQueues().poll(100, TimeUnit.MILLISECONDS);
            if (row != null) {
                dataRows.add(row);
                // Once one row arrives, drainTo moves every row already queued in a single call.
                conf.getDataQueues().drainTo(dataRows);
            }
        }
        try {
            // Rethrows a parse failure only after all queued rows were taken; a RuntimeException
            // cause is unwrapped so execute sees the original, keeping a KDBizException's message
            // for the rows.
            resolveFuture.join();
        } catch (CompletionException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : e;
        }
        // 模板头至少有字段标识、字段名称所在的三行
        if (conf.getDataHead().size() < 3) {
            throw new KDBizException(new ErrorCode("", ResManager.loadKDString("引入模板格式错误，请使用下载的模板。",
                "AdjBillEntryImpTask_0", SWC_HCDM_FORMPLUGIN, new Object[0])));
        }
    }

    private void importData(AdjBillEntryImpConfig conf, List<Map<Integer, String>> dataRows) {
        Map<String, Object> params = conf.getParam();
        ProgressHandler handler = conf.getHandler();
        String salaryadjrsnType = (String) params.get("salaryadjrsnType");
        // The detail entry's property collection arrives Base64-serialized in the task params.
        DataEntityPropertyCollection propertyCollection =
            (DataEntityPropertyCollection) SerializationUtils.deSerializeFromBase64((String) params.get("property"));
        // 列头第一行：列 - 字段标识
        Map<String, Integer> colKeyIndexMap = new LinkedHashMap<>();
        // Head row 0 maps column to field key; it is inverted here to key to column, and a key
        // found in two columns keeps the later one.
        conf.getDataHead().get(0).forEach((key, value) -> colKeyIndexMap.put(value, key));
        long startTime = System.currentTimeMillis();
        AdjBillEntryBizHelper.validateBizData(salaryadjrsnType, conf, dataRows, colKeyIndexMap, propertyCollection);
        logger.info("AdjBillEntryImpTask validateBizData use time:{}", System.currentTimeMillis() - startTime);
        startTime = System.currentTimeMillis();
        List<DynamicObject> adjPersons = AdjBillEntryBizHelper.convertData(conf, dataRows, propertyCollection);
        logger.info("AdjBillEntryImpTask convertData use time:{}", System.currentTimeMillis() - startTime);
        // When conversion yields no persons, nothing is saved.
        if (CollectionUtils.isEmpty(adjPersons)) {
            return;
        }
        startTime = System.currentTimeMillis();
        this.saveAdjPersons(conf, adjPersons, propertyCollection);
        logger.info("AdjBillEntryImpTask saveAdjPersons use time:{}, failed rows:{}",
            System.currentTimeMillis() - startTime, handler.getFailedRow());
    }

    /**
     * 保存调薪人员：以引入方式执行调薪人员的保存操作，失败的人员按分录记录到各自的 Excel 行
     */
    private void saveAdjPersons(AdjBillEntryImpConfig conf, List<DynamicObject> adjPersons,
        DataEntityPropertyCollection propertyCollection) {
        // Dynamic column names are the properties whose names start with KEY_PREX, with that
        // prefix removed; they go to the save operation Base64-serialized.
        HashSet<String> colNameSet = new HashSet<>(propertyCollection.size());
        for (IDataEntityProperty property : propertyCollection) {
            String name = property.getName();
            if (name.startsWith(DecAdjApprConstants.KEY_PREX)) {
                colNameSet.add(name.substring(DecAdjApprConstants.KEY_PREX.length()));
            }
        }
        OperateOption option = OperateOption.create();
        option.setVariableValue("invokeType", "excelImport");
        option.setVariableValue("dyncolname", SerializationUtils.serializeToBase64(colNameSet));
        OperationResult result = OperationServiceHelper.executeOperate(OP_SAVE, ADJ_PERSON_ENTITY,
            adjPersons.toArray(new DynamicObject[0]), option);
        // On success no row errors are added.
        if (result.isSuccess()) {
            return;
        }
        // Persons by id, so each error can be traced back to a person and through its entries to
        // Excel rows.
        Map<Long, DynamicObject> personMap = new HashMap<>(adjPersons.size());
        adjPersons.forEach(person -> personMap.put(person.getLong("id"), person));
        List<IOperateInfo> operateInfos = result.getAllErrorOrValidateInfo();
        for (IOperateInfo operateInfo : operateInfos) {
            // Keys are matched through their string form, so numeric and string keys both resolve;
            // infos with no key, or with a key not among these persons, are dropped.
            DynamicObject person = operateInfo.getPkValue() == null ? null
                : personMap.get(Long.valueOf(String.valueOf(operateInfo.getPkValue())));
            if (person != null) {
                this.putPersonError(conf, person, operateInfo.getMessage());
            }
        }
        // 操作失败但没有逐条的信息时，所有人员的行都记录操作的信息
        if (CollectionUtils.isEmpty(operateInfos) && StringUtils.isNotEmpty(result.getMessage())) {
            adjPersons.forEach(person -> this.putPersonError(conf, person, result.getMessage()));
        }
    }

    private void putPersonError(AdjBillEntryImpConfig conf, DynamicObject person, String msg) {
        // A person built from several rows reports the same message on each of its entry rows;
        // entries with no known Excel row are skipped.
        for (DynamicObject entry : person.getDynamicObjectCollection("entryentity")) {
            Integer rowNumber = conf.getEntryPkValueToExcelRowIndex().get(entry.getLong("id"));
            if (rowNumber != null) {
                conf.getHandler().putRowError(rowNumber, msg);
            }
        }
    }

    /**
     * 引入结束：写错误文件，进度置为完成
     */
    private void finish(AdjBillEntryImpConfig conf, List<Map<Integer, String>> dataRows) {
        ProgressHandler handler = conf.getHandler();
        // The error file is written only when some row failed; a failure to write it is logged and
        // does not stop the progress from completing.
        if (handler.getFailedRow() > 0) {
            try {
                handler.setErrorLogFile(this.writeErrorFile(conf, dataRows));
            } catch (Exception e) {
                logger.error("AdjBillEntryImpTask writeErrorFile error:", e);
            }
        }
        // Setting handled to total marks the task done, whatever the outcome.
        handler.setHandled(handler.getTotal());
        this.feedbackProgress(handler);
    }

    /**
     * 错误文件：模板列头，之后是出错的行，每行最后一列为错误信息
     *
     * @return 文件服务中的路径
     */
    private String writeErrorFile(AdjBillEntryImpConfig conf, List<Map<Integer, String>> dataRows) throws Exception {
        ProgressHandler handler = conf.getHandler();
        // Head rows start after the fixed remark rows, which stay empty; the param must be present
        // as an Integer.
        int fixRemarkHeight = (int) conf.getParam().get("fixRemarkHeight");
        List<Map<Integer, String>> dataHead = conf.getDataHead();
        // The error column is one past the highest column in any head row: heads using columns 0
        // to 5 put errors in column 6.
        int errorCol = 0;
        for (Map<Integer, String> head : dataHead) {
            for (Integer col : head.keySet()) {
                errorCol = Math.max(errorCol, col + 1);
            }
        }
        try (SXSSFWorkbook wb = new SXSSFWorkbook(1000)) {
            SXSSFSheet sheet = wb.createSheet(ResManager.loadKDString("引入错误信息", "AdjBillEntryImpTask_1",
                SWC_HCDM_FORMPLUGIN, new Object[0]));
            int rowIndex = fixRemarkHeight;
            for (Map<Integer, String> head : dataHead) {
                this.writeRow(sheet.createRow(rowIndex++), head);
            }
            if (!dataHead.isEmpty()) {
                // Only the last head row gets the error-column title.
                sheet.getRow(rowIndex - 1).createCell(errorCol).setCellValue(
                    ResManager.loadKDString("错误信息", "AdjBillEntryImpTask_2", SWC_HCDM_FORMPLUGIN, new Object[0]));
            }
            Map<Integer, Map<Integer, String>> rowNumberToRow = new HashMap<>(dataRows.size());
            // Data rows are indexed by their original Excel row number, so each failed row's cells
            // can be copied.
            dataRows.forEach(row -> rowNumberToRow.put(AdjBillEntryBizHelper.getOriExelRowNumber(row), row));
            // Errors are written in ascending row number; a row number with no data row, such as
            // row 0, gets only its message.
            for (Map.Entry<Integer, List<String>> error : new TreeMap<>(handler.getLogCache()).entrySet()) {
                Row excelRow = sheet.createRow(rowIndex++);
                Map<Integer, String> row = rowNumberToRow.get(error.getKey());
                if (row != null) {
                    this.writeRow(excelRow, row);
                }
                // Several messages for one row are joined with ";".
                excelRow.createCell(errorCol).setCellValue(StringUtils.join(error.getValue(), ";"));
            }
            // Returns the path of the flushed workbook, which finish stores as the handler's error
            // file.
            return new CommonExcelWriter(wb).flush(AdjBillEntryBizHelper.getAdjPersonEntity(),
                ResManager.loadKDString("引入错误信息", "AdjBillEntryImpTask_1", SWC_HCDM_FORMPLUGIN, new Object[0]));
        }
    }

    private void writeRow(Row excelRow, Map<Integer, String> data) {
        for (Map.Entry<Integer, String> entry : data.entrySet()) {
            // The row-number column is left out, so the error file keeps only the template's
            // columns.
            if (entry.getKey() == ROW_NUMBER_COL) {
                continue;
            }
            Cell cell = excelRow.createCell(entry.getKey());
            cell.setCellValue(entry.getValue());
        }
    }

    /**
     * 反馈进度：进度（ProgressHandler 的 JSON，含各行错误、错误文件）按任务 id 放入引入任务的缓存
     */
    private void feedbackProgress(ProgressHandler handler) {
        // Without a task id there is no cache key, so progress is not published.
        if (this.taskId == null) {
            return;
        }
        // The whole handler is stored as JSON, replacing the previous progress for this task.
        SWCAppCache.get(DecAdjBillEntryConstants.BIG_TASK_NUMBER).put(this.taskId,
            SerializationUtils.toJsonString(handler));
    }
}
