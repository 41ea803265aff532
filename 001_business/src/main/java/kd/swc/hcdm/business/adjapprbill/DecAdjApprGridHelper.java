/*
 * Static, stateless helpers for the pay adjustment bill's person records and its detail grid, each
 * building its own SWCDataServiceHelper per call. Grid rows carry person and entry fields under
 * the dy_ prefix from buildKey, while person records hold a child collection named entryentity;
 * getRowLong, collectIds and saveAdjApprChangedEntryRows bridge the two shapes. Exchange-rate work
 * flows from getExchangeRate, which fetches through a BillExRateManager, into setExRateFields and
 * convertAmountByExrate, and calcWithLatestRate combines them to refresh entries and the bill
 * total. Lookup helpers return id-keyed maps that keep the first record on duplicate keys, and
 * name helpers turn grade and rank ranges into display text.
 */
package kd.swc.hcdm.business.adjapprbill;

import static kd.swc.hcdm.business.adjapprbill.DecAdjApprCreateGridHelper.buildKey;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.common.Pair;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.swc.hcdm.business.adjapprbill.entity.AdjApprPerQueryParam;
import kd.swc.hcdm.business.adjapprbill.entity.ExRateKey;
import kd.swc.hcdm.business.matchprop.entity.MatchStdTableWithAdjFileParam;
import kd.swc.hcdm.business.salarystandardscm.SalaryStandardScmHelper;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;
import kd.swc.hcdm.common.constants.DecAdjApprConstants;
import kd.swc.hcdm.common.entity.adjapprbill.AddFileReturnData;
import kd.swc.hcdm.common.entity.adjapprbill.GradeAndRankNameEntity;
import kd.swc.hsbp.business.exchangerate.ExchangeRateInfo;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 定调薪申请单明细（人员及分录）的查询、汇率、匹配与名称格式化帮助类
 */
public class DecAdjApprGridHelper {

    private static final Log logger = LogFactory.getLog(DecAdjApprGridHelper.class);

    private static final String ENTITY_ADJAPPRPERSON = DecAdjApprConstants.HCDM_ADJAPPRPERSON;

    private static final String ENTRY_ENTITY = "entryentity";

    /**
     * 调薪申请明细中始终需要填写的列（存在于分录时才校验）
     */
    private static final List<String> MUST_INPUT_FIELDS = Lists.newArrayList(
            DecAdjApprConstants.KEY_ADJFILE, DecAdjApprConstants.KEY_STANDARDITEM, DecAdjApprConstants.KEY_CURRENCY,
            DecAdjApprConstants.KEY_FREQUENCY, DecAdjApprConstants.KEY_SALBSED);

    private DecAdjApprGridHelper() {
    }

    /**
     * 申请单的定调薪归属类型（定调薪原因上的归属类型编码）
     */
    public static String getAttributionType(IDataModel billModel) {
        DynamicObject billEntity = billModel.getDataEntity();
        DynamicObject salaryAdjRsn = billEntity.getDynamicObject(DecAdjApprConstants.KEY_SALARYADJRSN);
        // A bill without an adjustment reason has no attribution type, so callers get null instead
        // of an exception.
        if (salaryAdjRsn == null) {
            return null;
        }
        return salaryAdjRsn.getString(DecAdjApprConstants.KEY_ATTRIBUTIONTYPE);
    }

    /**
     * 收集分录上存在的必填列
     */
    public static List<String> collectMustInputFieldList(Map<String, IDataEntityProperty> propertyMap) {
        List<String> result = new ArrayList<>(MUST_INPUT_FIELDS.size());
        for (String field : MUST_INPUT_FIELDS) {
            // Fields are checked in their dy_ form because the map is keyed by grid column names.
            // The result keeps the order of MUST_INPUT_FIELDS and leaves out fields the grid does
            // not have.
            String key = buildKey(field);
            if (propertyMap.containsKey(key)) {
                result.add(key);
            }
        }
        return result;
    }

    /**
     * 取原币到目标币的汇率；币别相同、未设置汇率表或汇率日期时没有汇率
     */
    public static ExchangeRateInfo getExchangeRate(BillExRateManager rateManager, long srcCurrencyId, long targetCurrencyId,
            long exctableId, Date rateDate) {
        // A non-positive currency or table id, a missing date, or identical currencies
        // short-circuits to null, which convertAmountByExrate and setExRateFields treat as no
        // conversion.
        if (srcCurrencyId <= 0L || targetCurrencyId <= 0L || srcCurrencyId == targetCurrencyId || exctableId <= 0L
                || rateDate == null) {
            return null;
        }
        // The key is built with the target currency first, then the source currency, the date in
        // milliseconds and the rate table.
        return rateManager.getExRate(new ExRateKey(targetCurrencyId, srcCurrencyId, rateDate.getTime(), exctableId));
    }

    /**
     * 按汇率折算金额；币别相同或没有汇率时原样返回
     */
    public static BigDecimal convertAmountByExrate(ExchangeRateInfo exchangeRate, BigDecimal amount, long srcCurrencyId,
            long targetCurrencyId) {
        // A null amount stays null. The product is not rounded here, unlike in setExRateFields, so
        // 100.00 at rate 7.125 returns 712.50000.
        if (amount == null || srcCurrencyId == targetCurrencyId || exchangeRate == null
                || exchangeRate.getExchangeRate() == null) {
            return amount;
        }
        return amount.multiply(exchangeRate.getExchangeRate());
    }

