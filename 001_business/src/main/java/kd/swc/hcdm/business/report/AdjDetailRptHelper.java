/*
 * Turns a report query request for the salary adjustment detail report into an
 * AdjDetailRptQueryInfo that holds entity codes, QFilters, column definitions, row metadata,
 * select fields and sort order. handleRptQueryParam drives the work. Filters come either from the
 * page filter items or, on the custom-condition path, straight from the FilterInfo. Filter items
 * yield fixed status checks, an effective-date window, version-expanded organization, job,
 * position and scheme filters, employee groups, and organization permission and data rules. An
 * extension plugin may then add more filters. The chosen display scheme is parsed into columns,
 * which produce the data type map, and only after that are "EMPTY" equality filters rewritten,
 * because that step reads the map. Static helpers also adjust how numbers are displayed on report
 * columns.
 */
package kd.swc.hcdm.business.report;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataType;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.swc.hcdm.business.extpoint.report.IAdjDetailRptExtService;
import kd.sdk.swc.hcdm.business.extpoint.report.event.AdjDetailQueryParamEvent;
import kd.swc.hcdm.business.adjapprbill.enums.YesOrNoEnum;
import kd.swc.hcdm.business.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.business.report.entity.AdjDetailRptColumnInfo;
import kd.swc.hcdm.business.report.entity.AdjDetailRptQueryInfo;
import kd.swc.hcdm.business.report.service.AdjDetailRptQueryExtService;
import kd.swc.hcdm.common.enums.AdjFileStatusEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.util.SWCMServiceUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 调薪档案明细报表 业务帮助类
 */
public class AdjDetailRptHelper {
    private static final String HCDM_ADJDETAILREPORT = "hcdm_adjdetailreport";
    /**
     * Serves as both the query entity and the permission entity, so data permissions and data
     * rules are checked against the same entity that is queried.
     */
    private static final String HCDM_ADJRECORDRPTQENTITY = "hcdm_adjrecordrptqentity";
    private static final Log logger = LogFactory.getLog(AdjDetailRptHelper.class);

    /**
     * Steps run in a fixed order: filters are built and extended first, then columns are parsed so
     * afterSetColumnInfoList can fill the data type map, and buildEmptyFilters comes last because
     * it rewrites filters by looking up that map; moving it earlier would run it before the map it
     * reads is set.
     */
    public AdjDetailRptQueryInfo handleRptQueryParam(ReportQueryParam queryParam) {
        AdjDetailRptQueryInfo salRptQueryInfo = new AdjDetailRptQueryInfo();
        salRptQueryInfo.setReportEntityCode(HCDM_ADJDETAILREPORT);

        salRptQueryInfo.setQueryEntityCode(HCDM_ADJRECORDRPTQENTITY);
        salRptQueryInfo.setPermEntityCode(HCDM_ADJRECORDRPTQENTITY);
        FilterInfo filterInfo = queryParam.getFilter();

        // pageid is read from the custom params and cast to String, so a non-string value there
        // throws ClassCastException.
        salRptQueryInfo.setPageId((String) queryParam.getCustomParam().get("pageid"));

        buildFilters(filterInfo, salRptQueryInfo);
        // 追加外部其他条件
        addExtFilter(queryParam, salRptQueryInfo.getFilters());

        setColumnInfoList(filterInfo, salRptQueryInfo);
        afterSetColumnInfoList(salRptQueryInfo);

        buildEmptyFilters(salRptQueryInfo);
        return salRptQueryInfo;
    }

    /**
     * 构建空过滤
     */
    private void buildEmptyFilters(AdjDetailRptQueryInfo salRptQueryInfo) {
        Map<String, String> dataTypeMap = salRptQueryInfo.getDataTypeMap();
        List<QFilter> filters = salRptQueryInfo.getFilters();
        // Each top-level filter is rewritten in place, then each nested filter from getNests(true)
        // gets the same treatment, so "EMPTY" conditions joined with and/or are also covered; null
        // or empty filters are skipped.
        for (QFilter filter : filters) {
            if (SWCObjectUtils.isEmpty(filter)) {
                continue;
            }
            emptyQuery(filter, dataTypeMap);

            List<QFilter.QFilterNest> nests = filter.getNests(true);
            if (nests == null || nests.isEmpty()) {
                continue;
            }
            for (QFilter.QFilterNest nest : nests) {
                emptyQuery(nest.getFilter(), dataTypeMap);
            }
        }
    }

