/*
 * Static helpers for importing entries of a salary adjustment bill. They restyle and annotate the
 * SXSSF import template, look up employees, adjustment files, structures, standard tables,
 * coefficients and frequencies, and read the rows already in the entry grid. Template redrawing
 * relies on a fixed row layout: row index 1 takes hint text, 2 holds field keys, 3 is centered and
 * 4 holds display names. Match results keyed by row and then salary item, as returned by
 * getMatchStdResult, are the input of getUseRankFlag and getStdSourceVids. The map-building
 * lookups keep the first record when ids repeat.
 */
package kd.swc.hcdm.business.adjapprbill;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.ReflectionUtils;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.enums.AdjImportAnnotationType;
import kd.swc.hcdm.business.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.business.matchprop.entity.MatchStdTableWithAdjFileParam;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.entity.EntryColumnContainer;
import kd.swc.hsbp.formplugin.imports.DynamicEntryImportStartEdit;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFDrawing;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;

/**
 * 定（调）薪单分录导入辅助类
 */
public class AdjBillEntryImpHelper {
    private static Log logger = LogFactory.getLog(AdjBillEntryImpHelper.class);
    // 字典字段标识
    private static String preFix = "dy_";
    /**
     * 标识字段-不用导入id,直接展示名称
     */
    private static String showNameCol = "dy_standarditem,dy_grade,dy_rank";
    /**
     * 标识字段-必填字段
     */
    private static String changeToMustInputField = "dy_number";

    /**
     * 标识字段-非必填字段
     */
    private static String noMustInputField = "dy_salbsed,dy_frequency";

    /**
     * 需要批注的字段
     */
    private static String annotationField = "dy_frequency,dy_grade,dy_rank,dy_calctype,dy_actualrange,dy_actualamount";

    /**
     * Query helpers bound to one entity each and shared by every call of the lookup methods below.
     */
    private static SWCDataServiceHelper employeeService = new SWCDataServiceHelper("hrpi_employee");
    private static SWCDataServiceHelper structService = new SWCDataServiceHelper("hcdm_salaystructure");
    private static SWCDataServiceHelper stdTableService = new SWCDataServiceHelper("hcdm_salarystandard");
    private static SWCDataServiceHelper adjFileService = new SWCDataServiceHelper("hcdm_adjfileinfo");
    private static SWCDataServiceHelper frequencyService = new SWCDataServiceHelper("hsbs_calfrequency");

    /**
     * 定薪模板分录列
     */
    private static String fixSalaryCol = "number,name,adjfile,standarditem,grade,rank,amount,issend,salbsed,remark,frequency,currency";
    /**
     * 调薪模板分录列
     */
    private static String adjSalaryCol = "number,name,adjfile,standarditem,calctype,currency,suggestminrange,suggestmaxrange," +
            "suggestminamount,suggestmaxamount,actualrange,actualamount,amount,salbsed,reason,frequency";
    /**
     * Properties selected by getAdjFileList; dotted paths such as person.name bring fields of
     * referenced records into the same result.
     */
    private static String adjfileInfoProp = "id,employee,employee.empnumber,employee.id,person,person.name,person.id,depemp,depemp.id,status,iscurrentversion,datastatus,number,"
            + "empposorgrel,empposorgrel.company,empposorgrel.adminorg,boid,bsled,org,salaystructure,salaystructure.id,stdscm,stdscm.id,stdscm.name,stdscm.sourcevid,"
            + "country,country.id,empgroup,depcytype,assoadminorg,sourcevid";


    @Deprecated
    public static void importTempleExcludeCol(String salaryadjrsnType, List<EntryColumnContainer> containers) {

    }

    /**
     * 获取调薪原因的归属类型
     * @param event  事件源
     * @return 返回调薪原因Type
     */
    public static String getSalaryadjrsnType(EventObject event) {
        // The event source is the import start-edit form; its custom param entryview holds the
        // page id of the bill view, whose model holds the adjustment reason.
        IFormView view = ((DynamicEntryImportStartEdit) event.getSource()).getView();
        String billPageId = (String) ((DynamicEntryImportStartEdit) event.getSource()).getView().getFormShowParameter().getCustomParam("entryview");
        DynamicObject salaryAdjRsn = (DynamicObject) view.getViewNoPlugin(billPageId).getModel().getValue("salaryadjrsn");
        // With no reason chosen yet, the template is treated as the DECATTRTYPE kind.
        if (salaryAdjRsn == null) {
            return AdjAttributionType.DECATTRTYPE.getCode();
        }
        // Otherwise the reason's attributiontype code is returned as is; reDrawColProperty
        // compares it with the DECATTRTYPE and ADJATTRTYPE codes.
        return salaryAdjRsn.getString("attributiontype");
    }


