/*
 * Blocks an operation on base data records that other data still references, and names the
 * referencing records in the error. validate gathers the primary keys of the batch and asks
 * BaseDataCheckRefrence which ones are referenced. The ignorerefentityids and checkrefentityids
 * option variables shape that check. For each referenced record, the code finds the display name
 * of the referencing field. It then walks an entity relation chain up to a target entity; by
 * default this is the referencing entity itself, or a chain read as JSON from the
 * enityrelationlink option. Finally it loads the target records and writes their numbers into the
 * error. initializeConfiguration must run before validate, because it sets entityType and option.
 */
package kd.swc.hcdm.opplugin.validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.basedataref.BaseDataCheckRefrence;
import kd.bos.basedataref.BaseDataCheckRefrenceResult;
import kd.bos.basedataref.BaseDataRefenceKey;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.swc.hcdm.business.SalaryStandardSerializationUtils;
import kd.swc.hcdm.common.entity.Pair;

public class BaseDataRefValidator extends AbstractValidator {
    /**
     * The type of the entities being validated; every check in this batch goes against it.
     */
    private BasedataEntityType entityType;
    /**
     * The operation options, read for the variables that tune the reference check and the relation
     * chain.
     */
    private OperateOption option;
    private boolean draftValidReference;

    @Override
    public void initializeConfiguration() {
        super.initializeConfiguration();
        // Always false here; it is passed unchanged to the checker's setDraftValidReference.
        draftValidReference = false;
        // The cast assumes the validated entity is base data; any other type throws
        // ClassCastException here.
        entityType = (BasedataEntityType) getValidateContext().getBillEntityType();
        option = getOption();
    }

    @Override
    public void validate() {
        // 获取所有ID值Map
        Map<Object, ExtendedDataEntity> objMap = new HashMap<>(16);
        for(ExtendedDataEntity dataObj : dataEntities){
            Object idValue = dataObj.getBillPkId();
            objMap.put(idValue, dataObj);
        }
        // An empty batch makes no reference query at all.
        if(!objMap.isEmpty()){
            BaseDataCheckRefrence checker = new BaseDataCheckRefrence();
            addIgnoreRefEntityIds(checker);
            checker.setDraftValidReference(this.draftValidReference);
            // The result is keyed by the same primary keys that were passed in, so objMap.get
            // below finds the matching entity.
            Map<Object, BaseDataCheckRefrenceResult> checkResult = checker.checkRef(this.entityType, objMap.keySet().toArray());
            for (Map.Entry<Object, BaseDataCheckRefrenceResult> entry : checkResult.entrySet()) {
                if(entry.getValue().isRefence()){
                    ExtendedDataEntity dataObj = objMap.get( entry.getKey() );
                    BaseDataCheckRefrenceResult refrenceResult = entry.getValue();
                    MainEntityType refMainType = EntityMetadataCache.getDataEntityType(refrenceResult.getRefenceKey().getRefEntityKey());
                    IDataEntityProperty property = null;
                    // If no field matches below, the message shows the raw column name instead of
                    // a display name.
                    String fieldName = refrenceResult.getRefenceKey().getRefCol();
                    for (IDataEntityProperty tempProp : refMainType.getAllFields().values()) {
                        // 单个基础资料字段
                        if(tempProp instanceof IFieldHandle && StringUtils.equalsIgnoreCase(tempProp.getAlias(),refrenceResult.getRefenceKey().getRefCol())){
                            property = tempProp;
                            fieldName = property.getDisplayName().toString();
                            break;
                        }
                        // 多基础资料字段
                        else if(tempProp instanceof MulBasedataProp && StringUtils.equalsIgnoreCase(refrenceResult.getRefenceKey().getRefCol(),"fbasedataid")
                                && StringUtils.equalsIgnoreCase(refrenceResult.getRefenceKey().getRefTable(), tempProp.getAlias())){
                            property = tempProp;
                            fieldName = property.getDisplayName().toString();
                            break;
                        }
                    }
                    // The pair gives the entity whose records are listed in the message and the
                    // primary keys of those records.
                    Pair<String, List<Long>> targetRelationData = queryEntityPkByRelation(refrenceResult, property, entry.getKey());
                    DynamicObject[] refDataSet = queryByPkId(targetRelationData.getKey(), targetRelationData.getValue());
                    String msg;
                    MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(targetRelationData.getKey());
                    String numberProp = null;
                    if(dataEntityType instanceof BasedataEntityType){
                        numberProp = ((BasedataEntityType)dataEntityType).getNumberProperty();
                    }else if(dataEntityType instanceof BillEntityType){
                        numberProp = ((BillEntityType)dataEntityType).getBillNo();
                    }
                    // If the target entity has no number property, or that property is not stored,
                    // the message names only the entity and field, without record numbers.
                    if(numberProp == null || dataEntityType.getProperty(numberProp) == null ||  dataEntityType.getProperty(numberProp).isDbIgnore()){
                        msg = String.format(ResManager.loadKDString("存在引用不能被%1$s：[%2$s]的字段[%3$s]引用了此资料数据。", "BaseDataRefValidator_1", "bos-mservice-operation", new Object[0]),
                                getOperationName(), dataEntityType.getDisplayName().toString(), fieldName);
                    }else {
                        // The numbers of all the loaded referencing records are joined with "、"
                        // into one message for this record.
                        StringJoiner joiner = new StringJoiner("、");
                        for (DynamicObject dynamicObject : refDataSet) {
                            joiner.add(dynamicObject.getString(numberProp));
                        }
                        msg = String.format(ResManager.loadKDString("存在引用不能被%1$s：[%2$s]的字段[%3$s]引用了此资料数据，编码为 [%4$s]。", "BaseDataRefValidator_0", "bos-mservice-operation", new Object[0]),
                                getOperationName(), dataEntityType.getDisplayName().toString(), fieldName, joiner.toString());
                    }
                    addErrorMessage(dataObj, msg);
                }
            }
        }
    }

