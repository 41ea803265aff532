/*
 * Holds a grade count, a rank count and a range string, and converts between that string and a
 * list of GradeRankValue intervals. setRangeCodeArr writes the string from a list, and
 * getRuntimeRangeCodeArr parses it back, so a list of non-negative bounds survives the round trip.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.util.ArrayList;
import java.util.List;

/**
 * 合计行的薪等薪档范围。范围编码按 薪等序号 * rankNum + 薪档序号 计，一段连续编码为一个 GradeRankValue；
 * rangeCodeString 是它们的存储形式 "begin-end,begin-end"，为空表示范围未设置或全部。
 */
public class GradeRankRangeDBEntity {

    private int gradeNum;

    private int rankNum;

    private String rangeCodeString;

    public int getGradeNum() {
        return gradeNum;
    }

    public void setGradeNum(int gradeNum) {
        this.gradeNum = gradeNum;
    }

    public int getRankNum() {
        return rankNum;
    }

    public void setRankNum(int rankNum) {
        this.rankNum = rankNum;
    }

    public String getRangeCodeString() {
        return rangeCodeString;
    }

    public void setRangeCodeString(String rangeCodeString) {
        this.rangeCodeString = rangeCodeString;
    }

    /**
     * Joins each interval as begin-end with commas between, e.g. [(0,4),(7,7)] gives "0-4,7-7". A
     * null or empty list stores the empty string, not null.
     */
    public void setRangeCodeArr(List<GradeRankValue> rangeCodeArr) {
        StringBuilder codes = new StringBuilder();
        if (rangeCodeArr != null) {
            for (GradeRankValue value : rangeCodeArr) {
                if (codes.length() > 0) {
                    codes.append(',');
                }
                codes.append(value.getBeginValue()).append('-').append(value.getEndValue());
            }
        }
        this.rangeCodeString = codes.toString();
    }

    /**
     * 范围编码，每次调用都从 rangeCodeString 解析出新的列表
     */
    public List<GradeRankValue> getRuntimeRangeCodeArr() {
        List<GradeRankValue> result = new ArrayList<>(10);
        if (rangeCodeString == null || rangeCodeString.trim().isEmpty()) {
            return result;
        }
        // Each piece is split on the hyphen, taking the first part as begin and the last as end,
        // so a bare "7" gives (7,7). A non-numeric part throws NumberFormatException.
        for (String code : rangeCodeString.split(",")) {
            String[] bounds = code.trim().split("-");
            result.add(new GradeRankValue(Integer.parseInt(bounds[0]), Integer.parseInt(bounds[bounds.length - 1])));
        }
        return result;
    }
}
