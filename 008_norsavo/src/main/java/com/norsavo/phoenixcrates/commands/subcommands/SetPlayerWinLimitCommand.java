/*
 * Sets one player's recorded win count for a reward to an exact non-negative amount and confirms
 * to the issuer. The player is found by the typed name.
 */
package com.norsavo.phoenixcrates.commands.subcommands;

import com.norsavo.phoenixcrates.api.sdk.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.api.sdk.internal.Actor;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.players.PlayerData;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.sdk.core.commands.contexts.NodeInvocationContext;

public class SetPlayerWinLimitCommand extends CrateCommandExecutable {

    @Override
    public void onExecute(NodeInvocationContext context) {
        final Actor issuer = context.getIssuer();
        final CrateType crate = context.getComputedParameter("crate", CrateType.class);
        final CustomReward reward = context.getComputedParameter("reward", CustomReward.class);
        final String playerInput = context.getParameterInput("player");
        final int amount = context.getComputedParameter("amount", Integer.class);

        // Negative amounts stop the command with a translated error before the lookup; zero is a
        // valid value.
        if (amount < 0) {
            throw new CommandContextException(Translatable.key("amount-cannot-be-negative"));
        }

        processPlayerData(issuer, playerInput, data -> {
            // The crate argument is only used in the confirmation text; the stored value is keyed
            // by the reward identifier passed here.
            data.setRewardWinAmount(reward.getIdentifier(), amount);
            Translations.send(issuer, Translations.t("player-win-limit-set", "%player%", playerInput, "%reward%", reward.getIdentifier(), "%crate%", crate.getIdentifier(), "%amount%", amount));
        });
    }
}
