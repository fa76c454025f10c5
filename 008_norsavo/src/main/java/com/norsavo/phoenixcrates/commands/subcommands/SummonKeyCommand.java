/*
 * Spawns a key's item as a dropped entity at given block coordinates in a named world and confirms
 * this to the issuer. It takes the key and coordinates from the context's computed parameters and
 * resolves the world by name. Nothing is dropped when that lookup fails.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.api.sdk.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

public class SummonKeyCommand extends CrateCommandExecutable {

    @Override
    public void onExecute(NodeInvocationContext context)  {
        Actor issuer = context.getIssuer();
        Key key = context.getComputedParameter("key", Key.class);
        String worldName = context.getComputedParameter("world", String.class);
        int x = context.getComputedParameter("x", Integer.class);
        int y = context.getComputedParameter("y", Integer.class);
        int z = context.getComputedParameter("z", Integer.class);

        // A world name that is not loaded gives null, and the CommandContextException ends the
        // command with the unknown-world message naming the input.
        World world = Bukkit.getWorld(worldName);
        if (world == null) {
            throw new CommandContextException(Translatable.key("unknown-world", "%world%", worldName));
        }

        ItemStack item = key.createItemStack();
        // The half-block offset puts the item over the block's centre rather than its corner, for
        // example x 5 becomes 5.5.
        Location location = new Location(world, x + 0.5, y, z + 0.5);
        world.dropItemNaturally(location, item);
        Translations.send(issuer, Translatable.key("key-item-summoned",
                "%key%", key.getIdentifier(),
                "%world%", worldName,
                "%x%", String.valueOf(x),
                "%y%", String.valueOf(y),
                "%z%", String.valueOf(z)));
    }
}