    /**
     * 获取薪酬结构
     * @param structIds
     * @return
     */
    public static DynamicObject[] getSalayStructure(Set<Long> structIds) {
        // Selects the structure entry rows and their standarditem along with id and name.
        QFilter filter = new QFilter("id", "in", structIds);
        return structService.query("id,name,entryentity,entryentity.standarditem", new QFilter[]{filter});
    }

    /**
     * 获取薪酬标准ID和Name
     * @param ids
     * @return
     */
    public static Map<Long, String> getStdTableIdToNameMap(Set<Long> ids) {
        DynamicObject[] dyns = stdTableService.query("id,name", new QFilter[]{
                new QFilter("id", "in", ids)
        });
        // Duplicate ids keep the first name; ids with no matching record are absent from the map.
        Map<Long, String> resultMap = Arrays.stream(dyns).collect(
                Collectors.toMap(obj -> obj.getLong("id"), obj -> obj.getString("name"), (k1, k2) -> k1));
        return resultMap;
    }

    /**
     * 获取频度信息byName
     * @param names
     * @return
     */
    public static DynamicObject[] getFrequencyByName(Set<String> names) {
        QFilter filter = new QFilter("name", "in", names);
        // Only enabled frequencies are returned, so a disabled name finds no match.
        filter.and("enable", "=", "1");
        return frequencyService.query("name,type,coefficient,areatype,country,country.id", new QFilter[]{filter});
    }

    /**
     * 获取薪酬标准薪酬项目是否需要使用职级|副职级
     * @param resultMap 薪酬标准匹配结果
     * @return
     */
    public static Map<Long, Map<Long, Boolean>> getUseRankFlag(Map<Long, Map<Long, SalaryStdMatchResultNew>> resultMap) {
        // Groups matched item ids by standard table version. Example: {row1: {item10: vid 5},
        // row2: {item10: vid 5, item11: vid 0}} gives {5: [10, 10]}; item11 is dropped because its
        // vid is not positive, and repeated items stay in the list.
        Map<Long, List<Long>> stdItemMap = Maps.newHashMapWithExpectedSize(resultMap.size());
        // 处理标准表薪酬项目
        for (Map.Entry<Long, Map<Long, SalaryStdMatchResultNew>> entry : resultMap.entrySet()) {
            Map<Long, SalaryStdMatchResultNew> subMap = entry.getValue();
            for (Map.Entry<Long, SalaryStdMatchResultNew> subEntry : subMap.entrySet()) {
                SalaryStdMatchResultNew ssr = subEntry.getValue();
                // A null result, a null vid or a vid of zero or below means no table was matched,
                // so that item is skipped.
                if (ObjectUtils.isNotEmpty(ssr) && ObjectUtils.isNotEmpty(ssr.getStdTableVid()) && ssr.getStdTableVid() > 0L) {
                    List<Long> list = stdItemMap.computeIfAbsent(ssr.getStdTableVid(), val -> Lists.newArrayListWithCapacity(8));
                    list.add(subEntry.getKey());
                }
            }
        }

        // The rank-use flags themselves come from the standard application service; this method
        // only builds its grouped input.
        SalaryStdApplicationService saStdService = DomainFactory.getInstance(SalaryStdApplicationService.class);
        return saStdService.getSalaryItemUseRankFlag(stdItemMap);
    }

    /**
     * 根据员工工号获取员工信息
     * @param employeeNumbers
     */
    public static DynamicObject[] getEmployeeByEmpnumber(Set<String> employeeNumbers) {
        // Matches by employee number without filtering on version or status; iscurrentversion and
        // datastatus are selected so the caller can choose among returned records.
        QFilter filter = new QFilter("empnumber", "in", employeeNumbers);
        return employeeService.query("empnumber, person.id, person.name,iscurrentversion,datastatus", new QFilter[]{filter});
    }

