/*
 * Builds the streaming Excel workbook that is handed out as the import template for pay-adjustment
 * decisions. prepareExportData writes a sheet whose header comes from the platform's export-writer
 * metadata. Each prepareExport* call then adds one more sheet listing selectable records, such as
 * permitted orgs, admin orgs or business items. The columns, headers and sheet name of those
 * sheets come from a map built by one of the propertie overloads. Sheets appear in call order, and
 * build() from the base class returns the workbook.
 */
package kd.swc.hcdm.business.imports.builder;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.service.IBaseDataService;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.web.actions.export.ExportSheetStyle;
import kd.bos.web.actions.export.ExportWriter;
import kd.bos.web.actions.export.ExportWriterFormat;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFColor;

/**
 * SWC调薪决策导入下载导入模板Builder
 *
 */
public class AdjDecisionSXSSFWorkbookBuilder extends SXSSFWorkbookBuilder {
    
    /**
     * Keys of the map made by propertie and read by the prepare methods: the list of fields to
     * select, the list of header labels and the sheet title.
     */
    private static String PROPERTY = "property";
    private static String ALIAS = "alias";
    private static String SHEET_NAME = "sheetName";
    
    /**
     * Private, so instances come from newInstance; the streaming workbook keeps 5000 rows in
     * memory and flushes older rows to temporary files.
     */
    private AdjDecisionSXSSFWorkbookBuilder(){
        this.wb = new SXSSFWorkbook(5000);
        // 临时文件压缩
        this.wb.setCompressTempFiles(true);
    }
    
    public static AdjDecisionSXSSFWorkbookBuilder newInstance(){
        return new AdjDecisionSXSSFWorkbookBuilder();
    }
    
    /**
     * Fetches the header layout as JSON from the BOS MetadataService, parses it into
     * ExportWriterFormat entries and writes the header row. templateId must parse as a long, or
     * Long.parseLong throws; a null plugin is sent as "".
     */
    public AdjDecisionSXSSFWorkbookBuilder prepareExportData(String routeAppId,String formId,
                                         String templateId,String plugin,
                                         String extenddata){
        List<ExportWriterFormat> format;
    
        String exportJSon = (String) DispatchServiceHelper.invokeBOSService(routeAppId,
            "MetadataService", "getExportWriter",
            new Object[]{ formId, Long.parseLong(templateId), plugin == null ? "" : plugin, extenddata });
        // 创建Sheet页；
        format = JSON.parseArray(exportJSon,ExportWriterFormat.class);
        SXSSFSheet sheet = this.wb
                .createSheet(ResManager.loadKDString("引入模板", "AdjFileSXSSFWorkbookBuilder_0",
                        "swc-hcdm-business", new Object[0]));
        ExportSheetStyle styles = new ExportSheetStyle(this.wb);

        // 创建标题
        ExportWriter.writeHeader(this.wb, sheet, styles, format);
    
        byte[] rgb = new byte[] { 110, 40, 10 };
        XSSFColor color =new XSSFColor();
        color.setRGB(rgb);
        // Tab colour set from the fixed RGB bytes above.
        sheet.setTabColor(color);
    
        return this;
    }
    
    
    /**
     * Adds a sheet of org records that satisfy the fixed status, enable and fishr conditions. When
     * the user lacks all-org permission, it also keeps only the ids in the permitted list.
     */
    public AdjDecisionSXSSFWorkbookBuilder prepareExportCreateOrg(IBaseDataService baseDataService,String entityName,
                                    Map<String, Object> properties){
    
        //默认筛选条件
        QFilter filter = new QFilter("status", "=", "C");
        filter.and(new QFilter("enable", "=", "1"));
        filter.and(new QFilter("fishr", "=", "1"));
        // The permission check uses fixed app and entity identifiers; the result decides whether
        // an id filter is needed.
        HasPermOrgResult hasPermOrgResult = SWCPermissionServiceHelper.getPermOrgs("0VO5EV13=I9W", "hcdm_bizdata");
        boolean hasAllOrgPerm = hasPermOrgResult.hasAllOrgPerm();
        if (!hasAllOrgPerm) {
            filter.and(new QFilter("id", "in", hasPermOrgResult.getHasPermOrgs()));
        }
        
        return prepareExport(entityName, properties, filter);
    }
    
