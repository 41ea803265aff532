/*
 * Extension service for the sync template setting form that decides which business items its F7
 * picker offers. It builds two filters and hands them to the event through its setter, leaving the
 * caller to apply them.
 */
package kd.swc.hcdm.business.salaryadjsync;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.IAdjSalSynTmplSetExtService;
import kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.event.AdjSalSynTmplSetEvent;
import kd.swc.hsbp.common.enums.DataTypeEnum;

/** <p> 薪酬福利管理云 - 薪酬调整核定 - 薪酬调整同步配置 业务扩展点</p>
 * 接口及事件封装在扩展服务SDK kd.sdk.swc.hcdm.business.extpoint.adjsalsyn工程
 *
 * @Description 薪酬调整数据同步配置扩展服务
 */
public class AdjSalSynTmplSetExtService implements IAdjSalSynTmplSetExtService {

    /**
     * 薪酬调整数据同步配置中业务项目F7的过滤条件
     *
     * @param adjSalSynTmplSetEvent 薪酬调整数据同步配置参数上下文
     */
    @Override
    public void getF7BizItemFilter(AdjSalSynTmplSetEvent adjSalSynTmplSetEvent) {
        // 只取金额类型、周期为1的业务项目
        List<QFilter> qFilters = Lists.newArrayListWithExpectedSize(10);
        qFilters.add(new QFilter("datatype.id", "=", DataTypeEnum.AMOUNT.getDbId()));
        qFilters.add(new QFilter("cycle", "=", "1"));
        // The two filters go in as separate list entries rather than one combined QFilter.
        adjSalSynTmplSetEvent.setqFilters(qFilters);
    }
}
