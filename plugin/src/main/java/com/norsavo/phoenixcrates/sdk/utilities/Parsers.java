package com.norsavo.phoenixcrates.sdk.utilities;

/**
 * Parsing of user input.
 */
public final class Parsers {

    private Parsers() {
    }

    /**
     * A whole number gives an Integer, or a Long when it does not fit; anything else a Double
     * ("2.5", "1e3"). Text that is no number throws NumberFormatException.
     */
    public static Number parseNumber(String text) {
        if (text == null) throw new NumberFormatException("null");
        String value = text.trim();
        try {
            long number = Long.parseLong(value);
            if (number >= Integer.MIN_VALUE && number <= Integer.MAX_VALUE) return (int) number;
            return number;
        } catch (NumberFormatException notWhole) {
            double number = Double.parseDouble(value);
            if (Double.isNaN(number) || Double.isInfinite(number)) throw new NumberFormatException(value);
            return number;
        }
    }
}
