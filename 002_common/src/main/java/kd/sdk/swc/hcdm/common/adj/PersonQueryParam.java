/*
 * Names a person by a string type code and a depEmpId. Because the type is a String, comparisons
 * must use equals. depEmpId is a boxed Long, so it may be null.
 */
package kd.sdk.swc.hcdm.common.adj;

/**
 * 取对照属性值的人员；personType 2 表示按任岗人员取
 */
public class PersonQueryParam {

    private String personType;

    private Long depEmpId;

    public String getPersonType() {
        return personType;
    }

    public void setPersonType(String personType) {
        this.personType = personType;
    }

    public Long getDepEmpId() {
        return depEmpId;
    }

    public void setDepEmpId(Long depEmpId) {
        this.depEmpId = depEmpId;
    }
}
