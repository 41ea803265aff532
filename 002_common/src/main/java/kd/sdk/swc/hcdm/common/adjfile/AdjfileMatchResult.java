/*
 * Holds the outcome of one file version match: a version record or an error reason. Both fields
 * start null and are set independently. The class itself does not keep them mutually exclusive, so
 * readers should test the version before trusting the enum.
 */
package kd.sdk.swc.hcdm.common.adjfile;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 定调薪档案版本的匹配结果；匹配不到时 adjfileVersion 为 null，原因见 adjfileNotFoundErrorEnum
 */
public class AdjfileMatchResult {

    private DynamicObject adjfileVersion;

    private AdjfileNotFoundErrorEnum adjfileNotFoundErrorEnum;

    public DynamicObject getAdjfileVersion() {
        return adjfileVersion;
    }

    public void setAdjfileVersion(DynamicObject adjfileVersion) {
        this.adjfileVersion = adjfileVersion;
    }

    public AdjfileNotFoundErrorEnum getAdjfileNotFoundErrorEnum() {
        return adjfileNotFoundErrorEnum;
    }

    public void setAdjfileNotFoundErrorEnum(AdjfileNotFoundErrorEnum adjfileNotFoundErrorEnum) {
        this.adjfileNotFoundErrorEnum = adjfileNotFoundErrorEnum;
    }
}
