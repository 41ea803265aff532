package kd.swc.hcdm.common.constants;

import kd.bos.dataentity.resource.ResManager;

/**
 * Interface constants are implicitly public static final. The messages are loaded through
 * ResManager once, when the class is first initialised, in whatever language is active at that
 * moment.
 */
public interface DecAdjBillEntryConstants {
    /**
     * 单据数据处理入口
     */
    String HCDM_ENTRYIMPORTSTART = "hcdm_entryimportstart";

    /**
     * 批量申请中间表记录总表
     */
    String HCDM_ADJENTRYIMPORTING = "hcdm_adjentryimporting";

    /**
     * 数据引出入口配置表
     */
    String HCDM_ENTRYEXPORTCONFIG = "hcdm_entryexportconfig";

    /**
     * 全部导出
     */
    String EXPORT_TYPE_ALL = "all";

    /**
     * 批量选择导出
     */
    String EXPORT_TYPE_SELECT = "select";

    /**
     * 大任务表任务编号
     */
    String BIG_TASK_NUMBER = "swc_hcdm_adjentryimport";

    /**
     * 无数据需要导出时提示语
     */
    String NO_DATA_EXPORT = ResManager.loadKDString("暂无数据可以引出。", "DecAdjEntryImportAndExportPlugin_1",
            "swc-hcdm-formplugin", new Object[0]);

    /**
     * 导出全部数据提示语
     */
    String EXPORT_ALL_DATA = ResManager.loadKDString("本次将引出全部数据，点击“确定”开始执行。",
            "DecAdjEntryImportAndExportPlugin_2",
            "swc-hcdm-formplugin", new Object[0]);

    /**
     * 引入抛出异常
     */
    String IMPORT_START_ERROR = ResManager.loadKDString("详情请查日志分析", "DynamicEntryImportStartEdit_2",
            "swc-hcdm-formplugin", new Object[0]);
}
