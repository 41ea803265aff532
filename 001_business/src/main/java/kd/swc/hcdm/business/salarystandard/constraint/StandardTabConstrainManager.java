/*
 * Works out which values of a salary standard table's contrast properties stay valid once the
 * country or the other properties' chosen values are taken into account, and which already chosen
 * ids must be dropped when a country, a property or some values change. Each public calc method
 * clones the affected rows, clears or trims a column, then calls calcConstraintForContrastProp for
 * the other columns. That method feeds the country plus every graph-backed property into the
 * shared ConstraintGraphCalculator to get a filter. loadDataByConstraintAndIds applies the filter
 * to a column's ids, and original ids minus kept ids become the delete result, which
 * collectAllDelIds gathers per property config id. Every row's value lists are addressed by the
 * same index as props, so the two must line up.
 */
package kd.swc.hcdm.business.salarystandard.constraint;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.sdk.swc.hcdm.common.stdtab.AppliedRangeEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastRowDataEntity;
import kd.swc.hcdm.business.salarystandard.constraint.graph.ConstraintGraphCalculator;
import kd.swc.hcdm.business.salarystandard.constraint.graph.ConstraintResult;
import kd.swc.hcdm.business.salarystandard.constraint.graph.EntityData;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.cache.SWCPageCache;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ObjectUtils;

public class StandardTabConstrainManager {

    private final static Log logger = LogFactory.getLog(StandardTabConstrainManager.class);

    /**
     * One calculator instance serves every call; it maps property config ids to graph node ids,
     * supplies the country node and computes the filters.
     */
    private ConstraintGraphCalculator calculator = new ConstraintGraphCalculator();

    /**
     * Entity number attached to the country node's EntityData in every constraint calculation.
     */
    private final static String COUNTRY_ENTITY = "bd_country";


    /**
     * 已废弃，仅记录日志并返回 null
     *
     * @param applyRangeData 适用范围
     * @param activeEntity  当前编辑的实体
     */
    @Deprecated
    public ConstraintResult calcConstraintForApplyRange(Long countryId, List<AppliedRangeEntity> applyRangeData, String activeEntity) {

        // Only logs its input; no constraint is computed.
        logger.info("calcConstraintForApplyRange : activeEntity = {} ,applyRangeData = {}", activeEntity, JSON.toJSONString(applyRangeData));
        return null;
    }