    /**
     * 获取员工当前版本且状态有效的定调薪档案
     *
     * @param orgId               组织ID
     * @param employeeIds         员工ID
     * @param adjFilePermFilter   定调薪档案权限过滤条件
     * @return 定调薪档案
     */
    public static DynamicObject[] getAdjFileList(Long orgId, Set<Long> employeeIds , QFilter[] adjFilePermFilter) {
        // Starts empty so the base filter and the optional permission filters end up in one array
        // passed to the query.
        QFilter[] allFilter = new QFilter[0];

        // Only the current version of files for the given employees, with a status in
        // VALIDATE_STATUS, qualifies.
        QFilter qFilter = new QFilter("iscurrentversion", "=", Boolean.TRUE);
        qFilter.and("employee.id", "in", employeeIds);
        qFilter.and("status", "in", CommonHcdmBizHelper.VALIDATE_STATUS);

        logger.info("import adjFileNumber qFilter:{}", JSON.toJSONString(qFilter));
        allFilter = ArrayUtils.addAll(allFilter, qFilter);

        // Permission filters are optional; a null or empty array adds nothing.
        if (ArrayUtils.isNotEmpty(adjFilePermFilter)){
            logger.info("import adjFileNumber permissionFilter:{}", JSON.toJSONString(adjFilePermFilter));
            allFilter = ArrayUtils.addAll(allFilter, adjFilePermFilter);
        }

        logger.info("import adjFileNumber allFilter:{}", JSON.toJSONString(allFilter));

        // 查询员工的定调薪档案
        return adjFileService.query(adjfileInfoProp, allFilter);
    }

    /**
     * 重绘导入模板的列属性（批注、提示文案、必填标识）
     * @param salaryadjrsnType 申请类型，定调薪
     *
     */

    public static void reDrawColProperty(SXSSFWorkbook wb, String salaryadjrsnType) {

        // Red marks required column headers and black restores optional ones.
        Font redFont = wb.createFont();
        // 设置字体颜色
        redFont.setColor(IndexedColors.RED.getIndex());
        Font blackFont = wb.createFont();
        // 设置字体颜色
        blackFont.setColor(IndexedColors.BLACK.getIndex());
        //中文常规
        blackFont.setBold(false);
        // The black font is set non-bold with a localized font name so optional headers render as
        // plain text.
        blackFont.setFontName(ResManager.loadKDString("宋体", "AdjBillEntryImpHelper_2", "swc-hcdm-business", new Object[0]));

        // Works on the active sheet and expects the template rows to exist; row index 1 is kept as
        // twoRow for hint text.
        SXSSFSheet sheet = wb.getSheetAt(wb.getActiveSheetIndex());
        SXSSFDrawing drawingPatriarch = sheet.createDrawingPatriarch();
        SXSSFRow twoRow = sheet.getRow(1);

        //设置第四行单元格水平居中
        setVerticalAndHorizonStyle(sheet);
        //设置整列格式-文本
        setColStyle(wb, sheet);

        SXSSFRow fieldNameRow = sheet.getRow(4);
        SXSSFRow fieldRow = sheet.getRow(2);
        // The count of physical cells in the field key row bounds the column loop.
        int cellColNum = fieldRow.getPhysicalNumberOfCells();
        for (int i = 0; i < cellColNum; i++) {
            SXSSFCell cell = fieldNameRow.getCell(i);
            if (cell != null) {
                // Column i ties the display name in row index 4 to the field key in row index 2.
                String colName = cell.getStringCellValue();
                String field = fieldRow.getCell(i).getStringCellValue();
                // annotationField is a comma-joined list, so this is a substring test of the field
                // key against it.
                if (StringUtils.isNotBlank(colName) && StringUtils.isNotBlank(field) &&annotationField.contains(field)){
                    String comStr;
                    String annotationKey = field;
                    // 由于定薪和调薪批注不同，拼接后缀去区分批注文案
                    if ("dy_grade,dy_rank".contains(field) && AdjAttributionType.DECATTRTYPE.getCode().equals(salaryadjrsnType)){
                        annotationKey = field+"_dec";
                    }
                    if ("dy_grade,dy_rank".contains(field) && AdjAttributionType.ADJATTRTYPE.getCode().equals(salaryadjrsnType)){
                        annotationKey = field+"_adj";
                    }
                    comStr = AdjImportAnnotationType.getDisplayNameByCode(annotationKey);
                    // 插入批注
                    Comment comment = drawingPatriarch.createCellComment(
                            new XSSFClientAnchor(cell.getColumnIndex(), cell.getRowIndex(), cell.getColumnIndex() + 3, cell.getRowIndex() + 6, cell.getColumnIndex(), cell.getRowIndex(), cell.getColumnIndex() + 3, cell.getRowIndex() + 6));
                    comment.setString(new XSSFRichTextString(comStr));
                    comment.setAuthor("template");
                    cell.setCellComment(comment);

                }
                // Hint texts in row index 1 are added only for the DECATTRTYPE template, above the
                // frequency and standard item columns; the hint cell is created when the row lacks
                // it.
                if (AdjAttributionType.DECATTRTYPE.getCode().equals(salaryadjrsnType)) {
                    //第二行追加提示文案
                    if (StringUtils.isNotBlank(field) && field.equals("dy_frequency")) {
                        SXSSFCell twoCell = twoRow.getCell(i);
                        if (twoCell == null) {
                            twoCell = twoRow.createCell(i);
                        }
                        twoCell.setCellValue(ResManager.loadKDString("频度、薪等、薪档是否必填请参考批注信息", "AdjBillEntryImpHelper_3", "swc-hcdm-business", new Object[0]));
                    }
                    //第二行追加提示文案
                    if (StringUtils.isNotBlank(field) && field.equals("dy_standarditem")) {
                        SXSSFCell twoCell = twoRow.getCell(i);
                        if (twoCell == null) {
                            twoCell = twoRow.createCell(i);
                        }
                        twoCell.setCellValue(ResManager.loadKDString("同一个人员多条定薪信息请放一起，且只需在第一条记录中填写工号或定调薪档案编号", "AdjBillEntryImpHelper_4", "swc-hcdm-business", new Object[0]));
                    }
                }
                //变更为必填字段
                if (StringUtils.isNotBlank(colName) && changeToMustInputField.contains(field) && !colName.contains("*")) {
                    CellStyle cellStyle = cell.getCellStyle();
                    cell.setCellValue("*" + colName);
                    cellStyle.setFont(redFont);
                }

                // Optional fields lose their first character, taken to be the asterisk: *Frequency
                // becomes Frequency, shown in black.
                if (StringUtils.isNotBlank(colName) && noMustInputField.contains(field) && colName.contains("*")) {
                    CellStyle cellStyle = cell.getCellStyle();
                    cell.setCellValue(colName.substring(1));
                    cellStyle.setFont(blackFont);
                }

                // On ADJATTRTYPE templates the amount column is made optional the same way.
                if (AdjAttributionType.ADJATTRTYPE.getCode().equals(salaryadjrsnType) && StringUtils.isNotBlank(colName) && "dy_amount".contains(field) && colName.contains("*")) {
                    CellStyle cellStyle = cell.getCellStyle();
                    cell.setCellValue(colName.substring(1));
                    cellStyle.setFont(blackFont);
                }
            }
        }

    }

