// Stand-in for the platform class kd.bos.metadata.entity.EntityMetadata: only the members this project calls.
package kd.bos.metadata.entity;

/** The design-time metadata of an entity, handed to the field builders. */
public class EntityMetadata {
}
