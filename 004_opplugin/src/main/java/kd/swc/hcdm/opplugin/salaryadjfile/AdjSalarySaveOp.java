package kd.swc.hcdm.opplugin.salaryadjfile;

import kd.swc.hsbp.opplugin.web.SWCCoreBaseBillOp;

/**
 * 调薪单保存服务类
 *
 */
public class AdjSalarySaveOp extends SWCCoreBaseBillOp {

}
