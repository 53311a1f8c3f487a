// Stand-in for the one called member of com.yuanju.txtreaderlib's StringUtils (not served by any registry).
package com.yuanju.txtreaderlib.util;

public class StringUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