    /**
     * 按最新汇率重算申请单人员分录的汇率和折算金额，并更新申请单调薪总额
     */
    public static void calcWithLatestRate(DynamicObject billEntity) {
        long billId = billEntity.getLong("id");
        long billCurrencyId = billEntity.getLong("currency.id");
        long exctableId = billEntity.getLong("exctable.id");
        Date rateDate = billEntity.getDate(DecAdjApprConstants.KEY_EXCHANGERATEDATE);
        SWCDataServiceHelper personHelper = new SWCDataServiceHelper(ENTITY_ADJAPPRPERSON);
        // All persons of the bill are loaded with their entries because the refreshed rate fields
        // are written back through update.
        DynamicObject[] persons = personHelper.loadDynamicObjectArray(
                new QFilter[]{new QFilter(DecAdjApprConstants.KEY_ADJAPPRBILL, "in", Lists.newArrayList(billId))});
        // One manager serves every rate lookup in this pass.
        BillExRateManager rateManager = new BillExRateManager();
        BigDecimal totalAmount = BigDecimal.ZERO;
        for (DynamicObject person : persons) {
            for (DynamicObject entry : person.getDynamicObjectCollection(ENTRY_ENTITY)) {
                long currencyId = entry.getLong("currency.id");
                long preCurrencyId = entry.getLong("precurrency.id");
                // The source currency is the entry's precurrency when set, otherwise the currency
                // of its salary standard.
                long fromCurrencyId = preCurrencyId > 0L ? preCurrencyId : entry.getLong("salarystd.currency.id");
                ExchangeRateInfo rateInfo = getExchangeRate(rateManager, fromCurrencyId, currencyId, exctableId, rateDate);
                // Rate fields are refreshed even when the entry has no amount, so the rate and its
                // flag always match the latest table.
                setExRateFields(entry, rateInfo);
                BigDecimal amount = entry.getBigDecimal(DecAdjApprConstants.KEY_AMOUNT);
                if (amount == null) {
                    // Entries without an amount contribute nothing to the bill total.
                    continue;
                }
                // A second conversion brings each amount into the bill currency for the total. For
                // example, 1000 in the bill's own currency is added unchanged, while 1000 with a
                // returned rate of 0.14 adds 140.
                ExchangeRateInfo billRate = getExchangeRate(rateManager, currencyId, billCurrencyId, exctableId, rateDate);
                BigDecimal amountOfBill = convertAmountByExrate(billRate, amount, currencyId, billCurrencyId);
                totalAmount = totalAmount.add(amountOfBill);
            }
        }
        // The update is skipped when the bill has no persons.
        if (persons.length > 0) {
            personHelper.update(persons);
        }
        // The total is rounded HALF_UP to the bill currency's precision, or to 2 places when the
        // bill has no currency; 140.125 becomes 140.13.
        int precision = billEntity.getDynamicObject("currency") == null ? 2 : billEntity.getInt("currency.amtprecision");
        // Only the in-memory bill is changed here; persisting it is left to the caller.
        billEntity.set(DecAdjApprConstants.KEY_TOTALAMOUNT, totalAmount.setScale(precision, RoundingMode.HALF_UP));
        // The person count is the number of person records, not the number of entries.
        billEntity.set(DecAdjApprConstants.KEY_TOTALPERSON, persons.length);
    }

    /**
     * 写分录的汇率信息（汇率值、直接标价），并按汇率刷新折算金额
     */
    static void setExRateFields(DynamicObject entry, ExchangeRateInfo rateInfo) {
        BigDecimal rate = rateInfo == null ? null : rateInfo.getExchangeRate();
        entry.set(DecAdjApprConstants.KEY_EXRATEVALUE, rate);
        // The flag is true exactly when a rate was found.
        entry.set(DecAdjApprConstants.KEY_QUOTETYPE, rate != null);
        BigDecimal amount = entry.getBigDecimal(DecAdjApprConstants.KEY_AMOUNT);
        if (amount == null) {
            return;
        }
        // A missing or zero rate copies the amount unchanged, so the converted field is always
        // filled whenever an amount exists.
        if (rate == null || rate.compareTo(BigDecimal.ZERO) == 0) {
            entry.set(DecAdjApprConstants.KEY_AMOUNTLOGIC, amount);
        } else {
            // The scale comes from the entry currency's precision, defaulting to 2; 100 × 0.1385
            // at scale 2 gives 13.85.
            int scale = entry.getDynamicObject(DecAdjApprConstants.KEY_CURRENCY) == null ? 2
                    : entry.getInt("currency.amtprecision");
            entry.set(DecAdjApprConstants.KEY_AMOUNTLOGIC, amount.multiply(rate).setScale(scale, RoundingMode.HALF_UP));
        }
    }

    /**
     * 删除申请单下的全部调薪人员
     */
    public static void deleteAdjApprPerson(List<Long> adjApprBillIds) {
        if (CollectionUtils.isEmpty(adjApprBillIds)) {
            return;
        }
        SWCDataServiceHelper personHelper = new SWCDataServiceHelper(ENTITY_ADJAPPRPERSON);
        // One delete by bill filter removes the persons of all the given bills, and the returned
        // count is logged.
        int count = personHelper.deleteByFilter(
                new QFilter[]{new QFilter(DecAdjApprConstants.KEY_ADJAPPRBILL, "in", adjApprBillIds)});
        logger.info("deleteAdjApprPerson bills:{}, deleted persons:{}", adjApprBillIds, count);
    }

