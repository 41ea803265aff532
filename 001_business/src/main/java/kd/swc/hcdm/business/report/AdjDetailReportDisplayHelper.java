/*
 * Turns a saved hcdm_detaildisplay scheme into report column definitions and supplies helpers for
 * building the report's data. queryRptDisplaySchemeObj loads the scheme, buildConfigForQuery turns
 * each entry row into a display entity, getColumns maps those entities to ReportColumn objects,
 * and each column's type comes from setFieldInfo using the combo items gathered by loadCombo. The
 * same field-type strings ("decimal", "amount", "date", "integer", "currency", "combofield") drive
 * both setFieldInfo and getAlgoDataType. The remaining helpers build a person filter, a validator
 * tree, an in-memory DataSet, and query-entity tree nodes.
 */
package kd.swc.hcdm.business.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DBRoute;
import kd.bos.designer.query.QueryEntityTreeNode;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ColumnStyle;
import kd.bos.entity.report.ComboReportColumn;
import kd.bos.entity.report.DecimalReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.TimeReportColumn;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRQueryEntityHelper;
import kd.swc.hcdm.business.report.validator.AdjFileRptQueryValidator;
import kd.swc.hcdm.business.validator.bean.ValidateContext;
import kd.swc.hcdm.business.validator.bean.ValidatorTree;
import kd.swc.hcdm.common.entity.report.AdjFileReportEntity;
import kd.swc.hcdm.common.entity.report.HCDMRptDisplayEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.common.entity.RptDisplayColumnEntity;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.lang3.StringUtils;

public class AdjDetailReportDisplayHelper {

    private static final DBRoute ROUETE_HCDM = new DBRoute("hcdm");

    private static final String ALGO_KEY = "QueryServiceHelper.";

    private static final Log logger = LogFactory.getLog(AdjDetailReportDisplayHelper.class);


    /**
     * Loads one scheme by id, adding entryentity.seq to the standard selected properties so each
     * entry row also carries its sequence.
     */
    public static DynamicObject queryRptDisplaySchemeObj(Long displaySchemeId) {
        String selectProperties = SWCHisBaseDataHelper.getSelectProperties("hcdm_detaildisplay");
        selectProperties += ", entryentity.seq";
        QFilter qFilter = new QFilter("id", "=", displaySchemeId);
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_detaildisplay");
        return serviceHelper.queryOne(selectProperties,new QFilter[]{qFilter});
    }

    /**
     * 运行时解析配置信息
     */
    public static List<RptDisplayColumnEntity> buildConfigForQuery(DynamicObject displayScheme,
        List<String> groupColumns, List<String> sumColumns){
        // groupColumns and sumColumns are output lists filled in place; either may be null to skip
        // it. When both are given, each entry's fieldvalue lands in exactly one of them according
        // to isdimension. Every entry becomes a column either way, in entry-collection order, and
        // an empty scheme yields an empty list.
        List<RptDisplayColumnEntity> columns = new ArrayList<>(10);
        if(SWCObjectUtils.isEmpty(displayScheme)){
            return columns;
        }
        DynamicObjectCollection colls = displayScheme.getDynamicObjectCollection("entryentity");

        for(DynamicObject coll: colls){
            if(null !=groupColumns && coll.getBoolean("isdimension")){
                groupColumns.add(coll.getString("fieldvalue"));
            }
            if(null!=sumColumns && !coll.getBoolean("isdimension")){
                sumColumns.add(coll.getString("fieldvalue"));
            }
            columns.add(getOneConfig(coll));
        }
        return columns;
    }

