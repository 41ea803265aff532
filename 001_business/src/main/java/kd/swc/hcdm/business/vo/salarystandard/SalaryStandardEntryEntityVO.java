/*
 * Serializable value object that carries a data-preparation policy, a list of standard entry
 * entities, a minimum count and a dimension type together. The four-argument constructor fills
 * every field at once, while the no-argument one leaves references null and minCount at 0 for
 * setter-based population.
 */
package kd.swc.hcdm.business.vo.salarystandard;

import java.io.Serializable;
import java.util.List;

import kd.swc.hcdm.business.enums.StdDimensionsType;

/**
 * @Description: 标准分录实体VO
 *
 */
public class SalaryStandardEntryEntityVO implements Serializable
{
    /**
     * A fixed value keeps earlier serialized instances readable after the class changes; altering
     * it makes those streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 323576237519994297L;
    // 数据策略
    private SalaryStandardPreDataParam preDataPolicy;
    // 标准分录实体列表
    private List<SalaryStandardEntryEntity> salaryStandardEntryEntities;
    /**
     * These fields are serialized with the object, so the runtime classes of the policy, the list
     * and its elements must be Serializable or writing throws NotSerializableException.
     */
    private int minCount;
    private StdDimensionsType type;

    public SalaryStandardEntryEntityVO()
    {
    }

    public SalaryStandardEntryEntityVO(SalaryStandardPreDataParam preDataPolicy,
                                       List<SalaryStandardEntryEntity> salaryStandardEntryEntities,
                                       int minCount,StdDimensionsType type)
    {
        this.preDataPolicy = preDataPolicy;
        // The list reference is stored as given and returned as is by the getter, so caller and
        // holder share the same list.
        this.salaryStandardEntryEntities = salaryStandardEntryEntities;
        this.minCount = minCount;
        this.type = type;
    }

    public StdDimensionsType getType() {
        return type;
    }

    public void setType(StdDimensionsType type) {
        this.type = type;
    }

    public SalaryStandardPreDataParam getPreDataPolicy()
    {
        return preDataPolicy;
    }

    public void setPreDataPolicy(SalaryStandardPreDataParam preDataPolicy)
    {
        this.preDataPolicy = preDataPolicy;
    }

    public List<SalaryStandardEntryEntity> getSalaryStandardEntryEntities()
    {
        return salaryStandardEntryEntities;
    }

    public void setSalaryStandardEntryEntities(List<SalaryStandardEntryEntity> salaryStandardEntryEntities)
    {
        this.salaryStandardEntryEntities = salaryStandardEntryEntities;
    }

    public int getMinCount()
    {
        return minCount;
    }

    public void setMinCount(int minCount)
    {
        this.minCount = minCount;
    }
}
