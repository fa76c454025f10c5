/*
 * Overwrites a player's virtual key count for one crate with the given amount, and rejects crates
 * whose keys are not virtual. If the player argument resolves to a Player, the Player overload of
 * processPlayerData runs the update and both the target and the issuer get a message. Otherwise
 * the raw input name goes to the String overload and only the issuer is told.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.api.sdk.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import org.bukkit.entity.Player;

/**
 * Command implementation for setting virtual crate keys for players.
 */
public class SetCrateKeyCommand extends CrateCommandExecutable {

    @Override
    public void onExecute(NodeInvocationContext context) {
        Actor issuer = context.getIssuer();
        CrateType crate = context.getComputedParameter("crate", CrateType.class);

        // This check runs before any player lookup, so a physical-key crate is rejected even when
        // the player argument is also invalid.
        if (!crate.getKey().isVirtual()) {
            throw new CommandContextException(Translatable.literal("§cThis command is only available for crates with virtual keys."));
        }

        String targetInput = context.getParameterInput("player");
        Player target = context.getComputedParameter("player", Player.class);
        Integer amount = context.getComputedParameter("amount", Integer.class);

        if (target == null) {
            processPlayerData(issuer, targetInput, data -> {
                // setVirtualKeys replaces the count rather than adding to it: a player holding 7
                // keys given amount 3 ends with 3.
                data.setVirtualKeys(crate.getIdentifier(), amount);

                Translations.send(issuer, Translations.t("crate-key-set", "%amount%", amount, "%player%", targetInput));
            });
        } else {
            processPlayerData(issuer, target, data -> {
                data.setVirtualKeys(crate.getIdentifier(), amount);

                Translations.send(target, Translations.t("crate-virtual-key-received",
                        "%display_name%", crate.getFormattedDisplayName(target),
                        "%amount%", amount
                )[0]);
                Translations.send(issuer, Translations.t("crate-key-set", "%amount%", amount, "%player%", target.getName()));
            });
        }
    }
}
