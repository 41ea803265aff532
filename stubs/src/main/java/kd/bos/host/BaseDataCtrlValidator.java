// Part of the stand-in host: the base-data control checks that a save or submit runs for its entity.
package kd.bos.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import kd.bos.bd.annotation.BaseDataCtrlBusinessSPIParam;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.validate.AbstractValidator;
import kd.swc.hsbp.business.ctrldata.AbstractSwcBizRepeatService;

/**
 * Runs, by their order, the base-data control services registered on the {@code bdctrl} line of
 * {@code kd-plugins.properties} whose {@link BaseDataCtrlBusinessSPIParam} names the entity. A data
 * entity that a service finds repeated (among the stored objects and the ones before it) gets the
 * service's message.
 */
final class BaseDataCtrlValidator extends AbstractValidator {
    private final String entity;

    BaseDataCtrlValidator(String entity) {
        this.entity = entity;
    }

    @Override
    public void validate() {
        List<AbstractSwcBizRepeatService> services = new ArrayList<>();
        for (String className : PlugInRegistry.baseDataCtrlServices()) {
            Object service = TypesContainer.createInstance(className);
            BaseDataCtrlBusinessSPIParam param = service.getClass().getAnnotation(BaseDataCtrlBusinessSPIParam.class);
            if (param != null && Arrays.asList(param.entityIds()).contains(entity)) {
                services.add((AbstractSwcBizRepeatService) service);
            }
        }
        services.sort(Comparator.comparingInt(s -> s.getClass().getAnnotation(BaseDataCtrlBusinessSPIParam.class).order()));
        DynamicObject[] objects = new DynamicObject[dataEntities.length];
        for (int i = 0; i < objects.length; i++) {
            objects[i] = dataEntities[i].getDataEntity();
        }
        for (AbstractSwcBizRepeatService service : services) {
            int repeated = 0;
            for (int i = 0; i < objects.length; i++) {
                List<String> msgs = service.checkRepeat(Arrays.copyOf(objects, i + 1));
                if (msgs.size() > repeated) {
                    addErrorMessage(dataEntities[i], msgs.get(repeated));
                    repeated = msgs.size();
                }
            }
        }
    }
}
