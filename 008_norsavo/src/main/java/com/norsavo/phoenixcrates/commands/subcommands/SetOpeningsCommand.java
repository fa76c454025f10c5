/*
 * Sets how many times a named player has opened one crate to an exact non-negative amount and
 * confirms to the issuer. The player is found by the typed name through processPlayerData, and the
 * confirmation echoes that typed name.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.api.sdk.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.players.PlayerData;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

public class SetOpeningsCommand extends CrateCommandExecutable {

    @Override
    public void onExecute(NodeInvocationContext context) {
        final Actor issuer = context.getIssuer();
        final String playerInput = context.getParameterInput("player");
        final CrateType crate = context.getComputedParameter("crate", CrateType.class);
        final int amount = context.getComputedParameter("amount", Integer.class);

        // Negative amounts are refused with a translated error before any player data is loaded;
        // zero is accepted.
        if (amount < 0) {
            throw new CommandContextException(Translatable.key("amount-cannot-be-negative"));
        }

        processPlayerData(issuer, playerInput, data -> {
            // Unlike the key and reroll commands, no immediate saveNow is requested; the change is
            // only made on the data object handed over.
            data.setOpenedCratesAmount(crate.getIdentifier(), amount);
            Translations.send(issuer, Translations.t("openings-set", "%player%", playerInput, "%crate%", crate.getIdentifier(), "%amount%", amount));
        });
    }
}
