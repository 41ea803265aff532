/*
 * Checks business-data records when they are saved or submitted, then links each record to an
 * employee. Records are grouped by business item. For each group the values are formatted first:
 * numbers are rounded to the item's scale. Values are then format-checked when imported, and
 * either range-checked as a batch (interval items) or matched to one of the item's entries
 * (single-value items). Any failure adds an error message and sets the "isValueNull" option
 * variable. After that, employees found by person number and admin org are matched to each record
 * by its business-data time and stored on the record.
 */
package kd.swc.hcdm.opplugin.validator.adjapprbill.analysis;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.property.DateProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hcdm.business.adjapprbill.analysis.BizDataEntryHelper;
import kd.swc.hcdm.business.converter.DecimalConverter;
import kd.swc.hcdm.business.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.common.enums.DataTypeEnum;
import kd.swc.hsbp.business.imports.ValidateResults;
import kd.swc.hsbp.common.util.SWCBaseUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 业务数据保存校验器
 * **/
public class BizDataSaveValidator extends SWCDataBaseValidator {

    private static final Log logger = LogFactory.getLog(BizDataSaveValidator.class);
    /**
     * One converter instance serves every record; isFieldValueFormat and formatFieldVal both use
     * it to decide whether text is a valid decimal.
     */
    private DecimalConverter decimalConverter = new DecimalConverter();

    /**
     * The three placeholders take the person name, the person number and the business item name,
     * in that order; String.format fills them in both range-check paths.
     */
    private String errorTipOfNotBelongInterval = ResManager
        .loadKDString("%1$s（%2$s）：业务数据不在【%3$s】的值列表区间范围内。", "BizDataSaveValidator_1", "swc-hcdm-opplugin", new Object[0]);

    private String errorTipOfValueError =
            ResManager.loadKDString("值格式错误", "BizDataSaveValidator_2", "swc-hcdm-opplugin", new Object[0]);
    private String errorTipOfValueNotEmpty =
        ResManager.loadKDString("值不能为空", "BizDataSaveValidator_0", "swc-hcdm-opplugin", new Object[0]);
    /**
     * Runs the value checks for every group first and the employee lookup second, so employee
     * matching runs even for records that got value errors.
     */
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // With no entities there is nothing to check, and the cost log is not written.
        if (dataEntities == null || dataEntities.length < 1) {
            return;
        }

