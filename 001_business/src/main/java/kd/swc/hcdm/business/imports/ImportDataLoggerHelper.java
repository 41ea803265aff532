/*
 * Holds two import helpers: one writes a row's error as prefix, message and suffix log entries,
 * and the other keeps only rows whose spreadsheet lines have no logged errors. Both read the
 * logger's log cache, which is keyed by row index.
 */
package kd.swc.hcdm.business.imports;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.ImportLogger;
import kd.swc.hcdm.common.entity.adjfile.ImportRowEntity;
import kd.swc.hsbp.common.util.SWCStringUtils;

public class ImportDataLoggerHelper {
    public static void preSuffixSplicingMsgLog(int rowIndex,String errorMsg,ImportLogger logger,String prefixMsg,String suffixMsg){
        Map<Integer, List<ImportLogger.ImportLog>> logCache = logger.getLogCache();
        if (logCache.get(rowIndex) != null) {
            List<ImportLogger.ImportLog> importLogs = logCache.get(rowIndex);
            if (SWCStringUtils.isNotEmpty(prefixMsg)) {
                // With a prefix given, index 0 of the existing row list is taken to be the prefix,
                // so the new message goes in at index 1, followed by the "、" separator; without a
                // prefix it goes first.
                importLogs.add(1,new ImportLogger.ImportLog(errorMsg + "\u3001"));
            } else {
                importLogs.add(0,new ImportLogger.ImportLog(errorMsg + "\u3001"));
            }
            logger.setLogCache(logCache);
        } else {
            // First error for this row: entries are written in the order prefix (when not empty),
            // message, suffix, and logAll(...).fail() marks the row failed.
            List<ImportLogger.ImportLog> importLogs = new ArrayList<>(10);
            if (SWCStringUtils.isNotEmpty(prefixMsg)) {
                importLogs.add(new ImportLogger.ImportLog(prefixMsg));
            }
            importLogs.add(new ImportLogger.ImportLog(errorMsg));
            importLogs.add(new ImportLogger.ImportLog(suffixMsg));
            logger.logAll(rowIndex, importLogs).fail();
        }
    }


    public static List<ImportRowEntity> filterImportableData(MainEntityType mainEntityType, List<ImportRowEntity> rowInfos,ImportLogger logger) {
        // Any row index with cached logs counts as an error row, whatever the message.
        Set<Integer> errorRowIndexs = logger.getLogCache().keySet();
        List<ImportRowEntity> importableRowInfos = new ArrayList<>();
        for (ImportRowEntity rowInfo : rowInfos) {
            JSONObject jsonObject = rowInfo.getData();
            JSONArray jsonArray = jsonObject.getJSONArray("entryentity");
            int stratIndex = rowInfo.getRowIndex();
            if (null != jsonArray && !jsonArray.isEmpty()) {
                // 判断关联的分录行中是否存在错误数据
                int jsonArrSize = jsonArray.size();
                boolean isErrorData = false;
                for (int i = 0; i < jsonArrSize; i++) {
                    int entryIndex = stratIndex + i;
                    if (errorRowIndexs.contains(entryIndex)) {
                        isErrorData = true;
                        break;
                    }
                }
                if (!isErrorData) {
                    importableRowInfos.add(rowInfo);
                }
            } else {
                if (!errorRowIndexs.contains(stratIndex)) {
                    importableRowInfos.add(rowInfo);
                }
            }
        }
        return importableRowInfos;
    }
}