    /**
     * Rewrites in place an equality filter whose value prints as "EMPTY"; a null value prints as
     * "null" and is never touched. The two cases below depend on the column's data type taken from
     * dataTypeMap.
     */
    private void emptyQuery(QFilter filter, Map<String, String> dataTypeMap) {
        String property = filter.getProperty();
        String cp = filter.getCP();
        Object value = filter.getValue();

        //基础资料查询特殊处理，need bos支持外键通配查询
        if (SWCStringUtils.equals("EMPTY", String.valueOf(value)) && SWCStringUtils.equals("=", cp) && StringUtils.endsWith(property, ".name")
                && SWCStringUtils.equals("", dataTypeMap.get(property))) {
            // For a base-data name column typed "" the condition moves to the id field with value
            // 0, so adminorg.name = EMPTY becomes adminorg.id = 0 and tests the reference id
            // rather than the name text.
            filter.__setProperty(property.replace(".name", ".id"));
            filter.__setValue(0L);
        }

        //普通文本查询特殊处理
        if (SWCStringUtils.equals("EMPTY", String.valueOf(value)) && SWCStringUtils.equals("=", cp) && SWCStringUtils.equals("combofield", dataTypeMap.get(property))) {
            // For combofield columns the original "= EMPTY" condition is kept, and two
            // alternatives are or-ed onto the same filter object so an empty string or a single
            // space also matches.
            filter.or(property, "=", "");
            filter.or(property, "=", " ");
        }
    }

    private void addExtFilter(ReportQueryParam queryParam, List<QFilter> filters) {
        // The event is given the same filters list object that salRptQueryInfo holds, and the
        // extension works through the event; the lambda returns null because the call is made only
        // for its effect.
        AdjDetailQueryParamEvent event = new AdjDetailQueryParamEvent(queryParam, filters);
        // The proxy is built from a default AdjDetailRptQueryExtService instance, the extension
        // interface and the extension point key, and callReplaceIfPresent runs the lambda on the
        // service it resolves.
        HRPluginProxy<IAdjDetailRptExtService> pluginProxy = HRPlugInProxyFactory.create(new AdjDetailRptQueryExtService(), IAdjDetailRptExtService.class,
                "kd.sdk.swc.hcdm.business.extpoint.report.IAdjDetailRptExtService#addExtFilter", null);
        pluginProxy.callReplaceIfPresent(extService -> {
            extService.addExtFilter(event);
            return null;
        });
    }


    /**
     * A null openway defaults to "1". Path "1" builds filters from the filter items and appends
     * the common filter when present. "2" and any other value use filterInfo.getQFilters() as they
     * are, so the fixed status, date window, employee group and permission filters of parseFilters
     * are not added on that path.
     */
    private void buildFilters(FilterInfo filterInfo, AdjDetailRptQueryInfo salRptQueryInfo) {
        // 区分是否自定义条件
        String openWay = filterInfo.getString("openway");
        if (openWay == null) {
            openWay = "1";
        }
        List<QFilter> filters;
        switch (openWay) {
            case "1":
                // 全部数据
                filters = parseFilters(filterInfo, salRptQueryInfo);
                QFilter qFilter = parseMoreFilters(filterInfo, salRptQueryInfo);
                if (qFilter != null) {
                    filters.add(qFilter);
                }
                break;
            case "2":
            default:
                // 自定义条件
                filters = filterInfo.getQFilters();
                break;
        }
        salRptQueryInfo.setOpenWay(openWay);
        salRptQueryInfo.setFilters(filters);
    }