        long start = System.currentTimeMillis();
        String operateKey = this.getOperateKey();
        // Other operation keys skip all checks and only log the elapsed time.
        if (StringUtils.equals(operateKey, "submit") || StringUtils.equals(operateKey, "save")) {
            // Boolean.parseBoolean gives true only for "true" in any letter case, so an unset
            // variable falls back to "false" and means not imported.
            boolean importTag = Boolean
                .parseBoolean(getOption().getVariableValue("importtag_of_datasource", "false"));

            boolean needCheckValueNull = false;
            // groupingBy never yields an empty list, so each group has at least one record. The
            // first record's bizitem stands for the whole group; for example, items 10, 10 and 20
            // give two groups.
            Map<Long, List<ExtendedDataEntity>> groupWithItem = Arrays.stream(dataEntities)
                .collect(Collectors.groupingBy(k -> k.getDataEntity().getLong("bizitem.id")));
            for (Map.Entry<Long, List<ExtendedDataEntity>> entry : groupWithItem.entrySet()) {
                List<ExtendedDataEntity> bizDataOfOneItem = entry.getValue();
                boolean existError = checkFieldValueCompleteBatch(bizDataOfOneItem, importTag,
                    bizDataOfOneItem.get(0).getDataEntity().getDynamicObject("bizitem"));
                if (existError) {
                    needCheckValueNull = true;
                }
            }
            // The flag is only ever raised here, never cleared, so one failing group is enough to
            // set it.
            if (needCheckValueNull) {
                getOption().setVariableValue("isValueNull", "true");
            }

            // The sets remove duplicates, so each person number and org id is sent to the query
            // once.
            Set<String> personNumberSets = Sets.newHashSetWithExpectedSize(16);
            Set<Long> adminorgIdsSets = Sets.newHashSetWithExpectedSize(16);
            Set<Long> employeeIdSets = new HashSet<>(16);

            for (ExtendedDataEntity dataEntitie : dataEntities) {
                personNumberSets.add(dataEntitie.getDataEntity().getString("person.number"));
                adminorgIdsSets.add(dataEntitie.getDataEntity().getLong("adminorg.id"));
            }

            // 查询实时员工信息（人员、部门、员工）
            DynamicObject[] depempDyn = CommonHcdmBizHelper.queryEmployeeFromHrpi(personNumberSets, adminorgIdsSets);
            // When no employee data comes back, the method returns before matching and before the
            // cost log.
            if (ArrayUtils.isEmpty(depempDyn)) {
                return;
            }

            // The key is the person number, "_" and the org id, for example "P001_123"; it must be
            // built the same way as the lookup key in the loop below.
            Map<String, List<DynamicObject>> depempMap =
                Arrays.stream(depempDyn).collect(Collectors.groupingBy(obj -> obj.getString("person.number")
                    + "_" + obj.getLong("adminorg.id")));

            Arrays.stream(depempDyn).forEach(obj -> {
                employeeIdSets.add(obj.getLong("employee.id"));
            });

            // 按员工id查询员工数据
            DynamicObject[] employeeDyn = CommonHcdmBizHelper.queryEmployeeByIds(employeeIdSets);
            Map<Long, DynamicObject> idToEmployeeMap = new HashMap<>(16);
            if (ArrayUtils.isNotEmpty(employeeDyn)) {
                // If two employees share an id, the merge function keeps the first one.
                idToEmployeeMap = Arrays.stream(employeeDyn).collect(
                    Collectors.toMap(dy -> dy.getLong("id"), Function.identity(), (dy1, dy2) -> dy1));
            }

            for (ExtendedDataEntity dataEntitie : dataEntities) {
                String personNumber = dataEntitie.getDataEntity().getString("person.number");
                Long adminorgId = dataEntitie.getDataEntity().getLong("adminorg.id");
                Date bizdatatime = dataEntitie.getDataEntity().getDate("bizdatatime");

                String key = personNumber + "_" + adminorgId;
                // The list is null for a record whose person and org pair was not found in the
                // query result.
                List<DynamicObject> depempList = depempMap.get(key);

                DynamicObject matchObj =
                    CommonHcdmBizHelper.matchEmployee(bizdatatime, depempList, idToEmployeeMap);
                // Without a match the record's current employee value is left untouched.
                if (matchObj != null) {
                    // 设置匹配到的员工
                    dataEntitie.getDataEntity().set("employee", matchObj);
                }
            }
        }
        long cost = System.currentTimeMillis() - start;
        logger.info("BizDataSaveValidator cost: {}", cost);
    }

    @Deprecated
    private boolean checkFieldValueComplete(ExtendedDataEntity extEntity, boolean importTag) {

        return false;
    }

    /**
     * 批量校验是否需要值为空全局文案提示的标识
     * @param extEntities 拓展实体列表
     * @param importTag 值是否需要格式化
     * @param bizItemDyObj 业务项目动态对象
     * @return boolean 值为空的标识，true-有值为空，false-都不为空
     * */
    private boolean checkFieldValueCompleteBatch(List<ExtendedDataEntity> extEntities, boolean importTag,
        DynamicObject bizItemDyObj) {
        // Every record in the group has the same entity type, so the first record's properties
        // serve them all.
        IDataEntityType dataEntityType = extEntities.get(0).getDataEntity().getDataEntityType();
        DataEntityPropertyCollection properties = dataEntityType.getProperties();
        boolean needCheckValueNull = false;
        // Without a business item, no value in the group is formatted or checked, and the group
        // reports no error.
        if (bizItemDyObj == null) {
            return needCheckValueNull;
        }
        // 是否区间
        boolean isInterval = bizItemDyObj.getBoolean("isinterval");
        DataTypeEnum datatype = DataTypeEnum.getByCode(bizItemDyObj.getInt("datatype"));

        // 业务数据项目名称
        String bizItemName = bizItemDyObj.getString("name");

        // These two lists stay index-aligned: position i in each refers to the same record, and
        // checkFieldValueBatch relies on that.
        ArrayList<ExtendedDataEntity> needCheckValueAccurate = Lists.newArrayListWithExpectedSize(extEntities.size());
        ArrayList<String> valuesOfNeedCheckValueAccurate = Lists.newArrayListWithExpectedSize(extEntities.size());

        for (ExtendedDataEntity extEntity : extEntities) {
            DynamicObject entity = extEntity.getDataEntity();
            // 校验值
            String value = formatFieldVal(extEntity, entity.getString("value"), datatype, bizItemDyObj);
            // 设置值
            entity.set("value", value);

            // 如果导入的，校验格式
            if (StringUtils.isNotEmpty(value) && importTag && !isFieldValueFormat(value, datatype, properties)) {
                addMessage(extEntity, errorTipOfValueError);
                needCheckValueNull = true;
            } else {
                // 真正的放到list中
                needCheckValueAccurate.add(extEntity);
                valuesOfNeedCheckValueAccurate.add(value);
            }
        }

        // 有值继续
        if (CollectionUtils.isNotEmpty(needCheckValueAccurate)) {
            // Interval items are checked against min and max in one batch call. Single-value items
            // must equal one of the item's entry values.
            if (isInterval) {
                boolean existError = checkFieldValueBatch(datatype, valuesOfNeedCheckValueAccurate, properties,
                    isInterval, bizItemDyObj, needCheckValueAccurate, importTag);
                if (existError) {
                    needCheckValueNull = true;
                }
            } else {
                for (int i = 0; i < needCheckValueAccurate.size(); i++) {
                    ExtendedDataEntity extEntity = needCheckValueAccurate.get(i);
                    String value = valuesOfNeedCheckValueAccurate.get(i);
                    DynamicObject entity = extEntity.getDataEntity();
                    DynamicObject bizItemEnt = entity.getDynamicObject("bizitement");
                    //业务数据值为空时给提示信息
                    if (SWCBaseUtils.isEmpty(bizItemEnt) && StringUtils.isBlank(value)){
                        addFatalErrorMessage(extEntity, errorTipOfValueNotEmpty);
                        needCheckValueNull = true;
                    }
                    // 有值才校验有效性
                    if (StringUtils.isNotEmpty(value)) {
                        // On a match this sets bizitement and clears value; a null result means no
                        // entry equals the entered text.
                        DynamicObject bizItemEntDyObj =
                            convertValueToBizItemEnt(entity, properties, datatype, importTag);
                        if (SWCBaseUtils.isEmpty(bizItemEntDyObj)) {
                            // 业务项目值不对，加文案
                            String personName = entity.getString("person.name");
                            String personNumber = entity.getString("person.number");
                            // For example, a record for person "Li" with number "P001" on item
                            // "Grade" yields the message with those three values substituted in.
                            String tipNotificationMeg = String.format(errorTipOfNotBelongInterval, personName, personNumber, bizItemName);
                            addFatalErrorMessage(extEntity, tipNotificationMeg);
                            needCheckValueNull = true;
                        }

                    }
                }
            }
        }

        return needCheckValueNull;
    }


    /**
     * 有值情况下，此方法只对非区间的单值才会被调用，因为区间在checkFieldValueCompleteBatch方法内已覆盖此方法。
     * 此方法的作用被修改为，将填列的值转换为对应的业务项的值。如果不匹配，则置为空。
     * */
    private DynamicObject convertValueToBizItemEnt(DynamicObject dataEntity, DataEntityPropertyCollection properties,
        DataTypeEnum datatype, boolean importTag) {
        // Walks the item's entries in order and returns the first whose value text equals the
        // input exactly. An empty entry collection gives null. For imported dates, the text is
        // parsed with the bizitementdate format and replaced by its epoch milliseconds as a
        // string. A parse failure is only logged, and the text stays as it was.
        DynamicObject bizItemDyObj = dataEntity.getDynamicObject("bizitem");
        DynamicObjectCollection bizItemEntColl = bizItemDyObj.getDynamicObjectCollection("entryentity");
        String inputValue = dataEntity.getString("value");
        for (DynamicObject bizItemEnt : bizItemEntColl) {
            String bizItemEntValue = bizItemEnt.getString("value");
            if (datatype == DataTypeEnum.DATE && importTag) {
                DateProp dateProp = (DateProp)properties.get("bizitementdate");
                SimpleDateFormat dateFormat = (SimpleDateFormat)dateProp.getDateFormat();
                try {
                    // 有值，并且是时间类型
                    Date date = dateFormat.parse(inputValue);
                    inputValue = String.valueOf(date.getTime());
                } catch (ParseException e) {
                    logger.error("转换时间出错");
                }
            }
            // Matching is plain string equality. For non-date items, "5" and "5.00" are therefore
            // different values.
            if (bizItemEntValue.equals(inputValue)) { //有值，并且被包含
                dataEntity.set("bizitement", bizItemEnt);
                // After a match the record holds the entry reference instead of free text.
                dataEntity.set("value", "");
                return bizItemEnt;
            }
        }
        return null;
    }

    /**
     * 单条的值校验，未使用
     * */
    @Deprecated
    private void checkFieldValue(DataTypeEnum datatype, String value, DataEntityPropertyCollection properties, boolean isInterval, DynamicObject bizItemDyObj, ExtendedDataEntity extEntity, String tipNotificationMeg, Boolean importTag) {
        DynamicObject entity = extEntity.getDataEntity();
        // Numbers are rounded to the item scale and then range-checked. Dates are converted to
        // milliseconds when imported, range-checked, and written back only if they pass.
        switch (datatype) {
            case NUMBER:
            case PERCENT:
                String scale = bizItemDyObj.getString("scale");
                if (StringUtils.isNotBlank(scale)) { // 数字类型小数位
                    // With scale "2", "1.005" becomes 1.01 under HALF_UP before the range check.
                    BigDecimal valueBigDecimal = new BigDecimal(value).setScale(Integer.parseInt(scale), BigDecimal.ROUND_HALF_UP);
                    if (!BizDataEntryHelper.isBizItemMinMaxValueRange(isInterval, datatype, bizItemDyObj,
                            valueBigDecimal.toString())) {
                        addFatalErrorMessage(extEntity, tipNotificationMeg);
                    }
                }
                break;
            case DATE:
                DateProp dateProp = (DateProp) properties.get("bizitementdate");
                SimpleDateFormat dateFormat = (SimpleDateFormat) dateProp.getDateFormat();

                if (importTag) {
                    try {
                        // 有值，并且是时间类型
                        Date date = dateFormat.parse(value);
                        value = String.valueOf(date.getTime());
                    } catch (ParseException e) {
                        logger.error("转换时间出错");
                    }
                }

                if (!BizDataEntryHelper.isBizItemMinMaxValueRange(isInterval, datatype, bizItemDyObj, value)) {
                    addFatalErrorMessage(extEntity, tipNotificationMeg);
                    break;
                }
                entity.set("value", value);
                break;
            default:
                break;
        }
    }

    /**
     * 业务数据录入校验
     *
     * @param datatype   datatype
     * @param valueArr   valueArr
     * @param properties properties
     */
    private boolean checkFieldValueBatch(DataTypeEnum datatype, List<String> valueArr,
        DataEntityPropertyCollection properties, boolean isInterval, DynamicObject bizItemDyObj,
        List<ExtendedDataEntity> extEntities, Boolean importTag) {
        String scale = bizItemDyObj.getString("scale");
        DateProp dateProp = (DateProp)properties.get("bizitementdate");
        // This holds the values actually passed to the range check. It is filled only by the
        // number-with-scale branch and the date branch.
        List<String> valueArrAfterFormat = Lists.newArrayListWithExpectedSize(valueArr.size());
        String bizItemName = bizItemDyObj.getString("name");
        boolean existError = false;
        switch (datatype) {
            case NUMBER:
            case PERCENT:
                // 数字类型小数位
                if (StringUtils.isNotBlank(scale)) {
                    // Each value maps to exactly one output, so the list keeps its order. With
                    // scale "2", "12.345" becomes "12.35", while blank or non-numeric text becomes
                    // "".
                    valueArrAfterFormat = valueArr.stream()
                        .map(o -> {
                            if (StringUtils.isBlank(o)) {
                                return "";
                            }
                            BigDecimal decimal;
                            try {
                                decimal = new BigDecimal(o);
                            } catch (NumberFormatException e) {
                                // Text that is not a number is range checked as empty.
                                return "";
                            }
                            return decimal.setScale(Integer.parseInt(scale), BigDecimal.ROUND_HALF_UP)
                                .toString();
                        })
                        .collect(Collectors.toList());
                }
                break;
            case DATE:
                SimpleDateFormat dateFormat = (SimpleDateFormat)dateProp.getDateFormat();
                // Imported dates become epoch-millisecond strings, and a failed parse becomes "".
                // Values that were not imported pass through unchanged, since they are taken to be
                // in stored form already.
                valueArrAfterFormat = valueArr.stream().map(o -> {
                    if (importTag) {
                        try {
                            // 有值，并且是时间类型
                            Date date = dateFormat.parse(o);
                            return String.valueOf(date.getTime());
                        } catch (ParseException e) {
                            logger.error("转换时间出错");
                        }
                        return "";
                    } else {
                        return o;
                    }
                }).collect(Collectors.toList());
                break;
            default:
                break;
        }
        // The helper's results are read by position: result i belongs to formatted value i and to
        // record i.
        List<Boolean> checkResult = BizDataEntryHelper
            .isBizItemMinMaxValueRangeBatch(isInterval, datatype, bizItemDyObj, valueArrAfterFormat);
        for (int i = 0; i < valueArr.size(); i++) {

            String valueAfterFormat = valueArrAfterFormat.get(i);
            Boolean checkPass = checkResult.get(i);
            ExtendedDataEntity extDataEntity = extEntities.get(i);
            DynamicObject entity = extDataEntity.getDataEntity();
            // A failing record keeps its current value and gets the interval message. A passing
            // record has its value replaced by the formatted one, for example the rounded number
            // or the millisecond date.
            if (!checkPass) {
                // 业务项目值不对，加文案
                String personName = entity.getString("person.name");
                String personNumber = entity.getString("person.number");
                String tipNotificationMeg = String.format(errorTipOfNotBelongInterval, personName, personNumber, bizItemName);
                addFatalErrorMessage(extDataEntity, tipNotificationMeg);
                existError = true;
            } else {
                // 合格，就重新放回。
                extDataEntity.getDataEntity().set("value", valueAfterFormat);
            }
        }
        return existError;
    }

    /**
     * 校验填写的值是否符合对应的数据类型
     * @param fieldVal 填写的值
     * @return 值是否符合业务数据项目对应的数据类型
     */
    private boolean isFieldValueFormat(String fieldVal, DataTypeEnum datatype, DataEntityPropertyCollection properties) {
        // Types other than number, percent and date are never rejected here.
        boolean isSuccess = true;
        switch (datatype) {
            case NUMBER:
            case PERCENT:
                ValidateResults validateResults = decimalConverter.checkType(fieldVal);
                isSuccess = validateResults.isSuccess();
                break;
            case DATE:
                // 时间
                DateProp dateProp = (DateProp)properties.get("bizitementdate");
                SimpleDateFormat dateFormat = (SimpleDateFormat)dateProp.getDateFormat();
                try {
                    // 有值，并且是时间类型
                    dateFormat.parse(fieldVal);
                } catch (ParseException e) {
                    isSuccess = false;
                }
                break;
            default:
                break;
        }
        return isSuccess;
    }
    /**
     * 格式化文本框输入的值
     * @param extEntity 拓展实体
     * @param fieldVal 填写的值
     * @return 值是格式化成业务日志项目对应的数据类型
     */
    public String formatFieldVal(ExtendedDataEntity extEntity,String fieldVal, DataTypeEnum datatype,DynamicObject bizItemDyObj) {
        // Blank input, null included, is returned as is, so empty values reach the later
        // empty-value checks unchanged.
        if (StringUtils.isBlank(fieldVal)) {
            return fieldVal;
        }
        switch (datatype) {
            case NUMBER:
            case PERCENT:
                ValidateResults validateResults = decimalConverter.checkType(fieldVal);
                if (validateResults.isSuccess()) {
                    // 1、获取业务数据项目小数位
                    String bizItemScale=bizItemDyObj.getString("scale");
                    //2、处理填写的值,是否超过小数位，超过需要截取以及四舍五入
                    BigDecimal convertVal = new BigDecimal(fieldVal);
                    // The item's scale must be integer text here. With scale 2, "3.14159" becomes
                    // "3.14".
                    int scale = Integer.parseInt(bizItemScale);
                    BigDecimal val = convertVal.setScale(scale, BigDecimal.ROUND_HALF_UP);
                    // toPlainString avoids exponent notation: "1E+3" at scale 2 becomes "1000.00",
                    // not "1.000E+3".
                    fieldVal = val.toPlainString();
                } else {
                    List<String> errorList = validateResults.getErrorList();
                    // Only the converter's first error is reported, and the raw text is returned
                    // so later checks still see it.
                    addFatalErrorMessage(extEntity, errorList.get(0));
                }
                break;
            default:
                break;
        }
        return fieldVal;
    }
}
