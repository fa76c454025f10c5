/*
 * Base class for subcommand executors. execute runs onExecute and rethrows the three command
 * exceptions (context, validation, parsing), while any other exception is reported to the issuer
 * through Translations.error. The processPlayerData overloads load a player's PlayerData inside
 * the scheduler's runAsync task and pass it to a callback. They save the data if the callback left
 * it dirty and route any exception to a failure handler. The three-argument forms supply a handler
 * that turns each command exception type into a message for the sender.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.sdk.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.api.sdk.exceptions.ParameterParsingException;
import com.norsavo.phoenixcrates.api.sdk.exceptions.ParameterValidationException;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.api.sdk.plugin.commands.components.Executable;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.players.PlayerData;
import com.norsavo.phoenixcrates.sdk.core.commands.CommandTranslationKeys;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public abstract class CrateCommandExecutable implements Executable<NodeInvocationContext> {

    @Override
    public void execute(NodeInvocationContext invocation) {
        try {
            onExecute(invocation);
        } catch (CommandContextException | ParameterValidationException | ParameterParsingException e) {
            throw e;
        } catch (Exception e) {
            Translations.error(invocation.getIssuer(), e);
        }
    }

    public abstract void onExecute(NodeInvocationContext invocationContext) throws Exception;

    protected final void processPlayerData(Actor sender, String playerName, Consumer<PlayerData> onFetch) {
        // The handler rethrows the exception inside a try so the catch clauses can pick a message
        // by type. Parsing and validation errors are wrapped with CommandTranslationKeys.error, a
        // context error sends its own translation unchanged, and anything else goes to
        // Translations.error.
        processPlayerData(sender, playerName, onFetch, initial -> {
            try {
                throw initial;
            } catch (ParameterParsingException e) {
                sender.sendMessage(Translations.t(CommandTranslationKeys.error(e.getTranslation())));
            } catch (ParameterValidationException e) {
                sender.sendMessage(Translations.t(CommandTranslationKeys.error(e.getTranslation())));
            } catch (CommandContextException e) {
                sender.sendMessage(Translations.t(e.getTranslation()));
            } catch (Exception e) {
                Translations.error(sender, e);
            }
        });
    }

    protected final void processPlayerData(Actor sender, String playerName, Consumer<PlayerData> onFetch, Consumer<Exception> onFailure) {
        Crates.getScheduler().runAsync(() -> {
            try {
                // Online players are looked up by name first; only when none is found is the name
                // resolved to a UUID through the players manager, and a null UUID ends in the
                // not-found context exception.
                Player online = Bukkit.getPlayer(playerName);
                PlayerData data;
                if (online == null) {
                    UUID resolvedUuid = Crates.getPlayersManager().fetchUuidByPlayerName(playerName);
                    if (resolvedUuid == null) {
                        throw new CommandContextException(Translatable.literal("§cPlayer §e" + playerName + "§c not found!"));
                    }

                    OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(resolvedUuid);
                    // get() waits for the asynchronous fetch, which is why the whole body runs
                    // inside runAsync.
                    data = (PlayerData) Crates.getPlayersManager().fetchPlayerDataAsync(offlinePlayer).get();
                } else {
                    data = (PlayerData) Crates.getPlayersManager().fetchPlayerDataAsync(online).get();
                }

                if (data == null) {
                    throw new CommandContextException(Translatable.literal("§cPlayer §e" + playerName + "§c not found!"));
                }

                onFetch.accept(data);
                // Only data the callback marked dirty is written back, so a callback that only
                // reads causes no update.
                if (data.isDirty()) {
                    Crates.getPlayersManager().updatePlayerData(data);
                }

                // Data for an offline player was loaded just for this call, so its cached copy is
                // disposed afterwards; an online player's entry is not disposed.
                if (online == null) {
                    Crates.getPlayersManager().disposeCachedPlayerData(data.getUniqueId());
                }
            } catch (Exception e) {
                // Catches the not-found exceptions thrown above as well as anything thrown by the
                // fetch, by onFetch or by the update.
                onFailure.accept(e);
            }
        });
    }

    /**
     * Uses the same type-based failure messages as the name-based overload, for a caller that
     * already holds a Player.
     */
    protected final void processPlayerData(Actor sender, Player playerName, Consumer<PlayerData> onFetch) {
        processPlayerData(sender, playerName, onFetch, initial -> {
            try {
                throw initial;
            } catch (ParameterParsingException e) {
                sender.sendMessage(Translations.t(CommandTranslationKeys.error(e.getTranslation())));
            } catch (ParameterValidationException e) {
                sender.sendMessage(Translations.t(CommandTranslationKeys.error(e.getTranslation())));
            } catch (CommandContextException e) {
                sender.sendMessage(Translations.t(e.getTranslation()));
            } catch (Exception e) {
                Translations.error(sender, e);
            }
        });
    }

    /**
     * Unlike the name-based version, there is no UUID lookup and no cache disposal; the given
     * Player is fetched directly.
     */
    protected final void processPlayerData(Actor sender, Player player, Consumer<PlayerData> onFetch, Consumer<Exception> onFailure) {
        Crates.getScheduler().runAsync(() -> {
            try {
                PlayerData data = (PlayerData) Crates.getPlayersManager().fetchPlayerDataAsync(player).get();
                if (data == null) {
                    throw new CommandContextException(Translatable.literal("§cPlayer §e" + player.getName() + "§c not found!"));
                }

                onFetch.accept(data);
                if (data.isDirty()) {
                    Crates.getPlayersManager().updatePlayerData(data);
                }
            } catch (Exception e) {
                onFailure.accept(e);
            }
        });
    }
}
