/*
 * Registers argument resolvers that turn raw command tokens into crate types and crate rewards, on
 * top of the resolvers that BukkitCommandResolvers already provides.
 */
package com.norsavo.phoenixcrates.commands;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.type.reward.CrateReward;
import com.norsavo.phoenixcrates.sdk.platforms.server.commands.BukkitCommandResolvers;
import com.norsavo.phoenixcrates.sdk.platforms.server.commands.ServerCommandManager;

public class CrateCommandResolvers extends BukkitCommandResolvers {
    public CrateCommandResolvers(ServerCommandManager manager) {
        super(manager);

        registerResolver(CrateType.class, (ctx, stack) -> {
            // Takes exactly one token off the argument stack and looks it up as a crate
            // identifier.
            String crateIdentifier = stack.pop();
            return Crates.getCratesManager().getTypeByIdentifier(crateIdentifier);
        });

        registerResolver(CrateReward.class, (ctx, stack) -> {
            String rewardIdentifier = stack.pop();
            // The reward lookup reads the already computed "crate" parameter, so in any node the
            // crate must be resolved before the reward; without a crate the reward resolves to
            // null.
            CrateType crate = ctx.getComputedParameter("crate", CrateType.class);
            if(crate == null) {
                return null;
            }
            return crate.getRewardByIdentifier(rewardIdentifier);
        });
    }
}
