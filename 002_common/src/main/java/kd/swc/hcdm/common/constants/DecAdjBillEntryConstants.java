package kd.swc.hcdm.common.constants;

import kd.swc.hsbp.common.entity.SWCI18NParam;

/**
 * Interface constants are implicitly public static final. The messages are loaded through
 * loadKDString on each use, in the language active at that moment.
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
    SWCI18NParam NO_DATA_EXPORT = new SWCI18NParam("暂无数据可以引出。", "DecAdjEntryImportAndExportPlugin_1",
            "swc-hcdm-formplugin");

    /**
     * 导出全部数据提示语
     */
    SWCI18NParam EXPORT_ALL_DATA = new SWCI18NParam("本次将引出全部数据，点击“确定”开始执行。",
            "DecAdjEntryImportAndExportPlugin_2",
            "swc-hcdm-formplugin");

    /**
     * 引入抛出异常
     */
    SWCI18NParam IMPORT_START_ERROR = new SWCI18NParam("详情请查日志分析", "DynamicEntryImportStartEdit_2",
            "swc-hcdm-formplugin");
}