    /**
     * 按条件查询调薪人员（含分录）
     */
    public static DynamicObject[] getAdjApprPersonData(String selectProperties, AdjApprPerQueryParam queryParam) {
        List<QFilter> filters = new ArrayList<>(8);
        // Id criteria are added whenever they are non-null, even if empty, while the two status
        // lists below are added only when non-empty.
        if (queryParam.getAdjApprBillId() != null) {
            filters.add(new QFilter(DecAdjApprConstants.KEY_ADJAPPRBILL, "=", queryParam.getAdjApprBillId()));
        }
        if (queryParam.getAdjApprBillIds() != null) {
            filters.add(new QFilter(DecAdjApprConstants.KEY_ADJAPPRBILL, "in", queryParam.getAdjApprBillIds()));
        }
        if (queryParam.getPersonIds() != null) {
            filters.add(new QFilter("person.id", "in", queryParam.getPersonIds()));
        }
        if (queryParam.getAdjFileIds() != null) {
            filters.add(new QFilter("adjfile.id", "in", queryParam.getAdjFileIds()));
        }
        if (queryParam.getAdjPersonIdList() != null) {
            filters.add(new QFilter("id", "in", queryParam.getAdjPersonIdList()));
        }
        if (CollectionUtils.isNotEmpty(queryParam.getSynStatusList())) {
            filters.add(new QFilter(DecAdjApprConstants.KEY_SYNSTATUS, "in", queryParam.getSynStatusList()));
        }
        if (CollectionUtils.isNotEmpty(queryParam.getConfirmStatusList())) {
            filters.add(new QFilter(DecAdjApprConstants.KEY_CONFIRMSTATUS, "in", queryParam.getConfirmStatusList()));
        }
        if (queryParam.getPermissionQFilter() != null) {
            filters.add(queryParam.getPermissionQFilter());
        }
        // Select fields come first from the argument, then from the query parameter, and finally
        // all properties of the person entity.
        String properties = StringUtils.isNotBlank(selectProperties) ? selectProperties
                : queryParam.getAdjApprPerSelectProperties();
        if (StringUtils.isBlank(properties)) {
            properties = SWCHisBaseDataHelper.getSelectProperties(ENTITY_ADJAPPRPERSON);
        }
        SWCDataServiceHelper personHelper = new SWCDataServiceHelper(ENTITY_ADJAPPRPERSON);
        // The default order is by id ascending, which keeps paging stable across calls.
        String orderBy = StringUtils.isNotBlank(queryParam.getDefaultOrderBy()) ? queryParam.getDefaultOrderBy() : "id asc";
        DynamicObject[] persons = personHelper.query(properties, filters.toArray(new QFilter[0]), orderBy);
        // 分页：pageSize 为 0 时不分页
        if (queryParam.getPageSize() > 0) {
            // Paging is applied in memory after the full query, with the offset clamped into
            // range. For example, with 50 rows, offset 40 and page size 20 give rows 40 to 49, and
            // offset 60 gives an empty array.
            int from = Math.min(Math.max(queryParam.getOffSet(), 0), persons.length);
            int to = Math.min(from + queryParam.getPageSize(), persons.length);
            persons = Arrays.copyOfRange(persons, from, to);
        }
        return persons;
    }

    /**
     * 按申请单定调薪原因的归属类型筛选调薪人员
     */
    public static List<DynamicObject> getAdjApprPersonList(DynamicObject[] adjApprPersons, String attributionType) {
        if (adjApprPersons == null || adjApprPersons.length == 0) {
            return new ArrayList<>(0);
        }
        // The distinct bill ids are collected so one query fetches every bill's attribution type.
        Set<Long> billIds = Arrays.stream(adjApprPersons).map(obj -> obj.getLong(DecAdjApprConstants.KEY_ADJAPPRBILL))
                .collect(Collectors.toSet());
        DynamicObject[] bills = new SWCDataServiceHelper("hcdm_adjapprbill").query("id,salaryadjrsn.attributiontype",
                new QFilter[]{new QFilter("id", "in", billIds)});
        Map<Long, String> billTypeMap = new HashMap<>(bills.length);
        for (DynamicObject bill : bills) {
            billTypeMap.put(bill.getLong("id"), bill.getString("salaryadjrsn.attributiontype"));
        }
        // StringUtils.equals treats two nulls as equal, so a null attributionType selects persons
        // whose bill has no reason type or was not found.
        return Arrays.stream(adjApprPersons)
                .filter(obj -> StringUtils.equals(attributionType,
                        billTypeMap.get(obj.getLong(DecAdjApprConstants.KEY_ADJAPPRBILL))))
                .collect(Collectors.toList());
    }

