/*
 * The file reader adds header rows to a list and pushes data rows into a blocking queue. Volatile
 * flags mark when resolving has begun and ended, so the change is visible across threads. Later
 * steps store base data, standard table match results and matched grade and rank ids keyed by
 * Excel row. Saved entry ids are mapped back to their Excel row numbers.
 */
package kd.swc.hcdm.formplugin.adjapprbill.entryimport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.swc.hcdm.business.decadjrecord.DecAdjRecordHRImportHelper;
import kd.swc.hsbp.formplugin.imports.ProgressHandler;

/**
 * 调薪申请明细引入-引入过程数据
 * State of one entry import run by AdjBillEntryImpTask: the task parameters, the header rows and
 * the queue of data rows read from the file, the progress with the row errors, and what the
 * validation steps found for the later steps.
 */
public class AdjBillEntryImpConfig {
    private final Map<String, Object> param;
    private final ProgressHandler handler = new ProgressHandler();
    /**
     * Capacity 3 is only the starting size; more header rows still fit.
     */
    private final List<Map<Integer, String>> dataHead = new ArrayList<>(3);
    /**
     * Unbounded queue: adding never blocks, so rows not yet taken all stay in memory.
     */
    private final LinkedBlockingQueue<Map<Integer, String>> dataQueues = new LinkedBlockingQueue<>();
    /**
     * Volatile makes a write by one thread visible to others without locking. The two flags are
     * still set separately, not as one atomic step.
     */
    private volatile boolean resolveBegin;
    private volatile boolean resolveEnd;
    /**
     * Unlike the final maps, this one can be replaced through its setter. A replacement swaps the
     * whole map, so references obtained earlier do not see data added to the new map.
     */
    private Map<String, Map<String, List<DynamicObject>>> baseDataMap = new HashMap<>(16);
    private Map<Long, Map<Long, SalaryStdMatchResultNew>> stdTableMatchResult = new HashMap<>(16);
    private Map<Long, DynamicObject> stdTableDynMap = new HashMap<>(16);
    private Map<Integer, Map<String, Object>> gradeRankMap = new HashMap<>(16);
    /**
     * Final and filled in place: callers add to the returned map because it cannot be replaced.
     */
    private final Map<Integer, Map<String, Object>> frequencyDataMap = new HashMap<>(16);
    private final Map<Long, Integer> entryPkValueToExcelRowIndex = new HashMap<>(16);

    /**
     * The parameter map is stored as given, not copied.
     */
    public AdjBillEntryImpConfig(Map<String, Object> param) {
        this.param = param;
    }

    public Map<String, Object> getParam() {
        return param;
    }

    public ProgressHandler getHandler() {
        return handler;
    }

    public List<Map<Integer, String>> getDataHead() {
        return dataHead;
    }

    public LinkedBlockingQueue<Map<Integer, String>> getDataQueues() {
        return dataQueues;
    }

    public void setResolveBegin(boolean resolveBegin) {
        this.resolveBegin = resolveBegin;
    }

    public void setResolveEnd(boolean resolveEnd) {
        this.resolveEnd = resolveEnd;
    }

    /**
     * 定调薪档案权限过滤条件
     */
    public QFilter[] getAdjFilePermissionFilter() {
        // Gets a fresh filter array from the helper on each call instead of caching one here.
        return DecAdjRecordHRImportHelper.getAdjFilePermissionFilter();
    }

    public Map<String, Map<String, List<DynamicObject>>> getBaseDataMap() {
        return baseDataMap;
    }

    public void setBaseDataMap(Map<String, Map<String, List<DynamicObject>>> baseDataMap) {
        this.baseDataMap = baseDataMap;
    }

    public Map<Long, Map<Long, SalaryStdMatchResultNew>> getStdTableMatchResult() {
        return stdTableMatchResult;
    }

    public void setStdTableMatchResult(Map<Long, Map<Long, SalaryStdMatchResultNew>> stdTableMatchResult) {
        this.stdTableMatchResult = stdTableMatchResult;
    }

    public Map<Long, DynamicObject> getStdTableDynMap() {
        return stdTableDynMap;
    }

    public void setStdTableDynMap(Map<Long, DynamicObject> stdTableDynMap) {
        this.stdTableDynMap = stdTableDynMap;
    }

    /**
     * Excel 行号 - 薪等/薪档名称 - 匹配到的薪等/薪档 id
     */
    public Map<Integer, Map<String, Object>> getGradeRankMap() {
        return gradeRankMap;
    }

    public void setGradeRankMap(Map<Integer, Map<String, Object>> gradeRankMap) {
        this.gradeRankMap = gradeRankMap;
    }

    public Map<Integer, Map<String, Object>> getFrequencyDataMap() {
        return frequencyDataMap;
    }

    /**
     * 分录 id - Excel 行号
     */
    public Map<Long, Integer> getEntryPkValueToExcelRowIndex() {
        return entryPkValueToExcelRowIndex;
    }
}
