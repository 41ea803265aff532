/*
 * Builds a streaming Excel workbook for importing salary adjustment files. It has an
 * import-template sheet whose header comes from export metadata fetched through a BOS service, an
 * explanation sheet with merged title, text and example-table areas, and lookup sheets. Each
 * lookup sheet lists permission-filtered base data with a title row at row 0 and data rows from
 * row 1. Callers obtain an instance through newInstance and chain the prepare methods, each of
 * which adds one sheet to the inherited wb workbook, so call order sets the sheet order. The
 * static propertie overloads build the property/alias/sheetName maps that the lookup methods
 * consume.
 */
package kd.swc.hcdm.business.imports.builder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.service.IBaseDataService;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.web.actions.export.ExportSheetStyle;
import kd.bos.web.actions.export.ExportWriter;
import kd.bos.web.actions.export.ExportWriterFormat;
import kd.swc.hcdm.business.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFColor;

public class AdjFileSXSSFWorkbookBuilder extends SXSSFWorkbookBuilder {

    /**
     * Shared logger; it records the permitted country sets applied as filters.
     */
    private static Log logger =LogFactory.getLog(AdjFileSXSSFWorkbookBuilder.class);

    /**
     * Keys of the map built by propertie and read back by prepareExport and prepareStdScmExport.
     */
    private static String PROPERTY="property";
    private static String ALIAS="alias";
    private static String SHEET_NAME="sheetName";
    /**
     * Select list for the salary standard lookup sheet: the entry collection, its salary structure
     * reference and name, plus the record's number and name. Only prepareStdScmExport uses it, and
     * it fills its cells from these fields by name rather than by position.
     */
    private static String[] propertyName={"entryentity", "entryentity.salstructurent",
        "entryentity.salstructurent.name","number","name"};

    
    /**
     * 构造方法
     */
    private AdjFileSXSSFWorkbookBuilder() {
        // POI keeps at most 5000 rows of each sheet in memory and flushes older rows to temporary
        // files, which are compressed by the next line. A row that has already been flushed cannot
        // be created again.
        wb = new SXSSFWorkbook(5000);
        wb.setCompressTempFiles(true);
    }
    
    /**
     * 返回工作表构造器
     * 
     * @return AdjFileSXSSFWorkbookBuilder 导出构造对象
     */
    public static AdjFileSXSSFWorkbookBuilder newInstance() {
        // The constructor is private, so this factory is the only way to get a builder with the
        // streaming workbook set up.
        return new AdjFileSXSSFWorkbookBuilder();
    }
    
    /**
     * 准备引入相关的导出数据
     * 
     * @param routeAppId 路由应用
     * @param formId 引入模板的EntityNumber
     * @param templateId
     * @param plugin
     * @return AdjFileSXSSFWorkbookBuilder 导出构造对象
     */
    public AdjFileSXSSFWorkbookBuilder prepareExportData(final String routeAppId, final String formId,
        final String templateId, final String plugin, final String extenddata) {
        // Asks the routed app's MetadataService for the template's export layout as JSON.
        // templateId must be a decimal long or Long.parseLong throws, and a null plugin is sent as
        // an empty string.
        String exportJSon = (String)DispatchServiceHelper.invokeBOSService(routeAppId, "MetadataService", "getExportWriter",
                new Object[] {formId,  Long.parseLong(templateId), plugin == null ? "" : plugin,  extenddata});
        // 导出模板标题
        List<ExportWriterFormat> format = JSON.parseArray(exportJSon, ExportWriterFormat.class);
        // Runs before writeHeader because it edits the parsed format objects in place, and the
        // header written next picks up the changed precision.
        convertDecimalFormat(format);
        
        // Creates the template sheet first in the workbook. wb.createSheet rejects a name already
        // used in the workbook, so each sheet added by this builder needs a distinct name.
        SXSSFSheet sheet = wb.createSheet(ResManager.loadKDString("引入模板","AdjFileSXSSFWorkbookBuilder_0","swc-hcdm-business"));
        // 创建相应的样式
        ExportSheetStyle styles = new ExportSheetStyle(wb);
        // 创建导入模板标题
        ExportWriter.writeHeader(wb, sheet, styles, format);
        
        //定义sheet的颜色
        byte[] rgb = new byte[]{110,40,10};
        // The tab colour is built from the three RGB bytes above and applied to the template sheet
        // only.
        XSSFColor color = new XSSFColor();
        color.setRGB(rgb);
        //sheet的颜色属性
        sheet.setTabColor(color);  
        
        return this;
    }

