/*
 * Turns salary adjustment sync details into request maps for adding, deleting or expiring HR
 * salary base data. It also queries sync details, HR employment records, work roles and sync
 * settings, checks access to a sync record's source bill, and maps error codes to text. The three
 * assemble methods share one shape: a map holding opsystem and a data list, filled with one entry
 * per detail by the matching convert method. Only the add conversion rounds and encrypts the
 * amount, sends currency for amount items, and blanks the default max end date.
 */
package kd.swc.hcdm.business.salaryadjsync;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.encrypt.Encrypters;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.StringUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.swc.hcdm.business.adjapprbill.enums.SynStatusEnum;
import kd.swc.hcdm.common.enums.AdjSalSynStatusEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.enums.BizDataFailStatusEnum;
import kd.swc.hsbp.common.enums.BizDataSrcSystemEnum;
import kd.swc.hsbp.common.enums.DataTypeEnum;
import kd.swc.hsbp.common.model.BaseResult;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

public class AdjSalarySynHelper {
    private static final Log LOGGER = LogFactory.getLog(AdjSalarySynHelper.class);

    /**
     * 操作的系统code: 薪酬福利 hcdm。
     */
    public static final String OPSYSTEM = "hcdm";
    /**调整记录的来源*/
    public static final String DATASOURCE = "2";

    /**
     * 默认的最大调整结束日期
     */
    private static Date defaultMaxDate;

    static {
        // If parsing fails, the error is logged and defaultMaxDate stays null for the life of the
        // class.
        try {
            defaultMaxDate = SWCDateTimeUtils.parseDate("2999-12-31");
        } catch (ParseException e) {
            LOGGER.error("error occurs when parse date",e);
        }
    }



    /**
     * 将薪酬调整组装成HR薪酬基础数据需要的数据格式
     * @param syncRecord 同步记录
     * @param synDetails 同步明细
     * @return 同步的数据
     */
    public static Map<String,Object> assembleAdjSalaryForAdd(DynamicObject syncRecord,
                                                             DynamicObject[] synDetails) {
        // Sized for the three keys put below.
        Map<String,Object> paramMap = Maps.newHashMapWithExpectedSize(3);
        List<Map<String, Object>> data = new ArrayList<>(synDetails.length);

        // The operate code differs per payload: "1" here, "LDE" for delete, and no operate key at
        // all for expire.
        paramMap.put("operate", "1");
        paramMap.put("opsystem", OPSYSTEM);
        paramMap.put("data", data);

        // One data entry per detail, in array order; an empty array yields an empty data list, and
        // a null array throws NullPointerException when the list is sized above.
        for (DynamicObject entity : synDetails) {
            data.add(convertAdjDynamicObjToMapForAdd(syncRecord, entity));
        }
        return paramMap;
    }

    /**
     * 将薪酬调整组装成HR薪酬基础数据需要的数据格式. 删除HR数据
     * @param syncRecord 同步记录
     * @param synDetails 同步明细
     * @return 同步的数据
     */
    public static Map<String,Object> assembleAdjSalaryForDel(DynamicObject syncRecord,
                                                             DynamicObject[] synDetails) {
        Map<String,Object> paramMap = Maps.newHashMapWithExpectedSize(3);
        List<Map<String, Object>> data = new ArrayList<>(synDetails.length);

        paramMap.put("operate", "LDE");
        paramMap.put("opsystem", OPSYSTEM);
        paramMap.put("data", data);

        for (DynamicObject entity : synDetails) {
            data.add(convertAdjDynamicObjToMapForDel(syncRecord, entity));
        }
        return paramMap;
    }

