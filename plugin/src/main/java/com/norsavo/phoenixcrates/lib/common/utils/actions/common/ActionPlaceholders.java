package com.norsavo.phoenixcrates.lib.common.utils.actions.common;

import org.bukkit.entity.Player;

/**
 * Fills placeholders into an action's text for the player it runs for. The library has no
 * placeholder engine of its own, so the plug-in hands one to the actions that show text.
 */
@FunctionalInterface
public interface ActionPlaceholders {

    ActionPlaceholders NONE = (text, player) -> text;

    String apply(String text, Player player);
}
