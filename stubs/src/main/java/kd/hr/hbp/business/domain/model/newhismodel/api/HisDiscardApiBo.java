// Stand-in for the platform class kd.hr.hbp.business.domain.model.newhismodel.api.HisDiscardApiBo: only the members this project calls.
package kd.hr.hbp.business.domain.model.newhismodel.api;

import java.util.Set;

/** What to discard: the business objects (boids) of one entity, for an event. */
public class HisDiscardApiBo {
    private String entityNumber;
    private Set<Long> boIdSet;
    private Long eventId;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public Set<Long> getBoIdSet() {
        return boIdSet;
    }

    public void setBoIdSet(Set<Long> boIdSet) {
        this.boIdSet = boIdSet;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }
}
