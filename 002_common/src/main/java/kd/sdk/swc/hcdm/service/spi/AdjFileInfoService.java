/*
 * Declares the operations other applications call on salary adjustment files and records: saving,
 * disabling and abandoning files, saving records and data, a paged query and latest-date lookups.
 * Each write takes its rows as a list of string-keyed maps and returns a string-keyed map.
 */
package kd.sdk.swc.hcdm.service.spi;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * 定调薪档案服务（供其他应用调用）
 */
public interface AdjFileInfoService {

    Map<String, Object> saveAdjFile(String uuid, boolean endOperate, List<Map<String, Object>> paramsList);

    Map<String, Object> unableAdjFile(String uuid, boolean endOperate, List<Map<String, Object>> paramsList);

    Map<String, Object> abandonAdjFile(String uuid, boolean endOperate, List<Map<String, Object>> paramsList);

    Map<String, Object> saveDecAdjRecord(List<Map<String, Object>> paramsList);

    /**
     * The batch saves take the same uuid and endOperate pair as the file operations, while
     * saveDecAdjRecord and saveDecAdjData take only the rows.
     */
    Map<String, Object> saveBatchDecAdjRecord(String uuid, boolean endOperate, List<Map<String, Object>> paramsList);

    Map<String, Object> saveDecAdjData(List<Map<String, Object>> paramsList);

    Map<String, Object> saveBatchDecAdjData(String uuid, boolean endOperate, List<Map<String, Object>> paramsList);

    DynamicObjectCollection getDecAdjInfos(List<String> selectProperties, QFilter[] qFilters, String orderBy, int start, int limit);

    Map<Long, List<Object>> getMaxDateByFileBOId(Set<Long> fileBOIds);

    Map<Long, Map<Long, List<Object>>> getMaxDateByFileAndItemId(Map<Long, Set<Long>> fileItemIdMap);
}
