/*
 * Removes crate keys from one player. Virtual keys are reduced in the stored count through
 * processPlayerData, either for an online player or by typed name. Physical keys are removed from
 * the online player's inventory using a stack built from the key. Both paths report the requested
 * amount to the issuer.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.sdk.api.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.sdk.api.internal.Actor;
import com.norsavo.phoenixcrates.sdk.api.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class TakeCrateKeyCommand extends CrateCommandExecutable {

    @Override
    public void onExecute(NodeInvocationContext context) {
        Actor issuer = context.getIssuer();
        Key key = context.getComputedParameter("key", Key.class);
        String targetInput = context.getParameterInput("player");
        Player target = context.getComputedParameter("player", Player.class);
        Integer amount = context.getComputedParameter("amount", Integer.class);

        boolean virtualKeyMode = key.isVirtual();

        if (virtualKeyMode) {
            if (target == null) {
                processPlayerData(issuer, targetInput, (data) -> {
                    // Subtraction is clamped at zero, so taking 5 from 3 leaves 0 instead of a
                    // negative count.
                    data.setVirtualKeys(key.getIdentifier(), Math.max(0, data.getVirtualKeys(key.getIdentifier()) - amount));
                    Translations.send(issuer, Translations.t("key-taken", "%amount%", amount, "%player%", targetInput));
                });
            }else {
                processPlayerData(issuer, target, (data) -> {
                    data.setVirtualKeys(key.getIdentifier(), Math.max(0, data.getVirtualKeys(key.getIdentifier()) - amount));
                    Translations.send(target, Translations.t("virtual-key-lost", "%display_name%", key.getFormattedDisplayName(target), "%amount%", amount)[0]);
                    Translations.send(issuer, Translations.t("key-taken", "%amount%", amount, "%player%", targetInput));
                });
            }
        }else {
            // Physical removal needs an online inventory, so an unresolved target is rejected as
            // offline.
            if (target == null) {
                throw new CommandContextException(Translatable.key("player-offline", "%name%", targetInput));
            }

            ItemStack keyItem = prepareCrateKey(key, amount);
            // Bukkit's removeItem takes up to the stack's amount from similar items across the
            // inventory, so the created stack must match the player's key items to be found.
            target.getInventory().removeItem(keyItem);
            Translations.send(target, Translations.t("key-lost", "%display_name%", key.getFormattedDisplayName(target), "%amount%", amount)[0]);
            Translations.send(issuer, Translations.t("key-taken", "%amount%", amount, "%player%", targetInput));
        }
    }

    /**
     * Builds a fresh key item with its amount set to the requested count, used as the template for
     * removal.
     */
    private ItemStack prepareCrateKey(Key key, int amount) {
        ItemStack item = key.createItemStack();
        item.setAmount(amount);
        return item;
    }
}
