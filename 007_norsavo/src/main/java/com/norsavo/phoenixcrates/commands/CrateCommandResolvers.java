/*
 * Registers three lookups, each of which pops one raw token from the argument stack and turns it
 * into a crate type, key or reward. Crate and key tokens go to the global managers. A reward is
 * searched for only inside the already computed "crate" parameter, so that parameter must be
 * resolved first.
 */
package com.norsavo.phoenixcrates.commands;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.sdk.platforms.server.commands.BukkitCommandResolvers;
import com.norsavo.phoenixcrates.sdk.platforms.server.commands.ServerCommandManager;

public class CrateCommandResolvers extends BukkitCommandResolvers {

    public CrateCommandResolvers(ServerCommandManager manager) {
        super(manager);
        registerResolver(CrateType.class, (context, stack) -> {
            String crateIdentifier = stack.pop();
            return Crates.getCratesManager().getTypeByIdentifier(crateIdentifier);
        });

        registerResolver(Key.class, (context, stack) -> {
            String keyIdentifier = stack.pop();
            return Crates.getKeysManager().getKeyByIdentifier(keyIdentifier);
        });

        registerResolver(CustomReward.class, (context, stack) -> {
            String rewardIdentifier = stack.pop();
            CrateType crate = context.getComputedParameter("crate", CrateType.class);
            // If no crate has been computed, the token is still consumed and the result is null.
            if (crate != null)
               return crate.getRewardByIdentifier(rewardIdentifier);
            return null;
        });
    }

}