    /**
     * Adds a sheet of enabled, current-version admin orgs, restricted to the authorized ones
     * unless the user has all-org permission.
     */
    public AdjDecisionSXSSFWorkbookBuilder prepareExportAdminOrg(IBaseDataService baseDataService, String entityName,
                                   Map<String, Object> properties){
    
        //默认筛选条件
        QFilter filter = new QFilter("enable", "=", "1");
        filter.and(new QFilter("iscurrentversion", "=", "1"));
        AuthorizedOrgResult authorizedAdminOrgs = SWCPermissionServiceHelper.getAuthorizedAdminOrgs("0VO5EV13=I9W", "hcdm_bizdata",
                "47150e89000000ac", "adminorg");
        if(!authorizedAdminOrgs.isHasAllOrgPerm()){
            filter.and(new QFilter("id", "in", authorizedAdminOrgs.getHasPermOrgs()));
        }
    
        return prepareExport(entityName, properties, filter);
    }
    
    /**
     * Adds a business-item sheet with two columns: category name, then item name. If the query
     * finds nothing, it returns without creating a sheet, so the workbook then has no such sheet.
     * The alias list should hold two headers to match.
     */
    public AdjDecisionSXSSFWorkbookBuilder prepareExportBizItemAndCategory(IBaseDataService baseDataService, String entityName,
                                                       Map<String, Object> properties){
        List<String> propertyList = (List<String>) properties.get(PROPERTY);
        List<String> alias = (List<String>) properties.get(ALIAS);
        String selectProperties = conversionFormat(propertyList);
    
        DynamicObjectCollection bizItemCollection = queryBizItemData(baseDataService, entityName, selectProperties);
    
        if(bizItemCollection == null || bizItemCollection.size() <= 0){
            return this;
        }
    
        List<List<String>> datas = new ArrayList<>(bizItemCollection.size());
    
        SXSSFSheet sheet = this.wb.createSheet((String) properties.get(SHEET_NAME));
        // 创建标题
        createTitle(sheet, alias);
        // 设置自动列宽
        sheet.trackAllColumnsForAutoSizing();
    
        for(DynamicObject bizItemDyObj : bizItemCollection){
            List<String> rowdata = new ArrayList<>(2);
            String bizItemCategoryName = bizItemDyObj.getString("bizitemcategory.name");
            String bizItemName = bizItemDyObj.getString("name");
    
            rowdata.add(bizItemCategoryName);  // 业务事项分类
            rowdata.add(bizItemName); // 业务事项
    
            datas.add(rowdata);
        }
    
        // 填充数据
        createDataRows(sheet, datas);
    
        return this;
    }

    /**
     * Limits the rows with the base-data filter that the service builds for the entity and the
     * current request's org.
     */
    private DynamicObjectCollection queryBizItemData(IBaseDataService baseDataService, String entityName, String selectProperties) {
        long orgID = RequestContext.get().getOrgId();
        QFilter bdFilter = baseDataService.getBaseDataFilter(entityName, orgID);
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(entityName);
        return serviceHelper.queryOriginalCollection(selectProperties,
            new QFilter[] { bdFilter });
    }

    /**
     * Runs one query with the given filter and writes the headers to row 0. It then writes one row
     * per record, with one cell per property in list order: for ["number","name"], each row is
     * [number, name].
     */
    private AdjDecisionSXSSFWorkbookBuilder prepareExport(String entityName, Map<String, Object> properties, QFilter filter) {
        List<String> propertyList = (List<String>) properties.get(PROPERTY);
        String selectProperties = conversionFormat(propertyList);
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(entityName);
        DynamicObject[] dynamicObjects = serviceHelper.query(selectProperties,new QFilter[] {filter});
        
        List<String> alias = (List<String>) properties.get(ALIAS);
        
        // 创建Sheet页；
        SXSSFSheet sheet = this.wb.createSheet((String) properties.get(SHEET_NAME));
        // 创建标题
        createTitle(sheet, alias);
        
        List<List<String>> datas = new ArrayList<>(dynamicObjects.length);
        for (int i = 0; i < dynamicObjects.length; i++) {
            DynamicObject dynamicObject = dynamicObjects[i];
            List<String> rowdata = new ArrayList<>(propertyList.size());
            for(String property:propertyList) {
                rowdata.add(dynamicObject.getString(property));
            }
            datas.add(rowdata);
        }
        // 填充数据
        createDataRows(sheet, datas);
        // 设置自动列宽
        sheet.trackAllColumnsForAutoSizing();
        return this;
    }
    
