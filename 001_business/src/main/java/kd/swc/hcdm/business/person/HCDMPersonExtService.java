package kd.swc.hcdm.business.person;

import java.util.Map;

import kd.sdk.swc.hcdm.business.extpoint.person.IHCDMPersonExtService;

/**
 * @Description 人员处理拓展点
 */
public class HCDMPersonExtService implements IHCDMPersonExtService {

    /**
     * 编号修改拓展点，默认空实现
     * @param param
     * [{oriNumber:"原编号",newNumber:"新编号"}]
     */
    @Override
    public void modifyPersonNumber(Map<String, Object> param) {

    }
}
