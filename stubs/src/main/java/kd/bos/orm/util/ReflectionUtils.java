// Stand-in for the platform class kd.bos.orm.util.ReflectionUtils: only the members this project calls.
package kd.bos.orm.util;

import java.lang.reflect.Method;

public class ReflectionUtils {
    /** The method of that name (and parameter types, when given) on the class or a superclass, or null. */
    public static Method findMethod(Class<?> type, String name, Class<?>... paramTypes) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name)
                        && (paramTypes == null || paramTypes.length == 0 && m.getParameterCount() == 0
                            || java.util.Arrays.equals(paramTypes, m.getParameterTypes()))) {
                    return m;
                }
            }
        }
        return null;
    }

    public static void makeAccessible(Method method) {
        method.setAccessible(true);
    }
}
