/*
 * Carries the fields checked for an adjustment file or one part of it: id, boId, personId,
 * depempId, a bsed and bsled date pair, and the SalaryAdjFilePartEnum naming the part. Plain
 * setters fill it, and no field is validated.
 */
package kd.swc.hcdm.common.entity.adjfile;

import java.util.Date;

import kd.swc.hcdm.common.enums.SalaryAdjFilePartEnum;

/**
 * 定调薪档案（或它的一部分）的校验数据
 */
public class AdjFileInfo {

    /**
     * Ids are primitive longs, so an unset id reads as 0, never null.
     */
    private long id;

    private long boId;

    private long personId;

    private long depempId;

    /**
     * The Date objects are stored by reference, not copied.
     */
    private Date bsed;

    private Date bsled;

    private SalaryAdjFilePartEnum adjFilePart;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getBoId() {
        return boId;
    }

    public void setBoId(long boId) {
        this.boId = boId;
    }

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public long getDepempId() {
        return depempId;
    }

    public void setDepempId(long depempId) {
        this.depempId = depempId;
    }

    public Date getBsed() {
        return bsed;
    }

    public void setBsed(Date bsed) {
        this.bsed = bsed;
    }

    public Date getBsled() {
        return bsled;
    }

    public void setBsled(Date bsled) {
        this.bsled = bsled;
    }

    public SalaryAdjFilePartEnum getAdjFilePart() {
        return adjFilePart;
    }

    public void setAdjFilePart(SalaryAdjFilePartEnum adjFilePart) {
        this.adjFilePart = adjFilePart;
    }
}
