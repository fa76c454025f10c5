package com.norsavo.phoenixcrates.lib.common.utils.configuration;

/**
 * Splits a serialized string into its top-level tokens. Tokens are separated by the separator;
 * separators inside {...} (objects) or [...] (lists) belong to the nested token. "a;{b;c};[d;e]"
 * gives "a", "{b;c}" and "[d;e]"; "a;" gives "a" and "".
 */
public class ConfigurationTokenizer {

    private final String str;
    private final String separator;
    private int position;
    private boolean exhausted;

    public ConfigurationTokenizer(String str, String separator) {
        this.str = str == null ? "" : str;
        this.separator = separator;
        this.exhausted = this.str.isEmpty();
    }

    public boolean hasToken() {
        return !exhausted;
    }

    /**
     * The next token as written (brackets kept); "" once no token is left.
     */
    public String nextToken() {
        if (exhausted) return "";
        int depth = 0;
        for (int i = position; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == '{' || c == '[') depth++;
            else if ((c == '}' || c == ']') && depth > 0) depth--;
            else if (depth == 0 && str.startsWith(separator, i)) {
                String token = str.substring(position, i);
                position = i + separator.length();
                return token;
            }
        }
        String token = str.substring(position);
        position = str.length();
        exhausted = true;
        return token;
    }

    /**
     * The next token without its enclosing braces: "{b;c}" gives "b;c".
     */
    public String nextTokenAsObject() {
        return unwrap(nextToken(), '{', '}');
    }

    /**
     * The next token without its enclosing brackets: "[d;e]" gives "d;e".
     */
    public String nextTokenAsArray() {
        return unwrap(nextToken(), '[', ']');
    }

    private static String unwrap(String token, char open, char close) {
        String trimmed = token.trim();
        if (trimmed.length() >= 2 && trimmed.charAt(0) == open && trimmed.charAt(trimmed.length() - 1) == close) {
            return trimmed.substring(1, trimmed.length() - 1);
        }
        return token;
    }

    public String getStr() {
        return str;
    }

    public String getSeparator() {
        return separator;
    }
}
