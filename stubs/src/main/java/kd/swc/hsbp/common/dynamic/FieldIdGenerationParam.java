// Stand-in for the platform interface kd.swc.hsbp.common.dynamic.FieldIdGenerationParam: only the members this project calls.
package kd.swc.hsbp.common.dynamic;

/** Makes the id (key) of a dynamically generated field from its parts. */
public interface FieldIdGenerationParam {
    String generateFieldId();
}
