/*
 * Migrates the saved filter schemes of the report form hcdm_adjdetailreport to current field keys.
 * displayUpdate reads each scheme row of that form and unpacks its JSON down to the list of filter
 * rows. It renames or drops the rows whose FieldName matches an old key, then re-packs the JSON
 * only for schemes that changed. The changed schemes are collected in memory while the query
 * DataSet is open. They are then written in one batch update inside a new transaction, all with
 * the same modify time.
 */
package kd.swc.hcdm.business.report.service;

import com.google.common.collect.Lists;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hsbp.common.util.SWCDbUtil;
import kd.swc.hsbp.common.util.SWCListUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * @desc:更新历史的显示方案
 */
public class SchemeUpdateService {
    /**
     * Rewrites the stored filter schemes of the form hcdm_adjdetailreport so that field keys saved
     * under older names point to the current report fields. A scheme is written back only if at
     * least one of its filter rows was renamed or removed. Running it again changes nothing,
     * because every renamed key is a target that no case matches.
     */
    public static void displayUpdate(){
        // Only schemes saved for this one form are read; fscheme holds the whole scheme as JSON
        // text and fschemeid is the key the later update matches on.
        String querySql = "select fschemeid,fformid,fschemename, fscheme,fmodifytime from t_bas_filterscheme where fformid = ?" ;
        Object[] params = {"hcdm_adjdetailreport"};
        // Each entry holds the new fscheme JSON, the modify time and the scheme id, in the order
        // of the three placeholders in the update statement.
        List<Object[]> updateParams = Lists.newArrayListWithExpectedSize(10);
        // The DataSet is closed when this block ends, before the update runs, so every read
        // finishes before any write.
        try (DataSet schemeDataSet = DB.queryDataSet("getSalaryRptFilterScheme", DBRoute.basedata,
                querySql, params)) {
            // One timestamp is taken for the whole run, so every scheme updated together gets the
            // same fmodifytime.
            Date modifyTime = new Timestamp(System.currentTimeMillis());
            for (Row row : schemeDataSet) {
                String customfilters;
                String schemes = row.getString("fscheme");
                // fscheme parses into a map with two parts used here: custfilters, a JSON string,
                // and commfilters, a nested map.
                Map<String, Object> filterMap = SerializationUtils.fromJsonString(schemes, HashMap.class);
                customfilters = (String) filterMap.get("custfilters");
                // A scheme with no custfilters is skipped even if its commfilters hold filter
                // rows.
                if (StringUtils.isEmpty(customfilters)) {
                    continue;
                }
                Map<String, Object> fieldMap = SerializationUtils.fromJsonString(customfilters, HashMap.class);
                // commfilters is read as a map of strings; its filtergridap entry is itself JSON
                // text, so the filter rows are encoded twice inside fscheme.
                Map<String, String> commFilters = (Map<String, String>) filterMap.get("commfilters");
                if (SWCObjectUtils.isEmpty(commFilters) || commFilters.isEmpty()) {
                    continue;
                }
                String filterGridAp = commFilters.get("filtergridap");
                if (SWCStringUtils.isEmpty(filterGridAp)) {
                    continue;
                }
                // Parsing filtergridap yields the grid map whose FilterRow list holds one map per
                // filter condition, each naming its field under FieldName.
                Map<String, Object> commFiltersMap = SerializationUtils.fromJsonString(filterGridAp, HashMap.class);
                List<Map<String, Object>> filterRows = (List<Map<String, Object>>) commFiltersMap.get("FilterRow");
                if (SWCListUtils.isEmpty(filterRows)) {
                    continue;
                }
                // Set when any row is renamed or removed; it alone decides whether this scheme is
                // written back.
                boolean isupdate = false;
                // An explicit iterator is used because the removal cases call iterator.remove() to
                // drop a row while the list is being walked.
                for (Iterator<Map<String, Object>> iterator = filterRows.iterator(); iterator.hasNext();) {
                    Map<String, Object> filterRow = iterator.next();
                    // Rows are edited in place: put replaces FieldName in the same map that
                    // commFiltersMap holds, so re-serializing commFiltersMap later carries the
                    // change; for example a row with FieldName adjfile.number leaves the loop as
                    // hcdm_adjfileinfo.number and sets isupdate.
                    String fieldName = (String) filterRow.get("FieldName");
                    switch (fieldName) {
                        case "adjfile.number":
                            filterRow.put("FieldName", "hcdm_adjfileinfo.number");
                            isupdate = true;
                            break;
                        case "adjfile.status":
                            filterRow.put("FieldName", "hcdm_adjfileinfo.status");
                            isupdate = true;
                            break;
                        case "adjfile.bsed":
                            filterRow.put("FieldName", "hcdm_adjfileinfo.bsed");
                            isupdate = true;
                            break;
                        case "adjfile.bsled":
                            filterRow.put("FieldName", "hcdm_adjfileinfo.bsled");
                            isupdate = true;
                            break;
                        case "adjfile.country.name":
                            filterRow.put("FieldName", "hcdm_decadjrelperson.country.name");
                            isupdate = true;
                            break;
                        case "adjfile.depcytype.name":
                            filterRow.put("FieldName", "hcdm_decadjrelperson.depcytype.name");
                            isupdate = true;
                            break;
                        case "adjfile.assoadminorg.name":
                            filterRow.put("FieldName", "hcdm_decadjrelperson.assoadminorg.name");
                            isupdate = true;
                            break;
                        case "adjfile.type":
                            filterRow.put("FieldName", "hcdm_adjfileinfo.type");
                            isupdate = true;
                            break;
                        // Each row is matched only once per run, so the adjfile.* cases above whose
                        // fields moved here map straight to the hcdm_decadjrelperson key.
                        case "hcdm_adjfileinfo.org.name":
                            filterRow.put("FieldName", "hcdm_decadjrelperson.org.name");
                            isupdate = true;
                            break;
                        case "hcdm_adjfileinfo.country.name":
                            filterRow.put("FieldName", "hcdm_decadjrelperson.country.name");
                            isupdate = true;
                            break;
                        case "hcdm_adjfileinfo.empgroup.name":
                            filterRow.put("FieldName", "hcdm_decadjrelperson.empgroup.name");
                            isupdate = true;
                            break;
                        case "hcdm_adjfileinfo.depcytype.name":
                            filterRow.put("FieldName", "hcdm_decadjrelperson.depcytype.name");
                            isupdate = true;
                            break;
                        case "hcdm_adjfileinfo.empposorgrel.company.name":
                            filterRow.put("FieldName", "hcdm_decadjrelperson.company.name");
                            isupdate = true;
                            break;
                        case "hcdm_adjfileinfo.empposorgrel.adminorg.name":
                            filterRow.put("FieldName", "hcdm_decadjrelperson.adminorg.name");
                            isupdate = true;
                            break;
                        case "hcdm_adjfileinfo.adminorg.name":
                            filterRow.put("FieldName", "hcdm_decadjrelperson.adminorg.name");
                            isupdate = true;
                            break;
                        case "hcdm_adjfileinfo.job.name":
                            filterRow.put("FieldName", "hcdm_decadjrelperson.job.name");
                            isupdate = true;
                            break;
                        case "hcdm_adjfileinfo.empposorgrel.position.name":
                            filterRow.put("FieldName", "hcdm_decadjrelperson.position.name");
                            isupdate = true;
                            break;
                        case "hcdm_adjfileinfo.empposorgrel.stdposition.name":
                            filterRow.put("FieldName", "hcdm_decadjrelperson.stdposition.name");
                            isupdate = true;
                            break;
                        case "hcdm_adjfileinfo.employee.laborreltype.name":
                            filterRow.put("FieldName", "hcdm_decadjrelperson.laborreltype.name");
                            isupdate = true;
                            break;
                        case "hcdm_adjfileinfo.employee.laborrelstatus.name":
                            filterRow.put("FieldName", "hcdm_decadjrelperson.laborrelstatus.name");
                            isupdate = true;
                            break;
                        case "hcdm_adjfileinfo.empposorgrel.job.name":
                            filterRow.put("FieldName", "hcdm_decadjrelperson.job.name");
                            isupdate = true;
                            break;
                        case "hcdm_adjfileinfo.assoadminorg.name":
                            filterRow.put("FieldName", "hcdm_decadjrelperson.assoadminorg.name");
                            isupdate = true;
                            break;
                        case "adjfile.salaystructure.name":
                            filterRow.put("FieldName", "hcdm_decadjrelperson.salaystructure.name");
                            isupdate = true;
                            break;
                        // Two old keys fall through to one target, so a scheme filtering on either
                        // ends up with a row on bsed, and a scheme holding both gets two bsed
                        // rows.
                        case "fixedsalary.bredentry":
                        case "adjsalary.adjbsed":
                            filterRow.put("FieldName", "bsed");
                            isupdate = true;
                            break;
                        case "fixedsalary.brledentry":
                        case "adjsalary.adjbsled":
                            filterRow.put("FieldName", "bsled");
                            isupdate = true;
                            break;
                        case "fixedsalary.currencyentry.name":
                            filterRow.put("FieldName", "currency.name");
                            isupdate = true;
                            break;
                        case "fixedsalary.salaryadjtype.name":
                            filterRow.put("FieldName", "salaryadjrsn.name");
                            isupdate = true;
                            break;
                        // These three fields have no current equivalent, so their rows are dropped
                        // from the scheme rather than renamed.
                        case "fixedsalary.admindivision.name":
                        case "adjsalary.exchangeratedate":
                        case "fixedsalary.stdscmhis.name":
                            iterator.remove();
                            isupdate = true;
                            break;
                        // Any other key, including one already in its current form, is left
                        // untouched and does not set isupdate.
                        default:
                            break;
                    }
                }
                if (isupdate) {
                    // The rows are re-encoded innermost first: filtergridap goes back to JSON text
                    // inside commFilters, then the whole scheme is encoded; for example a scheme
                    // whose rows were adjfile.type and fixedsalary.stdscmhis.name is stored with
                    // one row, hcdm_adjfileinfo.type.
                    commFilters.put("filtergridap", SerializationUtils.toJsonString(commFiltersMap));
                    // custfilters is rebuilt from its parsed map without edits, so it stays a JSON
                    // string as it was read.
                    customfilters = SerializationUtils.toJsonString(fieldMap);
                    filterMap.put("custfilters", customfilters);
                    filterMap.put("commfilters", commFilters);
                    schemes = SerializationUtils.toJsonString(filterMap);
                    // Schemes without changes add nothing here and keep their old fmodifytime.
                    updateParams.add(new Object[]{schemes, modifyTime, row.get("fschemeid")});
                }
            }
        }
        // TX.requiresNew opens a transaction of its own for the batch update; an exception marks
        // it for rollback and is rethrown, and close in finally ends the transaction on both
        // paths.
        TXHandle tx = TX.requiresNew();
        try {
            // When no scheme changed, no statement is sent and the transaction is closed with no
            // work done.
            if (!CollectionUtils.isEmpty(updateParams)) {
                String updateSql = "UPDATE t_bas_filterscheme SET fscheme = ? ,fmodifytime = ? WHERE fschemeid = ? ";
                SWCDbUtil.executeBatch(DBRoute.basedata,updateSql, updateParams);
            }
        } catch (Exception ex ) {
            tx.markRollback();
            throw ex;
        } finally {
            tx.close();
        }
    }
}
