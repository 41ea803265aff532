/*
 * Keeps one ordered chain of nodes per source entity id. Each node names an entity and the field
 * on it that refers to the entity of the next node. relate builds the chain: the first call for a
 * source creates a head node for that source, and each later call with a field name attaches the
 * field to the current last node and appends the target. For example, relate("a","f","b") gives
 * [a(f), b], and then relate("a","g","c") gives [a(f), b(g), c]. The class is Serializable and has
 * map accessors, so a chain can be rebuilt from JSON.
 */
package kd.swc.hcdm.opplugin.validator;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;

public class EntityRelationLink implements Serializable {

    private static final long serialVersionUID = 8201244451260062001L;

    /**
     * Maps each source entity id to its chain; the head of each chain is the source entity itself.
     */
    private Map<String,LinkedList<EntityRelationNode>> relationMap = new HashMap<>();

    public EntityRelationLink() {
    }

    public Map<String, LinkedList<EntityRelationNode>> getRelationMap() {
        return relationMap;
    }

    public void setRelationMap(Map<String, LinkedList<EntityRelationNode>> relationMap) {
        this.relationMap = relationMap;
    }

    static class EntityRelationNode implements Serializable {

        private static final long serialVersionUID = 8319244451260062001L;

        public EntityRelationNode() {
        }

        private String entityId;

        /**
         * The field on this node's entity that refers to the next node's entity; it stays null on
         * the last node.
         */
        private String refFileName;

        public String getEntityId() {
            return entityId;
        }

        public void setEntityId(String entityId) {
            this.entityId = entityId;
        }

        public String getRefFileName() {
            return refFileName;
        }

        public void setRefFileName(String refFileName) {
            this.refFileName = refFileName;
        }
    }

    /**
     * Returns null for a source that has never been related.
     */
    public LinkedList<EntityRelationNode> getLink(String sourceEntity){
        return relationMap.get(sourceEntity);
    }

    /**
     * With an empty field name, this only makes sure the chain exists and returns its last node.
     */
    public EntityRelationNode relate(String sourceEntity,String refFileName, String refTarget) {
        LinkedList<EntityRelationNode> link = relationMap.get(sourceEntity);
        if(link == null){
            link = initLink(sourceEntity);
        }
        if(StringUtils.isNotEmpty(refFileName)) {
            EntityRelationNode node = new EntityRelationNode();
            node.setEntityId(refTarget);
            link.getLast().setRefFileName(refFileName);
            link.add(node);
        }
        return link.getLast();
    }

    /**
     * The new chain holds just the source node, so getLast in relate always has a node to work on.
     */
    private LinkedList<EntityRelationNode> initLink(String sourceEntity) {
        LinkedList<EntityRelationNode> list = Lists.newLinkedList();
        relationMap.put(sourceEntity,list);
        EntityRelationNode node = new EntityRelationNode();
        node.setEntityId(sourceEntity);
        list.offer(node);
        return list;
    }
}
