package com.norsavo.phoenixcrates.lib.common.utils.actions;

import com.norsavo.phoenixcrates.lib.common.utils.actions.common.DelayAction;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import org.bukkit.Material;

/**
 * The action types known by name, and the text form "[NAME] arg1;arg2" of their actions. DELAY is
 * known from the start.
 */
public class ActionsFactory {

    private final Map<String, ActionType> types = new LinkedHashMap<>();

    public ActionsFactory() {
        registerAction("DELAY", DelayAction::new);
    }

    /**
     * Registers (or replaces) a type; names are case-insensitive.
     */
    public ActionType registerAction(String name, Function<String[], Action> constructor) {
        ActionType type = new ActionType(name.toUpperCase(Locale.ENGLISH), constructor);
        types.put(type.getName(), type);
        return type;
    }

    public ActionType getTypeByNameOrNull(String name) {
        return name == null ? null : types.get(name.toUpperCase(Locale.ENGLISH));
    }

    public Collection<ActionType> getTypes() {
        return Collections.unmodifiableCollection(types.values());
    }

    /**
     * Reads "[NAME] a;b;c": the name in brackets (any case), then the arguments split at ";" with
     * the spaces after each ";" dropped. "[CLOSE_INVENTORY]" has no arguments. Text without a
     * bracketed name, or with an unknown name, throws IllegalArgumentException.
     */
    public Action unserialize(String format) {
        String text = format == null ? "" : format.trim();
        int end = text.indexOf(']');
        if (!text.startsWith("[") || end < 0)
            throw new IllegalArgumentException("Invalid action \"" + format + "\", expected \"[TYPE] arguments\"");
        String name = text.substring(1, end).trim();
        ActionType type = getTypeByNameOrNull(name);
        if (type == null)
            throw new IllegalArgumentException("Unknown action type \"" + name + "\"");
        String rest = text.substring(end + 1).trim();
        String[] arguments = rest.isEmpty() ? new String[0] : rest.split(";\\s*", -1);
        return type.create(arguments);
    }

    public String serialize(Action action) {
        return action.serialize();
    }

    /**
     * A registered action type: its name, how to build its actions, and its editor icon.
     */
    public static class ActionType {
        private final String name;
        private final Function<String[], Action> constructor;
        private Material icon = Material.PAPER;

        public ActionType(String name, Function<String[], Action> constructor) {
            this.name = name;
            this.constructor = constructor;
        }

        public Action create(String[] arguments) {
            return constructor.apply(arguments);
        }

        public ActionType icon(Material icon) {
            this.icon = icon;
            return this;
        }

        public String getName() {
            return name;
        }

        public Material getIcon() {
            return icon;
        }
    }
}
