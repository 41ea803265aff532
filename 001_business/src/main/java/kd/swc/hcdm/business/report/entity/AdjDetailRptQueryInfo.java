/*
 * Carries the state of a batched report query between its steps: which entities to query and check
 * permissions on, batch sizes and count, switches for the total row and for all-zero or all-null
 * columns, filters, select, sort, group and sum fields, row metadata and the dynamic column list.
 * Beyond plain accessors, it builds an ORDER BY string from orderByFieldMap on first read and
 * caches it, looks up auxiliary item IDs by type, decides from the current batch index whether the
 * caller still has batches to wait for, and keeps a free-form map of custom parameters. Once the
 * ORDER BY string is cached, later changes to orderByFieldMap have no effect until
 * setOrderByStr(null) clears it.
 */
package kd.swc.hcdm.business.report.entity;

import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.RowMeta;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;

public class AdjDetailRptQueryInfo implements Serializable {

	/**
	 * Fixed stream version; changing it breaks deserialization of instances written earlier.
	 */
	private static final long serialVersionUID = 4259350041532811645L;

	private String openWay;
	//报表实体编码
	private String reportEntityCode;
	//报表关联的数据权限实体
	private String permEntityCode;
	//报表查询数据来源实体
	private String queryEntityCode;
	private String pageId;
	//单个临时表最多记录数
	private int queryByBatchSize = 10000;
	//批量查询临时表的大小
	private int batchSize = 200;
	//总分批数
	private int totalBatch = 0;
	//是否立即加载所有分批数据
	private boolean isLoadAll;
	//求和或者平均标志
	private String sumTypeSign;
    //是否显示合计行
    private boolean isShowTotal;
    //是否显示全部为0的列
    private boolean isShowZeroCol = true;
    //是否显示全部为空值的列
    private boolean isShowNullCol = true;
	//过滤参数对象，通用的过滤参数
	private List<QFilter> filters;
	//特殊过滤字段整合过滤参数，如多维度列转行查询
	private QFilter moreFilter;
	//主实体查询字段
	private List<String> mainSelectFields;
	//排序字段
	private String orderByStr;
	//父级表头排序字段和顺序，排序字段和排序顺序之间用空格，多个之间用逗号隔开，比如字段code1 desc，字段code2 asc
	private Map<String, String> orderByFieldMap;
	//分组字段
	private List<String> groupByFields;
	//合计字段编码
	private Set<String> sumFieldCodes;
	//辅助项目类型对应的辅助值ID集合
	private Map<String, List<Long>> itemTypeToIdMap;
	//rowMeta对象
	private RowMeta rowMeta;
	//列的值类型集合
	private Map<String, String> dataTypeMap;
	//动态列信息集合
	private List<AdjDetailRptColumnInfo> adjDetailRptColumnInfoList;
	/**
	 * Starts as an empty map sized for about 16 entries; setCustomParaMap may replace it, even
	 * with null, which addCustomPara and getCustomPara both tolerate.
	 */
	private Map<String, Object> customParaMap = Maps.newHashMapWithExpectedSize(16);;

	public String getOpenWay() {
		return openWay;
	}

	public void setOpenWay(String openWay) {
		this.openWay = openWay;
	}

