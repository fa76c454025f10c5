/*
 * Sets the player's game mode from the first argument, read as a number when it can be, otherwise
 * as an enum name.
 */
package com.norsavo.phoenixcrates.lib.common.utils.actions.common;

import com.norsavo.phoenixcrates.lib.common.utils.actions.Action;
import com.norsavo.phoenixcrates.lib.common.utils.actions.ActionExecutor;
import com.norsavo.phoenixcrates.lib.common.utils.actions.exceptions.ActionExecutionException;

import java.util.Locale;

import org.bukkit.GameMode;

/**
 * [GAMEMODE] mode: sets the player's game mode, by name (survival, creative, adventure, spectator,
 * any case) or by its number 0-3.
 */
public class GamemodeAction extends Action {

    /**
     * The position is the number: index 0 is survival, through 3 for spectator.
     */
    private static final GameMode[] BY_NUMBER = {GameMode.SURVIVAL, GameMode.CREATIVE, GameMode.ADVENTURE, GameMode.SPECTATOR};

    public GamemodeAction(String[] arguments) {
        super("GAMEMODE", arguments);
    }

    @Override
    public void execute(ActionExecutor executor) throws ActionExecutionException {
        String mode = getArgument(0).trim();
        GameMode gameMode;
        // Only a single digit from 0 to 3 counts as a number, so "01" or "4" go to valueOf, which
        // throws IllegalArgumentException; the facade does not catch that exception.
        if (mode.matches("[0-3]")) {
            gameMode = BY_NUMBER[Integer.parseInt(mode)];
        } else {
            gameMode = GameMode.valueOf(mode.toUpperCase(Locale.ENGLISH));
        }
        executor.getPlayer().setGameMode(gameMode);
    }

    @Override
    public String getArgumentsSyntax() {
        return "<survival|creative|adventure|spectator>";
    }
}
