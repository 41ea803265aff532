/*
 * Carries both the request and the answer of IHcdmContrastPropExtPlugin.loadContrastPropValue.
 * File ids or person query parameters, together with the property configs, go in, and propValues
 * comes back. Every field is stored by reference, starts null or false, and changes only through
 * its setter.
 */
package kd.sdk.swc.hcdm.business.extpoint.salarystd.event;

import java.util.List;
import java.util.Map;

import kd.sdk.swc.hcdm.common.adj.PersonQueryParam;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;

/**
 * 对照属性加载事件：档案id或人员查询参数、对照属性配置；扩展写回 档案/任岗人员id -> 对照属性id -> 值
 */
public class ContrastPropLoadEvent {

    private List<Long> adjFileIdList;

    private List<PersonQueryParam> personQueryParams;

    private List<ContrastPropConfigEntity> propCfgList;

    /**
     * False unless setVersion(true) is called; this class gives the flag no meaning.
     */
    private boolean version;

    /**
     * Null until the extension sets it. For example, {5001 -> {7 -> 12.5}} gives property 7 the
     * value 12.5 for id 5001.
     */
    private Map<Long, Map<Long, Object>> propValues;

    public List<Long> getAdjFileIdList() {
        return adjFileIdList;
    }

    public void setAdjFileIdList(List<Long> adjFileIdList) {
        this.adjFileIdList = adjFileIdList;
    }

    public List<PersonQueryParam> getPersonQueryParams() {
        return personQueryParams;
    }

    public void setPersonQueryParams(List<PersonQueryParam> personQueryParams) {
        this.personQueryParams = personQueryParams;
    }

    public List<ContrastPropConfigEntity> getPropCfgList() {
        return propCfgList;
    }

    public void setPropCfgList(List<ContrastPropConfigEntity> propCfgList) {
        this.propCfgList = propCfgList;
    }

    public boolean isVersion() {
        return version;
    }

    public void setVersion(boolean version) {
        this.version = version;
    }

    public Map<Long, Map<Long, Object>> getPropValues() {
        return propValues;
    }

    public void setPropValues(Map<Long, Map<Long, Object>> propValues) {
        this.propValues = propValues;
    }
}