    /**
     * 处理引入模板标准金额，要保留2位小数
     * @param format
     */
    private void convertDecimalFormat(List<ExportWriterFormat> format){
        // Only the second level of the layout (each entry's next list) is searched for a
        // standardamount property. Entries with no next list are skipped.
        for (ExportWriterFormat export : format) {
            List<ExportWriterFormat> nexts = export.next;
            if(nexts!=null){
                for (ExportWriterFormat next : nexts) {
                    Map<String, Map<String, Object>> properties = next.properties;
                    Map<String, Object> standardamountMap = properties.get("standardamount");
                    if(!CollectionUtils.isEmpty(standardamountMap)){
                        JSONObject standardamountDecimalFormat = (JSONObject)standardamountMap.get("DecimalFormat");
                        // Sets the precision inside the property's DecimalFormat JSON object so
                        // that the amount column keeps two decimal places.
                        standardamountDecimalFormat.put("precision", 2);
                    } 
                }
            }
            
        }
    }
    
    
    /**
     * 准备引入说明页签
     * 
     * @param title 标题
     * @param importInfoMsg 引入说明内容
     * @param arrs 引入说明明细
     * @param rowEntryNum 明细起始行
     * @return AdjFileSXSSFWorkbookBuilder 导出构造对象
     */
    public AdjFileSXSSFWorkbookBuilder prepareExportExplain(String title, String importInfoMsg, String[][] arrs, int rowEntryNum) {
        // 创建sheet表
        SXSSFSheet sheet = wb.createSheet(ResManager.loadKDString("引入说明","AdjFileSXSSFWorkbookBuilder_1","swc-hcdm-business"));
        // 合并标题与说明内容区域
        sheet.addMergedRegion(new CellRangeAddress(0,0,0,14));
        // Row 0 is merged across columns 0 to 14 for the title. Rows 1 to rowEntryNum-1 form one
        // merged block for the explanation text, so the example table must start at rowEntryNum,
        // below that block.
        sheet.addMergedRegion(new CellRangeAddress(1,rowEntryNum-1,0,14));
        // Creates every row above the table and applies the inherited border helper to it. The
        // title and content methods then create rows 0 and 1 again, which works only while those
        // rows are still inside the 5000-row window.
        for(int r=0;r<rowEntryNum;r++){
            Row row = sheet.createRow(r);
            // 为了data边框 所有重新new 一个row 并添加边框
            for(int c=0;c<rowEntryNum-1;c++){
                setBorder(wb, row);
            }
        }
        
        // 标题
        importInfoTitle(sheet, title);
        // 引入模板提醒
        importInfoContent(sheet, importInfoMsg);
        // entryentity
        importInfoEntryEntity(sheet, arrs, rowEntryNum);
        
        return this;
    }

    /**
     * 准备薪酬管理组织的导出数据
     * 
     * @param baseDataService baseDataService
     * @param entityName entityName
     * @return AdjFileSXSSFWorkbookBuilder
     */
    public AdjFileSXSSFWorkbookBuilder prepareExportBusinessOrg(IBaseDataService baseDataService,String entityName ,Map<String, Object> propertie) {
        // Super users see all approved, enabled organisations. Other users are further limited to
        // the organisation ids that the permission service reports for the adjustment-file
        // permission item.
        boolean superUser = SWCPermissionServiceHelper.isSuperUser();
        QFilter filter = new QFilter("status", "=", "C");
        filter.and(new QFilter("enable", "=", "1"));
        if (!superUser) {
            String appId="0VO5EV13=I9W";
            String entityNumber="hcdm_adjfileinfo";
            String permItemId="47156aff000000ac";
            HasPermOrgResult permOrgs = SWCPermissionServiceHelper.getPermOrgs("28", appId, entityNumber, permItemId);
            List<Long> hasPermOrgs = permOrgs.getHasPermOrgs();
            // Restricts the query to the permitted organisation ids returned just above.
            filter.and(new QFilter("id", "in", hasPermOrgs));
        }
        return prepareExport(entityName, propertie, new QFilter[] {filter});
    }



    /**
     * 准备国家的导出数据
     * @param baseDataService baseDataService
     * @param entityName entityName
     * @return AdjFileSXSSFWorkbookBuilder
     */
    public AdjFileSXSSFWorkbookBuilder prepareExportCountry(IBaseDataService baseDataService,String entityName ,Map<String, Object> propertie) {
        // Approved and enabled countries are listed. Unlike the organisation sheet, the permission
        // check below applies to super users as well.
        QFilter filter = new QFilter("status", "=", "C");
        filter.and(new QFilter("enable", "=", "1"));
        
        // 国家
        String appId="0VO5EV13=I9W";
        String entityNumber="hcdm_adjfileinfo";
        String permItemId = "47150e89000000ac";
        Set<Long> countrySetByPermItem = SWCPermissionServiceHelper.getCountrySetByPermItem(appId,entityNumber,permItemId);
        // A null set from the permission helper adds no id restriction, so every approved, enabled
        // country is exported.
        if(countrySetByPermItem != null){
            logger.info("countrySetByPermItem = {}",countrySetByPermItem);
            filter.and(new QFilter("id", "in", countrySetByPermItem));
        }
        
        return prepareExport(entityName, propertie, new QFilter[] {filter});
    }
    