    /**
     * 重算某一对比项对其他对比项造成的约束
     *
     * @param activeContrastPropCfgId 当前编辑的对比项
     */
    public ConstraintResult calcConstraintForContrastProp(Long countryId, List<AppliedRangeEntity> applyRangeData,
        List<ContrastPropEntity> props, ContrastRowDataEntity contrastRowData, Long activeContrastPropCfgId) {

        logger.info("calcConstraintForContrastProp : activeContrastPropCfgId = {},applyRangeData={}", activeContrastPropCfgId, JSON.toJSONString(applyRangeData));

        // 白名单中的对比项，编辑时不清除对比项
        if (checkInBlankList(activeContrastPropCfgId)) {
            // For the whitelisted config id the method returns early without consulting the graph,
            // so callers that act only on a non-null filter keep that column as is.
            ConstraintResult constraintResult = new ConstraintResult();
            constraintResult.setConstraintFilter(ConstraintGraphCalculator.getTrueFilter());
            return new ConstraintResult();
        }
        // A property config id that maps to no graph node gets an empty result with no
        // calculation.
        Long activeNodeId = calculator.getNodeIdByContrastPropId(activeContrastPropCfgId);
        if (activeNodeId == null) {
            return new ConstraintResult();
        }

        logger.info("calcConstraintForContrastProp : activeEntity = {},applyRangeData={}", activeNodeId, JSON.toJSONString(applyRangeData));
        // This initial value is replaced by the calculator's output below.
        ConstraintResult constraintResult = new ConstraintResult();
        //构建实体数据
        ArrayList<EntityData> entityDataList = Lists.newArrayListWithExpectedSize(applyRangeData.size());
        // 添加国家信息
        EntityData countryData = new EntityData();
        // The country entry is always first in the list, with the single countryId as its only
        // primary key.
        countryData.setNodeId(calculator.getCountryNode());
        countryData.setEntityNumber(COUNTRY_ENTITY);
        countryData.setPkIds(Lists.newArrayList(countryId));
        entityDataList.add(countryData);
        // mock一个 行信息
        if (contrastRowData == null) {
            // With no row given, one null slot per prop is created so the index lookups below
            // still line up with props; those slots yield EntityData with null pk lists.
            contrastRowData = new ContrastRowDataEntity();
            contrastRowData.setStdContrastArrValue(Lists.newArrayList(new List[props.size()]));
        }
        // Value lists are read by prop index, so a row holding fewer lists than props throws
        // IndexOutOfBoundsException here.
        List<List<Long>> stdContrastDataIds = contrastRowData.getStdContrastArrValue();
        for (int i = 0; i < props.size(); i++) {
            ContrastPropEntity propEntity = props.get(i);
            Long nodeId = calculator.getNodeIdByContrastPropId(propEntity.getPropConfigId());
            // Props without a graph node are skipped; the active property itself is included with
            // its current values.
            if (nodeId != null) {
                List<Long> valueSet = stdContrastDataIds.get(i);
                EntityData data = new EntityData();
                data.setEntityNumber(propEntity.getPropConfigEntity().getObjectTypeIId());
                data.setPkIds(valueSet);
                data.setNodeId(nodeId);
                entityDataList.add(data);
            }
        }

        // The whole entity list, the active node included, goes to the calculator together with
        // the active node id.
        constraintResult = calculator.calcConstraint(entityDataList, activeNodeId, true, null);
        logger.info("calcConstraintForContrastProp result: activeEntity = {} , result = {}", activeNodeId, constraintResult.toString());
        return constraintResult;
    }


    public DeleteResult calcDeleteByUpdateCountry(Long countryId, List<AppliedRangeEntity> applyRangeData,
        List<ContrastPropEntity> props,
        List<ContrastRowDataEntity> contrastData,
        List<AppliedRangeEntity> currentDelData) {
        logger.info("calcConstraintForContrastProp : currentDelData = {},applyRangeData={}", JSON.toJSONString(currentDelData), JSON.toJSONString(applyRangeData));
        // One entry per input row, in the same order, each holding only the ids that must be
        // removed from that row.
        List<ContrastRowDataEntity> contrastDataOfNeedDel = Lists.newArrayListWithExpectedSize(contrastData.size());
        for (ContrastRowDataEntity contrastDatum : contrastData) {
            // Two clones per row: one collects the ids to delete, the other is progressively
            // trimmed to the values that survive.
            ContrastRowDataEntity contrastDatumOfNeedDel = (ContrastRowDataEntity) ObjectUtils.clone(contrastDatum);
            // 更新后的行数据
            ContrastRowDataEntity contrastDatumAfterDel = (ContrastRowDataEntity) ObjectUtils.clone(contrastDatum);
            contrastDataOfNeedDel.add(contrastDatumOfNeedDel);
            // 逐个对比项去重算可用性
            for (int i = 0; i < props.size(); i++) {
                // The delete column starts empty, so a property whose filter comes back null
                // reports nothing to delete.
                contrastDatumOfNeedDel.getStdContrastArrValue().set(i, Lists.newArrayList());
                // 先清掉自身的数据然后重算
                ConstraintResult constraintResult = this.calcConstraintForContrastProp(countryId, applyRangeData, props, contrastDatumAfterDel, props.get(i).getPropConfigId());
                if (constraintResult.getConstraintFilter() != null) {
                    // Only the column's original ids that also satisfy the filter are kept.
                    List<Long> leftPkIds = this.loadDataByConstraintAndIds(props.get(i).getPropConfigEntity().getObjectTypeIId(), constraintResult.getConstraintFilter(), contrastDatum.getStdContrastArrValue().get(i));
                    contrastDatumAfterDel.getStdContrastArrValue().set(i, leftPkIds);
                    // removeAll returns the elements of the first list absent from the second:
                    // original [1,2,3] with kept [1,3] gives [2].
                    ArrayList<Long> needDelPkIds = Lists.newArrayList(CollectionUtils.removeAll(contrastDatum.getStdContrastArrValue().get(i), leftPkIds));
                    contrastDatumOfNeedDel.getStdContrastArrValue().set(i, needDelPkIds);
                }
            }
        }
        DeleteResult result = new DeleteResult();
        result.setApplyRangeData(applyRangeData);
        result.setContrastData(contrastDataOfNeedDel);
        result.setProps(props);
        result.setContrastPropDelPkIds(this.collectAllDelIds(props, contrastDataOfNeedDel));
        return result;
    }

