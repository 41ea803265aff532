/*
 * Holds the settings of one dynamic report column: its code and caption, display options such as
 * freeze, width, alignment and visibility, sort and group flags, value type and format, and, for
 * an auxiliary item column, the item ID, type and value field. Instances are plain mutable beans.
 * The constructors fill only the common display fields and leave the rest at their declared
 * defaults, so isShow, isQuery and isBuildColumn start true and alignment starts as "default".
 * Because the class is Serializable, the formatInfo and parentHeaders values must also be
 * serializable for a serialized copy to succeed.
 */
package kd.swc.hcdm.business.report.entity;

import java.io.Serializable;
import java.util.List;

public class AdjDetailRptColumnInfo implements Serializable {

	/**
	 * Fixed stream version; changing it makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 4259350041532811645L;

	//动态列字段编码
	private String fieldCode;
	//动态列的字段名称
	private String caption;
	//后台转换后的字段编码
	private String dbFieldCode;
	//是否冻结列
	private boolean isFreeze = false;
	//列宽度
	private int columnWidth;
	//对齐方式:left,right,center,default
	private String alignment = "default";
	//排序优先级数值
	private int sort = 0;
	//排序规则:升序-asc,降序-desc
	private String sortType;
	//是否作为分组字段
	private boolean isGroupBy = false;
	//动态列的值类型:varchar、integer、datetime等
	private String dataType;
	//动态列格式信息
	private AdjDetailRptFormatInfo formatInfo;
	//是否辅助项目字段
	private boolean isItem = false;
	//辅助项目ID
	private long itemId;
	//辅助项目类型编码
	private String itemType;
	//辅助项目自定义值字段
    private String itemValueField;
	//是否显示
	private boolean isShow = true;
	//是否作为查询字段
	private boolean isQuery = true;
	//是否作为动态列字段
	private boolean isBuildColumn = true;
	//列的提示信息
	private String tip;
	//父列表头字段编码集合
	private List<String> parentHeaders;

	/**
	 * Leaves every field at its declared default, for callers that fill the column only through
	 * setters.
	 */
	public AdjDetailRptColumnInfo() {

	}

	/**
	 * Sets the six most used properties; isFreeze stays false, sort stays 0, alignment stays
	 * "default" and isBuildColumn stays true.
	 */
	public AdjDetailRptColumnInfo(String fieldCode, String caption, int columnWidth,
								  String dataType, boolean isQuery, boolean isShow) {
		this.fieldCode = fieldCode;
		this.caption = caption;
		this.columnWidth = columnWidth;
		this.dataType = dataType;
		this.isQuery = isQuery;
		this.isShow = isShow;
	}

	/**
	 * Same assignments as the six-argument constructor plus the freeze flag; it does not delegate,
	 * so a new common field must be set in both constructors.
	 */
	public AdjDetailRptColumnInfo(String fieldCode, String caption, int columnWidth,
								  String dataType, boolean isQuery, boolean isShow, boolean isFreeze) {
		this.fieldCode = fieldCode;
		this.caption = caption;
		this.columnWidth = columnWidth;
		this.dataType = dataType;
		this.isQuery = isQuery;
		this.isShow = isShow;
		this.isFreeze = isFreeze;
	}

	public String getFieldCode() {
		return fieldCode;
	}
	public void setFieldCode(String fieldCode) {
		this.fieldCode = fieldCode;
	}
	public String getCaption() {
		return caption;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}
	public String getDbFieldCode() {
		return dbFieldCode;
	}
	public void setDbFieldCode(String dbFieldCode) {
		this.dbFieldCode = dbFieldCode;
	}
	/**
	 * Boolean accessors use the is/set pattern on fields that already start with "is", so the bean
	 * property seen by introspection is "freeze", "groupBy", "item", "show", "query" and
	 * "buildColumn", not the field names.
	 */
	public boolean isFreeze() {
		return isFreeze;
	}
	public void setFreeze(boolean freeze) {
		isFreeze = freeze;
	}
	public int getColumnWidth() {
		return columnWidth;
	}
	public void setColumnWidth(int columnWidth) {
		this.columnWidth = columnWidth;
	}
	public String getAlignment() {
		return alignment;
	}
	public void setAlignment(String alignment) {
		this.alignment = alignment;
	}
	public int getSort() {
		return sort;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
	public String getSortType() {
		return sortType;
	}
	public void setSortType(String sortType) {
		this.sortType = sortType;
	}
	public boolean isGroupBy() {
		return isGroupBy;
	}
	public void setGroupBy(boolean groupBy) {
		isGroupBy = groupBy;
	}
	public String getDataType() {
		return dataType;
	}
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
	public AdjDetailRptFormatInfo getFormatInfo() {
		return formatInfo;
	}
	public void setFormatInfo(AdjDetailRptFormatInfo formatInfo) {
		this.formatInfo = formatInfo;
	}
	public boolean isItem() {
		return isItem;
	}
	public void setItem(boolean item) {
		isItem = item;
	}
	/**
	 * Primitive long, so a column that is not an auxiliary item reads 0 here rather than null.
	 */
	public long getItemId() {
		return itemId;
	}
	public void setItemId(long itemId) {
		this.itemId = itemId;
	}
	public String getItemType() {
		return itemType;
	}
	public void setItemType(String itemType) {
		this.itemType = itemType;
	}
	public String getItemValueField() {
		return itemValueField;
	}
	public void setItemValueField(String itemValueField) {
		this.itemValueField = itemValueField;
	}
	public boolean isShow() {
		return isShow;
	}
	public void setShow(boolean show) {
		isShow = show;
	}
	public boolean isQuery() {
		return isQuery;
	}
	public void setQuery(boolean query) {
		isQuery = query;
	}
	public boolean isBuildColumn() {
		return isBuildColumn;
	}
	public void setBuildColumn(boolean buildColumn) {
		isBuildColumn = buildColumn;
	}
	public String getTip() {
		return tip;
	}
	public void setTip(String tip) {
		this.tip = tip;
	}
	/**
	 * Returns the stored list itself, so changes made by a caller show up in this column.
	 */
	public List<String> getParentHeaders() {
		return parentHeaders;
	}
	public void setParentHeaders(List<String> parentHeaders) {
		this.parentHeaders = parentHeaders;
	}
}
