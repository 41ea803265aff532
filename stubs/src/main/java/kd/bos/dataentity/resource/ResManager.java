// Stand-in for the platform class kd.bos.dataentity.resource.ResManager: only the members this project calls.
package kd.bos.dataentity.resource;

import java.util.IllegalFormatException;

public class ResManager {
    /**
     * One language only: the text as written is the text shown. Given arguments fill its {0}, {1} ...
     * placeholders, or its %s placeholders when it has no {n} ones.
     */
    public static String loadKDString(String text, String key, String project, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        String result = text;
        for (int i = 0; i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        if (result.equals(text) && text.contains("%")) {
            try {
                result = String.format(text, args);
            } catch (IllegalFormatException e) {
                result = text;
            }
        }
        return result;
    }
}