    /**
     * Unions the delete ids across rows per property config id, in insertion order; null or empty
     * columns add no key, and duplicates across rows collapse. Example: row 1 column 0 [2], row 2
     * column 0 [2,4] gives {cfg of prop 0: {2,4}}.
     */
    private Map<Long, Set<Long>> collectAllDelIds(List<ContrastPropEntity> props, List<ContrastRowDataEntity> contrastDataOfNeedDel) {
        LinkedHashMap<Long, Set<Long>> entityMap = Maps.newLinkedHashMap();
        for (ContrastRowDataEntity rowDataEntity : contrastDataOfNeedDel) {
            List<List<Long>> stdContrastDataIds = rowDataEntity.getStdContrastArrValue();
            for (int i = 0; i < stdContrastDataIds.size(); i++) {
                List<Long> pkIds = stdContrastDataIds.get(i);
                if (CollectionUtils.isNotEmpty(pkIds)) {
                    ContrastPropEntity propEntity = props.get(i);
                    Set<Long> values = entityMap.computeIfAbsent(propEntity.getPropConfigId(), val -> Sets.newHashSet());
                    values.addAll(pkIds);
                }
            }
        }
        return entityMap;
    }


    /**
     * 重算对比项数据移除后，其他对比项的剪枝后的可用行数据
     *
     * @param contrastData 当前有效的对比数据
     * @return 清理掉的数据（含removePkIds）
     */
    public DeleteResult calcDeleteByRemovedContrastData(Long countryId, List<AppliedRangeEntity> applyRangeData,
        List<ContrastPropEntity> props,
        List<ContrastRowDataEntity> contrastData,
        List<Long> removePkIds,
        Long removedPropCfgId, int rowIndex) {
        logger.info("calcConstraintForContrastProp : removedPropCfgId = {},removePkIds = {},applyRangeData={}", removedPropCfgId, JSON.toJSONString(removePkIds), JSON.toJSONString(applyRangeData));
        // 找到需要check的行

        ContrastRowDataEntity rowDataEntityOfNeedCheck = null;
        // The row is matched on its rowIndex field, not its list position; the first match wins
        // and no match throws KDBizException.
        for (ContrastRowDataEntity contrastDatum : contrastData) {
            if (contrastDatum.getRowIndex() == rowIndex) {
                rowDataEntityOfNeedCheck = contrastDatum;
                break;
            }
        }
        if (rowDataEntityOfNeedCheck == null) {
            throw new KDBizException(String.format(Locale.ROOT, "rowIndex %d not found in rowset", rowIndex));
        }
        // Only this one row is processed: first the removed ids are taken out of the removed
        // property's column in the clone, stopping at the first prop with that config id.
        ContrastRowDataEntity rowDataEntityOfAfterDel = (ContrastRowDataEntity) ObjectUtils.clone(rowDataEntityOfNeedCheck);
        for (int i = 0; i < props.size(); i++) {
            ContrastPropEntity prop = props.get(i);
            if (prop.getPropConfigId().equals(removedPropCfgId)) {
                // 先删掉当前需要删的列
                List<Long> originDataOfRemovedProp = rowDataEntityOfAfterDel.getStdContrastArrValue().get(i);
                // Example: column [1,2,3] with removePkIds [2] leaves [1,3].
                List<Long> leftPkIds = Lists.newArrayList(CollectionUtils.removeAll(originDataOfRemovedProp, removePkIds));
                rowDataEntityOfAfterDel.getStdContrastArrValue().set(i, leftPkIds);
                break;
            }
        }

        // Every other column is then rechecked in prop order against the trimmed row, each seeing
        // the columns trimmed before it; the removed property's column is not rechecked.
        for (int i = 0; i < props.size(); i++) {
            ContrastPropEntity prop = props.get(i);
            if (!prop.getPropConfigId().equals(removedPropCfgId)) {
                // 其他列按删了后重算
                ConstraintResult constraintResult = this.calcConstraintForContrastProp(countryId, applyRangeData, props, rowDataEntityOfAfterDel, prop.getPropConfigId());
                if (constraintResult.getConstraintFilter() != null) {
                    List<Long> leftPkIds = this.loadDataByConstraintAndIds(prop.getPropConfigEntity().getObjectTypeIId(), constraintResult.getConstraintFilter(), rowDataEntityOfAfterDel.getStdContrastArrValue().get(i));
                    rowDataEntityOfAfterDel.getStdContrastArrValue().set(i, leftPkIds);
                }
            }
        }

        DeleteResult result = new DeleteResult();
        // The clone is rewritten to hold only ids to delete: the removed property's column gets
        // removePkIds as passed, every other column its original ids minus those kept.
        for (int i = 0; i < props.size(); i++) {
            ContrastPropEntity prop = props.get(i);
            List<Long> originPkIds = rowDataEntityOfNeedCheck.getStdContrastArrValue().get(i);
            if (prop.getPropConfigId().equals(removedPropCfgId)) {
                rowDataEntityOfAfterDel.getStdContrastArrValue().set(i, removePkIds);
            } else {
                List<Long> leftPkIds = rowDataEntityOfAfterDel.getStdContrastArrValue().get(i);
                List<Long> needDelPkIds = Lists.newArrayList(CollectionUtils.removeAll(originPkIds, leftPkIds));
                rowDataEntityOfAfterDel.getStdContrastArrValue().set(i, needDelPkIds);
            }
        }
        result.setProps(props);
        // The result carries a single row, the clone of the matched row.
        result.setContrastData(Collections.singletonList(rowDataEntityOfAfterDel));
        result.setContrastPropDelPkIds(this.collectAllDelIds(props, result.getContrastData()));
        return result;
    }