    /**
     * 按薪酬标准表分组标准项目，查询各项目是否使用薪档
     */
    public static Map<Long, Map<Long, Boolean>> getItemUseRankFlag(List<DynamicObject> adjApprPersonList) {
        Map<Long, List<Long>> stdItemMap = Maps.newHashMapWithExpectedSize(adjApprPersonList.size());
        for (DynamicObject row : adjApprPersonList) {
            // getRowLong lets this method accept both person rows and dy_ grid rows.
            long stdId = getRowLong(row, "salarystd");
            long itemId = getRowLong(row, "standarditem");
            if (stdId <= 0 || itemId <= 0) {
                continue;
            }
            // Items are grouped per standard table; an item seen on several rows appears several
            // times in its list.
            stdItemMap.computeIfAbsent(stdId, stdKey -> Lists.newArrayList()).add(itemId);
        }
        if (stdItemMap.isEmpty()) {
            // No service call is made when no row has both a table and an item.
            return Maps.newHashMap();
        }
        SalaryStdApplicationService salaryStdApplicationService = DomainFactory.getInstance(SalaryStdApplicationService.class);
        return salaryStdApplicationService.getSalaryItemUseRankFlag(stdItemMap);
    }

    /**
     * 行上的标准项目在其薪酬标准表中是否使用薪档
     */
    public static boolean checkItemUseRank(DynamicObject adjApprPerson, Map<Long, Map<Long, Boolean>> itemUseRankFlag) {
        long stdId = getRowLong(adjApprPerson, "salarystd");
        long itemId = getRowLong(adjApprPerson, "standarditem");
        // The result is false unless the service reported TRUE for exactly this table and item; a
        // missing table, item or map also gives false.
        if (stdId <= 0 || itemId <= 0 || itemUseRankFlag == null) {
            return false;
        }
        Map<Long, Boolean> flagMap = itemUseRankFlag.get(stdId);
        return flagMap != null && Boolean.TRUE.equals(flagMap.get(itemId));
    }

    /**
     * 人员分录行直接取字段，申请单明细行（动态列）取 dy_ 前缀字段
     */
    private static long getRowLong(DynamicObject row, String refKey) {
        // A plain property takes precedence over its dy_ form, and a row with neither yields 0,
        // which callers treat as missing.
        if (row.containsProperty(refKey)) {
            return row.getLong(refKey + ".id");
        }
        String dyKey = buildKey(refKey);
        if (row.containsProperty(dyKey)) {
            return row.getLong(dyKey + ".id");
        }
        return 0L;
    }

    /**
     * 调薪人员按档案及标准项目匹配薪酬标准表
     *
     * @return 档案id -> 标准项目id -> 匹配结果
     */
    public static Map<Long, Map<Long, SalaryStdMatchResultNew>> getMatchStdResult(List<DynamicObject> adjApprPersonList) {
        List<MatchStdTableWithAdjFileParam> params = new ArrayList<>(adjApprPersonList.size());
        // Today's date is the effective date for every entry that has no salary start date.
        Date today = new Date();
        for (DynamicObject person : adjApprPersonList) {
            long adjFileId = person.getLong("adjfile.id");
            // Persons without a file and entries without a standard item are skipped, since both
            // ids are needed for a match.
            if (adjFileId <= 0L) {
                continue;
            }
            for (DynamicObject entry : person.getDynamicObjectCollection(ENTRY_ENTITY)) {
                long itemId = entry.getLong("standarditem.id");
                if (itemId <= 0L) {
                    continue;
                }
                MatchStdTableWithAdjFileParam param = new MatchStdTableWithAdjFileParam();
                param.setAdjFileId(adjFileId);
                param.setStdItemId(itemId);
                Date bsed = entry.getDate(DecAdjApprConstants.KEY_SALBSED);
                param.setBsed(bsed == null ? today : bsed);
                params.add(param);
            }
        }
        if (params.isEmpty()) {
            return Maps.newHashMap();
        }
        // distinct() relies on the equals of MatchStdTableWithAdjFileParam to drop repeated
        // requests before matching.
        return AdjBillEntryImpHelper.getMatchStdResult(params.stream().distinct().collect(Collectors.toList()));
    }

    /**
     * 根据档案取薪酬体系分录信息（超标控制、是否匹配薪等薪档、匹配策略）
     */
    public static List<AddFileReturnData> getAddAdjFileReturnData(Map<Object, DynamicObject> fileObjMap) {
        Map<Long, Map<Long, Set<Long>>> paramMap = Maps.newHashMapWithExpectedSize(fileObjMap.size());
        for (DynamicObject adjFile : fileObjMap.values()) {
            if (adjFile == null) {
                continue;
            }
            // The source version id is preferred, with the record's own id as fallback; sourcevid
            // 0 and id 1001 give 1001.
            long stdScmVid = adjFile.getLong("stdscm.sourcevid");
            if (stdScmVid <= 0L) {
                stdScmVid = adjFile.getLong("stdscm.id");
            }
            long structureId = adjFile.getLong("salaystructure.id");
            // This builds a nested map of file id, then standard scheme version, then the
            // structures used; null files are skipped.
            paramMap.computeIfAbsent(adjFile.getLong("id"), key -> Maps.newHashMap())
                    .computeIfAbsent(stdScmVid, key -> Sets.newHashSet()).add(structureId);
        }
        return getStdScmEntryDataByAdjFileData(paramMap);
    }

