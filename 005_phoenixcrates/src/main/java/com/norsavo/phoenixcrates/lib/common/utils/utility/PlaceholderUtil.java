/*
 * Expands placeholder tokens in message lines, where a value may be a list that turns one template
 * line into several output lines. The public entry point first normalises every key/value pair
 * into a map of key text to an Object array. processInputLines then decides, line by line, how
 * many copies to emit, using calculateMaxReplacementsForLine, allPlaceholdersEmpty and
 * lineRequiresReplacement. The List and color overloads wrap that same array-based core, and the
 * color variants translate color codes only after placeholders are filled.
 */
package com.norsavo.phoenixcrates.lib.common.utils.utility;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderUtil {

    /**
     * Replaces placeholders in input lines with corresponding values, supporting lists of replacement values.
     *
     * @param input             The input lines containing placeholders.
     * @param keyValuePairs     Pairs of placeholders and their replacement values. Values can be lists of objects.
     * @return The input lines with all placeholders replaced.
     */
    public static String[] replacePlaceholders(ServerPlugin plugin, String[] input, Object... keyValuePairs) {
        // A null message does not throw; the caller gets a one-line array holding a red error text
        // instead.
        if (input == null) {
            plugin.getLogger().warn("Tried to replace values from a null message for.");
            return new String[] {"§cInvalid Message"};
        }
        // With no pairs, the very same input array is handed back rather than a copy.
        if (keyValuePairs.length == 0)
            return input;

        // Keys and values must alternate, so an odd count is rejected with a warning and the lines
        // come back untouched.
        if (keyValuePairs.length % 2 != 0) {
            plugin.getLogger().warn(String.format("Placeholders and replacements do not have matching sizes! %s", Arrays.toString(input)));
            return input;
        }

        // Keys are stored by their toString text. A key repeated among the pairs keeps only its
        // last value, because put overwrites the earlier entry.
        Map<String, Object[]> replacementsMap = new HashMap<>();
        for (int i = 0; i < keyValuePairs.length; i += 2) {
            Object safeValue = safeValue(keyValuePairs[i + 1]);
            Object[] replacementArray;

            // Every value becomes an Object array: collections are flattened, arrays are copied,
            // and anything else is wrapped, so a plain value behaves as a one-item list.
            if (safeValue instanceof Collection) {
                replacementArray = ((Collection<?>) safeValue).toArray();
            } else if (safeValue.getClass().isArray()) {
                replacementArray = Arrays.copyOf((Object[]) safeValue, ((Object[]) safeValue).length);
            } else {
                replacementArray = new Object[]{safeValue};
            }
            replacementsMap.put(keyValuePairs[i].toString(), replacementArray);
        }

        // Process input lines
        return processInputLines(input, replacementsMap);
    }

    /**
     * A line holding list placeholders is emitted once per index up to the longest list it uses.
     * For example, "%r% x%n%" with %r% as [A, B] and %n% as [1] yields "A x1" and then "B x",
     * because a shorter list runs out at index 1.
     */
    private static String[] processInputLines(String[] input, Map<String, Object[]> replacementsMap) {
        ArrayList<String> resultList = new ArrayList<>();

        for (String line : input) {
            int maxReplacements = calculateMaxReplacementsForLine(line, replacementsMap);

            if (maxReplacements > 0) {
                if (allPlaceholdersEmpty(line, replacementsMap)) {
                    continue;
                }
                // Add a line for each replacement in the array
                for (int i = 0; i < maxReplacements; i++) {
                    String modifiedLine = line;
                    for (Map.Entry<String, Object[]> entry : replacementsMap.entrySet()) {
                        String key = entry.getKey();
                        Object[] values = entry.getValue();

                        String replacementValue;
                        // Once a key's list is exhausted, its token is blanked instead of being
                        // left in the text.
                        if (i < values.length)
                            replacementValue = values[i].toString();
                        else
                            replacementValue = "";
                        modifiedLine = modifiedLine.replace(key, replacementValue);
                    }
                    resultList.add(modifiedLine);
                }
            } else {
                // A count of zero means either no key occurs in the line, so it is kept verbatim,
                // or every key it contains maps to an empty list, so the line is dropped.
                if (!lineRequiresReplacement(line, replacementsMap)) {
                    resultList.add(line);
                }
            }
        }

        return resultList.toArray(new String[0]);
    }

    /**
     * Returns true only when at least one key in the line has an empty list and every other key in
     * the line is empty or holds exactly the string "". Such a line is then removed rather than
     * printed blank.
     */
    private static boolean allPlaceholdersEmpty(String line, Map<String, Object[]> replacementsMap) {
        boolean hasEmptyListPlaceholder = false;
        for (Map.Entry<String, Object[]> entry : replacementsMap.entrySet()) {
            if (line.contains(entry.getKey())) {
                Object[] values = entry.getValue();
                if (values.length == 0) {
                    hasEmptyListPlaceholder = true;
                } else if (values.length == 1 && "".equals(values[0])) {
                    continue;
                } else {
                    return false;
                }
            }
        }
        return hasEmptyListPlaceholder;
    }

    /**
     * Takes the longest value array among the keys that appear in the line. For example, keys with
     * lengths 3 and 1 give 3 output lines.
     */
    private static int calculateMaxReplacementsForLine(String line, Map<String, Object[]> replacementsMap) {
        int max = 0;
        for (Map.Entry<String, Object[]> entry : replacementsMap.entrySet()) {
            if (line.contains(entry.getKey())) {
                max = Math.max(max, entry.getValue().length);
            }
        }
        return max;
    }

    private static boolean lineRequiresReplacement(String line, Map<String, Object[]> replacementsMap) {
        for (String key : replacementsMap.keySet()) {
            if (line.contains(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns a null value into the text "null", so the top-level value can always be stringified.
     */
    private static Object safeValue(Object value) {
        return value == null ? "null" : value;
    }

    /**
     * Round-trips through the array version and returns a new ArrayList.
     */
    public static List<String> replacePlaceholders(ServerPlugin plugin, List<String> rawMessage, Object... values) {
        return Lists.newArrayList(replacePlaceholders(plugin, rawMessage.toArray(new String[0]), values));
    }

    /**
     * Colors are translated after substitution, so color codes inside replacement values are
     * translated too.
     */
    public static List<String> replacePlaceholdersAndColors(ServerPlugin plugin, List<String> rawMessage, Object... values) {
        String[] message = replacePlaceholders(plugin, rawMessage.toArray(new String[0]), values);
        return Lists.newArrayList(Utilities.getNMSFactory().translateColorCodes(message));
    }

    public static String[] replacePlaceholdersAndColors(ServerPlugin plugin, String[] rawMessage, Object... values) {
        String[] message = replacePlaceholders(plugin, rawMessage, values);
        return Utilities.getNMSFactory().translateColorCodes(message);
    }

    /**
     * Runs the single string as a one-line array and keeps only the first resulting line.
     */
    public static String replacePlaceholdersAndColors(ServerPlugin plugin, String rawMessage, Object... values) {
        String message = replacePlaceholders(plugin, new String[] {rawMessage}, values)[0];
        return Utilities.getNMSFactory().translateColorCodes(message);
    }

    /**
     * Both JavaPlugin overloads forward with the instance from Utilities.getPluginInstance().
     */
    public static List<String> replacePlaceholdersAndColors(JavaPlugin plugin, List<String> rawMessage, Object... values) {
        return replacePlaceholdersAndColors(Utilities.getPluginInstance(), rawMessage, values);
    }

    public static String replacePlaceholdersAndColors(JavaPlugin plugin, String rawMessage, Object... values) {
        return replacePlaceholdersAndColors(Utilities.getPluginInstance(), rawMessage, values);
    }
}