    /**
     * 准备 hcdm_stdscm 的导出数据
     * @param baseDataService
     * @param entityName
     * @return
     */
    public AdjFileSXSSFWorkbookBuilder prepareExportStdScm(IBaseDataService baseDataService,String entityName ) {
        // 基础过滤条件
        QFilter filter = new QFilter("status", "=", "C");
        // Combines three conditions: approved and enabled, the base data visibility filter for the
        // current request's organisation, and only the currently effective history version.
        filter.and(new QFilter("enable", "=", "1"));
        // 取当前组织
        long orgID = RequestContext.get().getOrgId();
        // 基础资料权限过滤条件
        QFilter bdFilter = baseDataService.getBaseDataFilter("hcdm_stdscm", orgID);
        filter.and(bdFilter);
        
        // 添加当前有效的基础资料数据过滤
        BaseDataHisHelper.addHisCurrFilter(filter);
        // 国家
        String appId="0VO5EV13=I9W";
        String entityNumber="hcdm_adjfileinfo";
        String permItemId = "47150e89000000ac";
        Set<Long> countrySetByPermItem = SWCPermissionServiceHelper.getCountrySetByPermItem(appId,entityNumber,permItemId);
        if(countrySetByPermItem != null){
            logger.info("countrySetByPermItem = {}",countrySetByPermItem);
            // Here the permitted countries filter the record's country field rather than its id.
            filter.and(new QFilter("country", "in", countrySetByPermItem));
        }
        
        // Goes through the dedicated salary standard export, which can write one row per salary
        // structure instead of one row per record.
        return prepareStdScmExport(entityName,  new QFilter[] {filter});
    }
    
    /**
     * 准备薪酬管理人员组的导出数据
     * @param baseDataService baseDataService
     * @param entityName entityName
     * @return AdjFileSXSSFWorkbookBuilder
     */
    public AdjFileSXSSFWorkbookBuilder prepareExportDepemp(IBaseDataService baseDataService,String entityName ,Map<String, Object> propertie) {
        
        // The staff group sheet uses only the filter that SalaryAdjFileServiceHelper builds on the
        // id field, with no status or enable condition.
        QFilter filter = SalaryAdjFileServiceHelper.getEmpGroupFilter("id");
        
        return prepareExport(entityName, propertie, new QFilter[] {filter});
    }
    /**
     *  prepareExportAdminOrg
     * @param baseDataService baseDataService
     * @param entityName entityName
     * @return AdjFileSXSSFWorkbookBuilder
     */
    public AdjFileSXSSFWorkbookBuilder prepareExportAdminOrg(IBaseDataService baseDataService,String entityName ,Map<String, Object> propertie	) { 
        // Administrative organisations are filtered on enabled and current version rather than on
        // approval status.
        QFilter filter = new QFilter("enable", "=", "1");
        filter.and(new QFilter("iscurrentversion", "=", "1"));
        
        boolean superUser = SWCPermissionServiceHelper.isSuperUser();
        if(!superUser){
            String appId="0VO5EV13=I9W";
            String entityNumber="hcdm_adjfileinfo";
            String permItemId="47156aff000000ac";
            Set<Long> adminOrgSet = SWCPermissionServiceHelper.getAdminOrgSetByPermItem(appId, entityNumber, permItemId, "assoadminorg");
            // For non-super users a null admin-organisation set leaves the query unrestricted, the
            // same as for super users.
            if(null!=adminOrgSet){
                filter.and(new QFilter("id", "in", adminOrgSet));
            } 
        }
        return prepareExport(entityName, propertie, new QFilter[] {filter});
    }
    

