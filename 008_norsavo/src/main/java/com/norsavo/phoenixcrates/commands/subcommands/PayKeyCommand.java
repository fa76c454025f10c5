/*
 * Moves virtual keys from the issuing player to another online player. Five checks run before any
 * data is read: player issuer, virtual key, online target, target not the sender, and positive
 * amount. The sender's balance is lowered and saved first. Only after that save succeeds is the
 * target credited, and a failed save puts the keys back.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.sdk.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import org.bukkit.entity.Player;

public class PayKeyCommand extends CrateCommandExecutable {

    @Override
    public void onExecute(NodeInvocationContext context) throws Exception {
        Actor actor = context.getIssuer();
        if (!actor.isPlayer()) throw new CommandContextException(Translatable.key("only-ingame-players"));
        Player sender = (Player) actor.raw();
        Key key = context.getComputedParameter("key", Key.class);
        Player target = context.getComputedParameter("player", Player.class);
        Integer amount = context.getComputedParameter("amount", Integer.class);

        if (!key.isVirtual()) throw new CommandContextException(Translatable.literal("§cYou can only pay virtual keys."));
        if (target == null) throw new CommandContextException(Translatable.key("player-offline", "%name%", context.getParameterInput("player")));
        if (sender.getUniqueId().equals(target.getUniqueId())) throw new CommandContextException(Translatable.literal("§cYou cannot pay keys to yourself."));
        // Zero and negative amounts are rejected, so a negative payment cannot raise the sender's
        // balance.
        if (amount <= 0) throw new CommandContextException(Translatable.literal("§cAmount must be greater than 0."));

        String keyId = key.getIdentifier();
        String targetName = target.getName();

        processPlayerData(actor, sender, senderData -> {
            int senderKeys = senderData.getVirtualKeys(keyId);
            // The balance is checked on the loaded data. For example, with 3 keys and an amount of
            // 5, the command stops here with "You have 3".
            if (senderKeys < amount) {
                Translations.send(sender, "§cYou don't have enough keys. You have §e" + senderKeys + "§c.");
                return;
            }

            senderData.setVirtualKeys(keyId, senderKeys - amount);
            // Saving before crediting the target means a failed save leaves the target untouched.
            // The credit step runs only inside this completion callback.
            Crates.getPlayersManager().saveNow(senderData).whenComplete((ignored, error) -> {
                if (error != null) {
                    // The refund adds the amount back to the balance as it is now rather than
                    // restoring the old value, so changes made in the meantime are kept.
                    processPlayerData(actor, sender, refund -> refund.setVirtualKeys(keyId, refund.getVirtualKeys(keyId) + amount));
                    Translations.error(actor, error);
                    return;
                }
                // The target is credited through processPlayerData, and both messages are sent
                // only after that update.
                processPlayerData(actor, target, targetData -> {
                    targetData.setVirtualKeys(keyId, targetData.getVirtualKeys(keyId) + amount);
                    Translations.send(sender, "§aYou paid §e" + amount + "x §f" + key.getFormattedDisplayName(sender) + " §ato §f" + targetName + "§a.");
                    Translations.send(target, "§aYou received §e" + amount + "x §f" + key.getFormattedDisplayName(target) + " §afrom §f" + sender.getName() + "§a.");
                });
            });
        });
    }

}
