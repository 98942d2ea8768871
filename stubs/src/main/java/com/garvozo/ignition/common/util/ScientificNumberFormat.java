// Stand-in for the host platform's number format switching to scientific notation.
package com.garvozo.ignition.common.util;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

public class ScientificNumberFormat extends NumberFormat {
    private final DecimalFormat plain;
    private final DecimalFormat sci;
    private final double threshold;

    public ScientificNumberFormat(int digits, double threshold) {
        this.plain = new DecimalFormat("0." + "#".repeat(Math.max(1, digits)));
        this.sci = new DecimalFormat("0." + "#".repeat(Math.max(1, digits)) + "E0");
        this.threshold = threshold;
    }

    @Override
    public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
        boolean small = number != 0 && Math.abs(number) < threshold;
        return (small ? sci : plain).format(number, toAppendTo, pos);
    }

    @Override
    public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {
        return plain.format(number, toAppendTo, pos);
    }

    @Override
    public Number parse(String source, ParsePosition parsePosition) {
        return plain.parse(source, parsePosition);
    }
}
