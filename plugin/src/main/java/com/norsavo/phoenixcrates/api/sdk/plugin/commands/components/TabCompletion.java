/*
 * Supplies a context's suggestions. and() wraps a completion without changing it.
 */
package com.norsavo.phoenixcrates.api.sdk.plugin.commands.components;

import com.norsavo.phoenixcrates.api.sdk.plugin.commands.contexts.InvocationContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@FunctionalInterface
public interface TabCompletion<C extends InvocationContext> {

    List<String> tabComplete(C context);

    /**
     * These suggestions followed by the extra ones, e.g. online players and "*".
     */
    default TabCompletion<C> and(String... extra) {
        // Runs the base completion on every call and copies its list, so the base list is never
        // changed. The extras are appended in order, e.g. [a] and "*" gives [a, *].
        return context -> {
            List<String> suggestions = new ArrayList<>(tabComplete(context));
            suggestions.addAll(Arrays.asList(extra));
            return suggestions;
        };
    }
}