    /**
     * Copies one entry row into a display entity; an empty displayname falls back to fieldname,
     * e.g. displayname "" and fieldname "amount" give the caption "amount".
     */
    private static HCDMRptDisplayEntity getOneConfig(DynamicObject coll){
        String fieldName = coll.getString("fieldname");
        String displayName = coll.getString("displayname");
        HCDMRptDisplayEntity rptEntity = new HCDMRptDisplayEntity();
        rptEntity.setFieldAlias(coll.getString("fieldalias"));
        rptEntity.setFieldValue(coll.getString("fieldvalue"));
        rptEntity.setFieldName(fieldName);
        rptEntity.setDisplayName(SWCStringUtils.isEmpty(displayName)? fieldName : displayName);
        rptEntity.setSecondaryHeader(coll.getString("secondaryheader"));
        rptEntity.setFieldType(coll.getString("fieldtype"));
        rptEntity.setIsDefault(coll.getBoolean("isdefault"));
        rptEntity.setColumnWidth(coll.getInt("columnwidth"));
        rptEntity.setAlignment(coll.getString("alignment"));
        rptEntity.setFreeze(coll.getBoolean("freeze"));
        rptEntity.setSortIndex(coll.getString("sort"));
        rptEntity.setSortType(coll.getString("sorttype"));
        return rptEntity;
    }



    /**
     * Get the header field list
     */
    public static List<AbstractReportColumn> getColumns(List<RptDisplayColumnEntity> entityList,
                                                        List<AbstractReportColumn> columns){
        // Groups are keyed by the secondary-header text and appended to columns when that header
        // first appears, so a group sits where its first member would. Later members join it even
        // when they are not adjacent, e.g. A(h1), B(none), C(h1) gives [group h1{A, C}, B]. The
        // passed columns list is mutated and also returned.
        Map<String, ReportColumnGroup> secondaryHeaderMap = new HashMap<>(16);
        for(RptDisplayColumnEntity entity : entityList ){
            ReportColumn reportColumn = getReportColumnByDisplayEntity(entity);
            String secondaryHeader = entity.getSecondaryHeader();
            if(SWCStringUtils.isNotEmpty(secondaryHeader)){
                ReportColumnGroup group = secondaryHeaderMap.get(secondaryHeader);
                if(group == null){
                    group = new ReportColumnGroup();
                    group.setFieldKey(secondaryHeader);
                    group.setCaption(new LocaleString(secondaryHeader));
                    secondaryHeaderMap.put(secondaryHeader,group);
                    columns.add(group);
                }
                entity.getFieldValue();
                reportColumn.setHideSingleColumnRow(false);
                group.getChildren().add(reportColumn);
            }
            else{
                entity.getFieldValue();
                columns.add(reportColumn);
            }

        }
        return columns;
    }

    /**
     * build report column by query fields
     */
    public static ReportColumn getReportColumnByDisplayEntity(RptDisplayColumnEntity entity){
        // The combo lookup is rebuilt from entity metadata on every call, and setFieldInfo uses it
        // together with the field type to pick the column subtype.
        Map<String,List<ValueMapItem>> comboMap = loadCombo();
        ReportColumn reportColumn = setFieldInfo(entity,comboMap);
        // The caption uses the same display-name fallback as getOneConfig, so entities built
        // elsewhere with an empty display name still get a caption.
        reportColumn.setCaption(new LocaleString(
            SWCStringUtils.isEmpty(entity.getDisplayName()) ? entity.getFieldName() : entity.getDisplayName()));
        // The field alias is the column key, and setFieldInfo uses the same alias to look up combo
        // items.
        reportColumn.setFieldKey(entity.getFieldAlias());

        int columnWidth = entity.getColumnWidth();
        // Width is applied only when positive, e.g. 120 gives "120px"; zero or a negative width
        // leaves the column default.
        if (columnWidth > 0) {
            reportColumn.setWidth(new LocaleString(columnWidth + "px"));
        }

        // 设置对齐方式
        ColumnStyle style = reportColumn.getStyle();
        // An existing style on the column is kept and only its alignment is overwritten.
        if (style == null) {
            style = new ColumnStyle();
        }
        style.setTextAlign(entity.getAlignment());
        reportColumn.setStyle(style);

        // 设置冻结
        if(entity instanceof HCDMRptDisplayEntity){
            reportColumn.setFreeze(((HCDMRptDisplayEntity)entity).isFreeze());
        }

        return reportColumn;
    }