    /**
     * 解析历史薪酬过滤条件
     *
     * @param adjDetailRptQueryInfo
     * @param filterInfo
     * @return
     */
    protected List<QFilter> parseFilters(FilterInfo filterInfo, AdjDetailRptQueryInfo adjDetailRptQueryInfo) {

        List<QFilter> filters = Lists.newArrayListWithCapacity(10);

        // 过滤条件
        List<FilterItemInfo> filterItems = filterInfo.getFilterItems();
        filters.add(new QFilter("status", "not in", new String[]{"E", "F"}));// 业务状态
        filters.add(new QFilter("initstatus", "in", new String[]{" ", "2"}));// 初始化数据状态
        filters.add(new QFilter("datastatus", "in", CommonHcdmBizHelper.VALIDATE_DATA_STATUS));// 数据状态
        filters.add(new QFilter("hisversion", "!=", " "));// 非原始数据
        filters.add(new QFilter("enable", "=", "1"));// 是否启用
        filters.add(new QFilter("iscurrentversion", "=", "0"));
        // 超级用户
        boolean superUser = SWCPermissionServiceHelper.isSuperUser();
        Map<String, Date> map = new HashMap<>(2);
        // 高级过滤转过滤条件
        for (FilterItemInfo filterItem : filterItems) {
            // 数据权限处理
            dealDataPermQFilter(filterItem, filters, superUser, map);
        }
        // Must run after the loop above, which stores date_startdate and date_enddate under
        // "start" and "end" in map; dealObgToVersionFilter needs both to pick versions valid in
        // the window.
        dealObgToVersionFilter(filterItems, filters, map);
        // 按本应用可用的雇员组过滤
        List<Long> empgoupIds = (List<Long>) SWCMServiceUtils.invokeHRMPService("hbss", "IHBSSService", "getEmpgroupByAppNumber", new Object[]{"hcdm"});
        QFilter qFilter = new QFilter(FieldMappingHelper.FILTER_ITEMS_MAP.get("empgroup"), "in", empgoupIds);
        filters.add(qFilter);
        // 过滤有效起始日
        filters.add(new QFilter("bsed", "<=", map.get("end")).and(new QFilter("bsled", ">=", map.get("start"))));

        // The date window added above keeps rows whose bsed..bsled range overlaps start..end; a
        // row valid from day 10 to 40 passes a window of 20..30, since 10 <= 30 and 40 >= 20. This
        // call then adds the organization, data rule and page item filters.
        dealDataPermQFilter(filterInfo, adjDetailRptQueryInfo, superUser, filters);
        return filters;
    }

    /**
     * 任职经历高级过滤条件中 下面的选用，转为有效期内的所有版本id
     * @param filterItemInfos
     * @param filters
     * @param map
     */
    private void dealObgToVersionFilter(List<FilterItemInfo> filterItemInfos, List<QFilter> filters, Map<String, Date> map) {
        // For each item mapped to company, adminorg, stdscm, job or position, the selected boids
        // are expanded into every version id valid in the date window. The resulting filters are
        // gathered in addFilters and appended only after the loop.
        List<QFilter> addFilters = Lists.newArrayListWithCapacity(10);
        // Items are removed through the iterator, the way Java allows dropping elements from
        // filterItemInfos during iteration without ConcurrentModificationException.
        for (Iterator<FilterItemInfo> iterator = filterItemInfos.iterator(); iterator.hasNext(); ) {
            FilterItemInfo filterItemInfo = iterator.next();
            String propName = filterItemInfo.getPropName();
            Object value = filterItemInfo.getValue();
            String property = FieldMappingHelper.FILTER_ITEMS_MAP.get(propName);
            if (null == property) {
                continue;
            }
            switch (property) {
                //交易数据行政组织
                case "hcdm_decadjrelperson.company":
                    // 行政组织
                case "hcdm_decadjrelperson.adminorg":
                    if (null != value) {
                        List<Long> adminOrgVIds = getVersionOfAll("haos_adminorghr", toCollection(value), map);
                        if (!adminOrgVIds.isEmpty()) {
                            addFilters.add(new QFilter(property, "in", adminOrgVIds));
                            // The item is removed only when versions were found; with no matching
                            // version it stays in the list and no version filter is added for it.
                            iterator.remove();
                        }
                    }
                    break;
                // 标准体系
                case "hcdm_decadjrelperson.stdscm":
                    if (null != value) {
                        List<Long> stdsScmVIds = getVersionOfAll("hcdm_stdscm", toCollection(value), map);
                        if (!stdsScmVIds.isEmpty()) {
                            addFilters.add(new QFilter(property, "in", stdsScmVIds));
                            iterator.remove();
                        }
                    }
                    break;
                // 职务
                case "hcdm_decadjrelperson.job":
                    if (null != value) {
                        List<Long> jobVIds = getVersionOfAll("hbjm_jobhr", toCollection(value), map);
                        if (!jobVIds.isEmpty()) {
                            addFilters.add(new QFilter(property, "in", jobVIds));
                            iterator.remove();
                        }
                    }
                    break;
                // 岗位
                case "hcdm_decadjrelperson.position":
                    if (null != value) {
                        List<Long> positionVIds = getVersionOfAll("hbpm_positionhr", toCollection(value), map);
                        if (!positionVIds.isEmpty()) {
                            addFilters.add(new QFilter(property, "in", positionVIds));
                            iterator.remove();
                        }
                    }
                    break;
            }
        }
        filters.addAll(addFilters);
    }

