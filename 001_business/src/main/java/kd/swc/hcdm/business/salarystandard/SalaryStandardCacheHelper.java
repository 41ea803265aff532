/*
 * Keeps the per-page state of the salary standard editing pages in a shared app cache named by
 * SALARY_STANDARD_CACHE_KEY, under keys of the form "prefix&pageId", with a typed put and get pair
 * for each kind of data. The main entry data is handled differently from the rest. Before it is
 * cached, its standard data and the props of its contrast rows are stripped. After it is loaded,
 * both are rebuilt from the stored strings and the contrast prop list. Loaded entry data and the
 * fourth page grid id are also held in an in-process concurrent map under
 * "prefix&pageId&requestId", so repeated reads within one request skip the app cache.
 */
package kd.swc.hcdm.business.salarystandard;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;
import kd.swc.hcdm.business.stdapplication.domain.stdtab.service.SalaryStdDomainService;
import kd.swc.hcdm.common.entity.salarystandard.ContrastDataOutbound;
import kd.swc.hcdm.common.entity.salarystandard.GradeRankKeyOutbound;
import kd.swc.hcdm.common.entity.salarystandard.SalaryStdGridOutbound;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 缓存功能类
 *
 */
public class SalaryStandardCacheHelper {

    /** 薪酬标准AppCache*/
    public static final String SALARY_STANDARD_CACHE_KEY = "hcdm_salarystandard_appcache";

    /** 薪酬标准页面网格数据缓存*/
    private static final String SALARY_STANDARD_GRID_PREFIX = "salary_standard_grid_data";

    /** 差异项目网格数据缓存*/
    private static final String LITTLE_CONTRAST_SET_GRID_PREFIX = "little_contrast_set_grid_prefix";

    /** 所有数据差异项目网格数据缓存*/
    private static final String ALL_CONTRAST_SET_GRID_PREFIX = "all_contrast_set_grid_prefix";

    /** 队伍序列与薪酬级别薪档表关联关系*/
    private static final String GRADE_RANK_KEY_DATA_PREFIX = "grade_rank_key_data_prefix";

    /**薪酬标准页面第四页的gridpanel的标识*/
    private static final String STD_GRID_PAGE_ID_KEY = "std_grid_page_id_key";

    /** 薪酬标准主界面  保存时的对象主键*/
    private static final String SALARY_STANDARD_ENTRY_DATA_PREFIX = "salary_standard_entry_data";

    /** 薪酬标准主界面  最后一次计算后的对象主键*/
    private static final String SALARY_STANDARD_LASTCALC_ENTRY_DATA_PREFIX = "salary_standard_lastcalc_entry_data";

    /**队伍序列<->薪酬级别薪档对照表网格数据缓存 */
    private static final String GRADE_RANK_CONTRAST_SET_GRID_PREFIX = "grade_rank_contrast_set_grid_prefix";

    /** 薪酬标准主界面  保存时的对象主键*/
    private static final String SALARY_STANDARD_ENTRY_AP_PREFIX = "salary_standard_entry_ap";

    /** 符号定义 */
    private static final String CACHE_KEY_SEPARATOR = "&";

    /** 薪酬标准的第二页面id */
    private static final String SALARY_STANDARD_SECOND_PAGE_ID = "salary_standard_second_page_id";

    /** 薪酬标准的第四页面id */
    private static final String SALARY_STANDARD_FOURTH_PAGE_ID = "salary_standard_fourth_page_id";

    /**
     * Resolves the named app cache on each call, and every key built in this class is stored in
     * that one cache.
     */
    private static ISWCAppCache getCache() {
        return SWCAppCache.get(SALARY_STANDARD_CACHE_KEY);
    }

    /**本地缓存,用于缓存单据数据*/
    private static Map<String,Object> localCache = Maps.newConcurrentMap();
    private static Log log = LogFactory.getLog(SalaryStandardCacheHelper.class.getName());

