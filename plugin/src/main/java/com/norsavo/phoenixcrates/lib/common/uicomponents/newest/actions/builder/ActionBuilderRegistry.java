package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.builder;

import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixcrates.lib.common.utils.actions.Action;
import com.norsavo.phoenixcrates.lib.common.utils.actions.ActionsFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Which action types the editor can build, and how: a type either has a layout that asks for its
 * arguments, or is "instant" (no arguments). Built lines go through the factory, so they are
 * always in the form the factory reads back.
 */
public class ActionBuilderRegistry {

    private final ActionsFactory factory;
    /**
     * In registration order; a null builder marks an instant type.
     */
    private final Map<String, Builder> builders = new LinkedHashMap<>();

    public ActionBuilderRegistry(ActionsFactory factory) {
        this.factory = factory;
    }

    public void register(String type, Builder builder) {
        builders.put(type.toUpperCase(Locale.ENGLISH), builder);
    }

    public void registerInstant(String type) {
        builders.put(type.toUpperCase(Locale.ENGLISH), null);
    }

    public List<String> getTypes() {
        return new ArrayList<>(builders.keySet());
    }

    public Material getIcon(String type) {
        ActionsFactory.ActionType actionType = factory.getTypeByNameOrNull(type);
        return actionType == null ? Material.PAPER : actionType.getIcon();
    }

    /**
     * The serialized line for the type with these arguments; an unknown type throws
     * IllegalArgumentException.
     */
    public String serialize(String type, String... arguments) {
        ActionsFactory.ActionType actionType = factory.getTypeByNameOrNull(type);
        if (actionType == null) throw new IllegalArgumentException("Unknown action type \"" + type + "\"");
        Action action = actionType.create(arguments);
        return factory.serialize(action);
    }

    /**
     * Builds one action of the type: an instant type is handed over at once, any other opens its
     * layout, which hands the line over when confirmed.
     */
    public void build(String type, ContainerLayout parent, Player viewer, Consumer<String> onBuilt) {
        String key = type.toUpperCase(Locale.ENGLISH);
        Builder builder = builders.get(key);
        if (builder == null) {
            onBuilt.accept(serialize(key));
            return;
        }
        builder.create(this, key, parent, onBuilt).open(viewer);
    }

    /**
     * Creates the layout that asks for one type's arguments.
     */
    @FunctionalInterface
    public interface Builder {
        ActionBuilderLayout create(ActionBuilderRegistry registry, String type, ContainerLayout parent, Consumer<String> onBuilt);
    }
}
