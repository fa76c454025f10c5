/*
 * Removes a number of rerolls for one crate from a player found by the typed name. It saves that
 * player's data at once and reports either success or the save error to the issuer.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.sdk.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.players.PlayerData;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

public class TakeCrateRerollCommand extends CrateCommandExecutable {

    @Override
    public void onExecute(NodeInvocationContext context) {
        final Actor issuer = context.getIssuer();
        final CrateType crate = context.getComputedParameter("crate", CrateType.class);
        final String playerInput = context.getParameterInput("player");
        final Integer amount = context.getComputedParameter("amount", Integer.class);

        // Null, zero and negative amounts are all rejected before any lookup.
        if (amount == null || amount <= 0)
            throw new CommandContextException(Translatable.key("invalid-amount"));

        processPlayerData(issuer, playerInput, data -> {
            // The new count is clamped at zero, so taking 5 from a player holding 3 stores 0, not
            // -2. The success message does not say how many were actually removed.
            data.setCrateRerolls(crate.getIdentifier(), Math.max(0, data.getCrateRerolls(crate.getIdentifier()) - amount));
            // The confirmation is sent only after the save future completes without an exception.
            Crates.getPlayersManager().saveNow(data).whenComplete((ignored, exception) -> {
                if (exception != null) {
                    com.norsavo.phoenixcrates.internal.Translations.error(issuer, exception);
                    return;
                }

                com.norsavo.phoenixcrates.internal.Translations.send(issuer, "§aThe reroll(s) were successfully taken.");
            });
        });
    }
}