    /**
     * 准备数据导出
     * @param entityName
     * @param propertie
     *            <property,alias,sheetName>
     * @param filter
     * @return
     */
    private AdjFileSXSSFWorkbookBuilder prepareExport(String entityName, Map<String, Object> propertie,
        QFilter[] filter) {
       // The property list fixes both the query's select fields and the column order of each data
       // row. The alias list supplies the header text for the same positions.
       List<String> propertyList = (List<String>)propertie.get(PROPERTY);
        // Joins the property names into the comma-separated select string, for example number and
        // name become "number,name".
        String selectProperties = conversionFormat(propertyList);
       
        //基础数据的查询
        DynamicObject[] dynamicObjects = new SWCDataServiceHelper(entityName)
            .query(selectProperties, filter);
       
       
        List<String> alias= (List<String>) propertie.get(ALIAS);
        // The sheet name comes from the map, so two lookup sheets with the same title would clash
        // in createSheet.
        SXSSFSheet sheet = wb.createSheet((String) propertie.get(SHEET_NAME));
        // Streaming sheets can auto-size only tracked columns, and this tracks every column
        // written from here on.
        sheet.trackAllColumnsForAutoSizing();
        // create the title
        createTitle(sheet, alias);
        // Builds one list of cell strings per queried record. Each cell is read with getString on
        // the matching property, in the query's result order.
        List<List<String>> datas=new ArrayList<>(dynamicObjects.length);
        for(int i=0;i<dynamicObjects.length;i++) {
            DynamicObject dynamicObject = dynamicObjects[i];
            List<String> rowdata=new ArrayList<>(propertyList.size());
            for (String property : propertyList) {
               rowdata.add(dynamicObject.getString(property));
            }
            datas.add(rowdata);
        }
        // Writes the rows starting at row 1, under the title row written by createTitle.
        createDataRows(sheet,datas);
        return this;
    }


    /**
     * 构建引入说明内容
     * 
     * @return 引入说明文本
     */
    public static String buildAdjFileInfoImportInfoMsg() {
        
        // Assembles the explanation text as localized lines, each ending in a newline, with an
        // extra blank line between sections. The result is a single string meant for one wrapped,
        // merged cell.
        final StringBuilder sb = new StringBuilder();
        sb.append(ResManager.loadKDString("一、引入模板","AdjFileSXSSFWorkbookBuilder_12","swc-hcdm-business")).append ('\n');
        sb.append(ResManager.loadKDString("1）模板中*号均为必填项字段。","AdjFileSXSSFWorkbookBuilder_13","swc-hcdm-business")).append ('\n');
        sb.append(ResManager.loadKDString("2）模板中涉及“薪酬管理组织”、“薪酬管理属地”、“薪酬体系\"、“薪酬管理人员组”、“挂靠行政组织”可通过对应的页签查找。","AdjFileSXSSFWorkbookBuilder_52","swc-hcdm-business")).append ('\n').append ('\n');
        sb.append(ResManager.loadKDString("二、“薪酬管理组织”、“薪酬管理属地”、“薪酬体系”、“薪酬管理人员组”、“挂靠行政组织”页签","AdjFileSXSSFWorkbookBuilder_53","swc-hcdm-business")).append ('\n');
        sb.append(ResManager.loadKDString("1）页签数据均为下载模板者权限范围内的数据。","AdjFileSXSSFWorkbookBuilder_16","swc-hcdm-business")).append ('\n');
        sb.append(ResManager.loadKDString("2）若无“薪酬管理组织”、“薪酬管理属地”、“薪酬体系”、“薪酬管理人员组”、“挂靠行政组织”权限，对应页签无数据。","AdjFileSXSSFWorkbookBuilder_54","swc-hcdm-business")).append ('\n').append('\n');
        sb.append(ResManager.loadKDString("三、引入数据处理","AdjFileSXSSFWorkbookBuilder_18","swc-hcdm-business")).append ('\n');
        sb.append(ResManager.loadKDString("1）校验规则：","AdjFileSXSSFWorkbookBuilder_19","swc-hcdm-business"))
                .append (ResManager.loadKDString("必填项是否填写（带*号的数据均需填写）","AdjFileSXSSFWorkbookBuilder_20","swc-hcdm-business")).append ('、')
                .append (ResManager.loadKDString("重复数据（在引入模板的不同行必填项数据不能完全一致）","AdjFileSXSSFWorkbookBuilder_21","swc-hcdm-business")).append ('、')
                .append (ResManager.loadKDString("数据不存在（在引入模板中需通过“薪酬管理组织”、“薪酬管理属地”、“薪酬体系”、“薪酬管理人员组”、“挂靠行政组织”查找的数据，填写数据不在此范围内）","AdjFileSXSSFWorkbookBuilder_55","swc-hcdm-business")).append ('\n');
        sb.append(ResManager.loadKDString("2）新增档案与更新档案引入定调薪档案存在差异的部分为档案编号、业务编码：","AdjFileSXSSFWorkbookBuilder_59","swc-hcdm-business")).append ('\n');
        sb.append(ResManager.loadKDString("档案编号：","AdjFileSXSSFWorkbookBuilder_60","swc-hcdm-business")).append ('\n');
        sb.append(ResManager.loadKDString("a.新增档案：此字段非必填；","AdjFileSXSSFWorkbookBuilder_61","swc-hcdm-business")).append ('\n');
        sb.append(ResManager.loadKDString("b.更新档案：此字段必填，可从已建立的人员定调薪档案基本信息处查找档案编号信息。","AdjFileSXSSFWorkbookBuilder_62","swc-hcdm-business")).append ('\n');
        sb.append(ResManager.loadKDString("业务编码：识别人员任职信息的唯一编码；","AdjFileSXSSFWorkbookBuilder_63","swc-hcdm-business")).append ('\n');
        sb.append(ResManager.loadKDString("a.新增档案：通过新增档案页面-人员弹窗中查找；","AdjFileSXSSFWorkbookBuilder_64","swc-hcdm-business")).append ('\n');
        sb.append(ResManager.loadKDString("b.更新档案：通过已建立的档案基本信息处查找。","AdjFileSXSSFWorkbookBuilder_65","swc-hcdm-business")).append ('\n');
        // The %s placeholder in this resource is filled with the number 3 by loadKDString, which
        // continues the numbering of that section.
        sb.append(ResManager.loadKDString("%s）引入数据版本处理举例如下：","AdjFileSXSSFWorkbookBuilder_23","swc-hcdm-business",3)).append ('\n');
        sb.append(ResManager.loadKDString("场景：张三0001的定调薪档案编号中档案基本信息的“薪酬管理人员组”从A调整到了B，“薪酬管理组织”、“薪酬管理属地”、“薪酬体系”、“挂靠行政组织”均未变化，需在系统中引入此条数据。","AdjFileSXSSFWorkbookBuilder_56","swc-hcdm-business")).append ('\n').append ('\n');
        // The returned text ends with a blank line after the example scenario.
        return sb.toString();
    }
    
    
    