    /**
     * 保存时需要将单据数据对象作为缓存值
     * @param pageId 页面id
     * @param obj    对象
     */
    public static void putEntryData(String pageId, Object obj){
        // Key example: pageId "p1" gives "salary_standard_entry_data&p1".
        String key = generateKey(SALARY_STANDARD_ENTRY_DATA_PREFIX,pageId);
        long start = System.currentTimeMillis();
        // The cast requires obj to be a SalaryStandardEntryData. beforeDeserialize changes the
        // caller's own object, so after this call that object has no standard data and its rows
        // have no props.
        beforeDeserialize((SalaryStandardEntryData) obj);
        getCache().put(key, obj);
        long end = System.currentTimeMillis();
        log.info("SalaryStandardCacheHelper_monitor-->putEntryData cost {}",end-start);

        // 清除本地缓存中的旧数据
        String requestId = RequestContext.get().getRequestId();
        // Dropping this request's local copy makes the next getEntryData in the same request
        // reload from the app cache instead of returning the object as it was before this save.
        // With a blank request id no local copy was stored, so nothing is removed.
        if(StringUtils.isNotBlank(requestId)){
            String localKey = generateLocalKey(SALARY_STANDARD_ENTRY_DATA_PREFIX,pageId,requestId);
            localCache.remove(localKey);
        }
    }

    /**
     * Passes null to buildStdData and sets every contrast row's props to null, which shrinks what
     * is stored. afterDeserialize restores both from getStdDataStrs and getContrastPropEntities,
     * so those must still hold the data.
     */
    private static void beforeDeserialize(SalaryStandardEntryData entryData) {
        // 清空掉缓存中的动态属性，避免影响缓存大小
        entryData.buildStdData(null);
        List<ContrastRowDataEntity> contrastRowEntities = entryData.getContrastRowEntities();
        if(CollectionUtils.isNotEmpty(contrastRowEntities)){
            for (ContrastRowDataEntity rowEntity : contrastRowEntities) {
                rowEntity.setProps(null);
            }
        }
    }

    /**
     * 序列化
     * @param entryData
     * @return
     */
    public static String serializeWithUtils(SalaryStandardEntryData entryData){
        // Applies the same stripping as putEntryData to the caller's object before turning it into
        // JSON.
        beforeDeserialize(entryData);
        return SerializationUtils.toJsonString(entryData);
    }

    /**
     * 反序列化
     * @param jsonString
     * @return
     */
    public static SalaryStandardEntryData deserializeWithUtils(String jsonString){
        // Blank or null input returns null. Otherwise the parsed object is rebuilt by
        // afterDeserialize, so it matches what getEntryData returns.
        if(StringUtils.isNotBlank(jsonString)){
            SalaryStandardEntryData entity = SerializationUtils.fromJsonString(jsonString, SalaryStandardEntryData.class);
            afterDeserialize(entity);
            return entity;
        }
        return null;
    }

    /**
     * 读取时需要将缓存对象反序列化
     * @param pageId 页面id
     * @return
     */
    public static SalaryStandardEntryData getEntryData(String pageId) {
        // 查询时先读取本地缓存
        String requestId = RequestContext.get().getRequestId();
        SalaryStandardEntryData entryData = null;
        String localKey = null;
        // When the request id is blank the local map is skipped: the object always comes from the
        // app cache and is not stored locally.
        if(StringUtils.isNotBlank(requestId)){
            localKey = generateLocalKey(SALARY_STANDARD_ENTRY_DATA_PREFIX,pageId,requestId);
            entryData = (SalaryStandardEntryData)localCache.get(localKey);
        }
        if(entryData==null){
            String key = generateKey(SALARY_STANDARD_ENTRY_DATA_PREFIX,pageId);
            long start = System.currentTimeMillis();
            // A loaded value goes through afterDeserialize before any caller sees it. On a miss,
            // entryData stays null and nothing is logged or stored.
            entryData = getCache().get(key, SalaryStandardEntryData.class);
            if(entryData!=null){
                long end = System.currentTimeMillis();
                // 恢复部分字段属性
                afterDeserialize(entryData);

                if(localKey!=null){
                    // Older entries of this page under the same prefix are removed first, so the
                    // local map holds at most one copy of this page's entry data, from the latest
                    // request that loaded it.
                    removeLocalOfPage(SALARY_STANDARD_ENTRY_DATA_PREFIX, pageId);
                    localCache.put(localKey,entryData);
                }
                log.info("SalaryStandardCacheHelper_monitor-->getEntryDataFrom Cache cost {}",end-start);
            }
        }
        return entryData;
    }