    /**
     * Joins the field names into a select list: ["number","name"] gives "number,name", and an
     * empty list gives "".
     */
    private String conversionFormat(List<String> properties){
         StringJoiner sj = new StringJoiner(",","","");
         for(String property:properties){
             sj.add(property);
         }
        return sj.toString();
    }
    
    
    private void createDataRows(SXSSFSheet sheet, List<List<String>> datas) {
        if (datas != null) {
            // Row 0 holds the header written by createTitle.
            int index = 1; // 开始在第二行
            CellStyle style = null;
            for (List<String> data : datas) {
                Row row = sheet.createRow(index);
                int cellIndex = 0;
                for (String rowdata : data) {
                    // One bordered style is created on the first cell and shared by all cells, so
                    // the workbook gains a single style however many rows are written.
                    if (style == null) {
                        style = this.wb.createCellStyle();
                        super.setBorderStyle(style);
                    }
                    Cell cell1 = row.createCell((short) cellIndex);
                    cell1.setCellValue(rowdata);
                    cell1.setCellStyle(style);
                    cellIndex++;
                }
                index++;
            }
        }
    }
    
    
    /**
     * Sheet settings for a number/name listing. The sheet is titled with the entity's localized
     * display name, and each header is that name plus the localized label, e.g. display name "X"
     * gives headers "X" + number label and "X" + name label.
     */
    public static Map<String,Object> propertie(String entityName){
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entityName);
        // 实体名称
        LocaleString entityCaption = mainEntityType.getDisplayName();
        String localeValue = entityCaption.getLocaleValue();
        // number及name属性字段
        String[] propertyName = { "number", "name" };
        // number名称
        String number = ResManager.loadKDString("编码", "AdjFileSXSSFWorkbookBuilder_57",
                "swc-hcdm-business", new Object[0]);
        // name名称
        String name = ResManager.loadKDString("名称", "AdjFileSXSSFWorkbookBuilder_58",
                "swc-hcdm-business", new Object[0]);
        String[] propertyAlias = { localeValue + number, localeValue + name };
        return propertie(localeValue,propertyName,propertyAlias);
    }

    public static Map<String,Object> propertie(String entityName, String title){
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entityName);
        // 实体名称
        LocaleString entityCaption = mainEntityType.getDisplayName();
        String localeValue = entityCaption.getLocaleValue();
        // A non-blank title replaces the display name in both the sheet name and the header
        // prefixes.
        if (StringUtils.isNotBlank(title)) {
            localeValue = title;
        }
        // number及name属性字段
        String[] propertyName = { "number", "name" };
        // number名称
        String number = ResManager.loadKDString("编码", "AdjFileSXSSFWorkbookBuilder_57",
            "swc-hcdm-business", new Object[0]);
        // name名称
        String name = ResManager.loadKDString("名称", "AdjFileSXSSFWorkbookBuilder_58",
            "swc-hcdm-business", new Object[0]);
        String[] propertyAlias = { localeValue + number, localeValue + name };
        return propertie(localeValue,propertyName,propertyAlias);
    }
    
    /**
     * Puts the three keys the prepare methods read; the two lists are fixed-size views of the
     * given arrays.
     */
    public static Map<String,Object> propertie(String title, String[] propertyName, String[] propertyAlias){
        Map<String,Object> propertie = new HashMap<>(2);
        List<String> property = Arrays.asList(propertyName);
        propertie.put(PROPERTY,property);
        propertie.put(SHEET_NAME,title);
        List<String> alias = Arrays.asList(propertyAlias);
        propertie.put(ALIAS,alias);
        return propertie;
    }
    
}
