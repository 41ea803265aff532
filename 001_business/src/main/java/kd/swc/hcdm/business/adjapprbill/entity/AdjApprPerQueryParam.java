/*
 * Carries the inputs for querying the person rows of a salary-adjustment approval bill: which
 * bills, persons, adjustment files and status values to filter by, paging bounds, sort order,
 * permission conditions, the fields to select, and the bill's model and entity types. It holds no
 * logic of its own. Each getter returns the stored reference and each setter replaces it, so one
 * piece of code fills the object and another reads it.
 */
package kd.swc.hcdm.business.adjapprbill.entity;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;

/**
 * 调薪审批单人员信息查询参数实体
 * */
public class AdjApprPerQueryParam {

     /**
      * The five filter fields start as null, not as empty collections, so a reader must treat null
      * as "not set" before iterating. The setters keep the caller's own collection, so later
      * changes the caller makes to it show through the getters.
      */
     private List<Long> adjApprBillIds  = null;
     private Set<Long> personIds  = null;
     private Set<Long> adjFileIds =  null;
     private List<String> synStatusList  = null;
     private List<String> confirmStatusList  = null;
     /**
      * Both paging values stay 0 until a setter is called, and any int passed in is kept exactly
      * as given.
      */
     private int offSet  = 0;
     private int pageSize  = 0;
     /**
      * A single bill id alongside the adjApprBillIds list; as a boxed Long with no initializer it
      * stays null until set.
      */
     private Long adjApprBillId;
     private String defaultOrderBy ;
     private String sqlPermQueryCondition ;
     private EntityType entityType  = null;
     private IDataModel billModel  = null;
     private DynamicObjectType apprPersonEntityType;
     private List<Long> adjPersonIdList;
     /**
      * The permission condition is held both as a QFilter here and as a SQL string in
      * sqlPermQueryCondition, and each is set independently of the other.
      */
     private  QFilter permissionQFilter;
     private  String adjApprPerSelectProperties;
	
	public List<Long> getAdjApprBillIds() {
		return adjApprBillIds;
	}
	public void setAdjApprBillIds(List<Long> adjApprBillIds) {
		this.adjApprBillIds = adjApprBillIds;
	}
	public Set<Long> getPersonIds() {
		return personIds;
	}
	public void setPersonIds(Set<Long> personIds) {
		this.personIds = personIds;
	}
	public Set<Long> getAdjFileIds() {
		return adjFileIds;
	}
	public void setAdjFileIds(Set<Long> adjFileIds) {
		this.adjFileIds = adjFileIds;
	}
	public List<String> getSynStatusList() {
		return synStatusList;
	}
	public void setSynStatusList(List<String> synStatusList) {
		this.synStatusList = synStatusList;
	}
	public List<String> getConfirmStatusList() {
		return confirmStatusList;
	}
	public void setConfirmStatusList(List<String> confirmStatusList) {
		this.confirmStatusList = confirmStatusList;
	}
	public int getOffSet() {
		return offSet;
	}
	public void setOffSet(int offSet) {
		this.offSet = offSet;
	}
	public int getPageSize() {
		return pageSize;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public Long getAdjApprBillId() {
		return adjApprBillId;
	}
	public void setAdjApprBillId(Long adjApprBillId) {
		this.adjApprBillId = adjApprBillId;
	}
	public String getDefaultOrderBy() {
		return defaultOrderBy;
	}
	public void setDefaultOrderBy(String defaultOrderBy) {
		this.defaultOrderBy = defaultOrderBy;
	}
	public String getSqlPermQueryCondition() {
		return sqlPermQueryCondition;
	}
	public void setSqlPermQueryCondition(String sqlPermQueryCondition) {
		this.sqlPermQueryCondition = sqlPermQueryCondition;
	}
	public EntityType getEntityType() {
		return entityType;
	}
	public void setEntityType(EntityType entityType) {
		this.entityType = entityType;
	}
	public IDataModel getBillModel() {
		return billModel;
	}
	public void setBillModel(IDataModel billModel) {
		this.billModel = billModel;
	}
	public DynamicObjectType getApprPersonEntityType() {
		return apprPersonEntityType;
	}
	public void setApprPersonEntityType(DynamicObjectType apprPersonEntityType) {
		this.apprPersonEntityType = apprPersonEntityType;
	}
	public List<Long> getAdjPersonIdList() {
		return adjPersonIdList;
	}
	public void setAdjPersonIdList(List<Long> adjPersonIdList) {
		this.adjPersonIdList = adjPersonIdList;
	}
	public QFilter getPermissionQFilter() {
		return permissionQFilter;
	}
	public void setPermissionQFilter(QFilter permissionQFilter) {
		this.permissionQFilter = permissionQFilter;
	}
	public String getAdjApprPerSelectProperties() {
		return adjApprPerSelectProperties;
	}
	public void setAdjApprPerSelectProperties(String adjApprPerSelectProperties) {
		this.adjApprPerSelectProperties = adjApprPerSelectProperties;
	}
	
	


}
