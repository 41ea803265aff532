/*
 * Describes how data tied to a country is cleared when the country changes. A Builder collects, in
 * call order, one ClearPolicy per entity field key (each with a clearing mode, a lock-check flag
 * and a custom-handling flag), plus a map from field key to error info and a flag for deleting
 * master data. build() hands the builder's own list and map to the new CountryPolicy, and callers
 * then read the policies in order and look up messages by field key.
 */
package kd.swc.hcdm.business.country;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.swc.hcdm.common.enums.HCDMErrInfoEnum;

/*
 * 变更国家前清理数据策略
 */
public class CountryPolicy {

    /*
    * 清理数据策略集合
    * */
    private List<ClearPolicy> clearPolicies;
    //取消确认后是否删除主数据
    private boolean delAfterConfirm;

    /**
     * Keyed by field key and read through getMsg. It can become null through setMsgMap or the
     * builder's msgMap setter.
     */
    private Map<String, HCDMErrInfoEnum> msgMap;

    /**
     * The builder's list and map are shared, not copied, so put calls made on the same builder
     * after build() also show up in this instance.
     */
    private CountryPolicy(Builder builder) {
        this.delAfterConfirm = builder.delAfterConfirm;
        this.msgMap = builder.msgMap;
        this.clearPolicies = builder.clearPolicies;
    }

    /**
     * The returned builder starts with an empty policy list, an empty message map and
     * delAfterConfirm set to false.
     */
    public static Builder createInstance() {
        return new Builder();
    }


    public static class Builder {
        /*
         * 清理数据策略集合
         * */
        private List<ClearPolicy> clearPolicies;

        //取消确认后是否删除主数据
        private boolean delAfterConfirm = false;

        private Map<String, HCDMErrInfoEnum> msgMap;

        public Builder() {
            this.clearPolicies = new ArrayList<>(10);
            this.msgMap = new HashMap<>(4);
        }

        /**
         * A null list or map is replaced by an empty one, so the put methods can append straight
         * away.
         */
        public Builder(List<ClearPolicy> clearPolicies, boolean delAfterConfirm, Map<String, HCDMErrInfoEnum> msgMap) {
            this.clearPolicies = clearPolicies;
            if (null == clearPolicies) {
                this.clearPolicies = new ArrayList<>(10);
            }

            this.delAfterConfirm = delAfterConfirm;

            this.msgMap = msgMap;
            if (null == msgMap) {
                this.msgMap = new HashMap<>(4);
            }

        }


        public Builder delAfterConfirm(boolean delAfterConfirm) {
            this.delAfterConfirm = delAfterConfirm;
            return this;
        }

        /**
         * Accepts null as well; putErrorInfoEnum then creates a new map the next time it is
         * called.
         */
        public Builder msgMap(Map<String, HCDMErrInfoEnum> msgMap) {
            this.msgMap = msgMap;
            return this;
        }


        /**
         * The map is a HashMap, so putting the same fieldKey twice keeps only the later error
         * info.
         */
        public Builder putErrorInfoEnum(String fieldKey, HCDMErrInfoEnum hcdmErrInfoEnum) {
            if (null == msgMap) {
                msgMap = new HashMap<>(4);
            }

            msgMap.put(fieldKey, hcdmErrInfoEnum);
            return this;
        }

        /**
         * Same as the four-argument form with doCustom set to false.
         */
        public Builder putClearPolicy(String fieldKey, CountryPolicy.ClearDataPolicyEnum clearPolicyEnum, boolean needLock) {
            this.putClearPolicy(fieldKey, clearPolicyEnum, needLock, false);
            return this;
        }

        /**
         * Entries are appended with no duplicate check. Putting "amount" twice gives two
         * ClearPolicy entries, kept in insertion order.
         */
        public Builder putClearPolicy(String fieldKey, CountryPolicy.ClearDataPolicyEnum clearPolicyEnum, boolean needLock, boolean doCustom) {
            if (null == clearPolicies) {
                clearPolicies = new ArrayList<>(10);
            }
            clearPolicies.add(new ClearPolicy(fieldKey, clearPolicyEnum, needLock, doCustom));

            return this;
        }