	public String getReportEntityCode() {
		return reportEntityCode;
	}
	public void setReportEntityCode(String reportEntityCode) {
		this.reportEntityCode = reportEntityCode;
	}
	public String getPermEntityCode() {
		return permEntityCode;
	}
	public void setPermEntityCode(String permEntityCode) {
		this.permEntityCode = permEntityCode;
	}
	public String getQueryEntityCode() {
		return queryEntityCode;
	}
	public void setQueryEntityCode(String queryEntityCode) {
		this.queryEntityCode = queryEntityCode;
	}
	public String getPageId() {
		return pageId;
	}
	public void setPageId(String pageId) {
		this.pageId = pageId;
	}
	public int getQueryByBatchSize() {
		return queryByBatchSize;
	}
	public void setQueryByBatchSize(int queryByBatchSize) {
		this.queryByBatchSize = queryByBatchSize;
	}
	public int getBatchSize() {
		return batchSize;
	}
	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}
	public int getTotalBatch() {
		return totalBatch;
	}
	public void setTotalBatch(int totalBatch) {
		this.totalBatch = totalBatch;
	}
	public boolean isLoadAll() {
		return isLoadAll;
	}
	public void setLoadAll(boolean loadAll) {
		isLoadAll = loadAll;
	}
	public String getSumTypeSign() {
		return sumTypeSign;
	}
	public void setSumTypeSign(String sumTypeSign) {
		this.sumTypeSign = sumTypeSign;
	}
	public boolean isShowTotal() {
		return isShowTotal;
	}
	public void setShowTotal(boolean showTotal) {
		isShowTotal = showTotal;
	}
	public boolean isShowZeroCol() {
		return isShowZeroCol;
	}
	public void setShowZeroCol(boolean showZeroCol) {
		isShowZeroCol = showZeroCol;
	}
	public boolean isShowNullCol() {
		return isShowNullCol;
	}
	public void setShowNullCol(boolean showNullCol) {
		isShowNullCol = showNullCol;
	}
	public List<QFilter> getFilters() {
		return filters;
	}
	public void setFilters(List<QFilter> filters) {
		this.filters = filters;
	}
	public QFilter getMoreFilter() {
		return moreFilter;
	}
	public void setMoreFilter(QFilter moreFilter) {
		this.moreFilter = moreFilter;
	}
	public List<String> getMainSelectFields() {
		return mainSelectFields;
	}
	public void setMainSelectFields(List<String> mainSelectFields) {
		this.mainSelectFields = mainSelectFields;
	}

	/**
	 * A non-null value here takes precedence over orderByFieldMap; passing null lets the next
	 * getOrderByStr call rebuild the string from the map.
	 */
	public void setOrderByStr(String orderByStr) {
		this.orderByStr = orderByStr;
	}

	public Map<String, String> getOrderByFieldMap() {
		return orderByFieldMap;
	}
	public void setOrderByFieldMap(Map<String, String> orderByFieldMap) {
		this.orderByFieldMap = orderByFieldMap;
	}
	public List<String> getGroupByFields() {
		return groupByFields;
	}
	public void setGroupByFields(List<String> groupByFields) {
		this.groupByFields = groupByFields;
	}
	public Set<String> getSumFieldCodes() {
		return sumFieldCodes;
	}
	public void setSumFieldCodes(Set<String> sumFieldCodes) {
		this.sumFieldCodes = sumFieldCodes;
	}
	public Map<String, List<Long>> getItemTypeToIdMap() {
		return itemTypeToIdMap;
	}
	public void setItemTypeToIdMap(Map<String, List<Long>> itemTypeToIdMap) {
		this.itemTypeToIdMap = itemTypeToIdMap;
	}
	public RowMeta getRowMeta() {
		return rowMeta;
	}
	public void setRowMeta(RowMeta rowMeta) {
		this.rowMeta = rowMeta;
	}
	public Map<String, String> getDataTypeMap() {
		return dataTypeMap;
	}
	public void setDataTypeMap(Map<String, String> dataTypeMap) {
		this.dataTypeMap = dataTypeMap;
	}
	/**
	 * Accessor pair for adjDetailRptColumnInfoList; the bean property name it exposes is
	 * salaryRptColumnInfoList.
	 */
	public List<AdjDetailRptColumnInfo> getSalaryRptColumnInfoList() {
		return adjDetailRptColumnInfoList;
	}
	public void setSalaryRptColumnInfoList(List<AdjDetailRptColumnInfo> adjDetailRptColumnInfoList) {
		this.adjDetailRptColumnInfoList = adjDetailRptColumnInfoList;
	}
	public Map<String, Object> getCustomParaMap() {
		return customParaMap;
	}
	public void setCustomParaMap(Map<String, Object> customParaMap) {
		this.customParaMap = customParaMap;
	}

	/**
	 * Builds the string only when none is set and the map has entries, then caches it in
	 * orderByStr. Example: entries code1=desc and code2=asc give "code1 desc,code2 asc". The order
	 * follows the map's iteration order, so a LinkedHashMap keeps the intended priority and a
	 * HashMap does not guarantee it. With no string and no entries, it returns null.
	 */
	public String getOrderByStr(){
    	if(this.orderByStr == null && !CollectionUtils.isEmpty(this.orderByFieldMap)){
			StringBuilder sb = new StringBuilder();
			this.orderByFieldMap.entrySet().forEach(obj -> sb.append(obj.getKey()).append(' ').append(obj.getValue()).append(','));
    		// Drops the trailing comma left by the loop; the map is known to be non-empty here, so
    		// at least one comma exists.
    		this.orderByStr = sb.substring(0, sb.length() - 1);
		}
		return orderByStr;
	}

    /**
     * Returns null both when the map is empty, as judged by CollectionUtils.isEmpty, and when it
     * has no entry for itemType, so callers must check for null.
     */
    public List<Long> getItemIdsByType(String itemType) {
    	if (CollectionUtils.isEmpty(this.itemTypeToIdMap)) {
			return null;
		}
    	return this.itemTypeToIdMap.get(itemType);
	}

    //当前批次是否是最后一个批次且未立即加载全部
	public boolean isNeedWaitQueryBatchBy(ReportQueryParam queryParam) {
		int currentBatchIndex = queryParam.byBatchInfo().getCurrentBatchIndex();
		// With totalBatch left at 0, the bound is -1, so any index returns true unless isLoadAll
		// is set.
		if (currentBatchIndex < this.totalBatch - 1 || this.isLoadAll) {
			return false;
		}

		return true;
	}

	/**
	 * An empty map is replaced by a fresh one before the put, so a map passed in empty through
	 * setCustomParaMap is not the one that receives the value.
	 */
	public void addCustomPara(String key, Object value) {
		if (CollectionUtils.isEmpty(this.customParaMap)) {
			customParaMap = Maps.newHashMapWithExpectedSize(16);
		}
		customParaMap.put(key, value);
	}

	/**
	 * clazz only fixes T for the caller; the value is cast without a check against it, so a
	 * mismatched type fails with ClassCastException where the result is used. It returns null for
	 * an empty map or a missing key.
	 */
	public <T> T getCustomPara(String key, Class<T> clazz) {
		if (CollectionUtils.isEmpty(this.customParaMap)) {
			return null;
		}
		Object value = customParaMap.get(key);
		if (value == null) {
			return null;
		}
		return (T)value;
	}

}