    /**
     * Collects ids from a multi-value collection or from a single object; any other value type,
     * such as a Date or a string, gives an empty list.
     */
    private Collection toCollection(Object value) {
        // 多值，取多个boid
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection values = (DynamicObjectCollection) value;
            return values.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
        } else if (value instanceof DynamicObject) { // 单值，取值boid
            DynamicObject val = (DynamicObject) value;
            return Collections.singletonList(val.getLong("id"));
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * 获取boid对应的所有版本
     * @param entityNumber 实体
     * @param pkIds        boid
     * @param map          生效日期 start  -end
     * @return
     */
    public static List<Long> getVersionOfAll(String entityNumber, Collection pkIds, Map<String, Date> map) {
        // Selects versions whose boid is in pkIds, that are audited and enabled, have datastatus
        // 0, 1 or 2, and whose bsed..bsled range overlaps map's start..end; map must hold both
        // keys.
        QFilter qFilter = new QFilter("boid", "in", pkIds);
        qFilter.and(new QFilter("status", "=", AdjFileStatusEnum.AUDIT.getCode()));
        qFilter.and(new QFilter("enable", "=", YesOrNoEnum.YES.getCode()));
        qFilter.and(new QFilter("datastatus", "in", new String[]{"0", "1", "2"}));
        qFilter.and(new QFilter("bsed", "<=", map.get("end")).and(new QFilter("bsled", ">=", map.get("start"))));
        DynamicObject[] objArr = new SWCDataServiceHelper(entityNumber).query("id", new QFilter[]{qFilter});
        // Only the id field is queried, and the ids keep the order the query returns them in; no
        // match gives an empty list.
        return Arrays.stream(objArr).map(object -> object.getLong("id")).collect(Collectors.toList());
    }


    /**
     * 数据权限查询
     * @param filterInfo
     * @param adjDetailRptQueryInfo
     * @param isSuperUser
     * @param filters
     */
    private void dealDataPermQFilter(FilterInfo filterInfo, AdjDetailRptQueryInfo adjDetailRptQueryInfo, boolean isSuperUser, List<QFilter> filters) {
        // Adds the organization filter first, then the data rule filters for the permission
        // entity, then one filter per page item that has both a value and a field mapping.
        QFilter orgFilter = buildOrgFilter(filterInfo, adjDetailRptQueryInfo, isSuperUser);

        if (orgFilter != null) {
            filters.add(orgFilter);
        }
        // 获取数据规则中得行政组织过滤条件
        List<QFilter> authorizedDataRuleQFilter = SWCPermissionServiceHelper.getAuthorizedDataRuleQFilter("0VO5EV13=I9W", adjDetailRptQueryInfo.getPermEntityCode(), "47150e89000000ac");
        if (!CollectionUtils.isEmpty(authorizedDataRuleQFilter)) {
            filters.addAll(authorizedDataRuleQFilter);
        }
        // 获取页面得过滤条件
        List<FilterItemInfo> filterItems = filterInfo.getFilterItems();

        for (FilterItemInfo filterItem : filterItems) {
            Object value = filterItem.getValue();
            String propName = filterItem.getPropName();
            if (value == null || SWCObjectUtils.isEmpty(FieldMappingHelper.FILTER_ITEMS_MAP.get(propName))) {
                continue;
            }
            // 多值，取多个boid
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection values = (DynamicObjectCollection) value;
                filters.add(new QFilter(FieldMappingHelper.FILTER_ITEMS_MAP.get(propName), "in", values.stream().map(dy -> dy.getLong("id"))
                        .collect(Collectors.toList())));
            } else if (value instanceof DynamicObject) { // 单值，取值boid
                DynamicObject val = (DynamicObject) value;
                filters.add(new QFilter(FieldMappingHelper.FILTER_ITEMS_MAP.get(propName), "=", val.getLong("id")));
            }
        }
    }


