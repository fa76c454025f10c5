/*
 * Drops the item for a chosen crate at a block position in a named world, then tells the issuer
 * where it went. The crate and the integer coordinates come already parsed from the invocation
 * context. An unknown world name stops the command with an error before anything is dropped.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.api.sdk.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

public class SummonCrateCommand extends CrateCommandExecutable {

    @Override
    public void onExecute(NodeInvocationContext context)  {
        Actor issuer = context.getIssuer();
        CrateType crate = context.getComputedParameter("crate", CrateType.class);
        String worldName = context.getComputedParameter("world", String.class);
        int x = context.getComputedParameter("x", Integer.class);
        int y = context.getComputedParameter("y", Integer.class);
        int z = context.getComputedParameter("z", Integer.class);

        // Bukkit returns null when no loaded world has this name, so throwing here replaces a
        // NullPointerException at the drop with the unknown-world message.
        World world = Bukkit.getWorld(worldName);
        if (world == null) {
            throw new CommandContextException(Translatable.key("unknown-world", "%world%", worldName));
        }

        ItemStack item = crate.createItemStack();
        // Adding 0.5 to x and z centres the drop on the block, so block 10, 64, -3 becomes 10.5,
        // 64, -2.5, while y stays at the block's base.
        Location location = new Location(world, x + 0.5, y, z + 0.5);
        world.dropItemNaturally(location, item);
        Translations.send(issuer, Translatable.key("crate-item-summoned",
                "%crate%", crate.getIdentifier(),
                "%world%", worldName,
                "%x%", String.valueOf(x),
                "%y%", String.valueOf(y),
                "%z%", String.valueOf(z)));
    }
}
