/*
 * Hashes a string's UTF-8 bytes with MD5 and prints the 16-byte digest as hex, two characters per
 * byte.
 */
package co.pelveno.databosapp.foodpopularization.utils;

import java.security.MessageDigest;

/**
 * MD5加密，返回32位小写十六进制
 */
public class MD5Util {

    public static String encrypt(String str) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // The mask turns a byte such as -1 into the int 255, so it prints as ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // A null str also ends here, its NullPointerException wrapped like any checked
            // exception.
            throw new RuntimeException(e);
        }
    }
}
