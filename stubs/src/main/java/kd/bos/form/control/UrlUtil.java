// Stand-in for the platform class kd.bos.form.control.UrlUtil: only the members this project calls.
package kd.bos.form.control;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class UrlUtil {
    /** The query parameters of a url (the part after '?'), decoded, in order. */
    public static Map<String, String> urlSplit(String url) {
        Map<String, String> result = new LinkedHashMap<>();
        if (url == null) {
            return result;
        }
        int q = url.indexOf('?');
        String query = q < 0 ? url : url.substring(q + 1);
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                result.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return result;
    }
}
