// Stand-in for the platform class kd.bos.metadata.form.ControlAp: only the members this project calls.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

/**
 * Design-time metadata of one control: key, name, lock states, width, style and any other
 * property a subclass sets. {@link #createControl()} gives it as the metadata map the client gets;
 * {@link #buildRuntimeControl()} makes the runtime control.
 */
public class ControlAp {
    private String key;
    private LocaleString name;
    private String lock;
    private LocaleString width;
    private Style style;
    private final Map<String, Object> properties = new LinkedHashMap<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getLock() {
        return lock;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    public LocaleString getWidth() {
        return width;
    }

    public void setWidth(LocaleString width) {
        this.width = width;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    /** Any other design property, by name. */
    public Object getProperty(String name) {
        return properties.get(name);
    }

    protected void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    /** The metadata map of this control: id, type, the properties set and (for containers) items. */
    public Map<String, Object> createControl() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", key);
        map.put("key", key);
        map.put("type", getClass().getSimpleName());
        if (name != null) {
            map.put("name", name.getLocaleValue());
        }
        if (lock != null) {
            map.put("lock", lock);
        }
        if (width != null) {
            map.put("width", width.getLocaleValue());
        }
        if (style != null) {
            map.put("style", style.toMap());
        }
        map.putAll(properties);
        return map;
    }

    /** The runtime control of this metadata. */
    public Control buildRuntimeControl() {
        Control control = newControl();
        control.setKey(key);
        return control;
    }

    protected Control newControl() {
        return new Control();
    }
}
