/*
 * Contract for recording an import error message for one row through an ImportLogger.
 */
package kd.swc.hcdm.business.imports;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.ImportLogger;

public interface IImportDataLogger {

    public void logger(DynamicObject dyObj, int rowIndex, String errorMsg, ImportLogger logger);

}
