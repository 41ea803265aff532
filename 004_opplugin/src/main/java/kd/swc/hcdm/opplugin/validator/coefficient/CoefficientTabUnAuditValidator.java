/*
 * Blocks unaudit of salary standard coefficient tables that already have coefficients pointing at
 * them. validate collects the ids of the records being unaudited. queryReceivedTabIds counts the
 * coefficient rows per table in one SQL query. Every table with a count above zero gets a fatal
 * error that names it.
 */
package kd.swc.hcdm.opplugin.validator.coefficient;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.swc.hcdm.business.HCDMDbHelper;

public class CoefficientTabUnAuditValidator extends AbstractValidator
{
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        //系数表id, dataEntity
        Map<Long, ExtendedDataEntity> tabIdEntityMap = new HashMap<>(dataEntities.length);
        // Each id goes into both structures: the map finds the record again for its name, and the
        // list binds the SQL placeholders in order.
        List<Long> tabIdList = new ArrayList<>(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            long tabId = dataEntity.getDataEntity().getLong("id");
            tabIdEntityMap.put(tabId, dataEntity);
            tabIdList.add(tabId);
        }

        Set<Long> receivedTabIds = queryReceivedTabIds(tabIdList);
        String pattern = ResManager.loadKDString("【薪酬标准系数表-{0}】已关联系数，无法反审核。","CoefficientTabUnAuditValidator_0", "swc-hcdm-opplugin");
        for (Long receivedTabId : receivedTabIds) {
            ExtendedDataEntity extendedDataEntity = tabIdEntityMap.get(receivedTabId);
            // Skips any id the query returned that is not among the records being checked.
            if (extendedDataEntity == null) {
                continue;
            }
            String content = MessageFormat.format(pattern, extendedDataEntity.getDataEntity().getString("name"));
            addFatalErrorMessage(extendedDataEntity, content);
        }
    }

    /**
     * 查询系数表id中已被引用的系数表集合
     *
     * @param tabIdList 待查询系数表id列表
     * @return 已关联系数的系数表id集合
     */
    private Set<Long> queryReceivedTabIds(List<Long> tabIdList){
        // One placeholder is generated per id, and the ids are bound in the same order. Grouping
        // by table id gives one row per referenced table, so a table with no coefficients returns
        // no row and passes.
        String sql = "select c.fcoefficienttabid tabid,count(c.fid) coeffnum from t_hcdm_coefficient c " +
                "where  c.fcoefficienttabid in " + HCDMDbHelper.getFidHolder(tabIdList.size()) + " group by c.fcoefficienttabid";
        List<Object> paramList = new ArrayList<>(10);
        paramList.addAll(tabIdList);
        Set<Long> errorSet = new HashSet<>(tabIdList.size());
        try (DataSet queryDataSet = HCDMDbHelper.queryDataSet(sql, paramList.toArray())) {
            while (queryDataSet.hasNext()) {
                Row row = queryDataSet.next();
                Integer coeffNum = row.getInteger("coeffnum");
                if(coeffNum!=null&&coeffNum>0) {
                    //存在系数表及系数
                    errorSet.add(row.getLong("tabid"));
                }
            }
        }
        return errorSet;
    }
}
