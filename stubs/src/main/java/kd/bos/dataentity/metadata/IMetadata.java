// Stand-in for the platform interface kd.bos.dataentity.metadata.IMetadata: only the members this project calls.
package kd.bos.dataentity.metadata;

public interface IMetadata {
    String getName();
}
