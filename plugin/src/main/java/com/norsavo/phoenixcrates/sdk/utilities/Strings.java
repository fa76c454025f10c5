package com.norsavo.phoenixcrates.sdk.utilities;

/**
 * String conversions.
 */
public final class Strings {

    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyz";
    private static final String SMALL_CAPS = "ᴀʙᴄᴅᴇꜰɢʜɪᴊᴋʟᴍɴᴏᴘǫʀѕᴛᴜᴠᴡxʏᴢ";

    private Strings() {
    }

    /**
     * "camelCase" gives "camel_case".
     */
    public static String camelCaseToUnder(String text) {
        return text.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
    }

    /**
     * Letters as small capitals ("Crate" gives "ᴄʀᴀᴛᴇ"); colour codes and other characters stay.
     */
    public static String smallCaps(String text) {
        if (text == null) return null;
        StringBuilder builder = new StringBuilder(text.length());
        char previous = 0;
        for (char c : text.toCharArray()) {
            int index = LETTERS.indexOf(Character.toLowerCase(c));
            boolean colourCode = previous == '§' || previous == '&';
            builder.append(index < 0 || colourCode ? c : SMALL_CAPS.charAt(index));
            previous = c;
        }
        return builder.toString();
    }
}
