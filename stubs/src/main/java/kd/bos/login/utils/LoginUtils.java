// Stand-in for the platform class kd.bos.login.utils.LoginUtils: only the members this project calls.
package kd.bos.login.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class LoginUtils {
    /** The password salt of a user: derived from the user id, the same on every call. */
    public static String getCorrectUserIDSalt(String userId) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(("salt:" + userId).getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(hash, 0, 8);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
