/*
 * Example extension plugin that fixes the number of adjustment-confirmation SMS sends at 2 by
 * setting it on the event.
 */
package kd.swc.hcdm.business.adjapprbill.adjconfirm;

import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.IDecAdjApprExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event.OnGetAdjConfirmSmsSendNumEvent;

public class AdjConfirmExtDemo implements IDecAdjApprExtPlugin {

	@Override
	public void onGetAdjConfirmSmsSendNum(OnGetAdjConfirmSmsSendNumEvent event) {
		// 短信发送次数设置为2
		event.setSmsSendNum(2);
	}
	
}
