/*
 * Keeps a salary standard form's data model consistent when the user edits its salary items,
 * salary ranks, salary grades, contrast properties and standard data. Edited rank or grade
 * entities are first split by setNewListAndUpdateMap into existing ones (keyed by id) and new
 * ones. updateSalaryRankToEnt and updateSalaryGradeToEnt then overwrite, remove or append entry
 * rows, refresh the "graderankseqmap" JSON of id-to-sequence numbers, delete standard data tied to
 * removed ids, and re-encode the grade/rank ranges of contrast sum rows for the new counts. That
 * JSON on the data entity is the shared state: every data deletion or rebuild here parses it,
 * usually reversed to sequence-to-id, before touching "salarystddata_a". Most row writes are
 * bracketed by model.beginInit() and model.endInit().
 */
package kd.swc.hcdm.business.salarystandard;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.common.stdtab.ContrastDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankRangeDBEntity;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankValue;
import kd.sdk.swc.hcdm.common.stdtab.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.swc.hcdm.business.SalaryStandardCreatePkService;
import kd.swc.hcdm.business.SalaryStandardDeleteEntHelper;
import kd.swc.hcdm.business.stdapplication.domain.stdtab.service.SalaryStdDomainService;
import kd.swc.hcdm.business.vo.salarystandard.SalaryStandardEntryEntity;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;
import kd.swc.hcdm.common.entity.filter.FilterParam;
import kd.swc.hcdm.common.entity.salarystandard.ContrastDataOutbound;
import kd.swc.hcdm.common.enums.FilterParamCompareType;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

public class SalaryStandardPageInteractionHelper {

    /**
     * One domain service instance, shared by all static methods, turns the "graderankseqmap"
     * string into a map of kind to (id to sequence), reverses such maps to sequence-to-id, and
     * copies JSON entries into maps.
     */
    private static SalaryStdDomainService service = DomainFactory.getInstance(SalaryStdDomainService.class);

    /**
     * Removes the STANDARD-labelled item rows whose salary item is in delItems or has id 0, then
     * has the data rows of those items deleted, always together with the total item's data and,
     * when a deleted item is fixed, the fixed-total item's data.
     */
    public static void deleteItemEnt(final AbstractFormDataModel model, final List<Long> delItems) {
        final DynamicObjectCollection salaryStdItems = model.getEntryEntity("salarystditem");
        //1.删除选区的数据
        final Set<Integer> delItemEntIndexs = Sets.newHashSetWithExpectedSize(16);
        final Set<Long> delDataEntIds = Sets.newHashSetWithExpectedSize(16);
        // Row positions are collected in a set, so each position appears once even if delItems
        // holds duplicates; positions refer to the collection before any row is removed.
        for (int i = 0; i < salaryStdItems.size(); i++) {
            final DynamicObject salaryStdItem = salaryStdItems.get(i);
            //只删除标准项 不修改固定项
            if (!SalaryItemLabelEnum.STANDARD.name().equals(salaryStdItem.getString("itemlabel"))) {
                continue;
            }
            //避免进主方案默认带出的薪资项ID为0，将其删除
            final long salaryStdItemId = salaryStdItem.getLong("salaryitem.id");
            // The data rows are keyed by "itemidentity", not by the salary item id, so this id is
            // what is passed on for data deletion.
            final long itemId = salaryStdItem.getLong("itemidentity");
            if (salaryStdItemId == 0L || delItems.contains(salaryStdItemId)) {
                delItemEntIndexs.add(i);
                delDataEntIds.add(itemId);

            }
        }
        final int[] dataIndexs = delItemEntIndexs.stream().mapToInt(Number::intValue).toArray();

        // The row deletion and the data deletion run inside one init bracket; the total item id is
        // added even when no row matched, so the total's data is rebuilt on every call.
        model.beginInit();
        if (dataIndexs.length > 0) {
            model.deleteEntryRows("salarystditem", dataIndexs);
        }
        if (checkHasFixedItem(delItems)) {
            delDataEntIds.add(SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL);
        }
        delDataEntIds.add(SalaryStandardConstants.S_ITEM_TOTAL);
        deleteDataEntByItemId(model, delDataEntIds);
        model.endInit();
    }

