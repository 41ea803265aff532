/*
 * Describes one grade or rank row of a salary standard as an id, an index and a display name,
 * serializable and mutable through setters.
 */
package kd.swc.hcdm.business.vo.salarystandard;

import java.io.Serializable;

/**
 * @Description: 标准分录实体（薪等/薪档的一行：标识、序号、显示名称）
 *
 */
public class SalaryStandardEntryEntity implements Serializable
{
    private static final long serialVersionUID = -5527734218360441842L;
    // 薪等/薪档标识
    private Long id;
    // 序号
    private int index;
    // 显示名称
    private String displayName;

    public SalaryStandardEntryEntity()
    {
    }

    /**
     * Sets all three fields at once; the id may be null, while index is a primitive that stays 0
     * when the empty constructor is used instead.
     */
    public SalaryStandardEntryEntity(Long id, int index, String displayName)
    {
        this.id = id;
        this.index = index;
        this.displayName = displayName;
    }

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }
}
