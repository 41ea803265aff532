// Stand-in for the platform class kd.bos.dataentity.TypesContainer: only the members this project calls.
package kd.bos.dataentity;

/** Creates an instance of a class by its name. */
public class TypesContainer {
    public static Object createInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }
}