    /**
     * Standard data is rebuilt from getStdDataStrs using the reversed grade-rank sequence map
     * parsed from the stored db value. With no strings it becomes an empty list rather than null.
     * getStdBaseEntity and its grade-rank map entity are read unconditionally, so both must be
     * present.
     */
    private static void afterDeserialize(SalaryStandardEntryData entryData) {
        SalaryStdDomainService service = DomainFactory.getInstance(SalaryStdDomainService.class);
        // 解析gradeRankSeqMap
        String dbValue = entryData.getStdBaseEntity().getGradeRankSeqMapEntity().getDbValue();
        Map<String, Map<Long, Integer>> gradeRankSeqMap = service.parseGradeRankSeqMap(dbValue);
        Map<Long, String> stdDataStrs = entryData.getStdDataStrs();
        if(MapUtils.isNotEmpty(stdDataStrs)){
            List<SalaryStdDataEntity> stdDataEntities = EntityConverter.stdStrToSalaryStdDataEntity(entryData.getStdDataStrs(), entryData.getStdBaseEntity().getId(), service.reverseGradeRankSeqMap(gradeRankSeqMap));
            entryData.buildStdData(stdDataEntities);
        }else{
            entryData.buildStdData(Collections.<SalaryStdDataEntity>emptyList());
        }

        // 恢复contrastRowEntity的props属性
        List<ContrastPropEntity> contrastPropEntities = entryData.getContrastPropEntities();
        // Every row receives the same contrast prop list instance, not a copy.
        List<ContrastRowDataEntity> contrastRowEntities = entryData.getContrastRowEntities();
        if(CollectionUtils.isNotEmpty(contrastRowEntities)){
            for (ContrastRowDataEntity rowEntity : contrastRowEntities) {
                rowEntity.setProps(contrastPropEntities);
            }
        }
    }

    /**
     * 生成本地缓存key
     * @param prefix
     * @param pageId
     * @param requestId
     * @return
     */
    private static String generateLocalKey(String prefix, String pageId, String requestId){
        // The "&" is written into the format string rather than taken from CACHE_KEY_SEPARATOR.
        // clearLocalCache splits on that constant, so the two must stay equal. Example:
        // ("salary_standard_entry_data", "p1", "r9") gives "salary_standard_entry_data&p1&r9".
        return String.format("%s&%s&%s", prefix, pageId, requestId);
    }

    /**
     * 计算后的对象主键用最后一次计算为准
     * @param pageId
     * @param obj
     */
    public static void putLastCalcEntryData(String pageId, Object obj) {
        // The object is stored as given, without the stripping that putEntryData does, and
        // getLastCalcEntryData returns it without afterDeserialize. Each call for the same page
        // overwrites the previous value.
        String key = generateKey(SALARY_STANDARD_LASTCALC_ENTRY_DATA_PREFIX,pageId);
        getCache().put(key, obj);
    }

    /**
     * 读取时需要将缓存对象反序列化
     * @param pageId
     * @return
     */
    public static SalaryStandardEntryData getLastCalcEntryData(String pageId) {
        String key = generateKey(SALARY_STANDARD_LASTCALC_ENTRY_DATA_PREFIX,pageId);
        return getCache().get(key, SalaryStandardEntryData.class);
    }

    /**
     * 存入网格数据
     * @param pageId
     * @param obj
     */
    public static void putSalaryStandardGridData(String pageId, Object obj){
        String key = generateKey(SALARY_STANDARD_GRID_PREFIX,pageId);
        getCache().put(key, obj);
    }

