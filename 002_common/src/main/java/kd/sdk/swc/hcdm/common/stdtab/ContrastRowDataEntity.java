/*
 * Keeps one table row in two views of its property values and turns the row into the strings that
 * are saved. Writing through setStdContrastArrValue, or editing the lists it returns, changes only
 * the positional view. The keyed map is rebuilt from it by saveChange, by setProps, or by
 * getStdPropValueMap while the map is still null. props, the value lists and the range are all
 * mutable and held by reference, so callers that share one row should clone it before editing.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

/**
 * 薪酬标准表的一个合计行：各对照属性取的值和薪等薪档范围。
 * 属性值有两种形式：stdContrastArrValue 按 props 的顺序排列，stdPropValueMap 按对照属性配置id；
 * setStdContrastData 由后者得到前者，saveChange 由前者得到后者。存库时属性值为 stdPropValueMap 的 JSON，
 * 范围为 serializeGradeRank 的结果。
 */
public class ContrastRowDataEntity implements Cloneable {

    /**
     * Position of the row in the table; it is kept separately from seq and is not derived from it.
     */
    private int rowIndex;

    private int seq;

    /**
     * Fixes the order of stdContrastArrValue: entry i of the array belongs to
     * props.get(i).getPropConfigId().
     */
    private List<ContrastPropEntity> props;

    /**
     * Positional view. It may be shorter or longer than props; arrToMap then uses only the
     * overlap.
     */
    private List<List<Long>> stdContrastArrValue;

    /**
     * Keyed view. When built here it is a LinkedHashMap that follows props order. It is null until
     * first built or set.
     */
    private Map<Long, List<Long>> stdPropValueMap;

    private GradeRankRangeDBEntity gradeRankRangeDBEntity;

    public ContrastRowDataEntity() {
    }