    /**
     * 通过过滤条件，匹配业务权限过滤条件
     *
     * @param filterInfo
     * @param salaryQueryInfo
     * @param isSuperUser
     * @return
     */
    public static QFilter buildOrgFilter(FilterInfo filterInfo, AdjDetailRptQueryInfo salaryQueryInfo, boolean isSuperUser) {

        // 从filterInfo中筛选组织列表
        Set<Long> orgList = getIdListFromFilterInfo(filterInfo, KEY_ORG);

        // 超级用户且未选择组织时，返回固定条件
        if (isSuperUser && CollectionUtils.isEmpty(orgList)) {
            // "1 = 1" is true for every row, so a super user who picks no organization gets
            // every organization.
            return new QFilter("1", "=", 1);
        }

        // 从业务权限服务中查询有权限的行政组织
        HasPermOrgResult permOrgs = SWCPermissionServiceHelper.getPermOrgs("0VO5EV13=I9W", salaryQueryInfo.getPermEntityCode());
        // Without all-org permission the selection is narrowed to permitted organizations. No
        // selection becomes every permitted one, and a selection of {1, 2} with permission on {2,
        // 3} becomes {2}. A null permitted list leaves an empty set. With all-org permission the
        // user's selection is used as is.
        if (!permOrgs.hasAllOrgPerm()) {
            List<Long> hasPermOrgList = permOrgs.getHasPermOrgs();
            Set<Long> hasPermOrgs;

            if (hasPermOrgList != null) {
                hasPermOrgs = new HashSet<>(hasPermOrgList);
                if (CollectionUtils.isEmpty(orgList)) {
                    // 选择全部组织，取出有权限的行政组织
                    orgList = hasPermOrgs;
                } else {
                    // 根据用户选择的行政组织，取有权限的行政组织
                    orgList = orgList.stream().filter(obj -> hasPermOrgs.contains(obj)).collect(Collectors.toSet());
                }
            } else {
                // 无权限数据
                orgList = new HashSet<>(0);
            }
        }

        // 返回行政组织过滤条件
        return new QFilter(FieldMappingHelper.FILTER_ITEMS_MAP.get(KEY_ORG), "in", orgList);
    }

    /**
     * 构建基础资料过滤条件
     *
     * @param filterInfo
     * @param formFieldCode
     * @param filterFieldCode
     * @return
     */
    public static QFilter buildBaseDataIdFilter(FilterInfo filterInfo, String formFieldCode, String filterFieldCode) {
        // Returns null instead of a filter when nothing is selected, so callers can skip adding
        // it.
        Set<Long> baseDataIds = getIdListFromFilterInfo(filterInfo, formFieldCode);
        if (CollectionUtils.isEmpty(baseDataIds)) {
            return null;
        }
        return new QFilter(filterFieldCode, "in", baseDataIds);
    }

    /**
     * 从filterInfo中筛选id列表
     *
     * @param filterInfo
     * @param key
     * @return
     */
    public static Set<Long> getIdListFromFilterInfo(FilterInfo filterInfo, String key) {
        // A missing item gives an empty set. A multi-value selection replaces the presized set
        // with one built from its ids, so duplicates collapse, and a single selection adds its one
        // id.
        Set<Long> idList = Sets.newHashSetWithExpectedSize(16);
        FilterItemInfo filterItemInfo = filterInfo.getFilterItem(key);
        if (!Objects.isNull(filterItemInfo)) {
            if (filterItemInfo.getValue() instanceof DynamicObjectCollection) {
                DynamicObjectCollection values = (DynamicObjectCollection) filterItemInfo.getValue();
                if (!Objects.isNull(values)) {
                    idList = values.stream().map(item -> item.getLong("id")).collect(Collectors.toSet());
                }
            } else if (filterItemInfo.getValue() instanceof DynamicObject) {
                DynamicObject value = (DynamicObject) filterItemInfo.getValue();
                if (!Objects.isNull(value)) {
                    idList.add(value.getLong("id"));
                }
            }
        }
        return idList;
    }

