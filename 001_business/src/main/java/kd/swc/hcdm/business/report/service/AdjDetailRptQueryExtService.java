package kd.swc.hcdm.business.report.service;

import kd.sdk.swc.hcdm.business.extpoint.report.IAdjDetailRptExtService;

/**
 * Desc 查询薪酬调整明细表需要的扩展点服务
 */
public class AdjDetailRptQueryExtService implements IAdjDetailRptExtService {
}