    /**
     * Asks the "hsbs_standarditem" table whether any record has an id in delItems and "fixeditem"
     * set to true; one such record is enough to return true.
     */
    private static boolean checkHasFixedItem(List<Long> delItems) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_standarditem");
        QFilter fixedFilter = new QFilter("fixeditem", "=", Boolean.TRUE);
        QFilter idFilter = new QFilter("id", "in", delItems);
        QFilter[] filters = {idFilter, fixedFilter};
        return helper.isExists(filters);
    }

    /**
     * Appends one "salarystditem" row per id in addItems; the setter gets the standard type, the
     * rank and count switches and a starting index one past the current row count, so with 3 rows
     * the new rows start at 4.
     */
    public static void batchAddNewSalaryStdItems(AbstractFormDataModel model, List<Long> addItems) {
        String type = (String)model.getValue("type");
        //默认为工资总额类型.
        if (SWCStringUtils.isEmpty(type)) {
            type = SalaryStandardTypeEnum.SALARYCOUNT.getCode();
        }
        final DynamicObjectCollection salaryStdItems = model.getEntryEntity("salarystditem");
        final Boolean isUseRank = (Boolean)model.getValue("isusesalaryrank");
        final Boolean isUseCount = (Boolean)model.getValue("isusesalarycount");
        final int index = salaryStdItems.size() + 1;
        final TableValueSetter setter = StdTabValSetHelper.getSalaryStdItemSetter(type,index, isUseRank, isUseCount,
            addItems);
        model.beginInit();
        model.batchCreateNewEntryRow("salarystditem", setter);
        model.endInit();
    }

    /**
     * Renumbers "itemindex" from 1 in collection order, for example rows A, B, C get 1, 2, 3.
     */
    public static void resetSalaryStdItemsIndex(DynamicObjectCollection salaryStdItems) {
        resetEntIndex(salaryStdItems, "itemindex");
    }

    /**
     * Applies an edited list of ranks to the "salaryrank" entry: existing STANDARD rows found in
     * salaryRankEntityMap are overwritten, STANDARD rows not found are removed along with their
     * data, and addNewEntityList is appended. Rows with another label are left as they are.
     * Callers normally build both arguments with setNewListAndUpdateMap.
     */
    public static void updateSalaryRankToEnt(final AbstractFormDataModel model, final List<SalaryStandardEntryEntity> addNewEntityList,
                                             Map<Long, SalaryStandardEntryEntity> salaryRankEntityMap) {
        final DynamicObjectCollection salaryRankEnts =
            model.getDataEntity(true).getDynamicObjectCollection("salaryrank");

        final Iterator<DynamicObject> salaryRankEntIt = salaryRankEnts.iterator();
        final Set<Long> deleteRankIds = Sets.newHashSetWithExpectedSize(16);
        Long firstRowId = null;
        while (salaryRankEntIt.hasNext()) {
            final DynamicObject salaryRankEnt = salaryRankEntIt.next();
            final long salaryRankId = salaryRankEnt.getLong("rankidentity");
            final boolean isSysPreSet = salaryRankEnt.getBoolean("rankissyspreset");
            // valueOf throws if "ranklabel" holds null or a name that is not a SalaryRankLabelEnum
            // constant.
            final SalaryRankLabelEnum rankLabelEnum =
                SalaryRankLabelEnum.valueOf(salaryRankEnt.getString("ranklabel"));
            if (rankLabelEnum != SalaryRankLabelEnum.STANDARD) {
                continue;
            }
            if (isSysPreSet) {
                //如果是系统预设的 就用新的第一个覆盖它的数据.因为预设数据在一开始的时候添加的是固定的名称
                //用户可能将自己的第一个薪等改乱了.
                firstRowId = salaryRankEnt.getLong("rankidentity");
                salaryRankEntIt.remove();
                continue;
            }
            final SalaryStandardEntryEntity newSalaryRankEntity = salaryRankEntityMap.get(salaryRankId);
            // 如果为空，说明当前的记录在新的结果中已经被删除了， 需要在entity 和数据中删除 。
            if (newSalaryRankEntity != null) {
                //覆盖数据源中的值
                setSalaryRankEnt(salaryRankEnt, newSalaryRankEntity);
            } else {
                // Removing through the iterator takes the row out of the data entity's collection
                // itself, which is fetched with getDataEntity(true).
                deleteRankIds.add(salaryRankId);
                salaryRankEntIt.remove();
            }
        }
        if (!addNewEntityList.isEmpty()) {
            addNewToSalaryRankEnt(model, addNewEntityList, firstRowId);
        }
        // The sequence map is refreshed after the new rows exist, so new ranks get sequence
        // numbers before data rows are deleted and contrast ranges are re-encoded.
        setGradeRankSeqMap(model, "salaryrank", false);

        //在数据中删除该薪等相关的数据;
        if (!deleteRankIds.isEmpty()) {
            deleteDataEntByRank(model, deleteRankIds);
        }

        // The rank count is the number of entities EntityConverter yields from the entry, not the
        // raw row count, while the grade count is the raw row count of "salarygrade".
        final int rankNum =
            EntityConverter
                .dynamicObjToSalaryRankEntity(model.getEntryEntity("salaryrank"), 0L, null, true)
                .size();
        final int gradeNum = model.getEntryRowCount("salarygrade");
        resetContrastRangeData(model, rankNum, gradeNum);

    }

    /**
     * Deletes "salarystddata_a" rows whose "salarystditemid" is in delDataEntIds, passing the
     * stored sequence map reversed to sequence-to-id; the caller provides the init bracket.
     */
    private static void deleteDataEntByItemId(AbstractFormDataModel model, Set<Long> delDataEntIds) {
        final DynamicObjectCollection datas =
            model.getDataEntity(true).getDynamicObjectCollection("salarystddata_a");


        // 取出原来的等档json字符串，转成map
        final String gradeRankSeqMapStr = model.getDataEntity().getString("graderankseqmap");
        final Map<String, Map<Long, Integer>> gradeRankSeqMap = service.parseGradeRankSeqMap(gradeRankSeqMapStr);

        SalaryStandardDeleteEntHelper.deleteStdData(datas, "salarystditemid", delDataEntIds, true, service.reverseGradeRankSeqMap(gradeRankSeqMap), null);
    }

    /**
     * Same as the item deletion but keyed on "salarydatarank" and with its own init bracket.
     */
    private static void deleteDataEntByRank(AbstractFormDataModel model, Set<Long> deleteRankIds) {
        final DynamicObjectCollection datas =
            model.getDataEntity(true).getDynamicObjectCollection("salarystddata_a");
        model.beginInit();

        // 取出原来的等档json字符串，转成map
        final String gradeRankSeqMapStr = model.getDataEntity().getString("graderankseqmap");
        final Map<String, Map<Long, Integer>> gradeRankSeqMap = service.parseGradeRankSeqMap(gradeRankSeqMapStr);

        SalaryStandardDeleteEntHelper.deleteStdData(datas, "salarydatarank", deleteRankIds, true,
            service.reverseGradeRankSeqMap(gradeRankSeqMap), null);

        model.endInit();
    }

    /**
     * Re-encodes the grade/rank range stored on each "contrastsumdata" row for a new rank and
     * grade count. The range codes are recomputed from the codes and rank count that were stored,
     * then the new counts are saved with them, so a later call again starts from the counts used
     * to encode the codes. The entry cache is updated only when at least one row changed.
     */
    public static void resetContrastRangeData(IDataModel model, final int rankNum, final int gradeNum) {
        final DynamicObjectCollection contrastRows = model.getEntryEntity("contrastsumdata");
        boolean needUpdateContrastEnt = false;
        for (final DynamicObject contrastRow : contrastRows) {
            final String graderankrange =
                contrastRow.getString("graderankrange");
            // A blank or absent "graderankrange" gives null here, and such rows are skipped.
            final GradeRankRangeDBEntity rangeEntity = ContrastRowDataEntity.deserializeGradeRank(graderankrange);
            //rangeEntity为空的话说明该合计行没有设置资格等档范围，跳过
            if (rangeEntity==null){
                continue;
            }
            //rangeCodeString为空的话说明该合计行资等范围的范围类别为未设置或者全部，不需要更新rangeCode
            if(StringUtils.isNotBlank(rangeEntity.getRangeCodeString())){
                needUpdateContrastEnt = true;
                // The old rank number stored in the range is passed along with the new counts,
                // because the stored codes were built against it.
                final List<GradeRankValue> gradeRankValues = GradeRankHelper.resetRangeCodeWithNewCarryBit(
                    rangeEntity.getRuntimeRangeCodeArr(), rangeEntity.getRankNum(), rankNum, gradeNum);
                rangeEntity.setRangeCodeArr(gradeRankValues);
                rangeEntity.setRankNum(rankNum);
                rangeEntity.setGradeNum(gradeNum);
                contrastRow.set("graderankrange",
                    ContrastRowDataEntity.serializeGradeRank(rangeEntity));
            }

        }
        if (needUpdateContrastEnt) {
            model.updateEntryCache(contrastRows);
        }
    }

    /**
     * Deletes data rows keyed on "salarydatagrade", then re-encodes the contrast ranges, since
     * grade deletion changes the grade count; no init bracket of its own, the caller supplies it.
     */
    private static void deleteDataEntByGrade(AbstractFormDataModel model, Set<Long> deleteGradeIds) {
        final DynamicObjectCollection datas =
            model.getDataEntity(true).getDynamicObjectCollection("salarystddata_a");
        // 取出原来的等档json字符串，转成map
        final String gradeRankSeqMapStr = model.getDataEntity().getString("graderankseqmap");
        final Map<String, Map<Long, Integer>> gradeRankSeqMap = service.parseGradeRankSeqMap(gradeRankSeqMapStr);

        SalaryStandardDeleteEntHelper.deleteStdData(datas, "salarydatagrade", deleteGradeIds, true,
                service.reverseGradeRankSeqMap(gradeRankSeqMap), null);

        final int rankNum =
                EntityConverter
                        .dynamicObjToSalaryRankEntity(model.getEntryEntity("salaryrank"), 0L, null, true)
                        .size();
        final int gradeNum = model.getEntryRowCount("salarygrade");
        resetContrastRangeData(model, rankNum, gradeNum);
    }

    /**
     * Appends the new ranks to "salaryrank" with generated ids. When a preset row was removed, its
     * id goes first and one fewer id is generated: 3 new ranks with preset id P give generated g1,
     * g2 and the id list P, g1, g2, so the first new rank takes over P.
     */
    private static void addNewToSalaryRankEnt(AbstractFormDataModel model,
            List<SalaryStandardEntryEntity> addNewEntityList, Long firstRowId) {
        String entryEntityName = "salaryrank";
        final int count = firstRowId == null ? addNewEntityList.size() : addNewEntityList.size() - 1;
        final SalaryStandardCreatePkService service = new SalaryStandardCreatePkService();
        final long[] genIds = service.genEntPkByTime(count);
        final List<Long> idList = new ArrayList<>(addNewEntityList.size());
        if (firstRowId != null) {
            idList.add(firstRowId);
        }
        for (final Long genId : genIds) {
            idList.add(genId);
        }
        final TableValueSetter setter = StdTabValSetHelper.getSalaryRankTableSetter(
            idList.stream().mapToLong(Long::longValue).toArray(), addNewEntityList);
        model.beginInit();
        model.batchCreateNewEntryRow(entryEntityName, setter);
        model.endInit();
    }

    /**
     * Splits entityList: entities with a non-null, non-zero id go into entityMap keyed by that id,
     * a later entity replacing an earlier one with the same id; all others are appended to
     * addNewEntityList.
     */
    public static void setNewListAndUpdateMap(List<SalaryStandardEntryEntity> entityList,
                                              List<SalaryStandardEntryEntity> addNewEntityList, Map<Long, SalaryStandardEntryEntity> entityMap) {
        for (final SalaryStandardEntryEntity entity : entityList) {
            final Long id = entity.getId();
            if (id != null && !id.equals(0L)) {
                entityMap.put(id, entity);
            } else {
                addNewEntityList.add(entity);
            }
        }
    }

    /**
     * Applies an edited list of grades to "salarygrade": rows found in entityMap are overwritten,
     * others are removed and their data deleted, and new grades are appended. Unlike ranks, every
     * row is considered regardless of label and there is no preset row to reuse.
     */
    public static void updateSalaryGradeToEnt(AbstractFormDataModel model,
        final List<SalaryStandardEntryEntity> addNewEntityList,
        final Map<Long, SalaryStandardEntryEntity> entityMap) {
        final DynamicObjectCollection salaryGradeEnts =
            model.getDataEntity(true).getDynamicObjectCollection("salarygrade");

        final Iterator<DynamicObject> salaryGradeEntIt = salaryGradeEnts.iterator();
        final Set<Long> deleteGradeIds = Sets.newHashSetWithExpectedSize(16);
        while (salaryGradeEntIt.hasNext()) {
            final DynamicObject salaryGradeEnt = salaryGradeEntIt.next();
            final long salaryGradeId = salaryGradeEnt.getLong("gradeidentity");
            final SalaryStandardEntryEntity newSalaryGradeEntity = entityMap.get(salaryGradeId);
            // 如果为空，说明当前的记录在新的结果中已经被删除了， 需要在entity 和数据中删除 。
            if (newSalaryGradeEntity != null) {
                setSalaryGradeEnt(salaryGradeEnt, newSalaryGradeEntity);
            } else {
                // Removed through the iterator, so the row leaves the data entity collection
                // before the sequence map is rebuilt.
                salaryGradeEntIt.remove();
                deleteGradeIds.add(salaryGradeId);
            }
        }
        // addNewToSalaryGradeEnt and deleteDataEntByGrade open no init bracket, so this bracket
        // covers both of them.
        model.beginInit();
        if (!addNewEntityList.isEmpty()) {
            addNewToSalaryGradeEnt(addNewEntityList, model);
        }
        setGradeRankSeqMap(model, "salarygrade", false);

        //在数据中删除该薪等相关的数据;
        if (!deleteGradeIds.isEmpty()) {
            deleteDataEntByGrade(model, deleteGradeIds);
        }
        model.endInit();


    }

    /**
     * Generates one time-based id per new grade and appends the rows in list order; it relies on
     * the caller's init bracket.
     */
    private static void addNewToSalaryGradeEnt(List<SalaryStandardEntryEntity> addNewEntityList,
        final AbstractFormDataModel model) {
        String entryEntityName = "salarygrade";
        final int size = addNewEntityList.size();
        final SalaryStandardCreatePkService service = new SalaryStandardCreatePkService();
        final long[] ids = service.genEntPkByTime(size);
        final TableValueSetter setter = StdTabValSetHelper.getSalaryGradeTableSetter(ids, addNewEntityList);
        model.batchCreateNewEntryRow(entryEntityName, setter);
    }

    /***
     * 初始化或者更新资等顺序
     * 
     * @param model
     */
    public static void setGradeRankSeqMap(AbstractFormDataModel model, String entityKey, boolean isSaveOp) {
        // Reads the stored JSON, rebuilds the part for the given entry and writes the whole map
        // back as JSON; any key other than "salarygrade" is treated as the rank entry.
        final String gradeRankSeqMapStr = (String)model.getValue("graderankseqmap");
        final Map<String, Map<Long, Integer>> gradeRankSeqMap = getGradeRankSeqMap(gradeRankSeqMapStr,
            model.getEntryEntity(entityKey), "salarygrade".equals(
            entityKey), isSaveOp);
        model.setValue("graderankseqmap", JSON.toJSONString(gradeRankSeqMap));

    }

    /**
     * Builds the kind-to-(id-to-sequence) map for one entry. With no stored string, sequences are
     * the 0-based row positions and only this kind is present: grade rows 101, 102 give
     * {grade:{101:0,102:1}}. Otherwise the stored sequences are kept and extended by
     * updateGradeRankSeqMap.
     */
    public static Map<String, Map<Long, Integer>> getGradeRankSeqMap(final String gradeRankSeqMapStr,
        final DynamicObjectCollection gradeOrRankDyColl, final boolean isGradeEnt, final boolean isSaveOp) {
        final Map<String, Map<Long, Integer>> gradeRankSeqMap = new HashMap<>(2);
        boolean isNeedToSave = StringUtils.isEmpty(gradeRankSeqMapStr);
        final String idKey =
            isGradeEnt ? "gradeidentity" : "rankidentity";
        final String mapKey = isGradeEnt ? "grade" : "rank";
        // 空字符串，保存
        if (isNeedToSave) {
            final Map<Long, Integer> gradeSeqMap =
                Maps.newHashMapWithExpectedSize(gradeOrRankDyColl.size());
            IntStream.range(0, gradeOrRankDyColl.size()).forEachOrdered(i -> {
                final DynamicObject entObj = gradeOrRankDyColl.get(i);
                gradeSeqMap.put(entObj.getLong(idKey), i);
            });
            gradeRankSeqMap.put(mapKey, gradeSeqMap);

        } else {
            // 加载或者更新
            updateGradeRankSeqMap(gradeOrRankDyColl, gradeRankSeqMap, gradeRankSeqMapStr, idKey, mapKey, isSaveOp);

        }
        return gradeRankSeqMap;
    }

    /**
     * Keeps the sequence numbers already stored for this kind and gives ids not yet stored the
     * next free numbers after the largest stored one. A missing kind, or one holding no Integer
     * values, is rebuilt from row positions. The other kind is copied from the stored JSON so
     * writing the result back does not drop it.
     */
    private static void updateGradeRankSeqMap(final DynamicObjectCollection gradeOrRankDyColl,
        final Map<String, Map<Long, Integer>> gradeRankSeqMap, final String gradeRankSeqMapStr, final String idKey,
        final String mapKey, final boolean isSaveOp) {
        final JSONObject jsonObject = JSON.parseObject(gradeRankSeqMapStr);
        final JSONObject gradeMap = jsonObject.getJSONObject(mapKey);
        if (gradeMap == null) {
            final Map<Long, Integer> gradeSeqMap =
                Maps.newHashMapWithExpectedSize(gradeOrRankDyColl.size());
            IntStream.range(0, gradeOrRankDyColl.size()).forEachOrdered(i -> {
                final DynamicObject entObj = gradeOrRankDyColl.get(i);
                gradeSeqMap.put(entObj.getLong(idKey), i);
            });
            gradeRankSeqMap.put(mapKey, gradeSeqMap);

        } else {
            // -1 marks that no Integer sequence was found; only values that fastjson parsed as
            // Integer are counted, others are ignored.
            int maxIndex = -1;
            // 获取最大的序号
            final Collection<Object> indexs = gradeMap.values();
            if (indexs != null && !indexs.isEmpty()) {
                for (final Object index : indexs) {
                    if (index instanceof Integer) {
                        final int i = Integer.parseInt(index.toString());
                        if (i > maxIndex) {
                            maxIndex = i;
                        }
                    }
                }
            }
            // 如果是重新加载 且 没有值，说明之前是空字符串存的值，使用第一次操作的逻辑
            if (maxIndex == -1) {
                final Map<Long, Integer> gradeSeqMap =
                    Maps.newHashMapWithExpectedSize(gradeOrRankDyColl.size());
                IntStream.range(0, gradeOrRankDyColl.size()).forEachOrdered(i -> {
                    final DynamicObject entObj = gradeOrRankDyColl.get(i);
                    gradeSeqMap.put(entObj.getLong(idKey), i);
                });
                gradeRankSeqMap.put(mapKey, gradeSeqMap);
            } else {
                // 说明应该是更新操作
                final Map<Long, Integer> gradeSeqMap =
                    Maps.newHashMapWithExpectedSize(gradeOrRankDyColl.size());
                // Lookup uses the id as a string because JSON object keys are strings. Example:
                // stored {101:0,102:1} and rows 101, 103 give 101:0 and 103:2, so a sequence
                // number is never reused for a new id.
                for (final DynamicObject ent : gradeOrRankDyColl) {
                    final String gradeIdentity = ent.getString(idKey);
                    final Integer index = gradeMap.getInteger(gradeIdentity);
                    if (index != null) {
                        gradeSeqMap.put(ent.getLong(idKey), index);
                    } else {
                        maxIndex++;
                        gradeSeqMap.put(ent.getLong(idKey), maxIndex);
                    }

                }
                // 保存时不需要此操作
                if (!isSaveOp) {
                    // Outside a save, the stored entries of this kind are also passed through
                    // parseJsonToMap into the new map; on save the map holds only ids present in
                    // the entry.
                    service.parseJsonToMap(gradeMap, gradeSeqMap);
                }

                gradeRankSeqMap.put(mapKey, gradeSeqMap);

            }

        }
        // The kind not being edited is taken over from the stored JSON when present; if it is
        // absent there, the result has no entry for it.
        final String otherMapKey =
            "grade".equals(mapKey) ? "rank" : "grade";
        // 保证另一个也是最新的
        final JSONObject rankMap = jsonObject.getJSONObject(otherMapKey);
        if (rankMap != null) {
            final Map<Long, Integer> rankSeqMap =
                Maps.newHashMapWithExpectedSize(gradeOrRankDyColl.size());
            service.parseJsonToMap(rankMap, rankSeqMap);
            gradeRankSeqMap.put(otherMapKey, rankSeqMap);
        }
    }

    /**
     * Copies the edited index and display name onto a grade row; the display name fills both the
     * name and the number field.
     */
    private static void setSalaryGradeEnt(final DynamicObject salaryGradeEnt,
        final SalaryStandardEntryEntity newSalaryGradeEntity) {
        salaryGradeEnt.set("gradeindex", newSalaryGradeEntity.getIndex());
        salaryGradeEnt.set("gradename", newSalaryGradeEntity.getDisplayName());
        salaryGradeEnt.set("gradenumber", newSalaryGradeEntity.getDisplayName());
    }

    /**
     * Besides copying index and display name, forces the row to a STANDARD, user-set, non-preset
     * rank, so updateSalaryRankToEnt will not treat it as a replaceable preset row again.
     */
    private static void setSalaryRankEnt(final DynamicObject salaryRankEnt,
        final SalaryStandardEntryEntity newSalaryRankEntity) {
        salaryRankEnt.set("rankindex", newSalaryRankEntity.getIndex());
        salaryRankEnt.set("rankname", newSalaryRankEntity.getDisplayName());
        salaryRankEnt.set("ranknumber", newSalaryRankEntity.getDisplayName());
        salaryRankEnt.set("ranklabel", SalaryRankLabelEnum.STANDARD.name());
        salaryRankEnt.set("rankisuserset", Boolean.TRUE);
        salaryRankEnt.set("rankissyspreset", Boolean.FALSE);

    }

    /**
     * Appends the preset items of the standard type stored on the data entity to "salarystditem";
     * no check is made for rows already present.
     */
    public static void preSetSalaryItemEnt(AbstractFormDataModel model) {
        final SalaryStandardTypeEnum type = SalaryStandardTypeEnum
            .getFromCode(model.getDataEntity().getString("type"));
        final List<SalaryStdItemEntity> items = SalaryStdItemHelper.getPresetItems(type);
        final TableValueSetter setter = StdTabValSetHelper.getPreItemSetter(items);
        model.beginInit();
        model.batchCreateNewEntryRow("salarystditem", setter);
        model.endInit();
    }

    /**
     * Presets are added only when the rank entry is empty, so calling this on a filled form leaves
     * the ranks unchanged.
     */
    public static void preSetSalaryRankEnt(AbstractFormDataModel model) {
        final DynamicObjectCollection ent =
            model.getEntityEntity("salaryrank");
        if (!CollectionUtils.isEmpty(ent)) {
            return;
        }
        final SalaryStandardTypeEnum type = SalaryStandardTypeEnum
            .getFromCode(model.getDataEntity().getString("type"));
        final List<SalaryRankEntity> presetRanks = GradeRankHelper.getPresetRanks(type);
        final TableValueSetter setter = StdTabValSetHelper.getPreRankSetter(presetRanks);
        model.beginInit();
        model.batchCreateNewEntryRow("salaryrank", setter);
        model.endInit();

    }

    /**
     * Removes contrast property rows whose property config id is in delIds, strips those ids from
     * each contrast sum row's property-value map and drops sum rows left with no values. The
     * remaining sum rows are written back through the contrast relation grid helper.
     */
    public static void deleteContrastpsEnt(IFormView view, List<Long> delIds) {
        final IDataModel model = view.getModel();
        //1.删除对比分析属性分录,并修改属性分录的缓存数据
        final Set<Integer> delContrastpsEntIndexs = Sets.newHashSetWithExpectedSize(16);
        final Set<Long> delContrastpsIds = new HashSet<>(delIds);

        final SalaryStandardEntryData entryData = EntityConverter.fetchEntityFromModelWithEntryName(model.getDataEntity(true),
                "contrastps", "contrastsumdata");

        final List<ContrastPropEntity> contrastPropEntities = entryData.getContrastPropEntities();
        final List<ContrastRowDataEntity> contrastRowEntities = entryData.getContrastRowEntities();


        // The position in the converted property list is used as a row index of "contrastps", so
        // the conversion must keep the entry's row order.
        int index = 0;
        for (ContrastPropEntity contrastPropEntity : contrastPropEntities) {
            long contrastpsId = contrastPropEntity.getPropConfigId();
            if (delContrastpsIds.contains(contrastpsId)) {
                delContrastpsEntIndexs.add(index);
            }
            index++;
        }

        //将合计行中的相关数据同步删除
        Iterator<ContrastRowDataEntity> iterator = contrastRowEntities.iterator();
        // A sum row whose map is null, or becomes empty once the deleted ids are removed, is
        // dropped from the list written back.
        while (iterator.hasNext()) {
            ContrastRowDataEntity contrastRowEntity = iterator.next();
            Map<Long, List<Long>> stdPropValueMap = contrastRowEntity.getStdPropValueMap();
            if (stdPropValueMap != null) {
                delIds.forEach(stdPropValueMap::remove);
            }
            if (MapUtils.isEmpty(stdPropValueMap)) {
                iterator.remove();
            }
        }


        //删除
        final int[] dataIndexs = delContrastpsEntIndexs.stream().mapToInt(Number::intValue).toArray();
        model.beginInit();
        if (dataIndexs.length > 0) {
            model.deleteEntryRows("contrastps", dataIndexs);
        }
        // Equivalent to delIds being non-empty; with no ids nothing is written back to the parent
        // entry.
        if (!delContrastpsIds.isEmpty()) {
            ContrastRelationSettingGridHelper.updateToParentEntry(contrastRowEntities, view, true);
        }
        model.endInit();

    }

    @Deprecated
    private static void deleteContrastDataEnt(final AbstractFormDataModel model,
        final Set<Long> delContrastpsIds,
        final Set<Integer> delContDataRowIndexs) {
    }

    /**
     * Appends one "contrastps" row per id in addIds, numbering from one past the current row
     * count.
     */
    public static void batchAddNewdeleteContrastpsEnt(AbstractFormDataModel model, List<Long> addIds) {
        String entryEntityName = "contrastps";
        final DynamicObjectCollection salaryStdItems = model.getEntryEntity(entryEntityName);
        final int index = salaryStdItems.size() + 1;
        final TableValueSetter setter = StdTabValSetHelper.getContrastpsSetter(index, addIds);
        model.beginInit();
        model.batchCreateNewEntryRow(entryEntityName, setter);
        model.endInit();
    }

    /**
     * 重新设置属性分录的序号
     *
     * @param cols
     */
    public static void resetContrastpsIndex(DynamicObjectCollection cols) {
        resetEntIndex(cols, "pspropindex");

    }

    /**
     * Sets the given field to 1, 2, 3… in iteration order; an empty collection is left unchanged.
     */
    private static void resetEntIndex(DynamicObjectCollection cols, final String field) {
        int i = 1;
        for (final DynamicObject col : cols) {
            col.set(field, i++);
        }
    }

    /**
     * Replaces every "salarystddata_a" row with dataList, using the sequence map parsed from the
     * given string rather than the one stored on the model; the entry cache is refreshed before
     * the init bracket closes.
     */
    public static void deleteAndInsertSalaryStdDataEnt(IFormView mainPage, final List<SalaryStdDataEntity> dataList,
                                                       String gradeRankSeq) {
        final AbstractFormDataModel model = ((AbstractFormDataModel) mainPage.getModel());
        final String entryName = "salarystddata_a";
        final TableValueSetter setter =
                StdTabValSetHelper.getSalaryStdDataSetter(dataList, service.parseGradeRankSeqMap(gradeRankSeq));
        model.beginInit();
        model.deleteEntryData(entryName);
        model.batchCreateNewEntryRow(entryName, setter);
        model.updateEntryCache(model.getEntryEntity(entryName));
        model.endInit();
    }

    /**
     * Merges the current data rows, converted with the reversed stored sequence map, with
     * dataList, then clears the entry and recreates it from the merged list using the same stored
     * map.
     */
    public static void updateSalaryStdDataEnt(IFormView mainPage, List<SalaryStdDataEntity> dataList) {
        final AbstractFormDataModel model = ((AbstractFormDataModel) mainPage.getModel());
        final String entryName = "salarystddata_a";
        final String gradeRankSeqMapStr = model.getDataEntity().getString("graderankseqmap");
        final Map<String, Map<Long, Integer>> gradeRankSeqMap = service.parseGradeRankSeqMap(gradeRankSeqMapStr);
        //用当前的entity 数据和 本次的数据相结合.
        final List<SalaryStdDataEntity> allNewDataList = StdTabValSetHelper.mergeEntryRows(
                EntityConverter.dynamicObjToSalaryStdDataEntity(model.getEntityEntity(entryName), 0L, service.reverseGradeRankSeqMap(gradeRankSeqMap)), dataList);

        final TableValueSetter setter = StdTabValSetHelper.getSalaryStdDataSetter(allNewDataList, gradeRankSeqMap);
        model.beginInit();
        model.deleteEntryData(entryName);
        model.batchCreateNewEntryRow(entryName, setter);
        //删除后再创建新的数据。
        model.endInit();
        // The rows were rebuilt inside an init bracket, so the entry's view is refreshed
        // explicitly afterwards.
        mainPage.updateView(entryName);
    }

    @Deprecated
    public static void updateAllContrastpsDataEnt(final AbstractFormDataModel model,
        final ContrastDataOutbound contBound) {
    }

    @Deprecated
    public static void insertContrastpsDataEnt(final AbstractFormDataModel model,
        final List<ContrastDataEntity> contrastDataList) {
    }

    /**
     * Builds an EQUALS filter on the property config id and one on the row index.
     */
    private static List<FilterParam<?>> buildContrastDataDelFilter(Long contrastPropConfId,
        int rowIndex) {
        final List<FilterParam<?>> parms = new ArrayList<>(2);
        parms.add(new FilterParam("contrastpropconf.id",
            FilterParamCompareType.EQUALS, contrastPropConfId));
        parms.add(new FilterParam<>("rowindex", FilterParamCompareType.EQUALS, rowIndex));
        return parms;
    }

    /**
     * For each STANDARD item row, sets "itemisusesalaryrank" according to whether its salary item
     * is in useRankSalaryItemIds; rows that do not use ranks have their "itemidentity" appended to
     * delDataItemIds, which the caller owns and which is not cleared here.
     */
    public static void setSalaryRankItem(List<Long> useRankSalaryItemIds, DynamicObjectCollection salaryStdItems,
        List<Long> delDataItemIds) {
        for (final DynamicObject salaryStdItem : salaryStdItems) {
            final String itemlabel = salaryStdItem.getString("itemlabel");
            if (SWCStringUtils.equals(SalaryItemLabelEnum.STANDARD.name(), itemlabel)) {
                final long salaryItemId = salaryStdItem.getLong("salaryitem.id");
                if (useRankSalaryItemIds.contains(salaryItemId)) {
                    salaryStdItem.set("itemisusesalaryrank", Boolean.TRUE);
                } else {
                    salaryStdItem.set("itemisusesalaryrank", Boolean.FALSE);
                    delDataItemIds.add(salaryStdItem.getLong("itemidentity"));
                }
            }
        }
    }

    /**
     * 删除不使用薪等范围的薪资项数据，删除不需要的薪等范围的数据
     *
     * @param salaryStdDatas
     * @param needRetainedRankIds
     * @param delDataItemIds
     * @param gradeRankSeqMapStr
     */
    public static void deleteStdUseRankData(DynamicObjectCollection salaryStdDatas,
        List<Long> needRetainedRankIds, List<Long> delDataItemIds, String gradeRankSeqMapStr) {
        // The stored sequence map is reversed to sequence-to-id before being handed to the
        // deletion helper, as in the other data deletions here.
        final Map<String, Map<Long, Integer>> gradeRankSeqMap =
            service.parseGradeRankSeqMap(gradeRankSeqMapStr);
        Map<String, Map<Integer, Long>> seqGradeRankMap = service.reverseGradeRankSeqMap(gradeRankSeqMap);

        // Unlike the other data deletions, this one passes false and the item id list instead of
        // true and null, keyed on "rankInItems" with the rank ids to retain.
        SalaryStandardDeleteEntHelper.deleteStdData(salaryStdDatas, "rankInItems", needRetainedRankIds,
            false, seqGradeRankMap, delDataItemIds);

    }

    /**
     * Removes every rank row whose "rankidentity" is not in retainRankIds.
     */
    public static void deleteRankEnt(final DynamicObjectCollection salaryRanks,
        final List<Long> retainRankIds) {
        final FilterParam<List> rankParm =
            new FilterParam("rankidentity", FilterParamCompareType.NOT_IN, retainRankIds);
        SalaryStandardDeleteEntHelper.deleteEntData(salaryRanks, rankParm);
    }

    /**
     * Marks the row(s) with this id as a system preset and not user-set, the flags
     * updateSalaryRankToEnt checks to reuse that row's id for the first new rank.
     */
    public static void setFirstRankToDefault(final DynamicObjectCollection salaryRanks, long firstRankId) {
        for (final DynamicObject salaryRank : salaryRanks) {
            if (salaryRank.getLong("rankidentity") == firstRankId) {
                salaryRank.set("rankisuserset", Boolean.FALSE);
                salaryRank.set("rankissyspreset", Boolean.TRUE);
            }
        }
    }

    /**
     * 获取需要删除的关联资等的合计行标识id
     *
     * @param contrastDataEnt
     * @param gradeIdSet
     * @return
     */
    private static Set<Long> getContrastDataIdByGradeId(DynamicObjectCollection contrastDataEnt,
        Set<Long> gradeIdSet) {
        // Collects the "contrastidentity" of every sum row whose "contrastpropvalue" is one of the
        // grade ids; the set drops duplicates.
        return contrastDataEnt.stream()
            .filter(object -> gradeIdSet.contains(object.getLong("contrastpropvalue")))
            .map(object -> object.getLong("contrastidentity"))
            .collect(Collectors.toSet());
    }

    /**
     * 根据需要删除的薪等id 删除合计行
     *
     * @param contrastDataEnt
     * @param gradeIdSet
     */
    public static void deleteContrastDataByGradeId(DynamicObjectCollection contrastDataEnt, Set<Long> gradeIdSet) {
        // The two filters are combined with OR: a row is deleted if its own identity, or its
        // parent's identity, is in the collected set, so matched rows go together with rows that
        // name them as parent.
        Set<Long> delKeySet = getContrastDataIdByGradeId(contrastDataEnt, gradeIdSet);
        final List<FilterParam<?>> filters = new ArrayList<>(2);
        filters.add(new FilterParam<Set<Long>>("contrastidentity",
                FilterParamCompareType.IN, delKeySet));
        filters.add(new FilterParam<Set<Long>>("contrastparentidentity",
                FilterParamCompareType.IN, delKeySet));
        SalaryStandardDeleteEntHelper.deleteEntDataByFilterOr(contrastDataEnt, filters);
    }

    /**
     * 删除合计行关于薪等类型的属性
     *
     * @param contrastData
     * @param isSaveFirstRankId
     */
    public static void deleteContrastRankData(DynamicObjectCollection contrastData, long firstRankId, boolean isSaveFirstRankId) {
        // Both conditions are combined with AND: every RANK-labelled sum row is deleted, except,
        // when isSaveFirstRankId is true, rows whose value equals firstRankId.
        final FilterParam<String> rankParm =
                new FilterParam("contrastproplabel", FilterParamCompareType.EQUALS, ContrastPropLabelEnum.RANK.name());
        final List<FilterParam<?>> params = new ArrayList<>(10);
        params.add(rankParm);
        if (isSaveFirstRankId) {
            final FilterParam<Long> firstRankParm =
                    new FilterParam("contrastpropvalue", FilterParamCompareType.NOT_EQUALS, firstRankId);
            params.add(firstRankParm);

        }

        SalaryStandardDeleteEntHelper.deleteEntDataByFilterAnd(contrastData, params);
    }

}