    /**
     * 重算对比项移除后，其他对比项的剪枝后的可用行数据
     *
     * @param contrastData 当前有效的对比数据
     * @return 清理掉的数据
     */
    public DeleteResult calcDeleteByRemovedContrastProp(Long countryId, List<AppliedRangeEntity> applyRangeData, List<ContrastPropEntity> props, List<ContrastRowDataEntity> contrastData, List<Long> removedPropCfgIds) {
        logger.info("calcConstraintForContrastProp : removedPropCfgIds = {},removePkIds = {},applyRangeData={}", JSON.toJSONString(removedPropCfgIds), JSON.toJSONString(applyRangeData));
        List<ContrastRowDataEntity> contrastDataOfAfterDel = Lists.newArrayListWithCapacity(contrastData.size());
        // 逐行处理，依次尝试删除每个对比项，看是否有影响到能否继续删除其他项的可能
        for (ContrastRowDataEntity contrastDatum : contrastData) {
            // Each input row gets a clone at the same list position, so the second loop can pair
            // rows by index.
            ContrastRowDataEntity rowDataEntityOfAfterDel = (ContrastRowDataEntity) ObjectUtils.clone(contrastDatum);
            contrastDataOfAfterDel.add(rowDataEntityOfAfterDel);
            // Set only when some removed property's column held values; rows with nothing in the
            // removed columns skip recomputation, so their remaining columns equal the originals
            // and yield empty delete lists.
            boolean isExistDel = false;
            for (int i = 0; i < props.size(); i++) {
                ContrastPropEntity prop = props.get(i);
                if (removedPropCfgIds.contains(prop.getPropConfigId())) {
                    // 先删掉当前需要删的列
                    List<Long> originDataOfRemovedProp = rowDataEntityOfAfterDel.getStdContrastArrValue().get(i);
                    if (CollectionUtils.isNotEmpty(originDataOfRemovedProp)) {
                        isExistDel = true;
                        // Removed columns are left empty, so collectAllDelIds reports only ids
                        // from the remaining columns.
                        rowDataEntityOfAfterDel.getStdContrastArrValue().set(i, Lists.newArrayList());
                    }
                }
            }

            // Remaining columns are rechecked in prop order against the row with the removed
            // columns already cleared.
            if (isExistDel) {
                // 其他列按删了后重算
                for (int i = 0; i < props.size(); i++) {
                    ContrastPropEntity prop = props.get(i);
                    if (!removedPropCfgIds.contains(prop.getPropConfigId())) {
                        ConstraintResult constraintResult = this.calcConstraintForContrastProp(countryId, applyRangeData, props, rowDataEntityOfAfterDel, prop.getPropConfigId());
                        if (constraintResult.getConstraintFilter() != null) {
                            List<Long> leftPkIds = this.loadDataByConstraintAndIds(prop.getPropConfigEntity().getObjectTypeIId(), constraintResult.getConstraintFilter(), rowDataEntityOfAfterDel.getStdContrastArrValue().get(i));
                            rowDataEntityOfAfterDel.getStdContrastArrValue().set(i, leftPkIds);
                        }
                    }
                }
            }
        }

        DeleteResult result = new DeleteResult();
        for (int rowIndex = 0; rowIndex < contrastData.size(); rowIndex++) {
            ContrastRowDataEntity originRowData = contrastData.get(rowIndex);
            ContrastRowDataEntity rowDataOfAfterDel = contrastDataOfAfterDel.get(rowIndex);
            for (int i = 0; i < props.size(); i++) {
                ContrastPropEntity prop = props.get(i);
                if (!removedPropCfgIds.contains(prop.getPropConfigId())) {
                    List<Long> originPkIds = originRowData.getStdContrastArrValue().get(i);
                    List<Long> leftPkIds = rowDataOfAfterDel.getStdContrastArrValue().get(i);
                    // A null original column is left unchanged; a null kept column is treated as
                    // empty, so all original ids count as to be deleted.
                    if (originPkIds != null) {
                        if (leftPkIds == null) {
                            leftPkIds = Collections.emptyList();
                        }
                        List<Long> needDelPkIds = Lists.newArrayList(CollectionUtils.removeAll(originPkIds, leftPkIds));
                        rowDataOfAfterDel.getStdContrastArrValue().set(i, needDelPkIds);
                    }
                }
            }
        }
        result.setProps(props);
        result.setContrastData(contrastDataOfAfterDel);
        result.setContrastPropDelPkIds(this.collectAllDelIds(props, result.getContrastData()));
        return result;
    }