    public static Map<String,List<ValueMapItem>> loadCombo(){
        // Maps a field key to the combo items of every combo property on three entities.
        // hcdm_salaryadjrecord keys are bare field names, while the other two are prefixed with
        // their entity name and a dot, and this keeps same-named fields from overwriting each
        // other.
        Map<String,List<ValueMapItem>> map = new HashMap<>(16);
        //load combo properties of hcdm_salaryadjrecord
        MainEntityType salaryAdjRecord = EntityMetadataCache.getDataEntityType("hcdm_salaryadjrecord");
        Map<String, IDataEntityProperty> salaryAdjRecordFields = salaryAdjRecord.getAllFields();
        for(Map.Entry<String,IDataEntityProperty> entry : salaryAdjRecordFields.entrySet()){
            IDataEntityProperty iDataEntityProperty = entry.getValue();
            if(iDataEntityProperty instanceof ComboProp){
                map.put(entry.getKey(),((ComboProp)iDataEntityProperty).getComboItems());
            }
        }
        //load combo properties of hcdm_decadjrelperson
        MainEntityType salaryAdjRelPerson = EntityMetadataCache.getDataEntityType("hcdm_decadjrelperson");
        Map<String, IDataEntityProperty> salaryAdjRelPersonFields = salaryAdjRelPerson.getAllFields();
        for(Map.Entry<String,IDataEntityProperty> entry : salaryAdjRelPersonFields.entrySet()){
            IDataEntityProperty iDataEntityProperty = entry.getValue();
            if(iDataEntityProperty instanceof ComboProp){
                // e.g. a combo field "status" on hcdm_decadjrelperson is stored under
                // "hcdm_decadjrelperson.status", so a column alias must use this form to match.
                map.put("hcdm_decadjrelperson." + entry.getKey(),((ComboProp)iDataEntityProperty).getComboItems());
            }
        }
        //load combo properties of hcdm_adjfileinfo
        MainEntityType adjFileInfo = EntityMetadataCache.getDataEntityType("hcdm_adjfileinfo");
        Map<String, IDataEntityProperty> adjFileInfoFields = adjFileInfo.getAllFields();
        for(Map.Entry<String,IDataEntityProperty> entry : adjFileInfoFields.entrySet()){
            IDataEntityProperty iDataEntityProperty = entry.getValue();
            if(iDataEntityProperty instanceof ComboProp){
                map.put("hcdm_adjfileinfo." + entry.getKey(),((ComboProp)iDataEntityProperty).getComboItems());
            }
        }

        return map;
    }

    /**
     * set display info to report column
     */
    private static ReportColumn setFieldInfo(RptDisplayColumnEntity entity,Map<String,List<ValueMapItem>> comboMap){
        ReportColumn reportColumn;
        // Java throws NullPointerException when the switch string is null, so every entity must
        // carry a field type.
        switch (entity.getFieldType()) {
            case "decimal":
                reportColumn = new DecimalReportColumn();
                reportColumn.setFieldType("decimal");
                reportColumn.setNoDisplayScaleZero(true);
                reportColumn.setZeroShow(true);
                break;
            case "date":
                reportColumn = new TimeReportColumn();
                reportColumn.setFieldType("date");
                break;
            case "combofield":
                // A combo field becomes a ComboReportColumn only when loadCombo has items under
                // its alias; otherwise it is shown as plain text.
                List<ValueMapItem> items = comboMap.get(entity.getFieldAlias());
                if(items!=null){
                    reportColumn = new ComboReportColumn();
                    reportColumn.setFieldType("combofield");
                    ((ComboReportColumn)reportColumn).setComboItems(items);
                }else{
                    reportColumn = new ReportColumn();
                    reportColumn.setFieldType("text");
                }

                break;
            case "currency":
                reportColumn = new ReportColumn();
                reportColumn.setFieldType("currency");
                // Currency values are resolved against bd_currency and displayed by name.
                reportColumn.setEntityId("bd_currency");
                reportColumn.setDisplayProp("name");
                reportColumn.setHide(false);
                break;
            case "amount":
                reportColumn = new ReportColumn();
                reportColumn.setFieldType("amount");
                reportColumn.setNoDisplayScaleZero(false);
                // Amount columns take their currency from the row's "currency.id" field, so that
                // field must be present in the data.
                reportColumn.setCurrencyField("currency.id");
                reportColumn.setZeroShow(true);
                break;
            case "integer":
                reportColumn = new ReportColumn();
                reportColumn.setFieldType("integer");
                reportColumn.setZeroShow(true);
                break;
            // Unrecognised types, including null-free but unknown strings, render as text.
            default:
                reportColumn = new ReportColumn();
                reportColumn.setFieldType("text");
                break;
        }
        return reportColumn;
    }