    /**
     * 档案id -> 薪酬体系版本id -> 薪酬结构id 取薪酬体系的项目分录信息
     */
    public static List<AddFileReturnData> getStdScmEntryDataByAdjFileData(Map<Long, Map<Long, Set<Long>>> paramMap) {
        List<AddFileReturnData> result = new ArrayList<>(16);
        if (MapUtils.isEmpty(paramMap)) {
            return result;
        }
        Map<Long, Set<Long>> scmStructureMap = Maps.newHashMap();
        // Structures are merged per scheme across all files so one query covers every file.
        paramMap.values().forEach(scmMap -> scmMap.forEach((scmId, structureIds) ->
                scmStructureMap.computeIfAbsent(scmId, key -> Sets.newHashSet()).addAll(structureIds)));
        Map<Long, List<DynamicObject>> scmEntryMap = SalaryStandardScmHelper.queryStdScmByIds(scmStructureMap);
        for (Map.Entry<Long, Map<Long, Set<Long>>> fileEntry : paramMap.entrySet()) {
            Long adjFileId = fileEntry.getKey();
            for (Map.Entry<Long, Set<Long>> scmEntry : fileEntry.getValue().entrySet()) {
                // A scheme that returned no entries adds nothing for this file.
                List<DynamicObject> scmEntries = scmEntryMap.get(scmEntry.getKey());
                if (CollectionUtils.isEmpty(scmEntries)) {
                    continue;
                }
                for (DynamicObject itemEntry : scmEntries) {
                    long structureId = itemEntry.getLong("salstructurent.id");
                    // Each file gets only the entries of the structures it uses. For example, if
                    // file A uses S1 and file B uses S2 in the same scheme, the query loads both,
                    // but A receives only the S1 entries.
                    if (!scmEntry.getValue().contains(structureId)) {
                        continue;
                    }
                    AddFileReturnData data = new AddFileReturnData();
                    data.setAdjFileId(adjFileId);
                    data.setSalayStructureId(structureId);
                    data.setStandardItemId(itemEntry.getLong("standarditem.id"));
                    data.setExcessControl(itemEntry.getString(DecAdjApprConstants.KEY_EXCESS_CONTROL));
                    data.setIsMatchGradeRank(itemEntry.getString(DecAdjApprConstants.KEY_ISMATCHGRADERANK));
                    data.setMatchStrategy(itemEntry.getString(DecAdjApprConstants.KEY_MATCHSTRATEGY));
                    result.add(data);
                }
            }
        }
        return result;
    }

    /**
     * 员工当前的常驻工作地点（职位信息上的工作地点），按员工id
     */
    public static Map<Long, DynamicObject> getPermanentWorkPlace(ArrayList<Long> employeeIds) {
        return queryByEmployee("hrpi_baselocation", "id,employee,location", employeeIds);
    }

    /**
     * 员工当前劳动合同上的约定工作地点，按员工id
     */
    public static Map<Long, DynamicObject> getContractWorkPlace(ArrayList<Long> employeeIds) {
        return queryByEmployee("hrpi_laborcontract", "id,employee,agreedlocation", employeeIds);
    }

    private static Map<Long, DynamicObject> queryByEmployee(String entity, String properties, Collection<Long> employeeIds) {
        if (CollectionUtils.isEmpty(employeeIds)) {
            return Maps.newHashMap();
        }
        DynamicObject[] objs = new SWCDataServiceHelper(entity).query(properties,
                new QFilter[]{new QFilter("employee.id", "in", employeeIds)});
        // When an employee has several records, the merge keeps the first one returned.
        return Arrays.stream(objs).collect(
                Collectors.toMap(obj -> obj.getLong("employee.id"), Function.identity(), (o1, o2) -> o1));
    }

    /**
     * 人员的入职日期（startdate），按人员id
     */
    public static Map<Long, DynamicObject> getEntryDate(Set<Long> personIds) {
        // The entry-relation query is limited by the current-version filter from
        // BaseDataHisHelper, while the trial-period query below has no version filter.
        return queryByPerson("hrpi_empentrel", "id,person,startdate", personIds, BaseDataHisHelper.getHisCurrFilter());
    }

    /**
     * 人员的实际转正日期（realregulardate），按人员id
     */
    public static Map<Long, DynamicObject> getRealRegularDate(Set<Long> personIds) {
        return queryByPerson("hrpi_trialperiod", "id,person,realregulardate", personIds, null);
    }

    private static Map<Long, DynamicObject> queryByPerson(String entity, String properties, Set<Long> personIds,
            QFilter versionFilter) {
        if (CollectionUtils.isEmpty(personIds)) {
            return Maps.newHashMap();
        }
        QFilter filter = new QFilter("person.id", "in", personIds);
        // The version filter is appended only when one is given.
        DynamicObject[] objs = new SWCDataServiceHelper(entity).query(properties,
                versionFilter == null ? new QFilter[]{filter} : new QFilter[]{filter, versionFilter});
        return Arrays.stream(objs).collect(
                Collectors.toMap(obj -> obj.getLong("person.id"), Function.identity(), (o1, o2) -> o1));
    }

    /**
     * 明细行档案上的任职经历（公司、行政组织、岗位），按任职经历id
     */
    public static Map<Long, DynamicObject> getEmpposorgrelData(DynamicObjectCollection rows) {
        // Ids are read from the dy_adjfile.empposorgrel.id path of the grid rows.
        Set<Long> ids = collectIds(rows, buildKey("adjfile.empposorgrel.id"));
        if (ids.isEmpty()) {
            return Maps.newHashMap();
        }
        DynamicObject[] objs = new SWCDataServiceHelper(DecAdjApprConstants.HRPI_EMPPOSORGREL)
                .query("id,company,adminorg,position,employee", new QFilter[]{new QFilter("id", "in", ids)});
        return Arrays.stream(objs).collect(Collectors.toMap(obj -> obj.getLong("id"), Function.identity(), (o1, o2) -> o1));
    }

