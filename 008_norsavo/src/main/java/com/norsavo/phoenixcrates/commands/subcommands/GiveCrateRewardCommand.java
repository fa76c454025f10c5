/*
 * Grants a custom reward to an online player and confirms to the issuer. An offline or unknown
 * player and an invalid reward each stop the command with a translated CommandContextException. A
 * valid reward is wrapped by RewardFacade and handed to the player.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.api.sdk.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.facades.RewardFacade;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.managers.reward.WrappedReward;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

import org.bukkit.entity.Player;

public class GiveCrateRewardCommand extends CrateCommandExecutable {
    @Override
    public void onExecute(NodeInvocationContext context) {
        Actor actor = context.getIssuer();
        CustomReward reward = context.getComputedParameter("reward", CustomReward.class);
        // The raw input is kept because the computed Player is null when the name does not
        // resolve, and the error message still needs that name.
        String playerName = context.getParameterInput("player");
        Player player = context.getComputedParameter("player", Player.class);

        if (player == null) {
            throw new CommandContextException(Translatable.key("player-offline", "%name%", playerName));
        }

        if (!reward.isValid()) {
            throw new CommandContextException(Translatable.key("reward-invalid"));
        }

        // giveReward works on the wrapped form, so the reward is wrapped only after it has passed
        // the validity check.
        WrappedReward wrappedReward = RewardFacade.wrap(reward);
        RewardFacade.giveReward(wrappedReward, player);

        Translations.send(actor, Translatable.key("reward-given", "%player%", player.getName()));
    }
}