    /**
     * 设置第四行单元格水平居中
     * @param sheet
     */
    private static void setVerticalAndHorizonStyle(SXSSFSheet sheet) {
        // Centers each existing cell of row index 3 by changing the cell's own style object in
        // place.
        SXSSFRow megreRow = sheet.getRow(3);
        for (int i = 0; i < megreRow.getPhysicalNumberOfCells(); i++) {
            SXSSFCell cell = megreRow.getCell(i);
            if (cell != null) {
                CellStyle style = cell.getCellStyle();
                style.setAlignment(HorizontalAlignment.CENTER);
            }
        }
    }

    /**
         * 设置列格式（文本）
         * @param wb 工作薄
         * @param sheet 工作薄中sheet对象
     */

    private static void setColStyle(SXSSFWorkbook wb, SXSSFSheet sheet) {
        // One text-format style (format @) is created and applied to every selected column.
        CellStyle colCellStyle;
        DataFormat fmt = wb.createDataFormat();
        colCellStyle = wb.createCellStyle();
        colCellStyle.setDataFormat(fmt.getFormat("@"));
        //获取字段行
        SXSSFRow fieldRow = sheet.getRow(2);
        // The loop bound comes from the display-name row while keys are read from the field row.
        int colIndexs = sheet.getRow(4).getPhysicalNumberOfCells();
        for (int i = 0; i < colIndexs; i++) {
            String field = fieldRow.getCell(i).getStringCellValue();
            // 除生效日期字段外设置为文本
            if (!StringUtils.isNotBlank(field) || !field.equals("dy_salbsed")) {
                sheet.setDefaultColumnStyle(i, colCellStyle);
            }
        }
    }