    /**
     * 将薪酬调整组装成HR薪酬基础数据需要的数据格式. 失效HR数据
     * @param syncRecord 同步记录
     * @param synDetails 同步明细
     * @return 同步的数据
     */
    public static Map<String,Object> assembleAdjSalaryForExp(DynamicObject syncRecord,
                                                             DynamicObject[] synDetails) {
        // Unlike the add and delete payloads, no "operate" entry is set here.
        Map<String,Object> paramMap = Maps.newHashMapWithExpectedSize(3);
        List<Map<String, Object>> data = new ArrayList<>(synDetails.length);
        paramMap.put("opsystem", OPSYSTEM);
        paramMap.put("data", data);

        for (DynamicObject entity : synDetails) {
            data.add(convertAdjDynamicObjToMapForExp(syncRecord, entity));
        }
        return paramMap;
    }

    /**
     * 将调整记录转换成map
     * @param syncRecord 同步记录
     * @param syncDetail 同步明细
     * @return 转换后的map
     */
    private static Map<String, Object> convertAdjDynamicObjToMapForAdd(DynamicObject syncRecord,
                                                                       DynamicObject syncDetail) {
        Map<String, Object> map = new HashMap<>(16);

        map.put("bizdatacode", syncDetail.getString("bizdatacode"));
        map.put("bizitemid", syncDetail.getLong("bizitem.id"));

        // Items of any other data type get no currencyid key at all.
        if (syncDetail.getLong("bizitem.datatype.id") == DataTypeEnum.AMOUNT.getDbId()) {
            map.put("currencyid", syncDetail.getLong("currency.id"));
        }

        map.put("batchcode", syncDetail.getString("batchnumber"));
        map.put("datasources", DATASOURCE);
        map.put("srcsystem", BizDataSrcSystemEnum.HCDM.getCode());

        map.put("bsed", syncDetail.getDate("bsed"));
        // An end date on the same day as the default max date is sent as null, so the receiver
        // sees an open end instead of the far-future placeholder.
        Date bsled = syncDetail.getDate("bsled");
        if (SWCDateTimeUtils.dayEquals(defaultMaxDate, bsled)) {
            bsled = null;
        }
        map.put("bsled", bsled);

        BigDecimal amount = syncDetail.getBigDecimal("amount");
        int amtPrecision = syncDetail.getInt("currency.amtprecision");
        // Example: 12.345 with precision 2 becomes 12.35, since HALF_UP rounds an exact half
        // away from zero; 12.344 becomes 12.34.
        amount = formatByCurrency(amtPrecision, amount);
        // A null amount is sent as a null value; otherwise the rounded amount is written out in
        // plain notation before encoding, so 1E+3 at precision 2 becomes the string "1000.00" and
        // not an exponent form.
        String encodeAmount = null == amount ? null : Encrypters.encode(amount.toPlainString());
        map.put("value", encodeAmount);

        map.put("depempid", syncDetail.getLong("depemp.id"));
        map.put("employeeid", syncDetail.getLong("depemp.employee.id"));
        map.put("calfrequencyid", syncDetail.getLong("frequency.id"));

        // Tells the receiver that "value" holds an encoded string.
        map.put("isencrypted",Boolean.TRUE);

        String fieldMappingValue = syncDetail.getString("fieldmappingvalue");
        // The JSON object in fieldmappingvalue is merged last, so any of its keys overwrite
        // same-named entries set above, including "value" or "bsled".
        if (!StringUtils.isEmpty(fieldMappingValue)) {
            final HashMap<String, Object> extraValue = (HashMap<String, Object>) SerializationUtils.fromJsonString(fieldMappingValue, HashMap.class);
            map.putAll(extraValue);
        }

        return map;
    }

    /**
     * 将调整记录转换成map. 删除HR数据
     * @param syncRecord 同步记录
     * @param syncDetail 同步明细
     * @return 转换后的map
     */
    private static Map<String, Object> convertAdjDynamicObjToMapForDel(DynamicObject syncRecord,
                                                    DynamicObject syncDetail) {
        // A delete entry carries only the two identifying keys.
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(3);
        result.put("bizdatacode", syncDetail.getString("bizdatacode"));
        result.put("bizitemid", syncDetail.getLong("bizitem.id"));
        return result;
    }

