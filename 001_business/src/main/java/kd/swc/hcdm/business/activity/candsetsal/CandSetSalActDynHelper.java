/*
 * Builds and queries candidate salary-setting activity records of hcdm_candsetsalact, each linked
 * to an activity base record and an onboarding bill. createCanSetSalActDyn copies onboarding
 * fields into the header and into one new entry row, and flags whether a candidate bill exists for
 * the offer number. The query methods build "in" filters on onboarding ids or record ids and
 * delegate to query, which loads full objects when no field list is given. Creating a record does
 * not save it; callers use saveOne or save.
 */
package kd.swc.hcdm.business.activity.candsetsal;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hcdm.business.candidatesetsalaryappl.CandidateBillHelper;

/**
 * 类描述: 核定活动扩展信息操作
 */
public class CandSetSalActDynHelper {
    static HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_candsetsalact");
    /**
     * Default field list. It reaches through activitybase so that the base record's status and
     * error fields come back with each record.
     */
    static String select = "modifier,"
            + "modifytime,"
            + "onbrdinfoid,"
            + "candsetsalapplid,"
            + "candsetsalapplnum,"
            + "iscandsetsal,"
            + "activitybase.id,"
            + "activitybase.activitystatus,"
            + "activitybase.activityins,"
            + "activitybase.modifier,"
            + "activitybase.modifytime,"
            + "activitybase.isactright,"
            + "activitybase.errortype,"
            + "activitybase.errormsg";

    public static DynamicObject createCanSetSalActDyn(DynamicObject activityBase, DynamicObject onbrdBillDyn){
        DynamicObject candidateSetSalAct = serviceHelper.generateEmptyDynamicObject();
        candidateSetSalAct.set("activitybase",activityBase);
        candidateSetSalAct.set("onbrdinfoid",onbrdBillDyn.getLong("id"));
        // Every record built here starts with iscandsetsal "1".
        candidateSetSalAct.set("iscandsetsal", "1");
        candidateSetSalAct.set("onbrdinfonum",onbrdBillDyn.get("billno"));

        DynamicObjectCollection actEntryList = candidateSetSalAct.getDynamicObjectCollection("entryentity");
        // Each new record gets exactly one entry row, filled from the onboarding bill.
        DynamicObject actEntry = actEntryList.addNew();
        String offerNumber = onbrdBillDyn.getString("offernumber");
        actEntry.set("avatar",onbrdBillDyn.get("picturefield"));
        actEntry.set("candidate",onbrdBillDyn.get("candidate"));
        actEntry.set("offerid",onbrdBillDyn.get("offerid"));
        actEntry.set("offernumber",offerNumber);
        actEntry.set("recruittype",onbrdBillDyn.get("recruittype"));

        DynamicObject candidateBill = CandidateBillHelper.getCandidateBillByOfferCode(offerNumber);
        // Set to "1" when a candidate bill is found for the offer number, otherwise "0".
        actEntry.set("isoffersetsal",candidateBill == null? "0":"1");
        return candidateSetSalAct;
    }

    public static DynamicObject[] queryNoStartActByOnbrdInfoIds(Set<Long> onbrdInfoIds){
        // Keeps only records whose base status is "0", the status createActBaseByInsId assigns to
        // new base records.
        QFilter filter = new QFilter("activitybase.activitystatus","=","0");
        filter.and("onbrdinfoid","in",onbrdInfoIds);
        return query(select, new QFilter[]{filter});
    }

    public static DynamicObject[] queryByOnbrdInfoIds(List<Long> onbrdInfoIds){
        return queryByOnbrdInfoIds( select,onbrdInfoIds);
    }

    public static DynamicObject[] queryByOnbrdInfoIds(String selectFields, List<Long> onbrdInfoIds){
        QFilter filter = new QFilter("onbrdinfoid","in",onbrdInfoIds);
        return query(selectFields, new QFilter[]{filter});
    }

    public static DynamicObject[] queryByIds(String selectFields, List<Long> ids){
        QFilter filter = new QFilter("id","in",ids);
        return query(selectFields, new QFilter[]{filter});
    }

    public static DynamicObject[] query(String selectFields, QFilter[] filters){
        // A null or empty field list loads complete objects; otherwise only the listed fields are
        // queried.
        if (StringUtils.isEmpty(selectFields)){
            return serviceHelper.loadDynamicObjectArray(filters);
        }
        return serviceHelper.query(selectFields,filters);
    }

    public static void saveOne(DynamicObject candSetSalActDyn){
        serviceHelper.saveOne(candSetSalActDyn);
    }

    public static void save(DynamicObject[] candSetSalActDyns){
        serviceHelper.save(candSetSalActDyns);
    }
}
