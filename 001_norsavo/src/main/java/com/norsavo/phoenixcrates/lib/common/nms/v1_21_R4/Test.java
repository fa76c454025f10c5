package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R4;

import net.md_5.bungee.api.ChatColor;

/**
 * Benchmark of translators for '&' colour codes and for "&#" followed by six hex digits.
 */
public class Test {

    private static final ThreadLocal<StringBuilder> THREAD_LOCAL_BUILDER = ThreadLocal.withInitial(() -> new StringBuilder(256));

    // Precomputed boolean array for valid color codes
    private static final boolean[] COLOR_CODES = new boolean[128];

    static {
        // Each code character marks its own slot. All of them are ASCII, so they fit the 128-slot
        // table.
        String validCodes = "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx";
        for (char c : validCodes.toCharArray()) {
            COLOR_CODES[c] = true;
        }
    }

    /**
     * In "&can", the '&c' is translated as a code and "an" stays as text. The hex part mixes upper
     * and lower case digits.
     */
    private static String testString = "&aThis &eis &can &#FFa2EFexample";

    private static int iterations = 100_000;


    // Attempt 1
    public static String translateColorCodesNew1(String textToTranslate) {
        int length = textToTranslate.length();
        // Initial capacity to prevent dynamic array resizing
        StringBuilder translated = new StringBuilder(length);

        for (int i = 0; i < length; i++) {
            char current = textToTranslate.charAt(i);

            // Check for hex color code
            if (current == '&' && i + 7 < length && textToTranslate.charAt(i + 1) == '#') {
                boolean isValidHex = true;
                for (int j = i + 2; j < i + 8; j++) {
                    char hexChar = textToTranslate.charAt(j);
                    if (!((hexChar >= '0' && hexChar <= '9') || (hexChar >= 'a' && hexChar <= 'f') || (hexChar >= 'A' && hexChar <= 'F'))) {
                        isValidHex = false;
                        break;
                    }
                }

                if (isValidHex) {
                    // The substring from i+1 to i+8 is '#' plus six digits. Together with the
                    // loop's i++, the i += 7 below skips all 8 characters.
                    translated.append(ChatColor.of(textToTranslate.substring(i + 1, i + 8)));
                    i += 7; // Skip the next 7 characters as they're part of the hex color code
                    continue;
                }
            }

            // Check for standard color code
            if (current == '&' && i + 1 < length) {
                char next = textToTranslate.charAt(i + 1);
                // The check next < 128 keeps the table index in range.
                if (next < 128 && COLOR_CODES[next]) {
                    // The output always uses the lower-case code, so "&E" becomes COLOR_CHAR
                    // followed by 'e'.
                    translated.append(net.md_5.bungee.api.ChatColor.COLOR_CHAR).append(Character.toLowerCase(next));
                    i++; // Skip the next character as it's part of the color code
                    continue;
                }
            }

            // If none of the above, append the character as is
            translated.append(current);
        }

        return translated.toString();
    }


    // Attempt 2
    public static String translateColorCodesNew2(String textToTranslate) {
        int length = textToTranslate.length();
        // Same rules as attempt 1, but it reads from a char array copy instead of calling charAt.
        char[] chars = textToTranslate.toCharArray();
        StringBuilder translated = new StringBuilder(length);

        for (int i = 0; i < length; i++) {
            char current = chars[i];

            // Check for hex color code
            if (current == '&' && i + 7 < length && chars[i + 1] == '#') {
                boolean isValidHex = true;
                for (int j = i + 2; j < i + 8; j++) {
                    char hexChar = chars[j];
                    if (!((hexChar >= '0' && hexChar <= '9') || (hexChar >= 'a' && hexChar <= 'f') || (hexChar >= 'A' && hexChar <= 'F'))) {
                        isValidHex = false;
                        break;
                    }
                }

                if (isValidHex) {
                    translated.append(ChatColor.of(new String(chars, i + 1, 7)));
                    i += 7; // Skip the next 7 characters as they're part of the hex color code
                    continue;
                }
            }

            // Check for standard color code
            if (current == '&' && i + 1 < length) {
                char next = chars[i + 1];
                if (next < 128 && COLOR_CODES[next]) {
                    // ASCII lowercase conversion
                    char lowerNext = (next >= 'A' && next <= 'Z') ? (char) (next | 0x20) : next;
                    translated.append(net.md_5.bungee.api.ChatColor.COLOR_CHAR).append(lowerNext);
                    i++; // Skip the next character as it's part of the color code
                    continue;
                }
            }

            // If none of the above, append the character as is
            translated.append(current);
        }

        return translated.toString();
    }


    // Original method

    /**
     * Translates color codes in the given textToTranslate.
     *
     * @param rawMessage The input textToTranslate containing the '&' and '#' characters.
     * @return The textToTranslate with translated color codes.
     */
    public static String translateColorCodesOld(String rawMessage) {
        // Only hex codes are handled in the loop. Standard '&' codes are left for Bungee's
        // translateAlternateColorCodes to handle on the result.
        int length = rawMessage.length();
        StringBuilder translatedMessage = new StringBuilder(length);

        for (int i = 0; i < length; i++) {
            char currentChar = rawMessage.charAt(i);
            if (currentChar == '&' && i + 7 < length && rawMessage.charAt(i + 1) == '#') {
                int start = i + 1;
                int end = start + 7;
                // Passing start + 1 skips the '#', so the six characters checked are at indices
                // i+2 to i+7.
                if (isHexColorCode(rawMessage, start + 1)) {
                    translatedMessage.append(ChatColor.of(rawMessage.substring(start, end)));
                    i += 7; // Skip the next 7 characters
                    continue;
                }
            }
            translatedMessage.append(currentChar);
        }

        // Bungee implementation
        return ChatColor.translateAlternateColorCodes('&', translatedMessage.toString());
    }

    /**
     * The caller must ensure start + 5 < str.length(). Here that follows from i + 7 < length.
     */
    private static boolean isHexColorCode(String str, int start) {
        for (int i = start; i < start + 6; i++) {
            if (!isHexChar(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isHexChar(char c) {
        return ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F'));
    }

    /**
     * The new translator runs first. System.gc between the runs aims to keep garbage from the
     * first loop out of the second timing.
     */
    public static void main(String[] args) {
        gcNew3();
        System.gc();
        gcOld();
    }

    /**
     * Prints one result before timing so it can be compared with gcOld's output. Only attempt 2 is
     * timed here.
     */
    private static void gcNew3() {
        System.out.println(translateColorCodesNew2(testString));

        long startTime = System.nanoTime();

        for (int i = 0; i < iterations; i++) {
            translateColorCodesNew2(testString);
        }

        long endTime = System.nanoTime();
        double elapsedSeconds = (endTime - startTime) / 1_000_000_000.0;
        System.out.printf("Optimized translateColorCodes 3: %.3fs%n", elapsedSeconds);
    }

    private static void gcOld() {
        System.out.println(translateColorCodesOld(testString));

        long startTime = System.nanoTime();

        for (int i = 0; i < iterations; i++) {
            translateColorCodesOld(testString);
        }

        long endTime = System.nanoTime();
        double elapsedSeconds = (endTime - startTime) / 1_000_000_000.0;
        System.out.printf("Bungee ChatColor.translateAlternateColorCodes: %.3fs%n", elapsedSeconds);
    }

}
