/*
 * Gives a crate reward directly to each resolved online player, after checking that the reward is
 * valid. The reward is wrapped once, and the same wrapped object is given to every recipient.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.crates.session.CrateRewardFacade;
import com.norsavo.phoenixcrates.managers.crates.type.reward.CrateReward;
import com.norsavo.phoenixcrates.managers.crates.type.reward.WrappedReward;
import com.norsavo.phoenixcrates.api.sdk.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;
import com.norsavo.phoenixcrates.sdk.platforms.server.commands.objects.Players;

import org.bukkit.entity.Player;

public class GiveCrateRewardCommand extends CrateCommandExecutable {
    @Override
    public void onExecute(NodeInvocationContext context) {
        Actor issuer = context.getIssuer();
        CrateReward reward = context.getComputedParameter("reward", CrateReward.class);
        String playerInput = context.getParameterInput("players");
        Players players = context.getComputedParameter("players", Players.class);

        // Null means the typed name matched no online player; unlike virtual keys, rewards have no
        // offline path.
        if(players == null) {
            throw new CommandContextException(Translatable.key("player-offline", "%name%", playerInput));
        }

        // An invalid reward is refused before any player is handled, so a failure never gives the
        // reward to only some players.
        if (!reward.isValid()) {
            throw new CommandContextException(Translatable.literal("§cThis reward is not valid. (Empty display item or content items)"));
        }

        // Wrapped once, outside the loop, so every player receives from the same WrappedReward
        // instance.
        WrappedReward wrappedReward = CrateRewardFacade.wrap(reward);
        for (Player player : players) {
            CrateRewardFacade.giveReward(wrappedReward, player);
            // The issuer gets one confirmation per recipient, for example three lines when "*"
            // resolves to three players.
            Translations.send(issuer, "§aThe reward was successfully given to " + player.getName() + ".");
        }
    }
}
