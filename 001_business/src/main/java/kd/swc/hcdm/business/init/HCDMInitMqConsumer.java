/*
 * Initialization message-queue consumer that keeps CommonInitConsumer's behavior and adds only a
 * logger.
 */
package kd.swc.hcdm.business.init;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.init.CommonInitConsumer;

public class HCDMInitMqConsumer extends CommonInitConsumer {

	private static Log LOGGER = LogFactory.getLog(HCDMInitMqConsumer.class);
}
