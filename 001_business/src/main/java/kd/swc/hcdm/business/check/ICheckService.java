/*
 * Contract for running checkSql on a database route. A failed result's data set is listed by
 * CheckDataHelper.checkPoint.
 */
package kd.swc.hcdm.business.check;

import java.util.Set;

import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbp.common.util.BaseResult;

public interface ICheckService {

    Log logger = LogFactory.getLog(ICheckService.class);

    BaseResult<Set<Object>> doCheck(DBRoute dbRoute, String checkSql);
}
