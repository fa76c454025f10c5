/*
 * Gives command executables a shared error boundary and a way to load, change and save one
 * player's stored data off the main thread. execute runs the subclass's onExecute, lets three
 * command-framework exception types propagate, and turns any other exception into an error message
 * for the issuer. The processPlayerData overloads schedule an async task that fetches PlayerData,
 * hands it to the caller's consumer, and saves it only if it is dirty afterwards. Failures go to a
 * handler supplied by the caller or to a default one that sends the issuer a message chosen by
 * exception type.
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

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public abstract class CrateCommandExecutable implements Executable<NodeInvocationContext> {

    @Override
    public void execute(NodeInvocationContext context) {
        try {
            this.onExecute(context);
        } catch (CommandContextException | ParameterValidationException | ParameterParsingException contextException) {
            // These are rethrown unchanged, so whatever called execute handles them itself instead
            // of seeing them reported as generic errors.
            throw contextException;
        } catch (Exception e) {
            // Any other exception, checked or unchecked, is reported to the issuer and swallowed
            // here.
            Translations.error(context.getIssuer(), e);
        }
    }

    public abstract void onExecute(NodeInvocationContext context) throws Exception;

    /**
     * Default failure handler: rethrowing the received exception inside try lets the catch clauses
     * choose a message by its runtime type. Parse and validation errors are wrapped as command
     * error keys, context errors use their own translation, and anything else goes to
     * Translations.error.
     */
    protected final void processPlayerData(Actor sender, String playerName, Consumer<PlayerData> onFetch) {
        this.processPlayerData(sender, playerName, onFetch, (initial) -> {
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
        // The body runs as an async task, so onFetch and onFailure run off the main thread, and
        // this method returns before the data is loaded or saved.
        Crates.getScheduler().runAsync(() -> {
            try {
                PlayerData data;
                // A name that matches an online player is fetched through the players manager;
                // otherwise the name is looked up in the database, which can return null for an
                // unknown name.
                Player online = Bukkit.getPlayer(playerName);
                if (online == null) {
                    data = Crates.getPlayersManager().getPlayerFromDatabaseAsyncByName(playerName);
                } else {
                    // get() blocks this async task until the future completes; if the future
                    // fails, the exception reaches onFailure.
                    data = Crates.getPlayersManager().fetchPlayerDataAsync(online).get();
                }
                if (data == null) {
                    // Null data becomes a CommandContextException, so the default handler shows
                    // the issuer this literal not-found message.
                    throw new CommandContextException(Translatable.literal("§cPlayer §e" + playerName + "§c not found!"));
                }
                onFetch.accept(data);
                // Saving only when dirty skips the write if onFetch changed nothing. If onFetch
                // throws, the save is skipped and the exception goes to onFailure.
                if (data.isDirty()) {
                    Crates.getPlayersManager().updatePlayerData(data);
                }
            } catch (Exception e) {
                onFailure.accept(e);
            }
        });
    }

    /**
     * Same default failure handling as the name-based overload, but for a Player that is already
     * resolved.
     */
    protected final void processPlayerData(Actor sender, Player playerName, Consumer<PlayerData> onFetch) {
        this.processPlayerData(sender, playerName, onFetch, (initial) -> {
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

    protected final void processPlayerData(Actor sender, Player player, Consumer<PlayerData> onFetch, Consumer<Exception> onFailure) {
        Crates.getScheduler().runAsync(() -> {
            try {
                // There is no lookup by name here: the Player object goes straight to
                // fetchPlayerDataAsync.
                PlayerData data = Crates.getPlayersManager().fetchPlayerDataAsync(player).get();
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
