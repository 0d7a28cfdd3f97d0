/*
 * Describes one editable setting and turns user text into a typed value. Booleans must be exactly
 * true or false, and integers and decimals must parse and lie within minimum and maximum. Every
 * failure becomes an IllegalArgumentException whose message is built from the label.
 */
package com.raldaro.adwings;

public record ConfigField(
        String key,
        String label,
        String help,
        Kind kind,
        double minimum,
        double maximum) {
    public enum Kind {
        BOOLEAN,
        INTEGER,
        DECIMAL
    }

    public Object parse(String text) {
        // Over-long input is rejected before trimming, so the 64-character limit counts
        // surrounding spaces.
        if (text == null || text.length() > 64) {
            throw invalid();
        }
        text = text.trim();
        try {
            if (kind == Kind.BOOLEAN) {
                if (!text.equals("true") && !text.equals("false")) {
                    throw invalid();
                }
                return Boolean.valueOf(text);
            }
            if (kind == Kind.INTEGER) {
                int value = Integer.parseInt(text);
                if (value < minimum || value > maximum) {
                    throw invalid();
                }
                return Integer.valueOf(value);
            }
            double value = Double.parseDouble(text);
            if (!Double.isFinite(value) || value < minimum || value > maximum) {
                throw invalid();
            }
            return Double.valueOf(value);
        } catch (NumberFormatException error) {
            throw invalid();
        }
    }

    private IllegalArgumentException invalid() {
        return new IllegalArgumentException(kind == Kind.BOOLEAN
                ? label + " must be On or Off."
                : label + " must be " + (kind == Kind.INTEGER ? "a whole number" : "a number")
                        + " between " + number(minimum) + " and " + number(maximum) + ".");
    }

    /**
     * Whole bounds print without a decimal point: 10.0 prints as "10", while 0.05 stays "0.05".
     */
    private static String number(double value) {
        return value == Math.rint(value) ? Long.toString((long) value) : Double.toString(value);
    }
}
