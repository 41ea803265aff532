// Stand-in for the platform class kd.hr.hbp.common.util.DomainFactory: only the members this project calls.
package kd.hr.hbp.common.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * One instance of each domain service per JVM. A concrete class is made with its no-argument
 * constructor; for an interface or abstract class its implementation "Impl" (same package or
 * sub-package "impl") is made. Each public one-argument setter whose parameter type is a domain
 * service (@HrDomainEntity) is then given that service's one instance; an instance is registered
 * before its setters are filled, so services that refer to each other get the same instances.
 */
public class DomainFactory {
    private static final Map<Class<?>, Object> INSTANCES = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getInstance(Class<T> type) {
        Object instance = INSTANCES.get(type);
        if (instance == null) {
            instance = create(type);
            INSTANCES.put(type, instance);
            inject(instance);
        }
        return (T) instance;
    }

    private static void inject(Object instance) {
        for (Method method : instance.getClass().getMethods()) {
            if (!method.getName().startsWith("set") || method.getParameterCount() != 1
                    || Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class<?> paramType = method.getParameterTypes()[0];
            if (!paramType.isAnnotationPresent(HrDomainEntity.class)) {
                continue;
            }
            try {
                method.invoke(instance, getInstance(paramType));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot set " + method.getName() + " of "
                        + instance.getClass().getName(), e);
            }
        }
    }

    private static Object create(Class<?> type) {
        try {
            Class<?> impl = type;
            if (type.isInterface() || Modifier.isAbstract(type.getModifiers())) {
                String pkg = type.getPackage().getName();
                String name = type.getSimpleName() + "Impl";
                try {
                    impl = Class.forName(pkg + ".impl." + name, true, type.getClassLoader());
                } catch (ClassNotFoundException e) {
                    impl = Class.forName(pkg + "." + name, true, type.getClassLoader());
                }
            }
            return impl.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create domain service " + type.getName(), e);
        }
    }
}