    /**
     * 明细行档案上的员工花名册（employee_id 为员工id），按花名册id
     */
    public static Map<Long, DynamicObject> queryDepempData(DynamicObjectCollection rows) {
        Set<Long> ids = collectIds(rows, buildKey("adjfile.depemp.id"));
        if (ids.isEmpty()) {
            return Maps.newHashMap();
        }
        DynamicObject[] objs = new SWCDataServiceHelper(DecAdjApprConstants.HRPI_DEPEMP)
                .query("id,employee", new QFilter[]{new QFilter("id", "in", ids)});
        Map<Long, DynamicObject> result = Maps.newHashMapWithExpectedSize(objs.length);
        for (DynamicObject obj : objs) {
            // The employee id is copied onto each loaded object as employee_id so callers can read
            // it as a plain field.
            obj.set("employee_id", obj.getLong("employee.id"));
            result.putIfAbsent(obj.getLong("id"), obj);
        }
        return result;
    }

    /**
     * 明细行员工当前的任职（职级、职等），按员工id
     */
    public static Map<Long, DynamicObject> queryEmpJobRel(DynamicObjectCollection rows) {
        Set<Long> employeeIds = collectIds(rows, buildKey("employee.id"));
        if (employeeIds.isEmpty()) {
            // When no row has its own employee, the employees on the rows' files are used instead.
            employeeIds = collectIds(rows, buildKey("adjfile.employee.id"));
        }
        return AdjApprovalLittleKHelper.queryEmpJobRel(employeeIds);
    }

    /**
     * 明细行的职位，按职位id
     */
    public static Map<Long, DynamicObject> getJobData(DynamicObjectCollection rows) {
        Set<Long> ids = collectIds(rows, buildKey("job.id"));
        if (ids.isEmpty()) {
            return Maps.newHashMap();
        }
        DynamicObject[] objs = new SWCDataServiceHelper(DecAdjApprConstants.HBJM_JOBHR)
                .query("id,name,number", new QFilter[]{new QFilter("id", "in", ids)});
        return Arrays.stream(objs).collect(Collectors.toMap(obj -> obj.getLong("id"), Function.identity(), (o1, o2) -> o1));
    }

