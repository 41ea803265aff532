package kd.sdk.swc.hcdm.business.extpoint.person;

import java.util.Map;

/**
 * 人员处理扩展点
 */
public interface IHCDMPersonExtService {

    /**
     * 员工编号修改：[{oriNumber:"原编号",newNumber:"新编号"}]
     */
    void modifyPersonNumber(Map<String, Object> param);
}
