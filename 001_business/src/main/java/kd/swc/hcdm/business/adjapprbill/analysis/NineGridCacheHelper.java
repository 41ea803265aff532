/*
 * Keeps two per-bill values in one application cache named by CACHEKEY_NINEGRID: a combined scheme
 * and standard-item identifier, and a do-not-prompt flag. Each value is keyed by a fixed prefix
 * joined to the bill number with an underscore, so the two kinds never collide for the same bill.
 * Values are put as Object and read back as String.
 */
package kd.swc.hcdm.business.adjapprbill.analysis;

import java.util.StringJoiner;

import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;

public class NineGridCacheHelper {

    private static final String CACHEKEY_NINEGRID = "cachekey_hcdm_ninegrid_cachekey";
    /** 调薪申请单单号 */
    private static final String KEY_ADJAPPROVAL_BILLNO = "key_adjapproval_billno";
    /** 不再提示标记  */
    private static final String KEY_NOT_PROMPT = "key_not_prompt";

    /** 连接符 */
    private static final String DELIMITER = "_";

    /**
     * 获取缓存对象
     * @return ISWCAppCache
     */
    private static ISWCAppCache getCache(){
        // Every call looks the cache up by the same fixed name, so all methods share one store.
        return SWCAppCache.get(CACHEKEY_NINEGRID);
    }

    /**
     * 放入缓存，保存方案ID+标准项ID
     *
     * @param billno        调薪申请单单号
     * @param combinationId 方案ID，标准项ID
     */
    public static void putCfgIdAndStdItemId(final String billno, final Object combinationId) {
        // The key becomes "key_adjapproval_billno_" followed by the bill number, e.g.
        // "key_adjapproval_billno_B001".
        getCache().put(NineGridCacheHelper.generateKey(KEY_ADJAPPROVAL_BILLNO, billno), combinationId);
    }

    /**
     * 从缓存中获取方案ID+标准项ID
     *
     * @param billno 调薪申请单单号
     * @return 方案ID+标准项ID
     */
    public static String getCfgIdAndStdItemId(final String billno) {
        return getCache().get(NineGridCacheHelper.generateKey(KEY_ADJAPPROVAL_BILLNO, billno), String.class);
    }

    /**
     * 放入缓存，是否提示标记
     *
     * @param billno 调薪申请单单号
     * @param flag   对应调薪申请单单号,单据是否再提示标记
     */
    public static void putNotpromptFlag(final String billno, final Object flag) {
        getCache().put(NineGridCacheHelper.generateKey(KEY_NOT_PROMPT, billno), flag);
    }

    /**
     * 从缓存中获取再提示标记
     *
     * @param billno 调薪申请单单号
     * @return 再提示标记
     */
    public static String getNotpromptFlag(final String billno) {
        return getCache().get(NineGridCacheHelper.generateKey(KEY_NOT_PROMPT, billno), String.class);
    }

    /**
     * 生成缓存key值
     *
     * @param keyElements 关键词
     * @return key值
     */
    public static String generateKey(final String... keyElements) {
        // For example, ("a", "b") gives "a_b", and no elements give an empty string.
        final StringJoiner sj = new StringJoiner(DELIMITER);
        for (final String keyElement : keyElements) {
            sj.add(keyElement);
        }
        return sj.toString();
    }

    /**
     * 根据关键词，返回具体的内容
     *
     * @param combinationKey 关键词
     * @return 内容
     */
    public static String[] parseKey(final String combinationKey) {
        // Splits on every underscore, including those inside the prefixes, so "key_not_prompt_B1"
        // gives four parts: key, not, prompt and B1.
        return combinationKey.split(DELIMITER);
    }
}
