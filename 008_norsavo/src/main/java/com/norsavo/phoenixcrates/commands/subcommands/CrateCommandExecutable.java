/*
 * Base for the crate subcommands. Its execute() runs the subclass's onExecute and lets
 * command-context, parameter-validation and parameter-parsing exceptions leave unchanged. Any
 * other exception is caught and reported to the issuer through Translations.error. Static helpers
 * parse trailing switches and valued options and detect the silent switch. The processPlayerData
 * overloads hand player lookups to PlayerFacade, and the shorter overloads supply a default
 * handler that turns failures into messages for the actor.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.api.sdk.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.api.sdk.exceptions.ParameterParsingException;
import com.norsavo.phoenixcrates.api.sdk.exceptions.ParameterValidationException;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.plugin.commands.components.Executable;
import com.norsavo.phoenixcrates.commands.CommandOptions;
import com.norsavo.phoenixcrates.facades.PlayerFacade;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.players.PlayerData;
import com.norsavo.phoenixcrates.sdk.core.commands.CommandTranslationKeys;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import java.util.Arrays;
import java.util.function.Consumer;

import org.bukkit.entity.Player;

public abstract class CrateCommandExecutable implements Executable<NodeInvocationContext> {
    @Override
    public void execute(NodeInvocationContext context) {
        try {
            onExecute(context);
        } catch (CommandContextException | ParameterValidationException | ParameterParsingException ex) {
            throw ex;
        } catch (Exception exception) {
            Translations.error(context.getIssuer(), exception);
        }
    }

    /**
     * Subclasses may throw checked exceptions; execute() decides whether each one propagates or is
     * reported.
     */
    public abstract void onExecute(NodeInvocationContext context) throws Exception;

    /**
     * Parses the command's trailing options (switches and valued options) from
     * the raw arguments starting at {@code startIndex}. The valued option names
     * come from the command.
     */
    protected static CommandOptions options(NodeInvocationContext context, int startIndex, String... valuedOptions) {
        // For arguments [give, bob, -s, -amount, 5] with startIndex 2 and valued option "-amount",
        // the tail is [-s, -amount, 5]. That gives switch "-s" and value "5". Valued option names
        // must be passed in lowercase, because tokens are lowercased before they are looked up. A
        // startIndex past the end yields empty options.
        return CommandOptions.parse(CommandOptions.tail(context.getArguments(), startIndex), Arrays.asList(valuedOptions));
    }

    /** The silent switch is either parsed by the options or supplied by the parser as a computed parameter. */
    protected static boolean isSilent(NodeInvocationContext context, CommandOptions options) {
        // A missing computed parameter maps to the empty string, so fromContext is true only when
        // the parameter's text equals "-s", ignoring case.
        Object selector = context.getComputedParameters().get(CommandOptions.SILENT);
        boolean fromContext = CommandOptions.SILENT.equalsIgnoreCase(selector == null ? "" : selector.toString());
        return fromContext || options.has(CommandOptions.SILENT);
    }

    protected final void processPlayerData(Actor actor, String playerName, Consumer<PlayerData> onSuccess) {
        // Rethrowing the exception inside try lets the catch clauses dispatch on its runtime type.
        // Parsing and validation errors are wrapped as command error keys, context exceptions send
        // their own translation, and anything else goes to Translations.error.
        processPlayerData(actor, playerName, onSuccess, ex -> {
            try {
                throw ex;
            }catch (ParameterParsingException exception) {
                actor.sendMessage(Translations.t(CommandTranslationKeys.error(exception.getTranslation())));
            }catch (ParameterValidationException exception) {
                actor.sendMessage(Translations.t(CommandTranslationKeys.error(exception.getTranslation())));
            }catch (CommandContextException exception) {
                actor.sendMessage(Translations.t(exception.getTranslation()));
            }catch (Exception exception) {
                Translations.error(actor, exception);
            }
        });
    }

    protected final void processPlayerData(Actor actor, Player player, Consumer<PlayerData> onSuccess) {
        // Same default handler as the name-based overload, applied to lookups by Player.
        processPlayerData(actor, player, onSuccess, ex -> {
            try {
                throw ex;
            }catch (ParameterParsingException exception) {
                actor.sendMessage(Translations.t(CommandTranslationKeys.error(exception.getTranslation())));
            }catch (ParameterValidationException exception) {
                actor.sendMessage(Translations.t(CommandTranslationKeys.error(exception.getTranslation())));
            }catch (CommandContextException exception) {
                actor.sendMessage(Translations.t(exception.getTranslation()));
            }catch (Exception exception) {
                Translations.error(actor, exception);
            }
        });
    }

    protected final void processPlayerData(Actor actor, String playerName, Consumer<PlayerData> onSuccess, Consumer<Exception> onError) {
        // Both callbacks are passed to PlayerFacade, which decides when onSuccess or onError runs
        // for this name.
        PlayerFacade.processPlayerData(playerName, onSuccess, onError);
    }

    protected final void processPlayerData(Actor actor, Player player, Consumer<PlayerData> onSuccess, Consumer<Exception> onError) {
        // Same delegation as the name-based variant, keyed by the Player object.
        PlayerFacade.processPlayerData(player, onSuccess, onError);
    }
}
