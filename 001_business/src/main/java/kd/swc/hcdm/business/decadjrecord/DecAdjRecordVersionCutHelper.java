package kd.swc.hcdm.business.decadjrecord;

/**
 * @Description : 定调薪记录表版本切换帮助类
 */
public class DecAdjRecordVersionCutHelper {

}
