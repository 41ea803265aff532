/*
 * Wraps the raw string that SalaryStandardEntryData.buildStdData reads through getDbValue.
 */
package kd.sdk.swc.hcdm.common.stdtab;

/**
 * 薪等薪档的存储序号映射，dbValue 为 JSON：{"grade":{薪等标识:序号},"rank":{薪档标识:序号}}
 */
public class GradeRankSeqMapEntity {

    private String dbValue;

    public String getDbValue() {
        return dbValue;
    }

    public void setDbValue(String dbValue) {
        this.dbValue = dbValue;
    }
}
