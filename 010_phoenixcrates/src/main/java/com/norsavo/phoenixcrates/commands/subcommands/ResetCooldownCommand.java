/*
 * Resets one player's opening cooldown for a crate. It stops early if the crate has no cooldown
 * configured or the player's cooldown has already run out. After a reset it confirms to the issuer
 * and, unless the -s flag was given, tells the target too.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import org.bukkit.entity.Player;

public class ResetCooldownCommand extends CrateCommandExecutable {
    @Override
    public void onExecute(NodeInvocationContext context) {
        Actor issuer = context.getIssuer();
        CrateType crate = context.getComputedParameter("crate", CrateType.class);
        String playerInput = context.getParameterInput("player");
        // The "-s" parameter is resolved as a string and compared with itself, so silent is true
        // only when the flag was typed.
        boolean silent = context.getComputedParameter("-s", String.class).equalsIgnoreCase("-s");

        // A non-positive cooldown means the crate never sets one, so no player data is looked up.
        if (crate.getOpenCooldownSeconds() <= 0) {
            Translations.send(issuer, Translations.t("cooldown-reset-no-cooldown"));
            return;
        }

        // processPlayerData resolves playerInput to that player's data and runs the callback with
        // it.
        processPlayerData(issuer, playerInput, data -> {
            // A remaining time of zero or less at the current moment means there is nothing to
            // reset.
            if (data.getCrateCooldownRemaining(crate, System.currentTimeMillis()) <= 0) {
                Translations.send(issuer, Translations.t("cooldown-reset-not-active"));
                return;
            }
            data.resetCrateCooldown(crate);
            Translations.send(issuer, Translations.t("cooldown-reset",
                    "%player%", playerInput, "%crate%", crate.getIdentifier()));
            if (!silent) {
                // The target is resolved as a Player and can be null; in that case only the issuer
                // is told.
                Player target = context.getComputedParameter("player", Player.class);
                if (target != null) {
                    Translations.send(target, Translations.t("cooldown-reset-received",
                            "%crate%", crate.getIdentifier()));
                }
            }
        });
    }
}
