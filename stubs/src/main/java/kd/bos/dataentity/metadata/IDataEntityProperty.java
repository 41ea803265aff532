// Stand-in for the platform interface kd.bos.dataentity.metadata.IDataEntityProperty: only the members this project calls.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty extends IMetadata {
    LocaleString getDisplayName();

    String getAlias();

    IDataEntityType getParent();

    boolean isDbIgnore();
}
