// Stand-in for the platform interface kd.hr.hbp.business.application.newhismodel.IHisModelController: only the members this project calls.
package kd.hr.hbp.business.application.newhismodel;

import kd.hr.hbp.business.domain.model.newhismodel.api.HisDiscardApiBo;

/** Operations of the history model. */
public interface IHisModelController {
    void discardBoData(HisDiscardApiBo bo);
}
