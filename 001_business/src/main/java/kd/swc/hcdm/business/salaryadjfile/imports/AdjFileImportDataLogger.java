/*
 * Implements the import data logger for salary adjustment file imports. It holds a localized
 * prefix and a localized suffix message, and hands them, together with the row index, the incoming
 * error text and the ImportLogger, to ImportDataLoggerHelper.preSuffixSplicingMsgLog. The default
 * prefix contains one %s placeholder.
 */
package kd.swc.hcdm.business.salaryadjfile.imports;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.ImportLogger;
import kd.swc.hcdm.business.imports.IImportDataLogger;
import kd.swc.hcdm.business.imports.ImportDataLoggerHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * <p>
 * 定调薪档案引入日志前，后缀和校验信息的拼接并调用自定义引入日志器执行记录
 * </p>
 * 
 */

public class AdjFileImportDataLogger implements IImportDataLogger {

/**
 * Keeps both default messages, which are loaded from the swc-hcdm-business resources when the
 * fields are initialized.
 */
public AdjFileImportDataLogger() {}

/**
 * Field initializers run before this body, so the given prefix overwrites the loaded default while
 * the suffix keeps its default text.
 */
public AdjFileImportDataLogger(String prefixErrorMsg) {
    this.prefixErrorMsg = prefixErrorMsg;
}

/**
 * <p>
 * 日志前缀
 * </p>
 */
private String prefixErrorMsg = ResManager.loadKDString("定调薪档案编号：%s ", "AdjFileImportDataLogger_1",
    "swc-hcdm-business", new Object[0]);
/**
 * <p>
 * 日志后缀
 * </p>
 */
private String suffixErrorMsg = ResManager.loadKDString("不存在或者不符合字段筛选条件，请调整。",
    "AdjFileImportDataLogger_2", "swc-hcdm-business", new Object[0]);
private static String SALARYADJFILE = "salaryadjfile";

private static String SALARYADJFILE_NUMBER = "salaryadjfile.number";

/**
 * The dyObj argument is not read, so the logged text depends only on the row index, the error text
 * and the two stored fields.
 */
@Override
public void logger(DynamicObject dyObj, int rowIndex, String errorMsg, ImportLogger logger) {
    // 错误信息+前缀+后缀
    ImportDataLoggerHelper.preSuffixSplicingMsgLog(rowIndex, errorMsg, logger, this.prefixErrorMsg, this.suffixErrorMsg);
}

/**
 * 根据实体类型获取档案编号
 * 
 * @param dyObj 动态对象
 * @return 档案编号
 */
@SuppressWarnings("unused")
private String getFileNumberByEntity(DynamicObject dyObj) {
    String extendName = dyObj.getDataEntityType().getExtendName();
    String fileNumber = "";
    if (SWCStringUtils.equals(extendName, "hcdm_adjfileinfo")) {
        fileNumber = dyObj.getString("number");
    } else if (SWCStringUtils.equals(extendName, "entryentity")) {
        DynamicObject decideSalObj = (DynamicObject)dyObj.getParent();
        if (null != decideSalObj) {
            fileNumber = decideSalObj.getString(SALARYADJFILE_NUMBER);
        }
    } else if (SWCStringUtils.equals(extendName, "hcdm_decidesalary")) {
        fileNumber = dyObj.getString(SALARYADJFILE_NUMBER) == null ? dyObj.getString(SALARYADJFILE)
            : dyObj.getString(SALARYADJFILE_NUMBER);
    }
    return fileNumber;
}
}