    /**
     * 读取
     * @param pageId
     * @return
     */
    public static SalaryStdGridOutbound getSalaryStandardGridData(String pageId){
        String key = generateKey(SALARY_STANDARD_GRID_PREFIX,pageId);
        return getCache().get(key, SalaryStdGridOutbound.class);
    }

    /**
     * 存入网格数据(小数据项)
     * @param pageId
     * @param obj
     */
    public static void putLittleContrastSetGridData(String pageId, Object obj){
        String key = generateKey(LITTLE_CONTRAST_SET_GRID_PREFIX,pageId);
        getCache().put(key, obj);
    }

    /**
     * 读取(小数据项)
     * @param pageId
     * @return
     */
    public static ContrastDataOutbound getLittleContrastSetGridData(String pageId){
        String key = generateKey(LITTLE_CONTRAST_SET_GRID_PREFIX,pageId);
        // Little and all contrast grid data use separate prefixes, so both versions for one page
        // can be cached at the same time.
        return getCache().get(key, ContrastDataOutbound.class);
    }

    /**
     * 存入网格数据(所有项)
     * @param pageId
     * @param obj
     */
    public static void putAllContrastSetGridData(String pageId, Object obj){
        String key = generateKey(ALL_CONTRAST_SET_GRID_PREFIX,pageId);
        getCache().put(key, obj);
    }

    /**
     * 读取(所有项)
     * @param pageId
     * @return
     */
    public static ContrastDataOutbound getAllContrastSetGridData(String pageId){
        String key = generateKey(ALL_CONTRAST_SET_GRID_PREFIX,pageId);
        return getCache().get(key, ContrastDataOutbound.class);
    }

    /**
     * 存入队伍序列与薪酬级别薪档map数据
     * @param pageId
     * @param data
     */
    public static void putGradeRankKeyData(String pageId, Object data){
        String key = generateKey(GRADE_RANK_KEY_DATA_PREFIX,pageId);
        getCache().put(key, data);
    }

    /**
     * 读取队伍序列与薪酬级别薪档map数据
     * @param pageId
     * @return
     */
    public static GradeRankKeyOutbound getGradeRankKeyData(String pageId){
        String key = generateKey(GRADE_RANK_KEY_DATA_PREFIX,pageId);
        return getCache().get(key, GradeRankKeyOutbound.class);
    }

    /**
     * 存入薪酬标准的第四页的gridId
     * @param pageId
     * @param data
     */
    public static void putStdGridPageId(String pageId, Object data){
        String key = generateKey(STD_GRID_PAGE_ID_KEY,pageId);
        getCache().put(key, data);
        // The value goes to both the app cache and the local map, after older local copies for
        // this page are removed, so a getStdGridPageId in the same request is served locally.
        String localKey = generateLocalKey(STD_GRID_PAGE_ID_KEY, pageId, RequestContext.get().getRequestId());
        removeLocalOfPage(STD_GRID_PAGE_ID_KEY, pageId);
        localCache.put(localKey, data);
    }

    /**
     * 读取薪酬标准的第四页的gridId
     * @param pageId
     * @return
     */
    public static String getStdGridPageId(String pageId){
        // The local map is checked first. On a miss, the app cache value, if any, becomes this
        // page's only local copy.
        String localKey = generateLocalKey(STD_GRID_PAGE_ID_KEY, pageId, RequestContext.get().getRequestId());
        String gridPageId = (String) localCache.get(localKey);
        if(gridPageId == null) {
            String gridPageIdKey = generateKey(STD_GRID_PAGE_ID_KEY,pageId);
            gridPageId = getCache().get(gridPageIdKey, String.class);
            if(gridPageId != null) {
                removeLocalOfPage(STD_GRID_PAGE_ID_KEY, pageId);
                localCache.put(localKey, gridPageId);
            }
        }
        return gridPageId;
    }

    /**
     * 存入队伍序列<->薪酬级别薪档对照表网格数据
     * @param pageId
     * @param obj
     */
    public static void putGradeRankContrastSetGridData(String pageId, Object obj){
        String key = generateKey(GRADE_RANK_CONTRAST_SET_GRID_PREFIX,pageId);
        getCache().put(key, obj);
    }