    /**
     * 将调整记录转换成map. 为的是失效HR数据，而传入的参数
     * @param syncRecord 同步记录
     * @param syncDetail 同步明细
     * @return 转换后的map
     */
    private static Map<String, Object> convertAdjDynamicObjToMapForExp(DynamicObject syncRecord,
                                                                       DynamicObject syncDetail) {
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(3);
        result.put("bizdatacode", syncDetail.getString("bizdatacode"));
        result.put("bizitemid", syncDetail.getLong("bizitem.id"));
        // The end date is passed unchanged here, unlike the add conversion, which turns the
        // default max date into null.
        Date bsled = syncDetail.getDate("bsled");
        result.put("bsled", bsled);
        return result;
    }

    /**
     * 按照类型对薪酬项进行格式化
     *
     * @param amtprecision 金额精度
     * @param amount       金额
     * @return 格式化后的金额
     */
    public static BigDecimal formatByCurrency(int amtprecision, BigDecimal amount) {
        // A null amount passes through as null; otherwise the scale becomes the given precision
        // with HALF_UP rounding.
        if (null == amount) {
            return null;
        } else {
            return amount.setScale(amtprecision, BigDecimal.ROUND_HALF_UP);
        }
    }

    /**
     * 根据明细ID查询同步明细
     * @param detailIds 同步明细的ID
     * @param qFilter 其它过滤条件
     * @return 明细
     */
    public static DynamicObject[] querySynDetailByDetailIds(final Set<Long> detailIds, final QFilter qFilter) {
        // The optional extra filter is combined with the id filter by "and" when it is not null.
        QFilter synIdFilter = new QFilter("id", "in", detailIds);
        if (null != qFilter) {
            synIdFilter.and(qFilter);
        }

        QFilter[] qFilters = new QFilter[] { synIdFilter };
        // The selected fields come from the entity's metadata through the helper, not from a fixed
        // list.
        String synDetailSelectProperties = SWCHisBaseDataHelper.getSelectProperties("hcdm_adjsalsyndetail");
        return new SWCDataServiceHelper("hcdm_adjsalsyndetail")
            .query(synDetailSelectProperties, qFilters);
    }

    /**
     * 判断是否是同步失败的数据
     * @param ids 同步明细ID
     * @return true表示包含同步失败的数据， false表示不包含
     */
    public static boolean checkIsSynFailedData(final Set<Long> ids) {

        QFilter idFilter = new QFilter("id", "in", ids);
        QFilter statusFilter = new QFilter("status", "=", SynStatusEnum.FAILED.getCode());
        QFilter[] filters = new QFilter[] {idFilter, statusFilter};


        SWCDataServiceHelper adjSalSynService = new SWCDataServiceHelper("hcdm_adjsalsyndetail");
        // Counts details that are in the given ids and have the failed status; one such detail is
        // enough to return true.
        int count = adjSalSynService.count(filters);
        return count > 0;
    }

    public static DynamicObject[] queryHrpiDepEmp(final List<Long> depEmpIds) {
        SWCDataServiceHelper service = new SWCDataServiceHelper("hrpi_depemp");
        return service.query("id, person",
            new QFilter[] {new QFilter("id", "in", depEmpIds)});
    }

    public static DynamicObject[] queryWorkRoles(final List<Long> roleIds) {
        SWCDataServiceHelper service = new SWCDataServiceHelper("hbpm_workroleshrallright");
        return service.query("id, name",
            new QFilter[] {new QFilter("id", "in", roleIds)});
    }

