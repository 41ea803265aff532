/*
 * Records an error message against a spreadsheet row in the import logger, ignoring the entity
 * passed in.
 */
package kd.swc.hcdm.business.imports;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.ImportLogger;

public class DefaultImportDataLogger implements IImportDataLogger {

    @Override
    public void logger(DynamicObject dyObj, int rowIndex, String errorMsg, ImportLogger logger) {
        Map<Integer, List<ImportLogger.ImportLog>> logCache = logger.getLogCache();
        // A row with cached logs gets the message appended; otherwise log(...).fail() creates its
        // entry and marks it failed.
        if (logCache.get(rowIndex) != null) {
            logCache.get(rowIndex).add(new ImportLogger.ImportLog(errorMsg));
            logger.setLogCache(logCache);
        } else {
            logger.log(rowIndex, errorMsg).fail();
        }
    }
}