        /*
         * 简化put参数，校验锁固定为true
         * */
        public Builder putClearPolicy(String fieldKey, CountryPolicy.ClearDataPolicyEnum clearPolicyEnum) {
            // Forwards to the three-argument form with needLock set to true, which in turn sets
            // doCustom to false.
            return this.putClearPolicy(fieldKey, clearPolicyEnum, true);
        }

        /*
         * 简化put方法，使用默认清理策略，校验锁固定为false
         * @param fieldKey   添加的实体属性
         * */
        public Builder putClearPolicy(String fieldKey, boolean doCustom) {
            // The null mode is turned into DELETE_DATA_ONLY by the ClearPolicy constructor.
            return this.putClearPolicy(fieldKey, null, false, doCustom);
        }

        public CountryPolicy build() {
            return new CountryPolicy(this);
        }
    }

    /**
     * 变更国家后处理关联数据的策略，包含多个策略
     */
    public enum ClearDataPolicyEnum {

        /*
         *仅删除 分录字段的数据
         */

        DELETE_DATA_ONLY(HCDMErrInfoEnum.COMMON_DELETE_DATA_ONLY),
        /*
         * 不存在排除引用，一定能删
         */

        COMMON_DELETE_ENTITY_REFERENCE(HCDMErrInfoEnum.COMMON_DELETE_ENTITY_REFERENCE);


        /**
         * Each clearing mode carries its own error info. The field is package-private and has no
         * getter.
         */
        HCDMErrInfoEnum hcdmErrInfoEnum;

        ClearDataPolicyEnum(HCDMErrInfoEnum hcdmErrInfoEnum) {
            this.hcdmErrInfoEnum = hcdmErrInfoEnum;
        }

    }

    /**
     * 对某一实体属性的 取消确认 校验 和清理操作的封装
     */
    public static class ClearPolicy {

        private String fieldKey;
        private ClearDataPolicyEnum clearPolicyEnum;

        /**
         * The only constructor always overwrites this default with its argument.
         */
        private boolean needLock = true;
        /**
         * 为true表示客制化删除字段，需要实现CountryRefChanged接口的clearCountryRefData方法，删除当前国家下字段
         */
        private boolean doCustom = false;

        /**
         * A null mode falls back to DELETE_DATA_ONLY, and there is no setter for the mode, so
         * getClearPolicyEnum never returns null.
         */
        public ClearPolicy(String fieldKey, ClearDataPolicyEnum clearPolicyEnum, boolean needLock, boolean doCustom) {
            this.fieldKey = fieldKey;
            this.clearPolicyEnum = clearPolicyEnum;
            if (null == clearPolicyEnum) {
                this.clearPolicyEnum = ClearDataPolicyEnum.DELETE_DATA_ONLY;
            }
            this.needLock = needLock;
            this.doCustom = doCustom;
        }

        public String getFieldKey() {
            return fieldKey;
        }

        public ClearDataPolicyEnum getClearPolicyEnum() {
            return clearPolicyEnum;
        }

        public boolean isNeedLock() {
            return needLock;
        }

        public boolean isDoCustom() {
            return doCustom;
        }

        public void setDoCustom(boolean doCustom) {
            this.doCustom = doCustom;
        }
    }

    /**
     * Returns the live list, so callers who add to it change this policy. When the list is null, a
     * new empty list is returned without being stored.
     */
    public List<ClearPolicy> getClearPolicies() {
        if (null == clearPolicies) {
            return new ArrayList<>(0);
        }
        return clearPolicies;
    }

    public void setClearPolicies(List<ClearPolicy> clearPolicies) {
        this.clearPolicies = clearPolicies;
    }


    public boolean isDelAfterConfirm() {
        return delAfterConfirm;
    }

    public void setDelAfterConfirm(boolean delAfterConfirm) {
        this.delAfterConfirm = delAfterConfirm;
    }

    public Map<String, HCDMErrInfoEnum> getMsgMap() {
        return msgMap;
    }

    /**
     * Returns null both when the map is null and when the key is absent.
     */
    public HCDMErrInfoEnum getMsg(String key) {
        if (null != msgMap) {
            return msgMap.get(key);
        }
        return null;
    }

    public void setMsgMap(Map<String, HCDMErrInfoEnum> msgMap) {
        this.msgMap = msgMap;
    }

}