    /**
     * 当导入标识字段（"不导入ID,直接展示Name"字段集合）
     * @return 拼接字符串
     */
    private static String getSplitName() {
        return ResManager.loadKDString(".名称", "AdjBillEntryImpHelper_1", "swc-hcdm-business", new Object[0]);
    }

    /**
     * 显示进度条
     * @param view
     * @param customParams 用于查询进度条进度
     * @return
     */
    public static FormShowParameter showProgressForm(final IFormView view, Map<String, Object> customParams) {
        // Opens the import progress form modally; customParams travel to that form, and the same
        // parameter object is returned.
        FormShowParameter showParameter = new FormShowParameter();
        // 模态显示
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setFormId("hcdm_adjentryimporting");
        showParameter.setCustomParams(customParams);
        view.showForm(showParameter);
        return showParameter;
    }

    /**
     * 获取薪酬标准相关sourceVid
     * @param resultMap 匹配结果
     * @return
     */
    public static Map<String, Set<Long>> getStdSourceVids(Map<Long, Map<Long, SalaryStdMatchResultNew>> resultMap) {
        Map<String, Set<Long>> souceVidMap = new HashMap<>(16);
        // Null or empty input returns an empty map without the two keys.
        if (MapUtils.isEmpty(resultMap)) {
            return souceVidMap;
        }
        Set<Long> stdTableVids = Sets.newHashSetWithExpectedSize(resultMap.size());
        Set<Long> stdCoeffVids = Sets.newHashSetWithExpectedSize(resultMap.size());
        // Collects vids from every row and item into two sets, so repeats collapse. Example: two
        // rows matched to table vid 7 and coefficient vid 9 give {stdTableVid: {7},
        // coefficientVid: {9}}.
        for (Map.Entry<Long, Map<Long, SalaryStdMatchResultNew>> entry : resultMap.entrySet()) {
            Map<Long, SalaryStdMatchResultNew> subMap = entry.getValue();
            for (Map.Entry<Long, SalaryStdMatchResultNew> subEntry : subMap.entrySet()) {
                stdTableVids.add(subEntry.getValue().getStdTableVid());
                stdCoeffVids.add(subEntry.getValue().getCoefficientVid());
            }
        }
        souceVidMap.put("stdTableVid", stdTableVids);
        souceVidMap.put("coefficientVid", stdCoeffVids);
        return souceVidMap;
    }

    /**
     * 获取单据
     * @param fid 单据ID
     * @return
     */
    public static DynamicObject queryAdjBillById(Long fid) {
        // A new service is built per call; queryOne returns the bill with reason attribution,
        // country, currency, exchange rate table and date, and standard item fields.
        SWCDataServiceHelper adjBillService = new SWCDataServiceHelper("hcdm_adjapprbill");
        return adjBillService.queryOne("id,billno,salaryadjrsn.attributiontype,country,country.id,effectivedate,currency,currency.id,exctable,exctable.id,exchangeratedate,stditem,stditem.id", new QFilter[]{
                new QFilter("id", "=", fid)
        });
    }

    /**
     * 获取定薪单分录信息
     * @param billId 单据ID
     * @return
     */
    public static DynamicObject[] queryAdjPersonByBillId(Long billId) {
        SWCDataServiceHelper adjBillService = new SWCDataServiceHelper("hcdm_adjapprperson");
        // Loads the full person records of the bill rather than a chosen property list.
        return adjBillService.loadDynamicObjectArray(new QFilter[]{
                new QFilter("adjapprbill", "=", billId)
        });
    }

    /**
     * 获取最近一次定调薪信息
     * @param fileItemSetMap 当前单据员工薪酬项目关联数据
     * @return Map<Long, Map<Long, DynamicObject>> 调薪档案-> Map（调薪档案->薪酬项目->最近一次定调薪信息）
     */
    public static Map<Long, Map<Long, DynamicObject>> getLastAdjInfo(Map<Long, Set<Long>> fileItemSetMap){
        AdjFileApplicationService service = DomainFactory.getInstance(AdjFileApplicationService.class);
        // 获取现行定薪信息
        Map<Long, Map<Long, DynamicObject>> latestDecAdjSalary = service.getLatestDecAdjSalary("id,standarditem.id,salaryadjfile.id,datastatus,enable,bsed,salarystd,"
                + "grade,rank,currency,amount,frequency,salarypercent,salaryseeprate,amountstdrange", fileItemSetMap);
        logger.info("get last adj info, fileItemSetMap={}, latestDecAdjSalary size={}", JSON.toJSONString(fileItemSetMap), latestDecAdjSalary.size());
        return latestDecAdjSalary;
    }