    /**
     * Table data set
     */
    public DataSet buildDetailDataSet(QueryEntityType queryEntityType, List<Long> pkList,
                                      List<String> calPersonFields, Map<String, List<Long>> itemMap,
                                      Map<String, String> dataTypeMap) {
        //Make sure relpersonid is among the queried fields
        Set<String> calPersonFieldSet = new HashSet<>(calPersonFields);
        // relpersonid is appended to the caller's calPersonFields list itself, so the caller sees
        // the extra field after the call.
        if (!calPersonFieldSet.contains("relpersonid")) {
            calPersonFields.add("relpersonid");
        }
        String selectProperties = String.join(",", calPersonFields);
        logger.info("CalPersonQueryHelper#buildDetailDataSet: {}", selectProperties);
        // Restricts the query to rows whose id is in pkList.
        QFilter qFilter = new QFilter("id", "in", pkList);
        long costMs = System.currentTimeMillis();
        DataSet dataSet = HRQueryEntityHelper.getInstance().getQueryDataSet(queryEntityType, selectProperties,
            new QFilter[] {qFilter}, "");
        long aftQueryMs = System.currentTimeMillis();
        // Elapsed time is divided by 1000 with integer division, so any query under one second
        // logs 0.
        logger.info("CalPersonQueryHelper buildDetailDataSet，耗时 {} 秒", ((aftQueryMs - costMs) / 1000));
        if (dataSet == null) {
            return null;
        }
        return dataSet;
    }

    /**
     * Returns null for null or empty input. Otherwise each ';'-separated term is wrapped in '%'
     * and ORed across empnumber and personname, e.g. "ab;1001" gives empnumber like %ab% or
     * personname like %ab% or empnumber like %1001% or personname like %1001%. An empty term
     * between two semicolons becomes "%%".
     */
    public static QFilter buildPersonFilter(String personFieldStr) {
        if(StringUtils.isEmpty(personFieldStr)){
            return null;
        }
        String[] personFilters = personFieldStr.split(";");
        QFilter qFilter = null;

        for(int i=0; i < personFilters.length; i++){
            String filterStr = '%' + personFilters[i] + '%';

            if(qFilter == null){
                qFilter = new QFilter("hcdm_decadjrelperson.empnumber","like",filterStr);
                qFilter.or("hcdm_decadjrelperson.personname","like",filterStr);

            } else {
                qFilter.or("hcdm_decadjrelperson.empnumber","like",filterStr);
                qFilter.or("hcdm_decadjrelperson.personname","like",filterStr);
            }
        }
        return qFilter;
    }

    /**
     * Builds a tree with a single node under the root, wrapping AdjFileRptQueryValidator at
     * FatalError level for the given context.
     */
    public static ValidatorTree getAdjFileRptQueryValidatorTree(
        ValidateContext<AdjFileReportEntity> validateContext) {
        ValidatorTree tree = new ValidatorTree();
        tree.addNode(tree.getRoot(), new ValidatorTree.ValidatorNode(new AdjFileRptQueryValidator(validateContext,
                ErrorLevel.FatalError)));
        return tree;
    }

