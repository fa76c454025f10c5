/*
 * Gives the issuing player a placeable crate item. The item is built from the crate's block type,
 * with a translated display name and lore, and an NBT tag that stores the crate identifier. The
 * sender check must come first because the issuer is then cast to Player.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.commands.validations.CrateValidations;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class GiveCrateCommand extends CrateCommandExecutable {
    @Override
    public void onExecute(NodeInvocationContext context) {
        CrateValidations.requirePlayerSender(context);

        // The cast depends on requirePlayerSender having passed on the line above.
        Player player = (Player) context.getIssuer().raw();
        CrateType crateType = context.getComputedParameter("crate", CrateType.class);

        // Give crate item
        ItemStack crateItem = prepareCrateItem(player, crateType);
        player.getInventory().addItem(crateItem);
        Translations.send(player, Translations.t("crate-type-received"));
    }

    private ItemStack prepareCrateItem(Player player, CrateType crateType) {
        // The item starts from the crate's block type; the NBT tag added below stores the crate
        // identifier under the key "phoenixcrates:placeable-crate".
        ItemBuilder builder = ItemBuilder.of(crateType.getBlockType().createItemStack());
        // t returns an array of lines and only the first becomes the name, with %display_name%
        // replaced by the crate name formatted for this player.
        builder.setDisplayName(Translations.t("items.placeable-crate.display-name", "%display_name%", crateType.getFormattedDisplayName(player))[0]);
        builder.setLore(Translations.t("items.placeable-crate.lore"));

        // Setup NBT Tags
        builder.setNbtTag("phoenixcrates:placeable-crate", crateType.getIdentifier());

        // Build!
        return builder.build();
    }
}
