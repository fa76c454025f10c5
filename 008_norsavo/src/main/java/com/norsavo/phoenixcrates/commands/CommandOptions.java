package com.norsavo.phoenixcrates.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Parses trailing command arguments into switches (value-less tokens such as
 * {@code -s}) and valued options (a token followed by its value).
 *
 * <p>Any token that is not one of the given valued options is treated as a
 * switch and checked via {@link #has(String)}. A valued option consumes the
 * next argument as its value, retrieved with {@link #value(String)}.
 * Matching is case-insensitive (tokens are stored lowercased).
 */
public final class CommandOptions {

    /** The silent switch. */
    public static final String SILENT = "-s";

    private final Set<String> switches;
    private final Map<String, String> values;

    private CommandOptions(Set<String> switches, Map<String, String> values) {
        this.switches = switches;
        this.values = values;
    }

    /** Parses the given raw arguments into an options view. */
    public static CommandOptions parse(List<String> tokens, Collection<String> valuedOptions) {
        Set<String> switches = new HashSet<>();
        Map<String, String> values = new HashMap<>();
        if (tokens == null) {
            return new CommandOptions(switches, values);
        }
        for (int i = 0; i < tokens.size(); i++) {
            String token = tokens.get(i);
            if (token == null || token.isEmpty()) {
                continue;
            }
            String key = token.toLowerCase(Locale.ROOT);
            // Tokens are lowercased before this lookup, so only lowercase entries in valuedOptions
            // can ever match; an entry such as "-Amount" would be read as a switch instead.
            if (valuedOptions.contains(key)) {
                if (i + 1 < tokens.size()) {
                    // The pre-increment consumes the value so it is not parsed again as a switch.
                    // For example, with "-p" valued, ["-p", "-s"] gives p = "-s" and no switches.
                    // The value keeps its case, and a repeated option keeps its last value.
                    values.put(key, tokens.get(++i));
                }
                // a valued option without a following value is dropped
            } else {
                switches.add(key);
            }
        }
        return new CommandOptions(switches, values);
    }

    /** {@code true} if the given switch (matched case-insensitively) is present. */
    public boolean has(String switchName) {
        return switches.contains(switchName.toLowerCase(Locale.ROOT));
    }

    /** Returns the value supplied for the given valued option, or {@code null}. */
    public String value(String valuedOption) {
        return values.get(valuedOption.toLowerCase(Locale.ROOT));
    }

    /**
     * Extracts the arguments of a command that begin at {@code startIndex}.
     * Returns an empty list when there is nothing past the start index.
     */
    public static List<String> tail(List<String> arguments, int startIndex) {
        // startIndex must not be negative. For example, [a, b, c] from 1 gives [b, c], and from 3
        // gives an empty list.
        if (arguments == null || arguments.size() <= startIndex) {
            return Collections.emptyList();
        }
        return new ArrayList<>(arguments.subList(startIndex, arguments.size()));
    }

    /**
     * Computes the tab-completion suggestions for the given arguments.
     *
     * <p>Rules:
     * <ul>
     *   <li>If the last token is a valued option, suggest its
     *       {@code valueSuggestions}. If no function is given or it returns
     *       {@code null}, nothing is suggested.</li>
     *   <li>Otherwise suggest the switches and valued options not yet used.</li>
     * </ul>
     *
     * @param arguments        the command arguments after the subcommand
     * @param switches         value-less switches, e.g. {@code -s}
     * @param valuedOptions    the valued options
     * @param valueSuggestions maps a valued option to its value suggestions; may be {@code null}
     */
    public static List<String> suggest(List<String> arguments, List<String> switches,
                                       Collection<String> valuedOptions,
                                       Function<String, List<String>> valueSuggestions) {
        // Unlike parse, arguments must not be null here.
        if (!arguments.isEmpty()) {
            String last = arguments.get(arguments.size() - 1).toLowerCase(Locale.ROOT);
            if (valuedOptions.contains(last)) {
                List<String> examples = valueSuggestions == null ? null : valueSuggestions.apply(last);
                // The supplier's list is returned as is, without copying.
                return examples == null ? new ArrayList<>() : examples;
            }
        }

        // Every token counts, including the last one. An option already given with a value is left
        // out, and so is any switch already typed.
        CommandOptions used = CommandOptions.parse(arguments, valuedOptions);
        List<String> suggestions = new ArrayList<>();
        for (String switchName : switches) {
            if (!used.has(switchName)) {
                suggestions.add(switchName);
            }
        }
        for (String valuedOption : valuedOptions) {
            if (used.value(valuedOption) == null) {
                suggestions.add(valuedOption);
            }
        }
        return suggestions;
    }
}
