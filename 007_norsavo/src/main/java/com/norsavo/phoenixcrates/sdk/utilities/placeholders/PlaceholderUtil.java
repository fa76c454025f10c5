/*
 * Expands placeholder tokens in multi-line messages, where the varargs after the message alternate
 * placeholder, replacement. A replacement may be a single value, a collection or an object array.
 * A line holding a multi-valued placeholder is repeated once per value, and a line whose
 * placeholders resolve only to empty collections is dropped. Results are memoised in a static map
 * keyed by the message text plus the rendered arguments, so repeated calls with equal content
 * return the stored array. The list and colour overloads all route through the String[] version,
 * and the colour ones pass its output on to Colors.replaceColorCodes.
 */
package com.norsavo.phoenixcrates.sdk.utilities.placeholders;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.api.sdk.plugin.Plugin;
import com.norsavo.phoenixcrates.sdk.utilities.Colors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class PlaceholderUtil
{
    /**
     * Shared by every caller for the life of the class; entries are never removed, and a hit hands
     * back the same array instance that was stored.
     */
    private static final Map<String, String[]> cache = new HashMap<>();

    /**
     * Builds the memo key as each line followed by "|", then "#", then each argument followed by
     * "|"; lines {"Hi %p%"} with arguments ("%p%", "Bob") give "Hi %p%|#%p%|Bob|". Arrays are
     * rendered by content, so two arrays with equal elements produce the same key.
     */
    private static String generateCacheKey(String[] rawMessage, Object[] values)
    {
        final StringBuilder keyBuilder = new StringBuilder();

        for (String element : rawMessage)
            keyBuilder.append(element).append("|");

        keyBuilder.append("#");

        for (Object value : values)
        {
            // Check if the object is an array and none null
            if (value != null && value.getClass().isArray())
                keyBuilder.append(arrayToString(value));
            else // Append single non-array values directly
                keyBuilder.append(value == null ? "null" : value.toString());
            keyBuilder.append("|");
        }

        return keyBuilder.toString();
    }

    private static String arrayToString(Object array)
    {
        // Primitive arrays need their own Arrays.toString() overload
        if (array instanceof int[])
            return Arrays.toString((int[]) array);

        if (array instanceof long[])
            return Arrays.toString((long[]) array);

        if (array instanceof double[])
            return Arrays.toString((double[]) array);

        // For other types of arrays (object arrays), use Arrays.deepToString()
        return Arrays.deepToString((Object[]) array);
    }

    public static String[] replacePlaceholders(Plugin plugin, String[] input, Object... keyValuePairs)
    {
        if (input == null) {
            plugin.getLogger().warn("Tried to replace values from a null message for.");
            return new String[] {"§cInvalid Message"};
        }
        // With no pairs, or with an odd count that cannot be split into pairs, the input array
        // itself is returned and nothing is cached.
        if (keyValuePairs.length == 0)
            return input;

        if (keyValuePairs.length % 2 != 0) {
            plugin.getLogger().warn(String.format("Placeholders and replacements do not have matching sizes! %s", Arrays.toString(input)));
            return input;
        }

        String cacheKey = generateCacheKey(input, keyValuePairs);
        if (cache.containsKey(cacheKey))
            return cache.get(cacheKey);

        final Map<String, Object[]> replacementsMap = new HashMap<>();
        // Even indexes are placeholders, taken via toString, and odd indexes are their
        // replacements; each replacement is normalised to an Object[] so later steps can index
        // values uniformly. A later pair with the same placeholder overwrites the earlier one.
        for (int i = 0; i < keyValuePairs.length; i += 2) {
            // A null replacement becomes the text "null", so the getClass call below always has an
            // object.
            Object replacement = safeValue(keyValuePairs[i + 1]);
            Object[] replacementArray;

            if (replacement instanceof Collection<?>) {
                // Collections converted to arrays
                replacementArray = ((Collection<?>) replacement).toArray();
            } else if (replacement.getClass().isArray()) {
                // Directly use as it's an array
                replacementArray = Arrays.copyOf((Object[]) replacement, ((Object[]) replacement).length);
            } else {
                // Wrap single values in a single-element array
                replacementArray = new Object[] { replacement };
            }

            replacementsMap.put(keyValuePairs[i].toString(), replacementArray);
        }

        final String[] finalArray = processInputLines(input, replacementsMap);
        cache.put(cacheKey, finalArray);
        return finalArray;
    }

    private static String[] processInputLines(String[] input, Map<String, Object[]> replacementsMap)
    {
        ArrayList<String> resultList = new ArrayList<>();

        for (String line : input)
        {
            // The largest value count among the placeholders present in this line decides how many
            // output lines it becomes; "- %item%" with %item% -> [A, B] gives "- A" and "- B".
            int maxReplacements = calculateMaxReplacementsForLine(line, replacementsMap);
            if (maxReplacements > 0)
            {
                // Drops the line when some placeholder in it maps to an empty collection and every
                // other one there is empty or a lone empty string; "%a% %b%" with %a% -> [] and
                // %b% -> [""] has a maximum of 1 but yields no line.
                if (allPlaceholdersEmpty(line, replacementsMap))
                    continue;

                for (int i = 0; i < maxReplacements; i++)
                {
                    String modifiedLine = line;
                    for (Map.Entry<String, Object[]> entry : replacementsMap.entrySet())
                    {
                        String key = entry.getKey();
                        Object[] values = entry.getValue();
                        // A placeholder with fewer values than the line's maximum becomes empty
                        // from that index on; with %p% -> [Steve] and %item% -> [A, B], "%p%:
                        // %item%" yields "Steve: A" and ": B".
                        String replacementValue = (i < values.length) ? toString(values[i]) : "";
                        modifiedLine = modifiedLine.replace(key, replacementValue);
                    }
                    resultList.add(modifiedLine);
                }
            }
            else
            {
                // If the line doesn't require replacement, add it as is
                if (!lineRequiresReplacement(line, replacementsMap))
                    resultList.add(line);
            }
        }
        return resultList.toArray(new String[0]);
    }

    /**
     * An element that is itself an object array is unwrapped if it holds one entry, and otherwise
     * rendered as Arrays.toString text such as "[x, y]".
     */
    private static String toString(Object object)
    {
        if (object.getClass().isArray())
        {
            // If there's only one element, use it directly
            if (((Object[]) object).length == 1)
                return ((Object[]) object)[0].toString();

            // Otherwise, return the array as a string
            return Arrays.toString((Object[]) object);
        }

        return object.toString();
    }

    private static boolean allPlaceholdersEmpty(String line, Map<String, Object[]> replacementsMap)
    {
        boolean wasEmpty = false;
        for (Map.Entry<String, Object[]> entry : replacementsMap.entrySet())
        {
            if (line.contains(entry.getKey())) // Check if the line contains the current placeholder
            {
                Object[] values = entry.getValue();
                if (values.length == 0) // Check for empty collection
                    wasEmpty = true;
                else if (!(values.length == 1 && "".equals(values[0]))) // A single empty string is skipped without marking the line empty
                    return false; // If any collection has non-empty elements, return false immediately
            }
        }
        return wasEmpty; // True only if an empty collection was found and all other relevant placeholders are single empty strings
    }


    // Calculate the maximum number of replacements required for a line
    private static int calculateMaxReplacementsForLine(String line, Map<String, Object[]> replacementsMap)
    {
        int max = 0;
        for (Map.Entry<String, Object[]> entry : replacementsMap.entrySet())
        {
            if (line.contains(entry.getKey()))
                max = Math.max(max, entry.getValue().length);
        }
        return max;
    }

    private static boolean lineRequiresReplacement(String line, Map<String, Object[]> replacementsMap)
    {
        for (String key : replacementsMap.keySet())
        {
            if (line.contains(key))
                return true;
        }
        return false;
    }

    private static Object safeValue(Object value)
    {
        return value == null ? "null" : value;
    }

    /**
     * Copies the result into a new ArrayList, so the caller gets a mutable list separate from the
     * cached array.
     */
    public static List<String> replacePlaceholders(Plugin plugin, List<String> rawMessage, Object... values)
    {
        return Lists.newArrayList(replacePlaceholders(plugin, rawMessage.toArray(new String[0]), values));
    }

    public static List<String> replacePlaceholdersAndColors(Plugin plugin, List<String> rawMessage, Object... values)
    {
         String[] message = replacePlaceholders(plugin, rawMessage.toArray(new String[0]), values);
         return Lists.newArrayList(Colors.replaceColorCodes(message));
    }

    public static String[] replacePlaceholdersAndColors(Plugin plugin, String[] rawMessage, Object... values)
    {
        String[] message =  replacePlaceholders(plugin, rawMessage, values);
        return Colors.replaceColorCodes(message);
    }

    public static String replacePlaceholdersAndColors(Plugin plugin, String rawMessage, Object... values)
    {
        String message = replacePlaceholders(plugin, new String[]{rawMessage}, values)[0];
        return Colors.replaceColorCodes(message);
    }

}
