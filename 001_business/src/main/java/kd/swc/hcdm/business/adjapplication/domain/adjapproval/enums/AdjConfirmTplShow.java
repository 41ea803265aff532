/*
 * Describes the actions an online confirmation template can show, confirm and refuse, each
 * carrying a string code, a localizable label and a lowercase key. getKeysByCode turns a list of
 * stored codes into those keys by looking each one up through getByCode.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums;

import com.google.common.collect.Lists;

import java.util.List;

import kd.swc.hsbp.common.entity.SWCI18NParam;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 *     线上确认模板参数枚举
 * </p>
 */
public enum AdjConfirmTplShow {

    /**
     * 确认 1
     */
    CONFIRMED("1", new SWCI18NParam("确认", "AdjConfirmTplShow_1", "swc-hcdm-business"), "confirm"),
    /**
     * 拒绝 2
     */
    REFUSED("2", new SWCI18NParam("拒绝", "AdjConfirmTplShow_2", "swc-hcdm-business"), "refuse");

    private String       code;

    private SWCI18NParam nameParam;

    /**
     * Template key for this action, e.g. "confirm" for code "1" and "refuse" for code "2".
     */
    private String key;



    AdjConfirmTplShow(String code, SWCI18NParam nameParam, String key) {
        this.code = code;
        this.nameParam = nameParam;
        this.key = key;

    }

    public String getCode() {
        return code;
    }

    public SWCI18NParam getNameParam() {
        return nameParam;
    }

    public String getKey() {
        return key;
    }

    /**
     * Returns the constant whose code equals the argument, or null when none does, including for a
     * null code.
     */
    public static AdjConfirmTplShow getByCode(String code) {
        for (AdjConfirmTplShow value : AdjConfirmTplShow.values()) {
            if (value != null && StringUtils.equals(value.getCode(), code)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Maps each code in order to its key and silently drops codes with no constant, so ["2", "9",
     * "1"] yields ["refuse", "confirm"]; the result can be shorter than the input, and the list
     * itself must not be null because its size is read first.
     */
    public static List<String> getKeysByCode(List<String> codes) {
        List<String> keys = Lists.newArrayListWithCapacity(codes.size());
        for (String code : codes) {
            AdjConfirmTplShow adjConfirmTplShow = AdjConfirmTplShow.getByCode(code);
            if (adjConfirmTplShow != null) {
                keys.add(adjConfirmTplShow.getKey());
            }
        }
        return keys;
    }
}