    private static Set<Long> collectIds(DynamicObjectCollection rows, String key) {
        Set<Long> ids = Sets.newHashSetWithExpectedSize(rows == null ? 0 : rows.size());
        if (rows == null) {
            return ids;
        }
        // The guard checks the part before the first dot; for example, dy_adjfile.depemp.id checks
        // dy_adjfile. Rows missing that property, or holding null there, are skipped before
        // getLong reads the path.
        String mainProp = key.contains(".") ? key.substring(0, key.indexOf('.')) : key;
        for (DynamicObject row : rows) {
            if (!row.containsProperty(mainProp) || row.get(mainProp) == null) {
                continue;
            }
            long id = row.getLong(key);
            // Only positive ids are kept, and the set removes duplicates.
            if (id > 0L) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * 薪等id -> 名称
     */
    public static Map<Long, String> getGradeIdToNameMap(Set<Long> gradeIds) {
        if (CollectionUtils.isEmpty(gradeIds)) {
            return new HashMap<>(0);
        }
        DynamicObject[] grades = new SWCDataServiceHelper(DecAdjApprConstants.HCDM_SALARYGRADEENTRYTODB)
                .query("id,name,number", new QFilter[]{new QFilter("id", "in", gradeIds)});
        return Arrays.stream(grades).collect(
                Collectors.toMap(obj -> obj.getLong("id"), obj -> obj.getString("name"), (o1, o2) -> o1));
    }

    /**
     * 薪档id -> (薪档在标准表中的序号, 名称)
     */
    public static Map<Long, Pair<Integer, String>> getRankIdToNameMap(Set<Long> rankIds) {
        if (CollectionUtils.isEmpty(rankIds)) {
            return new HashMap<>(0);
        }
        DynamicObject[] ranks = new SWCDataServiceHelper(DecAdjApprConstants.HCDM_RANKGRADEENTRYTODB)
                .query("id,name,number,rankindex", new QFilter[]{new QFilter("id", "in", rankIds)});
        Map<Long, Pair<Integer, String>> result = Maps.newHashMapWithExpectedSize(ranks.length);
        for (DynamicObject rank : ranks) {
            // Each pair holds the rank's index in its table and its name; on a duplicate id, the
            // first is kept.
            result.putIfAbsent(rank.getLong("id"), new Pair<>(rank.getInt("rankindex"), rank.getString("name")));
        }
        return result;
    }

    /**
     * 查询范围中出现的全部薪等、薪档名称
     */
    public static GradeAndRankNameEntity getMatchGradeAndRankNameEntity(Map<Long, List<Pair<Long, Long>>> positionInfo,
            List<Pair<Long, Long>> positionInfoOfNotUseRank) {
        Set<Long> gradeIds = Sets.newHashSet();
        Set<Long> rankIds = Sets.newHashSet();
        if (positionInfo != null) {
            positionInfo.forEach((gradeId, rankRanges) -> {
                gradeIds.add(gradeId);
                // Only the two ends of each rank range are collected, since the display text names
                // just the endpoints.
                for (Pair<Long, Long> rankRange : rankRanges) {
                    rankIds.add(rankRange.getKey());
                    rankIds.add(rankRange.getValue());
                }
            });
        }
        if (positionInfoOfNotUseRank != null) {
            for (Pair<Long, Long> gradeRange : positionInfoOfNotUseRank) {
                gradeIds.add(gradeRange.getKey());
                gradeIds.add(gradeRange.getValue());
            }
        }
        // Null ids are removed so none reaches the id filters of the name queries.
        gradeIds.remove(null);
        rankIds.remove(null);
        return new GradeAndRankNameEntity(getGradeIdToNameMap(gradeIds), getRankIdToNameMap(rankIds));
    }

    /**
     * 使用薪档时的范围名称，例如 “P1(1档~3档,5档)；P2(2档)”
     */
    public static String buildMatchGradeAndRankRangeDisplayName(Map<Long, List<Pair<Long, Long>>> positionInfo,
            GradeAndRankNameEntity nameEntity) {
        Map<Long, String> gradeNames = nameEntity.getSalaryGradeIdToNameMap();
        Map<Long, Pair<Integer, String>> rankNames = nameEntity.getSalaryRankIdToNameMap();
        // Grades are separated by a full-width semicolon and ranges by a comma, in the iteration
        // order of the given map.
        StringJoiner gradeJoiner = new StringJoiner("；");
        for (Map.Entry<Long, List<Pair<Long, Long>>> entry : positionInfo.entrySet()) {
            StringJoiner rankJoiner = new StringJoiner(",");
            for (Pair<Long, Long> rankRange : entry.getValue()) {
                rankJoiner.add(rangeName(rankName(rankNames, rankRange.getKey()), rankName(rankNames, rankRange.getValue())));
            }
            String gradeName = nameOf(gradeNames, entry.getKey());
            // A grade with no ranges shows only its name. For example, grade P1 with ranges
            // (11,13) and (15,15), whose ranks are named 1档, 3档 and 5档, yields P1(1档~3档,5档).
            gradeJoiner.add(rankJoiner.length() == 0 ? gradeName : gradeName + "(" + rankJoiner + ")");
        }
        return gradeJoiner.toString();
    }

    /**
     * 不使用薪档时的薪等范围名称，例如 “P1~P3,P5”
     */
    public static String buildAllMatchGradeRangeName(List<Pair<Long, Long>> positionInfoOfNotUseRank,
            GradeAndRankNameEntity nameEntity) {
        Map<Long, String> gradeNames = nameEntity.getSalaryGradeIdToNameMap();
        StringJoiner joiner = new StringJoiner(",");
        for (Pair<Long, Long> gradeRange : positionInfoOfNotUseRank) {
            // For example, grade ranges (1,3) and (5,5) named P1, P3 and P5 give P1~P3,P5.
            joiner.add(rangeName(nameOf(gradeNames, gradeRange.getKey()), nameOf(gradeNames, gradeRange.getValue())));
        }
        return joiner.toString();
    }

    private static String rangeName(String start, String end) {
        // Equal endpoints collapse to one name; Objects.equals also handles null.
        return Objects.equals(start, end) ? start : start + "~" + end;
    }

    private static String rankName(Map<Long, Pair<Integer, String>> rankNames, Long rankId) {
        Pair<Integer, String> pair = rankNames == null ? null : rankNames.get(rankId);
        // A rank id with no loaded name falls back to its number as text, and a null id gives
        // "null".
        return pair == null ? String.valueOf(rankId) : pair.getValue();
    }

    private static String nameOf(Map<Long, String> names, Long id) {
        String name = names == null ? null : names.get(id);
        // A grade id with no loaded name falls back to its number as text, and a null id gives
        // "null".
        return name == null ? String.valueOf(id) : name;
    }

    /**
     * 保存申请单明细中被修改的行到对应的调薪人员及其分录（dy_ 字段按名称写回人员或分录）
     *
     * @param changedRows 申请单明细行
     * @param personType 调薪人员实体类型
     * @param gridEntryType 申请单明细分录类型
     */
    public static void saveAdjApprChangedEntryRows(List<DynamicObject> changedRows, DynamicObjectType personType,
            EntityType gridEntryType) {
        if (CollectionUtils.isEmpty(changedRows)) {
            return;
        }
        SWCDataServiceHelper personHelper = new SWCDataServiceHelper(ENTITY_ADJAPPRPERSON);
        // Rows with a positive entry id point at entries that are already stored.
        Set<Long> entryIds = changedRows.stream().map(row -> row.getLong(DecAdjApprConstants.KEY_ADJPERENTRY_ID))
                .filter(id -> id > 0L).collect(Collectors.toSet());
        Set<Long> billIds = changedRows.stream().map(DecAdjApprGridHelper::getBillId).filter(id -> id > 0L)
                .collect(Collectors.toSet());
        Map<Long, DynamicObject> personById = new LinkedHashMap<>(16);
        if (!billIds.isEmpty()) {
            // All persons of the affected bills are loaded so that a new row can join the existing
            // person for the same file.
            for (DynamicObject person : personHelper.loadDynamicObjectArray(
                    new QFilter[]{new QFilter(DecAdjApprConstants.KEY_ADJAPPRBILL, "in", billIds)})) {
                personById.put(person.getLong("id"), person);
            }
        }
        if (!entryIds.isEmpty()) {
            // Persons owning the referenced entries are loaded as well; putIfAbsent keeps the
            // object already loaded, so both lookups share one instance.
            for (DynamicObject person : personHelper.loadDynamicObjectArray(
                    new QFilter[]{new QFilter("entryentity.id", "in", entryIds)})) {
                personById.putIfAbsent(person.getLong("id"), person);
            }
        }
        Map<Long, DynamicObject> entryOwner = new HashMap<>(16);
        Map<Long, DynamicObject> entryById = new HashMap<>(16);
        Map<String, DynamicObject> personByBillFile = new HashMap<>(16);
        for (DynamicObject person : personById.values()) {
            // The key is bill id, then an underscore, then file id; a later person with the same
            // key replaces the earlier one.
            personByBillFile.put(person.getLong(DecAdjApprConstants.KEY_ADJAPPRBILL) + "_" + person.getLong("adjfile.id"), person);
            for (DynamicObject entry : person.getDynamicObjectCollection(ENTRY_ENTITY)) {
                entryOwner.put(entry.getLong("id"), person);
                entryById.put(entry.getLong("id"), entry);
            }
        }
        // Only dy_ columns are copied back, with the prefix stripped to find the target field.
        List<String> gridFields = gridEntryType.getProperties().stream().map(IDataEntityProperty::getName)
                .filter(name -> name.startsWith(DecAdjApprConstants.KEY_PREX)).collect(Collectors.toList());
        List<DynamicObject> toSave = new ArrayList<>(16);
        for (DynamicObject row : changedRows) {
            long entryId = row.getLong(DecAdjApprConstants.KEY_ADJPERENTRY_ID);
            DynamicObject person = entryOwner.get(entryId);
            DynamicObject entry = entryById.get(entryId);
            // A row without a known entry finds its person by bill and file. If none exists, a new
            // person is created with status codes "0" and registered, so later rows for the same
            // file join it.
            if (person == null) {
                long billId = getBillId(row);
                long adjFileId = row.getLong(buildKey(DecAdjApprConstants.KEY_ADJFILE) + ".id");
                person = personByBillFile.get(billId + "_" + adjFileId);
                if (person == null) {
                    person = new DynamicObject(personType);
                    person.set(DecAdjApprConstants.KEY_ADJAPPRBILL, billId);
                    person.set(DecAdjApprConstants.KEY_CONFIRMSTATUS, "0");
                    person.set(DecAdjApprConstants.KEY_SYNSTATUS, "0");
                    personByBillFile.put(billId + "_" + adjFileId, person);
                }
            }
            DynamicObjectCollection entries = person.getDynamicObjectCollection(ENTRY_ENTITY);
            if (entry == null) {
                // A new entry is built from the collection's own type and appended to the person.
                entry = new DynamicObject(entries.getDynamicObjectType());
                entries.add(entry);
            }
            for (String gridField : gridFields) {
                String field = gridField.substring(DecAdjApprConstants.KEY_PREX.length());
                // An entry field takes precedence over a person field of the same name, and
                // columns matching neither are ignored.
                if (entry.containsProperty(field)) {
                    entry.set(field, row.get(gridField));
                } else if (person.containsProperty(field)) {
                    person.set(field, row.get(gridField));
                }
            }
            DynamicObject changedPerson = person;
            // This identity check adds each person once, even when several rows change it.
            if (toSave.stream().noneMatch(saved -> saved == changedPerson)) {
                toSave.add(changedPerson);
            }
        }
        // All changed persons, new and existing, go out in a single save call.
        personHelper.save(toSave.toArray(new DynamicObject[0]));
        // 回写分录id，后续保存能定位到同一分录
        for (DynamicObject row : changedRows) {
            // This loop runs after the save. Each row without an entry id takes the id of the
            // first entry with the same standard item under its person, so two entries with the
            // same item both resolve to the first.
            if (row.getLong(DecAdjApprConstants.KEY_ADJPERENTRY_ID) > 0L) {
                continue;
            }
            long adjFileId = row.getLong(buildKey(DecAdjApprConstants.KEY_ADJFILE) + ".id");
            long itemId = row.getLong(buildKey(DecAdjApprConstants.KEY_STANDARDITEM) + ".id");
            DynamicObject person = personByBillFile.get(getBillId(row) + "_" + adjFileId);
            if (person == null) {
                continue;
            }
            person.getDynamicObjectCollection(ENTRY_ENTITY).stream()
                    .filter(entry -> entry.getLong("standarditem.id") == itemId).findFirst()
                    .ifPresent(entry -> row.set(DecAdjApprConstants.KEY_ADJPERENTRY_ID, entry.getLong("id")));
        }
    }

    private static long getBillId(DynamicObject row) {
        // The bill id comes from the row's parent. A row not attached to a DynamicObject gives 0
        // and is left out of the bill ids collected above.
        Object parent = row.getParent();
        if (parent instanceof DynamicObject) {
            return ((DynamicObject) parent).getLong("id");
        }
        return 0L;
    }
}
