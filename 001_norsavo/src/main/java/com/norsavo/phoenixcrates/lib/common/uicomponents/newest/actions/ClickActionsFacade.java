/*
 * Appends click hints below an item's lore lines. Every applyActions overload funnels into the
 * List form, which removes duplicate click kinds, orders the rest by kind and translates each
 * through the layout's translation provider.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class ClickActionsFacade {
    public static List<String> applyActions(ContainerLayout layout, List<String> description, ClickAction... actions) {
        return applyActions(layout, description, Lists.newArrayList(actions));
    }

    public static List<String> applyActions(ContainerLayout layout, List<String> description, Set<ClickAction> actions) {
        return applyActions(layout, description, Lists.newArrayList(actions));
    }

    public static List<String> applyActions(ContainerLayout layout, List<String> description, List<ClickAction> actions) {
        // With no actions the given list itself is returned, not a copy, so later changes to the
        // result reach the caller's list.
        if (actions.isEmpty())
            return description;

        List<String> copy = new ArrayList<>(description);
        List<ClickAction> normalizedActions = normalizeActions(actions);

        copy.add(""); // blank line between description and actions
        for (ClickAction action : normalizedActions) {
            // Only the first line of each translation is kept.
            copy.add(layout.getTranslationProvider().translate(action.format())[0]);
        }

        return copy;
    }

    /**
     * Keeps the first action for each click kind and logs a warning for later ones, then sorts by
     * enum order LEFT, RIGHT, SHIFT_LEFT, SHIFT_RIGHT, LEFT_AND_RIGHT, DRAG_DROP. For [RIGHT edit,
     * LEFT add, RIGHT delete] the result is [LEFT add, RIGHT edit]. The sort also makes the Set
     * overload's iteration order irrelevant.
     */
    private static List<ClickAction> normalizeActions(List<ClickAction> actions) {
        List<ClickAction> normalized = new ArrayList<>();
        Set<ClickAction.ClickType> usedClickTypes = new HashSet<>();

        for (ClickAction action : actions) {
            if (usedClickTypes.contains(action.getClickType())) {
                Utilities.getPluginInstance().getLogger().warn("Extra \"" + action.getClickType() + "\" action founded, ignoring");
                continue;
            }

            usedClickTypes.add(action.getClickType());
            normalized.add(action);
        }

        Collections.sort(normalized, Comparator.comparingInt(clickAction -> clickAction.getClickType().ordinal()));
        return normalized;
    }

    /**
     * Keeps the input order and returns a new list; with no types given the result is empty.
     */
    public static List<ClickAction> filterActions(List<ClickAction> actions, ClickAction.ClickType... types) {
        var set = Sets.newHashSet(types);
        return actions.stream().filter(clickAction -> set.contains(clickAction.getClickType())).collect(Collectors.toList());
    }

    /**
     * The output starts with the blank separator line, because the empty description still gets
     * one.
     */
    public static List<String> getActions(ContainerLayout layout, ClickAction... actions) {
        return applyActions(layout, Lists.newArrayList(), actions);
    }
}
