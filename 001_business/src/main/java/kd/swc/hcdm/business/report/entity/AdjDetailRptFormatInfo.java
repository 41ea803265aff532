/*
 * Serializable format holder for report columns that declares no field beyond its serialization
 * version.
 */
package kd.swc.hcdm.business.report.entity;

import java.io.Serializable;

/**
 * 定调薪明细报表动态列的格式信息（由 AdjDetailRptColumnInfo 持有）
 */
public class AdjDetailRptFormatInfo implements Serializable {

    private static final long serialVersionUID = -6427709811907340513L;

}
