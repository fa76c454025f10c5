/*
 * Resets how many times players have opened crates, either for one crate or for every crate, and
 * either for one named player or for all stored players. The crate argument is turned into an
 * identifier once. One predicate that performs the reset is shared by both paths: the bulk task
 * for everyone, and processPlayerData for a single player. Resetting everyone only happens on a
 * second call that carries the confirm word.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.players.PlayerData;
import com.norsavo.phoenixcrates.managers.players.PlayerDataBulkTask;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import java.util.function.Predicate;

public class ResetOpeningsCommand extends CrateCommandExecutable {

    public static final String EVERYONE = "*";

    public static final String CONFIRM = "confirm";

    @Override
    public void onExecute(NodeInvocationContext context) {
        final Actor issuer = context.getIssuer();
        final String playerInput = context.getParameterInput("player");
        final String crateInput = context.getComputedParameter("crate", String.class);
        final String confirm = context.getComputedParameter("confirm", String.class);
        // An absent, empty or "*" crate argument all mean every crate; crateIdentifier then stays
        // null and the label comes from the translated "all" text.
        final boolean everyCrate = crateInput == null || crateInput.isEmpty() || crateInput.equals("*");
        final String crateIdentifier = everyCrate ? null : resolveCrateIdentifier(crateInput);
        final String crateLabel = everyCrate ? Translations.t("labels.all")[0] : crateIdentifier;
        
        final Predicate<PlayerData> reset = data -> everyCrate
                ? data.resetOpenedCratesAmount()
                : data.resetOpenedCratesAmount(crateIdentifier);
        if (playerInput.equals(EVERYONE)) {
            // The word is matched ignoring case, so "CONFIRM" also passes. Without it only a
            // prompt is sent and nothing changes.
            if (!CONFIRM.equalsIgnoreCase(confirm)) {
                Translations.send(issuer, Translations.t("openings-reset-everyone-confirm", "%crate%", crateLabel));
                return;
            }

            PlayerDataBulkTask.start(issuer, Translations.t("bulk-task.names.reset-openings", "%crate%", crateLabel)[0], reset);
            return;
        }

        processPlayerData(issuer, playerInput, data -> {
            reset.test(data);
            Translations.send(issuer, Translations.t("openings-reset", "%player%", playerInput, "%crate%", crateLabel));
        });
    }

    /**
     * Falls back to the raw input when no crate type matches, so the reset can still target an
     * identifier that has no loaded crate type. When a type does match, its own identifier is
     * used.
     */
    private static String resolveCrateIdentifier(String input) {
        final CrateType type = Crates.getCratesManager().getTypeByIdentifier(input);
        return type == null ? input : type.getIdentifier();
    }
}
