// Stand-in for the host platform's database name helpers.
package com.garvozo.ignition.designer.util;

public class DBUtil {
    /** Letters, digits and underscores only; other characters become "_", and a leading digit gets a "_" before it. */
    public static String toSafeDBColumnName(String name) {
        if (name == null || name.isEmpty()) {
            return "_";
        }
        String s = name.replaceAll("[^A-Za-z0-9_]", "_");
        return Character.isDigit(s.charAt(0)) ? "_" + s : s;
    }
}
