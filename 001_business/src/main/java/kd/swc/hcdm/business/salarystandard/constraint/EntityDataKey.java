/*
 * Pairs an entity number with one primary key id, and flattens EntityData groups, each holding one
 * entity number and many ids, into one such pair per id.
 */
package kd.swc.hcdm.business.salarystandard.constraint;

import com.google.common.collect.Lists;

import java.util.List;

import kd.swc.hcdm.business.salarystandard.constraint.graph.EntityData;

/**
 * 实体编码与主键id的组合
 */
public class EntityDataKey {
    private String entityNumber;
    private Long pkId;

    /**
     * getEntityDataKeys builds each key through this no-arg constructor and then the two setters.
     */
    public EntityDataKey() {
    }

    public EntityDataKey(String entityNumber, Long pkId) {
        this.entityNumber = entityNumber;
        this.pkId = pkId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public Long getPkId() {
        return pkId;
    }

    public void setPkId(Long pkId) {
        this.pkId = pkId;
    }

    /**
     * Output keeps input order, entity by entity and id by id; an entity with ids 5, 7 and 9
     * yields three keys sharing its entity number. Repeated ids are kept, and a null input list or
     * null pkIds throws NullPointerException.
     */
    public static List<EntityDataKey> getEntityDataKeys(List<EntityData> allEntityData) {
        List<EntityDataKey> entityDataKeys = Lists.newArrayListWithExpectedSize(10);
        for (EntityData entityData : allEntityData) {
            String entityNumber = entityData.getEntityNumber();
            List<Long> pkIds = entityData.getPkIds();
            for (Long pkId : pkIds) {
                EntityDataKey entityDataKey = new EntityDataKey();
                entityDataKey.setEntityNumber(entityNumber);
                entityDataKey.setPkId(pkId);
                entityDataKeys.add(entityDataKey);
            }
        }
        return entityDataKeys;
    }

    @Override
    public String toString() {
        return "EntityDataKey{" +
                "entityNumber='" + entityNumber + '\'' +
                ", pkId=" + pkId +
                '}';
    }
}
