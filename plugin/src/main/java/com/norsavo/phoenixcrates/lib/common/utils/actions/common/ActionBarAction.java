package com.norsavo.phoenixcrates.lib.common.utils.actions.common;

import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.actions.Action;
import com.norsavo.phoenixcrates.lib.common.utils.actions.ActionExecutor;

import java.util.Collections;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * [ACTION_BAR] message: shows the message above the player's hotbar. Every argument is part of the
 * message (they are joined back with ";"), '&' colour codes are translated after the placeholders
 * are filled in.
 */
public class ActionBarAction extends Action {

    private final ActionPlaceholders placeholders;

    public ActionBarAction(String[] arguments) {
        this(arguments, ActionPlaceholders.NONE);
    }

    public ActionBarAction(String[] arguments, ActionPlaceholders placeholders) {
        super("ACTION_BAR", arguments);
        this.placeholders = placeholders == null ? ActionPlaceholders.NONE : placeholders;
    }

    @Override
    public void execute(ActionExecutor executor) {
        Player player = executor.getPlayer();
        String message = ChatColor.translateAlternateColorCodes('&',
                placeholders.apply(String.join(";", getArguments()), player));
        Utilities.getNMSFactory().sendActionBarPacket(Collections.singletonList(player), message);
    }

    @Override
    public String getArgumentsSyntax() {
        return "<message...>";
    }
}
