/*
 * Drops a custom reward's display item at block coordinates in a named world and reports the drop
 * to the issuer. The reward must pass its own validity check first, then the world is resolved by
 * name. A failure in either check throws a CommandContextException, so no item is built or
 * dropped.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.api.sdk.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

public class SummonRewardCommand extends CrateCommandExecutable {

    @Override
    public void onExecute(NodeInvocationContext context)  {
        Actor issuer = context.getIssuer();
        CustomReward reward = context.getComputedParameter("reward", CustomReward.class);
        String worldName = context.getComputedParameter("world", String.class);
        int x = context.getComputedParameter("x", Integer.class);
        int y = context.getComputedParameter("y", Integer.class);
        int z = context.getComputedParameter("z", Integer.class);

        // This check runs before the world lookup, so an invalid reward aimed at an unknown world
        // reports reward-invalid, not unknown-world.
        if (!reward.isValid()) {
            throw new CommandContextException(Translatable.key("reward-invalid"));
        }

        World world = Bukkit.getWorld(worldName);
        if (world == null) {
            throw new CommandContextException(Translatable.key("unknown-world", "%world%", worldName));
        }

        // The dropped item is built from the reward's display item, not from what the reward
        // grants.
        ItemStack item = reward.getDisplayItem().build();
        // With 0.5 added, block 0, 70, 0 becomes 0.5, 70, 0.5, the centre of the block's top face.
        Location location = new Location(world, x + 0.5, y, z + 0.5);
        world.dropItemNaturally(location, item);
        Translations.send(issuer, Translatable.key("reward-item-summoned",
                "%reward%", reward.getIdentifier(),
                "%world%", worldName,
                "%x%", String.valueOf(x),
                "%y%", String.valueOf(y),
                "%z%", String.valueOf(z)));
    }
}