    public DeleteResult calcDeleteByUpdateCountry(Long countryId, List<AppliedRangeEntity> applyRangeData,
        List<ContrastPropEntity> props, List<ContrastRowDataEntity> contrastData) {
        logger.info("calcDeleteByRemovedCountry before : oldCountry = {}", countryId);
        // Delegates with an empty list as the last argument.
        DeleteResult result = this.calcDeleteByUpdateCountry(countryId, applyRangeData, props, contrastData, Collections.emptyList());
        logger.info("calcDeleteByRemovedCountry after (by calcDeleteByRemovedApplyRange) : DeleteResult = {}", JSON.toJSONString(result));
        return result;
    }

    /**
     * 重新计算 contrastData 关联集合的可用性，并逐行返回不可用的数据 ID
     *
     * @param applyRangeData 适用范围数据
     * @param props          对比项配置
     * @param contrastData   标准表的对比数据
     */
    public List<List<ConstraintValidateResult>> validateForContrastData(Long countryId,
        List<AppliedRangeEntity> applyRangeData,
        List<ContrastPropEntity> props,
        List<ContrastRowDataEntity> contrastData) {
        // 逐行检查；多行时先合并为一行做预校验
        List<List<ConstraintValidateResult>> validateResultList = Lists.newArrayListWithExpectedSize(contrastData.size());
        // With more than one row, all rows are first unioned into one row and each property's
        // constraint is calculated once on it before the per-row pass.
        if (contrastData.size() > 1) {
            ContrastRowDataEntity mergeResult = this.mergeToOneRow(contrastData);
            this.preValidateOnBatchData(countryId, applyRangeData, props, mergeResult);
        }

        for (int rowIndex = 0; rowIndex < contrastData.size(); rowIndex++) {
            ContrastRowDataEntity contrastRowDataBeforeDel = contrastData.get(rowIndex);
            // The original row supplies the ids to test; the clone accumulates kept ids so later
            // columns are checked against earlier columns already trimmed.
            ContrastRowDataEntity contrastRowDataAfterDel = (ContrastRowDataEntity) ObjectUtils.clone(contrastRowDataBeforeDel);
            logger.info("validateForContrastData contrastRowData-->{}", JSON.toJSONString(contrastRowDataBeforeDel.getStdContrastArrValue()));
            // 按列删除后重算
            List<ConstraintValidateResult> tempRowResult = Lists.newArrayListWithExpectedSize(props.size());
            // Each row gets its own list even when nothing fails, so the outer list has exactly
            // one entry per input row.
            validateResultList.add(tempRowResult);

            for (int i = 0; i < props.size(); i++) {
                ContrastPropEntity prop = props.get(i);
                // Each column, the first included, is checked against the clone holding the kept
                // values of the columns before it.
                ConstraintResult constraintResult = this.calcConstraintForContrastProp(countryId, applyRangeData, props, contrastRowDataAfterDel, prop.getPropConfigId());
                if (constraintResult.getConstraintFilter() != null) {
                    List<Long> originPkIds = contrastRowDataBeforeDel.getStdContrastArrValue().get(i);
                    List<Long> leftPkIds = this.loadDataByConstraintAndIds(prop.getPropConfigEntity().getObjectTypeIId(), constraintResult.getConstraintFilter(), originPkIds);
                    contrastRowDataAfterDel.getStdContrastArrValue().set(i, leftPkIds);
                    List<Long> needDelPkIds = Lists.newArrayList(CollectionUtils.removeAll(originPkIds, leftPkIds));
                    // A result is produced only for columns that lose at least one id.
                    if (CollectionUtils.isNotEmpty(needDelPkIds)) {
                        ConstraintValidateResult constraintValidateResult = new ConstraintValidateResult();
                        constraintValidateResult.setValidateEntity(prop.getPropConfigEntity().getObjectTypeIId());
                        constraintValidateResult.setPropConfigId(prop.getPropConfigId());
                        constraintValidateResult.setNotMatchPkIds(needDelPkIds);
                        // Names come back in the same order as the relation node ids, which is
                        // what lets the country node's index be reused below.
                        List<String> nodeName = calculator.getNodeNameById(constraintResult.getRelationNodeIds());

                        // 替换国家
                        int countryNodeIdx = constraintResult.getRelationNodeIds().indexOf(calculator.getCountryNode());
                        if (countryNodeIdx >= 0) {
                            // The country node's name is replaced in place by a localized label at
                            // the same index.
                            nodeName.set(countryNodeIdx, ResManager.loadKDString("国家/地区", "AdjConfirmTplEdit_0", "swc-hcdm-formplugin", new Object[]{}));
                        }
                        constraintValidateResult.setRelationNodeName(nodeName);
                        tempRowResult.add(constraintValidateResult);
                    }

                }
            }
            logger.info("validateForContrastData tempRowResult-->{}", JSON.toJSONString(tempRowResult));
        }

        return validateResultList;
    }

