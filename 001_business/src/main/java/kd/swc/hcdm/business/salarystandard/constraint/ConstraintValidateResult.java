/*
 * Mutable holder for one constraint check's outcome: the entity that was checked, a propConfigId,
 * the primary keys that did not match, and related node names.
 */
package kd.swc.hcdm.business.salarystandard.constraint;

import com.google.common.collect.Lists;

import java.util.List;

public class ConstraintValidateResult {
    private String validateEntity;
    private Long propConfigId;
    private List<Long> notMatchPkIds;
    /**
     * Starts as an empty list, while the other fields stay null until set; the getter returns this
     * live list, so callers can add names to it directly.
     */
    private List<String> relationNodeName = Lists.newArrayListWithExpectedSize(10);

    public String getValidateEntity() {
        return validateEntity;
    }

    public void setValidateEntity(String validateEntity) {
        this.validateEntity = validateEntity;
    }

    public List<Long> getNotMatchPkIds() {
        return notMatchPkIds;
    }

    public void setNotMatchPkIds(List<Long> notMatchPkIds) {
        this.notMatchPkIds = notMatchPkIds;
    }

    public List<String> getRelationNodeName() {
        return relationNodeName;
    }

    public void setRelationNodeName(List<String> relationNodeName) {
        this.relationNodeName = relationNodeName;
    }

    public Long getPropConfigId() {
        return propConfigId;
    }

    public void setPropConfigId(Long propConfigId) {
        this.propConfigId = propConfigId;
    }
}