    /**
     * 数据权限查询 基础对象 只生效查询数据
     */
    private void dealDataPermQFilter(FilterItemInfo filterItem, List<QFilter> qFilterfilters, boolean superUser, Map<String, Date> dateMap) {
        // Handles one filter item during the first pass of parseFilters. It ignores displayscheme,
        // records the two boundary dates in dateMap and turns personfield into a person filter;
        // other items add nothing here.
        Object value = filterItem.getValue();
        String propName = filterItem.getPropName();

        //处理基础资料过滤条件
        if (SWCStringUtils.equals("empgroup", propName) || SWCStringUtils.equals("department", propName)
                || SWCStringUtils.equals("stdscm", propName)) {
            // These three names are swapped for their mapped field names before the checks below
            // compare them.
            propName = FieldMappingHelper.FILTER_ITEMS_MAP.get(propName);
        }

        //过滤自定义条件
        if (SWCStringUtils.equals("displayscheme", propName)) {
            return;
        }
        // The value is cast to Date, so a date item must carry a Date or null; a null is stored as
        // is.
        if (SWCStringUtils.equals("date_startdate", propName)) {
            dateMap.put("start", (Date) value);
        }
        if (SWCStringUtils.equals("date_enddate", propName)) {
            dateMap.put("end", (Date) value);
        }
        if (!SWCObjectUtils.isEmpty(propName) && (null != value)) {
            if ("personfield".equals(propName)) {
                // The person filter is built from the value's string form.
                qFilterfilters.add(AdjDetailReportDisplayHelper.buildPersonFilter(value.toString()));
                return;
            }
        }
    }

    protected QFilter parseMoreFilters(FilterInfo filterInfo, AdjDetailRptQueryInfo salRptQueryInfo) {
        // The common filter is looked up under the query entity code and cast to QFilter; an empty
        // result returns null, so buildFilters adds nothing.
        QFilter qFilter = (QFilter) filterInfo.getCommFilter().get(salRptQueryInfo.getQueryEntityCode());
        if (SWCObjectUtils.isEmpty(qFilter)) {
            return null;
        }
        return qFilter;
    }

    protected void setColumnInfoList(FilterInfo filterInfo, AdjDetailRptQueryInfo salRptQueryInfo) {
        // 解析方案中的列
        List<AdjDetailRptColumnInfo> columnInfoList = parseReportScheme(filterInfo);
        salRptQueryInfo.setSalaryRptColumnInfoList(columnInfoList);
    }

    /**
     * 根据所选的方案，解析方案中指定的列表
     *
     * @param filterInfo
     * @return
     */
    protected List<AdjDetailRptColumnInfo> parseReportScheme(FilterInfo filterInfo) {
        // displayscheme holds the id of the chosen scheme. An id with no scheme throws
        // KDBizException, while a scheme with no entries returns null rather than an empty list,
        // which afterSetColumnInfoList treats as no columns.
        long reportSchemeId = filterInfo.getLong("displayscheme");
        DynamicObject reportScheme = AdjDetailReportDisplayHelper.queryRptDisplaySchemeObj(reportSchemeId);
        if (reportScheme == null) {
            throw new KDBizException("reportScheme(" + reportSchemeId + ") is not exist. ");
        }
        DynamicObjectCollection schemeEntries = reportScheme.getDynamicObjectCollection("entryentity");
        if (CollectionUtils.isEmpty(schemeEntries)) {
            return null;
        }
        List<AdjDetailRptColumnInfo> columnInfos = Lists.newArrayListWithCapacity(schemeEntries.size());
        for (DynamicObject schemeEntry : schemeEntries) {
            // Each entry is built and then passed to the afterCreateColumnInfo hook before it is
            // added, so subclasses see every column in scheme order and can change it.
            AdjDetailRptColumnInfo columnInfo = createColumnInfo(schemeEntry);
            // 扩展点
            afterCreateColumnInfo(columnInfo, schemeEntry);
            columnInfos.add(columnInfo);
        }
        return columnInfos;
    }


