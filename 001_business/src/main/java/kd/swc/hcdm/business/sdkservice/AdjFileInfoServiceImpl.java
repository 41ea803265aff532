/*
 * Implements the AdjFileInfoService SPI by handing each call unchanged to a helper created for
 * that call. Adjustment file save, disable, abandon and max-date lookups go to
 * AdjFileInfoServiceHelper. Decision adjustment data and record saves and queries go to
 * DecAdjInfoServiceHelper. No state is kept between calls, and no method catches anything, so
 * results and exceptions come straight from the helper.
 */
package kd.swc.hcdm.business.sdkservice;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.sdk.swc.hcdm.service.spi.AdjFileInfoService;
import kd.swc.hcdm.business.salaryadjfile.AdjFileInfoServiceHelper;
import kd.swc.hcdm.business.salaryadjfile.DecAdjInfoServiceHelper;

public class AdjFileInfoServiceImpl implements AdjFileInfoService {

    /**
     * Passes uuid, endOperate and the parameter list through as given; the returned map is exactly
     * what the helper builds.
     */
    @Override
    public Map<String, Object> saveAdjFile(String uuid, boolean endOperate, List<Map<String, Object>> paramsList) {
        AdjFileInfoServiceHelper helper = new AdjFileInfoServiceHelper();
        return helper.saveAdjFile(uuid, endOperate, paramsList);
    }

    /**
     * The single-call variant takes only the parameter list, unlike saveBatchDecAdjData, which
     * also carries uuid and endOperate.
     */
    @Override
    public Map<String, Object> saveDecAdjData(List<Map<String, Object>> paramsList) {
        DecAdjInfoServiceHelper helper = new DecAdjInfoServiceHelper();
        return helper.saveDecAdjData(paramsList);
    }

    /**
     * The result maps each given file business object id to the list the helper produces; the
     * contents of that list are decided entirely by the helper.
     */
    @Override
    public Map<Long, List<Object>> getMaxDateByFileBOId(Set<Long> fileBOIds) {
        AdjFileInfoServiceHelper helper = new AdjFileInfoServiceHelper();
        return helper.getMaxDateByFileBOId(fileBOIds);
    }

    /**
     * The input maps file ids to sets of item ids, and the result is nested the same way: file id,
     * then item id, then list.
     */
    @Override
    public Map<Long, Map<Long, List<Object>>> getMaxDateByFileAndItemId(Map<Long, Set<Long>> fileItemIdMap) {
        AdjFileInfoServiceHelper helper = new AdjFileInfoServiceHelper();
        return helper.getMaxDateByFileAndItemId(fileItemIdMap);
    }

    @Override
    public Map<String, Object> unableAdjFile(String uuid, boolean endOperate, List<Map<String, Object>> paramsList) {
        AdjFileInfoServiceHelper helper = new AdjFileInfoServiceHelper();
        return helper.unableAdjFile(uuid, endOperate, paramsList);
    }

    @Override
    public Map<String, Object> abandonAdjFile(String uuid, boolean endOperate, List<Map<String, Object>> paramsList) {
        AdjFileInfoServiceHelper helper = new AdjFileInfoServiceHelper();
        return helper.abandonAdjFile(uuid, endOperate, paramsList);
    }

    /**
     * The batch variants of data and record saves add uuid and endOperate to the call, which the
     * single variants never pass.
     */
    @Override
    public Map<String, Object> saveBatchDecAdjData(String uuid, boolean endOperate,
        List<Map<String, Object>> paramsList) {
        DecAdjInfoServiceHelper helper = new DecAdjInfoServiceHelper();
        return helper.saveBatchDecAdjData(uuid, endOperate, paramsList);
    }

    @Override
    public Map<String, Object> saveDecAdjRecord(List<Map<String, Object>> paramsList) {
        DecAdjInfoServiceHelper helper = new DecAdjInfoServiceHelper();
        return helper.saveDecAdjRecord(paramsList);
    }

    @Override
    public Map<String, Object> saveBatchDecAdjRecord(String uuid, boolean endOperate,
        List<Map<String, Object>> list) {
        DecAdjInfoServiceHelper helper = new DecAdjInfoServiceHelper();
        return helper.saveBatchDecAdjRecord(uuid, endOperate, list);
    }

    /**
     * Paging is left to the helper: start and limit, together with the filters and orderBys, are
     * forwarded without checks.
     */
    @Override
    public DynamicObjectCollection getDecAdjInfos(List<String> selectProperties, QFilter[] qFilters,
                                                  String orderBys, int start, int limit) {
        return new DecAdjInfoServiceHelper().getDecAdjInfos(selectProperties, qFilters, orderBys, start, limit);
    }
}
