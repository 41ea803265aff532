// Stand-in for the platform class kd.bos.extension.ExtensionFactory: only the members this project calls.
package kd.bos.extension;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Named implementations of an extension interface, as registered in the classpath resource
 * "kd-extensions.properties": lines {@code <interface class>.<name>=<implementation class>}.
 */
public class ExtensionFactory<T> {
    static final String RESOURCE = "kd-extensions.properties";
    private final Class<T> type;

    private ExtensionFactory(Class<T> type) {
        this.type = type;
    }

    public static <T> ExtensionFactory<T> getExtensionFacotry(Class<T> type) {
        return new ExtensionFactory<>(type);
    }

    /** A new instance of the implementation registered under the name; fails when none is. */
    public T getExtension(String name) {
        String key = type.getName() + "." + name;
        try {
            Enumeration<URL> urls = type.getClassLoader().getResources(RESOURCE);
            while (urls.hasMoreElements()) {
                Properties props = new Properties();
                try (InputStream in = urls.nextElement().openStream()) {
                    props.load(in);
                }
                String impl = props.getProperty(key);
                if (impl != null) {
                    return type.cast(Class.forName(impl.trim(), true, type.getClassLoader())
                            .getDeclaredConstructor().newInstance());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create extension " + key, e);
        }
        throw new IllegalArgumentException("no extension registered: " + key);
    }
}
