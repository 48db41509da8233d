package com.jalraria.mobiledetective.util;

/**
 * Cleans typed host names: only letters, digits and '.', '-', ':' stay.
 */
public final class InputSanitizer {

    private InputSanitizer() {
    }

    public static String sanitize(String input) {
        StringBuilder clean = new StringBuilder();
        for (char c : input.toCharArray())
            if (Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == ':')
                clean.append(c);
        return clean.toString();
    }
}
