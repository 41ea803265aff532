// Part of the stand-in host: reads the form layouts (kd-forms.properties) that stand for the form metadata.
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Properties;

import kd.bos.form.control.Control;
import kd.bos.list.BillList;

/**
 * Every {@code kd-forms.properties} on the class path, merged. Lines:
 * {@code <formid>.caption=...}, {@code <formid>.modeltype=...} (e.g. mobileform),
 * {@code <formid>.entity=<entity number>}, {@code <formid>.control.<key>=<control class>}, where
 * the class is a full name or a simple name of a platform control package, and
 * {@code <formid>.control.<key>.billformid=<entity>} for a list control. A form's controls are
 * created from these lines when a plug-in first asks for them by key.
 */
public final class FormLayouts {
    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.control.", "kd.bos.form.container.",
        "kd.bos.form.field.", "kd.bos.ext.form.control.", "kd.bos.list."};
    private static Properties layouts;

    private FormLayouts() {
    }

    private static synchronized Properties layouts() {
        if (layouts == null) {
            Properties all = new Properties();
            try {
                Enumeration<URL> files = FormLayouts.class.getClassLoader().getResources("kd-forms.properties");
                while (files.hasMoreElements()) {
                    try (InputStream in = files.nextElement().openStream()) {
                        all.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            layouts = all;
        }
        return layouts;
    }

    /** One setting of a form, or null. */
    public static String get(String formId, String name) {
        return formId == null ? null : layouts().getProperty(formId + "." + name);
    }

    /** A new control of the type the layout gives for this key of the form, or null if none is given. */
    public static Control createControl(String formId, String key) {
        String type = get(formId, "control." + key);
        if (type == null) {
            return null;
        }
        Class<?> cls = null;
        if (type.contains(".")) {
            cls = load(type);
        } else {
            for (int i = 0; i < CONTROL_PACKAGES.length && cls == null; i++) {
                cls = load(CONTROL_PACKAGES[i] + type);
            }
        }
        if (cls == null || !Control.class.isAssignableFrom(cls)) {
            throw new IllegalStateException("Unknown control type " + type + " for " + formId + "." + key);
        }
        try {
            Control control = (Control) cls.getDeclaredConstructor().newInstance();
            control.setKey(key);
            if (control instanceof BillList) {
                ((BillList) control).setBillFormId(get(formId, "control." + key + ".billformid"));
            }
            return control;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
