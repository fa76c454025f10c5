/*
 * Places a crate of a given type at world coordinates, with a facing and a permanent or temporary
 * mode. Each argument is parsed and checked in turn, and any failure throws a
 * CommandContextException with a message. The block must not already hold a crate. The crate is
 * then created through the crates manager, and the issuer is told where it went.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.sdk.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.internal.FacingDirection;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

public class PlaceCrateCommand extends CrateCommandExecutable {

    @Override
    public void onExecute(NodeInvocationContext context) throws Exception {
        Actor actor = context.getIssuer();
        CrateType crateType = context.getComputedParameter("crate", CrateType.class);
        String worldName = context.getComputedParameter("world", String.class);
        int x = context.getComputedParameter("x", Integer.class);
        int y = context.getComputedParameter("y", Integer.class);
        int z = context.getComputedParameter("z", Integer.class);

        World world = Bukkit.getWorld(worldName);
        if (world == null) throw new CommandContextException(Translatable.literal("§cWorld '" + worldName + "' not found."));

        String facingStr = context.getComputedParameter("facing", String.class);
        FacingDirection facing;
        try {
            // Upper-casing lets "north" match its constant. An unknown name throws an
            // IllegalArgumentException, which is turned into a user message below.
            facing = FacingDirection.valueOf(facingStr.toUpperCase());
        } catch (IllegalArgumentException e) {
            throw new CommandContextException(Translatable.literal("§cInvalid facing direction: " + facingStr));
        }

        String modeStr = context.getComputedParameter("mode", String.class);
        boolean temporary;
        // Only "temporary" and "permanent" are accepted, in any case. Anything else is refused
        // rather than given a default.
        if ("temporary".equalsIgnoreCase(modeStr)) {
            temporary = true;
        } else if ("permanent".equalsIgnoreCase(modeStr)) {
            temporary = false;
        } else {
            throw new CommandContextException(Translatable.literal("§cInvalid mode: " + modeStr + " (permanent or temporary)"));
        }

        Location location = new Location(world, x, y, z);
        // The lookup is by the block at the coordinates, so no second crate can be placed on a
        // block that already has one.
        if (Crates.getCratesManager().getCrateByBlock(location.getBlock()) != null) {
            throw new CommandContextException(Translatable.literal("§cThere is already a crate at that location."));
        }

        Crate crate = new Crate(Crates.getCratesManager(), crateType, location, facing);
        // The third argument carries the mode chosen above; the second is passed as true.
        Crates.getCratesManager().createCrate(crate, true, temporary);

        // The "(temporary)" suffix is added only in temporary mode.
        Translations.send(actor, "§aCrate '§f" + crateType.getIdentifier() + "§a' placed at " + worldName + " " + x + " " + y + " " + z + (temporary ? " §7(temporary)" : "") + "§a.");
    }

}
