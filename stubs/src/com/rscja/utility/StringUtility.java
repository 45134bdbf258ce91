// Stand-in for the handheld SDK's StringUtility: only the emptiness check is used.
package com.rscja.utility;

public class StringUtility {
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.toString().trim().length() == 0;
    }
}
