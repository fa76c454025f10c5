/*
 * Base class for crate subcommands. execute runs the subclass's onExecute and lets the framework's
 * own context, validation and parsing exceptions propagate, while any other exception is reported
 * to the issuer as a translated error. The processPlayerData helpers load a player's data on an
 * async task, pass it to a callback, and write it back only if it is dirty afterwards.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.players.PlayerData;
import com.norsavo.phoenixcrates.sdk.api.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.sdk.api.exceptions.ParameterParsingException;
import com.norsavo.phoenixcrates.sdk.api.exceptions.ParameterValidationException;
import com.norsavo.phoenixcrates.sdk.api.internal.Actor;
import com.norsavo.phoenixcrates.sdk.api.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.sdk.api.plugin.commands.components.Executable;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public abstract class CrateCommandExecutable implements Executable<NodeInvocationContext> {
    @Override
    public void execute(NodeInvocationContext context) {
        try {
            onExecute(context);
        } catch(CommandContextException | ParameterValidationException | ParameterParsingException ex) {
            throw ex;
        } catch(Exception ex) {
            Translations.error(context.getIssuer(), ex);
        }
    }

    public abstract void onExecute(NodeInvocationContext context) throws Exception;


    /**
     * Runs entirely inside runAsync, so onFetch runs off the main thread. A name matching an
     * online player uses the live fetch, and any other name falls back to a database lookup by
     * name.
     */
    protected final void processPlayerData(Actor sender, String playerName, Consumer<PlayerData> onFetch) {
        Crates.getScheduler().runAsync(() -> {
            try {
                PlayerData playerData;
                Player onlinePlayer = Bukkit.getPlayer(playerName);
                if(onlinePlayer == null) {
                    playerData = Crates.getPlayersManager().getPlayerFromDatabaseAsyncByName(playerName);
                } else {
                    // get() blocks until the fetch finishes, but it blocks only this async worker,
                    // not the caller of processPlayerData.
                    playerData = Crates.getPlayersManager().fetchPlayerDataAsync(onlinePlayer).get();
                }

                if(playerData == null) {
                    // Thrown inside the task, so the catch below reports it to the sender; it
                    // never reaches the command framework.
                    throw new CommandContextException(Translatable.literal("Player not found: " + playerName));
                }

                onFetch.accept(playerData);

                // Update the player data if it has changed
                if (playerData.isDirty()) {
                    // A callback that leaves the data unchanged causes no write.
                    Crates.getPlayersManager().updatePlayerData(playerData);
                }
            } catch (Exception e) {
                Translations.error(sender, e);
            }
        });
    }

    /**
     * Same load, callback and save flow for an already online player, with no lookup by name.
     */
    protected final void processPlayerData(Actor sender, Player player, Consumer<PlayerData> onFetch) {
        Crates.getScheduler().runAsync(() -> {
            try {
                PlayerData playerData = Crates.getPlayersManager().fetchPlayerDataAsync(player).get();

                if(playerData == null) {
                    throw new CommandContextException(Translatable.literal("Player not found: " + player.getName()));
                }

                onFetch.accept(playerData);

                // Update the player data if it has changed
                if (playerData.isDirty()) {
                    Crates.getPlayersManager().updatePlayerData(playerData);
                }
            } catch (Exception e) {
                Translations.error(sender, e);
            }
        });
    }
}
