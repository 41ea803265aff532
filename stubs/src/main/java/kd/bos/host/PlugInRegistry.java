// Part of the stand-in host: reads the registration file that joins plug-ins to entities, operations and forms.
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The plug-in registration, read once from every {@code kd-plugins.properties} on the class path.
 * Lines: {@code <entity>.<operation>=<class>[,<class>...]} (operation plug-ins and validators run
 * by the operation host), {@code form.<formid>=<class>[,<class>...]} (form plug-ins),
 * {@code mq.<queue>=<class>[,<class>...]} (message consumers, delivered to by MessageQueues),
 * {@code bgtask.<number>=<class>} (background tasks), {@code bdctrl=<class>[,<class>...]} (base-data
 * control services, each naming its entities by annotation) and {@code import.<entity>=<class>} (HR
 * import plug-ins).
 */
public final class PlugInRegistry {

    public static final String RESOURCE = "kd-plugins.properties";
    private static final String FORM_PREFIX = "form.";
    private static final String MQ_PREFIX = "mq.";

    private static volatile Map<String, List<String>> entries;

    private PlugInRegistry() {
    }

    /** The class names registered on the operation of the entity, in file order. */
    public static List<String> operationPlugIns(String entity, String operation) {
        return lookup(entity + "." + operation);
    }

    /** The class names registered on the form id, in file order. */
    public static List<String> formPlugIns(String formId) {
        return lookup(FORM_PREFIX + formId);
    }

    /** The consumer classes registered on the message queue, in file order. */
    public static List<String> consumers(String queue) {
        return lookup(MQ_PREFIX + queue);
    }

    /** The task classes registered on the background-task number, in file order. */
    public static List<String> backgroundTasks(String taskNumber) {
        return lookup("bgtask." + taskNumber);
    }

    /** The base-data control service classes, in file order. */
    public static List<String> baseDataCtrlServices() {
        return lookup("bdctrl");
    }

    /** The HR import plug-in classes registered on the imported entity, in file order. */
    public static List<String> importPlugIns(String entity) {
        return lookup("import." + entity);
    }

    private static List<String> lookup(String key) {
        List<String> classes = load().get(key);
        return classes == null ? Collections.emptyList() : Collections.unmodifiableList(classes);
    }

    private static Map<String, List<String>> load() {
        Map<String, List<String>> loaded = entries;
        if (loaded != null) {
            return loaded;
        }
        synchronized (PlugInRegistry.class) {
            if (entries == null) {
                entries = read();
            }
            return entries;
        }
    }

    private static Map<String, List<String>> read() {
        Map<String, List<String>> result = new LinkedHashMap<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = PlugInRegistry.class.getClassLoader();
        }
        try {
            Enumeration<URL> urls = loader.getResources(RESOURCE);
            while (urls.hasMoreElements()) {
                Properties properties = new Properties();
                try (InputStream in = urls.nextElement().openStream();
                     Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    properties.load(reader);
                }
                for (String key : properties.stringPropertyNames()) {
                    List<String> classes = result.computeIfAbsent(key.trim(), k -> new ArrayList<>());
                    for (String name : properties.getProperty(key).split(",")) {
                        String className = name.trim();
                        if (!className.isEmpty() && !classes.contains(className)) {
                            classes.add(className);
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + RESOURCE, e);
        }
        return result;
    }
}
