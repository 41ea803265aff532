// Stand-in for the platform class kd.bos.extension.ExtensionFactory: only the members this project calls.
package kd.bos.extension;

/** Named implementations of an extension interface; no extension is deployed here. */
public class ExtensionFactory<T> {
    private final Class<T> type;

    private ExtensionFactory(Class<T> type) {
        this.type = type;
    }

    public static <T> ExtensionFactory<T> getExtensionFacotry(Class<T> type) {
        return new ExtensionFactory<>(type);
    }

    /** Fails as the platform does for a name under which no extension is registered. */
    public T getExtension(String name) {
        throw new IllegalArgumentException("no extension registered: " + type.getName() + "." + name);
    }
}
