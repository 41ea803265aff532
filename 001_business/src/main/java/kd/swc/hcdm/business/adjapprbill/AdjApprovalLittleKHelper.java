/*
 * Turns a template for the adjustment approval "little K" card into display text. Placeholders in
 * braces are switched between field keys and captions, collected, and then resolved by
 * queryLittleKTplParamValue into two maps: "loopResult", built from every detail row of the bill
 * and its linked position, job, grid and nine-grid axis data, and "simpleResult", built from the
 * first detail row only. generateLittleKCardText then expands each bracketed segment into one line
 * per Cartesian combination of loop values and fills in averages and totals per line. Last, it
 * fills the remaining braces from the simple values. The static key sets decide which keys must
 * agree when rows are matched.
 */
package kd.swc.hcdm.business.adjapprbill;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.impl.util.CollectionUtil;
import kd.bos.workflow.engine.impl.util.DynamicObjectJsonSerializer;
import kd.swc.hcdm.business.adjapprbill.analysis.AxisDataConfigHelper;
import kd.swc.hcdm.business.adjapprbill.enums.AxisTypeEnum;
import kd.swc.hcdm.business.adjapprscm.AdjApprLittleKCfgTplHelper;
import kd.swc.hcdm.business.helper.DynamicObjectValueHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.control.SWCLabelAp;

import org.apache.commons.collections.MapUtils;

public class AdjApprovalLittleKHelper {

    /**
     * 记录日志
     */
    private static Log logger = LogFactory.getLog(AdjApprovalLittleKHelper.class);

    /**
     * 变量参数 正则表达式
     */
    private static final Pattern pattern = Pattern.compile("\\{(.*?)\\}");

    /**
     * 非数字，小数点字符
     */
    public static final String REGEX = "[^(0-9).]";

    /**
     * 非数字，小数点字符
     */
    private final static Pattern pattern2 = Pattern.compile(REGEX);

    /**
     * 排名参数
     */
    static Set<String> ranKingParamKeys = Sets.newHashSetWithExpectedSize(10);

    /**
     * 调薪明细分录参数
     */
    static Set<String> detailEntParamKeys;

    /**
     * 九宫格分录参数
     */
    static Set<String> nineGridEntParamKeys;

    /**
     * 不计入组合维度个数的参数
     */
    private static String[] noDescartes;

    static {
        // The grid-based sets use "position" while the detail set uses "dy_position", so a
        // position taken from the detail row and one taken from the grid are never compared with
        // each other.
        ranKingParamKeys.add("dy_adminorg");
        ranKingParamKeys.add("dy_job");
        ranKingParamKeys.add("dy_joblevel");
        ranKingParamKeys.add("dy_jobgrade");
        ranKingParamKeys.add("position");
        ranKingParamKeys.add("dy_standarditem");

        detailEntParamKeys = Sets.newHashSetWithExpectedSize(10);
        detailEntParamKeys.add("dy_company");
        detailEntParamKeys.add("dy_adminorg");
        detailEntParamKeys.add("dy_position");
        detailEntParamKeys.add("dy_job");
        detailEntParamKeys.add("dy_joblevel");
        detailEntParamKeys.add("dy_jobgrade");
        detailEntParamKeys.add("dy_standarditem");

        nineGridEntParamKeys = Sets.newHashSetWithExpectedSize(10);
        nineGridEntParamKeys.add("position");
        nineGridEntParamKeys.add("xaxis_bizitem");
        nineGridEntParamKeys.add("yaxis_bizitem");

        noDescartes = new String[]{"avg_ratio", "avg_amount", "totalamount", "totalperson"};
    }

    /**
     * 转换小k卡的标识名称、真实字段名称
     *
     * @param content
     * @param reverse
     * @return
     */
    public static String transFieldKeyToCaption(String content, boolean reverse) {
        // 配置 卡片变量参数
        Map<String, String> varParam = AdjApprLittleKCfgTplHelper.createVarParamMap();
        // Each configured variable is turned into a "{key}" form and a "{caption}" form, and these
        // are replaced in turn across the whole text; with reverse false keys become captions,
        // with reverse true captions become keys. For a map entry dy_job to Job, "Pay for
        // {dy_job}" becomes "Pay for {Job}" and back again.
        logger.info("trans field key to caption varparam = {}", JSON.toJSONString(varParam));
        String fmt = "{%s}";
        String resultContent = content;
        // 字段识别
        for (Map.Entry<String, String> entry : varParam.entrySet()) {
            String propName = entry.getKey();
            String caption = entry.getValue();
            String captionParamStr = String.format(Locale.ROOT, fmt, caption);
            String propParamStr = String.format(Locale.ROOT, fmt, propName);
            if (!reverse) {
                resultContent = StringUtils.replace(resultContent, propParamStr, captionParamStr);
                continue;
            }
            resultContent = StringUtils.replace(resultContent, captionParamStr, propParamStr);
        }
        return resultContent;
    }

    /**
     * 小k卡模板变量参数
     *
     * @return
     */
    public static FlexPanelAp createTplVarFlexPlanAp() {
        // Builds a panel keyed "flexvar" holding one label per template variable, in the map's
        // iteration order.
        FlexPanelAp varPanelAp = new FlexPanelAp();
        varPanelAp.setKey("flexvar");
        // key: 字段名称，value： 字段标题名称
        Map<String, String> varParamMap = AdjApprLittleKCfgTplHelper.createVarParamMap();
        Set<Entry<String, String>> entries = varParamMap.entrySet();
        String labelNameFmt = "【%s】";
        for (Entry entry : entries) {
            // The label's key is the field name, while its visible name is the caption wrapped in
            // 【】, so the key identifies the variable regardless of the caption's language.
            LabelAp varLabelAp = new SWCLabelAp.Builder(entry.getKey().toString())
                    .setFontSize(12)
                    .setName(String.format(Locale.ROOT, labelNameFmt, entry.getValue()))
                    .setClickable(true)
                    .setForeColor("themeColor")
                    .build();
            varPanelAp.getItems().add(varLabelAp);
        }
        return varPanelAp;
    }