    /**
     * Loads full records of the named entity for the given primary keys.
     */
    private DynamicObject[] queryByPkId(String entity, List<Long> pkIds){
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entity);
        return BusinessDataServiceHelper.load(pkIds.toArray(new Object[0]), dataEntityType);
    }

    /**
     * First collects the distinct fid values of the rows in the referencing table whose
     * referencing column holds key. The default chain holds only the referencing entity, so
     * popping its single node leaves the list empty, and those fids are returned for that entity.
     * With a chain A(field f) -> B from the options, one loop step reads the distinct values of f
     * from A's table for those fids; these are B keys, so the result is (B, keys). A longer chain
     * repeats this step for each further node.
     */
    private Pair<String, List<Long>> queryEntityPkByRelation(BaseDataCheckRefrenceResult reference,
                                                      IDataEntityProperty property, Object key) {
        List<Long> pkIds = null;
        Object[] pks = {key};

        BaseDataRefenceKey referenceKey = reference.getRefenceKey();
        String entityName = referenceKey.getRefEntityKey();
        // 表 是原单据的子表
        // 查找主表ID
        pkIds = DB.query(DBRoute.of(referenceKey.getRefDBRouteKey()), String.format("select distinct fid from %s where %s in (%s) ",
                        referenceKey.getRefTable(), referenceKey.getRefCol(), StringUtils.join(pks, ",")),
                rs -> {
                    List<Long> entityNumbers = new ArrayList<>(16);
                    while (rs.next()) {
                        entityNumbers.add(rs.getLong("fid"));
                    }
                    return entityNumbers;
                });
        // 需要向上层查找数据
        RefObject<String> opValue = new RefObject<>();
        // 生成关系链
        EntityRelationLink relationLink = new EntityRelationLink();
        relationLink.relate(referenceKey.getRefEntityKey(), null, null);
        LinkedList<EntityRelationLink.EntityRelationNode> link = relationLink.getLink(referenceKey.getRefEntityKey());
        // 从操作参数里获取
        if(option.tryGetVariableValue("enityrelationlink", opValue) && StringUtils.isNotEmpty(opValue.getValue())){
            EntityRelationLink entityRelationLink = SalaryStandardSerializationUtils.fromJsonString(opValue.getValue(), EntityRelationLink.class);
            LinkedList<EntityRelationLink.EntityRelationNode> tempLink = entityRelationLink.getLink(referenceKey.getRefEntityKey());
            if(tempLink != null){
                link = tempLink;
            }
        }
        EntityRelationLink.EntityRelationNode before = link.pop();
        // The chain must start at the referencing entity and have a further node; if not, the ids
        // found so far are the answer.
        if(!StringUtils.equalsIgnoreCase(before.getEntityId(),referenceKey.getRefEntityKey()) || link.size() < 1){
            return new Pair<>(referenceKey.getRefEntityKey(), pkIds);
        }
        EntityRelationLink.EntityRelationNode after = null;

        while (!link.isEmpty()){
            after = link.pop();
            BasedataEntityType beforeDataEntityType = (BasedataEntityType)EntityMetadataCache.getDataEntityType(before.getEntityId());

            // The column is read from the main table unless the field sits in an entry, in which
            // case the entry's table is used.
            String tableName = beforeDataEntityType.getAlias();
            // 子表的父table
            RefObject<String> fieldName = new RefObject<>(beforeDataEntityType.getProperty(before.getRefFileName()).getAlias());
            DynamicProperty tempProp = beforeDataEntityType.getProperty(before.getRefFileName());
            if(tempProp.getParent() instanceof EntryType){
                EntryType entryType = (EntryType) tempProp.getParent();
                tableName = entryType.getAlias();
            }
            // Multi base data values are read from their collection table, in column fbasedataid.
            if((tempProp) instanceof MulBasedataProp){
                MulBasedataProp mulbaseProp = (MulBasedataProp) tempProp;
                tableName = mulbaseProp.getDynamicCollectionItemPropertyType().getAlias();
                fieldName.setValue("fbasedataid");
            }
            // The values read here are the keys of the next entity in the chain, and they become
            // the input for the next step.
            pkIds = queryRefBaseDataField(pkIds, beforeDataEntityType,  tableName, fieldName);
            entityName = after.getEntityId();
            before = after;
        }
        return new Pair(entityName, pkIds);
    }

    /**
     * Returns the distinct values of the given column over the rows whose fid is in pkIds, each
     * read as a long.
     */
    private List<Long> queryRefBaseDataField(List<Long> pkIds,BasedataEntityType currentEntityType,
                                             String currentTable, RefObject<String> refFieldName){
        //  单据表数据资料
        return DB.query(DBRoute.of(currentEntityType.getDBRouteKey()), String.format("select distinct %s from %s where fid in (%s)",
                        refFieldName.getValue(), currentTable, StringUtils.join(pkIds.toArray(), ",")),
                rs -> {
                    List<Long> pkList = new ArrayList<>(16);
                    while (rs.next()) {
                        pkList.add(rs.getLong(refFieldName.getValue()));
                    }
                    return pkList;
                });
    }

    /**
     * Both option variables hold comma-separated entity ids; blank items are skipped. The ignore
     * list comes first, and the check list is read into a fresh RefObject, so no value carries
     * over from the first lookup.
     */
    private void addIgnoreRefEntityIds(BaseDataCheckRefrence checker) {
        String[] entityIds;
        RefObject<String> opValue = new RefObject<>();
        // 动态设置忽略哪些实体的引用检查
        if (option.tryGetVariableValue("ignorerefentityids", opValue) && StringUtils.isNotEmpty(opValue.getValue())) {
            entityIds = StringUtils.split(opValue.getValue(), ",");
            for(int i = 0; i < entityIds.length; ++i) {
                String entityId = entityIds[i];
                if (StringUtils.isNotBlank(entityId)) {
                    checker.getIgnoreRefEntityIds().add(entityId);
                }
            }
        }

        // 动态设置被哪些实体引用检查
        opValue = new RefObject<>();
        if (option.tryGetVariableValue("checkrefentityids", opValue) && StringUtils.isNotBlank(opValue.getValue())) {
            entityIds = StringUtils.split(opValue.getValue(), ",");
            for(int i = 0; i < entityIds.length; ++i) {
                String entityId = entityIds[i];
                if (StringUtils.isNotBlank(entityId)) {
                    checker.getCheckRefEntityIds().add(entityId);
                }
            }
        }
    }
}
