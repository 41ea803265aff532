// Stand-in for the platform class kd.hr.hbp.common.util.DomainFactory: only the members this project calls.
package kd.hr.hbp.common.util;

import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One instance of each domain service per JVM. A concrete class is made with its no-argument
 * constructor; for an interface or abstract class its implementation "Impl" (same package or
 * sub-package "impl") is made.
 */
public class DomainFactory {
    private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> T getInstance(Class<T> type) {
        Object instance = INSTANCES.get(type);
        if (instance == null) {
            synchronized (INSTANCES) {
                instance = INSTANCES.get(type);
                if (instance == null) {
                    instance = create(type);
                    INSTANCES.put(type, instance);
                }
            }
        }
        return (T) instance;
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