    public static DynamicObject queryAdjSalSynSet(Long pkValue) {
        SWCDataServiceHelper service =
            new SWCDataServiceHelper("hcdm_adjsalarysynset");
        QFilter adjSalSynSetFilter = new QFilter("id", "=", pkValue);
        // Loads one settings record with its entry entity and the person and role ids; the result
        // is a single object.
        return service.queryOne(
            "id, entryentity, adjsalsynsetperson.personid, adjsalsynsetrole.roleid",
            new QFilter[] {adjSalSynSetFilter});
    }

    /**
     * 校验是否有来源单据的权限，有则返回具体对象，可用于校验权限,若来源数据被删除或没有数据查看权限则返回提示
     *
     * @param pkId 薪酬服务领域_薪酬调整数据同步ID
     * @return 权限校验或数据库查询结果
     */
    public static BaseResult<DynamicObject> hasBillPerm(Long pkId) {
        // Reads only the source type and source bill id of the sync record by its primary key.
        DynamicObject adjsalsyn = new SWCDataServiceHelper("hcdm_adjsalsyn")
                .queryOriginalOne("datasource,srcbillid", pkId);

        // A missing sync record or a source bill id of 0 returns a message result with code 400
        // before any permission lookup.
        if (adjsalsyn == null || adjsalsyn.getLong("srcbillid") == 0L) {
            return BaseResult.message(
                    ResManager.loadKDString("来源单据不可访问","AdjSalSynListPlugin_1", "swc-hcdm-formplugin", new Object[0]),
                    400);
        }

        QFilter filter = new QFilter("id", "=", adjsalsyn.getLong("srcbillid"));

        // A datasource of "2", the same value as DATASOURCE, selects "hcdm_singlecandsetsalappl";
        // every other value selects "hcdm_adjapprbill".
        String entityName = "2".equals(adjsalsyn.getString("datasource")) ? "hcdm_singlecandsetsalappl" : "hcdm_adjapprbill";

        // Super users skip both the data rule filters and the organisation filter.
        if (!SWCPermissionServiceHelper.isSuperUser()) {
            List<QFilter> permissionFilter = SWCPermissionServiceHelper.getAuthorizedDataRuleQFilter("0VO5EV13=I9W", entityName, "47150e89000000ac");
            if (permissionFilter != null) {
                for (QFilter filter2 : permissionFilter) {
                    filter.and(filter2);
                }
            } else {
                // With no data rule list, the always-false "1 != 1" condition makes the query find
                // nothing, which leads to the no-permission message below.
                filter.and(new QFilter("1", "!=", 1));
            }
            HasPermOrgResult permOrgs = SWCPermissionServiceHelper.getPermOrgs("28", "0VO5EV13=I9W", entityName, "47150e89000000ac");
            // Unless the user may see every organisation, the bill's org must be in the permitted
            // list.
            if (!permOrgs.hasAllOrgPerm()) {
                List<Long> hasPermOrgs = permOrgs.getHasPermOrgs();
                QFilter qFilter = new QFilter("org", "in", hasPermOrgs);
                filter.and(qFilter);
            }
        }

        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(entityName);
        // Queries only the id to test whether the filtered bill is visible, then loadSingle
        // fetches the full object for the success result.
        DynamicObject srcBill = serviceHelper.queryOne("id",new QFilter[] {filter});
        if (srcBill == null) {
            return BaseResult.message(ResManager.loadKDString("您没有该来源单据的查看权限。","AdjSalarySynHelper_0","swc-hcdm-business", new Object[0]), 400);
        }
        return BaseResult.success(
                serviceHelper.loadSingle(srcBill.getLong("id")));
    }

    /**
     * 根据错误码获取错误信息
     * @param errCode 错误码
     * @return 错误描述
     */
    public static String getErrorDescByCode(String errCode) {
        // Bizdata failure descriptions take priority; the sync status enum is asked only when the
        // first lookup returns null.
        String desc = BizDataFailStatusEnum.getDesc(errCode);
        if (null != desc) {
            return desc;
        }
        return AdjSalSynStatusEnum.getDesc(errCode);
    }

}
