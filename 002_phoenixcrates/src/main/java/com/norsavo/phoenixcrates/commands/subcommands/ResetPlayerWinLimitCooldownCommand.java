/*
 * Clears one player's cooldown for a reward by writing 0 into the player data loaded for the typed
 * name, then confirms with the player, reward and crate names.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

public class ResetPlayerWinLimitCooldownCommand extends CrateCommandExecutable {

    @Override
    public void onExecute(NodeInvocationContext context) {
        Actor issuer = context.getIssuer();
        CrateType crate = context.getComputedParameter("crate", CrateType.class);
        CustomReward reward = context.getComputedParameter("reward", CustomReward.class);
        String playerInput = context.getParameterInput("player");

        // The write and the confirmation both run inside the callback, after processPlayerData
        // supplies the player's data.
        processPlayerData(issuer, playerInput, data -> {
            // The cooldown is set to 0L rather than removed, unlike the open-cooldown reset, which
            // calls removeCrateCooldown.
            data.setRewardCooldown(reward.getIdentifier(), 0L);
            Translations.send(issuer, Translations.t("player-win-limit-cooldown-reset",
                    "%player%", playerInput,
                    "%reward%", reward.getIdentifier(),
                    "%crate%", crate.getIdentifier()));
        });
    }

}
