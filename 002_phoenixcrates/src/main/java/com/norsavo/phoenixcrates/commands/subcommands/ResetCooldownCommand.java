/*
 * Clears a player's open cooldown for a crate type, but only if the type has a cooldown and the
 * stored one is still running. The issuer gets a result message, and unless the command is quiet,
 * a resolved target is notified too.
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
        String silentFlag = context.getComputedParameter("-s", String.class);
        boolean quietDelivery = silentFlag.equalsIgnoreCase("-s");

        // A cooldown of zero seconds or less leaves nothing to reset, so processPlayerData is not
        // called at all.
        if (crate.getOpenCooldownSeconds() <= 0) {
            Translations.send(issuer, Translations.t("cooldown-reset-no-cooldown"));
            return;
        }

        processPlayerData(issuer, playerInput, data -> {
            long stored = data.getCrateCooldown(crate.getIdentifier());
            // Expiry is the stored timestamp plus the cooldown plus one extra second, in
            // milliseconds. For example, stored 10,000 with a 30 s cooldown gives 10,000 + 31,000
            // = 41,000, so the cooldown counts as active while now is below 41,000.
            long expiry = stored + ((crate.getOpenCooldownSeconds() + 1) * 1000L);
            boolean active = expiry > System.currentTimeMillis();
            if (!active) {
                Translations.send(issuer, Translations.t("cooldown-reset-not-active"));
                return;
            }

            data.removeCrateCooldown(crate.getIdentifier());
            Translations.send(issuer, Translations.t("cooldown-reset",
                    "%player%", playerInput,
                    "%crate%", crate.getIdentifier()));

            if (!quietDelivery) {
                // The target is resolved only for this notice, because the reset itself works from
                // the typed name. No notice is sent if the name did not resolve to a Player.
                Player target = context.getComputedParameter("player", Player.class);
                if (target != null) {
                    Translations.send(target, Translations.t("cooldown-reset-received",
                            "%crate%", crate.getIdentifier()));
                }
            }
        });
    }

}