    /**
     * Mirrors the setFieldInfo type strings for DataSet schemas: decimal and amount map to
     * BigDecimal, currency to Long, and combofield or any other value to String. A null argument
     * throws NullPointerException.
     */
    public static DataType getAlgoDataType(String fieldType){
        DataType type;
        switch (fieldType){
            case "decimal":
            case "amount":
                type = DataType.BigDecimalType;
                break;
            case "date":
                type = DataType.DateType;
                break;
            case "integer":
                type = DataType.IntegerType;
                break;
            case "currency":
                type = DataType.LongType;
                break;
            default:
                type = DataType.StringType;
        }
        return type;
    }

    /**
     * Each map becomes one row with values in rowMeta field order, and any key missing from a map
     * becomes null in that row. When dataList is empty, only the schema is built.
     */
    public static DataSet buildDataSet(RowMeta rowMeta, List<Map<String, Object>> dataList, String algoKey) {
        String[] fieldNames = rowMeta.getFieldNames();
        DataSetBuilder dataSetBuilder = Algo.create(algoKey).createDataSetBuilder(rowMeta);

        if (!CollectionUtils.isEmpty(dataList) ){
            for (Map<String, Object> valueMap : dataList) {
                Object[] values = new Object[fieldNames.length];
                for (int i = 0; i < fieldNames.length; i++) {
                    values[i] = valueMap.get(fieldNames[i]);
                }
                dataSetBuilder.append(values);
            }
        }
        return dataSetBuilder.build();
    }

    /**
     * Returns the single top node "salaryadjfile", with entity number "1", keyed by its alias.
     */
    public static Map<String, QueryEntityTreeNode> buildQueryEntityTopTreeNode() {
        Map<String,QueryEntityTreeNode> topMap = new HashMap<>(16);
        QueryEntityTreeNode queryEntityTreeNode = new QueryEntityTreeNode();
        queryEntityTreeNode.setEntityName(ResManager.loadKDString("定调薪档案","AdjFileFormHelper_0",
            "swc-hcdm-business"));
        queryEntityTreeNode.setEntityNumber("1");
        queryEntityTreeNode.setEntityAlias("salaryadjfile");
        topMap.put("salaryadjfile",queryEntityTreeNode);
        return topMap;
    }

    /**
     * Adds three nodes numbered 2 to 4 (base, adj, adjrel) to the caller's childNode list in that
     * order, and also returns them in a map keyed by alias.
     */
    public static Map<String, QueryEntityTreeNode> buildQueryEntityChildTreeNode(List<QueryEntityTreeNode> childNode) {

        Map<String,QueryEntityTreeNode> childMap = new HashMap<>(16);
        QueryEntityTreeNode salaryAdjBaseNode = new QueryEntityTreeNode();
        salaryAdjBaseNode.setEntityName(ResManager.loadKDString("基本信息","AdjFileFormHelper_1",
            "swc-hcdm-business"));
        salaryAdjBaseNode.setEntityNumber("2");
        salaryAdjBaseNode.setEntityAlias("salaryadjbase");
        childNode.add(salaryAdjBaseNode);
        childMap.put("salaryadjbase",salaryAdjBaseNode);

        QueryEntityTreeNode salaryAdjTreeNode = new QueryEntityTreeNode();
        salaryAdjTreeNode.setEntityName(ResManager.loadKDString("定调薪信息", "AdjFileFormHelper_2",
            "swc-hcdm-business"));
        salaryAdjTreeNode.setEntityNumber("3");
        salaryAdjTreeNode.setEntityAlias("salaryadj");
        childNode.add(salaryAdjTreeNode);
        childMap.put("salaryadj",salaryAdjTreeNode);

        QueryEntityTreeNode salaryAdjRelTreeNode = new QueryEntityTreeNode();
        salaryAdjRelTreeNode.setEntityName(ResManager.loadKDString("定调薪依据信息", "AdjFileFormHelper_3",
            "swc-hcdm-business"));
        salaryAdjRelTreeNode.setEntityNumber("4");
        salaryAdjRelTreeNode.setEntityAlias("salaryadjrel");
        childNode.add(salaryAdjRelTreeNode);
        childMap.put("salaryadjrel",salaryAdjRelTreeNode);
        return childMap;
    }
}
