// Stand-in for the platform class kd.bos.encrypt.Encrypters: only the members this project calls.
package kd.bos.encrypt;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Reversible field encoding: the cipher marker "d@f*g:" and the Base64 of the text; decode leaves plain text as it is. */
public class Encrypters {
    private static final String PREFIX = "d@f*g:";

    public static String encode(String text) {
        if (text == null || text.startsWith(PREFIX)) {
            return text;
        }
        return PREFIX + Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String decode(String text) {
        if (text == null || !text.startsWith(PREFIX)) {
            return text;
        }
        return new String(Base64.getDecoder().decode(text.substring(PREFIX.length())), StandardCharsets.UTF_8);
    }
}
