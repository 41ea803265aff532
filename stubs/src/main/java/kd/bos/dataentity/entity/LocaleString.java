// Stand-in for the platform class kd.bos.dataentity.entity.LocaleString: only the members this project calls.
package kd.bos.dataentity.entity;

import java.util.HashMap;

/** A text per language code; the stand-in has one language, "zh_CN". */
public class LocaleString extends HashMap<String, String> implements ILocaleString {
    public static final String LANG = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String value) {
        put(LANG, value);
    }

    public static LocaleString fromMap(ILocaleString map) {
        LocaleString result = new LocaleString();
        if (map != null) {
            result.putAll(map);
        }
        return result;
    }

    public String getLocaleValue() {
        String value = get(LANG);
        return value != null || isEmpty() ? value : values().iterator().next();
    }

    @Override
    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }
}