    /**
     * 引入说明entryentity
     * @param sheet
     * @param arrs
     * @param rowEntryNum
     */
    private void importInfoEntryEntity (SXSSFSheet sheet, String[][] arrs, int rowEntryNum) {
        
        // Each array row becomes a sheet row at rowEntryNum plus its index and is 512 twips high.
        // Row 0 of the array gets the inherited header style, and every cell is centred, wrapped
        // and bordered.
        for(int i=0;i<arrs.length;i++) {
            String[] rowDatas = arrs[i];
            
            Row rowEntry = sheet.createRow(rowEntryNum+i);
            rowEntry.setHeight((short)512);
            
            for(int j=0;j<rowDatas.length;j++) {
                String str = rowDatas[j];
                // A new style is created for each cell. For the header row it is replaced by the
                // inherited header style before alignment and borders are applied.
                CellStyle style = wb.createCellStyle();
                if(i==0) {
                    style = getAndSetXSSFCellStyleHeader();
                }
                style.setAlignment(HorizontalAlignment.CENTER);
                style.setVerticalAlignment(VerticalAlignment.CENTER);
                style.setWrapText(true);
                Cell cellData = rowEntry.createCell((short)j);
                cellData.setCellValue(str);
                setBorderStyle(style);
                cellData.setCellStyle(style);
                
                // 将其后相邻的空白单元格合并到当前单元格
                int tempColIndex = j;
                // Horizontal merge: starting from a non-blank cell, the following cells containing
                // only spaces are absorbed. In the header, a label at column 9 followed by four
                // blank cells merges columns 9 to 13.
                if((j+1)<rowDatas.length && StringUtils.isNotBlank(rowDatas[j])) {
                    while(StringUtils.isBlank(rowDatas[tempColIndex+1])) {
                        tempColIndex++;
                    }
                }
                
                int tempRowIndex = i;
                // Vertical merge: starting from a non-blank cell, the same column in following
                // rows is absorbed while it is blank, stopping at the array's last row. For
                // example, the "2" at array row 2 column 0 has a blank cell below it and the next
                // row starts with "3", so array rows 2 to 3 merge.
                if((i+1)<arrs.length && StringUtils.isNotBlank(str)) {
                    String[] nextRowDataList = arrs[tempRowIndex+1];
                    while(StringUtils.isBlank(nextRowDataList[j])) {
                        tempRowIndex++;
                        if((tempRowIndex+1)==arrs.length) {
                            break;
                        }
                        if((tempRowIndex+1)<arrs.length) {
                            nextRowDataList = arrs[tempRowIndex+1];
                        }
                    }
                }
                
                // Merges only when the cell extends in some direction. The range can span both
                // ways: array row 2 column 2 covers columns 2 to 3 and rows 2 to 3 at once.
                if(tempRowIndex!=i || tempColIndex!=j) {
                    sheet.addMergedRegion (new CellRangeAddress(rowEntryNum+i, rowEntryNum+tempRowIndex, j, tempColIndex));
                }
            }
        }
    }
    
    
    /**
     * 引入说明文字组
     * @return
     */
    public static String[][] getAdjFileInfoImportInfoEntryArray() {
        
        // Resource strings for the status labels, yes/no and the staff-group prefix that are
        // reused across the example rows below.
        final String importSucceed = ResManager.loadKDString("引入成功","AdjFileSXSSFWorkbookBuilder_24","swc-hcdm-business");
        final String deleted = ResManager.loadKDString("已删除","AdjFileSXSSFWorkbookBuilder_25","swc-hcdm-business");
        ResManager.loadKDString("历史生效","AdjFileSXSSFWorkbookBuilder_26","swc-hcdm-business");
        final String effecting = ResManager.loadKDString("生效中","AdjFileSXSSFWorkbookBuilder_27","swc-hcdm-business");
        final String trueStr = ResManager.loadKDString("是","AdjFileSXSSFWorkbookBuilder_28","swc-hcdm-business");
        final String falseStr = ResManager.loadKDString("否","AdjFileSXSSFWorkbookBuilder_29","swc-hcdm-business");
        final String depemp = ResManager.loadKDString("薪酬管理人员组：","AdjFileSXSSFWorkbookBuilder_51","swc-hcdm-business");
        
        final String waitEffect = ResManager.loadKDString("待生效","AdjFileSXSSFWorkbookBuilder_66","swc-hcdm-business");
        final String unEffect = ResManager.loadKDString("已失效","AdjFileSXSSFWorkbookBuilder_67","swc-hcdm-business");
        
        
        // The letters A and B stand for the before and after staff groups in each example. Cells
        // holding only a space are blanks that importInfoEntryEntity merges into the cell to their
        // left or above.
        String exampleA = "A";
        String exampleB = "B";
        String startDate = "2021.01.01";
        String beforeToAfter = "2021.01.01-2999.12.31";
        
        // 需要合并的空白位置填 " "
        String[][] arrs=new String[][] {
                
            {
                ResManager.loadKDString("序号","AdjFileSXSSFWorkbookBuilder_31","swc-hcdm-business"),
                ResManager.loadKDString("系统中是否有数据","AdjFileSXSSFWorkbookBuilder_32","swc-hcdm-business"),
                ResManager.loadKDString("系统中数据生失效日期","AdjFileSXSSFWorkbookBuilder_33","swc-hcdm-business")," ",
                ResManager.loadKDString("引入数据生效日期","AdjFileSXSSFWorkbookBuilder_34","swc-hcdm-business")," ", " ",
                ResManager.loadKDString("引入状态","AdjFileSXSSFWorkbookBuilder_35","swc-hcdm-business"),
                ResManager.loadKDString("当前日期","AdjFileSXSSFWorkbookBuilder_68","swc-hcdm-business"),
                ResManager.loadKDString("引入成功后生失效日期","AdjFileSXSSFWorkbookBuilder_36","swc-hcdm-business")," ", " ", " ", " ",
                ResManager.loadKDString("数据版本状态","AdjFileSXSSFWorkbookBuilder_37","swc-hcdm-business")
                
            },
            
            {
                "1",falseStr,"/"," ",startDate+'\n'+depemp+exampleA, " "," " ,importSucceed,
                startDate,beforeToAfter+'\n'+depemp+exampleA," ", " ", " ", " ", effecting
            },
            
            {
                "2",trueStr, beforeToAfter+'\n'+depemp+exampleA," ", "2021.05.01"+'\n'+depemp+exampleB," ", " ",importSucceed,
                startDate,"2021.01.01-2021.04.30"+'\n'+depemp+exampleA," ", " ", " ", " ", effecting
            },
            
            {
                " " ," "," " ," " ," " ," ", " "," " ,
                " " ,"2021.05.01-2999.12.31"+'\n'+depemp+exampleB," ", " ", " ", " ", waitEffect
            },
            
            {
                "3", trueStr, beforeToAfter+'\n'+depemp+exampleA, " ", startDate+'\n'+depemp+exampleB, " ", " ",importSucceed,
                startDate, beforeToAfter+'\n'+depemp+exampleA, " ", " ", " ", " ", deleted
            },
            
            {
                " " ," "," " ," " ," " ," ", " "," " ,
                " " ,beforeToAfter+'\n'+depemp+exampleB," ", " ", " ", " ", effecting
            },
            
            {
                "4", trueStr, beforeToAfter+'\n'+depemp+exampleA, " ", "2020.12.01"+'\n'+depemp+exampleB," ", " ",importSucceed,
                startDate,"2020.12.01-2020.12.31"+'\n'+depemp+exampleB," ", " ", " ", " ", unEffect
            },
            
            {
                " " ," "," " ," " ," " ," ", " "," " ,
                " "  ,beforeToAfter+'\n'+depemp+exampleA ," ", " ", " ", " ", effecting
            }
                
                
        };
       
        // Every row has fifteen entries, matching the column span 0 to 14 that
        // prepareExportExplain merges above the table. Rows whose first entry is blank continue
        // the example in the row before them.
        return arrs;
    }
    
    
    /**
     * 引入说明content
     * @param sheet
     * @param importInfoMsg
     */
    private void importInfoContent (SXSSFSheet sheet, String importInfoMsg) {
        
        // Puts the whole explanation text into row 1, column 0. The merged block from row 1 to
        // rowEntryNum-1 shows it, and wrap text keeps its line breaks visible.
        Row row1 = sheet.createRow(1);
        // 为了标题边框 所有重新new 一个row 并添加边框
        setBorder(wb, row1);
        Cell cell1 = row1.createCell(0);
        CellStyle cellStyle1 = wb.createCellStyle();
        cellStyle1.setWrapText(true);
        setBorderStyle(cellStyle1);
        cell1.setCellStyle(cellStyle1);
        cell1.setCellValue(importInfoMsg);
    }
    
    
    /**
     * 引入说明Title
     * @param sheet
     * @param title
     */
    private void importInfoTitle (SXSSFSheet sheet, String title) {
        // Writes the title into row 0, column 0, bold and centred, inside the region merged across
        // columns 0 to 14.
        int rownum = 0;
        Row row = sheet.createRow(rownum);
        // 为了标题边框 所有重新new 一个row 并添加边框
        setBorder(wb, row);
        Cell cell = row.createCell(0);
        // 创建字体样式
        CellStyle cellStyle = wb.createCellStyle();
        // 创建字体
        Font headerFont = wb.createFont();
        headerFont.setBold(true);
        cellStyle.setFont(headerFont);
        // 设置单元格水平对齐类型
        cellStyle.setAlignment(HorizontalAlignment.CENTER);
        // 设置单元格垂直对齐样式
        cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        // 设置边框
        setBorderStyle(cellStyle);
        cell.setCellStyle(cellStyle);
        cell.setCellValue(title);
        
    }