    /**
     * 方案中的所选字段（列）的基本属性构建，必填字段
     *
     * @param schemeEntry
     * @return
     */
    private AdjDetailRptColumnInfo createColumnInfo(DynamicObject schemeEntry) {
        // Copies display settings from the scheme entry; sorttype 1 means ASC and any other number
        // means DESC.
        AdjDetailRptColumnInfo columnInfo = new AdjDetailRptColumnInfo();
        String fieldCode = schemeEntry.getString("fieldalias");
        columnInfo.setFieldCode(fieldCode);
        columnInfo.setCaption(schemeEntry.getString("displayname"));
        columnInfo.setFreeze(schemeEntry.getBoolean("freeze"));
        columnInfo.setColumnWidth(schemeEntry.getInt("columnwidth"));
        columnInfo.setAlignment(schemeEntry.getString("alignment"));
        columnInfo.setSort(schemeEntry.getInt("sort"));
        columnInfo.setSortType(schemeEntry.getInt("sorttype") == 1 ? "ASC" : "DESC");
        String secondaryHeader = schemeEntry.getString("secondaryheader");
        // A non-empty secondaryheader becomes the column's only parent header.
        if (!StringUtils.isEmpty(secondaryHeader)) {
            List<String> parentHeaders = Lists.newArrayListWithCapacity(2);
            parentHeaders.add(secondaryHeader);
            columnInfo.setParentHeaders(parentHeaders);
        }
        String fieldType = schemeEntry.getString("fieldtype");
        columnInfo.setDataType(fieldType);
        // Item columns carry their type and id in the code as "<type>_<id>", so "itemsal_42" gives
        // type "itemsal" and id 42. A code with no "_" or with a non-numeric second part throws,
        // and any parts after the second are ignored.
        if (fieldCode.startsWith("item")) {
            String[] splits = fieldCode.split("_");
            String itemType = splits[0];
            long itemId = Long.parseLong(splits[1]);
            columnInfo.setItem(true);
            columnInfo.setItemId(itemId);
            columnInfo.setItemType(itemType);
        }
        return columnInfo;
    }

    /**
     * 扩展点，用于从方案的字段中构建返回的结果字段（列）信息
     *
     * @param columnInfo  字段（列）信息结果集
     * @param schemeEntry 方案中的列信息
     */
    protected void afterCreateColumnInfo(AdjDetailRptColumnInfo columnInfo, DynamicObject schemeEntry) {
    }

