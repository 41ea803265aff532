/*
 * Serializable parameter type with no fields of its own beyond its serialization version id.
 */
package kd.swc.hcdm.business.vo.salarystandard;

import java.io.Serializable;

/**
 * @Description: 标准分录预数据参数（生成宽表列代号的数据策略）
 *
 */
public class SalaryStandardPreDataParam implements Serializable
{
    private static final long serialVersionUID = 4410920367723165038L;
}
