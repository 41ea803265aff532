/*
 * Fills in missing salary fields on candidate records before they are saved, and adds no error
 * messages. validate sorts the records into two maps: those lacking salaryadjorg, keyed by offer
 * id, and those lacking stdscm but having a salary structure, grouped by structure id.
 * getSalaryAdjOrgByOfferID resolves each offer's admin org and asks a remote HR strategy service
 * for the matching business unit. getStdScm then looks up standard schemes per structure. The
 * order matters because the scheme step reads salaryadjorg, so a value filled by the first step
 * can decide which scheme is picked.
 */
package kd.swc.hcdm.opplugin.validator.canditate;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hcdm.business.salarystandardscm.SalaryStandardScmHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCMServiceUtils;

public class CandidateSaveValidator extends AbstractValidator
{
    private final Log LOGGER = LogFactory.getLog(CandidateSaveValidator.class);
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (ArrayUtils.isEmpty(dataEntities)) {
            return;
        }

        // The map is keyed by offer id, so when two records share one offer only the last is kept
        // and the earlier one is never filled.
        HashMap<Long,ExtendedDataEntity> salaryadjOrgMap = Maps.newHashMapWithExpectedSize(dataEntities.length);
        HashMap<Long,List<ExtendedDataEntity>> salaryStructureMap = Maps.newHashMapWithExpectedSize(dataEntities.length);
        for (final ExtendedDataEntity dataEntity : dataEntities) {

            DynamicObject dy=dataEntity.getDataEntity();
            if (null==dy.get("salaryadjorg")){
                salaryadjOrgMap.put(dy.getLong("offerid"),dataEntity);
            }
            // Records are grouped by structure id so each structure is looked up once, however
            // many records share it.
            if (null==dy.get("stdscm")&&null!=dy.get("salarystructure")){
                List<ExtendedDataEntity> list = salaryStructureMap.computeIfAbsent(dy.getLong("salarystructure.id"),(key)->{
                    return Lists.newArrayListWithExpectedSize(4);
                });
                list.add(dataEntity);
            }
        }

        getSalaryAdjOrgByOfferID(salaryadjOrgMap);

        getStdScm(salaryStructureMap);

    }

    private void getSalaryAdjOrgByOfferID(HashMap<Long,ExtendedDataEntity> salaryAdjOrgMap) {
        if (CollectionUtils.isEmpty(salaryAdjOrgMap)) {
            return;
        }
        // Reads each offer's id and its peadminorg from the offer base entity for every offer that
        // needs an org.
        SWCDataServiceHelper helper=new SWCDataServiceHelper("tso_somk_offerbase");
        QFilter filter=new QFilter("id","in",salaryAdjOrgMap.keySet());
        DynamicObject[] dys=helper.query("id,peadminorg.id",new QFilter[]{filter});
        if (ArrayUtils.isEmpty(dys)) {
            return;
        }

        // Inverts the result to admin org id → offer ids, so the service call lists each admin org
        // only once.
        Map<Long,List<Long>> map=Maps.newHashMapWithExpectedSize(dys.length);
        for (final DynamicObject dy : dys) {
             List<Long> list=map.computeIfAbsent(dy.getLong("peadminorg.id"), (key)->{
                return Lists.newArrayListWithExpectedSize(16);
            });
            list.add(dy.getLong("id"));
        }

        if (!CollectionUtils.isEmpty(map)){

                Map<Long, Set<Long>> orgId2BusinessType = Maps.newHashMapWithExpectedSize(map.size());
                for (Long aAdminOrgId : map.keySet()) {
                    // Every admin org is paired with the same single business type code, and one
                    // service call covers all the orgs.
                    orgId2BusinessType.put(aAdminOrgId,Sets.newHashSet(107020L));
                }

                LOGGER.info("CandidateSaveValidator.getSalaryadjOrgByofferID pram= {}", orgId2BusinessType);
                // 返回格式 [{"hrBuId":12345678,"adminOrgId":567956},{"hrBuId":987654321,"adminOrgId":653211}]
                List<Map<String, Long>> result = (List<Map<String, Long>>) SWCMServiceUtils.invokeHRMPService(
                        "hrcs", "IHRCSStrategyService", "getHrBuByBusinessType", new Object[]{
                                orgId2BusinessType, 1010L
                        });

                LOGGER.info("CandidateSaveValidator.getSalaryadjOrgByofferID result= {}", result);

                // 将返回的数据列表转换为一个Map，其中键是adminOrgId，值是hrBuId
                Map<Long, Long>  buMap= Maps.newHashMapWithExpectedSize(16);
                if(!CollectionUtils.isEmpty(result)){
                    for (Map<String, Long> temMap : result) {
                        // A row missing adminOrgId or hrBuId still goes into the map, with a null
                        // key or a null value.
                        buMap.put(temMap.get("adminOrgId"),temMap.get("hrBuId"));
                    }
                }

                for (final Map.Entry<Long, List<Long>> entry : map.entrySet()) {
                    // An admin org with no returned business unit gives null here, and that null
                    // is still written into salaryadjorg for each of its offers.
                    Long hrBuId=buMap.get(entry.getKey());

                    for (final Long offerID : entry.getValue()) {
                        ExtendedDataEntity dataEntity= salaryAdjOrgMap.get(offerID);
                        dataEntity.getDataEntity().set("salaryadjorg",hrBuId);
                    }
                }

            }
    }

    private void getStdScm(HashMap<Long,List<ExtendedDataEntity>> salaryStructureMap ) {
        if (CollectionUtils.isEmpty(salaryStructureMap)) {
            return;
        }

        // A structure that is missing from the returned map yields a null list, which getStdScmVid
        // ignores.
        Map<Long,List<DynamicObject>> listMap= SalaryStandardScmHelper.queryStdScmMapByStructureIds(salaryStructureMap.keySet());
        if (CollectionUtils.isEmpty(listMap)) {
            return;
        }

        for (final Map.Entry<Long, List<ExtendedDataEntity>> entry : salaryStructureMap.entrySet()) {
            for (final ExtendedDataEntity dataEntity : entry.getValue()) {
                List<DynamicObject> list=listMap.get(entry.getKey());
                getStdScmVid(dataEntity,list);
            }
        }
    }

    /**
     * Picks the scheme version for one record. With exactly one candidate it takes that scheme's
     * sourcevid outright. With several candidates it needs salaryadjorg and takes the candidate
     * whose createorg matches it. Example: candidates created by orgs 10 and 20, with
     * salaryadjorg.id 20, give the second candidate's sourcevid. If several candidates match, the
     * last one in the list wins. If none match, or salaryadjorg is empty, stdscm stays empty.
     */
    private void getStdScmVid(ExtendedDataEntity dataEntity,List<DynamicObject> list) {
        if (!CollectionUtils.isEmpty(list)){
            if (list.size()==1){
                dataEntity.getDataEntity().set("stdscm",list.get(0).getLong("sourcevid"));
            }else {
                if (null==dataEntity.getDataEntity().get("salaryadjorg")){
                    return;
                }
                for (final DynamicObject stdScmDy : list) {
                    if (stdScmDy.getLong("createorg.id")==dataEntity.getDataEntity().getLong("salaryadjorg.id")){
                        dataEntity.getDataEntity().set("stdscm", stdScmDy.getLong("sourcevid"));
                    }
                }

            }

        }
    }
}
