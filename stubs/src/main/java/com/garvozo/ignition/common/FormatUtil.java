// Stand-in for the host platform's number formats.
package com.garvozo.ignition.common;

import java.text.NumberFormat;
import java.util.Locale;

public class FormatUtil {
    public static NumberFormat getIntegerInstance(Locale locale) {
        return NumberFormat.getIntegerInstance(locale);
    }

    public static NumberFormat getNumberInstance(Locale locale) {
        return NumberFormat.getNumberInstance(locale);
    }
}
