/*
 * Flattens a stored StdMatchResult JSON by concatenating every grade's GradeRankKey list into one
 * JSON array, which drops the grade-id grouping; element order follows the map's iteration order.
 */
package kd.swc.hcdm.business.adjapprbill;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.orm.util.StringUtils;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankKey;
import kd.swc.hcdm.business.matchprop.entity.StdMatchResult;

public class SimplifyJsonHelper {
    /**
     * 将旧的匹配结果转换为GradeRankKey列表
     *
     * @param matchResult 旧的数据结构
     * @return 新的数据结构
     */
    public static String parseOldJsonStringToNewJsonString(String matchResult) {
        // Null or empty input returns null without parsing.
        if (StringUtils.isEmpty(matchResult)) {
            return null;
        }
        StdMatchResult stdMatchResult = JSON.parseObject(matchResult, StdMatchResult.class);
        Map<Long, List<GradeRankKey>> gradeRankMap = stdMatchResult.getGradeRankMap();
        List<GradeRankKey> gradeRankEntryValueList = new ArrayList<>(10);
        // Lists are simply appended, so the same key appearing under several grades is kept each
        // time.
        for (Map.Entry<Long, List<GradeRankKey>> gradeRankEntry : gradeRankMap.entrySet()) {
            List<GradeRankKey> gradeRankEntryValue = gradeRankEntry.getValue();
            gradeRankEntryValueList.addAll(gradeRankEntryValue);
        }
        return JSON.toJSONString(gradeRankEntryValueList);
    }
}
