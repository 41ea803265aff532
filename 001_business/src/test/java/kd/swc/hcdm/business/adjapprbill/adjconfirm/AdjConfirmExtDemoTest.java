/*
 * Registers AdjConfirmExtDemo at the extension point that sets how many adjustment confirmation
 * SMS messages may be sent. The test then calls the demo through the HR plug-in proxy and expects
 * it to set the count on the event to two.
 */
package kd.swc.hcdm.business.adjapprbill.adjconfirm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.Host;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.IDecAdjApprExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event.OnGetAdjConfirmSmsSendNumEvent;

class AdjConfirmExtDemoTest {
    /**
     * The point key is the interface name, then '#', then the method name. Registration and proxy
     * creation must use the same string, or the proxy finds nothing.
     */
    private static final String POINT = "kd.sdk.swc.hcdm.business.extpoint.adjapprbill.IDecAdjApprExtPlugin#onGetAdjConfirmSmsSendNum";

    @BeforeEach
    void setUp() {
        // Runs before each test, so each test registers its own extension on a freshly reset host.
        Host.reset();
    }

    @Test
    void theDemoExtensionAllowsTwoSmsSendings() {
        OnGetAdjConfirmSmsSendNumEvent event = new OnGetAdjConfirmSmsSendNumEvent();
        HRPlugInProxyFactory.register(POINT, new AdjConfirmExtDemo());

        // callReplaceIfPresent runs the lambda on the registered extension. The lambda returns
        // null because only its effect on the event is checked.
        HRPlugInProxyFactory.create(null, IDecAdjApprExtPlugin.class, POINT, null).callReplaceIfPresent(ext -> {
            ext.onGetAdjConfirmSmsSendNum(event);
            return null;
        });

        assertEquals(2, event.getSmsSendNum());
    }
}