    private void preValidateOnBatchData(Long countryId, List<AppliedRangeEntity> applyRangeData, List<ContrastPropEntity> props, ContrastRowDataEntity contrastData) {
        logger.info("preValidateOnBatchData begin");
        // 依次对每个对比项的集合算约束
        for (int i = 0; i < props.size(); i++) {
            ContrastPropEntity prop = props.get(i);
            this.calcConstraintForContrastProp(countryId, applyRangeData, props, contrastData, prop.getPropConfigId());
        }
        logger.info("preValidateOnBatchData end");
    }


    private ContrastRowDataEntity mergeToOneRow(List<ContrastRowDataEntity> contrastDataEntity) {
        // The column count is taken from the first row, so every row needs at least one row
        // present and no more columns than the first, and no null column lists.
        int propSize = contrastDataEntity.get(0).getStdContrastArrValue().size();
        List<Set<Long>> propValues = Lists.newArrayListWithCapacity(propSize);
        for (int i = 0; i < propSize; i++) {
            // Each column is a HashSet, so duplicate ids across rows collapse and their order is
            // lost; e.g. rows [[1],[2]] and [[1,3],[4]] merge to columns {1,3} and {2,4}.
            propValues.add(Sets.newHashSet());
        }
        for (ContrastRowDataEntity entity : contrastDataEntity) {
            for (int index = 0; index < entity.getStdContrastArrValue().size(); index++) {
                propValues.get(index).addAll(entity.getStdContrastArrValue().get(index));
            }
        }
        List<List<Long>> propValueList = propValues.stream().map(Lists::newArrayList)
            .collect(Collectors.toList());
        return new ContrastRowDataEntity(0, propValueList, null, null, 0);

    }

