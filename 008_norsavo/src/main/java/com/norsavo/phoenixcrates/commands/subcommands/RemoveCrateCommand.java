/*
 * Removes the crate at given world coordinates. The world name must resolve to a world, and the
 * block there must hold a crate. Either failure throws a CommandContextException with a message.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.sdk.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import org.bukkit.Bukkit;
import org.bukkit.World;

public class RemoveCrateCommand extends CrateCommandExecutable {

    @Override
    public void onExecute(NodeInvocationContext context) throws Exception {
        String worldName = context.getComputedParameter("world", String.class);
        int x = context.getComputedParameter("x", Integer.class);
        int y = context.getComputedParameter("y", Integer.class);
        int z = context.getComputedParameter("z", Integer.class);

        World world = Bukkit.getWorld(worldName);
        if (world == null) throw new CommandContextException(Translatable.literal("§cWorld '" + worldName + "' not found."));

        // The crate is looked up by the exact block at the coordinates, so only a crate registered
        // on that block is found.
        Crate crate = Crates.getCratesManager().getCrateByBlock(world.getBlockAt(x, y, z));
        if (crate == null) throw new CommandContextException(Translatable.literal("§cThere is no crate at that location."));

        Crates.getCratesManager().destroyCrate(crate);
        // The crate reference is still read after destroyCrate, to put its type identifier in the
        // confirmation.
        Translations.send(context.getIssuer(), "§aCrate '§f" + crate.getType().getIdentifier() + "§a' removed at " + worldName + " " + x + " " + y + " " + z + ".");
    }

}
