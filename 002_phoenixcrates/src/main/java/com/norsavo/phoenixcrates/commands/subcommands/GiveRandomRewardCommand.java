/*
 * Draws one random reward from a crate type and gives it to a player without running an opening.
 * It checks, in order, that the player resolved, that the type has available rewards and that a
 * placed crate of that type exists. The first failed check throws a translatable error. The reward
 * is then generated from a random opening context built on that placed crate.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.api.sdk.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.api.session.OpeningContext;
import com.norsavo.phoenixcrates.facades.RewardFacade;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.internal.generator.RewardsRandomGenerator;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import org.bukkit.entity.Player;

public class GiveRandomRewardCommand extends CrateCommandExecutable {

    @Override
    public void onExecute(NodeInvocationContext context) {
        Actor issuer = context.getIssuer();
        CrateType crateType = context.getComputedParameter("crate", CrateType.class);
        String playerInput = context.getParameterInput("player");
        Player player = context.getComputedParameter("player", Player.class);
        String silentFlag = context.getComputedParameter("-s", String.class);
        boolean quietDelivery = silentFlag.equalsIgnoreCase("-s");

        if (player == null) {
            throw new CommandContextException(Translatable.key("player-offline", "%name%", playerInput));
        }
        // The emptiness check runs before the generator is built, so the generator is never built
        // for a type with no available rewards.
        if (crateType.getAvailableRewards().isEmpty()) {
            throw new CommandContextException(Translatable.key("no-available-rewards"));
        }
        // A placed crate is needed because RewardsRandomGenerator is constructed from a Crate, not
        // from a CrateType.
        Crate crate = Crates.getCratesManager().getAnyCrateByType(crateType);
        if (crate == null) {
            throw new CommandContextException(Translatable.key("crate-no-placed-instances", "%crate%", crateType.getIdentifier()));
        }

        // random returns a general OpeningContext, so it is cast to the random subtype that the
        // generator constructor takes.
        OpeningContext.RandomOpeningContext openingContext = (OpeningContext.RandomOpeningContext) OpeningContext.random(player, false, 1);
        RewardsRandomGenerator generator = new RewardsRandomGenerator(crate, openingContext);
        BaseReward reward = generator.generateReward(null);
        RewardFacade.giveReward(reward, player);

        // The quiet flag only suppresses the issuer's confirmation; the reward is given either
        // way.
        if (!quietDelivery) {
            Translations.send(issuer, Translatable.key("random-reward-given", "%player%", player.getName()));
        }
    }

}
