/*
 * The caller fills in the candidates and the property configs, and the extension answers through
 * setPropValues. Every field is stored as given. version is a plain flag that is false unless set,
 * and this class gives it no further meaning.
 */
package kd.sdk.swc.hcdm.business.extpoint.salarystd.event;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;

/**
 * 候选人对照属性加载事件：候选人及其数据、对照属性配置；扩展写回属性值
 */
public class CandContrastPropLoadEvent {

    private Map<Long, DynamicObject> candidateToDysMap;

    private List<ContrastPropConfigEntity> propCfg;

    private boolean version;

    /**
     * Null until set, so a reader must handle null. The outer key is a candidate id and the inner
     * key a property config id; for example, {101 -> {7 -> "A"}} gives candidate 101 the value "A"
     * for property 7.
     */
    private Map<Long, Map<Long, Object>> propValues;

    public Map<Long, DynamicObject> getCandidateToDysMap() {
        return candidateToDysMap;
    }

    public void setCandidateToDysMap(Map<Long, DynamicObject> candidateToDysMap) {
        this.candidateToDysMap = candidateToDysMap;
    }

    public List<ContrastPropConfigEntity> getPropCfg() {
        return propCfg;
    }

    public void setPropCfg(List<ContrastPropConfigEntity> propCfg) {
        this.propCfg = propCfg;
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