    /**
     * 读取队伍序列<->薪酬级别薪档对照表网格数据
     * @param pageId
     * @return
     */
    public static ContrastDataOutbound getContrastSetGridDataWithGradeRank(String pageId){
        String key = generateKey(GRADE_RANK_CONTRAST_SET_GRID_PREFIX,pageId);
        return getCache().get(key, ContrastDataOutbound.class);
    }

    /**
     * 清理主对象数据和页面网格数据
     * @param pageId
     */
    public static void clearCache(String pageId){
        // Removes the entry data, standard grid, little contrast grid and last calculation keys
        // from the app cache; values under the other prefixes for this page stay there. Local
        // copies are dropped for every prefix of the page.
        String key1 = generateKey(SALARY_STANDARD_ENTRY_DATA_PREFIX,pageId);
        String key2 = generateKey(SALARY_STANDARD_GRID_PREFIX,pageId);
        String key3 = generateKey(LITTLE_CONTRAST_SET_GRID_PREFIX,pageId);
        String key4 = generateKey(SALARY_STANDARD_LASTCALC_ENTRY_DATA_PREFIX,pageId);
        getCache().remove(key1);
        getCache().remove(key2);
        getCache().remove(key3);
        getCache().remove(key4);
        clearLocalCache(pageId);
    }


    private static void clearLocalCache(String pageId) {
        for (Map.Entry<String, Object> entry : localCache.entrySet()) {
            String key = entry.getKey();
            // "&" has no special meaning in a regular expression, so split cuts on the literal
            // character. Local keys look like "prefix&pageId&requestId", so split[1] is the page
            // id, provided the page id itself contains no "&".
            String[] split = key.split(CACHE_KEY_SEPARATOR);
            if(split.length>=2&& SWCStringUtils.equals(split[1], pageId)){
                // A concurrent map allows removal while its entry set is being iterated, without a
                // ConcurrentModificationException.
                localCache.remove(key);
            }
        }
    }

    /**
     * 本地缓存中一个页面只保留最近一次请求的数据，旧请求的数据在写入前移除
     */
    private static void removeLocalOfPage(String prefix, String pageId) {
        // Example: prefix "std_grid_page_id_key" and pageId "p1" give "std_grid_page_id_key&p1&",
        // which matches that page's local keys for every request id. The trailing separator stops
        // page "p1" from matching keys of page "p10".
        String pageKey = generateKey(prefix, pageId) + CACHE_KEY_SEPARATOR;
        localCache.keySet().removeIf(key -> key.startsWith(pageKey));
    }

    /**
     * 生成缓存key
     * @param prefix
     * @param pageId
     * @return
     */
    private static String generateKey(String prefix, String pageId){
        return String.format("%s&%s", prefix, pageId);
    }

    /**
     * 缓存薪酬标准 的第二页面id
     * @param pageId
     * @param secondPageId
     * */
    public static void putSecondPageId(String pageId, String secondPageId){
        // The second and fourth page ids are plain strings under their own prefixes, and
        // clearCache does not remove them.
        String key = generateKey(SALARY_STANDARD_SECOND_PAGE_ID,pageId);
        getCache().put(key, secondPageId);
    }

    public static String getSecondPageId(String pageId){
        String key = generateKey(SALARY_STANDARD_SECOND_PAGE_ID,pageId);
        return getCache().get(key,String.class);
    }

    /**
     * 缓存薪酬标准 的第四页面id
     * @param pageId
     * @param secondPageId
     * */
    public static void putFourthPageId(String pageId, String secondPageId){
        String key = generateKey(SALARY_STANDARD_FOURTH_PAGE_ID,pageId);
        getCache().put(key, secondPageId);
    }

    public static String getFourthPageId(String pageId){
        String key = generateKey(SALARY_STANDARD_FOURTH_PAGE_ID,pageId);
        return getCache().get(key,String.class);
    }
}
