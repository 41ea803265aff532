/*
 * Detaches records from their candidate salary application and resets the status of each linked
 * activity base. The one public method clears candsetsalapplid and candsetsalapplnum on every
 * given record and collects the referenced activity base ids. It then loads those rows from
 * hcdm_activitybase and sets activitystatus to "0". It saves the records first and the activity
 * bases second.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class CandSetSalApplidHelper {
    /**
     * The private constructor leaves the class with static members only.
     */
    private CandSetSalApplidHelper(){

    }

    public static void updateCandSetSalApplid(DynamicObject[]  candSetSalApplidDys){
        if (ArrayUtils.isEmpty(candSetSalApplidDys)){
            return;
        }
        // The LinkedHashSet keeps one id per activity base in first-seen order, so two records on
        // the same activity base produce a single id in the filter.
        Set<Long> activityBaseIds = new LinkedHashSet<>(candSetSalApplidDys.length);
        Arrays.stream(candSetSalApplidDys).forEach(candSetSalApplidDy -> {
            candSetSalApplidDy.set("candsetsalapplid",null);
            candSetSalApplidDy.set("candsetsalapplnum",null);
            activityBaseIds.add(candSetSalApplidDy.getLong("activitybase.id"));
        });

        QFilter filter = new QFilter("id","in",activityBaseIds);
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_activitybase");
        DynamicObject[] activityBaseDys = helper.query("id,activitystatus",filter.toArray(),"id desc");
        Arrays.stream(activityBaseDys).forEach(activityBaseDy -> {
            activityBaseDy.set("activitystatus","0");
        });

        SaveServiceHelper.save(candSetSalApplidDys);

        SaveServiceHelper.save(activityBaseDys);
    }
}
