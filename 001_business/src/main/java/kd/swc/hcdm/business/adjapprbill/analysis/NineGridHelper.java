/*
 * Supplies static helpers for comparing salary adjustment approval details on a nine-grid
 * (two-axis grid) view. Detail-entry rows are read through buildKey and then grouped by employee,
 * collected into item maps or turned into NineGridCompareEntity objects. A salary adjustment
 * scheme's "ninegrid" rows become lookup maps keyed by "decisionCfgId&axisId" strings. Other
 * helpers build axis captions and a label panel, find which axis interval holds a value, keep the
 * latest business data per employee and item, and load currency rows by id. The methods share no
 * mutable state apart from the logger.
 */
package kd.swc.hcdm.business.adjapprbill.analysis;

import static kd.swc.hcdm.business.adjapprbill.DecAdjApprCreateGridHelper.buildKey;
import static kd.swc.hcdm.business.helper.DynamicObjectValueHelper.dyObjGetValueIfExist;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.impl.util.DynamicObjectJsonSerializer;
import kd.swc.hcdm.business.adjapprbill.entity.NineGridCompareEntity;
import kd.swc.hcdm.common.enums.DataTypeEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.control.SWCFlexPanelAp;
import kd.swc.hsbp.common.control.SWCLabelAp;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/**
 * @Description 九宫格比较帮助类
 */
public class NineGridHelper {
	
	/**
	 * Used only by collectAxisTypeData, to log the whole scheme.
	 */
	private static Log log = LogFactory.getLog(NineGridHelper.class);

    /**
     * Joins employee id and business item id into the dedup key in removeRepeatDynamicObject, e.g.
     * "101&7".
     */
    private static final String DELIMITER = "&";

    public static final String X_TYPE = "xtype";
    public static final String Y_TYPE = "ytype";

    /**
     * Formats a decision config id and an axis id as one key, e.g. 12 and 40 give "12&40". The
     * three scheme-mapping methods build their keys with it, so those maps can be looked up
     * against each other.
     */
    private static final String FMT = "%d&%d";

    /**
     * 按人员分组
     * @param adjApprDetailEnt
     * @return
     */
    public static Map<Long, List<DynamicObject>> groupByEmployeeId( DynamicObjectCollection adjApprDetailEnt, Long standardItemId){

        // Null or empty input, or a missing item id, gives an empty mutable map rather than null,
        // so callers can iterate at once.
        if(adjApprDetailEnt == null || adjApprDetailEnt.size() == 0 || standardItemId == null){
            return Maps.newHashMap();
        }

        // Only rows whose standard item id equals standardItemId are kept. They are grouped by
        // employee id, and each list keeps the rows in their collection order.
        Map<Long, List<DynamicObject>> collect = adjApprDetailEnt.stream()
                .filter(dy -> standardItemId.equals(dy.getLong(buildKey("standarditem.id"))))
                .collect(Collectors.groupingBy(object -> object.getLong(buildKey("employee") + "." + "id"), Collectors.toList()));

        return collect;
    }


