/*
 * Turns a palette choice into a list of colour strings. Each Color constant carries a twelve-shade
 * hex array running from light to dark. A ColorParam names the palette, how many shades to take, a
 * prefix to prepend and a key. getColors picks a start shade from the count and walks the array.
 * batchGetColors runs getColors for each param and groups the resulting lists by key. The class
 * holds only static data and methods, so callers never create it.
 */
package kd.swc.hcdm.business;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.util.CollectionUtils;

/**
 * 描述：颜色管理
 */
public class HCDMColorHelper {

    private HCDMColorHelper() {

    }

    /**
     * 红 0-11是从浅红到深红
     */
    private final static String[] RED = {"FFF0F1", "FFE2E5", "FFCCD1", "FFBBC2", "FF929D", "F57582", "E65E67",
            "D9333B", "B8292F", "800D00", "660A00", "520800"};

    /**
     * 橘 0-11是从浅橘到深橘
     */
    private final static String[] ORANGE = {"FFF8EB", "FFF0D5", "FFE7BA", "FFD591", "FFBC5C", "FFA960", "F88D48",
            "DD7836", "AD4E00", "873800", "702F00", "5C2600"};

    /**
     * 黄 0-11是从浅黄到深黄
     */
    private final static String[] YELLOW = {"FEFFE6", "FDFFCE", "FFFFB8", "FFF690", "FFE86B", "FBE139", "F4D40A",
            "D4B106", "AD8B00", "876800", "705600", "5C4700"};

    /**
     * 绿 0-11是从浅绿到深绿
     */
    private final static String[] GREEN = {"EFFCE3", "E6FDD1", "D9F7BE", "B7EBBF", "95DE64", "73D13D", "52C41A",
            "389E0D", "237804", "135200", "237804", "135200"};

    /**
     * 青 0-11是从浅青到深青
     */
    private final static String[] CYAN = {"E8FFFB", "D3FFF8", "B5F5EC", "87E8DE", "45DAD1", "26C9C3", "0FB4B4",
            "06868A", "00646C", "00474F", "00373D", "002E33"};

    /**
     * 蓝 0-11是从浅蓝到深蓝
     */
    private final static String[] BLUE = {"F5FCFF", "E6F7FF", "BAE7FF", "91D5FF", "69C0FF", "40A9FF", "1890FF",
            "096DD9", "0050B3", "003A8C", "003073", "002559"};

    /**
     * 紫 0-11是从浅紫到深紫
     */
    private final static String[] PURPLE = {"FAF5FF", "F8EFFF", "EFDBFF", "D3ADF7", "B889EA", "9F69E2", "8049C6",
            "531DAB", "391085", "22075E", "190545", "10032B"};

    /**
     * 红紫
     */
    private final static String[] RED_PURPLE = {"FCF2F6", "FCE2ED", "FFD6E7", "FFADD2", "F78ABF", "F273B5", "EC58A9",
            "C41D7F", "9E106B", "780650", "610541", "520436"};

    /**
     * 橘红
     */
    private final static String[] ORANGE_RED = {"FFF2EB", "FFE4D6", "FFD2B9", "FFB186", "FF8F50", "FF762A", "F55C0B",
            "D94F03", "AD2102", "871400", "701100", "5C0E00"};

    /**
     * 橘黄
     */
    private final static String[] ORANGE_YELLOW = {"FFFBE6", "FFF7CD", "FFF1B8", "FFE58F", "FFD666", "FFC53D", "FAAD14",
            "D48806", "AD6800", "874D00", "704000", "5C3400"};

    /**
     * 蓝紫
     */
    private final static String[] BLUE_PURPLE = {"F5F8FF", "F0F5FF", "D6E4FF", "ADC6FF", "8BA2FF", "6682F5", "4465EB",
            "1D39C4", "10239E", "061178", "050D5E", "040A45"};

    /**
     * 黄绿
     */
    private final static String[] YELLOW_GREEN = {"F9FFDB", "F4FFB8", "EAFF8F", "D3F261", "BAE637", "A0D911", "7CB305",
            "5B8C00", "3F6600", "2B4500", "203300", "192900"};

    /**
     * Picks the first shade from how many colours are wanted, so small sets skip the palest
     * shades: 1 to 8 start at index 2, 9 to 11 start at index 1, and 0, negatives or 12 and above
     * start at 0. The sequential path in getColors relies on these starts keeping start plus count
     * within twelve. For example, 8 colours use indices 2 to 9 and 11 colours use indices 1 to 11.
     */
    private static int getStartIndex(int num) {
        switch (num) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8: {
                return 2;
            }
            case 9:
            case 10:
            case 11: {
                return 1;
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * Returns null for a null param, otherwise exactly num prefixed strings. A num of 0 gives an
     * empty list, and a negative num makes the ArrayList constructor throw
     * IllegalArgumentException.
     */
    public static List<String> getColors(ColorParam param) {
        if (null == param) {
            return null;
        }
        int step = 1;
        int num = param.getNum();
        List<String> list = new ArrayList<>(num);

        int startIndex = getStartIndex(num);
        Color color = param.getColor();
        String[] values = color.getValues();
        int length = values.length;
        // Start 0 covers counts of 12 or more, so indices wrap with modulo: 14 colours use shades
        // 0 to 11 and then 0 and 1 again.
        if (startIndex == 0) {
            for (int i = startIndex; i < num; i++) {
                list.add(param.getPrefix() + values[i % length]);
            }
        } else {
            // Here shades are taken in order from the start index. For example, BLUE with num 3
            // and prefix "#" gives #BAE7FF, #91D5FF and #69C0FF.
            for (int i = 0; i < num; i++) {
                list.add(param.getPrefix() + values[startIndex]);
                startIndex += step;
            }
        }
        return list;
    }

    /**
     * Returns null for a null or empty list. A later param with the same key replaces the earlier
     * list in the map.
     */
    public static Map<String, List<String>> batchGetColors(List<ColorParam> params) {
        if (CollectionUtils.isEmpty(params)) {
            return null;
        }
        int size = params.size();
        Map<String, List<String>> map = new HashMap<>(size);
        for (ColorParam param : params) {
            String key = param.getKey();
            map.put(key, getColors(param));
        }
        return map;
    }

    /**
     * code: 1,2,3,
     */
    @SuppressWarnings("unused")
    public enum Color {
        // 蓝紫
        BLUE_PURPLE(1, HCDMColorHelper.BLUE_PURPLE),
        // 蓝
        BLUE(2, HCDMColorHelper.BLUE),
        // 青
        CYAN(3, HCDMColorHelper.CYAN);

        /**
         * color的code
         */
        private int code;

        /**
         * color的values
         */
        private String[] values;

        /**
         * The values array is stored as given, so the enum constant and the helper's static array
         * are the same object.
         */
        Color(int code, String[] values) {
            this.code = code;
            this.values = values;
        }

        public int getCode() {
            return code;
        }

        public String[] getValues() {
            return values;
        }

    }

    /**
     * Has getters only, so its values are fixed at construction. The key is read only by
     * batchGetColors, and the constructor takes num before color.
     */
    public static class ColorParam {
        private String key;
        private Color color;
        private int num;
        private String prefix;

        public ColorParam(String key, int num, Color color, String prefix) {
            this.key = key;
            this.num = num;
            this.color = color;
            this.prefix = prefix;
        }

        public String getKey() {
            return key;
        }

        public int getNum() {
            return num;
        }

        public Color getColor() {
            return color;
        }

        public String getPrefix() {
            return prefix;
        }
    }

}