    /**
     * 文本匹配，匹配小k卡模板参数名
     *
     * @param content
     * @return
     */
    public static List<String> collectLittleKTplParamNames(String content) {
        // Returns every recognised name in the order it occurs, keeping duplicates; a brace group
        // whose name is not in varParamList is dropped, so ordinary text in braces never becomes a
        // parameter.
        List<String> paramNames = Lists.newArrayList();
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            String key = matcher.group(1);
            // Strips braces left by nested groups, turning "{dy_job" from a "{{dy_job}}" match
            // into "dy_job" before the lookup.
            key = findLittleKTplParamName(key);
            if (AdjApprLittleKCfgTplHelper.varParamList.contains(key)) {
                paramNames.add(key);
            }
        }
        return paramNames;
    }

    /**
     * 递归去除花括号，{{}} 的情况
     *
     * @param key
     * @return
     */
    private static String findLittleKTplParamName(String key) {
        // String.replace removes every brace in one pass, so the recursive call returns at once; a
        // key without braces is returned unchanged.
        if (!key.contains("{") && !key.contains("}")) {
            return key;
        }
        key = key.replace("{", "");
        key = key.replace("}", "");
        return findLittleKTplParamName(key);
    }


    /**
     * 查询小k卡模板配置的参数值，名称、值（值已经解析为文本格式）
     *
     * @param billView
     * @param gridView
     * @param paramNames
     * @return
     */
    public static Map<String, Map<String, List<String>>> queryLittleKTplParamValue(IFormView billView, IFormView gridView, Set<String> paramNames) {
        // The result has at most two entries, "loopResult" from all detail rows and "simpleResult"
        // from the first detail row only; each maps every requested name to its list of values.
        Map<String, Map<String, List<String>>> result = Maps.newHashMapWithExpectedSize(2);
        // Without a bill view the map stays empty, and generateLittleKCardText then returns the
        // template untouched.
        if (billView == null) {
            return result;
        }
        // Detail rows come from the helper as an array and are wrapped in a collection so they can
        // be passed to the lookups and streamed below.
        DynamicObjectCollection adjApprDetailEntCols = new DynamicObjectCollection();
        DynamicObject[] entryEntities = AdjBillEntryImpHelper.getDynamicEntryData(billView);
        adjApprDetailEntCols.addAll(Arrays.asList(entryEntities));
        // 查询明细所有员工，明细关联二维轴信息
        Map<String, List<DynamicObject>> bizitemAxis = new HashMap<>(2);
        // Axis data exists only when the bill has an adjustment scheme; otherwise bizitemAxis
        // stays empty and both axis parameters resolve to empty lists.
        DynamicObject salaryAdjScmDyObj = billView.getModel().getDataEntity().getDynamicObject("salaryadjscm");
        if (salaryAdjScmDyObj != null) {
            bizitemAxis = getBizitemAxis(salaryAdjScmDyObj.getDynamicObjectCollection("ninegrid"));
            bizitemAxis = getXyAxisComboData(gridView, bizitemAxis, salaryAdjScmDyObj);
        }
        // 引入公共的九宫格
        DynamicObjectCollection gridObjCol = new DynamicObjectCollection();
        // Grid rows feed the position, average and nine-grid lookups; without a grid view they are
        // an empty collection, so those parameters yield no values.
        if (gridView != null) {
            gridObjCol = gridView.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        }

        // 组合的人员信息维度的参数值，以多值同时存在，如【分公司】【部门】【岗位】等
        // 调薪明细关联查询员工任职组织信息
        Map<Long, DynamicObject> empposorgrelDatas = DecAdjApprGridHelper.getEmpposorgrelData(adjApprDetailEntCols);
        // 调薪明细关联员工花名册信息
        Map<Long, DynamicObject> depempObjs = DecAdjApprGridHelper.queryDepempData(adjApprDetailEntCols);
        // 获取当前员工的任职信息Map
        Map<Long, DynamicObject> empjobrelDatas = DecAdjApprGridHelper.queryEmpJobRel(adjApprDetailEntCols);
        // 人员信息维度，职位
        Map<Long, DynamicObject> jobDatas = DecAdjApprGridHelper.getJobData(adjApprDetailEntCols);


        //组合的循环参数
        List<DynamicObject> empposorgrelDataLoops = Lists.newArrayListWithExpectedSize(empposorgrelDatas.size());
        // The four lookups above are keyed by ids reached from the detail rows and serve both the
        // all-row lists built here and the first-row picks below. Null values are skipped so the
        // loop lists hold only records that were found, because the value builder reads their
        // fields directly.
        empposorgrelDatas.values().forEach(object -> {
            if (object != null) {
                empposorgrelDataLoops.add(object);
            }
        });
        List<DynamicObject> empjobrelDataLoops = Lists.newArrayListWithExpectedSize(empposorgrelDatas.size());
        empjobrelDatas.values().forEach(object -> {
            if (object != null) {
                empjobrelDataLoops.add(object);
            }
        });
        List<DynamicObject> jobDataLoops = Lists.newArrayListWithExpectedSize(empposorgrelDatas.size());
        jobDatas.values().forEach(object -> {
            if (object != null) {
                jobDataLoops.add(object);
            }
        });
        //查询小K卡模板参数值
        Map<String, List<String>> loopResult = queryLittleKTplParamValueMap(empposorgrelDataLoops,
                empjobrelDataLoops, bizitemAxis, billView, adjApprDetailEntCols, gridObjCol, jobDataLoops, paramNames);
        // The all-row values drive the per-line expansion of bracketed segments.
        result.put("loopResult", loopResult);

        //当前明细分录（取第一条）
        DynamicObject adjApprDetailEnt = null;
        // Only the first detail row feeds the simple values, which fill braces outside any
        // bracketed segment.
        if (CollectionUtil.isNotEmpty(adjApprDetailEntCols)) {
            adjApprDetailEnt = adjApprDetailEntCols.get(0);
        }

        //非循环获取参数值
        List<DynamicObject> empposorgrelDataList = Lists.newArrayListWithExpectedSize(1);
        List<DynamicObject> empjobrelDataList = Lists.newArrayListWithExpectedSize(1);
        List<DynamicObject> jobDataList = Lists.newArrayListWithExpectedSize(1);
        if (adjApprDetailEnt != null) {
            // The first row is linked through its adjustment file's empposorgrel id, through its
            // file's depemp record whose employee_id then finds the job relation, and through its
            // dy_job id.
            if (empposorgrelDatas.size() != 0) {
                empposorgrelDataList.add(empposorgrelDatas.get(adjApprDetailEnt.getLong("dy_adjfile.empposorgrel.id")));
            }
            DynamicObject depempObj = depempObjs.get(adjApprDetailEnt.getLong("dy_adjfile.depemp.id"));
            if (depempObj != null && empjobrelDatas.size() != 0) {
                empjobrelDataList.add(empjobrelDatas.get(depempObj.getLong("employee_id")));

            }
            if (jobDatas.size() != 0) {
                jobDataList.add(jobDatas.get(adjApprDetailEnt.getLong("dy_job.id")));
            }
        }
        DynamicObjectCollection adjApprDetailEntList = new DynamicObjectCollection();
        if (adjApprDetailEnt != null) {
            adjApprDetailEntList.add(adjApprDetailEnt);

        }
        // A lookup returns null when the first row has no matching record; these nulls are removed
        // so the value builder sees only real records.
        empposorgrelDataList.removeIf(Objects::isNull);
        empjobrelDataList.removeIf(Objects::isNull);
        jobDataList.removeIf(Objects::isNull);
        adjApprDetailEntList.removeIf(Objects::isNull);

        //查询小K卡模板参数值
        Map<String, List<String>> simpleResult = queryLittleKTplParamValueMap(empposorgrelDataList,
                empjobrelDataList, bizitemAxis, billView, adjApprDetailEntList, gridObjCol, jobDataList, paramNames);
        result.put("simpleResult", simpleResult);
        return result;
    }

    /**
     * 获取X,Y轴对应关系
     *
     * @param gridView
     * @param bizitemAxis
     * @return
     */
    private static Map<String, List<DynamicObject>> getXyAxisComboData(IFormView gridView, Map<String, List<DynamicObject>> bizitemAxis, DynamicObject salaryAdjScmDyObj) {
        // Axis rows are narrowed only when the scheme is flagged isadjdecision and the grid view
        // has both xaxis_name and yaxis_name; in any other case the input map is returned as is.
        if (salaryAdjScmDyObj.getBoolean("isadjdecision")) {
            Map<String, List<DynamicObject>> bizitemAxisMap = new HashMap<>(2);
            //仅当勾选 是否调薪决策 =true的情况下才过滤掉多的二维轴数据
            if (gridView != null) {
                String xaxisBizitem = (String) gridView.getModel().getValue("xaxis_name");
                String yaxisBizitem = (String) gridView.getModel().getValue("yaxis_name");

                if (StringUtils.isNotEmpty(xaxisBizitem) && StringUtils.isNotEmpty(yaxisBizitem)) {
                    // Each axis name holds two ids joined by "&": part 0 is compared with the axis
                    // row's adjsalauxdcsncfg id and part 1 with its bizitemcategory id. With
                    // xaxis_name "101&202", an entry under key "1" is kept only if its config id
                    // is 101 and its category id is 202; entries under key "2" are tested against
                    // yaxis_name the same way.
                    String[] splitX = xaxisBizitem.split("&");
                    String[] splitY = yaxisBizitem.split("&");
                    Iterator<Entry<String, List<DynamicObject>>> entryIterator = bizitemAxis.entrySet().iterator();
                    while (entryIterator.hasNext()) {
                        Entry<String, List<DynamicObject>> listEntry = entryIterator.next();
                        String key = listEntry.getKey();
                        for (DynamicObject bizItemAxisDy : listEntry.getValue()) {
                            // The list is created for every key, so a key whose rows all fail
                            // still appears with an empty list, and the axis getters then fall
                            // back to the list they were given.
                            List<DynamicObject> dynamicObjects = bizitemAxisMap.computeIfAbsent(key, (key1) -> Lists.newArrayList());
                            long bizItemCategoryId = bizItemAxisDy.getLong("bizitemcategory.id");
                            long adjDecisionCfgId = bizItemAxisDy.getLong("adjsalauxdcsncfg.id");
                            if ((String.valueOf(bizItemCategoryId).equals(splitX[1]) && String.valueOf(adjDecisionCfgId).equals(splitX[0]) && key.equals("1"))
                                    || (String.valueOf(bizItemCategoryId).equals(splitY[1]) && String.valueOf(adjDecisionCfgId).equals(splitY[0]) && key.equals("2"))) {
                                dynamicObjects.add(bizItemAxisDy);
                                bizitemAxisMap.put(key, dynamicObjects);
                            }
                        }
                    }
                    // The narrowed map replaces the original only inside this branch.
                    bizitemAxis = bizitemAxisMap;
                }
            }
        }
        return bizitemAxis;
    }

    /**
     * Builds, for each requested name, a list of strings from the given records. Dimension names
     * become distinct, non-empty names in first-seen order. Average parameters become one JSON
     * string per grid row and total parameters one JSON string per detail row, each carrying the
     * row's dimension names beside the raw figure. A name not handled by the switch maps to an
     * empty list, so every requested name is present in the result.
     */
    private static Map<String, List<String>> queryLittleKTplParamValueMap(List<DynamicObject> empposorgrelDatas,
                                                                          List<DynamicObject> empjobrelDataList, Map<String, List<DynamicObject>> bizitemAxis,
                                                                          IFormView billView, DynamicObjectCollection adjApprDetailEntCols, DynamicObjectCollection gridObjCol, List<DynamicObject> jobDatas, Set<String> paramNames) {
        // The bill's currency is serialised into the average-amount and total-amount JSON so the
        // amounts can be formatted later from the JSON alone.
        DynamicObject panelCurrencyDyObj = billView.getModel().getDataEntity()
                .getDynamicObject("currency");
        Map<Long, DynamicObject> empposorgrelMap = Maps.newHashMapWithExpectedSize(empposorgrelDatas.size());
        for (DynamicObject object : empposorgrelDatas) {
            empposorgrelMap.putIfAbsent(object.getLong("id"), object);
        }
            Map<String, List<String>> result = Maps.newHashMapWithExpectedSize(paramNames.size());
        for (String paramName : paramNames) {
            List<String> paramValeu = Lists.newArrayListWithCapacity(10);
            switch (paramName) {
                // A missing company maps to "" and is filtered out before distinct, so the list
                // holds only real names and is empty if no record has one; the organisation,
                // position, standard item, level and grade cases follow the same pattern.
                case "dy_company" :
                    if (CollectionUtil.isNotEmpty(empposorgrelDatas)) {
                        List<String> companyNames = empposorgrelDatas.stream().map(obj -> {
                            DynamicObject company = obj.getDynamicObject("company");
                            if (company == null) {
                                return "";
                            }
                            return company.getString("name");
                        }).collect(Collectors.toList());
                        companyNames = companyNames.stream().filter(string -> !string.isEmpty()).collect(Collectors.toList());
                        paramValeu = companyNames.stream().distinct().collect(Collectors.toList());
                    }
                    break;
                case "dy_adminorg":
                    if (CollectionUtil.isNotEmpty(empposorgrelDatas)) {
                        List<String> adminorgNames = empposorgrelDatas.stream().map(obj -> {
                            DynamicObject adminorg = obj.getDynamicObject("adminorg");
                            if (adminorg == null) {
                                return "";
                            }
                            return adminorg.getString("name");
                        }).collect(Collectors.toList());
                        adminorgNames = adminorgNames.stream().filter(string -> !string.isEmpty()).collect(Collectors.toList());
                        paramValeu = adminorgNames.stream().distinct().collect(Collectors.toList());
                    }
                    break;
                case "dy_position" :
                    if (CollectionUtil.isNotEmpty(empposorgrelDatas)) {
                        List<String> positionNames = empposorgrelDatas.stream().map(obj -> {
                            DynamicObject position = obj.getDynamicObject("position");
                            if (position == null) {
                                return "";
                            }
                            return position.getString("name");
                        }).collect(Collectors.toList());
                        positionNames = positionNames.stream().filter(string -> !string.isEmpty()).collect(Collectors.toList());
                        paramValeu = positionNames.stream().distinct().collect(Collectors.toList());
                    }
                    break;
                // Job names come from the job records themselves rather than from a reference
                // field on them.
                case "dy_job" :
                    if (CollectionUtil.isNotEmpty(jobDatas)) {
                        List<String> jobNames = jobDatas.stream().map(obj -> obj.getString("name")).collect(Collectors.toList());
                        jobNames = jobNames.stream().filter(string -> !string.isEmpty()).collect(Collectors.toList());
                        paramValeu = jobNames.stream().distinct().collect(Collectors.toList());
                    }
                    break;
                // Standard item names are taken from the detail rows, so the loop result lists
                // every item in the bill while the simple result lists only the first row's item.
                case "dy_standarditem" :
                    if (CollectionUtil.isNotEmpty(adjApprDetailEntCols)) {
                        List<String> standardItemNames = adjApprDetailEntCols.stream().map(obj -> {
                            DynamicObject standarditem = obj.getDynamicObject("dy_standarditem");
                            if (standarditem == null) {
                                return "";
                            }
                            return standarditem.getString("name");
                        }).collect(Collectors.toList());
                        standardItemNames = standardItemNames.stream().filter(string -> !string.isEmpty()).collect(Collectors.toList());
                        paramValeu = standardItemNames.stream().distinct().collect(Collectors.toList());
                    }
                    break;
                // Level and grade come from the current job relation of each employee.
                case "dy_joblevel" :
                    if (CollectionUtil.isNotEmpty(empjobrelDataList)) {
                        List<String> joblevelNames = empjobrelDataList.stream().map(obj -> {
                            DynamicObject joblevel = obj.getDynamicObject("joblevel");
                            if (joblevel == null) {
                                return "";
                            }
                            return joblevel.getString("name");
                        }).collect(Collectors.toList());
                        joblevelNames = joblevelNames.stream().filter(string -> !string.isEmpty()).collect(Collectors.toList());
                        paramValeu = joblevelNames.stream().distinct().collect(Collectors.toList());
                    }
                    break;
                case "dy_jobgrade" :
                    if (CollectionUtil.isNotEmpty(empjobrelDataList)) {
                        List<String> jobgradeNames = empjobrelDataList.stream().map(obj -> {
                            DynamicObject jobgrade = obj.getDynamicObject("jobgrade");
                            if (jobgrade == null) {
                                return "";
                            }
                            return jobgrade.getString("name");
                        }).collect(Collectors.toList());
                        jobgradeNames = jobgradeNames.stream().filter(string -> !string.isEmpty()).collect(Collectors.toList());
                        paramValeu = jobgradeNames.stream().distinct().collect(Collectors.toList());
                    }
                    break;
                // Axis parameters read the same bizitemAxis whatever detail rows were passed, so
                // loop and simple results hold the same axis names.
                case "xaxis_bizitem" :
                    paramValeu = getXaxisBizItem(bizitemAxis, paramValeu);
                    break;
                case "yaxis_bizitem":
                    paramValeu = getYaxisBizItem(bizitemAxis, paramValeu);
                    break;
                // One JSON per grid row: the ranking keys hold the grid's names, with its
                // department under dy_adminorg and standard_item under dy_standarditem, and
                // avgRatio holds the grid's ratio text, which is later parsed as a percentage.
                case "avg_ratio" :
                    for (DynamicObject gridObj : gridObjCol) {
                        Map<String, String> avgRatioMap = Maps.newLinkedHashMapWithExpectedSize(gridObjCol.size());
                        avgRatioMap.put("dy_adminorg", gridObj.getString("department"));
                        avgRatioMap.put("dy_job", gridObj.getString("job"));
                        avgRatioMap.put("dy_joblevel", gridObj.getString("joblevel"));
                        avgRatioMap.put("dy_jobgrade", gridObj.getString("jobgrade"));
                        avgRatioMap.put("position", gridObj.getString("position"));
                        avgRatioMap.put("avgRatio", gridObj.getString("avg_ratio"));
                        avgRatioMap.put("dy_standarditem", gridObj.getString("standard_item"));
                        paramValeu.add(JSONObject.toJSONString(avgRatioMap));
                    }
                    break;
                // Same layout as the ratio case with avgAmount instead, plus the bill currency as
                // JSON, or "" when the bill has none; the first entry's currency is the one used
                // to format averaged amounts.
                case "avg_amount" :
                    for (DynamicObject gridObj : gridObjCol) {
                        Map<String, String> avgAmount = Maps.newLinkedHashMapWithExpectedSize(gridObjCol.size());
                        avgAmount.put("dy_adminorg", gridObj.getString("department"));
                        avgAmount.put("dy_job", gridObj.getString("job"));
                        avgAmount.put("dy_joblevel", gridObj.getString("joblevel"));
                        avgAmount.put("dy_jobgrade", gridObj.getString("jobgrade"));
                        avgAmount.put("position", gridObj.getString("position"));
                        avgAmount.put("avgAmount", gridObj.getString("avg_amount"));
                        avgAmount.put("dy_standarditem", gridObj.getString("standard_item"));
                        avgAmount.put("panelcurrencydyobj", panelCurrencyDyObj == null ? "" : DynamicObjectJsonSerializer.convertDynamicObjectToJson(panelCurrencyDyObj));
                        paramValeu.add(JSONObject.toJSONString(avgAmount));
                    }
                    break;
                // Positions are the grid's own position strings, distinct and non-empty.
                case "position":
                    if (CollectionUtil.isNotEmpty(gridObjCol)) {
                        List<String> positions = gridObjCol.stream().map(obj -> obj.getString("position")).collect(Collectors.toList());
                        positions = positions.stream().filter(string -> !string.isEmpty()).collect(Collectors.toList());
                        paramValeu = positions.stream().distinct().collect(Collectors.toList());
                    }
                    break;
                // The bill's total is formatted once with the bill currency and copied into every
                // row's JSON as bill.totalamount; per-line totals are instead rebuilt from
                // actualamount, the entry currency and the entry frequency.
                case "totalamount":
                    String totalAmount = AdjApprovalGridHelper.formatAmountValue(billView.getModel().getDataEntity().getBigDecimal("totalamount"), billView.getModel().getDataEntity().getDynamicObject("currency"));
                    for (DynamicObject adjapprdetail : adjApprDetailEntCols) {
                        Map<String, String> totalAmountMap = Maps.newHashMapWithExpectedSize(adjApprDetailEntCols.size());
                        for (String paramKey : detailEntParamKeys) {
                            // A dimension the row lacks or leaves unset is stored as "", which
                            // never counts as a match later.
                            DynamicObject object = DynamicObjectValueHelper.dyObjGetValueIfExist(adjapprdetail, paramKey, null);
                            String adjApprDetailValue = object == null ? "" : object.getString("name");
                            totalAmountMap.put(paramKey, adjApprDetailValue);
                        }
                        //补充中间值
                        long currencyId = adjapprdetail.getLong("dy_currency_id");
                        BigDecimal actualamount = adjapprdetail.getBigDecimal("dy_actualamount");
                        DynamicObject entryCurrencyDyObj = adjapprdetail.getDynamicObject("dy_currency");
                        DynamicObject entryFrequencyDyObj = DynamicObjectValueHelper.dyObjGetValueIfExist(adjapprdetail, "dy_frequency", null);
                        // toPlainString avoids exponent notation so that new BigDecimal can read
                        // the value back when amounts are summed per line.
                        totalAmountMap.put("actualamount", actualamount == null ? "" : actualamount.toPlainString());
                        totalAmountMap.put("panelcurrencydyobj", null == panelCurrencyDyObj ? "" : DynamicObjectJsonSerializer.convertDynamicObjectToJson(panelCurrencyDyObj));
                        totalAmountMap.put("entrycurrencydyobj", null == entryCurrencyDyObj ? "" : DynamicObjectJsonSerializer.convertDynamicObjectToJson(entryCurrencyDyObj));
                        totalAmountMap.put("entryfrequencydyobj", null == entryFrequencyDyObj ? "" : DynamicObjectJsonSerializer.convertDynamicObjectToJson(entryFrequencyDyObj));
                        totalAmountMap.put("bill.totalamount", totalAmount);
                        // Adds the grid position and axis names for this person and standard item,
                        // so totals can be split by nine-grid dimensions too.
                        getNineGridRankingData(bizitemAxis, gridObjCol, paramValeu, adjapprdetail, totalAmountMap);
                        paramValeu.add(JSONObject.toJSONString(totalAmountMap));
                    }
                    break;
                case "totalperson":
                    // The bill's totalperson figure is copied into each JSON, and
                    // handleSimpleResult reads it from the first one; per-line counts instead use
                    // adjfile.number to count distinct files.
                    String totalPerson = String.valueOf(billView.getModel().getDataEntity().getInt("totalperson"));
                    for (DynamicObject adjapprdetail : adjApprDetailEntCols) {
                        Map<String, String> totalPersonMap = Maps.newHashMapWithExpectedSize(adjApprDetailEntCols.size());
                        String adjApprDetailValue = "";
                        for (String paramKey : detailEntParamKeys) {
                            DynamicObject object = DynamicObjectValueHelper.dyObjGetValueIfExist(adjapprdetail, paramKey, null);
                            adjApprDetailValue = object == null ? "" : object.getString("name");
                            totalPersonMap.put(paramKey, adjApprDetailValue);
                        }
                        getNineGridRankingData(bizitemAxis, gridObjCol, paramValeu, adjapprdetail, totalPersonMap);
                        //补充中间值
                        totalPersonMap.put("adjfile.number", adjapprdetail.getString("dy_adjfile.number"));
                        totalPersonMap.put("bill.totalperson", totalPerson);
                        paramValeu.add(JSONObject.toJSONString(totalPersonMap));
                    }
                    break;
                default:
                    break;
            }
            result.put(paramName, paramValeu);
        }
        return result;
    }

    /**
     * For each nine-grid key, scans the grid for rows with the same person id and standard item id
     * as the detail row. position takes the grid row's value, so with several matches the last one
     * wins; the axis keys take the first axis name from bizitemAxis, which does not vary by
     * person. Without a matching grid row none of these keys is written, so a later lookup of them
     * in the JSON finds nothing and cannot match.
     */
    private static void getNineGridRankingData(Map<String, List<DynamicObject>> bizitemAxis, DynamicObjectCollection
            gridObjCol, List<String> paramValeu, DynamicObject adjapprdetail, Map<String, String> totalAmountMap) {
        for (String paramKey : nineGridEntParamKeys) {
            long personId = adjapprdetail.getLong("dy_adjfile.person.id");
            long standardItemId = adjapprdetail.getLong("dy_standarditem.id");
            for (DynamicObject gridObj : gridObjCol) {
                long gridPersonId = gridObj.getLong("person.id");
                long gridStdItemId = gridObj.getLong("stdItem.id");
                if (personId == gridPersonId && standardItemId == gridStdItemId) {
                    if (paramKey.equals("position")) {
                        totalAmountMap.put(paramKey, gridObj.getString("position"));
                    } else if (paramKey.equals("xaxis_bizitem")) {
                        List<String> xaxisNames = getXaxisBizItem(bizitemAxis, Lists.newArrayList());
                        totalAmountMap.put(paramKey, xaxisNames.isEmpty() ? "" : xaxisNames.get(0));
                    } else if (paramKey.equals("yaxis_bizitem")) {
                        List<String> yaxisNames = getYaxisBizItem(bizitemAxis, Lists.newArrayList());
                        totalAmountMap.put(paramKey, yaxisNames.isEmpty() ? "" : yaxisNames.get(0));
                    }
                }
            }
        }
    }

    /**
     * 获取Y轴业务项名称
     *
     * @param bizitemAxis
     * @param paramValeu
     */
    private static List<String> getYaxisBizItem(Map<String, List<DynamicObject>> bizitemAxis, List<String> paramValeu) {
        // Reads the localised name of each Y axis row's bizitem; a missing bizitem gives "", which
        // is filtered out, and names are made distinct in first-seen order. If there is no Y list
        // or it is empty, the passed list is returned unchanged, and both call sites pass an empty
        // one.
        List<DynamicObject> yaxisList = bizitemAxis.get(AxisTypeEnum.YAXIS.getCode());
        if (CollectionUtil.isNotEmpty(yaxisList)) {
            List<String> yaxisNames = yaxisList.stream().map(obj -> {
                DynamicObject yaxisDyObj = obj.getDynamicObject("bizitem");
                if (yaxisDyObj == null) {
                    return "";
                }
                LocaleString yaxisName = LocaleString.fromMap(yaxisDyObj.getLocaleString("name"));
                return yaxisName.getLocaleValue();
            }).collect(Collectors.toList());
            yaxisNames = yaxisNames.stream().filter(string -> !string.isEmpty()).collect(Collectors.toList());
            paramValeu = yaxisNames.stream().distinct().collect(Collectors.toList());
        }
        return paramValeu;
    }

    /**
     * 获取X轴业务项名称
     *
     * @param bizitemAxis
     * @param paramValeu
     */
    private static List<String> getXaxisBizItem(Map<String, List<DynamicObject>> bizitemAxis, List<String> paramValeu) {
        // Same steps as getYaxisBizItem, applied to the X axis rows.
        List<DynamicObject> xaxisList = bizitemAxis.get(AxisTypeEnum.XAXIS.getCode());
        if (CollectionUtil.isNotEmpty(xaxisList)) {
            List<String> xaxisNames = xaxisList.stream().map(obj -> {
                DynamicObject xaxisDyObj = obj.getDynamicObject("bizitem");
                if (xaxisDyObj == null) {
                    return "";
                }
                LocaleString xaxisName = LocaleString.fromMap(xaxisDyObj.getLocaleString("name"));
                return xaxisName.getLocaleValue();
            }).collect(Collectors.toList());
            xaxisNames = xaxisNames.stream().filter(string -> !string.isEmpty()).collect(Collectors.toList());
            paramValeu = xaxisNames.stream().distinct().collect(Collectors.toList());
        }
        return paramValeu;
    }

    /**
     * 生成小K卡文本
     *
     * @param totalAmount
     * @param templateContent
     * @param params
     * @return
     */
    public static String generateLittleKCardText(String totalAmount, String templateContent, Map<String, Map<String, List<String>>> params) {
        // Order matters: bracketed segments are expanded first from loopResult; then leftover
        // braces, both outside segments and in segments that produced no lines, are filled from
        // simpleResult; finally any remaining square brackets are deleted. An empty params map
        // means no values were queried and the template is returned as given.
        if (params.isEmpty()) {
            return templateContent;
        }
        // 先替换 [] 包裹的组合参数，每种组合生成一行
        Map<String, List<String>> loopResult = params.get("loopResult");
        logger.info(" loopResult :{} ", JSONObject.toJSONString(loopResult));
        // For "Total: [{dy_adminorg} {avg_ratio}]" with two organisations A and B, the segment
        // maps to "A r1<br/>B r2<br/>", where r1 and r2 are the ratios averaged for each
        // organisation, and replacing "[segment]" leaves one line per organisation.
        Map<String, String> fparams = splitLoopParam(templateContent, loopResult);
        for (Map.Entry<String, String> fparam : fparams.entrySet()) {
            String paramKey = fparam.getKey();
            String paramValue = fparam.getValue();
            templateContent = templateContent.replace("[" + paramKey + "]", paramValue);
        }
        // 把参数转换为具体的值，然后返回文本
        Map<String, List<String>> simpleResult = params.get("simpleResult");
        logger.info(" simpleResult :{} ", JSONObject.toJSONString(simpleResult));
        // The caller's totalAmount string, not the queried data, becomes the value of
        // {totalamount} here.
        Map<String, String> resultParams = handleSimpleResult(totalAmount, simpleResult);
        for (Entry<String, String> param : resultParams.entrySet()) {
            String paramKey = param.getKey();
            String paramValue = param.getValue();
            // A blank value erases its placeholder rather than leaving the braces in the text.
            templateContent = StringUtils.replace(templateContent, "{" + paramKey + "}", StringUtils.isBlank(paramValue) ? "" : paramValue);
        }
        // Only brackets not consumed by a segment replacement remain at this point, such as an
        // empty "[]" or an unclosed "[".
        templateContent = StringUtils.replace(templateContent, "[", "");
        templateContent = StringUtils.replace(templateContent, "]", "");
        return templateContent;
    }

    /**
     * 取出每段 [] 包裹的内容，并生成替换后的文本
     *
     * @param templateContent
     * @param params
     * @return
     */
    private static Map<String, String> splitLoopParam(String templateContent, Map<String, List<String>> params) {
        // Walks the template by cutting it after each "[" in turn; the text up to the next "]" is
        // the segment. A "]" right after "[" gives index 0, so an empty "[]" yields no segment.
        // Each segment maps to its expanded lines, each ending in "<br/>", or to itself when no
        // combination produced text, which leaves its braces for the simple values.
        Map<String, String> templateValueMap = Maps.newHashMapWithExpectedSize(16);
        while (templateContent.indexOf('[') >= 0) {
            templateContent = templateContent.substring(templateContent.indexOf('[') + 1);
            if (templateContent.indexOf(']') > 0) {
                String segment = templateContent.substring(0, templateContent.indexOf(']'));
                StringBuilder temp = new StringBuilder();
                // Only the loop values named inside this segment take part, so separate segments
                // expand independently of each other.
                List<String> paramList = collectLittleKTplParamNames(segment);
                Map<String, List<String>> extendParam = params.entrySet().stream().
                        filter(dy -> paramList.contains(dy.getKey()))
                        .collect(Collectors.toMap(Entry::getKey, Entry::getValue));
                List<Map<String, String>> composes = getDescarteComposes(extendParam);
                for (Map<String, String> composemap : composes) {
                    String wayTemp = segment;
                    for (Entry<String, String> compose : composemap.entrySet()) {
                        String paramKey = compose.getKey();
                        String paramValue = compose.getValue();
                        // A blank value, such as the " " given to empty dimensions, erases its
                        // placeholder.
                        wayTemp = wayTemp.replace("{" + paramKey + "}", StringUtils.isBlank(paramValue) ? "" : paramValue);
                    }
                    temp.append(wayTemp).append("<br/>");
                }
                templateValueMap.put(segment, StringUtils.isBlank(temp) ? segment : temp.toString());
            }
        }
        return templateValueMap;
    }

    /**
     * 笛卡尔积 排列组合
     *
     * @param params
     * @return
     */
    public static List<Map<String, String>> getDescarteComposes(Map<String, List<String>> params) {
        List<List<String>> valueList = Lists.newArrayListWithExpectedSize(params.size());
        List<String> keyList = Lists.newArrayListWithExpectedSize(params.size());
        Map<String, List<String>> avgRatioMap = Maps.newLinkedHashMapWithExpectedSize(params.size());
        Map<String, List<String>> avgAmountMap = Maps.newLinkedHashMapWithExpectedSize(params.size());
        Map<String, List<String>> totalAmountMap = Maps.newLinkedHashMapWithExpectedSize(params.size());
        Map<String, List<String>> totalPersonMap = Maps.newLinkedHashMapWithExpectedSize(params.size());
        // Splits params into dimension lists, which form the Cartesian product, and the four
        // aggregate lists, which are not combined but merged into each combination afterwards. An
        // empty dimension list is given one "" value, changing the list held in params itself, so
        // that the product is not zero.
        for (Entry<String, List<String>> param : params.entrySet()) {
            String key = param.getKey();
            List<String> paramValue = param.getValue();
            // 平均调薪比例，平均调薪金额
            if ("avg_ratio".equals(key)) {
                avgRatioMap.put(key, paramValue);
                continue;
            }
            if ("avg_amount".equals(key)) {
                avgAmountMap.put(key, paramValue);
                continue;
            }
            if ("totalamount".equals(key)) {
                totalAmountMap.put(key, paramValue);
                continue;
            }
            if ("totalperson".equals(key)) {
                totalPersonMap.put(key, paramValue);
                continue;
            }
            if (paramValue.isEmpty()) {
                paramValue.add("");
            }
            keyList.add(key);
            valueList.add(paramValue);
        }
        // With dy_adminorg [A, B] and dy_job [J] the product is "A&J" and "B&J", which become
        // {dy_adminorg=A, dy_job=J} and {dy_adminorg=B, dy_job=J}. With no dimension keys at all
        // the product is empty, so no row is built and the aggregates have nothing to merge into.
        List<String> descartes = descartes(valueList);
        descartes = descartes.stream().distinct().collect(Collectors.toList());
        List<Map<String, String>> result = Lists.newArrayListWithExpectedSize(descartes.size());
        for (String descarte : descartes) {
            // A combination of only blank values, as from a single empty dimension, is skipped.
            // Split pieces are paired with keyList by position, which holds because keyList and
            // valueList were filled in the same order.
            if (StringUtils.isNotBlank(descarte)) {
                String[] splits = descarte.split("&");
                Map<String, String> descarteMap = Maps.newLinkedHashMapWithExpectedSize(1);
                for (int i = 0; i < splits.length; i++) {
                    descarteMap.put(keyList.get(i), splits[i]);
                }
                result.add(descarteMap);
            }
        }
        logger.info(" 笛卡尔积 处理【平均调薪金额/平均调薪比例】之前 = {}", JSONObject.toJSONString(result));
        // Averages are merged before the second distinct and totals after it, so rows that became
        // equal are dropped before totals are computed.
        handleAvgAmountAvgRatioCollection(result, avgRatioMap, avgAmountMap);
        result = result.stream().distinct().collect(Collectors.toList());
        logger.info("  笛卡尔积 处理【平均调薪金额/平均调薪比例】 和 【去重】 之后 =  {}", JSONObject.toJSONString(result));
        handleTotalAmountTotalPersonCollection(result, totalAmountMap,totalPersonMap);
        return result;
    }

    /*基本参数单独处理*/
    private static Map<String, String> handleSimpleResult(String totalAmount, Map<String, List<String>> params) {
        // Gives every parameter its first value, or "" when it has none, and keeps the ranking
        // keys' first values as the filter for picking grid averages. The avg_amount and avg_ratio
        // entries set here hold raw JSON and are overwritten below with the matched figures.
        Map<String, String> resultParams = Maps.newLinkedHashMapWithExpectedSize(params.size());
        Map<String, String> filterParamMap = Maps.newLinkedHashMapWithExpectedSize(ranKingParamKeys.size());
        for (Entry<String, List<String>> param : params.entrySet()) {
            String paramKey = param.getKey();
            List<String> paramValues = param.getValue();
            if (ranKingParamKeys.contains(paramKey)) {
                filterParamMap.put(paramKey, paramValues.isEmpty() ? "" : paramValues.get(0));
            }
            String paramValue = paramValues.isEmpty() ? "" : paramValues.get(0);
            resultParams.put(paramKey, paramValue);
        }
        List<String> avgAmountList = params.get("avg_amount");
        List<String> avgRatioList = params.get("avg_ratio");
        List<String> totalAmountList = params.get("totalamount");
        List<String> totalPersonList = params.get("totalperson");
        //按排名参数匹配平均调薪金额/平均调薪比例，取最后一个匹配项
        Map<String, String> avgAmountTemp = Maps.newHashMapWithExpectedSize(16);
        Map<String, String> avgRatioTemp = Maps.newHashMapWithExpectedSize(16);
        // If every filter value is blank the flag never becomes true, so no grid row is picked and
        // the average is "".
        if (CollectionUtil.isNotEmpty(avgAmountList)) {
            for (String avgAmount : avgAmountList) {
                boolean avgAmountFlag = false;
                if (StringUtils.isNotBlank(avgAmount)) {
                    Map<String, String> avgAmountMap = (Map<String, String>) JSON.parse(avgAmount);
                    for (Entry<String, String> filterParam : filterParamMap.entrySet()) {
                        String key = filterParam.getKey();
                        String value = filterParam.getValue();
                        String avgAmountValue = avgAmountMap.get(key);
                        // Every non-blank key must match, and a later match replaces an earlier
                        // one, so the last matching row wins.
                        if (StringUtils.isBlank(value)) {
                            continue;
                        }
                        if (!value.equals(avgAmountValue)) {
                            avgAmountFlag = false;
                            break;
                        }
                        avgAmountFlag = true;
                    }
                    if (avgAmountFlag) {
                        avgAmountTemp = avgAmountMap;
                    }
                }
            }
        }
        if (CollectionUtil.isNotEmpty(avgRatioList)) {
            for (String avgRatio : avgRatioList) {
                boolean avgRatioFlag = false;
                if (StringUtils.isNotBlank(avgRatio)) {
                    Map<String, String> avgRatioMap = (Map<String, String>) JSON.parse(avgRatio);
                    for (Entry<String, String> filterParam : filterParamMap.entrySet()) {
                        String key = filterParam.getKey();
                        String value = filterParam.getValue();
                        String avgRatioMapValue = avgRatioMap.get(key);
                        if (StringUtils.isBlank(value)) {
                            continue;
                        }
                        if (!value.equals(avgRatioMapValue)) {
                            avgRatioFlag = false;
                            break;
                        }
                        avgRatioFlag = true;
                    }
                    if (avgRatioFlag) {
                        avgRatioTemp = avgRatioMap;
                    }
                }
            }
        }
        String avgAmount = "";
        String avgRatio = "";
        // avgAmount and avgRatio are the keys written by queryLittleKTplParamValueMap; the map
        // that matched last supplies the figure.
        if (!MapUtils.isEmpty(avgAmountTemp)) {
            avgAmount = avgAmountTemp.get("avgAmount");
        }
        if (!MapUtils.isEmpty(avgRatioTemp)) {
            avgRatio = avgRatioTemp.get("avgRatio");
        }
        resultParams.put("avg_amount", avgAmount);
        resultParams.put("avg_ratio", avgRatio);
        //总调薪金额
        String totalamount = "";
        if (CollectionUtil.isNotEmpty(totalAmountList)) {
            String s = totalAmountList.get(0);
        }
        resultParams.put("totalamount", totalAmount);
        //总调薪人数
        String totalperson = "";
        // Every total-person JSON carries the same bill.totalperson, so the first one is enough;
        // without any, the placeholder becomes "".
        if (CollectionUtil.isNotEmpty(totalPersonList)) {
            String totalPersonJSONString = totalPersonList.get(0);
            Map<String, String> totalPerson = (Map<String, String>) JSON.parse(totalPersonJSONString);
            totalperson = totalPerson.get("bill.totalperson");
        }
        resultParams.put("totalperson", totalperson);
        return resultParams;
    }

    /**
     * 处理【总调薪人数/总调薪金额】
     * 当包含总调薪人数/总调薪金额(按币种、频度分组求和)两个变量参数时
     */
    private static void handleTotalAmountTotalPersonCollection(List<Map<String, String>> results, Map<String, List<String>> totalAmountMap, Map<String, List<String>> totalPersonMap) {
        // For each combination row, finds the detail JSON whose dimensions agree with the row and
        // writes per-line aggregates into it: totalamount as sums grouped by currency and
        // frequency, and totalperson as the number of distinct adjustment files.
        logger.info("AdjApprovalLittleKHelper.handleTotalAmountTotalPersonCollection 参数 results：{}", JSONObject.toJSONString(results));
        logger.info("AdjApprovalLittleKHelper.handleTotalAmountTotalPersonCollection 参数 totalAmountMap：{}", JSONObject.toJSONString(totalAmountMap));
        logger.info("AdjApprovalLittleKHelper.handleTotalAmountTotalPersonCollection 参数 totalPersonMap：{}", JSONObject.toJSONString(totalPersonMap));
        if (!totalAmountMap.isEmpty()) {
            List<String> totalAmountList = totalAmountMap.get("totalamount");
            Map<Long, DynamicObject> currencyMap = new HashMap<>(16);
            Map<Long, DynamicObject> frequencyMap = new HashMap<>(16);
            for (int i = 0; i < results.size(); i++) {
                // 每一行
                Map<String, String> result = results.get(i);
                // 组合维度字段个数
                int resultSize = result.size();
                //平均值、总计类参数不计入组合维度个数
                for (String noDescartesKey : noDescartes) {
                    // Rows may already carry avg_ratio or avg_amount from the averaging step, so
                    // these are subtracted to leave only the dimension count that a detail must
                    // match.
                    if (result.containsKey(noDescartesKey)) {
                        resultSize--;
                    }
                }
                List<String> sumAmountStrList = new ArrayList<>(10);
                Map<String, List<BigDecimal>> actualAmountMap = new HashMap<>(16);
                // Each entry is one detail row's JSON built in queryLittleKTplParamValueMap.
                for (String totalAmountJSONString : totalAmountList) {
                    Map<String, String> totalAmount = (Map<String, String>) JSON.parse(totalAmountJSONString);
                    String actualAmountStr = totalAmount.get("actualamount");
                    // 匹配次数
                    int matchNum = 0;
                    // A detail matches when the count of non-blank row values equal to the
                    // detail's values reaches the row's dimension count. For row {dy_adminorg=A,
                    // dy_job=J, avg_ratio=r} the count needed is 2: a detail with dy_adminorg A
                    // and dy_job J matches, while one with dy_job K reaches 1 and is left out.
                    for (String paramKey : detailEntParamKeys) {
                        String value = result.get(paramKey);
                        if (StringUtils.isBlank(value)) {
                            continue;
                        }
                        String adjApprDetailValue = totalAmount.get(paramKey);
                        if (StringUtils.isNotBlank(adjApprDetailValue) && StringUtils.isNotBlank(value) && adjApprDetailValue.equals(value)) {
                            matchNum++;
                        }
                    }
                    for (String paramKey : nineGridEntParamKeys) {
                        String value = result.get(paramKey);
                        if (StringUtils.isBlank(value)) {
                            continue;
                        }
                        String adjApprDetailValue = totalAmount.get(paramKey);
                        if (StringUtils.isNotBlank(adjApprDetailValue) && StringUtils.isNotBlank(value) && adjApprDetailValue.equals(value)) {
                            matchNum++;
                        }
                    }
                    if (matchNum == resultSize) {
                        DynamicObject currencyDyObj = DynamicObjectJsonSerializer.parseDynamicObjectJson(totalAmount.get("entrycurrencydyobj"), "bd_currency");
                        DynamicObject frequencyDyObj = DynamicObjectJsonSerializer.parseDynamicObjectJson(totalAmount.get("entryfrequencydyobj"), "hsbs_calfrequency");
                        // Amounts are bucketed under "currencyId_frequencyId" only when both ids
                        // are non-zero and an amount is present; the two maps keep the objects so
                        // each bucket can be labelled with its sign, precision and frequency name.
                        if (currencyDyObj != null && currencyDyObj.getLong("id") != 0 && frequencyDyObj != null && frequencyDyObj.getLong("id") != 0) {
                            Long currencyId = currencyDyObj.getLong("id");
                            currencyMap.put(currencyId, currencyDyObj);
                            Long frequencyId = frequencyDyObj.getLong("id");
                            frequencyMap.put(frequencyId, frequencyDyObj);
                        if (StringUtils.isNotEmpty(actualAmountStr)) {
                                List<BigDecimal> actualAmountList = actualAmountMap.computeIfAbsent(currencyId + "_" + frequencyId, item -> Lists.newArrayList());
                            actualAmountList.add(new BigDecimal(actualAmountStr));
                        }
                    }
                }
                }
                // 求和
                Iterator<Entry<String, List<BigDecimal>>> iterator = actualAmountMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    StringBuilder totalAmountSb = new StringBuilder();
                    Entry<String, List<BigDecimal>> next = iterator.next();
                    String actualAmountKey = next.getKey();
                    // The bucket key is split back into the two ids that were joined with "_".
                    String[] actualAmountKeyArray = actualAmountKey.split("_");
                    DynamicObject currencyDyObj = currencyMap.get(Long.valueOf(actualAmountKeyArray[0]));
                    DynamicObject frequencyDyObj = frequencyMap.get(Long.valueOf(actualAmountKeyArray[1]));
                    String currencySign = currencyDyObj.getString("sign");
                    String pricePrecision = currencyDyObj.getString("amtprecision");
                    String frequencyName = frequencyDyObj.getString("name");
                    BigDecimal sumAmount = sum(next.getValue());
                    // Each bucket's sum is formatted with the currency's amtprecision digits and
                    // followed by "/" and the frequency name.
                    String formatAmount = AdjApprovalGridHelper.formatAmountValue(sumAmount, currencyDyObj, Integer.valueOf(Integer.parseInt(pricePrecision)));
                    // 6794.79币/月+565.82元/年+6794.79元/月
                    totalAmountSb.append(formatAmount).append('/').append(frequencyName);
                    sumAmountStrList.add(totalAmountSb.toString());
                }
                // The pieces are sorted as strings, which makes their order independent of map
                // iteration, and joined with "+"; a row with no matching amount shows "0". Amounts
                // 10 and 20 in one bucket and 5 in another give two pieces, one for a sum of 30
                // and one for 5.
                if (sumAmountStrList.size() > 0) {
                    Collections.sort(sumAmountStrList);
                    result.put("totalamount", String.join("+", sumAmountStrList));
                } else {
                    result.put("totalamount", "0");
                }
            }
        }
        // Counting uses the same matching rule as the totals, including subtracting any
        // totalamount just written. Three matching details from two adjustment files give "2",
        // since file numbers are made distinct.
        if (!totalPersonMap.isEmpty()) {
            List<String> totalPersonList = totalPersonMap.get("totalperson");
            for (int i = 0; i < results.size(); i++) {
                // 每一行
                Map<String, String> result = results.get(i);
                // 组合维度字段个数
                int resultSize = result.size();
                for (String noDescartesKey : noDescartes) {
                    if (result.containsKey(noDescartesKey)) {
                        resultSize--;
                    }
                }

                List<String> adjFileNumberList = Lists.newArrayList();
                for (String totalPersonJSONString : totalPersonList) {
                    Map<String, String> totalPerson = (Map<String, String>) JSON.parse(totalPersonJSONString);
                    String adjfileNumberStr = MapUtils.isEmpty(totalPerson) ? "" : totalPerson.get("adjfile.number");
                    // 匹配次数
                    int matchNum = 0;
                    for (String paramKey : detailEntParamKeys) {
                        String value = result.get(paramKey);
                        if (StringUtils.isBlank(value)) {
                            continue;
                        }
                        String adjApprDetailValue = totalPerson.get(paramKey);
                        if (StringUtils.isNotBlank(adjApprDetailValue) && adjApprDetailValue.equals(value)) {
                            matchNum++;
                        }
                    }
                    for (String paramKey : nineGridEntParamKeys) {
                        String value = result.get(paramKey);
                        if (StringUtils.isBlank(value)) {
                            continue;
                        }
                        String adjApprDetailValue = totalPerson.get(paramKey);
                        if (StringUtils.isNotBlank(adjApprDetailValue) && adjApprDetailValue.equals(value)) {
                            matchNum++;
                        }
                    }
                    if (matchNum == resultSize) {
                        adjFileNumberList.add(adjfileNumberStr);
                    }
                }
                adjFileNumberList = adjFileNumberList.stream().distinct().collect(Collectors.toList());
                result.put("totalperson", String.valueOf(adjFileNumberList.size()));
            }
        }
    }

    /*平均调薪比例/平均调薪金额平均值合并*/
    private static void handleAvgAmountAvgRatioCollection(List<Map<String, String>> results, Map<String, List<String>> avgRatioMap, Map<String, List<String>> avgAmountMap) {
        // Replaces each row's average with the mean over the grid rows that match it. A grid row
        // matches when every ranking key present in the row equals the grid row's value and the
        // number of such equal keys reaches size; since rows share one key set here, a row holding
        // any key outside the ranking set never matches. Matches are tagged with their row index
        // and a group key built from the matched values, prefixed arGroupKey_ for ratios and
        // aaGroupKey_ for amounts.
        List<Map<String, Object>> groups = Lists.newArrayListWithExpectedSize(results.size());
        List<String> avgRatioList = avgRatioMap.get("avg_ratio");
        List<String> avgAmountList = avgAmountMap.get("avg_amount");
        // With no rows there is nothing to fill, so the method returns before parsing any JSON.
        if (results.size() == 0) {
            return;
        }
        // Taken before any average is written, so it counts only the dimension keys.
        int size = results.get(0).size();
        if (CollectionUtil.isNotEmpty(avgRatioList)) {
            for (String avgRatioJSONString : avgRatioList) {
                Map<String, String> avgRatio = (Map<String, String>) JSON.parse(avgRatioJSONString);
                String avgRatioStr = MapUtils.isEmpty(avgRatio) ? "" : avgRatio.get("avgRatio");
                for (int i = 0; i < results.size(); i++) {
                    Map<String, String> result = results.get(i);
                    String avgRatioStrTemp = avgRatioStr;
                    StringBuilder arGroupKey = new StringBuilder();
                    Map<String, Object> avgRatioMatchMap = Maps.newHashMapWithExpectedSize(3);
                    int matchNum = 0;
                    for (String paramKey : ranKingParamKeys) {
                        String avgRatioValue = MapUtils.isEmpty(avgRatio) ? "" : avgRatio.get(paramKey);
                        String value = result.get(paramKey);
                        if (value == null) {
                            continue;
                        }
                        // A single differing key clears the candidate for this row, so a partial
                        // match adds no group entry.
                        if (!avgRatioValue.equals(value)) {
                            //维度不一致时不取该行的值
                            avgRatioStrTemp = "";
                        } else {
                            matchNum++;
                            arGroupKey.append(avgRatioValue);
                        }
                    }
                    //所有维度都匹配时才参与分组求平均
                    if (size == matchNum && StringUtils.isNotBlank(avgRatioStrTemp)) {
                        avgRatioMatchMap.put("index", i);
                        if (!arGroupKey.toString().contains("arGroupKey_")) {
                            arGroupKey.insert(0, "arGroupKey_");
                        }
                        avgRatioMatchMap.put("groupKey", arGroupKey.toString());
                        avgRatioMatchMap.put("avg", avgRatioStrTemp);
                    }
                if (!avgRatioMatchMap.isEmpty()) {
                        groups.add(avgRatioMatchMap);
                    }
                    //尚无值时先填入当前值
                    if (StringUtils.isEmpty(result.get("avg_ratio"))) {
                        // The row takes the first candidate that did not mismatch, because "" does
                        // not block a later one; rows that joined a group are overwritten with the
                        // group mean at the end.
                        result.put("avg_ratio", avgRatioStrTemp);
                    }
                }
            }
        }

        DynamicObject currency = null;
        if (CollectionUtil.isNotEmpty(avgAmountList)) {
            // The bill currency is read from the first average-amount JSON only, and it formats
            // every averaged amount below.
            String avgAmountFirstJSONStr = avgAmountList.get(0);
            Map<String, String> avgAmountFirst = (Map<String, String>) JSON.parse(avgAmountFirstJSONStr);
            currency = DynamicObjectJsonSerializer.parseDynamicObjectJson(avgAmountFirst.get("panelcurrencydyobj"), "bd_currency");
            for (String avgAmountJSONString : avgAmountList) {
                Map<String, String> avgAmount = (Map<String, String>) JSON.parse(avgAmountJSONString);
                String avgAmountStr = MapUtils.isEmpty(avgAmount) ? "" : avgAmount.get("avgAmount");
                for (int i = 0; i < results.size(); i++) {
                    Map<String, String> result = results.get(i);
                    String avgAmountStrTemp = avgAmountStr;
                    StringBuilder aaGroupKey = new StringBuilder();
                    Map<String, Object> avgAmountMatchMap = Maps.newHashMapWithExpectedSize(3);
                    int matchNum = 0;
                    for (String paramKey : ranKingParamKeys) {
                        String avgAmountValue = MapUtils.isEmpty(avgAmount) ? "" : avgAmount.get(paramKey);
                        String value = result.get(paramKey);
                        if (value == null) {
                            continue;
                        }
                        if (!avgAmountValue.equals(value)) {
                            //维度不一致时不取该行的值
                            avgAmountStrTemp = "";
                        } else {
                            matchNum++;
                            aaGroupKey.append(avgAmountValue);
                        }
                    }
                    //所有维度都匹配时才参与分组求平均
                    if (size == matchNum && StringUtils.isNotBlank(avgAmountStrTemp)) {
                        avgAmountMatchMap.put("index", i);
                        if (!aaGroupKey.toString().contains("aaGroupKey_")) {
                            aaGroupKey.insert(0, "aaGroupKey_");
                        }
                        avgAmountMatchMap.put("groupKey", aaGroupKey.toString());
                        avgAmountMatchMap.put("avg", avgAmountStrTemp);
                    }
                    if (!avgAmountMatchMap.isEmpty()) {
                        groups.add(avgAmountMatchMap);
                    }
                    //尚无值时先填入当前值
                    if (StringUtils.isEmpty(result.get("avg_amount"))) {
                        result.put("avg_amount", avgAmountStrTemp);
                    }
                }
            }
        }
        List<Map<String, Object>> groupResults = new ArrayList<>();
        // Ratio texts are parsed and written back with the default-locale percent format with at
        // least two decimals, so "10.00%" and "20.00%" in one group average to 0.15 and are
        // written as "15.00%".
        NumberFormat num = NumberFormat.getPercentInstance();//百分比
        num.setMinimumFractionDigits(2);//百分比至少保留两位小数
        Map<String, List<Map<String, Object>>> glist = groups.stream().
                collect(Collectors.groupingBy((map -> map.get("groupKey").toString())));
        glist.forEach((key, slist) -> {
            // Amounts are stripped to digits, the point and parentheses before parsing; a ratio
            // that the percent format cannot parse is logged and counts as 0 in the mean.
            Double avg1 = slist.stream().collect(Collectors.averagingDouble(objectMap -> {
                try {
                    if (key.startsWith("aaGroupKey_")) {
                        String avgValue = pattern2.matcher(objectMap.get("avg").toString()).replaceAll("").trim();
                        return Double.parseDouble(avgValue);
                    } else if (key.startsWith("arGroupKey_")) {
                        return num.parse(objectMap.get("avg").toString()).doubleValue();
                    }
                } catch (ParseException e1) {
                    //ignore and logger
                    logger.debug(e1.getMessage());
                }
                return Double.parseDouble("0");
            }));
            // Every member of a group gets the group's mean, keyed by the row index recorded when
            // it matched.
            slist.forEach(objectMap -> {
                Map<String, Object> nmap = new HashMap<>();
                nmap.put("groupKey", objectMap.get("groupKey"));
                nmap.put("index", objectMap.get("index"));
                nmap.put("avg", avg1);
                groupResults.add(nmap);
            });
        });
        if (CollectionUtil.isNotEmpty(groupResults)) {
            for (Map<String, Object> groupResult : groupResults) {
                // Amounts are formatted with the bill currency read above, ratios with the percent
                // format.
                int index = (int) groupResult.get("index");
                String groupKey = (String) groupResult.get("groupKey");
                Map<String, String> resultMap = results.get(index);
                if (groupKey.startsWith("arGroupKey_")) {
                    Double avg = (Double) groupResult.get("avg");
                    resultMap.put("avg_ratio", num.format(avg));
                } else if (groupKey.startsWith("aaGroupKey_")) {
                    Double avg = (Double) groupResult.get("avg");
                    String avgAmount = AdjApprovalGridHelper.formatAmountValue(BigDecimal.valueOf(avg), currency);
                    resultMap.put("avg_amount", avgAmount);
                }
            }
        }
    }


    /**
     * 根据集合求笛卡尔积，组合数超过1024时轮流裁剪各集合
     *
     * @param lists 集合
     * @return List
     */
    private static List<String> descartes(List<List<String>> lists) {
        // While the product of list sizes exceeds 1024, the last value of one list is dropped per
        // round, moving from the last list to the first and wrapping around; single-value lists
        // are left as they are. With sizes 20, 10 and 10 (2000 combinations) the rounds give
        // 20x10x9, 20x9x9, then 19x9x9 = 1539, and so on until 1024 or fewer remain. The trimmed
        // lists are the caller's, so dropped values are gone from them too.
        int removeIndexFrom = lists.size() - 1;

        while (true) {
            int count = preCalcDescartesCount(lists);
            logger.info("descartes count={}", count);
            if (count <= 1024 || removeIndexFrom < 0 || removeIndexFrom > lists.size() - 1) {
                break;
            }

            logger.info("remove index from.");
            removeOneByRound(lists, removeIndexFrom--);
            if (removeIndexFrom < 0) {
                removeIndexFrom = lists.size() - 1;
            }
        }

        // The first list seeds the result and each next list is crossed with it, joining values
        // with "&"; a blank value from any list after the first becomes " " so its position
        // survives a later split. Lists [A, B] and [X, ""] give "A&X", "A& ", "B&X" and "B& ".
        List<String> tempList = new ArrayList<>();
        for (List<String> list : lists) {
            if (tempList.isEmpty()) {
                tempList = list;
            } else {
                tempList = tempList.stream().flatMap(item -> list.stream().map(item2 -> {
                    if (StringUtils.isBlank(item2)) {
                        item2 = " ";
                    }
                    return item + "&" + item2;
                })).collect(Collectors.toList());
            }
        }
        return tempList;
    }

    private static int preCalcDescartesCount(List<List<String>> lists) {
        // Product of the list sizes; an empty input gives 1, which is below the limit.
        int sum = 1;
        for (List<String> list : lists) {
            sum = sum * list.size();
        }
        return sum;
    }

    private static void removeOneByRound(List<List<String>> lists, int index) {
        // Drops the last value of one list, never emptying it.
        List<String> values = lists.get(index);
        if (values.size() > 1) {
            values.remove(values.size() - 1);
        }
    }

    /**
     * 获取人力资源二维轴数据
     *
     * @return
     */
    private static Map<String, List<DynamicObject>> getBizitemAxis(DynamicObjectCollection nineGridCol) {
        // Collects the decision config ids of all nine-grid entries, queries their axis data in
        // one call, groups it by adjsalauxdcsncfg id, and sorts each entry's axis rows into an X
        // and a Y list by axis code. An entry whose config has no axis data is skipped, and a
        // config repeated in the grid adds its rows again. A non-empty input always yields both
        // keys, possibly with empty lists; an empty input yields an empty map.
        if (CollectionUtil.isEmpty(nineGridCol)) {
            return Maps.newHashMap();
        }
        Map<String, List<DynamicObject>> bizitemAxis = Maps.newHashMapWithExpectedSize(2);
        List<DynamicObject> xAxis = Lists.newArrayListWithExpectedSize(nineGridCol.size());
        List<DynamicObject> yAxis = Lists.newArrayListWithExpectedSize(nineGridCol.size());
        Set<Long> decisionConfigIds = nineGridCol.stream().map(nineGrid -> nineGrid.getLong("adjdecisioncfg.id")).collect(Collectors.toCollection(() -> new HashSet<>(16)));
        DynamicObject[] axisDatas = AxisDataConfigHelper.queryAxisDataByCfgId(new ArrayList<>(decisionConfigIds));
        Map<Long, List<DynamicObject>> axisDataMap = Arrays.stream(axisDatas).collect(Collectors.groupingBy((axisData) -> axisData.getLong("adjsalauxdcsncfg.id"), () -> new HashMap<>(decisionConfigIds.size()), Collectors.toCollection(() -> new ArrayList<>(10))));
        for (DynamicObject nineGrid : nineGridCol) {
            List<DynamicObject> axisData = axisDataMap.get(nineGrid.getLong("adjdecisioncfg.id"));
            if (axisData == null) {
                continue;
            }
            for (DynamicObject axisObj : axisData) {
                String axis = axisObj.getString("axis");
                if (AxisTypeEnum.XAXIS.getCode().equals(axis)) {
                    xAxis.add(axisObj);
                } else if (AxisTypeEnum.YAXIS.getCode().equals(axis)) {
                    yAxis.add(axisObj);
                }
            }
        }
        bizitemAxis.put(AxisTypeEnum.XAXIS.getCode(), xAxis);
        bizitemAxis.put(AxisTypeEnum.YAXIS.getCode(), yAxis);
        return bizitemAxis;
    }

    /**
     * 调薪档案信息查询，包含组织字段
     *
     * @param adjFileIds
     * @return
     */
    private static List<DynamicObject> queryAdjFileInfoData(Set<Long> adjFileIds) {
        if (adjFileIds.isEmpty()) {
            return Lists.newArrayList();
        }
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        DynamicObject[] objects = serviceHelper.query("id, org.name, country.name, depcytype.name"
                , new QFilter[]{new QFilter("id", "in", adjFileIds)});
        return Arrays.asList(objects);
    }

    public static Map<Long, DynamicObject> queryEmpJobRel(Set<Long> employeeIds) {
        // Returns the current, valid job relation of each employee, keyed by employee id; when an
        // employee has several such records the first one returned is kept, and an empty id set
        // returns an empty map without querying.
        if (employeeIds.isEmpty()) {
            return Maps.newHashMap();
        }
        SWCDataServiceHelper service = new SWCDataServiceHelper("hrpi_empjobrel");
        DynamicObject[] objects = service.query("id,joblevel.id, joblevel.name, jobgrade.id, jobgrade.name, employee.id",
                new QFilter[]{new QFilter("employee", "in", employeeIds),
                        new QFilter("iscurrentversion", "=", "1"),
                        new QFilter("businessstatus", "=", "1"),
                        new QFilter("datastatus", "=", "1")
                });
        return Arrays.stream(objects)
                .collect(Collectors.toMap(object -> object.getLong("employee.id"), Function.identity(), (key1, key2) -> key1));
    }

    public static BigDecimal ifNullSetZero(BigDecimal value) {
        // Lets sum treat a null amount as zero.
        if (value != null) {
            return value;
        } else {
            return BigDecimal.ZERO;
        }
    }

    public static BigDecimal sum(List<BigDecimal> value) {
        // Adds every amount, with null counted as zero; an empty list gives zero.
        BigDecimal result = BigDecimal.ZERO;
        for (int i = 0; i < value.size(); i++) {
            result = result.add(ifNullSetZero(value.get(i)));
        }
        return result;
    }
}
