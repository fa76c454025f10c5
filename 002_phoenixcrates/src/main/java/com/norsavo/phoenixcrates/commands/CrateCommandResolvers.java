/*
 * Registers argument resolvers that turn typed command tokens into crate types, keys and custom
 * rewards. Each resolver pops one token from the argument stack and looks it up by identifier.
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

        // Whatever the crates manager returns for the identifier, including for an unknown one,
        // becomes the resolved value.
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
            // A reward is looked up within a crate, so this resolver reads the already computed
            // "crate" parameter. The crate argument must be resolved before the reward argument;
            // if no crate is available, the result is null.
            CrateType crate = context.getComputedParameter("crate", CrateType.class);
            if (crate != null) {
                return crate.getRewardByIdentifier(rewardIdentifier);
            }
            return null;
        });
    }

}