    /**
     * Each key joins the y index and the x index as digits, e.g. yaxis ["High","Low"] and xaxis
     * ["A","B"] give "01" -> "High B" and "10" -> "Low A".
     */
    public static Map<String, String> createAxisNames(List<String> yaxis, List<String> xaxis) {
        Map<String,String> result = new HashMap<>(16);

        // One builder serves every cell and is cleared after each put.
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < yaxis.size(); i++) {
            for (int j = 0; j < xaxis.size(); j++) {
                stringBuilder.append(yaxis.get(i)).append(' ').append(xaxis.get(j));
                result.put(String.valueOf(i)+String.valueOf(j), stringBuilder.toString());
                stringBuilder.setLength(0);
            }
        }
        return result;
    }

    /**
     * 收集人员id
     * @param adjApprDetailEnt
     * @return
     */
    public static Set<Long> collectEmployeeIds(DynamicObjectCollection adjApprDetailEnt) {
        // Counts every row, whatever its standard item, and duplicates collapse in the set.
        return adjApprDetailEnt.stream().map(object -> object.getLong(buildKey("employee") + "." + "id")).collect(Collectors.toSet());
    }
    /**
     * 收集标准项数据
     * @param adjApprDetailEnt
     * @return
     */
    public static Map<Long, String> collectStandardItemData(DynamicObjectCollection adjApprDetailEnt) {

        // A linked map keeps items in the order first seen, for stable display.
        Map<Long, String> itemMap = Maps.newLinkedHashMapWithExpectedSize(adjApprDetailEnt.size());

        for (DynamicObject dynamicObject : adjApprDetailEnt) {
            String itemName = dynamicObject.getString(buildKey("standarditem.name"));
            Long itemId = dynamicObject.getLong(buildKey("standarditem.id"));
            // Item ids of zero or below are skipped. putIfAbsent keeps the name from the first row
            // of each item.
            if (itemId > 0) {
                itemMap.putIfAbsent(itemId, itemName);
            }
        }
        return itemMap;
    }
    /**
     * 收集不同调薪方案下 Y轴X轴信息：名称
     * @param salaryadjscm 调薪方案
     * @return
     */
    public static Map<String, Map<String, String>> collectAxisTypeData(DynamicObject salaryadjscm) {
    	// The JSON form is built only to write the scheme to the info log.
    	String salaryadjscmJson = DynamicObjectJsonSerializer.convertDynamicObjectToJson(salaryadjscm);
    	log.info("调薪方案：{}", salaryadjscmJson);
        // Each ninegrid row names a decision config plus an x-axis type and a y-axis type object;
        // both are dereferenced below without a null check.
        DynamicObjectCollection ninegrCol = salaryadjscm.getDynamicObjectCollection("ninegrid");
        // 存储和返回
        Map<String, Map<String, String>> typeMap = Maps.newHashMapWithExpectedSize(ninegrCol.size());
        // k: 调薪事件id&x或y轴数据id  value: x或y数据名称
        Map<String, String> xtypeMap = Maps.newHashMapWithExpectedSize(ninegrCol.size());
        Map<String, String> ytypeMap = Maps.newHashMapWithExpectedSize(ninegrCol.size());
        // A later row with the same config and axis id overwrites the name stored for that key.
        for (DynamicObject ninegr : ninegrCol) {
            Long adjdecisioncfgId = ninegr.getLong("adjdecisioncfg.id");
            DynamicObject xtypeDyobj = ninegr.getDynamicObject("xtypeid");
            DynamicObject ytypeDyobj = ninegr.getDynamicObject("ytypeid");
            xtypeMap.put(String.format(FMT, adjdecisioncfgId, xtypeDyobj.getLong("id")), xtypeDyobj.getString("name"));
            ytypeMap.put(String.format(FMT, adjdecisioncfgId, ytypeDyobj.getLong("id")), ytypeDyobj.getString("name"));
        }
        // The returned map holds just these two keys, each pointing to a map from "cfg&axisId" to
        // the axis type name.
        typeMap.put(X_TYPE, xtypeMap);
        typeMap.put(Y_TYPE, ytypeMap);
        return typeMap;
    }

    /**
     * 获取不同调薪方案下 Y轴X轴信息映射关系
     * @param salaryadjscm 调薪方案
     * @return
     */
    public static Map<String, Multimap<String, String>> getAxisTypeMapping(DynamicObject salaryadjscm) {
        DynamicObjectCollection ninegrCol = salaryadjscm.getDynamicObjectCollection("ninegrid");
        // 存储和返回
        Map<String, Multimap<String, String>> typMultiMap = Maps.newHashMapWithExpectedSize(ninegrCol.size());
        // multimap k: 调薪事件id&y轴数据id  value: 调薪事件id&x轴数据id; multimap1 反之
        Multimap<String, String> multimap = ArrayListMultimap.create();
        Multimap<String, String> multimap1 = ArrayListMultimap.create();
        // ArrayListMultimap keeps duplicate pairs, so a repeated ninegrid row adds the same value
        // twice.
        for (DynamicObject ninegr : ninegrCol) {
            Long adjdecisioncfgId = ninegr.getLong("adjdecisioncfg.id");
            DynamicObject xtypeDyobj = ninegr.getDynamicObject("xtypeid");
            DynamicObject ytypeDyobj = ninegr.getDynamicObject("ytypeid");
            multimap.put(String.format(FMT, adjdecisioncfgId, ytypeDyobj.getLong("id")), String.format(FMT, adjdecisioncfgId, xtypeDyobj.getLong("id")));
            multimap1.put(String.format(FMT, adjdecisioncfgId, xtypeDyobj.getLong("id")), String.format(FMT, adjdecisioncfgId, ytypeDyobj.getLong("id")));
        }

        // The multimap stored under X_TYPE is keyed by the y-axis composite and lists x-axis
        // composites. The one under Y_TYPE is keyed by the x-axis composite and lists y-axis
        // composites.
        typMultiMap.put(X_TYPE, multimap);
        typMultiMap.put(Y_TYPE, multimap1);

        return typMultiMap;
    }

    /**
     * 获取不同调薪方案下的调薪事件Id,与调薪事件对应的X轴维度Id,Y轴维度Id映射关系
     * @param salaryadjscm 调薪方案
     * @return
     */
    public static Multimap<String, Long> getDecisionCfgIdAxisTypeMapping(DynamicObject salaryadjscm) {
        DynamicObjectCollection ninegrCol = salaryadjscm.getDynamicObjectCollection("ninegrid");
        Multimap<String, Long> multimap = ArrayListMultimap.create();
        // The key pairs the x and y composites with "_" and the value is the row's decision config
        // id, e.g. config 5, x type 8, y type 9 give "5&8_5&9" -> 5.
        for (DynamicObject ninegr : ninegrCol) {
            Long adjdecisioncfgId = ninegr.getLong("adjdecisioncfg.id");
            long xtypeid = ninegr.getLong("xtypeid.id");
            long ytypeid = ninegr.getLong("ytypeid.id");

            Long adjdecisioncfgid = ninegr.getLong("adjdecisioncfg.id");
            multimap.put(String.format(FMT, adjdecisioncfgId, xtypeid) + "_" +
                    String.format(FMT, adjdecisioncfgId, ytypeid), adjdecisioncfgid);
        }
        return multimap;

    }

    /**
     * 创建范围标签容器
     * @param rangeData 范围描述数据
     * @return
     */
    public static FlexPanelAp createDynamicRankingListRangePanel(List<String> rangeData) {
        // Labels are added in list order, so the order of rangeData is the display order; keys run
        // "rangeLabel0", "rangeLabel1" and so on.
        FlexPanelAp headPanelAp = new SWCFlexPanelAp.Builder("rankinglistrangepanel").build();
        for (int i = 0; i < rangeData.size(); i++) {
            LabelAp label = new SWCLabelAp.Builder("rangeLabel" + i)
                    .setName(rangeData.get(i))
                    .setHeight(new LocaleString("18px"))
                    .setMarginRight("12px")
                    .setLabelStyle("2")
                    .setRadius("9px")
                    .setFontSize(12)
                    .build();
            headPanelAp.getItems().add(label);
        }
        return headPanelAp;
    }

    /**
     * 构建对比实体Map
     *
     * @param detailEnt 明细分录
     * @return 比较对象map
     */
    public static Map<String,NineGridCompareEntity> getNineGridCompareEntityMap( DynamicObjectCollection detailEnt, Set<Long> bizDataEmployeeIds){

        // Sized by the employee count, though one employee may give several entries, one per
        // adjustment file and standard item.
        Map<String,NineGridCompareEntity> beComparedMap = Maps.newHashMapWithExpectedSize(bizDataEmployeeIds.size());

        for (DynamicObject dynamicObject : detailEnt) {
            long employeeId = dynamicObject.getLong(buildKey("employee") + "." + "id");
            long adjfileId = dynamicObject.getLong(buildKey("adjfile") + "." + "id");

            long standarditemId = dynamicObject.getLong(buildKey("standarditem.id"));

            // Optional fields are read through dyObjGetValueIfExist with a null default. The
            // percent and ratio fields below become "" when absent.
            BigDecimal currentsalary = (BigDecimal)dyObjGetValueIfExist(dynamicObject, buildKey("presalary"), null);

            String preSalaryPercent = "";
            Object preSalaryPercentObj = dyObjGetValueIfExist(dynamicObject, buildKey("presalarypercent"), null);
            if (preSalaryPercentObj != null){
                preSalaryPercent = String.valueOf(preSalaryPercentObj);
            }

            String preSalarySeePrate = "";
            Object preSalarySeePrateObj = dyObjGetValueIfExist(dynamicObject, buildKey("presalaryseeprate"), null);
            if (preSalarySeePrateObj != null){
                preSalarySeePrate = String.valueOf(preSalarySeePrateObj);
            }

            String calcType = dynamicObject.getString(buildKey("calctype"));
            long adjCurrencyId = dynamicObject.getLong(buildKey("currency") + "." + "id");

            BigDecimal suggestMinrange = (BigDecimal)dyObjGetValueIfExist(dynamicObject, buildKey("suggestminrange"), null);
            BigDecimal suggestMaxrange = (BigDecimal)dyObjGetValueIfExist(dynamicObject, buildKey("suggestmaxrange"), null);

            BigDecimal suggestMinamount = (BigDecimal)dyObjGetValueIfExist(dynamicObject, buildKey("suggestminamount"), null);
            BigDecimal suggestMaxamount = (BigDecimal)dyObjGetValueIfExist(dynamicObject, buildKey("suggestmaxamount"), null);

            BigDecimal actualRange = dynamicObject.getBigDecimal(buildKey("actualrange"));
            BigDecimal actualAmount = dynamicObject.getBigDecimal(buildKey("actualamount"));

            // The final amount is kept as a string, while the actual range and amount stay as
            // BigDecimal.
            String finalAmount = dynamicObject.getString(buildKey("amount"));

            String afterSalaryPercent = "";
            Object afterSalaryPercentObj = dyObjGetValueIfExist(dynamicObject, buildKey("salarypercent"), null);
            if (afterSalaryPercentObj != null){
                afterSalaryPercent = String.valueOf(afterSalaryPercentObj);
            }

            String afterSalarySeePrate = "";
            Object afterSalarySeePrateObj = dyObjGetValueIfExist(dynamicObject, buildKey("salaryseeprate"), null);
            if (afterSalarySeePrateObj != null){
                afterSalarySeePrate = String.valueOf(afterSalarySeePrateObj);
            }

            // The key combines employee, adjustment file and standard item ids. A later row with
            // the same three ids replaces the earlier entity.
            String generateKey = NineGridCacheHelper.generateKey(String.valueOf(employeeId),String.valueOf(adjfileId),String.valueOf(standarditemId));

            // Rows for employees outside bizDataEmployeeIds are read but left out of the map.
            if(bizDataEmployeeIds.contains(employeeId)){

                NineGridCompareEntity compareEntity = new NineGridCompareEntity(
                        employeeId, adjfileId, standarditemId,
                        currentsalary,
                        preSalaryPercent, preSalarySeePrate,
                        calcType,adjCurrencyId,
                        suggestMinrange, suggestMaxrange,
                        suggestMinamount, suggestMaxamount,
                        actualRange, actualAmount ,finalAmount,
                        afterSalaryPercent, afterSalarySeePrate);

                beComparedMap.put(generateKey, compareEntity);
            }
        }

        return beComparedMap;
    }

    /**
     * Returns the index of the first axis group in which any entry's "name" describes a range
     * containing the value, inclusive at both ends. It returns -1 when nothing matches or the type
     * is neither DATE, PERCENT nor NUMBER.
     */
    public static int findIndex(String intervalValue, List<List<DynamicObject>> axisValues, DataTypeEnum dataTypeEnum){

        // Dates are compared by day only, so a range ending on the target day still matches. A
        // DATE value with no match falls through; the numeric block does not apply to it, so the
        // result is -1.
        if(DataTypeEnum.DATE == dataTypeEnum){

            Date targetDate = BizItemEntryHelper.stringToDate(intervalValue);

            for (int i = 0; i < axisValues.size(); i++) {
                List<DynamicObject> list = axisValues.get(i);
                for (DynamicObject dynamicObject : list){

                    String stringDate = dynamicObject.getString("name");

                    Date startDate = BizItemEntryHelper.stringToDateRange(stringDate, true);

                    Date endDate = BizItemEntryHelper.stringToDateRange(stringDate, false);

                    // Entries whose name does not parse into both ends of a range are skipped
                    // rather than failing the search.
                    if( null != startDate && null != endDate){
                        if( (SWCDateTimeUtils.dayEquals(startDate, targetDate) || SWCDateTimeUtils.dayBefore(startDate, targetDate) )
                                && (SWCDateTimeUtils.dayEquals(endDate, targetDate) || SWCDateTimeUtils.dayAfter(endDate, targetDate) )){
                            return i;
                        }
                    }
                }
            }
        }

        if(DataTypeEnum.PERCENT == dataTypeEnum || DataTypeEnum.NUMBER == dataTypeEnum){

            // new BigDecimal throws NumberFormatException if intervalValue is not numeric text.
            BigDecimal intervalVal = new BigDecimal( intervalValue );

            for (int i = 0; i < axisValues.size(); i++) {
                List<DynamicObject> list = axisValues.get(i);
                for (DynamicObject dynamicObject : list){

                    String stringVal = dynamicObject.getString("name");

                    BigDecimal startBigDecimal = BizItemEntryHelper.stringToDecimalRange(stringVal, true);

                    BigDecimal endBigDecimal = BizItemEntryHelper.stringToDecimalRange(stringVal, false);

                    if( null != startBigDecimal && null != endBigDecimal ){

                        // If a name parses to start 0 and end 10, the value "10" matches because
                        // both ends are inclusive; "10.01" does not.
                        if( ( startBigDecimal.compareTo(intervalVal) <= 0 && endBigDecimal.compareTo(intervalVal) >= 0 ) ){
                            return i;
                        }

                    }
                }
            }
        }

        return -1;
    }

    /**
     * 移除重复元素
     * @param bizdatas
     * @return
     */
    public static List<DynamicObject> removeRepeatDynamicObject(DynamicObject[] bizdatas){
        // One entry is kept per employee and business item pair.
        Map<String, DynamicObject> result = Maps.newHashMap();

        for (DynamicObject bizdata : bizdatas) {
            String employeeId = bizdata.getString("employee.id");
            String bizitemId = bizdata.getString("bizitem.id");
            Date bizdatatime = bizdata.getDate("bizdatatime");
            Date createtime = bizdata.getDate("createtime");

            String key = employeeId + DELIMITER + bizitemId ;

            DynamicObject dynamicObject = result.get(key);
            if(null != dynamicObject){
                Date oldbizdatatime = dynamicObject.getDate("bizdatatime");
                Date oldcreatetime = dynamicObject.getDate("createtime");

                // The new row wins if its business date falls on a later day, or on the same day
                // with a later creation time. Otherwise the first stored row stays.
                if(SWCDateTimeUtils.dayBefore(oldbizdatatime, bizdatatime)
                        || ( SWCDateTimeUtils.dayEquals(bizdatatime, oldbizdatatime) && oldcreatetime.before(createtime) ) ){
                    result.put(key, bizdata);
                }
            }else{
                result.put( key, bizdata);
            }
        }

        // The list follows HashMap iteration order, not the input order.
        return new ArrayList<>( result.values() );
    }

    /**
     * Ids that match no currency row are simply missing from the map, so callers must handle a
     * null lookup.
     */
    public static Map<Long,DynamicObject> queryAdjCurrency(List<Long> currencyIds) {
        // Loads the amount and price precision and the sign together with the name, so one query
        // serves display and rounding.
        String selectProperties = "id, name, number, amtprecision, priceprecision, sign";
        SWCDataServiceHelper helper = new SWCDataServiceHelper("bd_currency");
        QFilter qFilter = new QFilter("id", "in", currencyIds);
        DynamicObject[] query = helper.query(selectProperties, new QFilter[]{qFilter});
        return Arrays.stream(query).collect(Collectors.toMap(object -> object.getLong("id"), Function.identity()));
    }
}