    /**
     * 扩展点
     * 用于添加salaryQueryInfo其他属性，例如rowMeta及filedName列表
     *
     * @param salRptQueryInfo
     */
    protected void afterSetColumnInfoList(AdjDetailRptQueryInfo salRptQueryInfo) {
        // Builds the row metadata, data type map, select fields and sort order from the columns;
        // with no columns it returns early and none of these are set.
        List<AdjDetailRptColumnInfo> columnInfoList = salRptQueryInfo.getSalaryRptColumnInfoList();
        if (CollectionUtils.isEmpty(columnInfoList)) {
            return;
        }
        // 构建报表所需指标字段列表
        List<String> fieldNameList = new ArrayList<>(columnInfoList.size());
        List<DataType> algoDataTypeList = new ArrayList<>(columnInfoList.size());
        Map<String, String> dataTypeMap = Maps.newHashMapWithExpectedSize(columnInfoList.size());
        List<String> mainSelectFields = Lists.newArrayListWithCapacity(10);
        String[] orderByFieldArry = new String[5];
        for (int i = 0; i < columnInfoList.size(); i++) {
            AdjDetailRptColumnInfo columnInfo = columnInfoList.get(i);
            String dataType = columnInfo.getDataType();
            String fieldCode = columnInfo.getFieldCode();
            String dbFieldCode = columnInfo.getDbFieldCode();
            // Only build columns enter the row meta, and the name and type lists grow in step, so
            // index i in each describes the same column.
            if (columnInfo.isBuildColumn()) {
                fieldNameList.add(fieldCode);
                algoDataTypeList.add(AdjDetailReportDisplayHelper.getAlgoDataType(dataType));
                dataTypeMap.put(fieldCode, dataType);
            }
            // 构建主表查询的字段
            if (columnInfo.isQuery()) {
                // A query column selects its database field code when one is set, and otherwise
                // its field code.
                if (!StringUtils.isEmpty(dbFieldCode)) {
                    mainSelectFields.add(dbFieldCode);
                } else {
                    mainSelectFields.add(fieldCode);
                }
            }
            // 获取用户所选择得排序字段
            int sort = columnInfo.getSort();
            if (sort > 0) {
                String orderField = fieldCode + '&' + columnInfo.getSortType();
                orderByFieldArry[sort - 1] = orderField;
            }
        }
        Map<String, String> orderByFieldMap = Maps.newLinkedHashMapWithExpectedSize(orderByFieldArry.length);
        // Filled slots are read in sort order into a LinkedHashMap from field code to direction,
        // split at the first '&'. For example, "name" with sort 1 DESC and "amount" with sort 2
        // ASC give {name=DESC, amount=ASC}, and gaps in the numbering are skipped.
        Arrays.stream(orderByFieldArry).filter(obj -> !StringUtils.isEmpty(obj)).forEach(
                obj -> {
                    String s = orderByFieldMap.put(obj.substring(0, obj.indexOf('&')), obj.substring(obj.indexOf('&') + 1));
                });
        salRptQueryInfo.setOrderByFieldMap(orderByFieldMap);
        salRptQueryInfo.setRowMeta(new RowMeta(fieldNameList.toArray(new String[0]), algoDataTypeList.toArray(new DataType[0])));
        salRptQueryInfo.setDataTypeMap(dataTypeMap);
        salRptQueryInfo.setMainSelectFields(mainSelectFields);
    }


    /**
     * Precision and scale applied to ratio columns in updateSalaryColumn, giving four decimal
     * places.
     */
    public static final int DECIMAL_PRECISION = 23;
    public static final int DECIMAL_SCALE = 4;

    /**
     * 更新薪酬上下浮动比例，保留4位小数
     *
     * @param reportColumn
     */
    public static void updateSalaryColumn(ReportColumn reportColumn) {
        // Ratio keys get no default, accept null, show zero and use precision 23 with scale 4;
        // amount keys get the same null and zero handling but keep their scale. A property of the
        // wrong type returns early, and since the two key sets do not overlap, that return never
        // skips the second block for the same key.
        String fieldKey = reportColumn.getFieldKey();
        if (Sets.newHashSet("salarypercent", "salaryseeprate", "suggestminrange", "suggestmaxrange", "actualrange")
                .contains(fieldKey)) {
            if (!(reportColumn.getFieldProperty() instanceof DecimalProp)) {
                return;
            }
            DecimalProp decimalProp = (DecimalProp) reportColumn.getFieldProperty();
            updateDecimalProp(decimalProp);
            decimalProp.setScale(DECIMAL_SCALE);
            decimalProp.setPrecision(DECIMAL_PRECISION);
        }
        if (Sets.newHashSet("amount", "suggestminamount", "suggestmaxamount", "actualamount").contains(fieldKey)) {
            if (!(reportColumn.getFieldProperty() instanceof AmountProp)) {
                return;
            }
            AmountProp amountProp = (AmountProp) reportColumn.getFieldProperty();
            amountProp.setDefaultValue(null);
            amountProp.setEnableNull(true);
            amountProp.setZeroShow(true);
        }
    }

    /**
     * Clears the default, allows null and shows zero, so a missing value stays empty while a real
     * zero is still displayed; the ratio branch of updateSalaryColumn uses it.
     */
    public static void updateDecimalProp(DecimalProp decimalProp) {
        decimalProp.setDefaultValue(null);
        decimalProp.setEnableNull(true);
        decimalProp.setZeroShow(true);
    }

    /**
     * Key of the organization filter item, used both to read the selection from FilterInfo and to
     * look up the filtered field in FieldMappingHelper.
     */
    public static final String KEY_ORG = "org";
}