    /**
     * Leaves stdPropValueMap null, so the first getStdPropValueMap call builds it from the array
     * and props given here.
     */
    public ContrastRowDataEntity(int rowIndex, List<List<Long>> stdContrastArrValue, List<ContrastPropEntity> props,
            GradeRankRangeDBEntity gradeRankRangeDBEntity, int seq) {
        this.rowIndex = rowIndex;
        this.stdContrastArrValue = stdContrastArrValue;
        this.props = props;
        this.gradeRankRangeDBEntity = gradeRankRangeDBEntity;
        this.seq = seq;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public List<ContrastPropEntity> getProps() {
        return props;
    }

    /**
     * 换 props 时两种形式保持一致：先把当前 stdContrastArrValue 同步到 stdPropValueMap，再按新的 props 重排
     */
    public void setProps(List<ContrastPropEntity> props) {
        // Must run before props is replaced, because arrToMap pairs array entries with the old
        // props. Example: with old props [A,B] and array [[1],[2]], replacing props with [B,A]
        // first would give the map B -> [1].
        saveChange();
        this.props = props;
        // If the new props is null, the map is kept and the array stays in its old order.
        if (props != null && stdPropValueMap != null) {
            setStdContrastData(stdPropValueMap);
        }
    }

    public List<List<Long>> getStdContrastArrValue() {
        return stdContrastArrValue;
    }

    /**
     * Accepts a raw List whose element types are not checked here. stdPropValueMap is not updated
     * until saveChange runs.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setStdContrastArrValue(List stdContrastArrValue) {
        this.stdContrastArrValue = stdContrastArrValue;
    }

    /**
     * 对照属性配置id -> 取值；从未设置时由 stdContrastArrValue 和 props 得出
     */
    public Map<Long, List<Long>> getStdPropValueMap() {
        if (stdPropValueMap == null) {
            // With props null, arrToMap returns an empty map. It is returned fresh and not cached,
            // so a call made after props is set can still build the real map.
            if (props == null) {
                return arrToMap();
            }
            // Cached once props exists, so later replacements in the array are not seen here until
            // saveChange or setProps rebuilds the map.
            stdPropValueMap = arrToMap();
        }
        return stdPropValueMap;
    }

    public void setStdPropValueMap(Map<Long, List<Long>> stdPropValueMap) {
        this.stdPropValueMap = stdPropValueMap;
    }

    /**
     * 按对照属性配置id设置取值，并按 props 的顺序重建 stdContrastArrValue（没有取值的属性为空列表）
     */
    public void setStdContrastData(Map<Long, List<Long>> stdContrastData) {
        // A null argument becomes an empty LinkedHashMap, so the array built below then holds one
        // empty list per prop.
        this.stdPropValueMap = stdContrastData == null ? new LinkedHashMap<>(16) : stdContrastData;
        if (props == null) {
            // Without props there is no order to follow, so the array takes the map's own
            // iteration order and drops the ids.
            this.stdContrastArrValue = new ArrayList<>(stdPropValueMap.values());
            return;
        }
        List<List<Long>> arr = new ArrayList<>(props.size());
        for (ContrastPropEntity prop : props) {
            // A prop with no entry in the map gets a new empty list. Example: props [A,B] with map
            // {B:[7]} gives [[], [7]]. That empty list is not put into the map, so items added to
            // it reach the map only through saveChange.
            List<Long> values = stdPropValueMap.get(prop.getPropConfigId());
            // The array and the map now share the same list objects, so adding to one of those
            // lists shows in both views.
            arr.add(values == null ? new ArrayList<>(0) : values);
        }
        this.stdContrastArrValue = arr;
    }

    public GradeRankRangeDBEntity getGradeRankRangeDBEntity() {
        return gradeRankRangeDBEntity;
    }

    public void setGradeRankRangeDBEntity(GradeRankRangeDBEntity gradeRankRangeDBEntity) {
        this.gradeRankRangeDBEntity = gradeRankRangeDBEntity;
    }

    /**
     * 薪等薪档范围编码，未设置范围时为空列表
     */
    public List<GradeRankValue> getRangeCode() {
        // Returns a fresh empty list when no range is set, so callers can iterate without a null
        // check; adding to it changes nothing stored.
        return gradeRankRangeDBEntity == null ? new ArrayList<>(0) : gradeRankRangeDBEntity.getRuntimeRangeCodeArr();
    }

    /**
     * 把对 stdContrastArrValue 的修改同步到 stdPropValueMap
     */
    public void saveChange() {
        // Without both the array and props there is nothing to pair, so the existing map is left
        // as it is.
        if (stdContrastArrValue != null && props != null) {
            stdPropValueMap = arrToMap();
        }
    }

    public String getStdPropValueDBVal() {
        // The keys are Long, so WriteNonStringKeyAsString writes them as JSON string keys, as in
        // {"101":[5,6]}. If the map is already cached, array replacements not yet passed through
        // saveChange are left out.
        return JSON.toJSONString(getStdPropValueMap(), SerializerFeature.WriteNonStringKeyAsString);
    }

    public String getGradeRankRangeDBVal() {
        // Goes through the static serializer, so saving and reloading use one format.
        return serializeGradeRank(gradeRankRangeDBEntity);
    }

    private Map<Long, List<Long>> arrToMap() {
        Map<Long, List<Long>> map = new LinkedHashMap<>(16);
        if (stdContrastArrValue == null || props == null) {
            // Returns an empty map rather than null, so callers can iterate straight away.
            return map;
        }
        // Stops at the shorter of the two lists. Example: props [A,B,C] with array [[1],[2]] gives
        // {A:[1], B:[2]} and leaves C out. Extra array entries are dropped the same way.
        for (int i = 0; i < props.size() && i < stdContrastArrValue.size(); i++) {
            List<Long> values = stdContrastArrValue.get(i);
            // A null entry becomes an empty list. If a config id appears twice in props, put keeps
            // the later value, but the key stays in its first position.
            map.put(props.get(i).getPropConfigId(), values == null ? new ArrayList<>(0) : values);
        }
        return map;
    }

    /**
     * 复制一行：属性值列表是新的，可以单独修改
     */
    @Override
    public ContrastRowDataEntity clone() {
        try {
            // super.clone copies props and gradeRankRangeDBEntity by reference, so the copy shares
            // them with the original. Only the value lists are copied below.
            ContrastRowDataEntity copy = (ContrastRowDataEntity) super.clone();
            if (stdContrastArrValue != null) {
                // Both the outer list and the inner lists are new, so editing either row's values
                // leaves the other alone. Null entries stay null.
                copy.stdContrastArrValue = new ArrayList<>(stdContrastArrValue.size());
                for (List<Long> values : stdContrastArrValue) {
                    copy.stdContrastArrValue.add(values == null ? null : new ArrayList<>(values));
                }
            }
            if (stdPropValueMap != null) {
                // The new map keeps the source's key order. Even where the source's array and map
                // shared list objects, the copy's two views get separate lists and no longer
                // affect each other.
                copy.stdPropValueMap = new LinkedHashMap<>(16);
                stdPropValueMap.forEach((key, values) -> copy.stdPropValueMap.put(key, values == null ? null : new ArrayList<>(values)));
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable. Wrapping the exception keeps
            // clone free of a checked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 范围的存储形式：{"gradeNum":..,"rankNum":..,"rangeCode":"begin-end,..."}；范围为 null 时为 null
     */
    public static String serializeGradeRank(GradeRankRangeDBEntity entity) {
        if (entity == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        // Only these three values are saved. Anything else the range entity holds is not part of
        // the stored form and is gone after a reload.
        json.put("gradeNum", entity.getGradeNum());
        json.put("rankNum", entity.getRankNum());
        json.put("rangeCode", entity.getRangeCodeString());
        return json.toJSONString();
    }

    /**
     * serializeGradeRank 的逆过程；空串为 null
     */
    public static GradeRankRangeDBEntity deserializeGradeRank(String value) {
        // Whitespace-only text also counts as empty, so "  " gives null too.
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        // Malformed text makes parseObject throw; there is no fallback.
        JSONObject json = JSON.parseObject(value);
        GradeRankRangeDBEntity entity = new GradeRankRangeDBEntity();
        // getIntValue yields 0 for a missing key, so stored text without gradeNum reloads as grade
        // 0 instead of failing.
        entity.setGradeNum(json.getIntValue("gradeNum"));
        entity.setRankNum(json.getIntValue("rankNum"));
        // getString yields null for a missing rangeCode, and that null is passed on to
        // setRangeCodeString as is.
        entity.setRangeCodeString(json.getString("rangeCode"));
        return entity;
    }
}