    /**
     * 从第二行起写入数据行
     * @param sheet sheet
     * @param datas datas
     */
    private void createDataRows(SXSSFSheet sheet, List<List<String>> datas) {

        // 无数据时不生成
        if (datas != null) {
            // Starts at row 1 because row 0 holds the title. A null list writes nothing, and an
            // empty list writes no rows.
            int index = 1;
            CellStyle style = null;
            for (List<String> data : datas) {
                Row row = sheet.createRow(index);
                int cellIndex = 0;
                for (String rowdata : data) {

                    // One bordered style is created lazily and shared by all data cells, so no
                    // style is created when there are no cells.
                    if (style == null) {
                        style = wb.createCellStyle();
                        setBorderStyle(style);
                    }

                    Cell cell1 = row.createCell((short)cellIndex);
                    cell1.setCellValue(rowdata);
                    cell1.setCellStyle(style);

                    cellIndex++;

                }

                index++;
            }

        }

    }
    
    /**
     * An empty list yields an empty string, because the joiner has no prefix or suffix.
     */
    private String conversionFormat(List<String> properties){
        
        StringJoiner sj = new StringJoiner(",","","");
        for (String property : properties) {
            sj.add(property);
        }
        return sj.toString();
    }
    
    
    /**
     * 默认导出属性（编码、名称），页签名为实体名称
     * @param entityName
     * @return
     */
    public static Map<String, Object> propertie(String entityName){

        // Uses the entity's display name in the current locale as the sheet name. The same name
        // prefixes the localized code and name labels to form the two column headers.
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entityName);
        LocaleString entityCaption = mainEntityType.getDisplayName();
        String localeValue = entityCaption.getLocaleValue();
        String[] propertyName={"number","name"};
        String number = ResManager.loadKDString("编码","AdjFileSXSSFWorkbookBuilder_57","swc-hcdm-business");
        String name = ResManager.loadKDString("名称","AdjFileSXSSFWorkbookBuilder_58","swc-hcdm-business");
        String[] propertyAlias={localeValue+number,localeValue+name};
        return propertie(localeValue,propertyName,propertyAlias);

    }
    
    
    /**
     * 默认导出属性（编码、名称），标题为空时使用实体名称
     * @param entityName
     * @param title
     * @return
     */
    public static Map<String, Object> propertie(String entityName,String title){

        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entityName);
        LocaleString entityCaption = mainEntityType.getDisplayName();
        String localeValue =title;
        // A blank title falls back to the entity's display name, which is still loaded even when a
        // title is given.
        if(StringUtils.isBlank (title)){
            localeValue = entityCaption.getLocaleValue();
        }
        
        String[] propertyName={"number","name"};
        String number = ResManager.loadKDString("编码","AdjFileSXSSFWorkbookBuilder_57","swc-hcdm-business");
        String name = ResManager.loadKDString("名称","AdjFileSXSSFWorkbookBuilder_58","swc-hcdm-business");
        String[] propertyAlias={localeValue+number,localeValue+name};
        
        return propertie(localeValue,propertyName,propertyAlias);

    }
    
    

    /**
     *  the base class 
     * @param title
     * @param propertyName
     * @param propertyAlias
     * @return
     */
    public static Map<String,Object> propertie(String title,String[] propertyName,String[] propertyAlias){
        // Arrays.asList returns fixed-size lists backed by the caller's arrays, so changes to the
        // arrays show through in the map.
        Map<String,Object> propertie=new HashMap<>(2);
        List<String> property = Arrays.asList(propertyName);
        propertie.put(PROPERTY,property);
        propertie.put(SHEET_NAME,title);
        List<String> alias = Arrays.asList(propertyAlias);
        propertie.put(ALIAS,alias);
        return propertie;
    }
    
    
    /**
     * 处理 hcdm_stdscm 的导出，每个不同的薪酬结构输出一行
     * @param entityName
     * @param filter
     * @return
     */
    private AdjFileSXSSFWorkbookBuilder prepareStdScmExport(String entityName,QFilter[] filter) {

        // The sheet is named after the entity's display name. Its three headers are the localized
        // salary structure label, then the entity-prefixed code and name labels.
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entityName);
        LocaleString entityCaption = mainEntityType.getDisplayName();
        String localeValue = entityCaption.getLocaleValue();
        
        String salaystructureName = ResManager.loadKDString("薪酬结构","AdjFileSXSSFWorkbookBuilder_69","swc-hcdm-business");
        String number = ResManager.loadKDString("编码","AdjFileSXSSFWorkbookBuilder_57","swc-hcdm-business");
        String name = ResManager.loadKDString("名称","AdjFileSXSSFWorkbookBuilder_58","swc-hcdm-business");
        String[] propertyAlias={salaystructureName,localeValue+number,localeValue+name};

        Map<String, Object> propertie = propertie(localeValue, propertyName, propertyAlias);

        // The five-entry property list is used only for the select string and as an initial
        // capacity. Each row always has exactly three cells.
        List<String> propertyList = (List<String>)propertie.get(PROPERTY);
        String selectProperties = conversionFormat(propertyList);

        //基础数据的查询
        DynamicObject[] dynamicObjects = new SWCDataServiceHelper(entityName)
            .query(selectProperties, filter);


        List<String> alias= (List<String>) propertie.get(ALIAS);
        SXSSFSheet sheet = wb.createSheet((String) propertie.get(SHEET_NAME));
        sheet.trackAllColumnsForAutoSizing();
        // create the title
        createTitle(sheet, alias);
        List<List<String>> datas=new ArrayList<>(dynamicObjects.length);
        for(int i=0;i<dynamicObjects.length;i++) {
            DynamicObject dynamicObject = dynamicObjects[i];
            
            DynamicObjectCollection entryentity = dynamicObject.getDynamicObjectCollection("entryentity");
            // A record with no entries still gets one row, with an empty salary structure cell.
            if(CollectionUtils.isEmpty(entryentity)){
                List<String> rowdata=new ArrayList<>(propertyList.size());
                rowdata.add("");
                rowdata.add(dynamicObject.getString("number"));
                rowdata.add(dynamicObject.getString("name"));
                datas.add(rowdata);
            }else{
                // Tracks the structure ids already written for this record, so repeated structures
                // produce a single row.
                Set<Long> ids = Sets.newHashSetWithExpectedSize(entryentity.size());
                for (DynamicObject salaystructure : entryentity) {
                    long salayStructurerId = salaystructure.getLong("salstructurent.id");
                    
                    List<String> rowdata=new ArrayList<>(propertyList.size());
                    // A non-zero, not-yet-seen structure id yields a row with that structure's
                    // name. For entries with ids 5, 5 and 0, only one row is written, for
                    // structure 5.
                    if(0 !=salayStructurerId && !ids.contains(salayStructurerId)){
                        ids.add(salayStructurerId);
                        String salaystructurerName = salaystructure.getString("salstructurent.name");
                        rowdata.add(salaystructurerName);
                        rowdata.add(dynamicObject.getString("number"));
                        rowdata.add(dynamicObject.getString("name"));
                        datas.add(rowdata);
                    }else if(entryentity.size()==1){
                        rowdata.add("");
                        rowdata.add(dynamicObject.getString("number"));
                        rowdata.add(dynamicObject.getString("name"));
                        datas.add(rowdata);
                    }
                }
            }
        }
        // Rows follow the query order, and within a record they follow the entry order.
        createDataRows(sheet,datas);
        
        return this;
    }
    
    
    
}
