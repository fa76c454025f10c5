/*
 * Sends a title and a subtitle to the one player the action runs for, through the NMS factory's
 * title packet. Both texts get their placeholders filled first and their '&' colour codes
 * translated after that, and the three times are parsed as whole ticks.
 */
package com.norsavo.phoenixcrates.lib.common.utils.actions.common;

import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.actions.Action;
import com.norsavo.phoenixcrates.lib.common.utils.actions.ActionExecutor;
import com.norsavo.phoenixcrates.lib.common.utils.actions.exceptions.ActionExecutionException;

import java.util.Collections;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * [TITLE] title; subtitle; fadeIn; stay; fadeOut: shows a title. Only the title is required; the
 * subtitle defaults to empty and the times (in ticks) to 10, 70 and 20.
 */
public class TitleAction extends Action {

    /**
     * Never null, because a null handed to the constructor becomes NONE, which returns the text
     * unchanged.
     */
    private final ActionPlaceholders placeholders;

    public TitleAction(String[] arguments) {
        this(arguments, ActionPlaceholders.NONE);
    }

    public TitleAction(String[] arguments, ActionPlaceholders placeholders) {
        super("TITLE", arguments);
        this.placeholders = placeholders == null ? ActionPlaceholders.NONE : placeholders;
    }

    @Override
    public void execute(ActionExecutor executor) throws ActionExecutionException {
        Player player = executor.getPlayer();
        String title = text(getArgument(0), player);
        String subtitle = text(getArgument(1, ""), player);
        // The times are trimmed because reading drops only the spaces after ';', so "[TITLE] Hi; ;
        // 10 ; 60" puts "10 " here. A value that is not an integer makes parseInt throw
        // NumberFormatException, and the facade does not catch it.
        int fadeIn = Integer.parseInt(getArgument(2, "10").trim());
        int stay = Integer.parseInt(getArgument(3, "70").trim());
        int fadeOut = Integer.parseInt(getArgument(4, "20").trim());

        Utilities.getNMSFactory().sendTitlePacket(Collections.singletonList(player), title, subtitle, fadeIn, stay, fadeOut);
    }

    private String text(String raw, Player player) {
        return ChatColor.translateAlternateColorCodes('&', placeholders.apply(raw, player));
    }

    @Override
    public String getArgumentsSyntax() {
        return "<title>; <subtitle>; <fadeIn>; <stay>; <fadeOut>";
    }
}
