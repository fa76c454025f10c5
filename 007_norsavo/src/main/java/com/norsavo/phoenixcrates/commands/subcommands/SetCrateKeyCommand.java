/*
 * Sets a player's virtual key count for a crate to an exact amount. Physical keys are rejected at
 * once. Otherwise the value is written through processPlayerData, either for an online player or,
 * when the player parameter did not resolve, by the typed name, and the issuer is told the new
 * count.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.sdk.api.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.sdk.api.internal.Actor;
import com.norsavo.phoenixcrates.sdk.api.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import org.bukkit.entity.Player;

public class SetCrateKeyCommand extends CrateCommandExecutable {

    @Override
    public void onExecute(NodeInvocationContext context) {
        Actor issuer = context.getIssuer();
        Key key = context.getComputedParameter("key", Key.class);
        // The check runs before the player and amount are read, so a physical key fails whatever
        // the other arguments are.
        if (!key.isVirtual()) {
            throw new CommandContextException(Translatable.literal("§cThis command is only available for crates with virtual keys."));
        }
        String targetInput = context.getParameterInput("player");
        Player target = context.getComputedParameter("player", Player.class);
        Integer amount = context.getComputedParameter("amount", Integer.class);

        // Without a resolved online target, only the issuer receives a message.
        if (target == null) {
            processPlayerData(issuer, targetInput, (data) -> {
                // The amount replaces the stored count rather than adding to it: 10 keys set to 3
                // leaves 3.
                data.setVirtualKeys(key.getIdentifier(), amount);
                Translations.send(issuer, Translations.t("key-set", "%amount%", amount, "%player%", targetInput));
            });
        }else {
            processPlayerData(issuer, target, (data) -> {
                data.setVirtualKeys(key.getIdentifier(), amount);
                Translations.send(target, Translations.t("virtual-key-received", "%display_name%", key.getFormattedDisplayName(target), "%amount%", amount)[0]);
                Translations.send(issuer, Translations.t("key-set", "%amount%", amount, "%player%", target.getName()));
            });
        }
    }
}
