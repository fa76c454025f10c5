package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.api.sdk.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Command implementation for taking crate keys from players.
 * Supports both virtual and physical key removal.
 */
public class TakeCrateKeyCommand extends CrateCommandExecutable {

    @Override
    public void onExecute(NodeInvocationContext context) {
        Actor issuer = context.getIssuer();
        CrateType crate = context.getComputedParameter("crate", CrateType.class);
        String targetInput = context.getParameterInput("player");
        Player target = context.getComputedParameter("player", Player.class);
        Integer amount = context.getComputedParameter("amount", Integer.class);

        // The key type of the crate decides the path. Virtual counts can be changed for offline
        // players; physical items cannot.
        boolean virtualKeyMode = crate.getKey().isVirtual();

        if (virtualKeyMode) {
            processVirtualKeyWithdrawal(issuer, crate, targetInput, target, amount);
        } else {
            processPhysicalKeyWithdrawal(issuer, crate, targetInput, target, amount);
        }
    }

    /**
     * Processes virtual key withdrawal for a crate.
     * Handles both online and offline players.
     *
     * @param issuer      The command issuer
     * @param crate       The crate type
     * @param targetInput The target player input
     * @param target      The target Player object (may be null)
     * @param amount      The number of keys to withdraw
     */
    private void processVirtualKeyWithdrawal(Actor issuer, CrateType crate, String targetInput, Player target, Integer amount) {
        if (target == null) {
            processPlayerData(issuer, targetInput, data -> {
                // The count is clamped at zero. For example, holding 3 and taking 5 leaves 0, not
                // -2, while the message still reports 5.
                data.setVirtualKeys(crate.getIdentifier(), Math.max(0, data.getVirtualKeys(crate.getIdentifier()) - amount));
                Translations.send(issuer, Translations.t("crate-key-taken", "%amount%", amount, "%player%", targetInput));
            });
        } else {
            processPlayerData(issuer, target, data -> {
                data.setVirtualKeys(crate.getIdentifier(), Math.max(0, data.getVirtualKeys(crate.getIdentifier()) - amount));

                Translations.send(target, Translations.t("crate-virtual-key-lost",
                        "%display_name%", crate.getFormattedDisplayName(target),
                        "%amount%", amount
                )[0]);
                // The issuer message uses the typed input, not target.getName().
                Translations.send(issuer, Translations.t("crate-key-taken", "%amount%", amount, "%player%", targetInput));
            });
        }
    }

    /**
     * Processes physical key withdrawal from a player's inventory.
     *
     * @param issuer      The command issuer
     * @param crate       The crate type
     * @param targetInput The target player input
     * @param target      The target Player object (may be null)
     * @param amount      The number of keys to withdraw
     */
    private void processPhysicalKeyWithdrawal(Actor issuer, CrateType crate, String targetInput, Player target, Integer amount) {
        // Physical keys live in the inventory, so the target has to be online.
        if (target == null) {
            throw new CommandContextException(Translatable.key("player-offline", "%name%", targetInput));
        }

        ItemStack keyItem = prepareCrateKey(crate, amount);
        // removeItem takes up to the stack's amount from matching items. Anything it could not
        // remove is returned and ignored here, so the messages report the full requested amount
        // even when fewer keys were held.
        target.getInventory().removeItem(keyItem);

        Translations.send(target, Translations.t("crate-key-lost",
                "%display_name%", crate.getFormattedDisplayName(target),
                "%amount%", amount
        )[0]);
        Translations.send(issuer, Translations.t("crate-key-taken", "%amount%", amount, "%player%", targetInput));
    }

    /**
     * Prepares a crate key item with the specified amount.
     *
     * @param crate  The crate type
     * @param amount The number of keys to prepare
     * @return A configured ItemStack representing the crate key
     */
    private ItemStack prepareCrateKey(CrateType crate, int amount) {
        // Copies the crate's key item and overrides only its amount, so the item matches held keys
        // for removal. Passing amount unboxes the Integer.
        ItemBuilder builder = ItemBuilder.of(crate.getKeyItemStack());
        builder.setAmount(amount);
        return builder.build();
    }
}
