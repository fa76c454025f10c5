package com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.internal.actions;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.CustomLayout;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Builds item description lines that list the available click actions.
 */
public class ClickActionsFacade {

    /**
     * Adds an action to a description
     * @param description Start description
     * @param actions Actions
     * @return Finished and applied description
     */
    public static List<String> applyActions(CustomLayout layout, List<String> description, ClickAction... actions) {
        return applyActions(layout, description, Lists.newArrayList(actions));
    }

    /**
     * Adds an action to a description
     * @param description Start description
     * @param actions Actions
     * @return Finished and applied description
     */
    public static List<String> applyActions(CustomLayout layout, List<String> description, Set<ClickAction> actions) {
        // A Set holds at most one action per click type, because equality is by type. Its order
        // does not matter, since the actions are sorted.
        return applyActions(layout, description, Lists.newArrayList(actions));
    }

    /**
     * Adds an action to a description
     * @param description Start description
     * @param actions Actions
     * @return Finished and applied description
     */
    public static List<String> applyActions(CustomLayout layout, List<String> description, List<ClickAction> actions) {
        // With no actions, the same list instance is returned. Otherwise a new list is built and
        // the input is left as it is.
        if (actions.isEmpty()) return description;

        List<String> copy = new ArrayList<>(description);
        List<ClickAction> normalizedActions = normalizeActions(actions);

        // Blank line separating the description from the action lines.
        copy.add("");
        for (ClickAction action : normalizedActions) {
            // Only the first line of the translation is used.
            copy.add(layout.getTranslationProvider().translate(action.format())[0]);
        }

        return copy;
    }

    /**
     * Normalizes an actions, removing duplicated actions and sorting then
     * @param actions Actions to be normalized
     * @return The list with the normalized actions
     */
    private static List<ClickAction> normalizeActions(List<ClickAction> actions) {
        // The first action for each click type wins, and later ones are logged and dropped. The
        // result is ordered by enum ordinal, e.g. [RIGHT, LEFT, RIGHT] gives [LEFT, RIGHT].
        List<ClickAction> normalized = new ArrayList<>();
        Set<ClickAction.ClickType> usedClickTypes = new HashSet<>();

        //Filter
        for (ClickAction action : actions) {
            if (usedClickTypes.contains(action.getClickType())) {
                Utilities.getPluginInstance().getLogger().warning("Extra \"" + action.getClickType() + "\" action founded, ignoring");
                continue;
            }

            usedClickTypes.add(action.getClickType());
            normalized.add(action);
        }

        //Sort
        Collections.sort(normalized, Comparator.comparingInt(a -> a.getClickType().ordinal()));
        return normalized;
    }

    /**
     * Filters the actions
     * @param actions Original actions
     * @param types Only the specified types
     * @return New filled list
     */
    public static List<ClickAction> filterActions(List<ClickAction> actions, ClickAction.ClickType... types) {
        HashSet<ClickAction.ClickType> set = Sets.newHashSet(types);
        // Keeps input order and duplicates.
        return actions.stream().filter(a -> set.contains(a.getClickType())).collect(Collectors.toList());
    }

    /**
     * Gets a list of string with the specified actions
     * @return List
     */
    public static List<String> getActions(CustomLayout layout, ClickAction... actions) {
        // The result starts with a blank line unless no actions are given.
        return applyActions(layout, Lists.newArrayList(), actions);
    }
}
