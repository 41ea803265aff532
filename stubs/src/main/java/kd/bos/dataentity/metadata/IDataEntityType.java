// Stand-in for the platform interface kd.bos.dataentity.metadata.IDataEntityType: only the members this project calls.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType extends IMetadata {
    DataEntityPropertyCollection getProperties();
}