    /**
     * 获取表格的基准币种和基准频度
     * @param sourcevidList 表格ID
     * @return
     */
    public static Map<Long, DynamicObject> getStdTableInfo(Set<Long> sourcevidList) {
        SWCDataServiceHelper stdTableService = new SWCDataServiceHelper("hcdm_salarystandard");
        // Filters on id; the resulting map is keyed by id with the first record kept when ids
        // repeat.
        DynamicObject[] tabelDynas = stdTableService.query("id,sourcevid,currency,currency.id,frequency,frequency.id",
                new QFilter[]{new QFilter("id", "in", sourcevidList)});

        return Arrays.stream(tabelDynas).collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity(), (dy1, dy2)-> dy1));
    }

    /**
     * 获取宽带系数信息
     * @param sourcevidList 系数vid
     * @return
     */
    public static Map<Long, DynamicObject> getCoefficientInfo(Set<Long> sourcevidList) {
        SWCDataServiceHelper stdTableService = new SWCDataServiceHelper("hcdm_coefficient");
        // Same pattern for coefficient records, returning coefficientvalue with the source vid.
        DynamicObject[] tabelDynas = stdTableService.query("id,sourcevid,coefficientvalue", new QFilter[]{new QFilter("id", "in", sourcevidList)});

        return Arrays.stream(tabelDynas).collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity(), (dy1, dy2)-> dy1));
    }

    /**
     * 薪酬标准考虑员工属性，匹配薪酬标准表/系数信息
     * @param paramList ：待匹配列表
     * @return ：RowId为主键，key为薪酬项Id,值为匹配到的表格，如果未匹配到则没有Key
     */
    public static Map<Long, Map<Long, SalaryStdMatchResultNew>> getMatchStdResult(List<MatchStdTableWithAdjFileParam> paramList) {
        AdjApprovalApplicationService adjApprovalApplicationService = DomainFactory.getInstance(AdjApprovalApplicationService.class);
        return adjApprovalApplicationService.batchMatchStdTable(paramList);
    }

    /**
     * Generic query on any entity with caller-supplied properties and filters.
     */
    public static DynamicObject[] queryDynamicObjByFilter(String entity, String selectProperties, QFilter[] qFilters) {
        SWCDataServiceHelper stdTableService = new SWCDataServiceHelper(entity);
        return stdTableService.query(selectProperties, qFilters);
    }

    /**
     * 通过反射读取分录表格中的全部行数据
     * @param entryView 分录所在视图
     * @return 分录行数据
     */
    public static DynamicObject[] getDynamicEntryData(IFormView entryView) {
        // Starts as an empty array so a failure below still yields a non-null result.
        DynamicObject[] rows = {};
        try {
            EntryGrid grid = entryView.getControl("adjapprdetailentry");
            // getRowCount and getEntryDataDbEntities are found by reflection on the grid's runtime
            // class and made accessible before being invoked.
            Method getRowCount = ReflectionUtils.findMethod(grid.getClass(), "getRowCount");
            ReflectionUtils.makeAccessible(getRowCount);
            int rowCount = (int) getRowCount.invoke(grid);
            logger.info(" getDynamicEntryData  getRowCount is:{}", rowCount);
            // 获取数据
            Method getEntryDataDbEntities = ReflectionUtils.findMethod(grid.getClass(), "getEntryDataDbEntities",
                    new Class[]{int.class, int.class});
            ReflectionUtils.makeAccessible(getEntryDataDbEntities);
            // Passes start 0 and the row count just read, taking the whole grid in one call.
            rows = (DynamicObject[]) getEntryDataDbEntities.invoke(grid, 0, rowCount);
        } catch (Exception exc) {
            // Any reflection or grid failure is logged and the empty array is returned instead of
            // an exception.
            logger.error(" getDynamicEntryData error: ", exc);
        }
        return rows;
    }

    /**
     * 删除星号
     * @param fileName
     * @return
     */
    public static String removeAster(String fileName) {
        // Drops everything up to and including the first asterisk: *Name gives Name; null, blank
        // or star-free input comes back unchanged.
        if (StringUtils.isNotBlank(fileName) && fileName.contains("*")) {
            return fileName.substring(fileName.indexOf("*") + 1);
        }
        return fileName;
    }

}
