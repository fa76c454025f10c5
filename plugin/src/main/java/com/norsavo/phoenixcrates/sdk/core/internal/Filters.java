package com.norsavo.phoenixcrates.sdk.core.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Narrows tab completions to what was typed.
 */
public final class Filters {

    private Filters() {
    }

    /**
     * The suggestions that start with the typed text, ignoring case, in their order. Null
     * suggestions give an empty list.
     */
    public static List<String> filter(List<String> suggestions, String typed) {
        List<String> result = new ArrayList<>();
        if (suggestions == null) return result;
        String prefix = typed == null ? "" : typed.toLowerCase(Locale.ENGLISH);
        for (String suggestion : suggestions) {
            if (suggestion != null && suggestion.toLowerCase(Locale.ENGLISH).startsWith(prefix)) result.add(suggestion);
        }
        return result;
    }
}
