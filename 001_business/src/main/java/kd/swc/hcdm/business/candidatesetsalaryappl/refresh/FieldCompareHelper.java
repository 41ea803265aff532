/*
 * Compares an old and a new field value by type and, when they differ, marks the FieldChangeInfo
 * as changed and fills in display strings for both sides. Each method writes to changeInfo only
 * when it finds a difference, so an unchanged field leaves the object as it was. Null is first
 * replaced by a default (0, zero, empty string, id 0 or a fixed date), so null and that default
 * count as equal.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl.refresh;

import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hcdm.business.candidatesetsalaryappl.export.ChangeInfoExportTask;
import kd.swc.hcdm.business.candidatesetsalaryappl.refresh.entity.FieldChangeInfo;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCDateUtils;

import org.apache.commons.lang3.StringUtils;

public class FieldCompareHelper {
    /**
     * Log entries from this helper are recorded under ChangeInfoExportTask's name.
     */
    protected static final Log logger = LogFactory.getLog(ChangeInfoExportTask.class);

    public static void compareIntegerProp(Object oldVal, Object newVal, FieldChangeInfo changeInfo) {

        // Null becomes 0, so null against 0 is no change; a non-Integer value throws
        // ClassCastException.
        Integer oldShowValue = oldVal == null ? 0 : (Integer) oldVal;
        Integer newShowValue = newVal == null ? 0 : (Integer) newVal;
        if(oldShowValue.compareTo(newShowValue) != 0){
            changeInfo.setChange(true);
            changeInfo.setOldValue(oldShowValue.toString());
            changeInfo.setNewValue(newShowValue.toString());

        }
    }

    public static void compareDecimalProp(Object oldVal, Object newVal, FieldChangeInfo changeInfo) {

        BigDecimal oldShowValue = oldVal == null ? BigDecimal.ZERO : (BigDecimal) oldVal;
        BigDecimal newShowValue = newVal == null ? BigDecimal.ZERO : (BigDecimal) newVal;
        // compareTo ignores scale, so 1.0 against 1.00 is no change.
        if(oldShowValue.compareTo(newShowValue) != 0){
            changeInfo.setChange(true);
            changeInfo.setOldValue(oldShowValue.toString());
            changeInfo.setNewValue(newShowValue.toString());
        }
    }

    public static void compareCommon(Object oldVal, Object newVal, FieldChangeInfo changeInfo) {
        // Values are compared by their toString form, so null and an empty string match.
        String oldShowValue = oldVal == null ? "" : oldVal.toString();
        String newShowValue = newVal == null ? "" : newVal.toString();

        if(!StringUtils.equals(oldShowValue, newShowValue)){
            changeInfo.setChange(true);
            changeInfo.setOldValue(oldShowValue);
            changeInfo.setNewValue(newShowValue);
        }
    }

    public static void compareMulBasedataProp(Object oldVal, Object newVal, FieldChangeInfo changeInfo) {
        Set<Long> oldIds = Sets.newHashSetWithExpectedSize(16);
        Set<Long> newIds = Sets.newHashSetWithExpectedSize(16);
        StringBuilder oldShowValueStr = new StringBuilder();
        StringBuilder newShowValueStr = new StringBuilder();
        if(oldVal != null){
            for(DynamicObject dyn : (DynamicObjectCollection) oldVal){
                oldIds.add(dyn.getLong("id"));
                // Names are joined with no separator, in collection order.
                oldShowValueStr = oldShowValueStr.append(dyn.getString("name"));
            }
        }

        if(newVal != null){
            for(DynamicObject dyn : (DynamicObjectCollection) newVal){
                newIds.add(dyn.getLong("id"));
                newShowValueStr = newShowValueStr.append(dyn.getString("name"));
            }
        }

        // Only the id sets are compared, so order does not matter: {1,2} against {2,1} is no
        // change, while {1} against {1,2} is a change.
        if(!(oldIds.size() == newIds.size() && oldIds.containsAll(newIds))){
            changeInfo.setChange(true);
            changeInfo.setOldValue(oldShowValueStr.toString());
            changeInfo.setNewValue(newShowValueStr.toString());
        }
    }

    public static void compareTimeProp(Object oldVal, Object newVal, FieldChangeInfo changeInfo) {
        try{
            // Null is replaced by a fixed parsed date, so null and that exact date compare equal.
            Date oldDate = oldVal == null ? SWCDateTimeUtils.parseDate("1900-01-01") : ((Date) oldVal);
            Date newDate = newVal == null ? SWCDateTimeUtils.parseDate("1900-01-01") : ((Date) newVal);
            if(!SWCDateUtils.isEqual(oldDate, newDate)){
                changeInfo.setChange(true);
                // The display value of a null side is an empty string, not the fixed date.
                changeInfo.setOldValue(oldVal == null ? "" : SWCDateTimeUtils.format(oldDate, "yyyy-MM-dd hh:mm:ss"));
                changeInfo.setNewValue(newVal == null ? "" : SWCDateTimeUtils.format(newDate, "yyyy-MM-dd hh:mm:ss"));
            }
        }catch(ParseException e){

            logger.error("compareTimeProp error:", e);

            // The only parsing here is of the constant date; a failure is logged and rethrown as
            // KDBizException.
            throw new KDBizException(e, new ErrorCode("", "compareTimeProp error:" + e.getMessage()));
        }
    }

    public static void compareBasedataProp(Object oldVal, Object newVal, FieldChangeInfo changeInfo) {
        // Base data is compared by id only, so a changed name with the same id is not a change.
        long oldId = oldVal == null ? 0L : ((DynamicObject) oldVal).getLong("id");
        long newId = newVal == null ? 0L : ((DynamicObject) newVal).getLong("id");
        if(oldId != newId){
            changeInfo.setChange(true);
            changeInfo.setOldValue(oldVal == null ? "" : ((DynamicObject) oldVal).getString("name"));
            changeInfo.setNewValue(newVal == null ? "" : ((DynamicObject) newVal).getString("name"));
        }
    }

}