    @Deprecated
    private List<EntityData> mergeEntityData(List<AppliedRangeEntity> rangeDataListOfAfterDel,
        List<ContrastPropEntity> props,
        List<ContrastRowDataEntity> contrastDataOfNeedDel) {
        return null;
    }


    public List<Long> loadDataByConstraintAndIds(String rangeType, QFilter constraintFilter, List<Long> pkIds) {
        // Restricts the lookup to the given ids, so the method can only narrow pkIds, never add to
        // them.
        QFilter pkFilter = new QFilter("id", "in", pkIds);

        // Loads only the id field of entity rangeType for rows matching both the id filter and the
        // constraint filter.
        Map<Object, DynamicObject> existData =
            BusinessDataServiceHelper.loadFromCache(rangeType,
                "id",
                new QFilter[]{
                    pkFilter
                    , constraintFilter
                });
        // The keys of the loaded map are the surviving ids, returned as Longs in the map's key
        // order.
        return existData.keySet().stream().map(o -> (Long) o).collect(Collectors.toList());
    }


    public Map<String, String> getEntityData(EntityDataKey key, IFormView formView) {
        SWCPageCache pageCache = new SWCPageCache(formView);
        String entityNumber = key.getEntityNumber();
        Long pkId = key.getPkId();
        String cacheKey = key.toString();
        // The page cache is read under the key's string form.
        Map<String, String> entityNameMap = pageCache.get(cacheKey, Map.class);
        // On a cache miss the entity's name is queried by primary key.
        if (entityNameMap == null) {
            SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(entityNumber);
            QFilter qFilter = new QFilter("id", "=", pkId);
            String selectProperties = "name";
            DynamicObject dy = serviceHelper.queryOne(selectProperties, new QFilter[]{qFilter});

            // The map holds "name" only when a record is found; otherwise an empty map is
            // returned.
            entityNameMap = Maps.newHashMapWithExpectedSize(2);
            if (dy != null) {
                entityNameMap.put("name", dy.getString("name"));
            }
        }
        return entityNameMap;
    }

    @Deprecated
    public List<EntityDataKey> getEntityDataKey(DeleteResult deleteResult) {
        return null;
    }

    private boolean checkInBlankList(Long propCfg) {
        // True only for one fixed config id.
        return propCfg.equals(1300L);
    }
}
