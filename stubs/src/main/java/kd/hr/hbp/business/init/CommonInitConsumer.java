// Stand-in for the platform class kd.hr.hbp.business.init.CommonInitConsumer: only the members this project calls.
package kd.hr.hbp.business.init;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.init.InitInParam;
import kd.hr.hbp.common.init.InitOutParam;

/**
 * The initialisation queue's consumer. The application's service is named after the consumer:
 * {@code XxxMqConsumer} hands its messages to {@code XxxDomainDataService} in the same package.
 * A message is a map: "step" (see AbstractInitDomainDataService.execute), "batchNumber" (Long),
 * "info" (the rows: "data", "idmapping"), "bizIdMap" and "rollbackFilters" (for rollbacks).
 * The message is acked when the step ran, denied when it failed.
 */
public abstract class CommonInitConsumer implements MessageConsumer {
    private static final Log LOG = LogFactory.getLog(CommonInitConsumer.class);
    private InitOutParam lastOutParam;

    @Override
    @SuppressWarnings("unchecked")
    public void onMessage(Object message, String messageId, boolean resend, MessageAcker acker) {
        try {
            Map<String, Object> msg = (Map<String, Object>) message;
            AbstractInitDomainDataService service = createService();
            service.init(new InitInParam((Long) msg.get("batchNumber")), (Map<String, Object>) msg.get("info"),
                    (Map<String, List<Long>>) msg.get("bizIdMap"), (List<QFilter>) msg.get("rollbackFilters"));
            service.execute((String) msg.get("step"));
            lastOutParam = service.getInitOutParam();
            acker.ack(messageId);
        } catch (Exception e) {
            LOG.error("init message " + messageId + " failed", e);
            acker.deny(messageId);
        }
    }

    protected AbstractInitDomainDataService createService() throws ReflectiveOperationException {
        String name = getClass().getName().replaceFirst("MqConsumer$", "DomainDataService");
        return (AbstractInitDomainDataService) Class.forName(name, true, getClass().getClassLoader())
                .getDeclaredConstructor().newInstance();
    }

    /** What the last step reported. */
    public InitOutParam getLastOutParam() {
        return lastOutParam;
    }
}
